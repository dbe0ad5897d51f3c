/*
 * Extends the support-library TextInputLayout so its text is drawn in a typeface named by a layout
 * attribute. The constructors that receive attributes read the attribute set through
 * getTypefaceFont, which hands the named value to loadTypeface. loadTypeface resolves it through
 * AppController into the shared field, and onDraw applies that field on each draw pass.
 */
package com.velrato.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.velrato.R;
import com.velrato.app.AppController;

public class TypefaceTextInputLayout extends TextInputLayout {
    /**
     * Set only by loadTypeface. It stays null when the view is built from code or the typefaceName
     * attribute is absent.
     */
    Typeface typefaceTextInput;

    public TypefaceTextInputLayout(Context context) {
        super(context);
    }

    public TypefaceTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTypefaceFont(context, attrs);
    }

    public TypefaceTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getTypefaceFont(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TypefaceTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        getTypefaceFont(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the parent has drawn, so each draw pass applies the stored typeface again.
        setTypeface(typefaceTextInput);
    }

    /**
     * reads the typeface attribute from the layout attributes
     */
    private void getTypefaceFont(Context context, AttributeSet attributeSet) {
        // Uses the TypefaceTextView styleable, so both views share the same typefaceName
        // attribute.
        TypedArray a = context.obtainStyledAttributes(
                attributeSet, R.styleable.TypefaceTextView);
        // getIndexCount only counts attributes actually present in the XML, so an unset
        // typefaceName never reaches loadTypeface.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.TypefaceTextView_typefaceName:
                    // check for app restriction
                    loadTypeface(context, a, attr);
                    break;
            }
        }
        // The TypedArray must be recycled after reading and must not be used afterwards.
        a.recycle();
    }

    /**
     * loads the typeface named by the attribute; not allowed in a restricted context
     */
    private void loadTypeface(Context context, TypedArray a, int attrIndex) {
        // A restricted context causes inflation to fail with an exception rather than leaving the
        // typeface unset.
        if (context.isRestricted()) {
            throw new IllegalStateException("The " + getClass().getCanonicalName() + ":required attribute cannot be used within a restricted context");
        }
        typefaceTextInput = AppController.getTypeface(
                a.getString(attrIndex), context);
    }
}
