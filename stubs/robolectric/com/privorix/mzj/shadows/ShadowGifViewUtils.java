/*
 * Stands in for the device's native GIF decoder (the GIF library's Android .so), which cannot load
 * under Robolectric. GifViewUtils then reports every source as "not a GIF", so GifImageView falls
 * back to ImageView's own setImageResource/setBackgroundResource/setImageURI: a plain ImageView.
 */
package com.privorix.mzj.shadows;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean background, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView imageView, Uri uri) {
        return false;
    }
}
