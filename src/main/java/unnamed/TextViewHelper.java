/*
 * Wraps a TextView with an EmojiTextHelper and forwards input filters, all-caps and enabled
 * settings to the helper's delegate, cast to SupportUtils. loadFromAttributes reads an enabled
 * flag from the view's styled attributes and applies it through setEnabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public final class TextViewHelper {
    public final TextView textView;
    public final EmojiTextHelper helper;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
        this.helper = new EmojiTextHelper(textView);
    }

    public final InputFilter[] filterInputs(InputFilter[] filters) {
        // The delegate must be a SupportUtils, or this cast throws ClassCastException; the same
        // holds for the setters below.
        return ((SupportUtils) this.helper.delegate).getFilters(filters);
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.textView.getContext();
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.textViewAttrs, defStyleAttr, 0);
        boolean enabled;
        try {
            // If attribute 14 is absent the flag defaults to true, and recycle runs in finally
            // even if reading throws.
            enabled = attributes.hasValue(14) ? attributes.getBoolean(14, true) : true;
        } finally {
            attributes.recycle();
        }
        // Applied only after the TypedArray is recycled, because the flag has already been copied
        // into a local.
        this.setEnabled(enabled);
    }

    public final void setAllCapsEnabled(boolean allCapsEnabled) {
        ((SupportUtils) this.helper.delegate).setAllCaps(allCapsEnabled);
    }

    public final void setEnabled(boolean enabled) {
        ((SupportUtils) this.helper.delegate).setEnabled(enabled);
    }
}
