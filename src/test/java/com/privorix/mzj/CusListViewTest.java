/*
 * Drives the list screens under Robolectric with the helpers from HomeListsTest and TestSupport.
 * It checks that a scroll to the last row fetches the next page and that the end is reported once
 * per refresh. It also checks where the load-error popup lies and how the screens react when
 * connectivity drops or requests fail. setNetwork and requestsFail switch those two conditions
 * separately, and toasts counts shown toasts by their text.
 */
package com.privorix.mzj;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privorix.mzj.activity.HelpActivity;
import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.InfoShowActivity;
import com.privorix.mzj.activity.SearchInfoActivity;
import com.privorix.mzj.customView.CusListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.privorix.mzj.HomeListsTest.cell;
import static com.privorix.mzj.HomeListsTest.count;
import static com.privorix.mzj.HomeListsTest.rows;
import static com.privorix.mzj.TestSupport.requestsFail;
import static com.privorix.mzj.TestSupport.setNetwork;
import static com.privorix.mzj.TestSupport.toasts;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the list screens share: paging in CusListView, the Loader's SQLite cache, and their connectivity
 * receivers (the offline toast, the refetch when the network is back).
 */
@RunWith(AppTestRunner.class)
public class CusListViewTest {

    @Test
    public void pagesAppendUntilStatu18AndTheEndIsToldOncePerRefresh() {
        // The seeded help list has 16 rows, 15 on page 1 and 1 on page 2.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = rows(help);
        assertEquals(15, count(list));
        scrollToEnd(list);
        waitFor("page 2", () -> count(list) == 16);
        assertEquals("公益项目1", cell(list, 0, R.id.tv_nickname_item_care));
        assertEquals("公益项目16", cell(list, 15, R.id.tv_nickname_item_care));
        // scrollToEnd always returns true, so every poll scrolls to the bottom again and keeps
        // asking for a further page while it waits for the single end toast.
        waitFor("statu 18 for page 3", () -> scrollToEnd(list) && toasts("没有更多的数据！") == 1);
        // A further scroll past the end must neither add rows nor toast again.
        scrollToEnd(list);
        assertEquals(16, count(list));
        assertEquals(1, toasts("没有更多的数据！"));
        // Back at the top first, where a pull-down would start.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((CusListView) help.findViewById(R.id.clv_show_help)).onRefresh(); // what pulling down at the top calls
        // The refresh replaces the rows with page 1 instead of adding to them, so the count drops
        // back to 15.
        waitFor("page 1 in place of the rows", () -> count(list) == 15);
        scrollToEnd(list);
        waitFor("page 2 again", () -> count(list) == 16);
        assertEquals("公益项目16", cell(list, 15, R.id.tv_nickname_item_care));
        // A second end toast shows that onRefresh reset the told-once state.
        waitFor("the end told again after the refresh", () -> scrollToEnd(list) && toasts("没有更多的数据！") == 2);
    }

    /** The list's loading message has its view. */
    @Test
    public void loaderMessageShowsOnTheList() {
        // Built straight from the application context; no activity is needed to set the message.
        CusListView list = new CusListView(RuntimeEnvironment.getApplication());
        list.setLoaderMsg("加载中");
        assertEquals("加载中", ((android.widget.TextView) list.findViewById(R.id.tv_msg_cuslistviewprogress)).getText().toString());
    }

    /** The load-error cover lies over its view where the view lies in the window, below the title bar. */
    @Test
    public void loaderErrorCoversItsView() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        android.view.View list = rows(help);
        // showErrView opens the cover as a popup window, and that window's layout params give its
        // position.
        com.privorix.mzj.customView.CustomLoaderErr err = new com.privorix.mzj.customView.CustomLoaderErr(help);
        err.setCoverView(list);
        err.showErrView();
        android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams)
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView().getLayoutParams();
        // where receives the list's x and y in the window; a y above getTop shows the title bar
        // lies above the list, so the position check is not met by a list at the window's corner.
        int[] where = new int[2];
        list.getLocationInWindow(where);
        assertTrue(where[1] > list.getTop());
        assertEquals(where[0], at.x);
        assertEquals(where[1], at.y);
    }

    /**
     * Selects the last row and drains the looper; it returns true only so it can sit inside a
     * waitFor condition.
     */
    private static boolean scrollToEnd(ListView list) {
        list.setSelection(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void offlineTheHomeTabAndTheListsAskToCheckTheNetwork() {
        // Connectivity is on while home is set up, so only the drop afterwards can toast.
        setNetwork(true);
        ActivityController<HomeActivity_new> home = Robolectric.buildActivity(HomeActivity_new.class).setup();
        setNetwork(false);
        assertEquals(1, toasts("请检查网络状态！"));
        setNetwork(true);
        // Home is torn down so its receiver adds nothing to the counts below.
        home.pause().stop().destroy();
        SearchInfoActivity search = Robolectric.buildActivity(SearchInfoActivity.class).setup().get();
        rows(search);
        // Still one: opening the search screen online adds no toast, and the earlier one is still
        // counted.
        assertEquals(1, toasts("请检查网络状态！"));
        setNetwork(false);
        // The search screen's own receiver toasts on the drop.
        assertEquals(2, toasts("请检查网络状态！"));
    }

    @Test
    public void unreachedListsShowTheirCacheOrRefetchWhenTheNetworkIsBack() {
        setNetwork(true);
        ActivityController<HelpActivity> online = Robolectric.buildActivity(HelpActivity.class).setup();
        // A first online visit, so page 1 of the help list lands in the cache.
        rows(online.get()); // page 1 is now in the SQLite cache
        online.pause().stop().destroy();
        ListView cached;
        InfoShowActivity info;
        // From here every request fails while connectivity still reads as on.
        requestsFail(true);
        try {
            // Help still shows rows, which can only come from its cached page 1.
            cached = rows(Robolectric.buildActivity(HelpActivity.class).setup().get());
            ActivityController<InfoShowActivity> uncached = Robolectric.buildActivity(InfoShowActivity.class).setup();
            info = uncached.windowFocusChanged(true).get();
            // If no popup was ever opened, spinner is null and the failure counts as already
            // handled.
            PopupWindow spinner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // null: handled
            waitFor("the failure handled", () -> spinner == null || !spinner.isShowing());
            // With no cache and a failed request the info list stays empty.
            assertEquals(0, count(info.findViewById(R.id.lv_cuslistview)));
        } finally {
            requestsFail(false);
        }
        // Read after requests work again, the cached help rows are still the ones bound.
        assertEquals("公益项目1", cell(cached, 0, R.id.tv_nickname_item_care));
        // Dropping and restoring connectivity makes the info screen fetch again, so its rows
        // appear with no user action.
        setNetwork(false);
        setNetwork(true);
        assertEquals("救助款物公示1", cell(rows(info), 0, R.id.tv_projectName_item_infoShow));
    }
}
