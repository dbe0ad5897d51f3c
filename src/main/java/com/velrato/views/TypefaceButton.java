package com.velrato.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose typeface comes from the first attribute of the TypefaceTextView styleable, read as
 * TypefaceTextView reads it.
 */
public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceTextView.getTypefaceFont(this, context, attrs);
    }
}
