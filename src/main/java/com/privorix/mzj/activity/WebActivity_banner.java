/*
 * Displays a web page described by a DataUrl entry, but only for a logged-in user, and records
 * payment details from its data. onCreate first checks CustomApp.isLogin and sends a logged-out
 * user to LoginActivity. The entry is then resolved from the "webmsgkey" extra, its HTML template
 * is loaded into WebParams, and onPageFinished starts the data request. A successful data response
 * is parsed for an activity id and name that, with the user's nickname and mobile, go to AppConfig
 * as a PayMsgBean before the data reaches the page. netCon and onResume repeat loads, and tel:
 * links open the dialer once CALL_PHONE is granted.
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
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.PayMsgBean;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Competence;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.webInit.RecognitionUrl;
import com.privorix.mzj.webInit.WebClient;
import com.privorix.mzj.webInit.WebParams;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.json.JSONObject;

/**
 * web 显示（需要登录）
 */
public class WebActivity_banner extends BaseActivity implements View.OnClickListener, WebClient,Competence.applyCompetenceBack {
    private WebView web_show_web;
    /**
     * Null when the "webmsgkey" lookup fails; every loader and callback below reads it.
     */
    private DataUrl dataUrl;
    private ImageView img_web_back;
    private TextView tv_web_title;
    private WebParams webParams;
    /**
     * True between dataInit and the first onResume, so the resume right after creation does not
     * load the data a second time.
     */
    private boolean isCreat;
    /**
     * Created on first use and reused for later HTML loads; its type is read back in the failure
     * branch.
     */
    private Loader loaderHtml;
    private Loader loaderData;
    /**
     * Runs runtime permission requests; results arrive through applyCompetenceSuss and
     * applyCompetenceFailure after listenerInit has called setBack(this).
     */
    private Competence competence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        myOncreate(savedInstanceState);
        competence=new Competence();
        // Checked before any view is looked up, so a logged-out user is sent to login first.
        isLogin();
        img_web_back=(ImageView)findViewById(R.id.img_web_back);
        web_show_web=(WebView)findViewById(R.id.web_show_web);
        tv_web_title=(TextView) findViewById(R.id.tv_web_title);
        // Must exist before dataInit, which registers this activity as its WebClient and starts
        // the HTML load.
        webParams=new WebParams(this,web_show_web);
        dataInit();
        listenerInit();
    }
    /**
     * A logged-out user gets LoginActivity and this screen is finished. finish() does not return
     * from onCreate, so the view setup and dataInit below still run.
     */
    private void isLogin() {
        if(!CustomApp.isLogin()){
            TestUtils.sys("未登录，进入登录界面！");
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }
    }

    private void listenerInit() {
        img_web_back.setOnClickListener(this);
        competence.setBack(this);
    }

    private void dataInit() {
        // The extra is a key that AppConfig.getWebMsg maps to the DataUrl; a missing key or
        // unknown entry finishes the activity.
        String keyurl=getIntent().getStringExtra("webmsgkey");
        if(StringUtils.strIsNull(keyurl)){
            finish();
        }else {
            dataUrl=AppConfig.getWebMsg(keyurl);
            if(dataUrl==null){
                finish();
            }else {
                setTv_web_title(dataUrl.getTitle());
                webParams.setWebClient(this);
                // Set before the first load so the following onResume does not reload.
                isCreat=true;
                loaderDataByDataUrl();
            }
        }
    }

    private void loaderDataByDataUrl() {
        if(!StringUtils.strIsNull(dataUrl.getHtmlUrl())){
            if(loaderHtml==null){
                loaderHtml=new Loader(this);
            }
            // Type looked up by the full request URL from BaseHttp.dataUrl, so LoaderTypeManager
            // can set a loading mode per page.
            loaderHtml.setLoaderType(LoaderTypeManager.getUrlType(BaseHttp.dataUrl(dataUrl.getHtmlUrl(),dataUrl.getHtmlmap())));
            loaderHtml.loader(dataUrl.getHtmlUrl(), dataUrl.getHtmlmap(), "", -1L, new ReListener(this) {
                @Override
                public boolean result(int code, boolean isCache, Object obj, String result) {
                    boolean isSuss=false;
                    // Code 0 stores the body as the page HTML. On failure an empty HTML is set
                    // only when isshow approves for this loader type and cache flag.
                    if(code==0){
                        isSuss=true;
                        webParams.setJsHtml(dataUrl.getHtmlUrl(),result);
                    }else {
                        if(isshow(loaderHtml.getLoaderType(),isCache)){
                            webParams.setJsHtml(dataUrl.getHtmlUrl(),"");
                        }
                    }
                    return  isSuss;
                }
            });
        }
    }
    /**
     * Second stage, started by onPageFinished once the HTML page has loaded, and again from
     * netCon, onResume and shouldOverrideUrlLoading.
     */
    private void loaderData() {
        if(!StringUtils.strIsNull(dataUrl.getDataUrl())){
            if(loaderData==null){
                loaderData=new Loader(this);
            }
            // Reset to DEFLAUT on every call; the type stored in LoaderTypeManager for this URL is
            // only read in onResume.
            loaderData.setLoaderType(Loader.DEFLAUT);
            loaderData.loader(dataUrl.getDataUrl(), dataUrl.getDatamap(),dataUrl.getType(), Profiles.dataTime, new ReListener(this) {
                @Override
                public boolean result(int code, boolean isCache, Object obj, String result) {
                    boolean isSuss=false;
                    if(code==0){
                        // On code 0 obj is cast to JSONObject, so a success must carry parsed
                        // JSON. The "act" value is itself a JSON string, parsed again to read
                        // "acid" and "acname".
                        JSONObject mJsonObject = (JSONObject) obj;
                        String act = JsUtils.getValueByName("act",mJsonObject);
                        JSONObject jsonObject = JsUtils.getJsobjectByJsString(act);
                        String acid = JsUtils.getValueByName("acid",jsonObject);
                        String acname = JsUtils.getValueByName("acname",jsonObject);
                        // Built from an empty first field, the activity name, the user's
                        // "unickname" and "umobile" from CustomApp.getUserMsg(), and the activity
                        // id; it reaches AppConfig before the data reaches the page.
                        AppConfig.setPayMsgBean(new PayMsgBean("",acname,JsUtils.getValueByName("unickname", CustomApp.getUserMsg()),JsUtils.getValueByName("umobile", CustomApp.getUserMsg()),acid));
                        isSuss=true;
                        webParams.setJsData(dataUrl.getJsname(), result);
                    }else {
                        // On failure an empty string reaches the page only when isshow allows it,
                        // and no PayMsgBean is stored.
                        if(isshow(loaderData.getLoaderType(),isCache)){
                            webParams.setJsData(dataUrl.getJsname(), "");
                        }
                    }
                    return  isSuss;
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // When the window gains focus before the data has arrived, the progress dialog is
            // shown; loaderSuss or loaderFail stop it.
            if(!webParams.isData()){
                getCusLoaderDialog().startProgress(img_web_back);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_web_back:
                finishOperation();
                break;
        }
    }

    @Override
    protected boolean finishOperation() {
        finish();
        return true;
    }

    @Override
    protected void netCon() {
        // State 0 stops progress and shows a toast. Otherwise only the empty stage reloads: with
        // HTML loaded but data empty, only loaderData runs.
        if(Net.getNetworkState(this)==0){
            getCusLoaderDialog().stopProgress();
            new CustomToast(this).showShortMsg("请检查网络状态！");
        }else {
            if(StringUtils.strIsNull(webParams.getJsHtml())){
                loaderDataByDataUrl();
            }
            if(StringUtils.strIsNull(webParams.getJsData())){
                loaderData();
            }
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate only clears the flag, because dataInit already started
        // loading.
        if(isCreat){
            isCreat=false;
        }else {
            // Later resumes refresh the data only when the stored type of the full data URL is
            // DEFLAUT or CACHE_NET, which also rebuilds the PayMsgBean.
            int loadertype=LoaderTypeManager.getUrlType(BaseHttp.dataUrl(dataUrl.getDataUrl(), dataUrl.getDatamap()));
            if(loadertype==Loader.DEFLAUT || loadertype==Loader.CACHE_NET){
                getCusLoaderDialog().startProgress(img_web_back);
                loaderData();
            }
        }
    }

    public void setTv_web_title(String tv_web_title) {
        if (!StringUtils.strIsNull(tv_web_title)) {
            this.tv_web_title.setText(tv_web_title);
        }
    }

    @Override
    public void loaderSuss() {
        getCusLoaderDialog().stopProgress();
    }

    @Override
    public void loaderFail(String str) {
        getCusLoaderDialog().stopProgress();
        new CustomToast(this).showShortMsg(str);
    }

    @Override
    public boolean onPageFinished(String url) {
        boolean resule=false;
        // When the finished URL contains the configured HTML URL, the data stage starts and true
        // is returned; other pages return false.
        if(url.contains(dataUrl.getHtmlUrl())){
            loaderData();
            resule=true;
        }
        return resule;
    }

    @Override
    public void onProgressChanged(int process) {

    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        competence.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }


    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        TestUtils.sys("--------关爱-------aaaaa--------->"+url);
        boolean resule=true;
        if(url.toLowerCase().contains(dataUrl.getHtmlUrl().toLowerCase())){
            LoaderTypeManager.setAllUrlType(BaseHttp.dataUrl(dataUrl.getDataUrl(), dataUrl.getDatamap()),Loader.DEFLAUT);
            loaderData();
        }else if(url.toLowerCase().startsWith("tel:")){
            // The number waits in this field until the permission result reaches
            // applyCompetenceSuss; request code 22 links the two.
            callurl=url;
            competence.applyCompetenceActivity(this,22,new String[]{Manifest.permission.CALL_PHONE});
        }else {
            // For other URLs the returned flag comes from RecognitionUrl.loadingUrl.
            resule= RecognitionUrl.loadingUrl(this, url,null);
        }
        return  resule;
    }
    /**
     * Runs only after CALL_PHONE is granted for request 22. ACTION_DIAL shows the number in the
     * dialer, so the user places the call.
     */
    private void callPhone(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // Lower-cased first, so "TEL:12345" becomes "tel:12345".
        intent.setData(Uri.parse(url.toLowerCase()));
        startActivity(intent);
    }

    private String callurl;


    @Override
    public void applyCompetenceSuss(int requsecode) {
        switch (requsecode){
            case 22:
                callPhone(callurl);
                break;
        }
    }

    /**
     * On refusal of CALL_PHONE a dialog tells the user to enable the phone permission in the app's
     * settings.
     */
    @Override
    public void applyCompetenceFailure(List<String> nopers,int requsecode) {
        switch (requsecode){
            case 22:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml("<font color=red>拨打电话</font>需要 <font color=red>电话的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                // Opens this app's details screen only on API 23 and above; on
                                // older versions the button just closes the dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件

                            }
                        }).create();
                dialog.show();
                break;
        }
    }
}
