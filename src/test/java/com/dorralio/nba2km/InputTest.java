/*
 * Tests how the surface view and activity turn Android input into engine calls, using the exact
 * call strings that TestApp.engineCalls records. Gamepad keys and joystick axes fold into one
 * button mask and one joystick call, and other keys go through onKeyEvent or become text. Back
 * presses go first to an open embedded browser and otherwise become a synthetic back key. Text
 * flows both ways between the input connection, the system textbox and the engine, and the window
 * is expected to stay edge-to-edge while the camera preview holds its aspect ratio.
 * ShadowLog.clear() is called before each section so that its list assertions see only that
 * section's calls.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Lifecycle and input, jobs J7-J10 and J12: keys, gamepad, text, back, immersive mode, camera preview. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

    /**
     * The gamepad source flag is what routes the event to the button-mask path and not the plain
     * key path.
     */
    private static KeyEvent pad(int action, int keyCode) {
        return new KeyEvent(0, 0, action, keyCode, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * A single-pointer joystick move that sets only the X axis, the left trigger and the hat X
     * axis; every other axis stays 0.
     */
    private static MotionEvent stick(float x, float lTrigger, float hatX) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_LTRIGGER, lTrigger);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /**
     * The most recent engine call, used where only the newest effect matters.
     */
    private static String last() {
        List<String> calls = TestApp.engineCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void keysGamepadAndBackReachTheEngine() {
        StaticLibLoader activity = TestApp.launch();
        CDSurfaceView v = (CDSurfaceView) activity.getCurrentView();
        ShadowLog.clear();
        // Each assertion expects the gamepad key to be consumed, returning true.
        assertTrue(v.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertTrue(v.onKeyDown(KeyEvent.KEYCODE_BUTTON_R2, pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2)));
        assertTrue(v.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, pad(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)));
        assertTrue(v.onGenericMotionEvent(stick(0.5f, 0, 0)));
        // An event whose axes match the last one is ignored and returns false.
        assertFalse(v.onGenericMotionEvent(stick(0.5f, 0, 0))); // nothing changed
        assertTrue(v.onGenericMotionEvent(stick(0.5f, 0.1f, 0))); // below the trigger threshold
        assertTrue(v.onGenericMotionEvent(stick(0.5f, 0.5f, 0)));
        assertTrue(v.onGenericMotionEvent(stick(0.5f, 0.5f, -1)));
        // Trace of the mask: A down gives 1, R2 down adds 4096 to make 4097, A up leaves 4096. The
        // first stick event sends the joystick values, and the 0.1 trigger resends 4096 unchanged.
        // A 0.5 trigger adds 2048 to make 6144, and a hat X of -1 adds 512 to make 6656.
        assertEquals(List.of("onGamepadButtonEvent(1)", "onGamepadButtonEvent(4097)", "onGamepadButtonEvent(4096)",
                "onJoystickEvent(0.5, 0.0, 0.0, 0.0)", "onGamepadButtonEvent(4096)", "onGamepadButtonEvent(6144)",
                "onGamepadButtonEvent(6656)"), TestApp.engineCalls());

        // Other keys go to the engine, which may leave them; an unmapped letter falls through to the text.
        ShadowLog.clear();
        // Enter, key code 66, is passed to onKeyEvent, and the engine's false reply is part of the
        // recorded string.
        v.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(last().startsWith("onKeyEvent(1, 1, 66, 0, 0, 0, 0, ") && last().endsWith(" -> false"));
        // H has no engine mapping, so its character arrives as the text "h" with length 1.
        v.onKeyDown(KeyEvent.KEYCODE_H, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
        assertEquals("onTextChanged(\"h\", 1)", last());

        // Back: no embedded browser, so a back key goes to the engine; after a real back key the fake one is not sent twice.
        ShadowLog.clear();
        // With no browser open, back is sent as a synthetic key event with code 4 and the engine's
        // reply is false.
        activity.onBackPressed();
        assertEquals(List.of("onKeyEvent(0, 0, 4, 0, 0, 0, 0, 0, null, 0) -> false"), TestApp.engineCalls());
        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onBackPressed();
        // Two calls: the real back key and the earlier synthetic one; the back press after a real
        // back key adds nothing.
        assertEquals(2, TestApp.engineCalls().size());
        // The activity stays open after a back press the engine did not handle.
        assertFalse(activity.isFinishing());

        // An open embedded browser takes the back press first (it closes); the engine gets no back key.
        CDEmbeddedWebView.openEmbeddedWebBrowser(activity, "https://example.com/", "", "", 0, 0, 10, 10, 0);
        ShadowLooper.idleMainLooper();
        WebView web = CDEmbeddedWebView.getEmbeddedWebView().mWebView;
        // Marks the page as finished loading before back is pressed.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/");
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(CDEmbeddedWebView.getEmbeddedWebView());
        // The onKeyEvent count stays at 2, so closing the browser sent no back key to the engine.
        assertEquals(2, TestApp.engineCalls().stream().filter(c -> c.startsWith("onKeyEvent")).count());
    }

    @Test
    public void textReachesTheEngineBothWays() {
        StaticLibLoader activity = TestApp.launch();
        CDSurfaceView v = (CDSurfaceView) activity.getCurrentView();
        // Input type 1 maps to the number keyboard that is checked on the next lines.
        activity.setInputType(1);
        EditorInfo info = new EditorInfo();
        InputConnection ic = v.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
        // Extract UI and fullscreen are turned off and no IME action is set, so the keyboard does
        // not cover the game.
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE,
                info.imeOptions);
        // Text committed through the connection reaches the engine with its length, here 3.
        ic.commitText("abc", 1);
        assertEquals("onTextChanged(\"abc\", 3)", last());
        // The reported length is 5, the length of the text, not the 9 passed in.
        activity.updateInternalJavaEditText("hello", 9);
        assertEquals("onTextChanged(\"hello\", 5)", last());
        // Type 2 maps to email, type 3 to web edit text, and password mode and type 4 both map to
        // a text password.
        activity.setInputType(2);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, v.getInputType());
        activity.setInputType(3);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT, v.getInputType());
        activity.enableKeyboardPasswordMode();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, v.getInputType());
        activity.setInputType(4);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, v.getInputType());

        // The textbox is shown on the main thread, so the looper is idled before its parent's
        // visibility is checked.
        CDAndroidSystemTextbox.CreateTextBox("", 10, 10, 10, 10);
        ShadowLooper.idleMainLooper();
        EditText et = activity.findViewById(R.id.simpleEditText);
        assertEquals(View.VISIBLE, ((View) et.getParent()).getVisibility());
        ShadowLog.clear();
        // Each text change sends the whole text under 74, and the send action sends "returned"
        // under 75.
        et.setText("hello");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Clearing the box sends nothing to the engine.
        CDAndroidSystemTextbox.DoClear(); // not sent
        et.setText("hi");
        assertEquals(List.of("deliverString(74, \"hello\")", "deliverString(75, \"returned\")", "deliverString(74, \"hi\")"),
                TestApp.engineCalls());
        // KillTextBox returns the current text and hides the box once the main looper has run.
        assertEquals("hi", CDAndroidSystemTextbox.KillTextBox(""));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ((View) et.getParent()).getVisibility());
    }

    @Test
    public void windowStaysImmersiveAndCameraPreviewKeepsItsRatio() {
        StaticLibLoader activity = TestApp.launch();
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // The window starts with cutout mode ALWAYS.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, attrs.layoutInDisplayCutoutMode);
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(attrs);
        // Regaining focus puts back ALWAYS after the mode was reset to DEFAULT.
        activity.onWindowFocusChanged(true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        CameraPreview p = new CameraPreview(activity);
        int[] seen = new int[2];
        p.setCameraPreviewListener(new CameraPreview.CameraPreviewListener() {
            public void onSurfaceTextureAvailable(CDSurfaceTexture t, int w, int h) { }
            public void onSurfaceTextureDestroyed(CDSurfaceTexture t) { }
            public void onSurfaceTextureSizeChanged(CDSurfaceTexture t, int w, int h) { seen[0] = w; seen[1] = h; }
        });
        p.setSurfaceTexture(new CDSurfaceTexture(0));
        // With a 4:3 ratio in a 1080 by 1920 space, the height becomes 1080 * 3 / 4 = 810 and the
        // width stays 1080.
        p.setAspectRatio(4, 3);
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        p.measure(w, h);
        assertEquals(List.of(1080, 810), List.of(p.getMeasuredWidth(), p.getMeasuredHeight()));
        // Layout passes the measured 1080 by 810 to onSurfaceTextureSizeChanged.
        p.layout(0, 0, p.getMeasuredWidth(), p.getMeasuredHeight());
        assertEquals(List.of(1080, 810), List.of(seen[0], seen[1]));
        // A zero width turns fitting off, so the full 1920 height is kept; a negative value
        // throws.
        p.setAspectRatio(0, 3); // fitting off
        p.measure(w, h);
        assertEquals(1920, p.getMeasuredHeight());
        assertThrows(IllegalArgumentException.class, () -> p.setAspectRatio(-4, 3));
    }
}
