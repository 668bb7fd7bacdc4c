/*
 * Tests the template web screens, which load a template through loadDataWithBaseURL and then fill
 * it with a javascript call carrying the server's JSON. The static helpers are also imported by
 * other tests: spinning reads the window alpha, finishPage follows the template, finish and data
 * steps, denyPhone walks a refused phone permission through to its dialog, and projects and banner
 * find list rows and banner views. Tests switch network state and request failure through
 * TestSupport. Each test that makes requests fail restores them in a finally block.
 */
package com.privorix.mzj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.mzj.activity.HelpActivity;
import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.PayMsgActivity;
import com.privorix.mzj.activity.UserAgreementActivity;
import com.privorix.mzj.activity.WebActivity;
import com.privorix.mzj.activity.WebActivity_banner;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.privorix.mzj.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** Template pages (WebActivity, WebActivity_banner) and the user agreement, driven as the host's WebView would. */
@RunWith(AppTestRunner.class)
public class WebPagesTest {
    /**
     * denyPhone's dialog text is compared with this exact string.
     */
    static final String PHONE_DIALOG = "拨打电话需要 电话的权限 请到 设置->应用->民政局->权限界面开启该权限。";

    /** Whether the app's spinner dims the window. */
    static boolean spinning(Activity a) {
        // Any alpha below 1 counts as spinning.
        return a.getWindow().getAttributes().alpha < 1f;
    }

    /** Waits for the template, plays its load finishing and returns the javascript call the app then makes. */
    static String finishPage(WebView view, String baseUrl) {
        // The data call only follows pageFinished, so the steps must run in order: wait for the
        // template, replay the finish, then wait for the data.
        waitFor("the template", () -> page(view).getLastLoadDataWithBaseURL() != null);
        assertEquals(baseUrl, page(view).getLastLoadDataWithBaseURL().baseUrl);
        pageFinished(view);
        // The data call is made asynchronously after the finish is replayed, so it is waited for.
        waitFor("the data", () -> page(view).getLastLoadedUrl() != null);
        return page(view).getLastLoadedUrl();
    }

    /** Taps a tel: link without the permission, denies it as the user does, and returns the dialog's text. */
    static String denyPhone(Activity host, WebView view) {
        tap(view, "tel:0371-60001001");
        // The permission is not granted in the test, so tapping a tel: link makes the app request
        // CALL_PHONE.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Activity.requestPermissions starts the permission intent, so checking its action also
        // takes it off the queue of started activities.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        // The answer is fed back as denied, and the app then shows the dialog whose message is
        // returned.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static HelpActivity projects() {
        HelpActivity list = buildActivity(HelpActivity.class).setup().get();
        // The project list loads asynchronously, so this waits until its adapter holds at least
        // one row.
        waitFor("the projects", () -> ((ListView) list.findViewById(R.id.lv_cuslistview)).getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void detailPageFromAListRowShowsTheServersDataAndReloadsOnReturn() {
        // Without an intent, WebActivity finishes itself during create.
        assertTrue(buildActivity(WebActivity.class).create().get().isFinishing());
        HelpActivity list = projects();
        ListView rows = list.findViewById(R.id.lv_cuslistview);
        // This row text must show up both as the detail screen's title and as artitle in the page
        // data.
        String title = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_nickname_item_care)).getText().toString();
        rows.performItemClick(null, 0, 0);
        ActivityController<WebActivity> c = buildActivity(WebActivity.class, started(list, WebActivity.class)).setup();
        WebView view = c.get().findViewById(R.id.web_show_web);
        assertEquals(title, ((TextView) c.get().findViewById(R.id.tv_web_title)).getText().toString());
        String js = finishPage(view, "http://api.example/pro/home/news_info.html");
        assertTrue(js, js.startsWith("javascript:Home.news_detail.V.create({\"statu\":0,") && js.contains("\"artitle\":\"" + title + "\""));
        assertFalse(spinning(c.get()));
        // An ordinary http link loads in the same view.
        tap(view, "http://api.example/pro/about.html");
        assertEquals("http://api.example/pro/about.html", page(view).getLastLoadedUrl());
        // This link starts LoginActivity instead of loading in the view.
        tap(view, "http://api.example/denglu.html");
        started(c.get(), LoginActivity.class);
        // The last URL is about.html at this point, so it equals js again only once returning
        // through restart and resume has reloaded the data.
        c.pause().stop().restart().resume();
        waitFor("the data again", () -> page(view).getLastLoadedUrl().equals(js));
    }

