/*
 * Checks a server JSON result for a newer page template and a newer app version. It works through
 * a singleton created on first use, which keeps the latest caller's context and the download url.
 * upApp first compares the template number with the stored one; when the server's is higher, it
 * clears the local database and forces the CustomApp loader to run. It then saves the new template
 * number and compares dotted version strings as integers. When the server is ahead, it shows a
 * dialog whose confirm button opens the download url in a browser. Toasts appear only when isToast
 * is true.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.SignDialog;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.server.LoaderServer;

import org.json.JSONObject;

/**
 * 系统工具
 */
public class AppUtils {
    private static AppUtils appUtils;
    private Context context;
    private String url;
    /**
     * Static result of the last version check: true only when an update dialog was shown, false on
     * every other outcome.
     */
    public static boolean isUpdate=false;


    /**
     * Creates the instance at most once but replaces its context on every call, so later toasts
     * and dialogs use the most recent caller's context.
     */
    public static AppUtils Singleton(Context context){
        if(appUtils==null){
            synchronized (AppUtils.class){
                if(appUtils==null){
                    appUtils= new AppUtils();
                }
            }
        }
        appUtils.setContext(context);
        return appUtils;
    }

    /**
     * 检测APP最新版本和页面的最新版本
     * @param result
     * @param isToast
     */
    public  void upApp(JSONObject result, boolean isToast){
        // Order matters: upAppVersion overwrites the stored template number, so running it first
        // would make the page check always see equal values.
        upAppWebHtml(result,isToast);
        upAppVersion(result,isToast);
    }

    /**
     * 页面更新
     * @param result
     */
    private  void upAppWebHtml(JSONObject result, boolean isToast){
        // A missing or non-numeric server template skips the page update entirely.
        String tptver=JsUtils.getValueByName("template",result);//模板版本
        if(StringUtils.isNumeric(tptver)){
           String tpt= (String) AppConfig.getSp().getObject("template","0","s");
           // A non-numeric stored value counts as 0, so any positive server template triggers an
           // update.
           if(!StringUtils.isNumeric(tpt)) tpt="0";
            TestUtils.sys("tptver---->"+tptver);
            TestUtils.sys("tpt----->"+tpt);
            int itpt=Integer.valueOf(tpt);
            int itptver=Integer.valueOf(tptver);
            TestUtils.sys("-------itpt-------------->version------>"+itpt);
            TestUtils.sys("-------itptver-------------->version------>"+itptver);
            // Example: stored 3 and server 4 gives 3<4, so the update runs; stored 4 and server 4
            // does nothing.
            if(itpt<itptver){
                //跟新页面: cached templates are dropped and the template loader runs again at once, past its throttle
                     new MSqlDataBase(CustomApp.getAppcontext()).deleteAllTestData();
                     AppConfig.getSp().putObject("uptime"+CustomApp.class.getSimpleName(),"","s");
                     LoaderServer.startServer(CustomApp.getAppcontext(),CustomApp.class);
            }
        }


    }

    /**
     * APP更新
     * @param result
     */
    private void upAppVersion(JSONObject result, boolean isToast){
        String serverVersion=JsUtils.getValueByName("versions",result);//服务器版本
        String localVersion=getVersion();//本地版本
        String template=JsUtils.getValueByName("template",result);//模板版本
        // Saved before any version check, even when that check then ends early; upAppWebHtml
        // compares against this value on the next call.
        AppConfig.getSp().putObject("template",template,"s");

        // A missing server version, or a failed local lookup, counts as no new version.
        if(StringUtils.strIsNull(serverVersion) || StringUtils.strIsNull(localVersion)){
              if(isToast) new CustomToast(appUtils.getContext()).showShortMsg("未查找到新版本！");
                isUpdate=false;
            return;
        }

        // Both strings must pass isVersion; otherwise the check ends as an error with isUpdate
        // false.
        if(StringUtils.isVersion(serverVersion) && StringUtils.isVersion(localVersion)){
              int sVersion=changVersionToInt(serverVersion);
              int lVersion=changVersionToInt(localVersion);
              TestUtils.sys("服务器版本---->>"+sVersion);
              TestUtils.sys("安装版本---->>"+lVersion);
              // Equal versions count as up to date.
              if(lVersion>=sVersion){
                  //不更新
                  if(isToast) new CustomToast(appUtils.getContext()).showShortMsg("当前已是最新版本！");
                     isUpdate=false;
              }else{
                  String url =JsUtils.getValueByName("url",result);
                  if(StringUtils.strIsNull(url)){
                      if(isToast) new CustomToast(appUtils.getContext()).showShortMsg("检查更新失败！");
                        isUpdate=false;
                  }else{
                      // A url that does not contain "http" is treated as a path on the update
                      // host.
                      if(!url.contains("http")){
                          url="http://updates.example"+url;
                      }
                      isUpdate=true;
                      TestUtils.sys("isUpdate---->>"+isUpdate);
                      // Stored on the instance because the dialog's confirm button reads the url
                      // field only when clicked.
                      appUtils.setUrl(url);
                      appUtils.showUpDialog(serverVersion);
                      //提示更新
                  }
             }

        }else{
            if(isToast) new CustomToast(appUtils.getContext()).showShortMsg("更新数据出错！");
            isUpdate=false;
            return;
     }


    }


    /**
     * 更新APP
     * @param serverVersion
     */
    private void showUpDialog(String serverVersion) {
        // The server version is shown in red through HTML markup.
        Spanned msg = Html.fromHtml( "检查到新版本  <font color=red>v"+serverVersion+"</font> 是否需要更新？");
        SignDialog.Builder builder=new SignDialog.Builder(appUtils.getContext());
        builder.setTitle("版本更新");
        builder.setMessage(msg);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads the url field at click time, so a later check that stores a new url
                // changes where a dialog already on screen leads.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                appUtils.getContext().startActivity(it);

            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * 将版本号辙为数字
     * @param numver
     * @return
     */
    private  int changVersionToInt(String numver){
        // Removes the dots and reads what is left as one integer: "1.2.3" becomes 123. Order
        // follows these integers, so "1.10" (110) ranks above "2.1" (21). A non-numeric result
        // gives -1.
        String strend=numver;
            String  regex = "\\.";
            strend = strend.replaceAll(regex, "") ;
            if(StringUtils.isNumeric(strend)){
                return Integer.valueOf(strend);
            }else{
                return -1;
            }

    }

    /**
     * 获取版本
     * @return
     */
    private  String getVersion(){
        // 获取软件版本号
        String version=null;
        // Same lookup as AppConfig.getVersion, but on the singleton's stored context; a failure
        // gives null, which upAppVersion reports as no new version.
        try {
            PackageManager pm = appUtils.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appUtils.getContext().getPackageName(), 0);
            version=pi.versionName;
        } catch (Exception e) {
             version=null;

        }
        return version;
    }

    public static AppUtils getAppUtils() {
        return appUtils;
    }

    /**
     * Replaces the shared instance that Singleton returns; the next Singleton call creates a new
     * one if this is null.
     */
    public static void setAppUtils(AppUtils appUtils) {
        AppUtils.appUtils = appUtils;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static boolean isUpdate() {
        return isUpdate;
    }

    public static void setIsUpdate(boolean isUpdate) {
        AppUtils.isUpdate = isUpdate;
    }
}
