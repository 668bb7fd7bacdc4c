/*
 * Reads the screen's width and height in pixels from the display metrics of the given context's
 * resources.
 */
package com.privorix.mzj.utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * Screen width in pixels.
     */
    public static int getScreen_w(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreen_h(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
