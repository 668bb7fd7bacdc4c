/*
 * Static wrappers around the client inherited from BaseHttp, each posting to one fixed endpoint on
 * api.example. Parameters go either as form fields or, in several calls, as a token appended to
 * the query string. Every transport failure reports code 5001 to the ReListener. Every successful
 * body is handed to BaseHttp.getResult with false as its second argument and a type tag, which is
 * "ob", "s" or the caller's own. Several methods check their input first and answer locally with
 * code 1, 5002 or 5003 without sending anything.
 */
package com.privorix.mzj.http;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.MapUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class UserHttp extends BaseHttp {

    /**
     * 用户登录
     *
     * @param umobild
     * @param ucode
     * @param reListener
     */
    public static void login(String umobild, String ucode, final ReListener reListener) {
        TestUtils.sys("login");
        RequestParams params = new RequestParams();
        params.add("umobile", umobild);
        params.add("code", ucode);
        final String url = "http://api.example/app/Userapp/login.json";
        TestUtils.sys("login-ur---->>" + url);

        // The reply is parsed as an object ("ob"), unlike the "s" replies of most other calls
        // here.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The status, headers and body of the failure are dropped. The listener sees only
                // code 5001, with the network-error text in both string slots.
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "ob", reListener);
            }
        });

    }


    /**
     * 获取 验证码
     *
     * @param mobile
     * @param reListener
     */
    public static void getCkeckNum(String mobile, final ReListener reListener) {
        // Both checks share one 5002 answer, so no request is sent for an empty or malformed
        // number.
        if (StringUtils.strIsNull(mobile) || !StringUtils.isMobileNO(mobile)) {
            reListener.result(5002, false, "请输入正确的手机号！", "请输入正确的手机号！");
            return;
        }

        // The number goes under umobile, the same field name login uses.
        RequestParams params = new RequestParams();
        params.put("umobile", mobile);
        String url = "http://api.example/app/Userapp/getCode.json";
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });

    }


    /**
     * 获取个人信息
     *
     * @param utoken
     * @param reListener
     */
    public static void getUserMsg(String utoken, final ReListener reListener) {
        // Without a token the caller gets code 1 at once, the same code loginout uses when nobody
        // is logged in.
        if (StringUtils.strIsNull(utoken)) {
            reListener.result(1, false, "未登录", "未登录");
            return;
        }
        // The token travels in the query string rather than as a form field, so this post has no
        // body parameters.
        String url = "http://api.example/app/Userapp/userinfo.json?token=" + utoken;
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                TestUtils.sys("onFailure");
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The raw body is traced before parsing. Parsing and every listener callback on
                // success are left to BaseHttp.getResult.
                TestUtils.sys("获取用户的信息的返回数据----->" + s);
                BaseHttp.getResult(s, false, "ob", reListener);
            }
        });
    }

    /**
     * 修改用户信息
     *
     * @param map
     * @param reListener
     */
    public static void upMsg(Map<String, String> map, final ReListener reListener) {
        // An empty map answers 5003 instead of posting an edit with no fields. Otherwise the map
        // entries become form fields.
        if (MapUtils.mapIsNull(map)) {
            reListener.result(5003, false, "数据错误", "数据错误");
            return;
        }
        String url = "http://api.example/app/Userapp/edit_userinfo.json";
        RequestParams params = MapUtils.changMapToParams(map);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });


    }

    /**
     * 设置用户头像
     *
     * @param file
     */
    public static void setMyHerder(File file, final ReListener reListener) {
        TestUtils.sys("调用修改头像");
        RequestParams params = new RequestParams();
        // RequestParams.put with a File throws FileNotFoundException when the file can't be found,
        // so a missing image is caught here before any request is made.
        try {
            params.put("headeimg", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Without the image nothing is sent, and the caller is told why (code 5002: refused before sending).
            reListener.result(5002, false, "文件不存在！", "文件不存在！");
            return;
        }

        // The token is read from CustomApp at call time and appended to the query string. The
        // image goes in the multipart field headeimg.
        String url = "http://api.example/app/userapp/headimg_a.json?token=" + CustomApp.getToken();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                TestUtils.sys("上传头像返回结果---->" + s);
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });
    }

    /**
     * 上传个人的背景图
     *
     * @param file
     * @param reListener
     */

    public static void setMyBackgroud(File file, final ReListener reListener) {
        // Follows the same flow as setMyHerder, but the file goes in the field bgimg and is posted
        // to the bgimg endpoint.
        RequestParams params = new RequestParams();
        try {
            params.put("bgimg", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Without the image nothing is sent, and the caller is told why (code 5002: refused before sending).
            reListener.result(5002, false, "文件不存在！", "文件不存在！");
            return;
        }
        String url = "http://api.example/app/userapp/bgimg.json?token=" + CustomApp.getToken();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });
    }


    /**
     * 获取链接数据
     *
     * @param url
     * @param reListener
     */

    public static void getDataByUrl(String url, String type, final ReListener reListener) {
        // Only a null or empty URL is rejected, with 5002. Any type, including null, is passed on
        // to the parser.
        if (StringUtils.strIsNull(url)) {
            reListener.result(5002, false, "上传数据不完整", "上传数据不完整");
            return;
        }
        if (!url.contains("http://api.example")) {
            url = "http://api.example" + url;
        }

        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // type can be read inside the handler because it is never reassigned. url, which
                // is reassigned above, is not used inside the handler.
                BaseHttp.getResult(s, false, type, reListener);
            }
        });

    }

    /**
     * 获取链接数据
     *
     * @param url
     * @param reListener
     */

    public static void getDataByUrl(String url, Map<String, String> map, String type, final ReListener reListener) {

        // Unlike the shorter overload, this one also refuses a null or empty type with 5002.
        if (StringUtils.strIsNull(url) || StringUtils.strIsNull(type)) {
            reListener.result(5002, false, "上传数据不完整", "上传数据不完整");
            return;
        }
        if (!url.contains("http://api.example")) {
            url = "http://api.example" + url;
        }
        // With no parameters, the call is handed to the shorter overload. The URL is already
        // prefixed, so the contains check there leaves it unchanged.
        if (MapUtils.mapIsNull(map)) {
            getDataByUrl(url, type, reListener);
            return;
        }
        client.post(url, MapUtils.changMapToParams(map), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, type, reListener);
            }
        });

    }


    /**
     * 成为志愿者
     *
     * @param reListener
     */

    public static void becomeVolunteer(final ReListener reListener) {
        TestUtils.sys("调用becomeVolunteer");
        // Takes no input beyond the stored token, which goes in the query string. The reply is
        // read with the "s" tag.
        String url = "http://api.example/app/Homeapp/volunteer.json?token=" + CustomApp.getToken();
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                TestUtils.sys("调用becomeVolunteer返回数据---->>" + s);
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });

    }

    /**
     * 发布提交
     *
     * @param reListener
     */

    public static void publishMsg(RequestParams params, final ReListener reListener) {
        // The caller builds the params in full; this method adds nothing to them before posting.
        String url = "http://api.example/app/homeapp/publish_help.json";

        TestUtils.sys("----------------------------------------" + url);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });

    }

    /**
     * 提交帮助图片
     *
     * @param file
     * @param reListener
     */

    public static void publishHelpimg(File file, final ReListener reListener) {
        // A null or missing file shows a short toast on the listener's context and returns without
        // calling the listener, unlike the avatar and background uploads, which report 5002.
        if (file == null || !file.exists()) {
            new CustomToast(reListener.getContext()).showShortMsg("文件不存在！");
            return;
        }
        RequestParams params = new RequestParams();
        try {
            params.put("pimimg", file);
        } catch (FileNotFoundException e) {
            // This catch covers a file that can't be found by put even though the exists check
            // above passed.
            new CustomToast(reListener.getContext()).showShortMsg("文件不存在！");
            return;
        }
        // Here the token is a form field next to the image, not part of the query string.
        params.put("token", CustomApp.getToken());
        String url = "http://api.example/app/homeapp/publish_helpimg.json";

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "s", reListener);
            }
        });

    }

    /**
     * 获取个人中心数字
     *
     * @param reListener
     */

    public static void getSysNum(final ReListener reListener) {
        // With no token the method returns without a request and without calling the listener, so
        // the caller hears nothing back.
        if (StringUtils.strIsNull(CustomApp.getToken()))
            return;
        RequestParams params = new RequestParams();
        params.put("token", CustomApp.getToken());
        String url = "http://api.example/app/userapp/sys_num.json";

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseHttp.getResult(s, false, "s",reListener);
            }
        });

    }

    /**
     * 小广播发布留言
     * @param contentId
     * @param content
     * @param reListener
     */


    public static void leaveMsg(String contentId, String content, final ReListener reListener) {
        TestUtils.sys("leaveMsg...........");
        RequestParams params = new RequestParams();
        // leaveMsg and leaveMsg_two post to the same endpoint and differ only in the target field:
        // mbtouid here, mbtoid there.
        params.put("mbcontent", content);
        params.put("mbtouid", contentId);
        String url = "http://api.example/app/homeapp/leave_words.json";

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseHttp.getResult(responseString, false, "s", reListener);
            }
        });

    }

    /**
     * Variant of leaveMsg that addresses the message through mbtoid instead of mbtouid.
     */
    public static void leaveMsg_two(String toid, String content, final ReListener reListener) {
        TestUtils.sys("leaveMsg_two............");
        RequestParams params = new RequestParams();
        params.put("mbcontent", content);
        params.put("mbtoid", toid);
        String url = "http://api.example/app/homeapp/leave_words.json";

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseHttp.getResult(responseString, false, "s", reListener);
            }
        });

    }

    /**
     * 检查更新应用app
     *
     * @param reListener
     */
    public static void upDateApp(final ReListener reListener) {
        // No parameters are sent, and the reply is parsed as an object with the "ob" tag.
        String url = "http://api.example/app/index/android.json";
        TestUtils.sys("更新的url---->>" + url);
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseHttp.getResult(responseString, false, "ob",reListener);
            }
        });
    }
    /**
     * 退出登录
     * @param reListener
     */

    public static void loginout(final ReListener reListener) {
        // The login check comes from CustomApp.isLogin rather than a token test. When it fails,
        // the caller gets code 1 and no request is sent.
        if(!CustomApp.isLogin()) {
            reListener.result(1, false, "未登录", "未登录");
            return;
        }
        String url="http://api.example/app/userapp/logout.json";
        // The logout post carries no token or other parameters.
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, false, "网络错误", "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseHttp.getResult(responseString, false, "s",reListener);
            }
        });

    }


}
