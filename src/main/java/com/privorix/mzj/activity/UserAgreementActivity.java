/*
 * Shows a user agreement page. It fetches one HTML page through Loader and hands the text to
 * WebParams, which renders it in the web view. A progress animation is anchored on the back button
 * until onPageFinished sees that page's path. The activity is the WebClient callback for
 * WebParams. Tapping a phone link first asks for CALL_PHONE through Competence and keeps the link
 * in callurl until the result arrives. On grant the dialer opens; on denial a dialog offers the
 * app settings screen.
 */
package com.privorix.mzj.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.privorix.mzj.R;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.Competence;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.webInit.RecognitionUrl;
import com.privorix.mzj.webInit.WebClient;
import com.privorix.mzj.webInit.WebParams;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * 用户协议
 *
 */
public class UserAgreementActivity extends BaseActivity implements Init, View.OnClickListener,
        WebClient, Competence.applyCompetenceBack {
    private ImageView img_useragree_back;
    private WebView web_useragree;
    private WebParams webParams;
    private boolean isCreat;
    private Competence competence;
    private String callurl;
    private Loader loaderHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // setContentView must come first so that viewInit can find the views.
        myOncreate(savedInstanceState);
        // Created before listenerInit registers this activity as its callback, and before any link
        // click can reach shouldOverrideUrlLoading.
        competence = new Competence();
        viewInit();
        // dataInit needs the webParams that viewInit creates, so these two calls cannot swap.
        dataInit();
        listenerInit();
    }

    /**
     * 初始化view
     */
    @Override
    public void viewInit() {
        web_useragree = (WebView) findViewById(R.id.web_useragree);
        webParams = new WebParams(this, web_useragree);
        img_useragree_back = (ImageView) findViewById(R.id.img_useragree_back);
    }

    @Override
    public void dataInit() {
        // From here WebParams reports page events such as onPageFinished and
        // shouldOverrideUrlLoading back to this activity.
        webParams.setWebClient(this);
        loaderDataByDataUrl();
    }

    /**
     * 刷新界面
     */
    private void loaderDataByDataUrl() {
        String dataUrl = "http://mzj.example/pro/user/xieyi.html";
        if (!StringUtils.strIsNull(dataUrl)) {
            // The Loader is kept and reused when netCon triggers a second fetch.
            if (loaderHtml == null) {
                loaderHtml = new Loader(this);
            }
            loaderHtml.setLoaderType(Loader.DEFLAUT);
            loaderHtml.loader(dataUrl, null, "", -1L, new ReListener(this) {
                @Override
                public boolean result(int rcode, boolean iscache, Object result, String rresult) {
                    // An rcode of 0 means success, and result then holds the page text. Any other
                    // code loads an empty page under the same path, so the web view is not left
                    // without content.
                    if (rcode == 0) {
                        // The path passed here is the same substring that onPageFinished matches
                        // to stop the progress animation.
                        webParams.loaderHtml("/pro/user/xieyi.html", (String) result);
                        return true;
                    } else {
                        webParams.loaderHtml("/pro/user/xieyi.html", "");
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 构建刷新动画
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation starts only when the window gains focus and WebParams does not yet report
        // HTML, so refocusing after the page is shown does not start it again.
        if (hasFocus) {
            if (!webParams.isHtml()) {
                getCusLoaderDialog().startProgress(img_useragree_back);
            }
        }
    }

    /**
     * 初始化数据然后刷新界面
     */
    @Override
    public void data_viewInit() {

    }

    /**
     * 控件监听
     */
    @Override
    public void listenerInit() {
        img_useragree_back.setOnClickListener(this);
        competence.setBack(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void loaderSuss() {

    }

    @Override
    public void loaderFail(String errorMsg) {

    }

    @Override
    public boolean onPageFinished(String url) {
        // Pages under other paths leave the progress running and return false.
        if (url.contains("/pro/user/xieyi.html")) {
            getCusLoaderDialog().stopProgress();
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    /**
     * Any URL starting with "tel:", in any letter case, is stored in callurl and triggers a
     * CALL_PHONE request with code 22 instead of being loaded. Returning true keeps the web view
     * from opening it; other URLs are left to RecognitionUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        String callPhone = "tel:";
        if (url.toLowerCase().startsWith(callPhone)) {
            // The permission result arrives later through applyCompetenceSuss, so the link must be
            // kept until then.
            callurl = url;
            competence.applyCompetenceActivity(this, 22, new String[]{Manifest.permission.CALL_PHONE});
        } else {
            return RecognitionUrl.loadingUrl(this, url, null);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Competence turns the system result into applyCompetenceSuss or applyCompetenceFailure
        // with the same request code.
        competence.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void applyCompetenceSuss(int requse) {
        switch (requse) {
            // Code 22 is the only code requested, in shouldOverrideUrlLoading.
            case 22:
                callPhone(callurl);
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(List<String> perf, int requse) {
        switch (requse) {
            case 22:
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml("<font color=red>拨打电话</font>需要 " +
                        "<font color=red>电话的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The app-details settings screen is opened only on API 23 and
                                // later, where runtime permissions exist; on older versions the
                                // button just closes the dialog.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
                break;
        }
    }

    private void callPhone(String url) {
        Intent intent = new Intent();
        // ACTION_DIAL only fills the number into the dialer, and the user still has to press call.
        // Lowercasing turns a link such as "TEL:123" into "tel:123".
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url.toLowerCase()));
        startActivity(intent);
    }

    @Override
    protected void netCon() {
        // A state of 0 is treated as no connection: the spinner stops and a toast asks the user to
        // check the network.
        if (Net.getNetworkState(this) == 0) {
            getCusLoaderDialog().stopProgress();
            new CustomToast(this).showShortMsg("请检查网络状态！");
        } else {
            // The page is refetched only when WebParams holds no HTML, so a reconnect does not
            // reload a page already shown.
            if (StringUtils.strIsNull(webParams.getJsHtml())) {
                loaderDataByDataUrl();
            }
        }
    }
}
