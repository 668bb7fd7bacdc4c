/*
 * Bottom sheet with two tappable text rows, all built in code. builder() must run before any other
 * method, since setCancelable, setCanceledOnTouchOutside, the row setters and show all use the
 * dialog and rows it creates, and would throw a NullPointerException before it. The setters return
 * this so calls chain, ending in show().
 */
package com.privorix.mzj.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
* 底部弹出的选择框：两行文字，点击任一行先关闭再回调
 */

public class SheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_dialogUp, txt_dialogDown;

    public SheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates the inner Dialog and its views (built in code); call it first.
     */
    public SheetDialog builder() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        txt_dialogUp = addRow(layout);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // A grey view one pixel high between the rows acts as the divider; its height is in raw
        // pixels, not dp.
        layout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        txt_dialogDown = addRow(layout);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // The transparent window background, full width and bottom gravity let the white layout
        // show without the default dialog frame, spread across the width and pinned to the bottom.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    private TextView addRow(LinearLayout layout) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setTextColor(Color.rgb(0x03, 0x7B, 0xFF));
        // 50 dp converted to pixels: at density 2.0 each row is 100 px tall, and the cast drops
        // any fraction.
        int h = (int) (50 * context.getResources().getDisplayMetrics().density);
        layout.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, h);
        return row;
    }

    public SheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public SheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Calling a row setter again replaces that row's text and its click listener.
     */
    public SheetDialog setTxt_dialogUp(String text, View.OnClickListener listener) {
        return setRow(txt_dialogUp, text, listener);
    }

    public SheetDialog setTxt_dialogDown(String text, View.OnClickListener listener) {
        return setRow(txt_dialogDown, text, listener);
    }

    /**
     * A tap dismisses the sheet before the listener runs, so the listener may open another sheet.
     */
    private SheetDialog setRow(TextView row, String text, final View.OnClickListener listener) {
        row.setText(text);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss happens even with a null listener, so a row given null just closes
                // the sheet.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
