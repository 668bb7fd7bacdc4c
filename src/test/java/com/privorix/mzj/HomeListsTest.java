/*
 * Tests the home screen's banner carousel and the list screens it opens, each driven by taps. It
 * reads back the bound rows, the started intents and the page data the web screens get. The static
 * helpers at the end are shared with CusListViewTest: rows waits for the first bound rows, cell
 * renders one row through the adapter to read a text, tap clicks a row as a touch would, and page
 * looks up the DataUrl stored under the intent's webmsgkey. Login and profile completion come from
 * TestSupport, and the expected texts rely on the server's seeded rows.
 */
package com.privorix.mzj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.mzj.activity.CareActivity;
import com.privorix.mzj.activity.HelpActivity;
import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.InfoShowActivity;
import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.SearchInfoActivity;
import com.privorix.mzj.activity.SileWebActivity;
import com.privorix.mzj.activity.UserCompMsgActivity;
import com.privorix.mzj.activity.VolunteerActivity;
import com.privorix.mzj.activity.WebActivity;
import com.privorix.mzj.activity.WebActivity_banner;
import com.privorix.mzj.adapter.CarouseAdapter;
import com.privorix.mzj.customView.CarouselView;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.fragment.Fragment_Home_new;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Profiles;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.privorix.mzj.TestSupport.completeProfile;
import static com.privorix.mzj.TestSupport.loginAs;
import static com.privorix.mzj.TestSupport.newMobile;
import static com.privorix.mzj.TestSupport.started;
import static com.privorix.mzj.TestSupport.toastShown;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and the list screens it opens, driven as a user does, against the replacement's seed. */
@RunWith(AppTestRunner.class)
public class HomeListsTest {

