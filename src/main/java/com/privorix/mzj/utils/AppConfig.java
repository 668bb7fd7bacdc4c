/*
 * Holds app-wide static state and helpers: image loader options, a preferences wrapper created on
 * first use, one-shot hand-off maps for passing data between screens, a pay message bean, activity
 * navigation and the installed version name. The hand-off getters remove the entry they return, so
 * a second read of the same key gives null until something is stored again. Keys are jump urls or
 * simple class names, so two classes with the same simple name share one slot. None of this state
 * is synchronized, so callers are expected to use it from one thread.
 */
package com.privorix.mzj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.IVBean;
import com.privorix.mzj.customView.PayMsgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置文件
 */

public class AppConfig {
    //定义全局变量，网页跳转需要参数的
    private static Map<String,DataUrl> webMsgs=new HashMap<>();
    //页面跳转数据，仅跳转一次
    private static Map<String, List<IVBean>> transSet=new HashMap<String, List<IVBean>>();
    /**
     * Built on the first getSp call from CustomApp's application context, under the preferences
     * name "mzjsp".
     */
    private static SpDataWR sp;
    /**
     * Keyed by simple class name; setUpData fills it and getUpData empties it one key at a time.
     */
    private static Map<String,Map<String,Object>> transmap=new HashMap<String,Map<String,Object>>();
    private static PayMsgBean payMsgBean;

    /**
     * 全局获取DisplayImageOptions
     * @return
     */
    public static DisplayImageOptions  getImagloaderOptions(int defimgres){
        // Adds a drawable to show when a load fails; RGB_565 uses 2 bytes per pixel instead of the
        // 4 used by ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnFail(defimgres)  //加载失败时显示该图片，自己放在drawable里面的
                .cacheInMemory(true)//缓存用
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
    }
    /**
     * 全局获取DisplayImageOptions
     * @return
     */
    public static DisplayImageOptions  getImagloaderOptions(){
        // The same options without a failure image, so a failed load shows nothing.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)//缓存用
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
    }

    /**
     * 全局SP
     * @return
     */
    public static SpDataWR getSp(){
        if(sp==null){
            sp=new SpDataWR(CustomApp.getAppcontext(),"mzjsp");
        }
        return sp;
    }
    /**
     * 跳转
     * @param context
     * @param aClass
     */
    public static void  transActivity(Context context,Class<?> aClass,boolean isf){
        // The new activity starts before the current one finishes. When isf is true the context
        // must be an Activity, because it is cast to call finish, and a non-Activity context
        // throws ClassCastException.
        TestUtils.sys("开支跳转---->>to"+aClass);
        Intent intent=new Intent(context,aClass);
        context.startActivity(intent);
        if(isf) ((Activity)context).finish();
    }

    public static PayMsgBean getPayMsgBean() {
        return payMsgBean;
    }

    public static void setPayMsgBean(PayMsgBean payMsgBean) {
        AppConfig.payMsgBean = payMsgBean;
    }

    /**
     * 获取并移除跳转页面带上的数据
     * @param jumpurl
     * @return
     */
    public static DataUrl getWebMsg(String jumpurl){
        // After setWebMsgs("a", d), the first getWebMsg("a") returns d and the second returns
        // null.
        DataUrl dataUrl=null;
        if(webMsgs.containsKey(jumpurl)){
            dataUrl=webMsgs.get(jumpurl);
            webMsgs.remove(jumpurl);
        }

        return dataUrl;
    }

    public static void setWebMsgs(String jumpurl,DataUrl dataMsgs){
        webMsgs.put(jumpurl,dataMsgs);
    }
    /**
     * 页面到页面，传输数据（Class key）
     * @param classnmae
     * @param beanSet
     */
    public static void transSetMsg(String classnmae,List<IVBean> beanSet){
        // getSetMsg looks up aClass.getSimpleName(), so callers must pass the target's simple
        // class name here; a later call with the same name replaces the earlier list.
        transSet.put(classnmae,beanSet);
    }

    /**页面到页面，传输数据（Class key）
     * @param aClass
     * @return
     */
    public static List<IVBean> getSetMsg(Class<?> aClass){
        // Read once: the entry is removed, and an absent class gives null.
        List<IVBean> list=null;
        if(transSet.containsKey(aClass.getSimpleName())){
            list=transSet.get(aClass.getSimpleName());
            transSet.remove(aClass.getSimpleName());
        }
        return list;
    }
    /**
     * True while an entry is waiting for the class's simple name, even when the stored map is
     * null.
     */
    public static boolean isUp(Class aClass){

        return transmap.containsKey(aClass.getSimpleName());
    }
    /**
     *页面到页面，传输数据
     * @param aClass
     * @return
     */
    public static Map<String,Object> getUpData(Class aClass){
        // Uses isUp first, so a missing key gives null; a found entry is removed after reading, so
        // it can be read only once.
        Map<String,Object> data=null;
        if(isUp(aClass)){
            data=transmap.get(aClass.getSimpleName());
            transmap.remove(aClass.getSimpleName());
        }
        return data;
    }

    public static void setUpData(String name,Map<String,Object> data){

        // name must equal the target class's simple name, or getUpData never finds the data.
        transmap.put(name,data);
    }
    /**
     * 获取版本
     * @return
     */
    public  static  String getVersion(Context context){
        // 获取软件版本号
        String version=null;
        // Any failure to look up the package gives null instead of an exception.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version=pi.versionName;
        } catch (Exception e) {
            version=null;
        }
        return version;
    }


}
