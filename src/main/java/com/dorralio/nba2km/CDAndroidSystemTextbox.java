/*
 * Shows a single native Android text box over the running game and sends its contents back to
 * native code. PrepareFutureTextBox must run first: it stores the activity and creates the
 * container layout, and every other entry point refuses to act while that container is null.
 * ResetFixedLayout then inflates the layout and finds the EditText. CreateTextBox, MoveTextBox and
 * KillTextBox show, place and hide that box. All view work is posted through runOnUiThread, while
 * the static fields (geometry cache, font fraction, clear flag, fixed-layout flag) are shared
 * between the caller's thread and the UI thread.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CDAndroidSystemTextbox extends Activity {
    private static final String TAG = CDAndroidSystemTextbox.class.getSimpleName();
    private static final boolean DEBUG = false;
    // Main textboxes
    private static EditText TextBoxChild;
    private static RelativeLayout TextBoxParent;
    private static RelativeLayout.LayoutParams TextBoxPosition;
    /**
     * Set only by DoClear around its setText(""), so that the empty text a clear produces is not
     * sent to native code; the text watcher resets it after each change.
     */
    private static Boolean doingClear = false;
    private static LifeCycleEvents lifeCycleEvents;
    private static Context context;
    /**
     * True after ResetFixedLayout builds the default layout. While it is set, MoveTextBox ignores
     * moves and the text watcher skips auto-sizing; CreateTextBox with positive coordinates and
     * SetFontSizeLengthColor clear it.
     */
    private static boolean InFixedLayout = false;

    private static int textboxResource = 0;
    private static int edittextResource = 0;
    /**
     * Text size as a fraction of the container's height in pixels (0.64 means 64% of the height);
     * -1 means no size chosen yet.
     */
    private static float currentFont = -1;

    /**
     * Last geometry MoveTextBox applied, kept so a repeated identical move does no layout work;
     * CreateTextBox zeroes them so the next move always applies.
     */
    public static int m_right = 0;
    public static int m_bottom = 0;
    public static int m_xx = 0;
    public static int m_yy = 0;
    public static int m_textWidth = 0;
    public static int m_textHeight = 0;

    /**
     * Returns the EditText's text as read on the calling thread. runOnUiThread runs the block at
     * once on the UI thread and queues it otherwise, so from another thread the returned text can
     * predate the reset done by SetStrings("","").
     */
    public static String CreateTextBox(String template, int xx, int yy, int right, int bottom) {
        // Reset font
        currentFont = -1;

        final boolean needsPrepare = (TextBoxParent == null);
        if(TextBoxParent == null) {
            Log.e(TAG, "CreateTextBox: TextBoxParent needs to be set in OnCreate()");
            return "";
        } else {
            lifeCycleEvents.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(needsPrepare) {
                        Log.e(TAG, "CreateTextBox: TextBoxParent needs to be set in OnCreate()");
                    } else {
                        // Reset stuff
                        m_right = 0;
                        m_bottom = 0;
                        m_xx = 0;
                        m_yy = 0;
                        m_textWidth = 0;
                        m_textHeight = 0;
                        // Margins and the default look are applied only when both coordinates are
                        // positive; with a zero or negative value the previous position and style
                        // are kept.
                        if(xx > 0 && yy > 0) {
                            getTextBoxPosition().setMargins(xx,yy,right,bottom);
                            getTextBoxChild().setTextColor(Color.parseColor("#BBBBBB")); // Light grey
                            getTextBoxChild().setBackgroundColor(Color.parseColor("#1E1E1E")); // Dark grayish
                            setInFixedLayout(false);
                            setCurrentFont(-1);
                            getTextBoxChild().setLineSpacing(0,0.85f);
                            getTextBoxChild().setPadding(5,5,5,5);
                            RelativeLayout.LayoutParams textBoxChildLayoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            getTextBoxChild().setLayoutParams(textBoxChildLayoutParams);
                        }

                        getTextBoxParent().setVisibility(View.VISIBLE);
                        // A view can have only one parent, so the EditText is detached from
                        // wherever it sits before being added to the container.
                        if(getTextBoxChild().getParent()!=null) {
                            ((ViewGroup)getTextBoxChild().getParent()).removeView(getTextBoxChild());
                        }
                        getTextBoxParent().addView(getTextBoxChild());
                        // The container's own parent must be a FrameLayout. Removing and re-adding
                        // the container applies the current TextBoxPosition and puts it last, so
                        // it draws above the other children.
                        FrameLayout frameLayout = (FrameLayout) getTextBoxParent().getParent();
                        frameLayout.removeView(getTextBoxParent());
                        frameLayout.addView(getTextBoxParent(),  getTextBoxPosition());
                        frameLayout.invalidate();
                        // Clears both the text and the hint so a new box starts empty.
                        SetStrings("","");
                        Log.e(TAG, "CreateTextBox: Created.");
                    }
                }
            });
        }
        String tbContents = "";
        if(TextBoxChild != null) {
            tbContents = TextBoxChild.getText().toString();
        }

        return tbContents;

    }

    /**
     * Converts dp to pixels using display density; the +0.5 rounds once the caller truncates, e.g.
     * density 2.0 and 10 dp give 20.5, which truncates to 20.
     */
    public static float DPToPixel(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }
    /**
     * The flag is raised on the UI thread right before the clear, so the watcher sees it during
     * that setText call.
     */
    public static void DoClear() {
        if(TextBoxParent == null) {
            Log.e(TAG, "DoClear: TextBoxParent needs to be set in OnCreate()");
            return;
        }
        lifeCycleEvents.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doingClear = true;
                getTextBoxChild().setText("");
            }
        });
    }

    /**
     * Moves the cursor to the end of the text and asks for the soft keyboard, through
     * WindowInsetsController on API 30 and newer and InputMethodManager on older versions.
     */
    public static void GetFocus() {
        if(TextBoxParent != null && context != null) {
            lifeCycleEvents.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                getTextBoxChild().requestFocus();
                getTextBoxChild().setSelection(getTextBoxChild().getText().length());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController insetsController = getTextBoxChild().getWindowInsetsController();

                    if(insetsController != null) {
                        insetsController.show(WindowInsets.Type.ime());
                    }
                } else {
                    ShowInputDeprecated();
                }
                }
            });
        } else {
            Log.e(TAG, "GetFocus: TextBoxParent needs to be set in OnCreate()");
        }
    }

    /**
     * Hides the container with GONE but keeps its views, so a later CreateTextBox can show the
     * same EditText again.
     */
    public static String KillTextBox(String template) {
        String tbContents = "";
        if(TextBoxChild != null) {
            tbContents = TextBoxChild.getText().toString();
        }
        if(TextBoxParent == null) {
            return tbContents;
        } else {
            lifeCycleEvents.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTextBoxParent().setVisibility(View.GONE);
                }
            });
            return tbContents;
        }
    }

    /**
     * Takes an inset rectangle inside a Width x Height reference area and maps it onto the surface
     * size held by LifeCycleEvents.
     */
    public static void  MoveTextBox(int xx, int yy, int
            right, int bottom, int Width, int Height) {
        if(TextBoxParent == null) {
            Log.e(TAG, "CreateTextBox: TextBoxParent needs to be set in OnCreate()");
        } else {
            if(InFixedLayout){
                Log.e(TAG, "CreateTextBox: TextBoxParent needs to be set in OnCreate()");
                return;
            } else {
                lifeCycleEvents.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: Width 1000, Height 600, xx 100, yy 50, right 100, bottom 50
                        // give a 800 x 500 box; on a 1000 x 600 surface the final margins are left
                        // 100, top 50, right 100, bottom 50.
                        int TextWidth = Width - xx - right;
                        int TextHeight = Height - yy - bottom;
                        int ScreenWidth = getLifeCycleEvents().mSurfaceWidth;
                        int ScreenHeight = getLifeCycleEvents().mSurfaceHeight;

                        int fin_right = ScreenWidth - TextWidth - xx;
                        int fin_bottom = ScreenHeight - TextHeight - yy;
                        int fin_xx = xx + fin_right - right;
                        int fin_yy = yy + fin_bottom - bottom;
                        // Bails out when nothing changed, so the font and layout params are not
                        // reset each frame.
                        if(m_right == fin_right && m_bottom == fin_bottom && m_xx == fin_xx && m_yy == fin_yy && m_textWidth == TextWidth && m_textHeight == TextHeight) {
                            return;
                        }
                        // -1 means no font chosen yet; the size stays until the first text change.
                        if(getCurrentFont() >= 0) {
                            // Rescales the chosen font fraction to the new box height so the text
                            // keeps its proportion.
                            getTextBoxChild().setTextSize(TypedValue.COMPLEX_UNIT_PX, getCurrentFont() * TextHeight);
                        }
                        // set old
                        m_right = fin_right;
                        m_bottom = fin_bottom;
                        m_xx = fin_xx;
                        m_yy = fin_yy;
                        m_textWidth = TextWidth;
                        m_textHeight = TextHeight;
                        // Uses FrameLayout params, which matches the FrameLayout that
                        // CreateTextBox expects as the container's parent.
                        FrameLayout.LayoutParams tbPosition = new FrameLayout.LayoutParams(TextWidth, TextHeight);
                        tbPosition.setMargins(fin_xx, fin_yy, fin_right, fin_bottom);
                        getTextBoxParent().setLayoutParams(tbPosition);
                    }
                });
            }
        }
    }

    public static LifeCycleEvents getLifeCycleEvents() {
        return lifeCycleEvents;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Inverse of DPToPixel: removes the 0.5 rounding offset, then divides by density.
     */
    public static float PixelToDP(float PixelValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (PixelValue-0.5f)/scale;
    }

    /**
     * Both resource ids must be non-zero. Otherwise the method returns before setting the
     * activity, context or container, and every later call only logs an error.
     */
    public static void PrepareFutureTextBox(LifeCycleEvents lifeCycleEventClass, int textBoxTypeResource, int edittextTypeResource) {
        // Make sure the layout specified actually exists. If it does not, assume it cannot be
        // used and just return.
        Log.e(TAG, "Called PrepareFutureTextbox");
        textboxResource = textBoxTypeResource;
        edittextResource = edittextTypeResource;
        if(textboxResource == 0 || edittextResource == 0) {
            Log.e(TAG, "r.layout.system_textbox does not exist or is missing simpleEditText. This game cannot use system textboxes.");
            return;
        }
        lifeCycleEvents = lifeCycleEventClass;
        context = lifeCycleEventClass.getApplicationContext();
        TextBoxParent = new RelativeLayout(context);
        ResetFixedLayout();
    }

    /**
     * Rebuilds the box from scratch: detaches the old container, inflates the layout again and
     * gives it a new EditText with fresh listeners.
     */
    public static void ResetFixedLayout() {
        if(TextBoxParent == null) {
            Log.e(TAG, "ResetFixedLayout: TextBoxParent needs to be set in OnCreate()");
        } else {
            lifeCycleEvents.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getTextBoxParent() != null) {
                        getTextBoxParent().removeAllViews();
                        ViewGroup parent = (ViewGroup) getTextBoxParent().getParent();
                        if(parent != null) {
                            parent.removeView(getTextBoxParent());
                        }
                    }
                    // The default position spans the full width with wrap-content height and a 5
                    // px margin on every side.
                    setTextBoxPosition(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    getTextBoxPosition().setMargins(5,5,5,5);
                    getLifeCycleEvents().addContentView(getTextBoxParent(), getTextBoxPosition());
                    getTextBoxParent().setVisibility(View.VISIBLE);

                    LayoutInflater inflater = LayoutInflater.from(getLifeCycleEvents());
                    // Inflated without attaching so that addView can add it explicitly; the
                    // container is then hidden until CreateTextBox shows it.
                    View TextboxUI = inflater.inflate(getTextboxResource(), getTextBoxParent(), false);
                    getTextBoxParent().addView(TextboxUI);
                    getTextBoxParent().setVisibility(View.GONE);
                    Log.e(TAG, "inflated");
                    // The EditText is looked up through the activity's views, which works because
                    // the container was added with addContentView just before.
                    setTextBoxChild(getLifeCycleEvents().findViewById(getEdittextResource()));

                    // Shows a Send action on the keyboard, which the editor action listener below
                    // reports to native code.
                    getTextBoxChild().setImeOptions(EditorInfo.IME_ACTION_SEND);
                    getTextBoxChild().setRawInputType(InputType.TYPE_CLASS_TEXT);
                    getTextBoxChild().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every change is sent, except an empty result produced by DoClear.
                            if ((!getDoingClear()) || s.length() > 0) {
                                // Send the text to native code.
                                CDAndroidNativeCalls.deliverString(74, s.toString());
                            }
                            resetDoingClear();
                            // Auto-sizing runs only for free-placed boxes with text. Sizes are
                            // fractions of the container height, and text is made to fit within
                            // 85% of the container width.
                            if (!isInFixedLayout() && s.length() > 0) {
                                final int height = getTextBoxParent().getHeight();
                                final int width = getTextBoxParent().getWidth();
                                int lines = getTextBoxChild().getLineCount();
                                // 64x is our expected "goal"
                                // 34x is our "ultra small value" we will allow it to shrink so it can fit more characters
                                if (currentFont < 0) {
                                    setCurrentFont(0.64f); // Set to resetValue
                                    getTextBoxChild().setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFont * height);
                                }
                                float lengthOfText = getTextBoxChild().getPaint().measureText(s.toString(), 0, s.length());
                                // Divides by the current fraction and multiplies by 0.64 to
                                // project the text width at the default size; if that fits, the
                                // default size returns.
                                if ((lengthOfText / currentFont) * .64f < width * 0.85f) {
                                    // Jump back to inside normal range
                                    setCurrentFont(0.64f); // Set to resetValue
                                    getTextBoxChild().setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFont * height);
                                } else {
                                    // Computes the fraction at which the text would fill 85% of
                                    // the width and rounds the gap from 0.64 to a 0.05 step.
                                    // Example: fraction 0.64, width 500, measured 600 gives a
                                    // target near 0.453 and a gap of 0.187, which rounds to 4
                                    // steps, so the new fraction is 0.44.
                                    float computed_currentFont = 0.64f - ((int) ((0.64f - currentFont / lengthOfText * width * 0.85f) / 0.05f + 0.5)) * 0.05f;
                                    boolean useTinyFont = false;
                                    // Below 0.34 the single-line fit is dropped in favour of the
                                    // tiny-font path, which allows about two lines.
                                    if (computed_currentFont < 0.34f) {
                                        useTinyFont = true;
                                    }
                                    if (!useTinyFont) {
                                        // use the regular font size
                                        setCurrentFont(computed_currentFont);
                                        getTextBoxChild().setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFont * height);
                                    }
                                    if (useTinyFont) {
                                        setCurrentFont(0.34f);
                                        getTextBoxChild().setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFont * height);
                                        float length = getTextBoxChild().getPaint().measureText(s.toString(), 0, s.length());
                                        // Estimated line count, assuming each line can use 90% of
                                        // the width.
                                        length = (length / width / 0.90f);
                                        // Keeps shrinking by 0.05 while the estimate exceeds about
                                        // 2.05 lines and the fraction is still above 0.24.
                                        while (((int)(length + 0.95)) > 2 && currentFont > 0.24f) {
                                            setCurrentFont(currentFont - 0.05f);
                                            getTextBoxChild().setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFont * height);
                                            length = getTextBoxChild().getPaint().measureText(s.toString(), 0, s.length());
                                            length = (length / width / 0.90f);
                                        }
                                    }
                                }
                                lengthOfText = getTextBoxChild().getPaint().measureText(s.toString(), 0, s.length());
                            }
                        }
                    });


                    // Reports a return to native code for the Done or Send actions. For other
                    // action ids, a non-null key event matching the listed action values also
                    // counts as a return. Returning true stops further handling of the event.
                    getTextBoxChild().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE ||
                                    actionId == EditorInfo.IME_ACTION_SEND) {
                                // we don't want any other code to take care of this text box.
                                handled = true;
                                CDAndroidNativeCalls.deliverString(75, "returned");
                            }
                            else if (event != null && ((event.getAction() == KeyEvent.ACTION_DOWN) ||
                                    (event.getAction() == KeyEvent.KEYCODE_ENTER) ||
                                    (event.getAction() == KeyEvent.KEYCODE_TAB))) {
                                handled = true;
                                CDAndroidNativeCalls.deliverString(75, "returned");
                            }
                            return handled;
                        }
                    });
                    // Marks the freshly built default layout as fixed until a caller positions or
                    // styles the box.
                    setInFixedLayout(true);
                    return;
                }
            });
        }

    }

    /**
     * Replaces every existing input filter with one length limit. The color string goes through
     * Color.parseColor, which throws on a format it cannot parse.
     */
    public static void SetFontSizeLengthColor(int constraint,int maxlength, String colorResult) {
        if(TextBoxParent == null) {
            Log.e(TAG, "SetFontSizeLengthColor: TextBoxParent needs to be set in OnCreate()");
            return;
        }
        lifeCycleEvents.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputFilter[] ma_editFilterArray = new InputFilter[1];
                ma_editFilterArray[0] = new InputFilter.LengthFilter(maxlength);
                getTextBoxChild().setFilters(ma_editFilterArray);
                getTextBoxChild().setTextColor(Color.parseColor(colorResult));
            }
        });
        // Set straight away on the calling thread, not inside the queued block.
        InFixedLayout = false;
    }

    /**
     * Sets the hint before the text; setting the text runs the watcher, which sends it to native
     * code.
     */
    public static void SetStrings(String current, String hint) {
        if(TextBoxParent == null) {
            Log.e(TAG, "SetStrings: TextBoxParent needs to be set in OnCreate()");
            return;
        }
        lifeCycleEvents.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getTextBoxChild() != null) {
                    getTextBoxChild().setHint(hint);
                    getTextBoxChild().setText(current);
                } else {
                    Log.e(getLogTag(), "TextBoxChild does not exist!");
                }
            }
        });
    }

    /**
     * Keyboard request used below API 30; if the input method service is unavailable, nothing
     * happens.
     */
    public static void ShowInputDeprecated() {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(TextBoxChild, 0);
            return;
        }
    }

    public static boolean isInFixedLayout() {
        return InFixedLayout;
    }

    public static void setInFixedLayout(boolean inFixedLayout) {
        InFixedLayout = inFixedLayout;
    }

    public static float getCurrentFont() {
        return currentFont;
    }

    public static void setCurrentFont(float currentFont) {
        CDAndroidSystemTextbox.currentFont = currentFont;
    }

    public static int getEdittextResource() {
        return edittextResource;
    }

    public static int getTextboxResource() {
        return textboxResource;
    }

    public static EditText getTextBoxChild() {
        return TextBoxChild;
    }

    public static RelativeLayout getTextBoxParent() {
        return TextBoxParent;
    }

    public static RelativeLayout.LayoutParams getTextBoxPosition() {
        return TextBoxPosition;
    }

    public static Boolean getDoingClear() {
        return doingClear;
    }

    public static void setTextBoxChild(EditText newChild) {
        TextBoxChild = newChild;
    }

    public static void setTextBoxPosition(RelativeLayout.LayoutParams newPosition) {
        TextBoxPosition = newPosition;
    }

    /**
     * Called after every text change, so the clear flag covers only the single change DoClear
     * starts.
     */
    public static void resetDoingClear() {
        doingClear = false;
    }
}
