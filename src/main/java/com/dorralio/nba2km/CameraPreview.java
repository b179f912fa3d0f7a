/*
 * Provides a SurfaceView that sizes itself to a set aspect ratio and relays its surface lifecycle
 * to a listener, passing along a CDSurfaceTexture the caller supplies. Calling setAspectRatio
 * triggers a new layout, and onMeasure then fits a box of that ratio inside the offered space.
 * onSizeChanged resizes the texture's default buffer and notifies the listener. A transform matrix
 * is stored by copy for callers to set and read back.
 */
package com.dorralio.nba2km;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = CameraPreview.class.getSimpleName();
    private static final boolean DEBUG = false;

    private SurfaceHolder mHolder;
    private CDSurfaceTexture mSurfaceTexture;
    private CameraPreviewListener mListener;
    private final Matrix mMatrix = new Matrix();
    private boolean mMatrixChanged;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Surface size as last reported by surfaceChanged, which can differ from the view's own size.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Aspect ratio from setAspectRatio; if either part is 0, onMeasure keeps the offered size
     * unchanged.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    // Deprecated SurfaceHolder API, not called within this class
    private void deprecatedHolderSetType() {
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Registering this view as the holder's callback is what makes surfaceCreated, surfaceChanged
     * and surfaceDestroyed below get called.
     */
    private void init() {
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mRatioWidth = 0;
        mRatioHeight = 0;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public CameraPreviewListener getCameraPreviewListener() {
        return mListener;
    }

    public CDSurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Copies the stored matrix into the given one, or into a new one when null, so callers never
     * get the internal instance.
     */
    public Matrix getTransform(Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.set(mMatrix);
        return matrix;
    }

    public boolean isAvailable() {
        return mSurfaceTexture != null ? true : false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the full width when the height the ratio needs fits. For example, ratio 4:3 in
            // 1000x1000 gives 1000x750, while in 2000x900 the height limits it to 1200x900.
            // Integer division truncates.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Without a texture the size change is neither applied to a buffer nor reported.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setDefaultBufferSize(getWidth(), getHeight());
            if (mListener != null) {
                mListener.onSurfaceTextureSizeChanged(mSurfaceTexture, getWidth(), getHeight());
            }
        }
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio off; requestLayout then remeasures with the new
        // values.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    public void setCameraPreviewListener(CameraPreviewListener listener) {
        mListener = listener;
    }

    public void setSurfaceTexture(CDSurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        // A null texture is stored and only logged, so isAvailable returns false and listener
        // callbacks receive null.
        if(surfaceTexture == null) Log.e(TAG, "setSurfaceTexture() mSurfaceTexture == null");
    }

    public void setTransform(Matrix matrix) {
        mMatrix.set(matrix);
        mMatrixChanged = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        mHolder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The listener gets whatever texture was set, null if none yet, and the view's size rather
        // than the surface's.
        if (mListener != null) {
            mListener.onSurfaceTextureAvailable(mSurfaceTexture, getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mListener != null) {
            mListener.onSurfaceTextureDestroyed(mSurfaceTexture);
        }
    }

    public interface CameraPreviewListener {
        public void onSurfaceTextureAvailable(CDSurfaceTexture surfaceTexture, int width, int height);
        public void onSurfaceTextureDestroyed(CDSurfaceTexture surfaceTexture);
        public void onSurfaceTextureSizeChanged(CDSurfaceTexture surfaceTexture, int width, int height);
    }

    /**
     * The one- and two-argument constructors chain to the three-argument one, so every constructor
     * runs init.
     */
    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
