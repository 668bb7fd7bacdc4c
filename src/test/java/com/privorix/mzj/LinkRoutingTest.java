/*
 * Taps links inside the app's web views and checks where each leads. The first test taps every
 * ROUTES row in the user-agreement page's WebView, takes the started intent through started, and
 * for the two web screens builds the target to read the title it shows; it then checks that
 * another host leaves the app through ACTION_VIEW and that an unlisted path stays in the same
 * view. The second test opens a project page from the help list and taps a tel: link first
 * without, then with the phone permission. tap, page, projects, denyPhone and PHONE_DIALOG come
 * from TestSupport and WebPagesTest.
 */
package com.privorix.mzj;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.mzj.activity.HelpActivity;
import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.MyVolunteerActivity;
import com.privorix.mzj.activity.PayMsgActivity;
import com.privorix.mzj.activity.SileWebActivity;
import com.privorix.mzj.activity.UserAgreementActivity;
import com.privorix.mzj.activity.UserCompMsgActivity;
import com.privorix.mzj.activity.WebActivity;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.privorix.mzj.TestSupport.*;
import static com.privorix.mzj.WebPagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** In-page links: webInit.RecognitionUrl's table, and tel: links. */
@RunWith(AppTestRunner.class)
public class LinkRoutingTest {
    /** Link path and query, the screen it opens, and the title that screen shows (null: no title to check). */
    private static final Object[][] ROUTES = {
            {"/pro/home/station_news.html?cname=%E5%9F%8E%E5%85%B3%E9%95%87%E6%95%91%E5%8A%A9%E7%AB%99&cid=1", WebActivity.class, "城关镇救助站"},
            {"/pro/home/station_news.html?cid=2", WebActivity.class, "救助站"},
            {"/pro/Home/msg_info.html?pid=3&pname=%E6%B1%82%E5%8A%A9", WebActivity.class, "求助"},
            {"/pro/home/act_info.html?acid=1&acname=%E7%88%B1%E5%BF%83%E5%8A%A9%E5%AD%A6", WebActivity.class, "爱心助学"},
            {"/pro/home/news_info.html?artitle=%E5%85%AC%E7%9B%8A%E4%BC%99%E4%BC%B41&arid=121", WebActivity.class, "公益伙伴1"},
            {"/pro/home/news_info.html?artitle=&arid=121", WebActivity.class, "文章详情"},
            {"/pro/home/msg_detail.html?arid=201&artitle=%E7%89%A9%E8%B5%84", WebActivity.class, "物资"},
            {"/pro/home/accord_info.html?artitle=%E5%BF%97%E6%84%BF%E8%80%85%E8%AF%A6%E6%83%85&uid=1", SileWebActivity.class, "志愿者详情"},
            {"/pro/home/helper.html", WebActivity.class, "公益伙伴"},
            {"/pro/user/my_needinfo.html?pid=1", WebActivity.class, "发布详情"},
            {"/pro/user/my_message.html", WebActivity.class, "我的回复"},
            {"/pro/user/sys_alert.html", WebActivity.class, "系统提醒"},
            {"/pro/user/my_helpinfo.html?pid=1", WebActivity.class, "救助详情"},
            {"/zhifu.html", PayMsgActivity.class, null},
            {"/wdhd.html", MyVolunteerActivity.class, null},
            {"/denglu.html", LoginActivity.class, null},
            {"/wsxx.html", UserCompMsgActivity.class, null},
    };

    @Test
    public void eachLinkOpensItsScreenWithTheTitleFromTheLink() {
        // Only this screen's WebView is used, as the place where the links are tapped.
        UserAgreementActivity from = buildActivity(UserAgreementActivity.class).setup().get();
        WebView view = from.findViewById(R.id.web_useragree);
        for (Object[] route : ROUTES) {
            // Each row holds path and query only; the api.example host is joined on here.
            tap(view, "http://api.example" + route[0]);
            // started fails unless the next started activity is the row's class, and returns its
            // intent.
            Intent next = started(from, (Class<?>) route[1]);
            if (route[1] == WebActivity.class) {
                // Only create() runs, so the title must already be set during onCreate.
                WebActivity web = buildActivity(WebActivity.class, next).create().get();
                // The row's path is the failure message, so a mismatch names its link; the row
                // with an empty artitle expects the fixed title 文章详情 rather than an empty one.
                assertEquals((String) route[0], route[2], ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
            } else if (route[1] == SileWebActivity.class) {
                SileWebActivity web = buildActivity(SileWebActivity.class, next).create().get();
                assertEquals(route[2], ((TextView) web.findViewById(R.id.tv_title_sild)).getText().toString());
            }
        }
        // helper.html is fetched as the prefetch fetches it, with cid=6
        waitFor("helper.html?cid=6", () -> LoaderTypeManager.getUrlType("/pro/home/helper.html?cid=6") == Loader.CACHE_NET);

        // A host other than api.example leaves the app: the intent is ACTION_VIEW with the URL
        // unchanged.
        tap(view, "http://www.charity.example/");
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.charity.example/", browser.getDataString());

        // An api.example path missing from the table starts nothing and is loaded in the same
        // view, which page(view) reports as its last loaded URL.
        tap(view, "http://api.example/pro/home/other.html?a=1");
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals("http://api.example/pro/home/other.html?a=1", page(view).getLastLoadedUrl());
    }

    @Test
    public void telLinkDialsWhenAllowedAndOtherwiseLeadsToTheSettings() {
        // projects() returns the help list; clicking row 0 opens its detail in a WebActivity whose
        // WebView then receives the tel: link.
        HelpActivity list = projects();
        ((ListView) list.findViewById(R.id.lv_cuslistview)).performItemClick(null, 0, 0);
        WebActivity web = buildActivity(WebActivity.class, started(list, WebActivity.class)).setup().get();
        WebView view = web.findViewById(R.id.web_show_web);
        // denyPhone taps a tel: link while CALL_PHONE is not granted and returns the dialog that
        // appears, which must be the phone-permission one.
        assertEquals(PHONE_DIALOG, denyPhone(web, view));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work may be posted, so the main looper is idled before the intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(web).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is addressed by a package: URI naming this app.
        assertEquals("package:com.privorix.mzj", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The scheme is written in upper case while the dial intent carries tel: in lower case, so
        // the match on the scheme ignores case.
        tap(view, "TEL:0371-60001001");
        Intent call = shadowOf(web).getNextStartedActivity(); // the dialer, where the user places the call
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0371-60001001", call.getDataString());
    }
}
