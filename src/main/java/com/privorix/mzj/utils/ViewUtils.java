/*
 * Helpers that set View visibility and TextView text or color. Text that StringUtils.strIsNull
 * flags either leaves the view unchanged or is replaced by a default.
 */
package com.privorix.mzj.utils;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    public static void setViewVisable(View view, int visable) {
        // Skips setVisibility when the view already has that state, and ignores a null view.
        if (view != null && view.getVisibility() != visable) {
            view.setVisibility(visable);
        }
    }
    public static void setTextViewText(TextView textView, String text, String deftext) {
        if (StringUtils.strIsNull(text)) {
            textView.setText(deftext);
        } else {
            textView.setText(text);
        }
    }
    public static void setTextViewText(TextView textView, String text) {
        if (!StringUtils.strIsNull(text)) {
            textView.setText(text);
        }
    }

    public static void setTextViewColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Uses text when it is not flagged, otherwise deftext; a flagged prefix or suffix becomes
     * empty, and nothing is set when both texts are flagged. E.g. text null, deftext "0", hander
     * "$" gives "$0".
     */
    public static void setTextViewText(TextView textView, String text, String deftext, String hander, String end) {
        if (!StringUtils.strIsNull(text) || !StringUtils.strIsNull(deftext)) {
            hander = StringUtils.strIsNull(hander) ? "" : hander;
            end = StringUtils.strIsNull(end) ? "" : end;
            String s = hander + deftext + end;
            if (!StringUtils.strIsNull(text)) {
                s = hander + text + end;
            }
            textView.setText(s);
        }
    }

    /**
     * Leaves the view unchanged when text is flagged; otherwise wraps it with the prefix and
     * suffix, each emptied if flagged.
     */
    public static void setTextViewText(TextView textView, String text, String hander, String end) {
        if (!StringUtils.strIsNull(text)) {
            hander = StringUtils.strIsNull(hander) ? "" : hander;
            end = StringUtils.strIsNull(end) ? "" : end;
            textView.setText(hander + text + end);
        }
    }
}
