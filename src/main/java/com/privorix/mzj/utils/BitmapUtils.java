/*
 * Decodes images from resources or files. reduce shrinks a file image in two stages, a cheap
 * power-of-two sample while decoding and then an exact scale, and writes a JPEG at quality 90 as a
 * new file in the app cache on each call.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privorix.mzj.CustomApp;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    public static Bitmap getBitmapByDrawableId(Context context, int drawableResId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableResId);
    }

    /**
     * Writes a JPEG copy that fits inside maxSize to a new file in the app's cache folder. The
     * path may be a "file://" URI. Null when the image cannot be read or written.
     */
    public static File reduce(String imagePath, ImageSize maxSize) {
        if (imagePath == null) {
            return null;
        }
        String path = imagePath.startsWith("file://") ? imagePath.substring(7) : imagePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, so a missing or non-image file shows up
        // as a non-positive width or height.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Power-of-two sampling first, then an exact scale down to the bound.
        int sample = 1;
        // Doubling stops before either side would drop below the bound: a 4000x3000 image with
        // bound 800x600 gets sample 4 (1000x750), since 8 would give 500x375.
        while (options.outWidth / (sample * 2) >= maxSize.getWidth()
                && options.outHeight / (sample * 2) >= maxSize.getHeight()) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, min(800/1000, 600/750) = 0.8 gives 800x600; the cap at 1 means a
        // smaller image is never enlarged.
        float scale = Math.min(1f, Math.min((float) maxSize.getWidth() / bitmap.getWidth(),
                (float) maxSize.getHeight() / bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max keeps each side at least 1 pixel for very thin images.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        try {
            File file = File.createTempFile("reduce", ".jpg", CustomApp.getAppcontext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