    @Test
    public void bannersRotateAndOpenTheirPages() {
        HomeActivity_new home = home();
        ViewPager pager = home.findViewById(R.id.varouselview_viewpager);
        // Waits until the pager holds more than one page view, that is until the banner data has
        // arrived.
        waitFor("the banners", () -> pager.getChildCount() > 1);
        // One dot per seeded banner.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_dotLayout)).getChildCount());
        // Banners are found by their link tag: an act_info link opens the banner web screen, and a
        // news_info link opens the plain one. Each takes its id from the link's query.
        banner(pager, "act_info").performClick();
        DataUrl act = page(started(home, WebActivity_banner.class));
        assertEquals("爱心助学", act.getTitle());
        assertEquals("1", act.getDatamap().get("acid"));
        banner(pager, "news_info").performClick();
        DataUrl news = page(started(home, WebActivity.class));
        assertEquals("公益项目", news.getTitle());
        assertEquals("1", news.getDatamap().get("arid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // first shown at 3 s, next at 6 s
        assertEquals(1, pager.getCurrentItem());
        banner(pager, "helper").performClick();
        assertEquals("6", page(started(home, WebActivity.class)).getDatamap().get("cid")); // the partners, as the tile's page
    }

    /** Swiped forward and back, each page keeps a view of its own; new data reaches each page by its position. */
    @Test
    public void bannerPagesKeepTheirOwnViewsAndTakeNewData() throws Exception {
        // Positions 1 to 5 run past the three banners and back, so pages are created and destroyed
        // as the pager moves.
        HomeActivity_new home = home();
        ViewPager pager = home.findViewById(R.id.varouselview_viewpager);
        waitFor("the banners", () -> pager.getChildCount() > 1);
        for (int item : new int[]{1, 2, 3, 4, 5, 4, 3, 2, 1}) {
            pager.setCurrentItem(item, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, pager.getChildCount()); // pages 0, 1 and 2
        JSONArray fresh = new JSONArray(); // two banners now, fewer than the pages shown
        for (int i = 0; i < 2; i++) fresh.put(new JSONObject().put("tiimg", "").put("tiurl", "http://api.example/new" + i));
        ((Fragment_Home_new) home.getSupportFragmentManager().getFragments().get(0)).setJSONArray(fresh);
        List<Object> links = new ArrayList<>();
        // Each page view's tag is its banner link, so the tags show which data each page took.
        for (int i = 0; i < pager.getChildCount(); i++) links.add(pager.getChildAt(i).getTag());
        // Sorted, because child order in the pager need not follow page position.
        links.sort(null);
        // Pages 0, 1 and 2 over two banners take position modulo 2, giving banners 0, 1 and 0; any
        // page still holding old data would show an old link here.
        assertEquals(Arrays.asList("http://api.example/new0", "http://api.example/new0", "http://api.example/new1"), links);
    }

    /** A carousel dropped while it plays is freed; its queued advance holds it only weakly. */
    @Test
    public void aDroppedCarouselIsFreed() throws Exception {
        // Built in a helper, so no local in this frame keeps the carousel reachable.
        WeakReference<CarouselView> dropped = playingCarousel();
        // Up to 50 rounds of gc with a 20 ms pause, about one second, since one System.gc call
        // need not collect.
        for (int i = 0; i < 50 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(dropped.get());
    }

    /**
     * Two banners with empty images; the assert makes sure the first-image message is pending when
     * the reference is handed back.
     */
    private static WeakReference<CarouselView> playingCarousel() throws Exception {
        JSONArray two = new JSONArray();
        for (int i = 0; i < 2; i++) two.put(new JSONObject().put("tiimg", "").put("tiurl", "/pro/home/news_info.html"));
        CarouselView carousel = new CarouselView(RuntimeEnvironment.getApplication());
        carousel.setPagerAdapter(new CarouseAdapter(two, RuntimeEnvironment.getApplication()));
        carousel.startCarousel();
        assertTrue(carousel.getmHandler().hasMessages(CarouselView.MSG_FRIST_IMAGE));
        return new WeakReference<>(carousel);
    }

    @Test
    public void searchFiltersByTownAndTypeAndOpensARequest() {
        // Logged in first, so the later row tap reaches the profile check rather than the login
        // screen.
        loginAs(newMobile());
        SearchInfoActivity search = open(home(), R.id.re_searchinfo, SearchInfoActivity.class);
        ListView list = rows(search);
        assertEquals(15, count(list));
        assertEquals("河口镇求助1", cell(list, 0, R.id.tv_nickname_item_sreachinfor));
        // The mobile is shown with its middle four digits masked.
        assertEquals("139****0001", cell(list, 0, R.id.tv_tellNum_item_sreachinfor));
        // Waits until LoaderTypeManager reports the town list URL as CACHE_NET, the point at which
        // the test treats the filter lists as loaded.
        waitFor("the towns and types", () -> LoaderTypeManager.getUrlType("/app/homeapp/town.json") == Loader.CACHE_NET);
        pick(search, R.id.tv_city_search, "河口镇");
        pick(search, R.id.tv_type_search, "疾病");
        search.findViewById(R.id.iv_search_searchinfo).performClick();
        // Filters apply only when the search button is pressed, and the filtered list is shorter
        // than a page.
        waitFor("the filtered rows", () -> count(list) < 15);
        assertEquals(Arrays.asList("河口镇求助1", "河口镇求助11", "河口镇求助16"), column(list, R.id.tv_nickname_item_sreachinfor));
        // null taps the popup's title row, which resets the type filter to all and restores the
        // default label.
        pick(search, R.id.tv_type_search, null);
        assertEquals(Profiles.typesearch, ((TextView) search.findViewById(R.id.tv_type_search)).getText().toString());
        search.findViewById(R.id.iv_search_searchinfo).performClick();
        waitFor("the rows of every type", () -> count(list) > 3);
        assertEquals(Arrays.asList("河口镇求助1", "河口镇求助6", "河口镇求助11", "河口镇求助16"), column(list, R.id.tv_nickname_item_sreachinfor));
        // Row 1 is now the sixth seeded request; without a full profile the tap only toasts and
        // opens the profile screen.
        tap(list, 1);
        assertTrue(toastShown("捐款前，请完善您的信息。"));
        completeProfile(started(search, UserCompMsgActivity.class));
        // With the profile complete, the same tap opens the web page and records pid 6 in the pay
        // details, so a donation acts on this request.
        tap(list, 1);
        DataUrl page = page(started(search, WebActivity.class));
        assertEquals("河口镇求助6", page.getTitle());
        assertEquals("/app/homeapp/msg_info.json", page.getDataUrl());
        assertEquals("6", page.getDatamap().get("pid"));
        assertEquals("6", AppConfig.getPayMsgBean().getPid());
    }

    @Test
    public void careActivitiesFilterByNeedAndOpenAnActivity() {
        CareActivity care = open(home(), R.id.re_care, CareActivity.class);
        ListView list = rows(care);
        assertEquals(15, count(list));
        assertEquals("项目简介：需要捐款", cell(list, 0, R.id.tv_right_tell_item_care));
        // Without a login, tapping an activity starts the login screen instead.
        tap(list, 0);
        started(care, LoginActivity.class);
        pick(care, R.id.tv_type_care, "需要志愿者");
        care.findViewById(R.id.iv_search_care).performClick();
        waitFor("the filtered rows", () -> count(list) < 15);
        assertEquals(Arrays.asList("关爱行动2", "关爱行动5", "关爱行动8", "关爱行动11", "关爱行动14"),
                column(list, R.id.tv_nickname_item_care));
        // After login the first tap still stops at the profile screen; only the second tap, after
        // completion, opens the page.
        loginAs(newMobile());
        tap(list, 1);
        completeProfile(started(care, UserCompMsgActivity.class));
        tap(list, 1);
        DataUrl page = page(started(care, WebActivity.class));
        assertEquals("关爱行动5", page.getTitle());
        assertEquals("5", page.getDatamap().get("acid"));
        assertEquals("5", AppConfig.getPayMsgBean().getAcid());
    }

    @Test
    public void projectsOpenTheirArticle() {
        HelpActivity help = open(home(), R.id.re_helpproject, HelpActivity.class);
        ListView list = rows(help);
        assertEquals("公益项目3", cell(list, 2, R.id.tv_nickname_item_care));
        assertEquals("基金用途：石桥镇困难群众救助", cell(list, 2, R.id.tv_right_tell_item_help));
        // The publish time is shown as a date only.
        assertEquals("2024-05-03", cell(list, 2, R.id.tv_publishTime_item_care));
        tap(list, 2);
        DataUrl page = page(started(help, WebActivity.class));
        assertEquals("公益项目3", page.getTitle());
        assertEquals("/pro/home/news_info.html", page.getHtmlUrl());
        assertEquals("3", page.getDatamap().get("arid"));
    }

    @Test
    public void disclosureShowsTheAmountsAndOpensTheMaterialFlow() {
        InfoShowActivity info = open(home(), R.id.re_infoshow, InfoShowActivity.class);
        ListView list = rows(info);
        assertEquals("救助款物公示1", cell(list, 0, R.id.tv_projectName_item_infoShow));
        assertEquals("基金用于：河口镇困难家庭", cell(list, 0, R.id.tv_moneyPurpose_item_infoShow));
        // Amounts are shown with two decimals.
        assertEquals("1000.50", cell(list, 0, R.id.tv_infoShow_raisemoney));
        assertEquals("800.00", cell(list, 0, R.id.tv_infoShow_usedmoney));
        tap(list, 0);
        DataUrl page = page(started(info, WebActivity.class));
        assertEquals("公示1", page.getTitle());
        assertEquals("/pro/home/msg_detail.html", page.getHtmlUrl());
        // The page's id comes from the row's data, not from its position.
        assertEquals("201", page.getDatamap().get("arid"));
    }

    @Test
    public void volunteersOpenTheirPage() {
        VolunteerActivity volunteers = open(home(), R.id.re_volunteer, VolunteerActivity.class);
        ListView list = rows(volunteers);
        // The expected texts come from the row's own JSON, so the test does not depend on which
        // volunteer is listed first.
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        assertEquals(first.optString("unickname"), cell(list, 0, R.id.tv_projectName_item_volunteer));
        assertEquals(first.optString("ulevel") + "星", cell(list, 0, R.id.tv_level_item_myvolunteer));
        tap(list, 0);
        DataUrl page = page(started(volunteers, SileWebActivity.class));
        assertEquals("志愿者详情", page.getTitle());
        assertEquals(first.optString("uid"), page.getDatamap().get("uid"));
    }

    @Test
    public void signingUpNeedsALoginAndAFullProfile() {
        VolunteerActivity volunteers = open(home(), R.id.re_volunteer, VolunteerActivity.class);
        ListView list = rows(volunteers);
        // Confirming without a login starts the login screen and leaves the dialog showing; cancel
        // then closes it.
        Dialog dialog = signUp(volunteers);
        started(volunteers, LoginActivity.class);
        assertTrue(dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), "取消");
        loginAs(newMobile());
        signUp(volunteers);
        // With a login but an incomplete profile, the sign-up is refused with this toast and the
        // profile screen opens.
        waitFor("code 24", () -> toastShown("成为志愿者前，请先完善昵称、真实姓名、身份证号和手机号"));
        completeProfile(started(volunteers, UserCompMsgActivity.class));
        signUp(volunteers);
        waitFor("the sign-up", () -> toastShown("报名成功！"));
        // A successful sign-up sets utype to 1 in the cached user.
        assertEquals("1", CustomApp.getUserMsg().optString("utype"));
        String nick = CustomApp.getUserMsg().optString("unickname");
        // The list refreshes and must then contain the new volunteer's nickname.
        waitFor("the new volunteer listed", () -> column(list, R.id.tv_projectName_item_volunteer).contains(nick));
        // A second sign-up is refused at once with a toast.
        volunteers.findViewById(R.id.tv_volunteer_Sign).performClick();
        assertTrue(toastShown("您已经是志愿者！"));
    }

    // ------------------------------------------------ steps the list tests share

    static HomeActivity_new home() {
        // setup runs create, start, post-create, resume and visible, so the home fragment is live
        // when this returns.
        return Robolectric.buildActivity(HomeActivity_new.class).setup().get();
    }

    /** Taps button on from and starts the screen it asked for, as the system would. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        // started reads the intent the tap asked for; building the screen from that intent gives
        // it the same extras.
        from.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** What the started web screen will show: its DataUrl, registered under the intent's key. */
    static DataUrl page(Intent web) {
        // The intent carries only a key; the DataUrl itself is kept in AppConfig and looked up
        // here.
        return AppConfig.getWebMsg(web.getStringExtra("webmsgkey"));
    }

    /** The screen's CusListView list, once the server's first rows are bound. */
    static ListView rows(Activity screen) {
        // Fails through waitFor if no row ever arrives.
        ListView list = screen.findViewById(R.id.lv_cuslistview);
        waitFor("the rows", () -> count(list) > 0);
        return list;
    }

    static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    static String cell(ListView list, int row, int id) {
        // Renders the row anew through the adapter with no recycled view, so it reads the bound
        // data even for rows off screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) texts.add(cell(list, i, id));
        return texts;
    }

    static void tap(ListView list, int row) {
        // Passes the row's freshly made view with both position and id set to row, which reaches
        // the list's item click listener as a touch would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Opens a filter popup and taps the row named so, or its title (all) for null. */
    private static void pick(Activity screen, int label, String name) {
        screen.findViewById(label).performClick();
        // The filter list is the most recently opened popup window.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (name == null) {
            popup.findViewById(R.id.tv_city_searchlist).performClick();
            return;
        }
        ListView items = popup.findViewById(R.id.lv_show_searchmsg);
        // The name must appear in the list, since indexOf gives -1 otherwise.
        tap(items, column(items, R.id.tv_name_searchitem).indexOf(name));
        // A picked row must also become the label's text.
        assertEquals(name, ((TextView) screen.findViewById(label)).getText().toString());
    }

    private static Dialog signUp(VolunteerActivity screen) {
        screen.findViewById(R.id.tv_volunteer_Sign).performClick();
        // The latest dialog is the confirmation the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), "确认");
        return dialog;
    }

    private static boolean clickText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given one; it returns
        // performClick's result, or false when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Matches a substring of each page view's tag and returns the first page whose link contains
     * it; no match fails the test.
     */
    private static View banner(ViewPager pager, String link) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (String.valueOf(pager.getChildAt(i).getTag()).contains(link)) return pager.getChildAt(i);
        throw new AssertionError("no banner links to " + link);
    }
}
