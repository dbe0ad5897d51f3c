package com.velrato.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.velrato.R;
import com.velrato.app.AppController;

/**
 * Button whose typeface comes from the first attribute of the TypefaceTextView styleable. Without
 * that attribute the default typeface stays.
 */
public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context) {
        super(context);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTypefaceFont(context, attrs);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getTypefaceFont(context, attrs);
    }

    private void getTypefaceFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            // Index within the TypefaceTextView styleable, not a resource id.
            if (attr == 0) {
                if (context.isRestricted()) {
                    throw new IllegalStateException("The " + getClass().getCanonicalName() + ":required attribute cannot be used within a restricted context");
                }
                setTypeface(AppController.getTypeface(a.getString(attr), context));
            }
        }
        a.recycle();
    }
}
