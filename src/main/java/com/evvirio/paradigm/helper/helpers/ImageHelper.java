/*
 * Loads a bitmap from res/raw by resource name and scales it to a requested width while keeping
 * the aspect ratio. The async variants run the same lookup on an AsyncTask and pass the result,
 * possibly null, to the listener on the UI thread.
 */
package com.evvirio.paradigm.helper.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImageHelper {

    Context context;

    /**
     * Width value meaning "return the decoded bitmap unscaled".
     */
    public static final int DIMEN_ACTUAL = -1;

    public ImageHelper(Context context) {
        this.context = context;
    }

    /**
     * The default width is 512 pixels.
     */
    public void getImageRawAsync(String name, ImageListeners listeners) {
        getImageRawAsync(name, 512, listeners);
    }

    public void getImageRawAsync(String name, int width, ImageListeners listeners) {
        // The local task class captures name, width and listeners, so execute() needs no
        // arguments.
        class ExtractImg extends AsyncTask<String, String, Bitmap> {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return getImageRaw(name, width);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                super.onPostExecute(bm);
                if (listeners != null) {
                    listeners.onBitmapExtracted(bm);
                }
            }
        }
        new ExtractImg().execute();
    }

    public Bitmap getImageRaw(String name) {
        return getImageRaw(name, 512);
    }

    public Bitmap getImageRaw(String name, int width) {
        if (name == null) return null;
        if (name.length() == 0) return null;
        // Lowercasing lets a name such as "Logo" find raw/logo, since Android resource names are
        // lowercase.
        name = name.toLowerCase();
        try {
            // getIdentifier returns 0 when no such raw resource exists, and that leads to the null
            // return at the end.
            int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());

            if (resId != 0) {
                InputStream rawIs = context.getResources().openRawResource(resId);
                BufferedInputStream bufIs = new BufferedInputStream(rawIs);
                Bitmap bm = BitmapFactory.decodeStream(bufIs);
                bufIs.close();

                // Example: a 1024x768 image at width 512 scales by 0.5 and returns 512x384.
                if (width == DIMEN_ACTUAL) return bm;

                // keep the aspect ratio while scaling to the requested width
                return Bitmap.createScaledBitmap(bm, width, (int) (bm.getHeight() * ((float) width / bm.getWidth())), true);
            }
        } catch (Exception e) {
            // Any failure, including an undecodable image that makes decodeStream return null,
            // gives the same null result as a missing resource.
            return null;
        }
        return null;
    }

    public interface ImageListeners {
        void onBitmapExtracted(Bitmap bm);
    }

}
