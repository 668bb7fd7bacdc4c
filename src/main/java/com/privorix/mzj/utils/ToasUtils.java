/*
 * Shows toasts; toastLong throttles with a shared static flag so that at most one non-empty
 * message appears every three seconds, while toastShort always shows.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ToasUtils {
    public static boolean toastIsShow = false;

    public static void toastLong(Context context, String s) {
        if(!StringUtils.strIsNull(s) && !toastIsShow){
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            toastIsShow = true;
            // A Timer thread clears the flag after 3000 ms; calls made in that window are dropped,
            // not queued.
            new  Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    toastIsShow = false;
                }
            }, 3000);
        }
    }

    public static void toastShort(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }


}
