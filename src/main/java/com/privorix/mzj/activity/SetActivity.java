/*
 * Implements the settings screen: it shows the current cache size, clears caches, opens the about
 * page, checks for an app update and logs the user out. onCreate runs the Init steps in a fixed
 * order. viewInit must come before listenerInit and data_viewInit, because those two read the view
 * fields it assigns. Logging out takes three steps: a confirmation sheet, then a server request,
 * and only on success the clearing of the stored user, token and session cookies.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.SheetDialog;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.AppUtils;
import com.privorix.mzj.utils.ClearData;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class SetActivity extends BaseActivity implements Init,View.OnClickListener,CompoundButton.OnCheckedChangeListener{


    private ImageView img_set_back;
    private RelativeLayout tv_set_clean;
    private TextView tv_set_about;
    private TextView tv_set_update;
    private TextView tv_num_clean;
    private TextView tv_set_out;


    /**
     * Created in viewInit and reused by clearCache, so clearCache must not run before viewInit.
     */
    private CustomToast customToast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        myOncreate(savedInstanceState);
        dataInit();
        // Runs before listenerInit and data_viewInit, which dereference the fields it assigns.
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {

    }

    @Override
    public void viewInit() {
        img_set_back= (ImageView) findViewById(R.id.img_set_back);
        tv_set_clean= (RelativeLayout) findViewById(R.id.tv_set_clean);
        tv_set_about= (TextView) findViewById(R.id.tv_set_about);
        tv_set_update= (TextView) findViewById(R.id.tv_set_update);
        tv_num_clean= (TextView) findViewById(R.id.tv_num_clean);
        tv_set_out= (TextView) findViewById(R.id.tv_set_out);
        customToast=new CustomToast(this);

    }

    @Override
    public void listenerInit() {
        img_set_back.setOnClickListener(this);
        tv_set_clean.setOnClickListener(this);
        tv_set_about.setOnClickListener(this);
        tv_set_update.setOnClickListener(this);
        tv_set_out.setOnClickListener(this);
    }


    @Override
    public void data_viewInit() {
        // ClearData computes the cache size for this context, with null as its second argument.
        // The same call is repeated at the end of clearCache so the label shows the size left
        // after clearing.
        ViewUtils.setTextViewText(tv_num_clean, ClearData.getTotalCacheSize(this,null));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids registered in listenerInit. A click from any other view falls
        // through without action.
        switch (v.getId()){
            case R.id.img_set_back:
                finishOperation();
                break;
            case R.id.tv_set_clean:
                clearCache();
                break;
            case R.id.tv_set_about:
                AppConfig.transActivity(this,AboutUsActivity.class,false);
                break;
            case R.id.tv_set_update:
                upApp();
                break;
            case R.id.tv_set_out:
            outlogin();
                break;
        }
    }



    private void upApp() {
        TestUtils.sys("------------------->添加软件更新的代码！");
        // Only code 0 passes the response, cast to JSONObject, to AppUtils.upApp with true. The
        // callback returns true for code 0 and false for every other code.
        UserHttp.upDateApp(new ReListener(this) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                TestUtils.sys("checkUpdate----->"+result.toString());
                boolean isOperat=true;
                if(code== 0){//请求成功
                    AppUtils.Singleton(SetActivity.this).upApp((JSONObject) result,true);
                }else{
                    isOperat=false;
                }
                return isOperat;
            }
        });
    }

    private void clearCache() {
        // Clears in this order: the file caches through ClearData, then every row removed by
        // deleteAllTestData, then a new X5 WebView on the application context loads
        // Profiles.webInitUrl with the current token appended.
        ClearData.clearAllCache(this,null);
        MSqlDataBase mSqlDataBase=new MSqlDataBase(this);
        mSqlDataBase.deleteAllTestData();
        WebView webView=new WebView(CustomApp.getAppcontext());
        webView.loadUrl(Profiles.webInitUrl+CustomApp.getToken());
        customToast.showShortMsg("已清除本软件的缓存数据！");
        // Re-reads the size after clearing, so the label matches what is left on disk.
        ViewUtils.setTextViewText(tv_num_clean, ClearData.getTotalCacheSize(this,null));
    }

    @Override
    protected boolean finishOperation() {
        // Closes the screen and reports the back action as handled by returning true.
        finish();
        return true;
    }

    @Override
    protected void netCon() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Only logs. No view in this class registers this listener.
        if (isChecked) {
            TestUtils.sys("打开开关。。。。。。。。。。。。。");
        } else {
            TestUtils.sys("关闭开关。。。。。。。。。。。。。");
        }
    }
    private void outlogin() {
        // The back key cannot cancel the sheet, but a touch outside it can. The upper entry calls
        // loginOut, and the lower entry has an empty handler.
        new SheetDialog(this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setTxt_dialogUp("确认退出",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginOut();
                    }
                })
                .setTxt_dialogDown("继续浏览",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
    public  void loginOut(){
        // Progress is anchored on the logout button and is stopped in the callback whatever the
        // response code.
        getCusLoaderDialog().startProgress(tv_set_out);
        UserHttp.loginout(new ReListener(this) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                getCusLoaderDialog().stopProgress();
                CustomToast toast=new CustomToast(getContext());
                if(code== 0){
                    // On success the user object is dropped and the token set to "". The cookie
                    // sync manager has to be created before getInstance is used. The X5 session
                    // cookies are then removed and the screen closes. On failure all state is
                    // kept.
                    CustomApp.setUserMsg(null);
                    CustomApp.setToken("");
                    CookieSyncManager.createInstance(CustomApp.getAppcontext());
                    CookieSyncManager.getInstance().startSync();
                    CookieManager.getInstance().removeSessionCookie();
                    toast.showShortMsg("退出成功！");
                    SetActivity.this.finish();
                }else{
                    toast.showShortMsg("退出失败，请检查网络！");
                }
                // Returns true for both success and failure.
                return true;
            }
        });
    }
}
