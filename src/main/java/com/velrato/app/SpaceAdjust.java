/*
 * Clickable text span whose draw state turns off the underline. Because the override skips super,
 * the default link colour is not applied either, and a click does nothing.
 */
package com.velrato.app;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class SpaceAdjust extends ClickableSpan {

    String clicked;

    public SpaceAdjust(String clicked) {
        this.clicked = clicked;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {

    }
}
