/*
 * Fills the cache for the home, help, resettlement, broadcast and personal screens by calling
 * loader once per endpoint when Loader runs. Each call checks the local store first and posts only
 * when the lookup is empty. Static pages and fixed lists pass -1 as the cache time, while the
 * paged feeds pass Profiles.dataTime and ask for page 1. Every request shares one listener that
 * only reports whether the result code was 0.
 */
package com.privorix.mzj.http;

import android.content.Context;

import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.Profiles;

import java.util.HashMap;
import java.util.Map;

public class CustomAppLoader extends BaserLoaderSer {

    private ReListener appRelistener;

    @Override
    public void Loader(final Context context) {


        // The listener is kept in a field and reused by every call below. Its return value is true
        // only for code 0, and it does nothing with the data itself.
        appRelistener = new ReListener(context) {
            @Override
            public boolean result(int code, boolean isCache, Object obj, String sourceStr) {
                boolean isOk = false;
                if (code == 0) {
                    isOk = true;
                }
                return isOk;
            }
        };
        /*
        * 首页轮播图片
        * */
        loader("/app/Homeapp/home_img.json", null, "arr", -1, appRelistener);
        /*
        * 帮助中心
        * 图片
        * */
        loader("/pro/home/help_home.html", null, null, -1, appRelistener);
        /*
        * 安置区
        * */
        loader("/app/Homeapp/station.json", null, "arr", -1, appRelistener);
        /*
        * 附近乡镇
        * */
        loader("/app/homeapp/town.json", null, "ob", -1, appRelistener);
        /*
        * 安置区新闻
        * */
        loader("/pro/home/station_news.html", null, null, -1, appRelistener);
        /*
        * 活动详情
        * */
        loader("/pro/home/act_info.html", null, null, -1, appRelistener);
        /*
        * 小广播详情 消息
        * */
        loader("/pro/Home/msg_info.html", null, null, -1, appRelistener);
        /*
        * 小广播详情 消息 的回复
        * */
        loader("/pro/home/msg_detail.html", null, null, -1, appRelistener);
        /*
        *
        * 民主议事详情
        * */
        loader("/pro/Home/accord_info.html", null, null, -1, appRelistener);
        /*
        * 首页新闻信息
        * */
        loader("/pro/home/news_info.html", null, null, -1, appRelistener);
        /*
        * 首页功能
        * */
        Map<String, String> mapHelp = new HashMap<String, String>();
        // cid 6 is sent as a string because the map holds only strings. map1 below sends the same
        // value.
        mapHelp.put("cid", String.valueOf(6));
        loader("/pro/home/helper.html", mapHelp, null, -1, appRelistener);

        /*
        * 首页安置区列表
        * */
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("cid", String.valueOf(6));
        loader("/app/homeapp/station_news.json", map1, "arr", -1, appRelistener);

        /*
        * 小广播
        * */
        Map<String, String> map2 = new HashMap<String, String>();
        // page, tid and tyid are all sent as strings. This feed and the ones after it use
        // Profiles.dataTime as the cache time instead of -1.
        map2.put("page", "1");
        map2.put("tid", "0");
        map2.put("tyid", "0");
        loader("/app/Homeapp/get_message.json", map2, "arr", Profiles.dataTime, appRelistener);

        /*
         * 活动动态
         */
        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("page", "1");
        loader("/app/Homeapp/activity.json", map3, "arr", Profiles.dataTime, appRelistener);


        /*
         * 民主议事
         */
        Map<String, String> map4 = new HashMap<String, String>();
        map4.put("page", "1");
        loader("/app/homeapp/msg_publicity.json", map4, "arr", Profiles.dataTime, appRelistener);

        /*
        *民主议事
        */
        Map<String, String> map5 = new HashMap<String, String>();
        map5.put("page", "1");
        loader("/app/Homeapp/accorder.json", map5, "arr", Profiles.dataTime, appRelistener);

        /*
         * 民主议事
        * */
        Map<String, String> map6 = new HashMap<String, String>();
        map6.put("page", "1");
        loader("/app/Homeapp/accorder.json", map6, "arr", Profiles.dataTime, appRelistener);

        /*
        * 我的消息
        * */
        loader("/pro/user/my_message.html", null, null, -1, appRelistener);
        /*
        * 我的之帮助信息
        * */
        loader("/pro/user/my_helpinfo.html", null, null, -1, appRelistener);
        /*
        * 系统消息
        * */
        loader("/pro/user/sys_alert.html", null, null, -1, appRelistener);
        /*
        * 系统消息
        * */
        loader("/app/userapp/sys_alert.json", null, null, -1, appRelistener);


    }

}
