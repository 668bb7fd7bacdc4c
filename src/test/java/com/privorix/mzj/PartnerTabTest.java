/*
 * Drives the partner tab of HomeActivity_new under Robolectric. openTab clicks the action-bar
 * item, drains the main looper and returns the tab's WebView, and each test then completes the
 * page load with finishPage from WebPagesTest. The first test checks three things: the station
 * list reaches the page as a javascript: call, tapping the station.json link reloads the page, and
 * a station_news link opens WebActivity titled from the link. The second test makes every request
 * fail, checks the failure and network toasts, then restores the network and expects the stations
 * again.
 */
package com.privorix.mzj;

import android.widget.TextView;

import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.WebActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import static com.privorix.mzj.TestSupport.*;
import static com.privorix.mzj.WebPagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** The 伙伴列表 tab (Fragment_Partner_new): help_home.html with station.json injected, and its links. */
@RunWith(AppTestRunner.class)
public class PartnerTabTest {
    /**
     * The javascript: URL must begin with this prefix once the page finishes. It stops after the
     * first station's name, so the rest of the list can vary; one more station is checked with
     * contains.
     */
    static final String STATIONS = "javascript:Home.help_home.V.create({\"statu\":0,\"result\":[{\"sid\":1,\"sname\":\"城关镇救助站\"";

    static WebView openTab(HomeActivity_new home) {
        home.findViewById(R.id.ll_usitem_actionbar).performClick();
        // The click only schedules the fragment switch. Idling the main looper runs it, so the
        // WebView exists before findViewById looks it up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.findViewById(R.id.web_partner_fragment);
    }

    @Test
    public void tabShowsTheStationsAndFollowsItsLinks() {
        HomeActivity_new home = buildActivity(HomeActivity_new.class).setup().get();
        WebView view = openTab(home);
        String js = finishPage(view, "http://api.example/pro/home/help_home.html");
        // The script itself is the failure message, so a mismatch shows what the page actually
        // received.
        assertTrue(js, js.startsWith(STATIONS) && js.contains("石桥镇救助站"));

        ShadowWebView.LoadDataWithBaseURL before = page(view).getLastLoadDataWithBaseURL();
        tap(view, "http://api.example/app/Homeapp/station.json");
        // This compares references, not content. The wait ends once the last recorded
        // loadDataWithBaseURL is a different object than before, which holds even if the reload
        // carries the same HTML.
        waitFor("the page again", () -> page(view).getLastLoadDataWithBaseURL() != before);

        tap(view, "http://api.example/pro/home/station_news.html?cname=%E6%B2%B3%E5%8F%A3%E9%95%87%E6%95%91%E5%8A%A9%E7%AB%99&cid=2");
        // started(home, WebActivity.class) supplies the intent the home screen launched. Only
        // create() runs, and the title is already set when it returns.
        WebActivity news = buildActivity(WebActivity.class, started(home, WebActivity.class)).create().get();
        assertEquals("河口镇救助站", ((TextView) news.findViewById(R.id.tv_web_title)).getText().toString());

        assertEquals(PHONE_DIALOG, denyPhone(home, view));
    }

    @Test
    public void tabOfflineToastsAndLoadsBothPartsWhenTheNetworkIsBack() {
        setNetwork(true);
        HomeActivity_new home = buildActivity(HomeActivity_new.class).setup().get();
        requestsFail(true);
        try {
            WebView view = openTab(home);
            waitFor("both failures", () -> toastShown("加载模板失败！") && toastShown("加载数据失败！"));
            // This counts the network-check toasts shown so far. Going offline must then add
            // exactly two more, one for the home tab and one for this tab.
            int shown = toasts("请检查网络状态！");
            setNetwork(false);
            assertEquals("the home tab's and this tab's", shown + 2, toasts("请检查网络状态！"));
            requestsFail(false);
            setNetwork(true);
            assertTrue(finishPage(view, "http://api.example/pro/home/help_home.html").startsWith(STATIONS));
        } finally {
            // Runs even when an assertion fails, so the failing-request switch does not carry over
            // into later tests.
            requestsFail(false);
        }
    }
}
