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
        // Reapplies the stored typeface after every draw. It stays null for the one-argument
        // constructor or when the attribute is absent, which gives the default typeface.
        setTypeface(typeface);
    }

    private void getTypefaceFont(Context context, AttributeSet attrs) {
        TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        int i = typedarray.getIndexCount();
        for (int j = 0; j < i; j++) {
            int k = typedarray.getIndex(j);
            // Any other attributes are ignored.
            if (k == R.styleable.TypefaceTextView_typefaceName) {
                restrictedStyle(context, typedarray, k);
            }
        }

        typedarray.recycle();
    }

    private void init() {
        // setFilters replaces any filters already set, including a length filter from
        // android:maxLength.
        setFilters(new InputFilter[]{new EmojiExcludeFilter()});
    }

    private void restrictedStyle(Context context, TypedArray typedarray, int k) {
        // Restricted contexts cannot load the font, so construction fails instead of falling back.
        if (context.isRestricted()) {
            throw new IllegalStateException("The " + getClass().getCanonicalName() + ":required attribute cannot be used within a restricted context");
        }
        typeface = AppController.getTypeface(typedarray.getString(k), context);
    }

    private class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A single surrogate or OTHER_SYMBOL character rejects the whole insertion, such as an
            // entire paste. Returning "" drops it, and null keeps the input unchanged.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }
}
