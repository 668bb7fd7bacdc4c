/*
 * Tests the settings screen reached from the user-centre tab: clearing the cache, the about page
 * and logging out. Each test opens the tab with UserCentreTest.openUserCentre, then builds
 * SetActivity from the intent the tab started (openSettings). Cache clearing is checked on disk
 * and in the SQLite table TestData, including its autoincrement counter. Logout is checked on the
 * saved token, the web cookie and the nickname once the tab resumes. It is checked again for a
 * user who is already logged out, where the request fails.
 */
package com.privorix.mzj;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.privorix.mzj.activity.*;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.utils.AppConfig;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static com.privorix.mzj.TestSupport.*;
import static com.privorix.mzj.UserCentreTest.openUserCentre;
import static com.privorix.mzj.UserCentreTest.text;
import static com.privorix.mzj.UserCentreTest.sheetRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Clearing the cache, about and logging out, from 个人中心 → 设置. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    @Test
    public void clearCacheEmptiesFilesAndSqliteCache() throws Exception {
        ActivityController<HomeActivity_new> home = openUserCentre();
        // the home tab's update check finds the server's template newer than none and drops the cache once
        waitFor("the template check", () -> "1".equals(AppConfig.getSp().getObject("template", "0", "s")));
        // The row is seeded only after the template check has dropped the cache, so that drop
        // cannot remove it before the clear being tested.
        new MSqlDataBase(RuntimeEnvironment.getApplication()).upData("/pro/home/help_home.html", "<p>cached</p>");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes put at least 4 KB in the cache directory, which the size label must then
            // reflect.
            out.write(new byte[4096]);
        }
        SetActivity set = openSettings(home.get());
        // The label reads like "0.00KB"; stripping the unit and parsing gives a number to compare
        // with the 4 KB written.
        assertTrue(text(set, R.id.tv_num_clean), Double.parseDouble(text(set, R.id.tv_num_clean).replace("KB", "")) >= 4);
        set.findViewById(R.id.tv_set_clean).performClick();
        assertTrue(toastShown("已清除本软件的缓存数据！"));
        assertEquals("0.00KB", text(set, R.id.tv_num_clean));
        assertFalse(cached.exists());
        assertEquals(0, cachedRows());
        try (SQLiteDatabase db = new MSqlDataBase(RuntimeEnvironment.getApplication()).getReadableDatabase()) {
            // Clearing must also reset TestData's row-id counter in sqlite_sequence to 0, not only
            // delete the rows.
            assertEquals(0, DatabaseUtils.longForQuery(db, "select seq from sqlite_sequence where name='TestData'", null));
        }
    }

    @Test
    public void aboutShowsManifestVersion() {
        SetActivity set = openSettings(openUserCentre().get());
        set.findViewById(R.id.tv_set_about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        // The about screen shows the app's versionName, 1.0 here.
        assertEquals("版本号 V1.0", text(about, R.id.tv_vs_au));
        about.findViewById(R.id.img_back_au).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logOutClearsUserTokenAndCookies() throws Exception {
        loginAs("13800000007");
        // A cookie is set for the API host so the logout's clearing of cookies can be observed.
        CookieManager.getInstance().setCookie("http://api.example", "PHPSESSID=abc");
        ActivityController<HomeActivity_new> home = openUserCentre();
        waitFor("the nickname", () -> text(home.get(), R.id.tv_ucenter_nickname).equals("志愿者7号"));
        SetActivity set = openSettings(home.get());
        // Home is paused as when settings covers it, so the later resume refreshes the nickname.
        home.pause();
        set.findViewById(R.id.tv_set_out).performClick();
        // Choosing 继续浏览 in the sheet backs out: the user must still be logged in.
        sheetRow("继续浏览").performClick();
        assertTrue(CustomApp.isLogin());
        set.findViewById(R.id.tv_set_out).performClick();
        sheetRow("确认退出").performClick();
        waitFor("the logout", () -> toastShown("退出成功！"));
        // A successful logout closes the settings screen.
        assertTrue(set.isFinishing());
        assertFalse(CustomApp.isLogin());
        assertEquals("", AppConfig.getSp().getObject("token", "x", "s"));
        assertNull(CookieManager.getInstance().getCookie("http://api.example"));
        home.resume();
        assertEquals("请登录", text(home.get(), R.id.tv_ucenter_nickname));

        SetActivity again = openSettings(home.get()); // open to a logged-out user too
        again.findViewById(R.id.tv_set_out).performClick();
        sheetRow("确认退出").performClick();
        // With no one logged in, the logout request fails with the network toast, and the loading
        // spinner must not be left running.
        assertTrue(toastShown("退出失败，请检查网络！"));
        assertFalse(WebPagesTest.spinning(again));
    }

    /**
     * Taps the settings row and builds SetActivity from the intent the tab recorded.
     */
    private static SetActivity openSettings(HomeActivity_new ui) {
        ui.findViewById(R.id.re_ucenter_set).performClick();
        return Robolectric.buildActivity(SetActivity.class, shadowOf(ui).getNextStartedActivity()).setup().get();
    }

    /**
     * Counts the rows of TestData, the table upData stored the cached page in.
     */
    private static long cachedRows() {
        try (SQLiteDatabase db = new MSqlDataBase(RuntimeEnvironment.getApplication()).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, "TestData");
        }
    }
}
