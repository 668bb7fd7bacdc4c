/*
 * Confirmation dialog laid out in code by the nested Builder: its setters only store values, and
 * create() builds a new SignDialog from them, so setters called afterwards do not change that
 * dialog. The negative button sits on the left and the positive on the right. Each button sends
 * its own listener the dialog and its BUTTON_ constant. create() does not show the dialog; showing
 * and closing are up to the caller.
 */
package com.privorix.mzj.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
* 确认框：标题、消息（可带样式）和两个按钮；按钮不自动关闭对话框
 */

public class SignDialog extends Dialog {

    /**
     * The constructor is private, so a dialog can only come from Builder.create().
     */
    private SignDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title, positiveText, negativeText;
        private CharSequence message;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A Spanned message keeps its styles (e.g. a red version number).
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Builds the views in code. A button calls its listener with the dialog and
         * BUTTON_POSITIVE/BUTTON_NEGATIVE; the listener decides whether to dismiss.
         */
        public SignDialog create() {
            SignDialog dialog = new SignDialog(context);
            // 16 dp in pixels, used as padding on every text view: at density 3.0 it is 48 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // An unset title still gets its padded TextView; setText with null shows it empty.
            TextView tv_title = text(title, 18, Color.BLACK, pad);
            tv_title.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(tv_title);
            layout.addView(text(message, 16, Color.DKGRAY, pad));
            LinearLayout buttons = new LinearLayout(context);
            // Both buttons are always added, even with no text set; an unset one is an empty,
            // padded area that still takes half the row.
            buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, pad));
            buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, pad));
            layout.addView(buttons);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // The width is four fifths of the screen width in pixels; the multiply comes before
            // the integer divide, so 1080 gives 864.
            dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private TextView text(CharSequence text, int sp, int color, int pad) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(color);
            // The bottom padding is zero so the title and message sit close together; button()
            // later resets all four sides.
            tv.setPadding(pad, pad, pad, 0);
            return tv;
        }

        private TextView button(final SignDialog dialog, String text, final DialogInterface.OnClickListener listener, final int which, int pad) {
            TextView tv = text(text, 16, Color.rgb(0x03, 0x7B, 0xFF), pad);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            // Width 0 with weight 1 makes the two buttons share the row equally.
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button with no listener ignores taps; nothing here dismisses the dialog,
                    // so such a button cannot close it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return tv;
        }
    }
}
