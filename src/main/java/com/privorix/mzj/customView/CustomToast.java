/*
 * Toast that shows its text in a custom layout at full screen width and one fifteenth of the
 * screen height, placed at the bottom. Each show method sets the text, duration and bottom gravity
 * before showing, so one instance can be reused.
 */
package com.privorix.mzj.customView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.ScreenUtils;

public class CustomToast extends Toast {

    private Context context;
    private TextView tv_msg_custoast;
    private int h;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
        viewInit();
    }

    private void viewInit() {
        h = ScreenUtils.getScreen_h(context) / 14;
        View view = LayoutInflater.from(context).inflate(R.layout.cus_toast, null);
        tv_msg_custoast = (TextView) view.findViewById(R.id.tv_msg_custoast);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_msg_custoast.getLayoutParams();
        params.width = ScreenUtils.getScreen_w(context);
        // Example: a 1920px-tall screen gives a 128px text height.
        params.height = ScreenUtils.getScreen_h(context) / 15;
        tv_msg_custoast.setLayoutParams(params);
        this.setView(view);
    }

    public void showLongMsg(CharSequence msg) {
        tv_msg_custoast.setText(msg);
        this.setDuration(LENGTH_LONG);
        this.setGravity(Gravity.BOTTOM, 0, 0);
        this.show();
    }

    public void showShortMsg(CharSequence msg) {
        tv_msg_custoast.setText(msg);
        this.setDuration(LENGTH_SHORT);
        this.setGravity(Gravity.BOTTOM, 0, 0);
        this.show();
    }
    /**
     * Shows the fixed network-error message as a long toast.
     */
    public void showLongNONETMsg(){
        showLongMsg("网络错误！请检查网络！");
    }
}
