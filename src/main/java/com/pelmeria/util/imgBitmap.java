/*
 * Bitmap loading helpers: decodeFile reads the image size first and then decodes once at a reduced
 * sample, and decodeStream owns the stream it is given.
 */
package com.pelmeria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class imgBitmap {
    private static final String TAG = "imgBitmap";

    /** Decodes f, subsampled by a power of two until it fits maxWidth x maxHeight. */
    public static Bitmap decodeFile(File f, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);
        int scale = 1;
        // Example: a 3000x2000 image into 800x600 tries scale 1 and 2, stops at 4, and decodes
        // about 750x500.
        while (bounds.outWidth / scale > maxWidth || bounds.outHeight / scale > maxHeight) {
            scale *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getPath(), opts);
    }

    /** Decodes the stream and closes it. */
    public static Bitmap decodeStream(FileInputStream fis) {
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            try {
                // Runs even if decoding throws; a failed close is only logged and does not replace
                // the result.
                fis.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }
}
