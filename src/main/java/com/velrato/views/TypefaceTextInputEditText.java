/*
 * An input field whose font comes from the typefaceName XML attribute and which rejects input
 * containing emoji-like characters. The constructors that take attributes read the font name and
 * resolve it through AppController; every constructor installs the emoji filter, and onDraw
 * reapplies the stored typeface each time the view draws.
 */
package com.velrato.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.velrato.R;
import com.velrato.app.AppController;

/**
 * TypefaceTextInputEditText to select the typefaces to send it to TextInputEditText
 */
public class TypefaceTextInputEditText extends TextInputEditText {

    private Typeface typeface;

    /**
     * With no attributes the typeface stays null, and onDraw passes null to setTypeface.
     */
    public TypefaceTextInputEditText(Context context) {
        super(context);
        init();
    }

    public TypefaceTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTypefaceFont(context, attrs);
        init();

    }

    public TypefaceTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getTypefaceFont(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw, so a typeface set by other code is replaced by the stored one.
        setTypeface(typeface);
    }

    private void getTypefaceFont(Context context, AttributeSet attrs) {
        // The array is recycled below after the loop, returning it to the framework for reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        final int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Any other attributes are ignored.
            if (attr == R.styleable.TypefaceTextView_typefaceName) {
                loadTypeface(context, a, attr);
            }
        }

        a.recycle();
    }

    private void init() {
        // Replaces the whole filter array with this single filter.
        setFilters(new InputFilter[]{new EmojiExcludeFilter()});
    }

    private void loadTypeface(Context context, TypedArray a, int attr) {
        // Throws IllegalStateException for a restricted context, so the view cannot be inflated
        // with a typefaceName there.
        if (context.isRestricted()) {
            throw new IllegalStateException("The " + getClass().getCanonicalName() + ":required attribute cannot be used within a restricted context");
        }
        typeface = AppController.getTypeface(a.getString(attr), context);
    }

    private class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // One matching character rejects the whole inserted range: pasting "ab😀" inserts
            // nothing, because the emoji is stored as a surrogate pair. OTHER_SYMBOL also catches
            // non-emoji symbols such as ©.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            // null tells the framework to keep the input unchanged.
            return null;
        }
    }
}
