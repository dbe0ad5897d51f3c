/*
 * Sets a text view's typeface from a layout attribute: the constructor hands its attributes to a
 * static helper, which TypefaceButton calls too, and the helper asks AppController for the named
 * typeface.
 */
package com.velrato.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.app.AppController;

/**
 * Text view whose typeface comes from the first attribute of the TypefaceTextView styleable. Without
 * that attribute the default typeface stays.
 */
public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTypefaceFont(this, context, attrs);
    }

    static void getTypefaceFont(TextView view, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        // getIndexCount counts only the attributes actually set, so with none set the loop never
        // runs.
        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.TypefaceTextView_typefaceName) {
                // A restricted context throws here rather than quietly keeping the default
                // typeface.
                if (context.isRestricted()) {
                    throw new IllegalStateException("The " + view.getClass().getCanonicalName() + ":required attribute cannot be used within a restricted context");
                }
                view.setTypeface(AppController.getTypeface(a.getString(attr), context));
            }
        }
        // The TypedArray must be recycled once read, since it goes back to a shared pool.
        a.recycle();
    }
}
