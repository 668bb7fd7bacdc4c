/*
 * Tests the volunteer detail screen that opens when the first row of the volunteer list is tapped.
 * firstVolunteer builds the list, stores the row's nickname in nick and returns the intent the tap
 * started, and each test builds SileWebActivity from that intent. finishPage waits for the
 * template to load with PAGE as its base URL, replays the load finishing and returns the
 * javascript call that carries the server's data. messages parses the JSON argument of that call.
 * send fills the message box and waits for the dimming spinner to clear, so toasts and reloaded
 * data are read only after each request settles.
 */
package com.privorix.mzj;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.SileWebActivity;
import com.privorix.mzj.activity.VolunteerActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.privorix.mzj.TestSupport.*;
import static com.privorix.mzj.WebPagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** A volunteer's page (SileWebActivity) opened from the 义工活动 list, and its message board. */
@RunWith(AppTestRunner.class)
public class VolunteerPageTest {
    /**
     * finishPage asserts that the template was loaded with exactly this base URL.
     */
    private static final String PAGE = "http://api.example/pro/Home/accord_info.html";
    /**
     * Set only by firstVolunteer, so a test must call it before it compares anything with nick.
     */
    private String nick;

    /** Taps the first volunteer of the list and returns the page it opens. */
    private Intent firstVolunteer() {
        VolunteerActivity list = buildActivity(VolunteerActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_cuslistview);
        // The adapter fills asynchronously, so reading row 0 before the count is above zero would
        // fail.
        waitFor("the volunteers", () -> rows.getAdapter().getCount() > 0);
        // Passing null as the convertView inflates a fresh row, and that row shows the same
        // nickname the page data must later contain.
        nick = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_projectName_item_volunteer)).getText().toString();
        // Both the view and the id are dummies; only position 0 matters to the list's click
        // listener.
        rows.performItemClick(null, 0, 0);
        return started(list, SileWebActivity.class);
    }

    @Test
    public void volunteerPageShowsTheServersDataAndFadesInItsTitleBarOnScroll() {
        SileWebActivity web = buildActivity(SileWebActivity.class, firstVolunteer()).setup().get();
        WebView view = web.findViewById(R.id.web_show_sild);
        TextView title = web.findViewById(R.id.tv_title_sild);
        assertEquals("志愿者详情", title.getText().toString());
        // The title starts fully transparent before any scroll.
        assertEquals(0f, title.getAlpha(), 0f);
        String js = finishPage(view, PAGE);
        // A statu of 0 together with the tapped row's unickname shows that the server's data for
        // that volunteer reached the page.
        assertTrue(js, js.startsWith("javascript:Home.accord_info.V.create({\"statu\":0,") && js.contains("\"unickname\":\"" + nick + "\""));
        // The fade is measured against half the screen height. On an 800-pixel screen, half is
        // 400: scrolling to 201 gives alpha 0.4, and scrolling past 400 gives 1.
        int half = web.getResources().getDisplayMetrics().heightPixels / 2;
        view.getView().scrollTo(0, half / 2 + 1);
        assertEquals(0.4f, title.getAlpha(), 0f);
        view.getView().scrollTo(0, half + 1);
        assertEquals(1f, title.getAlpha(), 0f);
    }

    @Test
    public void volunteerPageOfflineToastsInsteadOfCrashing() {
        // The network starts as available, so the later offline toast comes from the change to
        // unavailable.
        setNetwork(true);
        Intent volunteer = firstVolunteer();
        loginAs(newMobile());
        // With every request failing, the template load and the data load each fail and each shows
        // its own toast.
        requestsFail(true);
        try {
            SileWebActivity web = buildActivity(SileWebActivity.class, volunteer).setup().get();
            // Both toasts are awaited because the two loads fail independently.
            waitFor("both failures", () -> toastShown("加载模板失败！") && toastShown("加载数据失败！"));
            // Clearing the recorded toasts means the next assertion sees only what send produced.
            ShadowToast.reset();
            send(web, "你好"); // no data, so nobody to write to
            assertTrue(toastShown("加载数据失败！"));
            setNetwork(false);
            assertTrue(toastShown("请检查网络状态！"));
            // Requests are restored before the network comes back, so the reload that follows the
            // reconnect can succeed.
            requestsFail(false);
            setNetwork(true);
            assertTrue(finishPage(web.findViewById(R.id.web_show_sild), PAGE).contains(nick));
        } finally {
            // Restores requests even when an assertion fails, so later tests do not inherit
            // failing requests.
            requestsFail(false);
        }
    }

    /** Types into the message box as the user does, taps send and waits until the spinner stops. */
    private static void send(SileWebActivity web, String text) {
        EditText box = web.findViewById(R.id.edit_leavemsg);
        box.requestFocus();
        shadowOf(web).setCurrentFocus(box); // the host's focus tracking
        // append, unlike replacing the text, keeps a prefilled reply prefix in front of the new
        // text, as typing would.
        box.append(text);
        web.findViewById(R.id.tv_leavemsg).performClick();
        // The spinner dims the window, so this waits until the window alpha is back to 1.
        waitFor("the answer", () -> !spinning(web));
    }

    /** The messages in the data the page was last given. */
    private static JSONArray messages(WebView view) throws Exception {
        String js = page(view).getLastLoadedUrl();
        // Keeps the text between the first '(' and the last character. For
        // javascript:Home.accord_info.V.create({...}) this leaves {...}. The tests expect the
        // newest message at index 0 of result.message.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1)).getJSONObject("result").getJSONArray("message");
    }

    @Test
    public void leaveAMessageAndReplyToIt() throws Exception {
        SileWebActivity web = buildActivity(SileWebActivity.class, firstVolunteer()).setup().get();
        WebView view = web.findViewById(R.id.web_show_sild);
        // The first data call is kept so that the reload after posting can be detected as a
        // different URL.
        String before = finishPage(view, PAGE);
        web.findViewById(R.id.tv_leavemsg).performClick();
        // Tapping send while logged out starts LoginActivity instead of posting.
        started(web, LoginActivity.class);

        String mobile = newMobile();
        loginAs(mobile);
        // An empty message is refused with a toast and is not posted.
        send(web, "");
        assertTrue(toastShown("请输入留言内容！"));
        send(web, "你好" + mobile);
        assertTrue(toastShown("发表留言成功！"));
        EditText box = web.findViewById(R.id.edit_leavemsg);
        assertEquals("", box.getText().toString());
        waitFor("the reloaded data", () -> !page(view).getLastLoadedUrl().equals(before));
        JSONObject mine = messages(view).getJSONObject(0);
        assertEquals("你好" + mobile, mine.getString("mbcontent"));

        String who = mine.getString("unickname");
        // The nickname is URL-encoded because it goes into a query string. The link's mbtoid and
        // nickname make the app prefill "@who:  " into the box.
        tap(view, "http://api.example/pro/Home/lanjie?mbtoid=" + mine.getString("mbid") + "&unickname=" + URLEncoder.encode(who, "UTF-8"));
        assertEquals("@" + who + ":  ", box.getText().toString());
        String posted = page(view).getLastLoadedUrl();
        send(web, "谢谢");
        waitFor("the reply in the data", () -> !page(view).getLastLoadedUrl().equals(posted));
        JSONObject reply = messages(view).getJSONObject(0);
        assertEquals("@" + who + ":  谢谢", reply.getString("mbcontent"));
        // A reply stores the mbid of the message it answers as its mbtoid.
        assertEquals(mine.getString("mbid"), reply.getString("mbtoid"));

        // the user starts a reply, deletes its "@who: " with the back key and writes to the volunteer
        tap(view, "http://api.example/pro/Home/lanjie?mbtoid=" + mine.getString("mbid") + "&unickname=" + URLEncoder.encode(who, "UTF-8"));
        // Two delete presses empty a prefix that is longer than two characters, so a delete press
        // removes more than one character of the prefix.
        for (int i = 0; i < 2; i++) box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", box.getText().toString());
        String replied = page(view).getLastLoadedUrl();
        send(web, "大家好");
        waitFor("the plain message in the data", () -> !page(view).getLastLoadedUrl().equals(replied));
        assertEquals("大家好", messages(view).getJSONObject(0).getString("mbcontent"));
        // An empty mbtoid marks a plain message rather than a reply.
        assertEquals("", messages(view).getJSONObject(0).getString("mbtoid"));

        send(web, " "); // the server refuses a blank message: the spinner stops, and its reason shows
        assertTrue(toastShown("请输入留言内容"));
    }
}
