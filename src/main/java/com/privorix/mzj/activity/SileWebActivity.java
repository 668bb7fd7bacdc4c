/*
 * Displays a web page whose HTML template and JSON data come from two separate Loader requests,
 * both injected into a CustomWebView through WebParams. The page is described by a DataUrl, looked
 * up with the intent extra "webmsgkey". The activity closes at once if the key or its entry is
 * missing. The title bar follows the page's scroll offset. Links are intercepted: "lanjie?mbtoid="
 * links start a reply in the comment box, tel: links go through a CALL_PHONE permission request
 * with code 22, and other links go to RecognitionUrl. Msg, map and unick are shared by breakMsg,
 * onKey and leaveMsg to decide between a plain message and a reply, and what it targets.
 */
package com.privorix.mzj.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.sileweb.CustomActionbarColor;
import com.privorix.mzj.customView.sileweb.CustomWebView;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Competence;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.MapUtils;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.webInit.RecognitionUrl;
import com.privorix.mzj.webInit.WebClient;
import com.privorix.mzj.webInit.WebParams;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SileWebActivity extends BaseActivity implements CustomWebView.WebViewScrollChanged,View.OnClickListener,WebClient, View.OnKeyListener,Competence.applyCompetenceBack {
    private RelativeLayout rl_title_sild;
    private TextView tv_title_sild;
    private ImageView img_back_sild;
    private CustomWebView web_show_sild;
    private DataUrl dataUrl;
    private EditText edit_leavemsg;
    private TextView tv_leavemsg;
    private CustomActionbarColor customActionbarColor;
    private Loader loaderHtml;
    private Loader loaderData;
    private WebParams webParams;
    /**
     * The accord_info object from the latest successful data load. It stays null until one
     * succeeds.
     */
    private JSONObject Msg;
    private String unick="";

    /**
     * Query values of the last intercepted reply link. leaveMsg reads "mbtoid" from it only when
     * unick is not empty.
     */
    private Map map=null;
    /**
     * Snapshot of the box text, taken by onKey on each delete key event.
     */
    String safter="";
    private Competence competence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sild);
        myOncreate(savedInstanceState);
        // viewInit creates competence and webParams, which listenerInit and dataInit both use.
        // dataInit runs last because it starts the loads, whose callbacks write into webParams.
        viewInit();
        listenerInit();
        dataInit();
    }

    private void listenerInit() {
        web_show_sild.setWebViewScrollChanged(this);
        img_back_sild.setOnClickListener(this);
        tv_leavemsg.setOnClickListener(this);
        edit_leavemsg.setOnKeyListener(this);
        competence.setBack(this);
    }

    private void viewInit() {
        competence=new Competence();
        rl_title_sild= (RelativeLayout) findViewById(R.id.rl_title_sild);
        tv_title_sild= (TextView) findViewById(R.id.tv_title_sild);
        img_back_sild= (ImageView) findViewById(R.id.img_back_sild);
        customActionbarColor=new CustomActionbarColor(this,rl_title_sild,tv_title_sild);
        web_show_sild= (CustomWebView) findViewById(R.id.web_show_sild);
        webParams=new WebParams(this,web_show_sild);
        edit_leavemsg= (EditText) findViewById(R.id.edit_leavemsg);
        tv_leavemsg= (TextView) findViewById(R.id.tv_leavemsg);

    }

    private void dataInit() {
        String key=getIntent().getStringExtra("webmsgkey");
        // When the key is missing or has no DataUrl entry, the activity finishes. No views are
        // filled and no load starts.
        if(StringUtils.strIsNull(key)){
            finish();
        }else{
            dataUrl= AppConfig.getWebMsg(key);
            if(dataUrl==null){
                finish();
            }else{
                setTv_web_title(dataUrl.getTitle());
                webParams.setWebClient(this);
                customActionbarColor.changActionbarOOAphl();
                // Both requests start at once. Each one fills its own half of webParams, html or
                // data, independently of the other.
                loaderDataByDataUrl();
                loaderData();

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus while webParams still has no data, the progress
        // dialog is shown. loaderSuss or loaderFail stops it.
        if(hasFocus&& !webParams.isData()){
            getCusLoaderDialog().startProgress(img_back_sild);
        }
    }

    private void loaderDataByDataUrl() {
        // Pages with no HTML URL skip this load entirely.
        if(!StringUtils.strIsNull(dataUrl.getHtmlUrl())) {
            // The loader is created once and reused when netCon reloads.
            if (loaderHtml == null)
                loaderHtml = new Loader(this);
            // The loader type comes from LoaderTypeManager for the full URL that BaseHttp.dataUrl
            // builds from the HTML URL and its parameters.
            loaderHtml.setLoaderType(LoaderTypeManager.getUrlType(BaseHttp.dataUrl(dataUrl.getHtmlUrl(), dataUrl.getHtmlmap())));
            loaderHtml.loader(dataUrl.getHtmlUrl(), dataUrl.getHtmlmap(), "", -1L, new ReListener(this) {
                @Override
                public boolean result(int code, boolean iscache, Object result, String allResult) {
                    TestUtils.sys("--------loaderData----loaderHtml---->" + code);
                    TestUtils.sys("--------loaderData----loaderHtml---->" + iscache);
                    boolean isOk = false;
                    if (code == 0) {
                        isOk = true;
                        webParams.setJsHtml(dataUrl.getHtmlUrl(), allResult);
                    } else {
                        // On failure an empty template is handed over only when isshow accepts
                        // this loader type and cache flag. Otherwise webParams is left untouched.
                        if (isshow(loaderHtml.getLoaderType(), iscache)) {
                            webParams.setJsHtml(dataUrl.getHtmlUrl(), "");
                        }
                    }
                    return isOk;
                }
            });
        }
    }
    private void loaderData() {
        if(!StringUtils.strIsNull(dataUrl.getDataUrl())) {
            if (loaderData == null)
                loaderData = new Loader(this);
            // The type is always reset to DEFLAUT before loading, and Profiles.dataTime is passed
            // as the fourth argument.
            loaderData.setLoaderType(Loader.DEFLAUT);
            loaderData.loader(dataUrl.getDataUrl(), dataUrl.getDatamap(), dataUrl.getType(), Profiles.dataTime, new ReListener(this) {
                @Override
                public boolean result(int code, boolean iscache, Object result, String allResult) {
                    TestUtils.sys("--------loaderData---code----->" + code);
                    TestUtils.sys("--------loaderData-----iscache--->" + iscache);
                    TestUtils.sys("allResult----------------->" + allResult);
                    TestUtils.sys(" result.toString()----------------->" + result.toString());

                    boolean isOk = false;
                    if (code == 0) {
                        isOk = true;
                        // Only code 0 brings a JSONObject (otherwise result is the error text).
                        // leaveMsg later reads "uid" from Msg.
                        Msg = JsUtils.getJsobjectByName("accord_info", (JSONObject) result);
                        // The whole response text, not just accord_info, is given to the page
                        // under the JS name configured in the DataUrl.
                        webParams.setJsData(dataUrl.getJsname(), allResult);
                    } else {
                        if (isshow(loaderData.getLoaderType(), iscache)) {
                            webParams.setJsData(dataUrl.getJsname(), "");
                        }
                    }
                    return isOk;
                }
            });
        }

    }
    private void setTv_web_title(String title){
        // A null or empty title keeps whatever text the layout already shows.
        if(!StringUtils.strIsNull(title)){
            tv_title_sild.setText(title);
        }

    }
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the vertical offset t drives the title bar; the horizontal values are ignored.
        customActionbarColor.setScrollHeight(t);
    }

    @Override
    public void loaderSuss() {
        getCusLoaderDialog().stopProgress();
        TestUtils.sys("-------------------->加载成功！");
    }

    @Override
    public void loaderFail(String msg) {
        getCusLoaderDialog().stopProgress();
        CustomToast customToast=new CustomToast(this);
        customToast.showShortMsg(msg);

    }

    @Override
    public boolean onPageFinished(String url) {
        // Returns true only for URLs containing the configured HTML URL. For example, "a.html"
        // matches ".../a.html?x=1".
        return url.contains(dataUrl.getHtmlUrl());
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    /**
     * Holds the tel: link between the permission request and the grant callback that dials it.
     */
    private String callurl;
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        boolean isIntent=true;
        TestUtils.sys("拦截的Url---- >>"+url);
        // Reply links are handled inside the page and return true. The link's own target is never
        // opened.
        if (url.contains("lanjie?mbtoid=")) {
            breakMsg(url);
        }else if(url.toLowerCase().startsWith("tel:")){
            callurl=url;
            // Code 22 is the value matched in applyCompetenceSuss and applyCompetenceFailure. The
            // link itself is dialled only after the grant.
            competence.applyCompetenceActivity(this,22,new String[]{Manifest.permission.CALL_PHONE});
        }else {
            // Any other URL takes its return value from RecognitionUrl.
            isIntent = RecognitionUrl.loadingUrl(this,url,null);
        }
        return isIntent;
    }

    private void breakMsg(String url) {
        edit_leavemsg.requestFocus();
        InputMethodManager inputManager =(InputMethodManager) edit_leavemsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the keyboard on the comment box, which has just taken focus.
        inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        TestUtils.sys("执行拦截后的方法---------------------------");
        // For a link carrying unickname=Tom, the decoded name gives unick "@Tom: ", and the box
        // then holds "@Tom:  " (7 characters).
        map= MapUtils.changUrlToMap(url);
        TestUtils.sys("map---->>"+map);
        String nickname = (String) map.get("unickname");

        String unickname = StringUtils.urlDecodingUtf8(nickname);
        unick="@" + unickname + ": ";
        edit_leavemsg.setText(unick+" ");
        // Puts the cursor after the trailing space so typing continues after the prefix.
        edit_leavemsg.setSelection(String.valueOf(edit_leavemsg.getText()).length());

    }

    private void leaveMsg() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (Msg == null) {
            // The page data (accord_info) did not load, so there is no uid to write to.
            loaderFail("加载数据失败！");
            return;
        }
        TestUtils.sys("this.Msg----------------->" + Msg.toString());

            // For a plain message, the uid from accord_info is the receiver.
            String mbtouid = JsUtils.getValueByName("uid", Msg);

            String mbcontent = edit_leavemsg.getText().toString();

            // An empty message sends no request, so the progress started in onClick has to be
            // stopped here.
            if(StringUtils.strIsNull(mbcontent)){
                getCusLoaderDialog().stopProgress();
                CustomToast customToast = new CustomToast(this);
                customToast.showShortMsg("请输入留言内容！");
            }else{
                // A non-empty unick means a reply. It goes to leaveMsg_two with mbtoid from the
                // last reply link, instead of to leaveMsg with the uid.
                if(StringUtils.strIsNull(unick)){
                    TestUtils.sys("调用没有@的留言----------------->");
                    UserHttp.leaveMsg(mbtouid, mbcontent, new ReListener(this) {
                        @Override
                        public boolean result(int code, boolean iscache, Object result, String allResult) {
                            getCusLoaderDialog().stopProgress();
                            if(code== 0){
                                CustomToast customToast = new CustomToast(SileWebActivity.this);
                                customToast.showShortMsg("发表留言成功！");
                                edit_leavemsg.setText("");
                                // Resets the data URL's loader type to DEFLAUT, then reloads the
                                // data so the page receives a fresh response.
                                LoaderTypeManager.setAllUrlType(dataUrl.getDataUrl(),Loader.DEFLAUT);
                                loaderData();
                            } else {
                                // The text stays in the box, and the user is told why it was not sent.
                                new CustomToast(SileWebActivity.this).showShortMsg(String.valueOf(result));
                            }
                            return false;
                        }
                    });
                }else{
                    String mbtoid = (String) map.get("mbtoid");
                    TestUtils.sys("----------------->调用有@的留");
                    UserHttp.leaveMsg_two(mbtoid,mbcontent, new ReListener(this) {
                        @Override
                        public boolean result(int code, boolean iscache, Object result, String allResult) {
                            getCusLoaderDialog().stopProgress();
                            if(code== 0){
                                CustomToast customToast = new CustomToast(SileWebActivity.this);
                                customToast.showShortMsg("发表留言成功！");
                                // Clearing the prefix makes the next message a plain one again.
                                unick="";
                                edit_leavemsg.setText("");
                                LoaderTypeManager.setAllUrlType(dataUrl.getDataUrl(), Loader.DEFLAUT);
                                loaderData();
                            } else {
                                new CustomToast(SileWebActivity.this).showShortMsg(String.valueOf(result));
                            }
                            return false;
                        }
                    });
                }
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back_sild:
                finishOperation();
                break;
            case R.id.tv_leavemsg:
                // Users who are not logged in are sent to LoginActivity. No progress is shown, and
                // the typed text stays in the box.
                if(CustomApp.isLogin()){
                    // Progress starts here. It is stopped by leaveMsg's empty-text branch, by its
                    // request callbacks, or by loaderFail when Msg is null.
                    getCusLoaderDialog().startProgress(tv_leavemsg);
                    leaveMsg();
                }else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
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
        // When Net.getNetworkState is not 0, only the halves that webParams is still missing are
        // reloaded, so an already loaded template or data set is not fetched again.
        if(Net.getNetworkState(this)!=0){
            if(StringUtils.strIsNull(webParams.getJsHtml())) {
                loaderDataByDataUrl();
            }
            if(StringUtils.strIsNull(webParams.getJsData())) {
                loaderData();
            }
        }else{
            CustomToast customToast= new CustomToast(this);
            customToast.showShortMsg("请检查网络状态！");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that Competence can call back applyCompetenceSuss or
        // applyCompetenceFailure.
        competence.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The listener sees the text before the deletion is applied. After "@Tom:  " loses its
        // extra space to one DEL, the next DEL finds "@Tom: " equal to unick and clears it all,
        // and the reply target with it: the next message is a plain one. Returning false keeps
        // normal key handling.
        if (keyCode == KeyEvent.KEYCODE_DEL){
            TestUtils.sys("执行了删除操作------------");
           safter=edit_leavemsg.getText().toString();
            TestUtils.sys("safter---->>"+safter);
            if(safter.equals(unick)){
                edit_leavemsg.setText("");
                unick="";
            }

        }
        return false;
    }

    private void callPhone(String url) {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // The URL is lowercased so a "TEL:" link becomes a "tel:" URI. The dialer shows it only
        // after CALL_PHONE is granted, and the user places the call.
        intent.setData(Uri.parse(url.toLowerCase()));
        startActivity(intent);

    }

    @Override
    public void applyCompetenceSuss(int requse) {
        // Only request code 22, from a tel: link, is handled. Any other code is ignored.
        switch (requse){
            case 22:
                callPhone(callurl);
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(List<String> pers, int requse) {
        switch (requse){
            case 22:
                // Explains that the phone permission is needed to call, and offers to open the
                // app's permission settings.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml("<font color=red>拨打电话</font>需要 <font color=red>电话的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The app details settings page is opened only on API 23 and
                                // above. On older versions the button just dismisses the dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
                break;
        }
    }
}