    @Test
    public void partnersPageFromTheHomeTab() {
        HomeActivity_new home = buildActivity(HomeActivity_new.class).setup().get();
        home.findViewById(R.id.re_help).performClick();
        WebActivity web = buildActivity(WebActivity.class, started(home, WebActivity.class)).setup().get();
        assertEquals("公益伙伴", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        String js = finishPage(web.findViewById(R.id.web_show_web), "http://api.example/pro/home/helper.html");
        // The call passes one more argument after the JSON object, hence the "},6)" ending. The
        // data holds partner entries and none of the other section.
        assertTrue(js, js.startsWith("javascript:Homewap.helper.V.create({") && js.endsWith("},6)") && js.contains("公益伙伴4"));
        assertFalse(js, js.contains("救助站动态"));
    }

    static View banner(View v) {
        // Banners are found by the URL in their tag, and String.valueOf turns a null tag into
        // "null" instead of throwing.
        if (String.valueOf(v.getTag()).contains("/pro/home/act_info.html")) return v;
        // The search is depth-first through child views and returns the first match, or null when
        // none is found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = banner(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void bannerActivityPageAsksForLoginAndReadiesTheDonation() {
        HomeActivity_new home = buildActivity(HomeActivity_new.class).setup().get();
        View decor = home.getWindow().getDecorView();
        // Banners arrive asynchronously.
        waitFor("the banners", () -> banner(decor) != null);
        banner(decor).performClick();
        WebActivity_banner gate = buildActivity(WebActivity_banner.class, started(home, WebActivity_banner.class)).setup().get();
        // For a logged-out user the banner screen finishes at once and starts LoginActivity.
        assertTrue(gate.isFinishing());
        started(gate, LoginActivity.class);

        loginAs(newMobile());
        banner(decor).performClick();
        ActivityController<WebActivity_banner> c = buildActivity(WebActivity_banner.class, started(home, WebActivity_banner.class)).setup();
        WebView view = c.get().findViewById(R.id.web_show_web);
        assertEquals("爱心助学", ((TextView) c.get().findViewById(R.id.tv_web_title)).getText().toString());
        String js = finishPage(view, "http://api.example/pro/home/act_info.html");
        assertTrue(js, js.startsWith("javascript:Home.act_info.V.create({") && js.contains("关爱行动1"));
        tap(view, "http://api.example/wsxx.html");
        // The screen is paused and stopped while the profile completion screen started by the wsxx
        // link is filled in. restart and resume then bring the user back and reload the data.
        c.pause().stop();
        completeProfile(started(c.get(), com.privorix.mzj.activity.UserCompMsgActivity.class));
        c.restart().resume();
        waitFor("the data again", () -> !spinning(c.get()));
        // This link starts PayMsgActivity, which shows the same project name as the page data.
        tap(view, "http://api.example/zhifu.html");
        PayMsgActivity pay = buildActivity(PayMsgActivity.class, started(c.get(), PayMsgActivity.class)).setup().get();
        assertFalse(pay.isFinishing());
        assertEquals("关爱行动1", ((TextView) pay.findViewById(R.id.tv_proname_paymsg)).getText().toString());
        pay.findViewById(R.id.rb_pact_promsg).performClick();
        started(pay, UserAgreementActivity.class);
        assertEquals(PHONE_DIALOG, denyPhone(c.get(), view));
    }

    @Test
    public void templatePageFailuresToastAndTheNetworkComingBackLoadsWhatIsMissing() {
        setNetwork(true);
        HelpActivity list = projects();
        ListView rows = list.findViewById(R.id.lv_cuslistview);
        rows.performItemClick(null, 0, 0);
        Intent detail = started(list, WebActivity.class);
        requestsFail(true);
        try {
            // The first detail screen is destroyed while its template request is still failing,
            // and the failure toast is still expected afterwards.
            buildActivity(WebActivity.class, detail).setup().pause().stop().destroy();
            waitFor("加载模板失败！", () -> toastShown("加载模板失败！"));
            requestsFail(false);
            // A second tap with working requests opens a fresh detail screen.
            rows.performItemClick(null, 0, 0);
            WebActivity web = buildActivity(WebActivity.class, started(list, WebActivity.class)).setup().get();
            WebView view = web.findViewById(R.id.web_show_web);
            waitFor("the template", () -> page(view).getLastLoadDataWithBaseURL() != null);
            // Only the data phase fails this time, because the template has already loaded.
            requestsFail(true);
            pageFinished(view);
            waitFor("加载数据失败！", () -> toastShown("加载数据失败！"));
            setNetwork(false);
            assertTrue(toastShown("请检查网络状态！"));
            requestsFail(false);
            setNetwork(true);
            // No further pageFinished is replayed, so only the network returning can trigger this
            // data load. String.valueOf guards against the last URL still being null.
            waitFor("the data", () -> String.valueOf(page(view).getLastLoadedUrl()).startsWith("javascript:Home.news_detail.V.create({\"statu\":0,"));
        } finally {
            requestsFail(false);
        }
    }

    @Test
    public void userAgreementShowsTheServersText() {
        setNetwork(true);
        UserAgreementActivity agreement = buildActivity(UserAgreementActivity.class).setup().get();
        WebView view = agreement.findViewById(R.id.web_useragree);
        waitFor("the agreement", () -> page(view).getLastLoadDataWithBaseURL() != null);
        assertEquals("http://api.example/pro/user/xieyi.html", page(view).getLastLoadDataWithBaseURL().baseUrl);
        // The agreement text comes with the template itself, not through a javascript data call.
        assertTrue(page(view).getLastLoadDataWithBaseURL().data.contains("捐款用户协议"));
        // Gaining window focus starts the spinner. Losing the network stops it with a toast, focus
        // starts it again, and the page finishing stops it.
        agreement.onWindowFocusChanged(true);
        assertTrue(spinning(agreement));
        setNetwork(false);
        assertTrue(toastShown("请检查网络状态！"));
        assertFalse(spinning(agreement));
        agreement.onWindowFocusChanged(true);
        assertTrue(spinning(agreement));
        pageFinished(view);
        assertFalse(spinning(agreement));
        agreement.findViewById(R.id.img_useragree_back).performClick();
        assertTrue(agreement.isFinishing());
    }
}
