/*
 * Caches fonts loaded from the assets Font folder by file name, so each font file is loaded once
 * and later requests reuse the same Typeface instance.
 */
package com.velrato.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * TypefaceProvider
 * <p>
 * Optimize View inflation using Singleton instances of requested font.
 */

public class TypeFaceProvider {

    TypeFaceProvider() {

    }

    private static HashMap<String, Typeface> sTypeFaces = new HashMap<>(4);

    /**
     * fileName is relative to the Font folder, so "x.ttf" loads "Font/x.ttf"; entries are never
     * removed.
     */
    public static Typeface getTypeFace(Context context, String fileName) {
        Typeface tempTypeface = sTypeFaces.get(fileName);
        if (tempTypeface == null) {
            tempTypeface = Typeface.createFromAsset(context.getAssets(), "Font/" + fileName);
            sTypeFaces.put(fileName, tempTypeface);
        }
        return tempTypeface;
    }
}
