/*
 * Collects a donation amount and helper name for the project described by the PayMsgBean held in
 * AppConfig, then asks the server for a payment bill. dataInit checks login and the bean; the
 * other init steps find views, wire listeners and fill the fields. The pay button first asks
 * CompetenceOperation for storage permission with request code 18. onRequestPermissionsResult
 * forwards the result to it, and a grant comes back through applyCompetenceSuss, the callback
 * registered with setBack, which calls goPay. goPay validates the amount, posts to pay_ask.json
 * and, on code 0, shows CustomPayPop with the returned bill.
 */
package com.privorix.mzj.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CustomPayPop;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.PayMsgBean;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.CompetenceOperation;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ViewUtils;

import java.util.Map;

import org.json.JSONObject;

public class PayMsgActivity extends BaseActivity implements Init, View.OnClickListener, CompetenceOperation.applyCompetenceBack, View.OnFocusChangeListener, TextWatcher {

    private ImageView iv_back_paymsg;
    private TextView tv_proname_paymsg;
    private TextView  tv_prophone_paymsg;
    private EditText tv_prouser_paymsg;
    private TextView tv_gopay_paymsg;
    private TextView rb_pact_promsg;
    private EditText ed_promoney_paymsg;

    private PayMsgBean payMsgBean;

    private CustomPayPop customPayPop;
    private CustomToast customToast;

