/*
 * Loads a typeface from the app's assets by path, throwing a NullPointerException with a message
 * when the context is null.
 */
package com.evvirio.paradigm.helper.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class TTFaces {

    public static Typeface getFont(Context context, String font) {
        if (context == null) {
            throwExcNull();
        }
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    private static void throwExcNull() {
        throw new NullPointerException("TypeFace Context not set!");
    }
}
