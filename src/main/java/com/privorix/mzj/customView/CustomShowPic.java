/*
 * Compound view that inflates an image and a message text into itself and keeps the message hidden
 * until a caller shows it. It also carries an IVBean for its owner. All three constructors end in
 * the three-argument one, so viewInit runs for both code and XML creation.
 */
package com.privorix.mzj.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.R;

public class CustomShowPic extends RelativeLayout {

    private Context context;
    private ImageView iv_show_csp;
    private TextView tv_msg_csp;
    private IVBean ivBean;

    public CustomShowPic(Context context) {
        this(context,null);
    }

    public CustomShowPic(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomShowPic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        viewInit();
    }

    private void viewInit() {
        View view = LayoutInflater.from(context).inflate(R.layout.cus_selectpic, null);
        iv_show_csp = (ImageView) view.findViewById(R.id.iv_show_csp);
        tv_msg_csp = (TextView) view.findViewById(R.id.tv_msg_csp);
        //设置默认不可见
        tv_msg_csp.setVisibility(GONE);

        // Clearing children first leaves the inflated layout as the only child.
        this.removeAllViews();
        this.addView(view);

    }

    public ImageView getIv_show_csp() {
        return iv_show_csp;
    }

    public void setIv_show_csp(ImageView iv_show_csp) {
        this.iv_show_csp = iv_show_csp;
    }

    public TextView getTv_msg_csp() {
        return tv_msg_csp;
    }

    /**
     * Only the field is swapped; the TextView shown in the layout stays, and setMsg then writes to
     * whichever view was passed in.
     */
    public void setTv_msg_csp(TextView tv_msg_csp) {
        this.tv_msg_csp = tv_msg_csp;
    }

    public void setMsg(CharSequence msg) {
        tv_msg_csp.setText(msg);
    }

    public void setIvBean(IVBean ivBean) {
        this.ivBean = ivBean;
    }
    public IVBean getIvBean(){return ivBean;}
}
