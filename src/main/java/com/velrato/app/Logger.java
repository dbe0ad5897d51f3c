/*
 * Static helpers: two show a short or long Toast in the given context, and logError writes an
 * exception and its stack trace to the error log under one tag.
 */
package com.velrato.app;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toast and log helpers.
 */
public class Logger {

    private static final String TAG = "Velrato";

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void logError(Exception e) {
        // An exception with a null message is logged with the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
