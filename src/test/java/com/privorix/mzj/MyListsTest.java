/*
 * Checks the user centre's lists of publications, rescues and volunteer activities. Rows are
 * created through the same UserHttp endpoints the app calls, using publish and donate, which both
 * wait on call-style listeners; fromUserCentre then opens the user tab and one of its entries, and
 * HomeListsTest's rows, count, cell, tap and page read the list and the WebActivity it opens. Most
 * tests log in a new number from newMobile so only the rows they make appear; the last uses a
 * fixed number with a preset history.
 */
package com.privorix.mzj;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.MyPublishActivity;
import com.privorix.mzj.activity.MyRescueActivity;
import com.privorix.mzj.activity.MyVolunteerActivity;
import com.privorix.mzj.activity.ReleaseActivity;
import com.privorix.mzj.activity.UserCompMsgActivity;
import com.privorix.mzj.activity.WebActivity;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static com.privorix.mzj.HomeListsTest.cell;
import static com.privorix.mzj.HomeListsTest.count;
import static com.privorix.mzj.HomeListsTest.home;
import static com.privorix.mzj.HomeListsTest.open;
import static com.privorix.mzj.HomeListsTest.page;
import static com.privorix.mzj.HomeListsTest.rows;
import static com.privorix.mzj.TestSupport.started;
import static com.privorix.mzj.HomeListsTest.tap;
import static com.privorix.mzj.TestSupport.completeProfile;
import static com.privorix.mzj.TestSupport.loginAs;
import static com.privorix.mzj.TestSupport.newMobile;
import static com.privorix.mzj.TestSupport.toastShown;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre's lists. Their rows are made as a user makes them: a request published
 * and donations paid through the calls the release and pay screens make.
 */
@RunWith(AppTestRunner.class)
public class MyListsTest {

    @Test
    public void myPublicationsShowTheirReviewState() {
        String mobile = newMobile();
        // Login comes before publish, because publish sends CustomApp.getToken().
        loginAs(mobile);
        publish(mobile, "我的求助");
        MyPublishActivity mine = fromUserCentre(R.id.re_ucenter_publish, MyPublishActivity.class);
        ListView list = rows(mine);
        assertEquals(1, count(list));
        assertEquals("我的求助", cell(list, 0, R.id.tv_nickname_item_mypublish));
        assertEquals(mobile, cell(list, 0, R.id.tv_tellNum_item_mypublish));
        // A freshly published request is listed as under review (审核中).
        assertEquals("审核中", cell(list, 0, R.id.tv_typemsg_imp));
        tap(list, 0);
        // page reads the DataUrl carried in the WebActivity intent, whose title and path follow
        // the tapped row.
        DataUrl page = page(started(mine, WebActivity.class));
        assertEquals("我的求助", page.getTitle());
        assertEquals("/pro/user/my_needinfo.html", page.getHtmlUrl());
        // The pid passed to the page equals the pid in the row's JSON, tying the page to that row.
        assertEquals(((JSONObject) list.getAdapter().getItem(0)).optString("pid"), page.getDatamap().get("pid"));
        // The sign button must open ReleaseActivity; started fails if any other screen starts.
        mine.findViewById(R.id.tv_mypublish_Sign).performClick();
        started(mine, ReleaseActivity.class);
    }

    @Test
    public void myRescuesListMyDonations() {
        loginAs(newMobile());
        MyRescueActivity mine = fromUserCentre(R.id.re_ucenter_help, MyRescueActivity.class);
        // A new user's rescue list is empty, which the screen reports by toast rather than rows.
        waitFor("the empty list", () -> toastShown("没有数据！"));
        // 1250 fen is listed in yuan with two decimals: 1250 / 100 = 12.50.
        donate("pid", "7", 1250);
        ((CusListView) mine.findViewById(R.id.xlv_myrescue)).onRefresh(); // what the pull-down gesture calls
        ListView list = rows(mine);
        assertEquals("青山乡求助7", cell(list, 0, R.id.tv_nickname_item_myrescue));
        assertEquals("12.50", cell(list, 0, R.id.tv_tellNum_item_myrescue));
        assertEquals("已支付", cell(list, 0, R.id.tv_typemsg_imr));
        tap(list, 0);
        DataUrl page = page(started(mine, WebActivity.class));
        assertEquals("青山乡求助7", page.getTitle());
        assertEquals("/pro/user/my_helpinfo.html", page.getHtmlUrl());
        assertEquals("7", page.getDatamap().get("pid"));
    }