    private CompetenceOperation competenceOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymsg);

        myOncreate(savedInstanceState);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {

        // Without login the user is sent to LoginActivity and payMsgBean stays null.
        if (!CustomApp.isLogin()) {
            AppConfig.transActivity(this, LoginActivity.class, true);

        } else {
            customToast = new CustomToast(this);
            payMsgBean = AppConfig.getPayMsgBean();

            // A missing or incomplete bean closes the page, but the rest of onCreate still runs
            // after finish().
            if (payMsgBean==null||!payMsgBean.isComplete()) {
                customToast.showLongMsg("错误：数据不完整！");
                finish();
            }


        }


    }

    @Override
    public void viewInit() {

        iv_back_paymsg = (ImageView) findViewById(R.id.iv_back_paymsg);
        tv_proname_paymsg = (TextView) findViewById(R.id.tv_proname_paymsg);
        tv_prouser_paymsg = (EditText) findViewById(R.id.tv_prouser_paymsg);
        tv_prophone_paymsg = (TextView) findViewById(R.id.tv_prophone_paymsg);
        tv_gopay_paymsg = (TextView) findViewById(R.id.tv_gopay_paymsg);
        rb_pact_promsg = (TextView) findViewById(R.id.rb_pact_promsg);

        String msg = getResources().getString(R.string.rb_pact_promsg);
        // The agreement label's string resource holds HTML markup, rendered through Html.fromHtml.
        rb_pact_promsg.setText(Html.fromHtml(msg));

        ed_promoney_paymsg = (EditText) findViewById(R.id.ed_promoney_paymsg);
        competenceOperation = new CompetenceOperation();

    }

    @Override
    public void listenerInit() {
        iv_back_paymsg.setOnClickListener(this);
        tv_gopay_paymsg.setOnClickListener(this);
        rb_pact_promsg.setOnClickListener(this);
        ed_promoney_paymsg.setOnFocusChangeListener(this);
        ed_promoney_paymsg.addTextChangedListener(this);
        // Registers this activity for CompetenceOperation's grant and denial callbacks before any
        // pay tap.
        competenceOperation.setBack(this);
    }

    @Override
    public void data_viewInit() {

        // 未登录或数据不完整时页面已在关闭，不再填充
        if (payMsgBean == null) {
            return;
        }

        ViewUtils.setTextViewText(tv_proname_paymsg, payMsgBean.getProname());

        ViewUtils.setTextViewText(tv_prouser_paymsg, payMsgBean.getUsername());

        // Moves the cursor to the end of the prefilled name, so typing extends it.
        String lenth = tv_prouser_paymsg.getText().toString();
        tv_prouser_paymsg.setSelection(lenth.length());

        ViewUtils.setTextViewText(tv_prophone_paymsg, payMsgBean.getUserphone());

    }


    @Override
    protected void netCon() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_paymsg:
                finish();
                break;
            case R.id.rb_pact_promsg:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.tv_gopay_paymsg:

                // Request code 18 ties this request to the branch in applyCompetenceSuss that
                // calls goPay; the Html text is passed along as the permission explanation.
                competenceOperation.applyCompetenceActivity(this
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , 18
                        , Html.fromHtml("<font color=red>支付</font>需要 <font color=red>存储的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。")
                );

                break;
            default:
                break;
        }
    }

    private void goPay() {

        // Login is checked again at pay time; without it the user goes to LoginActivity and
        // nothing is sent.
        if (!CustomApp.isLogin()) {
            AppConfig.transActivity(this, LoginActivity.class, false);
        } else {

            String price_s = ed_promoney_paymsg.getText().toString().trim();

            // Non-numeric input fails here; numeric amounts such as "0" or "0.001" fail the 0.01
            // check below.
            if (!StringUtils.isStringIsDouble(price_s)) {
                customToast.showShortMsg("输入的金额有误！");
            } else {

                // The amount is later converted to cents with Math.round: 0.29*100 is
                // 28.999999999999996, which a plain int cast would turn into 28, while rounding
                // gives 29.
                double price_d = Double.valueOf(price_s);

                if (price_d < 0.01) {
                    customToast.showShortMsg("输入的金额不能小于0.01元！");
                } else {

                    String helpname = tv_prouser_paymsg.getText().toString().trim();

                    // Removes the first "(可编辑)" marker, so "ab(可编辑)" becomes "ab". trim already
                    // ran, so spaces next to the marker stay.
                    if(helpname.contains("(可编辑)")){

                        int startindex = helpname.indexOf("(可编辑)");

                        helpname = helpname.substring(0,startindex)+helpname.substring(startindex+"(可编辑)".length(),helpname.length());

                    }

                    // 元转为分
                    int price_i = (int) Math.round(price_d * 100);

                    TestUtils.sys("--------------price---------->" + price_i);

                    // The bean supplies the ID map, and price in cents, token and the cleaned
                    // helper name are added to it.
                    Map<String,String> map = payMsgBean.getIDMap();

                    map.put("price", String.valueOf(price_i));
                    map.put("token", CustomApp.getToken());
                    map.put("helpname", helpname);

                    UserHttp.getDataByUrl("/app/Payapp/pay_ask.json", map, "ob", new ReListener(this) {
                        @Override
                        public boolean result(int code, boolean iscache, Object result, String allResult) {
                            TestUtils.sys("-------------------->开始支付");

                            TestUtils.sys("code----->"+code);
                            TestUtils.sys("-------------------->"+allResult);

                            // Code 0 opens the pay popup, anchored on the pay button, with the
                            // bill object; any other code shows a retry toast. Both cases return
                            // false.
                            if (code == 0) {
                                customPayPop = new CustomPayPop(PayMsgActivity.this);
                                customPayPop.show(tv_gopay_paymsg,(JSONObject) result);
                            } else {
                                customToast.showLongMsg("获取支付账单失败！请重试。");
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        competenceOperation.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    @Override
    public void applyCompetenceSuss(String permission, int requse) {
        // Only request code 18 leads to payment; any other grant is ignored.
        switch (requse) {
            case 18:
                goPay();
                break;
            default:
                break;
        }
    }

    /**
     * A refused permission starts no payment.
     */
    @Override
    public void applyCompetenceFailure(String permission, int requse) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The amount field is right-aligned with no hint while focused, and goes back to left
        // alignment and the moneyhint text when focus leaves.
        if (hasFocus) {
            ed_promoney_paymsg.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ed_promoney_paymsg.setHint("");
        } else {
            ed_promoney_paymsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ed_promoney_paymsg.setHint(R.string.moneyhint);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the amount drops focus, and onFocusChange then restores left alignment and the
        // hint.
        if (s.length() == 0) {
            ed_promoney_paymsg.clearFocus();
        }
    }
}
