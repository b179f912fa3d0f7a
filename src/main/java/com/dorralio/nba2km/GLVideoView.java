/*
 * A VideoView whose setVideoPath depends on a one-way flag. Before setPlayLocalFile is called, the
 * path goes to VideoView unchanged; after it, the path is turned into a file URI and passed to
 * setVideoURI.
 */
package com.dorralio.nba2km;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import java.io.File;

/**
 * The embedded video player's view. It plays a local file when told to, and keeps the texture the
 * engine hands it; with no texture it plays on its own surface.
 */
public class GLVideoView extends VideoView {
    private boolean mPlayLocalFile = false;
    private CDSurfaceTexture mSurfaceTexture = null;

    public GLVideoView(Context context) {
        super(context);
    }

    /**
     * From now on a path given to setVideoPath is a file on the device.
     */
    public void setPlayLocalFile() {
        mPlayLocalFile = true;
    }

    public void setSurfaceTexture(CDSurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    @Override
    public void setVideoPath(String path) {
        if (mPlayLocalFile) {
            setVideoURI(Uri.fromFile(new File(path)));
        } else {
            super.setVideoPath(path);
        }
    }
}