    @Test
    public void myVolunteerActivitiesOpenADonationReadyPage() {
        loginAs(newMobile());
        donate("acid", "4", 500);
        MyVolunteerActivity mine = fromUserCentre(R.id.re_ucenter_volentee, MyVolunteerActivity.class);
        ListView list = rows(mine);
        assertEquals("关爱行动4", cell(list, 0, R.id.tv_projectName_item_myvolunteer));
        // The payment alone lists the activity as 未参加.
        assertEquals("未参加", cell(list, 0, R.id.tv_typemsg_imv));
        tap(list, 0);
        // With an incomplete profile the tap toasts and opens UserCompMsgActivity instead of the
        // page; once completeProfile fills it, the same tap opens the page.
        assertTrue(toastShown("捐款前，请完善您的信息。"));
        completeProfile(started(mine, UserCompMsgActivity.class));
        tap(list, 0);
        DataUrl page = page(started(mine, WebActivity.class));
        assertEquals("关爱行动4", page.getTitle());
        assertEquals("4", page.getDatamap().get("acid"));
        // The page tap also stores the activity id in AppConfig's pay bean.
        assertEquals("4", AppConfig.getPayMsgBean().getAcid());
    }

    @Test
    public void seededUsersHistoryShowsItsStates() { // the replacement's seeded user, README
        loginAs("13700000001");
        ListView rescues = rows(fromUserCentre(R.id.re_ucenter_help, MyRescueActivity.class));
        // The preset history holds two rescues, checked in the order the list returns them.
        assertEquals(2, count(rescues));
        assertEquals("关爱行动1", cell(rescues, 0, R.id.tv_nickname_item_myrescue));
        assertEquals("50.00", cell(rescues, 1, R.id.tv_tellNum_item_myrescue));
        assertEquals("已支付", cell(rescues, 1, R.id.tv_typemsg_imr));
        ListView acts = rows(fromUserCentre(R.id.re_ucenter_volentee, MyVolunteerActivity.class));
        assertEquals("已参加", cell(acts, 0, R.id.tv_typemsg_imv));
        assertEquals("未参加", cell(acts, 1, R.id.tv_typemsg_imv));
    }

    /** 个人中心 tab, then one of its entries. */
    private static <T extends Activity> T fromUserCentre(int entry, Class<T> screen) {
        HomeActivity_new home = home();
        home.findViewById(R.id.ll_user_actionbar).performClick();
        // Idling runs the tab switch before open clicks the entry and returns the started screen
        // of that class.
        shadowOf(Looper.getMainLooper()).idle();
        return open(home, entry, screen);
    }

    /** Publishes a request with the call and fields ReleaseActivity's submit sends. */
    private static void publish(String mobile, String pname) {
        RequestParams params = new RequestParams();
        String[] fields = {"puname", "李四", "pusex", "1", "puage", "40", "punum", "3", "pucard", "110101198001011234",
                "pumobile", mobile, "puaddress", "城关镇民政路2号", "pname", pname, "pdescription", "生活困难，恳请帮助",
                "psort", "4", "pufamily", "城关镇", "phopemoney", "100000.0", "token", CustomApp.getToken()};
        // Keys sit at even and values at odd indexes, so the loop steps by 2: fields[0] with
        // fields[1], then fields[2] with fields[3].
        for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        // A one-element array lets the listener write the status; -1 means no reply yet, the wait
        // ends on any status of 0 or more, and then 0 is required.
        int[] code = {-1};
        UserHttp.publishMsg(params, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean result(int statu, boolean isCache, Object result, String all) {
                code[0] = statu;
                return false;
            }
        });
        waitFor("the publication", () -> code[0] >= 0);
        assertEquals(0, code[0]);
    }

    /** Donates fen to a request (pid) or an activity (acid) with the calls the pay screen makes once the SDK says paid. */
    private static void donate(String key, String id, int fen) {
        Map<String, String> ask = new HashMap<>();
        ask.put(key, id);
        ask.put("price", String.valueOf(fen));
        ask.put("token", CustomApp.getToken());
        ask.put("helpname", "张三");
        Map<String, String> ok = new HashMap<>();
        ok.put("token", CustomApp.getToken());
        // pay_ask answers with an object whose bid identifies the payment; pay_ok confirms that
        // bid, so the two calls must run in this order.
        ok.put("bid", ((JSONObject) call("/app/Payapp/pay_ask.json", ask, "ob")).optString("bid"));
        call("/app/Payapp/pay_ok.json", ok, "s");
    }

    private static Object call(String url, Map<String, String> params, String type) {
        // answer[0] holds the status and answer[1] the result; a null status means no reply yet.
        Object[] answer = new Object[2];
        UserHttp.getDataByUrl(url, params, type, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean result(int statu, boolean isCache, Object result, String all) {
                answer[0] = statu;
                answer[1] = result;
                return false;
            }
        });
        waitFor(url, () -> answer[0] != null);
        // The result is part of the failure message; on status 0 it is returned typed by type,
        // "ob" giving the JSONObject that donate casts.
        assertEquals(url + " " + answer[1], 0, answer[0]);
        return answer[1];
    }
}
