/*
 * Turns a SurfaceView into a small text editor and gamepad input source, and forwards both kinds
 * of input to native code through CDAndroidNativeCalls. Text lives in an Editable that carries a
 * ChangeWatcher span, so edits and selection moves flow through handleTextChanged and spanChange
 * to updateAfterEdit or onSelectionChanged, which send the whole text and cursor to native code
 * once LifeCycleEvents.mLibrariesLoaded is set. The IME attaches through onCreateInputConnection,
 * and its batch edits nest through Editor.beginBatchEdit and endBatchEdit; when the nesting
 * returns to zero, finishBatchEdit reports content and selection back to the InputMethodManager.
 * Gamepad keys and joystick motion update the shared bitmask m_ButtonState, and the whole mask is
 * sent on each change; other keys go to the TextKeyListener.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.GetChars;
import android.text.InputType;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import unnamed.RangeChecks;

public final class CDSurfaceView extends android.view.SurfaceView {
	
	private final boolean DEBUG = false; 
	private final String TAG = "CDSurfaceView";
	
	//TextView variables
    private Editable.Factory mEditableFactory = Editable.Factory.getInstance();
    private Spannable.Factory mSpannableFactory = Spannable.Factory.getInstance();
    /**
     * Holds the current buffer; setText replaces it with a new Editable when a key listener is set
     * and with a plain Spannable otherwise.
     */
    private CharSequence mText = null;
    /**
     * Built once by setText and moved onto every new buffer, so one watcher instance receives the
     * events of whichever buffer is current.
     */
    private ChangeWatcher mChangeWatcher = null;
    /**
     * Created in the constructor before the first setText, so getKeyListener is non-null and the
     * first buffer is already Editable.
     */
    private Editor mEditor = null;
    private boolean mSingleLine = true;
    private CharWrapper mCharWrapper = null;
    /**
     * Returned by SpellCheckSpan as its span type id.
     */
    private final int SPELL_CHECK_SPAN = 1;
    private int mInputType = 0;
    private int mIMEOptions = 0;
    /**
     * First argument to CDAndroidNativeCalls.onKeyEvent, telling native code whether the event
     * came from the down path or the up path.
     */
    protected final int CDKM_ON_KEY_DOWN = 0;
    protected final int CDKM_ON_KEY_UP = 1;
    private Activity mActivity;
    private boolean m_bKeyboardShowing = false;
    /**
     * Holds a combining accent from a dead-key press; the next printable key is merged with it
     * through KeyCharacterMap.getDeadChar.
     */
    private int deadKey = 0;
    /**
     * Set by the first real back key seen in doKeyDown and cleared by sendFakeBackEvent; together
     * with m_bSentFakeBackEvent it decides whether a back press is forwarded or swallowed.
     */
    private boolean m_bDeviceCanSendBackKeyEvents = false;
    private boolean m_bSentFakeBackEvent = false;
	
	//Gamepad variables
    private final float mDeadZone = 0.2f;
    /**
     * Each button flag is a distinct power of two, so pressed buttons combine by OR in
     * m_ButtonState; for example A plus X held together gives 1 | 4 = 5.
     */
    private final int JAVA_INPUT_A = 1;
    private final int JAVA_INPUT_B = 2;
    private final int JAVA_INPUT_X = 4;
    private final int JAVA_INPUT_Y = 8;
    private final int JAVA_INPUT_START = 16;
    private final int JAVA_INPUT_LEFT_TRIGGER = 32;
    private final int JAVA_INPUT_RIGHT_TRIGGER = 64;
    private final int JAVA_INPUT_DPAD_UP = 128;
    private final int JAVA_INPUT_DPAD_DOWN = 256;
    private final int JAVA_INPUT_DPAD_LEFT = 512;
    private final int JAVA_INPUT_DPAD_RIGHT = 1024;
	private final int JAVA_INPUT_LEFT_TRIGGER2 = 2048;
	private final int JAVA_INPUT_RIGHT_TRIGGER2 = 4096;
    /**
     * Last stick, hat and trigger values sent, kept so onGenericMotionEvent only calls native code
     * when a value moves.
     */
    private float m_PrevLJoystickX = 0.0f;
    private float m_PrevLJoystickY = 0.0f;
    private float m_PrevRJoystickX = 0.0f;
    private float m_PrevRJoystickY = 0.0f;
    private float m_PrevDpadX = 0.0f;
    private float m_PrevDpadY = 0.0f;
    private float m_PrevAxisLTrigger = 0.0f;
    private float m_PrevAxisRTrigger = 0.0f;
    /**
     * A trigger axis above this value counts as pressed; for example 0.5 sets its trigger bit and
     * 0.1 clears it.
     */
    private float m_TriggerDeadZone = 0.2f;
    /**
     * Bitmask of every currently held button, shared by the key handlers and onGenericMotionEvent;
     * each change sends the whole mask, not a delta.
     */
    private int m_ButtonState = 0;	
    
	/**
	 * Shifted into the span flags in setText; a higher span priority makes that span's watcher
	 * hear about changes before lower-priority spans.
	 */
	private static final int CHANGE_WATCHER_PRIORITY = 100;
	
	/**
	 * The order matters: the editor and its TextKeyListener must exist before setText so the
	 * buffer is built as an Editable, and setFocusable lets the view receive key events.
	 */
	public CDSurfaceView(Activity activity) {
		super(activity);
		mActivity = activity;
		createEditorIfNeeded();
		mEditor.mKeyListener = TextKeyListener.getInstance();
		mInputType = EditorInfo.TYPE_CLASS_TEXT;
		setSingleLine(true);
		setText("");
		setFocusable(true);
	}
	
	//TextView Property Functions
	public int getSelectionEnd() {
        return Selection.getSelectionEnd(getText());
    }
	
	public int getSelectionStart() {
        return Selection.getSelectionStart(getText());
    }
	
	public final KeyListener getKeyListener() {
        return mEditor == null ? null : mEditor.mKeyListener;
    }
	
	public CharSequence getText() {
        return mText;
    }
	
	/**
	 * Returns null when the buffer is only Spannable, which happens when setText ran without a key
	 * listener.
	 */
	public Editable getEditableText() {
        return (mText instanceof Editable) ? (Editable) mText : null;
    }
	
	/**
	 * Replaces the buffer with the cursor reset; a null argument becomes an empty buffer.
	 */
	public void setText(CharSequence text) {
        setText(text, 0);
        
        if (mCharWrapper != null) {
            mCharWrapper.mChars = null;
        }
    }
	
	public int getInputType() {
        return mInputType;
    }
	
	/**
	 * Only stores the type; the IME sees it the next time onCreateInputConnection runs, which is
	 * why enablePasswordMode also restarts input.
	 */
	public void setInputType(int inputType) {
    	
        mInputType = inputType;

    }
	
	public boolean isSingleLine() {
        return mSingleLine;
    }
	
	/**
	 * Updates the multi-line flag in mInputType first, then the line settings.
	 */
	public void setSingleLine(boolean singleLine) {
        setInputTypeSingleLine(singleLine);
        applySingleLine(singleLine, true);
    }
	
	public int getIMEFlags() {
        return mIMEOptions;
    }
	
	/**
	 * True only for the text class with the multi-line flag; for example TYPE_CLASS_TEXT |
	 * TYPE_TEXT_FLAG_MULTI_LINE gives true, while TYPE_CLASS_NUMBER with that flag gives false
	 * because the class bits differ.
	 */
	private static boolean isMultilineInputType(int inputType) {
        return (inputType & (EditorInfo.TYPE_MASK_CLASS |
                EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE)) ==
                (EditorInfo.TYPE_CLASS_TEXT |
                        EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
    }
	
	//TextView Functions
	public boolean extractText(ExtractedTextRequest request, ExtractedText outText) {
        // Ensures an editor exists before delegating, since extraction reads state held by it.
        createEditorIfNeeded();
        return mEditor.extractText(request, outText);
    }
	
	/**
	 * Storing the request makes later reportExtractedText calls push updates to the IME; it reads
	 * mEditor without a null check, so the editor must already exist.
	 */
	public void setExtracting(ExtractedTextRequest req) {
        final Editor.InputMethodState ims = mEditor.mInputMethodState;
        if (ims != null) {
            ims.mExtractedTextRequest = req;
        }
        mEditor.hideControllers();
    }
	
	/**
	 * The line count is not stored; the call only asks for a new layout and a redraw.
	 */
	public void setLines(int lines) {
        requestLayout();
        invalidate();
    }
    
    public void setMaxLines(int maxLines) {
        requestLayout();
        invalidate();

    }
	
	@Override
	public void setSelected(boolean selected)
	{
	    isSelected();
	    super.setSelected(selected);
	}
	
	/**
	 * Touches the flag only when an editor exists and the input class is text; for example
	 * TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE becomes TYPE_CLASS_TEXT when singleLine is true.
	 */
	private void setInputTypeSingleLine(boolean singleLine) {
        if (mEditor != null &&
                (mInputType & EditorInfo.TYPE_MASK_CLASS)
                == EditorInfo.TYPE_CLASS_TEXT) {
            if (singleLine) {
            	
            	mInputType &= ~(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
            	
            } else {
            	mInputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
            }
        }
    }
	
	private void applySingleLine(boolean singleLine, boolean applyTransformation) {
        mSingleLine = singleLine;
        if (singleLine) {
            setLines(1);
        } else {
            if (applyTransformation) {
                setMaxLines(Integer.MAX_VALUE);
            }
        }
    }
	
	/**
	 * Rebuilds the buffer from the given text, moves the change watcher and editor spans onto it,
	 * then reports the whole buffer as changed; the start argument is passed as the before-length
	 * of that report.
	 */
	private void setText(CharSequence text, int start) {
        if (text == null) {
            text = "";
        }

        Spannable sp;
        // With a key listener the buffer is Editable, so the listener and the IME can change it in
        // place; restartInput makes the IME drop state that belonged to the old buffer.
        if (getKeyListener() != null) {
            createEditorIfNeeded();
            sp = mEditableFactory.newEditable(text);

            InputMethodManager imm = getIMM();
            if (imm != null) imm.restartInput(this);
        } else {
            sp = mSpannableFactory.newSpannable(text);
        }
        
        mText = sp;
        
        final int textLength = sp.length();

        // Drop any watcher copied over with the old text
        ChangeWatcher[] watchers = sp.getSpans(0, sp.length(), ChangeWatcher.class);
        for (int i = 0; i < watchers.length; i++) {
            sp.removeSpan(watchers[i]);
        }

        // Reuses one watcher, so the instance removed above and the one attached below may be the
        // same object.
        if (mChangeWatcher == null)
            mChangeWatcher = new ChangeWatcher();

        // SPAN_INCLUSIVE_INCLUSIVE keeps the watcher covering text inserted at either end of the
        // buffer, so it keeps receiving events as the text grows.
        sp.setSpan(mChangeWatcher, 0, textLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE |
                (CHANGE_WATCHER_PRIORITY << Spannable.SPAN_PRIORITY_SHIFT));

        // Attaches the key listener and the SpanController over the whole new buffer, so selection
        // moves reach the IME.
        if (mEditor != null) mEditor.addSpanWatchers(sp);

        sendOnTextChanged(sp, 0, start, textLength);
        onTextChanged(sp, 0, start, textLength);
    }
	
	/**
	 * Replaces the text and places the cursor, clamped to the buffer; for example with "abc" a
	 * cursor of 7 becomes 3 and -2 becomes 0.
	 */
	public void updateTextAndSelection(String text, int cursor) {
        setText(text);
        if (mText instanceof Spannable) {
            if (cursor < 0) {
                cursor = 0;
            } else if (cursor > mText.length()) {
                cursor = mText.length();
            }
            // Setting the selection fires the ChangeWatcher span events, which lead to
            // onSelectionChanged and so send text and cursor to native code.
            Selection.setSelection((Spannable) mText, cursor);
        }
    }
	
	/**
	 * Removes every ParcelableSpan touching the range, walking the array from its last element to
	 * its first.
	 */
	public static void removeParcelableSpans(Spannable spannable, int start, int end) {
        Object[] spans = spannable.getSpans(start, end, ParcelableSpan.class);
        int i = spans.length;
        while (i > 0) {
            i--;
            spannable.removeSpan(spans[i]);
        }
    }
	
	public InputMethodManager getIMM()
	{
	    return (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void createEditorIfNeeded() {
        if (mEditor == null) {
            mEditor = new Editor();
        }
    }
	
	/**
	 * Removes spans of the given type that overlap the range, stopping the whole scan at the first
	 * span that only touches the range at one edge; non-Editable buffers are left alone.
	 */
	private <T> void removeIntersectingNonAdjacentSpans(int start, int end, Class<T> type) {
        if (!(mText instanceof Editable)) return;
        Editable text = (Editable) mText;

        T[] spans = text.getSpans(start, end, type);
        final int length = spans.length;
        for (int i = 0; i < length; i++) {
            final int spanStart = text.getSpanStart(spans[i]);
            final int spanEnd = text.getSpanEnd(spans[i]);
            if (spanEnd == start || spanStart == end) return;
            text.removeSpan(spans[i]);
        }
    }
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // onCheckIsTextEditor requires an editor and a non-null input type, so no connection is
        // offered before the constructor runs or when the input type is TYPE_NULL.
        if (onCheckIsTextEditor() && isEnabled()) {
            // The IME state must exist before any batch edit, since beginBatchEdit and
            // endBatchEdit track nesting and changed ranges only when it is present.
            mEditor.createInputMethodStateIfNeeded();
            outAttrs.inputType = getInputType();
            // The IME options are fixed here: no extract UI, no fullscreen and no action button.
            outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_FLAG_NO_FULLSCREEN
                    | EditorInfo.IME_ACTION_NONE;
            EditableInputConnection ic = new EditableInputConnection();
            // The IME starts from the current selection; with no selection span both values are
            // -1.
            outAttrs.initialSelStart = getSelectionStart();
            outAttrs.initialSelEnd = getSelectionEnd();
            outAttrs.initialCapsMode = 0;
            return ic;
        }
        return null;
    }
	
	
	//TextView Events
	public class ChangeWatcher implements TextWatcher, SpanWatcher {
	        private CharSequence mBeforeText;
	        private final String TAG = ChangeWatcher.class.getSimpleName();

	        private ChangeWatcher() {
	        }

	        public void beforeTextChanged(CharSequence buffer, int start,
	                                      int before, int after) {
	        	sendBeforeTextChanged(buffer, start, before, after);
	        }

	        public void onTextChanged(CharSequence buffer, int start,
	                                  int before, int after) {
	            handleTextChanged(buffer, start, before, after);
	        }

	        public void afterTextChanged(Editable buffer) {
	            sendAfterTextChanged(buffer);
	        }

	        public void onSpanChanged(Spannable buf,
	                Object what, int oldStart, int oldEnd, int newStart, int newEnd) {
	            // spanChange takes the old and new starts before the old and new ends, so the
	            // arguments are reordered here.
	            spanChange(buf, what, oldStart, newStart, oldEnd, newEnd);
	        }

	        public void onSpanAdded(Spannable buf, Object what, int start, int end) {
	            // -1 marks that the span had no earlier position; onSpanRemoved below uses -1 for
	            // the missing new position.
	            spanChange(buf, what, -1, start, -1, end);
	        }

	        public void onSpanRemoved(Spannable buf, Object what, int start, int end) {
	            spanChange(buf, what, start, -1, end, -1);
	        }
		}
	
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
	}
	
	/**
	 * Two jobs: report a finished selection move to native code through onSelectionChanged, and
	 * track changes of ParcelableSpans for an IME that is monitoring extracted text.
	 */
	public void spanChange(Spanned buf,
            Object what, int oldStart, int newStart, int oldEnd, int newEnd) {
		
		
		final Editor.InputMethodState ims = mEditor == null ? null : mEditor.mInputMethodState;
		
		boolean selectionChanged = false;
		int selectionStart = -1;
		int selectionEnd = -1;
		
		// Either selection span may move alone; the endpoint that did not move keeps -1 here and
		// is read from the buffer below.
		if (what == Selection.SELECTION_END) {
		    selectionChanged = true;
		    selectionEnd = newStart;
		}
		if (what == Selection.SELECTION_START) {
		    if (oldStart >= 0 || newStart >= 0) {
		        Selection.getSelectionEnd(buf);
		    }
		    selectionChanged = true;
		    selectionStart = newStart;
		}


		if (selectionChanged) 
		{
			// SPAN_INTERMEDIATE marks one step of a multi-step change, so only the final step
			// triggers onSelectionChanged.
			if (!((buf.getSpanFlags(what) & Spanned.SPAN_INTERMEDIATE) != 0))
		    {
		        onSelectionChanged(selectionStart < 0 ? Selection.getSelectionStart(buf) : selectionStart,
		        				   selectionEnd < 0 ? Selection.getSelectionEnd(buf) : selectionEnd);
		    }
		}

		// Within a batch the change start is only lowered, never raised; for example mChangedStart
		// 5 and a span moving from 3..4 gives 3. Outside a batch the content is just marked
		// changed.
		if (what instanceof ParcelableSpan) {
		    if (ims != null && ims.mExtractedTextRequest != null) {
		        if (ims.mBatchEditNesting != 0) {
		            if (oldStart >= 0) {
		                if (ims.mChangedStart > oldStart)
		                    ims.mChangedStart = oldStart;
		                if (ims.mChangedStart > oldEnd)
		                    ims.mChangedStart = oldEnd;
		            }
		            if (newStart >= 0) {
		                if (ims.mChangedStart > newStart)
		                    ims.mChangedStart = newStart;
		                if (ims.mChangedStart > newEnd)
		                    ims.mChangedStart = newEnd;
		            }
		        } else {
		            ims.mContentChanged = true;
		        }
		    }
		}
	}

	/**
	 * Outside a batch the text goes to native code at once; inside one, updateAfterEdit waits for
	 * finishBatchEdit.
	 */
	public void handleTextChanged(CharSequence buffer, int start,
            int before, int after) {
		
		final Editor.InputMethodState ims = mEditor == null ? null : mEditor.mInputMethodState;

		if (ims == null || ims.mBatchEditNesting == 0) {
		    updateAfterEdit();
		}
		
		if (ims != null) {
		    ims.mContentChanged = true;
		    // mChangedEnd is kept in the coordinates the text had before the batch. For example, a
		    // first edit at 2 replacing 1 char with 3 gives start 2, end 3, delta 2; a second edit
		    // at 6 replacing 2 gives end max(3, 6+2-2)=6 and delta 0.
		    if (ims.mChangedStart < 0) {
		        ims.mChangedStart = start;
		        ims.mChangedEnd = start + before;
		    } else {
		        ims.mChangedStart = Math.min(ims.mChangedStart, start);
		        ims.mChangedEnd = Math.max(ims.mChangedEnd, start + before - ims.mChangedDelta);
		    }
		    ims.mChangedDelta += after - before;
		}
		
		sendOnTextChanged(buffer, start, before, after);
		onTextChanged(buffer, start, before, after);		 
	}
	
	private void sendBeforeTextChanged(CharSequence buffer, int start, int before, int after) {
        // Clears SpellCheckSpans overlapping the range about to be replaced before the edit lands.
        removeIntersectingNonAdjacentSpans(start, start + before, SpellCheckSpan.class);
    }
	
	public void sendOnTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    public void sendAfterTextChanged(Editable editable) {
    }
	
	public void onEndBatchEdit() {
		
	}
	
	public boolean onPrivateIMECommand(String action, Bundle data) {
        return false;
    }
	
	@Override
	public boolean onCheckIsTextEditor() {
		// Gates onCreateInputConnection; enablePasswordMode and setInputType can change the answer
		// only through mInputType.
		return mEditor != null && mInputType != EditorInfo.TYPE_NULL;

    }
	
	public void beginBatchEdit() {
        if (mEditor != null) mEditor.beginBatchEdit();
    }
	
	public void endBatchEdit() {
        if (mEditor != null) mEditor.endBatchEdit();
    }
	
	public void onBeginBatchEdit() {
		
	}
	
	public void onSelectionChanged(int selStart, int selEnd)
	{
		// The full text is sent with the selection start as the cursor; the selection end is not
		// forwarded.
		sendTextAndCursorToCD(getText().toString(), selStart);
	}
	
	public void updateAfterEdit()
	{
		// Sends the full buffer with the current selection start.
		sendTextAndCursorToCD(mText.toString(), Selection.getSelectionStart(mText));
	}

	public void enablePasswordMode()
	{
		// Restarting input makes the IME ask for a fresh connection, so onCreateInputConnection
		// hands it the new password type.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		InputMethodManager imm = getIMM();
		imm.restartInput(this);
	}
	
	
	//Gamepad
	
	private boolean FloatCompare(float a, float b)
	{
		// Treats values within 1e-5 as equal; for example 0.300001 and 0.3 compare equal, while
		// 0.3 and 0.31 do not.
		return Math.abs(a - b) <= 1e-05f;
	}
	
	private int getGamepadButtonCode(int key)
	{		
	    // Maps gamepad buttons, plus the A, B, X, Y letters and DPAD_CENTER, to flag bits; for
	    // example KEYCODE_X and KEYCODE_BUTTON_X both give 4. Unmapped keys give -1.
	    int action = -1;

	    switch(key)
	    {
	    case KeyEvent.KEYCODE_BUTTON_A:
	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    case KeyEvent.KEYCODE_A:
	    	action = JAVA_INPUT_A;
	      break;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	action = JAVA_INPUT_DPAD_UP;
	      break;
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	action = JAVA_INPUT_DPAD_DOWN;
	      break;
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    	action = JAVA_INPUT_DPAD_LEFT;
	      break;
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	action = JAVA_INPUT_DPAD_RIGHT;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_X:
	    case KeyEvent.KEYCODE_X:
	    	action = JAVA_INPUT_X;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_B:
	    case KeyEvent.KEYCODE_B:
	    	action = JAVA_INPUT_B;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_START:
	    	action = JAVA_INPUT_START;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_Y:
	    case KeyEvent.KEYCODE_Y:
	    	action = JAVA_INPUT_Y;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_L1:
	      action = JAVA_INPUT_LEFT_TRIGGER;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_L2:
	      action = JAVA_INPUT_LEFT_TRIGGER2;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_R1:
	      action = JAVA_INPUT_RIGHT_TRIGGER;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_R2:
	      action = JAVA_INPUT_RIGHT_TRIGGER2;
	      break;
	    default:
		    break;
	    }
	    
	    return action;	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	
        // Up events delivered here are sent to onKeyUp.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return onKeyUp(keyCode, keyEvent);
        }

		// 0 means the key went unhandled and goes to the superclass; 1 and -1 both mean it was
		// consumed.
		if( doKeyDown(keyCode, keyEvent, null) == 0 )
		{
			return super.onKeyDown(keyCode, keyEvent);
		}else{
			return true;
		}
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
		// Sends keys through the normal down path before the IME sees them, so this view handles
		// them first.
		return onKeyDown(keyCode, keyEvent);
	}
	
	/**
	 * Returns 1 when the key was consumed, 0 when it was not, and -1 when onKeyOther handled the
	 * whole multiple event.
	 */
	private int doKeyDown(int keyCode, KeyEvent keyEvent, KeyEvent down) {
	    boolean doDown = true;
	    
	    // Mapped gamepad buttons set or clear their bit and send the whole mask; for example A
	    // down gives 1, then B down gives 3, then A up gives 2. Unmapped gamepad keys go on to the
	    // switch below.
	    if ((keyEvent.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) { //Filter out JoyPads Event
	        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
	        	int buttonCode = getGamepadButtonCode(keyCode);
	        	if(buttonCode != -1)
	        	{
	            //Pass the button state to native code
	            m_ButtonState |= buttonCode;
	            CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
	            return 1;
	        	}
	        } else if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
	        	int buttonCode = getGamepadButtonCode(keyCode);
	        	if(buttonCode != -1)
	        	{
	        		//Pass the button state to native code
	        		m_ButtonState &= ~buttonCode;
	        		CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
	        		return 1;
	        	}
	        }
		}
    
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            {

	            // A back press marks the device as sending real back keys. A pending fake-event
	            // flag is dropped unless the device was already marked; in that case this press is
	            // swallowed once and the flag is cleared.
	            if(!m_bDeviceCanSendBackKeyEvents)
	            	m_bSentFakeBackEvent = false;

		                m_bDeviceCanSendBackKeyEvents = true;

		                if(m_bSentFakeBackEvent)
		                {
		                	m_bSentFakeBackEvent = false;
		                	return 1;
		                }
		                else if(sendKeyDownToCD(keyCode, keyEvent))
	                	{
		                	return 1;
	                	}
	            }
	            break;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	            {
	        		{
	        		    // Moves the cursor one place left, clamped at 0; the break only leaves the
	        		    // switch, so the key listener below still receives the key.
	        		    int cursor = Selection.getSelectionStart(mText);
	        		    cursor--;
	        		    if (cursor < 0) cursor = 0;
	        		    Selection.setSelection((Spannable) mText, cursor);
	        		}
	            }
	            break;
	            
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	            {
	            	
	        		{
	        		    // Moves the cursor one place right; for "abc" a cursor at 3 goes to 4 and
	        		    // then back to 3, so it never passes the end.
	        		    int cursor = Selection.getSelectionStart(mText);
	        		    cursor++;
	        		    if (cursor > mText.length()) cursor--;
	        		    Selection.setSelection((Spannable) mText, cursor);
	        		}
	            }
	            break;
	    }

	    if (mEditor != null && mEditor.mKeyListener != null)
	    {
		    // down is non-null only when onKeyMultiple calls this with the original multiple
		    // event; onKeyOther then gets the whole event, and a listener that does not implement
		    // it raises AbstractMethodError, which leads to the plain onKeyDown path.
		    if (down != null)
	        try {
	            beginBatchEdit();
	            boolean handled = mEditor.mKeyListener.onKeyOther(this, (Editable) mText, down);
	            // Once onKeyOther has run without error, the single-key path is skipped even if it
	            // did not handle the event.
	            doDown = false;
	            if (handled)
	                return -1;
	        } catch (AbstractMethodError e) {
	            // The listener does not implement onKeyOther; fall back to onKeyDown
	        } finally {
	            endBatchEdit();
	        }

		    if (doDown)
		    {
		        // The batch brackets the listener's edit, so its text change reaches native code
		        // and the IME once, at endBatchEdit.
		        beginBatchEdit();
		        boolean handled = mEditor.mKeyListener.onKeyDown(this, (Editable) mText, keyCode, keyEvent);
		        endBatchEdit();
		        if (handled)
		            return 1;
		    }
	    }
	    
	    return 0;
	}

	private boolean sendKeyDownToCD(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		
		// A COMBINING_ACCENT bit marks a dead key: the accent is stored and no native call is
		// made. The next character is merged with the stored accent before being sent.
		int uchar = keyEvent.getUnicodeChar();
		if((uchar&KeyCharacterMap.COMBINING_ACCENT) != 0)					//is a deadkey?
		{
			deadKey = (uchar & KeyCharacterMap.COMBINING_ACCENT_MASK);
			result = true;
		}
		else
		{
			if (deadKey != 0) {	
				uchar = KeyCharacterMap.getDeadChar(deadKey, uchar);				//if there is a dead key then pair it with current character to create a char
			}
			
			// Before the native libraries load, nothing is forwarded and the key goes to the
			// superclass.
			if (LifeCycleEvents.mLibrariesLoaded)
			{
					// The first argument is CDKM_ON_KEY_DOWN; sendKeyUpToCD passes
					// CDKM_ON_KEY_UP.
					result =  CDAndroidNativeCalls.onKeyEvent(CDKM_ON_KEY_DOWN,
																keyEvent.getAction(),
																keyEvent.getKeyCode(),
																0,
																keyEvent.getMetaState(),
																keyEvent.getFlags(),
																keyEvent.getScanCode(),
																uchar,
																null,
																keyEvent.getEventTime());
			}
			else
			{
				result = false;
			}
			
			
		}
	
		if (result)	return true;
		else		return super.onKeyDown(keyCode, keyEvent);
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // doKeyDown receives a down copy of the event for the single-key path and the original
        // multiple event for onKeyOther.
        KeyEvent down = KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN);

        int keyDownResult = doKeyDown(keyCode, down, event);

        if (keyDownResult == 0) {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }
        
        if (keyDownResult == -1) {
            return true;
        }

        // For result 1 the press is replayed as key-listener down/up pairs; for example a repeat
        // count of 3 gives one up after the first down, then one more down/up pair, so two presses
        // in total.
        repeatCount--;

        KeyEvent up = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);

        if (keyDownResult == 1) {
            mEditor.mKeyListener.onKeyUp(this, (Editable) mText, keyCode, up);
            while (--repeatCount > 0) {
                mEditor.mKeyListener.onKeyDown(this, (Editable) mText, keyCode, down);
                mEditor.mKeyListener.onKeyUp(this, (Editable) mText, keyCode, up);
            }
        }

        return true;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// A disabled view passes every up event to the superclass, and down events delivered here
		// go back to onKeyDown.
		if(isEnabled() == false)
		{
			return super.onKeyUp(keyCode, event);
		}
		else if(event.getAction() == KeyEvent.ACTION_DOWN)
			{ return onKeyDown(keyCode, event); }
	
	
		// A mapped gamepad button release clears its bit and sends the updated mask.
		if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) { //Filter out JoyPads Event
	        if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        	int buttonCode = getGamepadButtonCode(keyCode);
	        	if(buttonCode != -1)
	        	{
	            //Pass the button state to native code
	            m_ButtonState |= buttonCode;
	            CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
	            return true;
	        	}
	        } else if(event.getAction() == KeyEvent.ACTION_UP) {
	        	int buttonCode = getGamepadButtonCode(keyCode);
	        	if(buttonCode != -1)
	        	{
	        		//Pass the button state to native code
	        		m_ButtonState &= ~buttonCode;
	        		CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
	        		return true;
	        	}
	        }
		}
	
	    switch (keyCode) {
	
	        // DPAD_CENTER release goes straight to the superclass and skips the key listener.
	        case KeyEvent.KEYCODE_DPAD_CENTER:
				return super.onKeyUp(keyCode, event);
	
	            
	        case KeyEvent.KEYCODE_ENTER:
	        // Only Enter releases reach native code; releases of other keys go to the key
	        // listener.
	        return sendKeyUpToCD(keyCode, event);
	            
	        default:
	        if (mEditor != null && mEditor.mKeyListener != null)
	            if (mEditor.mKeyListener.onKeyUp(this, (Editable) mText, keyCode, event))
	                return true;
		}
	
	    return super.onKeyUp(keyCode, event);
	}

	/**
	 * Same dead-key handling as sendKeyDownToCD, but the event is tagged CDKM_ON_KEY_UP and an
	 * unhandled release goes to the superclass's onKeyUp.
	 */
	private boolean sendKeyUpToCD(int keyCode, KeyEvent keyEvent) {
			boolean result = false;
			
			int uchar = keyEvent.getUnicodeChar();
			if((uchar&KeyCharacterMap.COMBINING_ACCENT) != 0)					//is a deadkey?
			{
				deadKey = (uchar & KeyCharacterMap.COMBINING_ACCENT_MASK);
				result = true;
			}
			else
			{
				if (deadKey != 0) {	
					uchar = KeyCharacterMap.getDeadChar(deadKey, uchar);				//if there is a dead key then pair it with current character to create a char
				}
				
				if (LifeCycleEvents.mLibrariesLoaded)
				{
					result =  CDAndroidNativeCalls.onKeyEvent(CDKM_ON_KEY_UP,
																keyEvent.getAction(),
																keyEvent.getKeyCode(),
																0,
																keyEvent.getMetaState(),
																keyEvent.getFlags(),
																keyEvent.getScanCode(),
																uchar,
																null,
																keyEvent.getEventTime());
				}
				else
				{
					result = false;
				}
			}
		    
			if (result)	return true;
			else		return super.onKeyUp(keyCode, keyEvent);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
	    // Handles any joystick-class source; each event is checked against the stored values and
	    // the first changed group is sent: sticks first, then triggers, then the hat.
	    if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0)
	    {
	        float axisLeftX = event.getAxisValue(MotionEvent.AXIS_X);
	        float axisLeftY = event.getAxisValue(MotionEvent.AXIS_Y);
	        float axisRightX = 0.0f;
	        float axisRightY = 0.0f;
	        float dpadX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
	        float dpadY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
	        float axisLeftTrigger = 0.0f;
	        float axisRightTrigger = 0.0f;
	
	        // Controllers report the right stick on either RX/RY or Z/RZ, so the first non-zero
	        // axis of each pair is used; triggers do the same with LTRIGGER/BRAKE and
	        // RTRIGGER/GAS.
	        if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_RX), 0.0f)) {
	        	axisRightX = event.getAxisValue(MotionEvent.AXIS_RX);
	        } else if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_Z), 0.0f)) {
	        	axisRightX = event.getAxisValue(MotionEvent.AXIS_Z);
	        }

	        if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_RY), 0.0f)) {
	        	axisRightY = event.getAxisValue(MotionEvent.AXIS_RY);
	        } else if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_RZ), 0.0f)) {
	        	axisRightY = event.getAxisValue(MotionEvent.AXIS_RZ);

	        }

	        if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0.0f)) {
	        	axisLeftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
	        } else if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_BRAKE), 0.0f)) {
	        	axisLeftTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
	        }

	        if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0.0f)) {
	        	axisRightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
	        } else if(!FloatCompare(event.getAxisValue(MotionEvent.AXIS_GAS), 0.0f)) {
	        	axisRightTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
	        }

	        boolean axisLeftXChanged = !FloatCompare(m_PrevLJoystickX, axisLeftX);
	        boolean axisLeftYChanged = !FloatCompare(m_PrevLJoystickY, axisLeftY);
	        boolean axisRightXChanged = !FloatCompare(m_PrevRJoystickX, axisRightX);
	        boolean axisRightYChanged = !FloatCompare(m_PrevRJoystickY, axisRightY);
	        // Hat values are compared exactly rather than with FloatCompare.
	        boolean dpadXChanged = !(m_PrevDpadX == dpadX);
	        boolean dpadYChanged = !(m_PrevDpadY == dpadY);

	        boolean axisLeftTriggerChanged = !FloatCompare(m_PrevAxisLTrigger, axisLeftTrigger);
	        boolean axisRightTriggerChanged = !FloatCompare(m_PrevAxisRTrigger, axisRightTrigger);

		    //Left Joystick XY
	        if(axisLeftXChanged || axisLeftYChanged ||
	        		//RightJoystickXY
	        		axisRightXChanged || axisRightYChanged)
	        {
	            // All four stick axes go in one call, even if only one of them moved.
	            CDAndroidNativeCalls.onJoystickEvent(axisLeftX, axisLeftY, axisRightX, axisRightY);
	
	            //set previous values
	            m_PrevLJoystickX = axisLeftX;
	            m_PrevLJoystickY = axisLeftY;
	            m_PrevRJoystickX = axisRightX;
	            m_PrevRJoystickY = axisRightY;
	
	            return true;
	        }
	        else if(axisLeftTriggerChanged || axisRightTriggerChanged)
	        {
	        	if(axisLeftTriggerChanged)
	        	{
	        		// Above m_TriggerDeadZone the analog trigger sets the same bit as the L2/R2
	        		// button; for example 0.5 sets 2048 for the left trigger and 0.1 clears it.
	        		if(axisLeftTrigger > m_TriggerDeadZone)
	        			m_ButtonState |= JAVA_INPUT_LEFT_TRIGGER2;
	        		else
	        			m_ButtonState &= ~JAVA_INPUT_LEFT_TRIGGER2;
	        	}

	        	if(axisRightTriggerChanged)
	        	{
	        		if(axisRightTrigger > m_TriggerDeadZone)
	        			m_ButtonState |= JAVA_INPUT_RIGHT_TRIGGER2;
	        		else
	        			m_ButtonState &= ~JAVA_INPUT_RIGHT_TRIGGER2;
	        	}

	            CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);

	            //set previous values
	            m_PrevAxisLTrigger = axisLeftTrigger;
	            m_PrevAxisRTrigger = axisRightTrigger;

	            return true;
	        }
	        else if(dpadXChanged || dpadYChanged)
	        {
	        	if(dpadXChanged)
	        	{
	        		// A hat value of 1 sets RIGHT and clears LEFT, -1 does the opposite, and 0
	        		// clears both; on Y a positive value means down.
	        		if(dpadX > 0.0f) m_ButtonState |= JAVA_INPUT_DPAD_RIGHT;
	        		else m_ButtonState &= ~JAVA_INPUT_DPAD_RIGHT;
	        		if(dpadX < 0.0f) m_ButtonState |= JAVA_INPUT_DPAD_LEFT;
	        		else m_ButtonState &= ~JAVA_INPUT_DPAD_LEFT;
	        	}
	        	if(dpadYChanged)
	        	{
	        		if(dpadY > 0.0f) m_ButtonState |= JAVA_INPUT_DPAD_DOWN;
	        		else m_ButtonState &= ~JAVA_INPUT_DPAD_DOWN;
	        		if(dpadY < 0.0f) m_ButtonState |= JAVA_INPUT_DPAD_UP;
	        		else m_ButtonState &= ~JAVA_INPUT_DPAD_UP;
	        	}
	
	            CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
	
	            //set previous value
	            m_PrevDpadX = dpadX;
	            m_PrevDpadY = dpadY;
	
	            return true;
	        }
	        // A joystick event with no changed value is reported as not handled.
	        return false;
	    }
	    return super.onGenericMotionEvent(event);
	}
	
	
	//Variable Changers
    public void setIMEFlags(int flags)
    {
        // Only stored, for getIMEFlags; onCreateInputConnection sets its own imeOptions and does
        // not read it.
        mIMEOptions = flags;
    }
	
	
	//Callbacks
    public void sendFakeBackEvent()
    {
    	// Until a real back key has been seen, a synthetic back down is sent to native code and
    	// the fake flag is set. Otherwise no event is sent; the device flag is cleared and the
    	// fake flag is set.
    	if(m_bDeviceCanSendBackKeyEvents == false)
    	{
    		//No real back key events seen yet, so emulate one
        	sendKeyDownToCD(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    		m_bSentFakeBackEvent = true;
    	}
		else
		{
			//there is a real back key, dont send a fake event!
			m_bDeviceCanSendBackKeyEvents = false;
	    	m_bSentFakeBackEvent = true;
		}

    }
    
    private void sendTextAndCursorToCD(String text, int cursor)
    {
    	// Edits made before the native libraries load are not forwarded, and nothing queues them
    	// for later.
    	if (LifeCycleEvents.mLibrariesLoaded)
    	CDAndroidNativeCalls.onTextChanged(text, cursor);
    }


    /**
     * Holds the key listener, the IME bookkeeping and the span controller; mInputMethodState stays
     * null until an input connection is created.
     */
    public class Editor {
        /**
         * Sentinel offsets: EXTRACT_NOTHING asks for no text, and EXTRACT_UNKNOWN (any negative
         * start) asks for the whole buffer.
         */
        static final int EXTRACT_NOTHING = -2;
        static final int EXTRACT_UNKNOWN = -1;
        boolean mInBatchEditControllers;
        InputContentType mInputContentType;
        InputMethodState mInputMethodState;
        KeyListener mKeyListener;
        SpanController mSpanController;

        private Editor() {
        }

        /**
         * Fills outText from the current buffer. For a partial range, the delta moves the end into
         * current coordinates and ParcelableSpans widen it; for example range 4..6 with delta 2
         * becomes 4..8, and a span over 3..10 widens it to 3..10.
         */
        private boolean extractTextInternal(ExtractedTextRequest request, int partialStartOffset,
                int partialEndOffset, int delta, ExtractedText outText) {
            final CharSequence content = CDSurfaceView.this.getText();
            if (content == null) {
                return false;
            }
            if (partialStartOffset != EXTRACT_NOTHING) {
                final int N = content.length();
                if (partialStartOffset < 0) {
                    outText.partialStartOffset = outText.partialEndOffset = -1;
                    partialStartOffset = 0;
                    partialEndOffset = N;
                } else {
                    // Now use the delta to determine the actual amount of text we need.
                    partialEndOffset += delta;
                    // Widen the range to cover any styles that cross its bounds.
                    if (content instanceof Spanned) {
                        Spanned spanned = (Spanned) content;
                        Object[] spans = spanned.getSpans(partialStartOffset, partialEndOffset,
                                ParcelableSpan.class);
                        int i = spans.length;
                        while (i > 0) {
                            i--;
                            int j = spanned.getSpanStart(spans[i]);
                            if (j < partialStartOffset) partialStartOffset = j;
                            j = spanned.getSpanEnd(spans[i]);
                            if (j > partialEndOffset) partialEndOffset = j;
                        }
                    }
                    // The offsets reported to the IME take the delta back off the end, so they
                    // refer to the text as it was before the edit; in the example above that gives
                    // 3..8.
                    outText.partialStartOffset = partialStartOffset;
                    outText.partialEndOffset = partialEndOffset - delta;

                    // Clamping only affects the substring taken below; the offsets already
                    // reported above are left unclamped.
                    if (partialStartOffset > N) {
                        partialStartOffset = N;
                    } else if (partialStartOffset < 0) {
                        partialStartOffset = 0;
                    }
                    if (partialEndOffset > N) {
                        partialEndOffset = N;
                    } else if (partialEndOffset < 0) {
                        partialEndOffset = 0;
                    }
                }
                // With GET_TEXT_WITH_STYLES the subsequence keeps its spans; otherwise a plain
                // String is returned.
                if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
                    outText.text = content.subSequence(partialStartOffset, partialEndOffset);
                } else {
                    outText.text = TextUtils.substring(content, partialStartOffset, partialEndOffset);
                }
            } else {
                outText.partialStartOffset = 0;
                outText.partialEndOffset = 0;
                outText.text = "";
            }
            outText.flags = 0;
            if (CDSurfaceView.this.isSingleLine()) {
                outText.flags |= ExtractedText.FLAG_SINGLE_LINE;
            }
            outText.startOffset = 0;
            outText.selectionStart = CDSurfaceView.this.getSelectionStart();
            outText.selectionEnd = CDSurfaceView.this.getSelectionEnd();
            return true;
        }

        private void hideSpanControllers() {
        }

        private void sendUpdateSelection() {
            // Selection updates are held back inside a batch; finishBatchEdit sends them once
            // nesting returns to zero.
            if (mInputMethodState != null && mInputMethodState.mBatchEditNesting <= 0) {
                final InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    final int selectionStart = CDSurfaceView.this.getSelectionStart();
                    final int selectionEnd = CDSurfaceView.this.getSelectionEnd();
                    int candStart = -1;
                    int candEnd = -1;
                    if (CDSurfaceView.this.getText() instanceof Spannable) {
                        final Spannable sp = (Spannable) CDSurfaceView.this.getText();
                        // The composing region comes from BaseInputConnection's span; both ends
                        // are -1 when there is none.
                        candStart = BaseInputConnection.getComposingSpanStart(sp);
                        candEnd = BaseInputConnection.getComposingSpanEnd(sp);
                    }
                    imm.updateSelection(CDSurfaceView.this, selectionStart, selectionEnd, candStart, candEnd);
                }
            }
        }

        /**
         * Attaches the key listener and the span controller over the whole buffer; the controller
         * is created once and reused for later buffers.
         */
        public void addSpanWatchers(Spannable text) {
            final int textLength = text.length();

            if (mKeyListener != null) {
                text.setSpan(mKeyListener, 0, textLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (mSpanController == null) {
                mSpanController = new SpanController();
            }
            text.setSpan(mSpanController, 0, textLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        /**
         * Only the outermost begin resets tracking. A change that is still pending widens the
         * range to the whole text, so the next report sends everything. With no IME state, only
         * the flag is set.
         */
        public void beginBatchEdit() {
            mInBatchEditControllers = true;
            final InputMethodState ims = mInputMethodState;
            if (ims != null) {
                int nesting = ++ims.mBatchEditNesting;
                if (nesting == 1) {
                    ims.mCursorChanged = false;
                    ims.mChangedDelta = 0;
                    if (ims.mContentChanged) {
                        // We already have a pending change from somewhere else,
                        // so turn this into a full update.
                        ims.mChangedStart = 0;
                        ims.mChangedEnd = CDSurfaceView.this.getText().length();
                    } else {
                        ims.mChangedStart = EXTRACT_UNKNOWN;
                        ims.mChangedEnd = EXTRACT_UNKNOWN;
                        ims.mContentChanged = false;
                    }
                    CDSurfaceView.this.onBeginBatchEdit();
                }
            }
        }

        public void createInputMethodStateIfNeeded() {
            if (mInputMethodState == null) {
                mInputMethodState = new InputMethodState();
            }
        }

        /**
         * Only the end that brings nesting back to zero runs finishBatchEdit.
         */
        public void endBatchEdit() {
            mInBatchEditControllers = false;
            final InputMethodState ims = mInputMethodState;
            if (ims != null) {
                int nesting = --ims.mBatchEditNesting;
                if (nesting == 0) {
                    finishBatchEdit(ims);
                }
            }
        }

        public boolean extractText(ExtractedTextRequest request, ExtractedText outText) {
            // Passing EXTRACT_UNKNOWN for both offsets asks extractTextInternal for the whole
            // buffer.
            return extractTextInternal(request, EXTRACT_UNKNOWN, EXTRACT_UNKNOWN, EXTRACT_UNKNOWN, outText);
        }

        /**
         * Order: the hook runs first, then pending content goes to native code and the IME, and
         * last the selection, which now passes because nesting is zero.
         */
        public void finishBatchEdit(final InputMethodState ims) {
            CDSurfaceView.this.onEndBatchEdit();

            if (ims.mContentChanged || ims.mSelectionModeChanged) {
                CDSurfaceView.this.updateAfterEdit();
                reportExtractedText();
            }
            sendUpdateSelection();
        }

        public void hideControllers() {
            hideSpanControllers();
        }

        public boolean reportExtractedText() {
            final InputMethodState ims = mInputMethodState;
            if (ims != null) {
                // The flags are cleared before the request check, so a change made while no IME is
                // monitoring extracted text is not reported later.
                final boolean contentChanged = ims.mContentChanged;
                if (contentChanged || ims.mSelectionModeChanged) {
                    ims.mContentChanged = false;
                    ims.mSelectionModeChanged = false;
                    final ExtractedTextRequest req = ims.mExtractedTextRequest;
                    if (req != null) {
                        InputMethodManager imm = (InputMethodManager) mActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // When only the selection mode changed and no range was recorded,
                            // EXTRACT_NOTHING sends selection data with empty text.
                            if (ims.mChangedStart < 0 && !contentChanged) {
                                ims.mChangedStart = EXTRACT_NOTHING;
                            }
                            if (extractTextInternal(req, ims.mChangedStart, ims.mChangedEnd,
                                    ims.mChangedDelta, ims.mExtractedText)) {
                                imm.updateExtractedText(CDSurfaceView.this, req.token, ims.mExtractedText);
                                // Tracking is reset only after a successful report, ready for the
                                // next batch.
                                ims.mChangedStart = EXTRACT_UNKNOWN;
                                ims.mChangedEnd = EXTRACT_UNKNOWN;
                                ims.mChangedDelta = 0;
                                ims.mContentChanged = false;
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Per-connection IME bookkeeping: the nesting depth, the changed range in pre-batch
         * coordinates (-1 when unknown), the net length change in the batch, and the reusable
         * ExtractedText sent by reportExtractedText.
         */
        public class InputMethodState {
            int mBatchEditNesting;
            int mChangedDelta;
            int mChangedEnd;
            int mChangedStart;
            boolean mContentChanged;
            boolean mCursorChanged;
            ExtractedTextRequest mExtractedTextRequest;
            boolean mSelectionModeChanged;
            float[] mTmpOffset = new float[2];
            final ExtractedText mExtractedText = new ExtractedText();

            private InputMethodState() {
            }
        }

        /**
         * Sends the selection to the IME whenever a selection span is added, moved or removed,
         * skipping intermediate steps.
         */
        public class SpanController implements SpanWatcher {
            private boolean isNonIntermediateSelectionSpan(final Spannable text, final Object span) {
                return (Selection.SELECTION_START == span || Selection.SELECTION_END == span)
                        && (text.getSpanFlags(span) & Spanned.SPAN_INTERMEDIATE) == 0;
            }

            @Override
            public void onSpanAdded(final Spannable text, final Object span, final int start, final int end) {
                if (isNonIntermediateSelectionSpan(text, span)) {
                    sendUpdateSelection();
                }
            }

            @Override
            public void onSpanChanged(final Spannable text, final Object span, final int previousStart,
                    final int previousEnd, final int newStart, final int newEnd) {
                if (isNonIntermediateSelectionSpan(text, span)) {
                    sendUpdateSelection();
                }
            }

            @Override
            public void onSpanRemoved(final Spannable text, final Object span, final int start, final int end) {
                if (isNonIntermediateSelectionSpan(text, span)) {
                    sendUpdateSelection();
                }
            }
        }

        public class InputContentType {
            boolean enterDown;
            Bundle extras;
            int imeActionId;
            CharSequence imeActionLabel;
            OnEditorActionListener onEditorActionListener;
            String privateImeOptions;
            int imeOptions = EditorInfo.IME_NULL;

            private InputContentType() {
            }
        }
    }

    /**
     * A CharSequence view over the window [start, start+len) of a char array; set repoints it at
     * another array without allocating.
     */
    public static class CharWrapper implements CharSequence, GetChars {
        private char[] mChars;
        private int mStart;
        private int mLength;

        public CharWrapper(char[] chars, int start, int len) {
            mChars = chars;
            mStart = start;
            mLength = len;
        }

        @Override
        public char charAt(int off) {
            return mChars[off + mStart];
        }

        @Override
        public void getChars(int start, int end, char[] buf, int off) {
            // Bounds are relative to the window; for example with mStart 4, getChars(1, 3, buf, 0)
            // copies array elements 5 and 6.
            if (start >= 0 && end >= 0 && start <= mLength && end <= mLength) {
                System.arraycopy(mChars, start + mStart, buf, off, end - start);
                return;
            }
            RangeChecks.outOfRange(start, end, ", ");
        }

        @Override
        public int length() {
            return mLength;
        }

        public void set(char[] chars, int start, int len) {
            mChars = chars;
            mStart = start;
            mLength = len;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            if (start >= 0 && end >= 0 && start <= mLength && end <= mLength) {
                return new String(mChars, start + mStart, end - start);
            }
            // Out-of-range bounds go to RangeChecks.outOfRange; null is returned if that call
            // returns.
            RangeChecks.outOfRange(start, end, ", ");
            return null;
        }

        @Override
        public String toString() {
            return new String(mChars, mStart, mLength);
        }
    }

    /**
     * BaseInputConnection created in full-editor mode, so the IME edits the view's own buffer
     * through getEditable.
     */
    public class EditableInputConnection extends BaseInputConnection {
        private int mBatchEditNesting;
        private final String TAG = EditableInputConnection.class.getSimpleName();

        public EditableInputConnection() {
            super(CDSurfaceView.this, true);
        }

        @Override
        public boolean beginBatchEdit() {
            // Its own nesting count mirrors the calls forwarded to the view.
            synchronized (this) {
                if (mBatchEditNesting >= 0) {
                    CDSurfaceView.this.beginBatchEdit();
                    ++mBatchEditNesting;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            final Editable content = getEditable();
            if (content == null) return false;
            KeyListener kl = CDSurfaceView.this.getKeyListener();
            // A listener without clearMetaKeyState raises AbstractMethodError, which is ignored;
            // true is returned whenever there is an editable buffer.
            if (kl != null) {
                try {
                    kl.clearMetaKeyState(CDSurfaceView.this, content, states);
                } catch (AbstractMethodError e) {
                    // The listener does not implement clearMetaKeyState
                }
            }
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean endBatchEdit() {
            synchronized (this) {
                // Only ends that match an earlier begin are forwarded, so extra ends from the IME
                // cannot push the view's nesting below its begins.
                if (mBatchEditNesting > 0) {
                    CDSurfaceView.this.endBatchEdit();
                    --mBatchEditNesting;
                    return true;
                }
            }
            return false;
        }

        @Override
        public Editable getEditable() {
            return CDSurfaceView.this.getEditableText();
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            ExtractedText et = new ExtractedText();
            if (CDSurfaceView.this.extractText(request, et)) {
                // With GET_EXTRACTED_TEXT_MONITOR the request is stored, so later edits are pushed
                // to the IME through reportExtractedText.
                if ((flags & GET_EXTRACTED_TEXT_MONITOR) != 0) {
                    CDSurfaceView.this.setExtracting(request);
                }
                return et;
            }
            return null;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            // An empty batch still runs finishBatchEdit, which flushes pending changes and the
            // selection to native code and the IME.
            CDSurfaceView.this.beginBatchEdit();
            CDSurfaceView.this.endBatchEdit();
            return true;
        }

        @Override
        public boolean performEditorAction(int actionCode) {
            // Every editor action is reported as handled without doing anything.
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            // The command's result is ignored and true is returned.
            CDSurfaceView.this.onPrivateIMECommand(action, data);
            return true;
        }
    }

    /**
     * Parcelable span used to mark spell-check ranges; sendBeforeTextChanged removes such spans
     * ahead of an edit. It writes a single int, 1 or 0, for its in-progress flag.
     */
    public class SpellCheckSpan implements ParcelableSpan {
        private boolean mSpellCheckInProgress;

        private SpellCheckSpan() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public int getSpanTypeId() {
            return SPELL_CHECK_SPAN;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSpellCheckInProgress ? 1 : 0);
        }

        public int getSpanTypeIdInternal() {
            return SPELL_CHECK_SPAN;
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
            writeToParcel(dest, flags);
        }
    }

    /**
     * Callback type held by InputContentType.
     */
    public interface OnEditorActionListener {
        boolean onEditorAction(CDSurfaceView view, int actionId, KeyEvent event);
    }

}
