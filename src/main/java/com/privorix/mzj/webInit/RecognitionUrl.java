/*
 * Decides whether a URL requested inside the app's web pages is handled natively instead of loaded
 * in place. loadingUrl and bannerUrl send one fixed site root to the system browser. Any other URL
 * is reduced with StringUtils.getJumpUrl, and returnJumpType maps that path to a type code. Each
 * code either starts a native activity or opens a web activity. For web targets, a DataUrl holds
 * the page template, its data path and the script function to call. It comes from the caller or is
 * built from defaults and titled by getTitle, then handed over through AppConfig.setWebMsgs under
 * the lowercased path before the activity starts.
 */
package com.privorix.mzj.webInit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.MyVolunteerActivity;
import com.privorix.mzj.activity.PayMsgActivity;
import com.privorix.mzj.activity.SileWebActivity;
import com.privorix.mzj.activity.UserCompMsgActivity;
import com.privorix.mzj.activity.WebActivity;
import com.privorix.mzj.activity.WebActivity_banner;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.MapUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;

import java.util.HashMap;
import java.util.Map;

public class RecognitionUrl {

    /**
     * <p>功能描述：识别Url</p>
     * <p>参数说明：</p>
     * <p>context：传入的Context</p>
     * <p>url：传入的Url</p>
     * <p>返回：如果有定制返回true，否则返回false</p>
     */
    public static boolean loadingUrl(Context context, String url, DataUrl dataUrl) {
        // Returns true whenever the URL was taken over (browser, activity or web screen started)
        // and false when the path type is unknown, so the caller can let its WebView load the URL
        // itself. url must not be null, as it is lowercased straight away. A non-null dataUrl is
        // used unchanged, including its title; defaults and the title from the URL's query are
        // applied only when it is null.
        boolean jump = false;
        TestUtils.sys("-----RecognitionUrl--------loadingUrl--------->" + url);
        // The comparison is on the lowercased URL, so only this exact site root with its trailing
        // slash, in any letter case, goes to the external browser.
        if(url.toLowerCase().equals("http://www.charity.example/")) {
            transToSysWeb(context,url);
            jump = true;
        }else {
            // jumpurl is what gets classified and what keys the stored DataUrl, while the full url
            // is still what getTitle reads parameters from.
            String jumpurl = StringUtils.getJumpUrl(url);
            // An unmatched path gives -1, which no case handles, leaving jump false.
            switch (returnJumpType(jumpurl)){
                case 0:
                    //监听跳转到救助站
                    TestUtils.sys("跳转到救助站--------------------");
                    jump=true;
                    // A passed-in DataUrl already carries its template, data path and title, so
                    // nothing here overrides it; getTitle also writes the remaining query
                    // parameters into the new DataUrl's data map.
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/home/station_news.html","/app/homeapp/station_news.json","Home.station_news.V.create","arr");
                        // The title comes from the cname parameter, falling back to the default
                        // label when that parameter is absent or empty.
                        getTitle(url,"cname","救助站",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 1:
                    //监听跳转到消息公示西详情界面
                    TestUtils.sys("跳转到信息公示西详情界面--------------------");
                    jump=true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/Home/msg_info.html","/app/homeapp/msg_info.json","Home.msg_info.V.create","ob");
                        getTitle(url,"pname","详情",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 2:
                    //监听跳转到支付界面
                    TestUtils.sys("跳转到支付界面--------------------");
                    jump=true;
                    // Payment is a native screen, so no DataUrl is built and the URL's parameters
                    // are not passed on.
                    AppConfig.transActivity(context,PayMsgActivity.class,false);
                    break;
                case 3:
                    //监听跳转到关爱活动
                    TestUtils.sys("跳转到关爱活动--------------------");
                    jump=true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/home/act_info.html" ,"/app/homeapp/act_info.json","Home.act_info.V.create","ob");
                        getTitle(url,"acname","详情",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 4:
                    //我的活动
                    jump=true;
                    LoaderTypeManager.setAllUrlType("/app/Userapp/my_act.json",Loader.DEFLAUT);
                    AppConfig.transActivity(context,MyVolunteerActivity.class,false);
                    break;
                case 5:
                    //监听跳转到文章详情
                    TestUtils.sys("跳转到文章详情--------------------");
                    jump = true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/home/news_info.html","/app/homeapp/new_info.json","Home.news_detail.V.create","ob");
                        getTitle(url,"artitle","文章详情",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 6:
                    //监听跳转到物资流向
                    TestUtils.sys("跳转到物资流向--------------------");
                    jump = true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/home/msg_detail.html","/app/homeapp/msg_detail.json","Home.msg_detail.V.create","ob");
                        getTitle(url,"artitle","详情",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 7:
                    //监听跳转到指定志愿者
                    TestUtils.sys("跳转到志愿者详情--------------------");
                    jump = true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/Home/accord_info.html","/app/Homeapp/accord_info.json","Home.accord_info.V.create","ob");
                        getTitle(url,"artitle","志愿者详情",dataUrl);
                    }
                    // Volunteer details are the only type opened in SileWebActivity rather than
                    // WebActivity.
                    transToSiledWeb(context,jumpurl,dataUrl);
                    break;
                case 8:
                    //监听跳转到公益伙伴
                    TestUtils.sys("跳转到公益伙伴--------------------");
                    jump = true;
                    if(dataUrl==null){
                        // Unlike the other defaults, this one reuses the station_news data path
                        // with a different template and script function.
                        dataUrl = new DataUrl("/pro/home/helper.html","/app/homeapp/station_news.json","Homewap.helper.V.create","arr");
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("cid",String.valueOf(6));
                        getTitle(url,"artitle","公益伙伴",dataUrl);
                        // getTitle clears the html map, so the cid parameter must be set after it;
                        // swapping these two calls would lose it.
                        dataUrl.setHtmlmap(map);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 9:
                    //监听跳转到我的求助
                    TestUtils.sys("跳转到我的求助--------------------");
                    jump = true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/user/my_needinfo.html","/app/userapp/need_info.json","Home.msg_info.V.create","arr");
                        getTitle(url,"pname","发布详情",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 10:
                    //监听跳转到我的志愿者详情界面
                    TestUtils.sys("跳转到我的志愿者详情界面--------------------");
                    jump=true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/user/my_message.html","/app/userapp/my_message.json","User.my_message.V.create","ob");
                        getTitle(url,"vname","我的回复",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                // Codes 11 and 12 follow the same pattern as the other web targets: a default
                // DataUrl only when none was given, then WebActivity.
                case 11:
                    jump = true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/user/sys_alert.html","/app/userapp/sys_alert.json","User.sys_alert.V.create","ob");
                        getTitle(url,"sname","系统提醒",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                case 12:
                    jump = true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/user/my_helpinfo.html","/app/userapp/my_helpinfo.json","Home.msg_info.V.create","ob");
                        getTitle(url,"pname","救助详情",dataUrl);
                    }
                    transToWeb(context,jumpurl,dataUrl);
                    break;
                // The login and user-info screens are native and take no DataUrl.
                case 13:
                    jump = true;
                    AppConfig.transActivity(context,LoginActivity.class,false);
                    break;
                case 14:
                    jump = true;
                    AppConfig.transActivity(context,UserCompMsgActivity.class,false);
                    break;
            }
        }
        return jump;
    }

    /**
     * Narrower variant for banner taps. The same site root goes to the system browser, but of the
     * recognized paths only activity details (code 3) is handled, opened in WebActivity_banner.
     * The log tag is shared with loadingUrl.
     */
    public static boolean bannerUrl(Context context, String url, DataUrl dataUrl) {
        boolean jump = false;
        TestUtils.sys("-----RecognitionUrl--------loadingUrl--------->" + url);
        if(url.toLowerCase().equals("http://www.charity.example/")) {
            transToSysWeb(context,url);
            jump = true;
        }else {
            String jumpurl = StringUtils.getJumpUrl(url);
            // Any code other than 3, including ones loadingUrl handles such as payment, falls
            // through with jump still false.
            switch (returnJumpType(jumpurl)) {
                case 3:
                    //监听跳转到关爱活动
                    TestUtils.sys("跳转到关爱活动--------------------");
                    jump=true;
                    if(dataUrl==null){
                        dataUrl = new DataUrl("/pro/home/act_info.html" ,"/app/homeapp/act_info.json","Home.act_info.V.create","ob");
                        getTitle(url,"acname","详情",dataUrl);
                    }
                    transToWeb_banner(context,jumpurl,dataUrl);
                    break;
            }
        }
        return jump;
    }

    /**
     * Maps a path to its type code after lowercasing, so matching ignores case; e.g.
     * "/Pro/Home/Accord_Info.html" gives 7. The numbers only need to agree with the cases in
     * loadingUrl and bannerUrl. Any other string, including a path still carrying a query string,
     * gives -1.
     */
    private static int returnJumpType(String url) {
        switch (url.toLowerCase()){
            //救助站     /pro/home/station_news.html
            case "/pro/home/station_news.html":
                return 0;
            //信息公示详情
            case "/pro/home/msg_info.html":
                return 1;
            case "/denglu.html":
                return 13;
            //支付界面
            case "/zhifu.html":
                return 2;
            case "/wsxx.html":
                return 14;
            //关爱活动
            case "/pro/home/act_info.html":
                return 3;
            case "/wdhd.html":
                return 4;
            //文章详情
            case "/pro/home/news_info.html":
                return 5;
            //物资详情
            case "/pro/home/msg_detail.html":
                return 6;
            case "/pro/home/accord_info.html":
                return 7;
            case "/pro/home/helper.html":
                return 8;
            //我的救助
            case "/pro/user/my_needinfo.html":
                return 9;
            //我的志愿者
            case "/pro/user/my_message.html":
                return 10;
            //系统提醒
            case "/pro/user/sys_alert.html":
                return 11;
            case "/pro/user/my_helpinfo.html":
                return 12;
        }
        return -1;
    }

    /**
     * Receives every resource URL the WebView loads and only logs it.
     */
    public static void resource(Context context,String url){
        TestUtils.sys("-----resource----------------->" + url);
        switch (url){
        }
    }

    /**
     * setWebMsgs runs before startActivity, so the DataUrl is stored before the activity is
     * launched. Only the lowercased path travels in the Intent under "webmsgkey", and it is the
     * same string the DataUrl is stored under.
     */
    private static void transToWeb(Context context, String jumpurl, DataUrl dataUrl){
        AppConfig.setWebMsgs(jumpurl.toLowerCase(),dataUrl);
        Intent it = new Intent(context, WebActivity.class);
        it.putExtra("webmsgkey",jumpurl.toLowerCase());
        context.startActivity(it);
    }

    /**
     * Same hand-over as transToWeb, differing only in the target activity WebActivity_banner.
     */
    private static void transToWeb_banner(Context context, String jumpurl, DataUrl dataUrl){
        AppConfig.setWebMsgs(jumpurl.toLowerCase(),dataUrl);
        Intent it = new Intent(context, WebActivity_banner.class);
        it.putExtra("webmsgkey",jumpurl.toLowerCase());
        context.startActivity(it);
    }

    /**
     * Same hand-over as transToWeb, differing only in the target activity SileWebActivity.
     */
    private static void transToSiledWeb(Context context, String jumpurl, DataUrl dataUrl){
        AppConfig.setWebMsgs(jumpurl.toLowerCase(),dataUrl);
        Intent it = new Intent(context, SileWebActivity.class);
        it.putExtra("webmsgkey",jumpurl.toLowerCase());
        context.startActivity(it);
    }

    private static void transToSysWeb(Context context,String url){
        Uri uri = null;
        if(!url.contains("http://")) {
            uri = Uri.parse("http://" + url);
        }else{
            uri = Uri.parse(url);
        }
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        context.startActivity(it);
    }

    //获取标题
    private static void getTitle(@NonNull String url, @NonNull String titleKey, @NonNull String defValue, @NonNull DataUrl dataUrl){
        // Moves the title out of the URL's parameter map. The value under titleKey is
        // UTF-8-decoded into the title, and that key is removed so the remaining parameters become
        // the DataUrl's data map. Without the key, or when the decoded value is empty, defValue is
        // the title; e.g. with no cname parameter the station screen is titled 救助站. Mutates
        // dataUrl and returns nothing.
        Map<String,String> map = MapUtils.changUrlToMap(url);
        String markTitle = defValue;
        if(map.containsKey(titleKey)){
            markTitle = StringUtils.urlDecodingUtf8(map.get(titleKey));
            map.remove(titleKey);
        }
        if(StringUtils.strIsNull(markTitle))
            markTitle = defValue;
        // The html map is reset to null on every call, so callers that need html parameters must
        // set them afterwards, as the helper case does.
        dataUrl.setHtmlmap(null);
        dataUrl.setDatamap(map);
        dataUrl.setTitle(markTitle);
    }
}
