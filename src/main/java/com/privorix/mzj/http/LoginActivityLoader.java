/*
 * Preloads the personal-centre lists through the cached loader, each with Profiles.dataTime as the
 * cache time and the "arr" parser. The token is read from CustomApp when Loader runs, so the
 * requests carry whatever token is current at that moment.
 */
package com.privorix.mzj.http;

import android.content.Context;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.Profiles;

import java.util.HashMap;
import java.util.Map;

public class LoginActivityLoader extends BaserLoaderSer {

    private ReListener appRelistener;

    @Override
    public void Loader(final Context context) {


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
        * 个人中心活动动态
        * */
        Map<String, String> mapact = new HashMap<String, String>();
        mapact.put("page", "1");
        mapact.put("token", CustomApp.getToken());
        loader("/app/Userapp/my_act.json", mapact, "arr", Profiles.dataTime, appRelistener);
        /*
        * 个人中心用户提议
        * */
        loader("/app/userapp/my_issue.json", mapact, "arr", Profiles.dataTime, appRelistener);
        /*
        * 个人中心用户留言
        * */
        Map<String, String> mapme = new HashMap<String, String>();
        mapme.put("token", CustomApp.getToken());
        loader("/app/userapp/my_message.json", mapme, "arr", Profiles.dataTime, appRelistener);
        /*
        * 个人中心 查看发布的帮助
        * */
        loader("/app/Userapp/my_help.json", mapact, "arr", Profiles.dataTime, appRelistener);
    }
}
