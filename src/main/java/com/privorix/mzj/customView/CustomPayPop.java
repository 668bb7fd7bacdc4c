/*
 * Shows a centered popup where the user picks one of three payment rows for a bill, then runs that
 * payment through the BCPay library. The constructor loads the two indicator bitmaps, inflates the
 * layout and wires the click handlers. show stores the bill JSON and dims the host window, and the
 * confirm button locks the popup and dispatches on clickedid. Each BCPay request reports to a
 * bcCallback: on success queren confirms the bill with the server by its bid, and on cancel or
 * failure the code unlocks the views, hides the loader and usually dismisses the popup. The
 * context must be an Activity, because window dimming and UI-thread posting cast it.
 */
package com.privorix.mzj.customView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.BitmapUtils;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ToasUtils;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CustomPayPop implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;

    private RelativeLayout ll_wxpay_paypop;
    private RelativeLayout ll_zfpay_paypop;
    private RelativeLayout ll_unpay_paypop;

    private ImageView iv_wxpaybtn_paypop;
    private ImageView iv_zfpaybtn_paypop;
    private ImageView iv_unpaybtn_paypop;

    private TextView tv_enter_paypop;
    private TextView tv_cancel_paypop;

    /**
     * Unselected (click) and selected (clicked) indicator bitmaps, which changPic swaps among the
     * three row icons.
     */
    private Bitmap click;
    private Bitmap clicked;

    /**
     * Layout id of the selected payment row, which pay switches on; viewInit sets it to the
     * ll_wxpay_paypop row before any tap.
     */
    private int clickedid;

    private GifImageView gif_loader_pay;
    /**
     * Bill data from the latest show call; each pay method reads its bprice, bsn and bid values.
     */
    private JSONObject billObject;


    /**
     * Order matters: viewInit must fill the view fields before linerInit attaches this listener to
     * them, or linerInit would dereference null fields.
     */
    public CustomPayPop(final Context context) {
        this.context = context;
        dataInit();
        viewInit();
        linerInit();
    }

    private void dataInit() {
        click = BitmapUtils.getBitmapByDrawableId(context, R.drawable.cus_select_sex);
        clicked = BitmapUtils.getBitmapByDrawableId(context, R.drawable.cus_selected_sex);
    }

    private void linerInit() {
        ll_wxpay_paypop.setOnClickListener(this);
        ll_zfpay_paypop.setOnClickListener(this);
        ll_unpay_paypop.setOnClickListener(this);
        tv_enter_paypop.setOnClickListener(this);
        tv_cancel_paypop.setOnClickListener(this);
    }


    private void viewInit() {
        View view = LayoutInflater.from(context).inflate(R.layout.cus_paypop, null);
        ll_wxpay_paypop = (RelativeLayout) view.findViewById(R.id.ll_wxpay_paypop);
        ll_zfpay_paypop = (RelativeLayout) view.findViewById(R.id.ll_zfpay_paypop);
        ll_unpay_paypop = (RelativeLayout) view.findViewById(R.id.ll_unpay_paypop);
        iv_wxpaybtn_paypop = (ImageView) view.findViewById(R.id.iv_wxpaybtn_paypop);
        iv_zfpaybtn_paypop = (ImageView) view.findViewById(R.id.iv_zfpaybtn_paypop);
        iv_unpaybtn_paypop = (ImageView) view.findViewById(R.id.iv_unpaybtn_paypop);

        tv_enter_paypop = (TextView) view.findViewById(R.id.tv_enter_paypop);
        tv_cancel_paypop = (TextView) view.findViewById(R.id.tv_cancel_paypop);
        gif_loader_pay = (GifImageView) view.findViewById(R.id.gif_loader_pay);
        // The loading gif stays hidden until pay starts a request.
        gif_loader_pay.setVisibility(View.GONE);

        clickedid = R.id.ll_wxpay_paypop;

        popupWindow = creatPopupWindow(view);
    }

    /**
     * Builds a focusable, wrap-content popup that ignores outside touches, and resets the window
     * alpha to opaque at creation time.
     */
    private PopupWindow creatPopupWindow(View view) {
        PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returning false passes every touch on to normal handling, so the interceptor changes
        // nothing.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        backgroundAlpha(1.0f);
        pw.setAnimationStyle(R.style.paystyle);
        // Restores full window alpha on every dismissal, whether it comes from hidePup, the cancel
        // button or the back key.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

        return pw;
    }

    /**
     * Dims or restores the whole host window through its alpha attribute: 0.5 while the popup
     * shows and 1.0 after it closes. Casting context means a non-Activity context throws
     * ClassCastException.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        // Row taps only move the selection. Confirm locks all five clickable views before pay, so
        // no second payment can start while a request is pending.
        switch (view.getId()) {
            case R.id.ll_wxpay_paypop:
                changPic(R.id.ll_wxpay_paypop);

                break;
            case R.id.ll_zfpay_paypop:
                changPic(R.id.ll_zfpay_paypop);
                break;
            case R.id.ll_unpay_paypop:
                changPic(R.id.ll_unpay_paypop);
                break;
            case R.id.tv_cancel_paypop:
                hidePup();
                break;
            case R.id.tv_enter_paypop:
                setPupNotFocus();

                pay();
                break;
        }
    }

    /**
     * Shows the loading gif, then dispatches on the selected row. Only the wx branch first checks
     * for an installed app; when the app is missing, it undoes the loading state, dismisses the
     * popup, unlocks the views and shows a toast.
     */
    private void pay() {
        gif_loader_pay.setVisibility(View.VISIBLE);
        switch (clickedid) {
            case R.id.ll_wxpay_paypop:
                TestUtils.sys("选择了微信支付---------------------");
                if (isWXAppInstalledAndSupported()) {
                    wxPay();
                } else {
                    gif_loader_pay.setVisibility(View.GONE);
                    hidePup();
                    setPupFocus();
                    ToasUtils.toastLong(context, "您尚未安装微信");
                }
                break;
            case R.id.ll_zfpay_paypop:
                aliPay();
                break;
            case R.id.ll_unpay_paypop:
                UnionPay();
                break;
        }
    }

    /**
     * Walks every installed package and returns true at the first one whose name equals the
     * literal exactly. A null list or no match gives false.
     */
    private boolean isWXAppInstalledAndSupported() {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * bprice must be an integer string, since a value such as "12.5" makes Integer.valueOf throw
     * NumberFormatException. The amount and bsn go into the request, while bid rides along in the
     * callback for the later confirmation.
     */
    private void UnionPay() {
        TestUtils.sys("选择了银联支付---------------------");
        Integer ylbprice = Integer.valueOf(JsUtils.getValueByName("bprice", billObject));
        String ylbsn = JsUtils.getValueByName("bsn", billObject);
        String ylbid = JsUtils.getValueByName("bid", billObject);
        BCPay.getInstance(context).reqUnionPaymentAsync("支付账单", ylbprice, ylbsn, null, new bcCallback(ylbid));
    }

    /**
     * Holds the bid of the bill being paid, so the result handler can confirm that same bill. Each
     * payment request creates one instance.
     */
    public class bcCallback implements BCCallback {
        public String bid;

        public bcCallback(String bid) {
            this.bid = bid;
        }

        /**
         * All view work is posted through runOnUiThread, so it runs on the main thread whichever
         * thread calls done. A result string other than SUCCESS, CANCEL or FAIL matches no case,
         * leaving the loader showing and the views locked.
         */
        @Override
        public void done(final BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            TestUtils.sys(((BCPayResult) bcResult).getErrMsg());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (bcPayResult.getResult()) {
                        case "SUCCESS":
                            //此处用bid来进行确认支付
                            TestUtils.sys("传过去的bid---->>" + bid);
                            // A library SUCCESS does not release the popup yet; it stays locked
                            // with the loader showing until queren gets the server reply.
                            queren(bid);
                            break;
                        case "CANCEL":
                            gif_loader_pay.setVisibility(View.GONE);
                            hidePup();
                            setPupFocus();
                            ToasUtils.toastLong(context, "用户取消支付");
                            break;
                        case "FAIL":
                            // FAIL unlocks the views first. In the plugin-missing case the popup
                            // and loader stay up while the dialog offers the install.
                            setPupFocus();
                            if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED")) {
                                //提示安装银联支付控件
                                showUNDialog();
                            } else {
                                gif_loader_pay.setVisibility(View.GONE);
                                hidePup();
                                ToasUtils.toastLong(context, "支付失败, 原因: " + bcPayResult.getErrCode() + bcPayResult.getErrMsg());
                                TestUtils.sys("------------------->支付失败, 原因: " + bcPayResult.getErrCode() + "\t" + bcPayResult.getErrMsg());
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Mirrors UnionPay but calls reqAliPaymentAsync, with the same parsing rules for bprice.
     */
    private void aliPay() {
        TestUtils.sys("选择了支付宝支付---------------------");
        Integer zprice = Integer.valueOf(JsUtils.getValueByName("bprice", billObject));
        String zbsn = JsUtils.getValueByName("bsn", billObject);
        String zbid = JsUtils.getValueByName("bid", billObject);
        BCPay.getInstance(context).reqAliPaymentAsync("支付订单", zprice, zbsn, null, new bcCallback(zbid));
    }

    /**
     * Calls initWechatPay with the app id on every payment before the request; the parsing and
     * callback match aliPay.
     */
    private void wxPay() {
        BCPay.initWechatPay(context, "YOUR_WECHAT_APP_ID");
        TestUtils.sys("----------------->微信支付的代码");
        Integer wxprice = Integer.valueOf(JsUtils.getValueByName("bprice", billObject));
        String wxbsn = JsUtils.getValueByName("bsn", billObject);
        String wxbid = JsUtils.getValueByName("bid", billObject);
        TestUtils.sys("wxbid---->>" + wxbid);
        BCPay.getInstance(context).reqWXPaymentAsync("支付订单", wxprice, wxbsn, null, new bcCallback(wxbid));
    }

    /**
     * The negative-slot button starts the plugin install and leaves the popup open, already
     * unlocked by FAIL, so the user can retry. The positive-slot button also dismisses the popup.
     * Both buttons hide the loader.
     */
    private void showUNDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UPPayAssistEx.installUPPayPlugin(context);

                dialog.dismiss();
                gif_loader_pay.setVisibility(View.GONE);
            }
        });

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gif_loader_pay.setVisibility(View.GONE);
                hidePup();
            }
        });

        builder.create().show();
    }

    /**
     * Sends the stored token and the bid to the pay_ok endpoint. Every reply unlocks the views,
     * hides the loader and dismisses the popup. Code 0 then sets the my_help url's loader type to
     * DEFLAUT and shows a success toast; any other code shows a failure toast.
     */
    private void queren(String bid) {
        Map<String, String> map = new HashMap<>();
        map.put("token", CustomApp.getToken());
        map.put("bid", bid);
        UserHttp.getDataByUrl("/app/Payapp/pay_ok.json", map, "s", new ReListener(context) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                setPupFocus();
                gif_loader_pay.setVisibility(View.GONE);
                hidePup();
                TestUtils.sys("querenpay---code------->" + code);
                TestUtils.sys("querenpay---result------>" + result.toString());
                if (code == 0) {
                    LoaderTypeManager.setAllUrlType("/app/Userapp/my_help.json", Loader.DEFLAUT);
                    ToasUtils.toastLong(context, "支付成功！");
                } else {
                    ToasUtils.toastLong(context, "支付确认失败！");
                }
                return false;
            }
        });
    }

    /**
     * Gives the tapped row's icon the selected bitmap and the other two icons the unselected one,
     * then records that row in clickedid. An id outside the three rows changes nothing.
     */
    private void changPic(int id) {
        switch (id) {
            case R.id.ll_wxpay_paypop:
                //处理图片切换
                iv_wxpaybtn_paypop.setImageBitmap(clicked);
                iv_zfpaybtn_paypop.setImageBitmap(click);
                iv_unpaybtn_paypop.setImageBitmap(click);
                clickedid = R.id.ll_wxpay_paypop;
                break;
            case R.id.ll_zfpay_paypop:
                //处理图片切换
                iv_wxpaybtn_paypop.setImageBitmap(click);
                iv_zfpaybtn_paypop.setImageBitmap(clicked);
                iv_unpaybtn_paypop.setImageBitmap(click);
                clickedid = R.id.ll_zfpay_paypop;
                break;
            case R.id.ll_unpay_paypop:
                //处理图片切换
                iv_wxpaybtn_paypop.setImageBitmap(click);
                iv_zfpaybtn_paypop.setImageBitmap(click);
                iv_unpaybtn_paypop.setImageBitmap(clicked);
                clickedid = R.id.ll_unpay_paypop;
                break;
        }
    }

    /**
     * Replaces billObject even when the popup is already showing; in that case the popup is not
     * shown or dimmed again.
     */
    public void show(View parentView, JSONObject jb) {
        billObject = jb;
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    public void hidePup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * While a payment is pending, all three rows and both buttons stop producing clicks;
     * setPupFocus reverses this.
     */
    private void setPupNotFocus() {
        ll_wxpay_paypop.setClickable(false);
        ll_zfpay_paypop.setClickable(false);
        ll_unpay_paypop.setClickable(false);
        tv_enter_paypop.setClickable(false);
        tv_cancel_paypop.setClickable(false);
    }

    private void setPupFocus() {
        ll_wxpay_paypop.setClickable(true);
        ll_zfpay_paypop.setClickable(true);
        ll_unpay_paypop.setClickable(true);
        tv_enter_paypop.setClickable(true);
        tv_cancel_paypop.setClickable(true);
    }

}
