/*
 * Tests the app's update check against the backend replacement, whose android.json values each
 * test swaps with Backend.android and restores in a finally. The tests cover the update dialog on
 * the home screen and the four toasts of the manual check in settings. They also cover the
 * template version: when the server's is newer, the stored number moves up, the cached templates
 * are dropped and the template loader service is started again. Two tests drive start-up prefetch
 * through PrefetchTest.runNextStart. They check that the loader runs again even when the check
 * answers after the home screen is gone.
 */
package com.privorix.mzj;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.SetActivity;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.privorix.mzj.TestSupport.toastShown;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check (android.json, AppUtils.upApp): the dialog, the manual check's toasts, the template refresh. */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {

    /** The TextView showing this text inside view, or null. */
    private static TextView find(View view, String text) {
        // Depth-first search in child order; the first TextView whose text matches wins, and views
        // that are not ViewGroups skip the loop.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void newerServerVersionShowsDialogOnHome() {
        // Backend.android returns the value it replaces, which the finally puts back.
        String old = backend.Backend.android("versions", "1.1"); // the app is versionName 1.0
        try {
            HomeActivity_new home = Robolectric.buildActivity(HomeActivity_new.class).setup().get();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View content = dialog.getWindow().getDecorView();
            assertNotNull(find(content, "版本更新"));
            assertNotNull(find(content, "检查到新版本 v1.1 是否需要更新？"));
            // Tapping 确认 must close the dialog and start an ACTION_VIEW intent for the download
            // URL the backend serves.
            find(content, "确认").performClick();
            assertFalse(dialog.isShowing());
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://updates.example/download/mzj.apk", open.getDataString());
        } finally {
            backend.Backend.android("versions", old);
        }
    }

    @Test
    public void manualCheckToasts() {
        String oldVersion = backend.Backend.android("versions", "1.0");
        String oldUrl = backend.Backend.android("url", "/download/mzj.apk");
        try {
            SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            // Each row is the server version, the download URL and the expected toast. Equal to
            // 1.0 means up to date; 1.1 with an empty URL means the check failed; an empty version
            // means no new version found; a non-numeric 1.x means bad data.
            String[][] cases = {{"1.0", oldUrl, "当前已是最新版本！"}, {"1.1", "", "检查更新失败！"},
                    {"", oldUrl, "未查找到新版本！"}, {"1.x", oldUrl, "更新数据出错！"}};
            for (String[] c : cases) {
                backend.Backend.android("versions", c[0]);
                backend.Backend.android("url", c[1]);
                // Without the reset, the previous case's toast would already satisfy the wait.
                ShadowToast.reset();
                set.findViewById(R.id.tv_set_update).performClick();
                waitFor(c[2], () -> toastShown(c[2]));
            }
            // No case shows the update dialog, not even 1.1 with no URL.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            backend.Backend.android("versions", oldVersion);
            backend.Backend.android("url", oldUrl);
        }
    }

    @Test
    public void newerTemplateRestartsTheTemplateLoader() {
        // Taking the loader service the app start queued empties the queue, so each round's
        // getNextStartedService sees only what that check started.
        assertEquals("CustomApp", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("loader"));
        String oldTemplate = backend.Backend.android("template", "1");
        try {
            SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            MSqlDataBase cache = new MSqlDataBase(set);
            // Trace: 0→1 newer; 1→1 not; 1→2 newer; 2→"" not newer, though "" is still stored;
            // ""→3 newer, since "" counts as 0.
            String[] stored = {"0", "1", "1", "2", ""}; // none stored, or not a number, counts as "0"
            String[] server = {"1", "1", "2", "", "3"};
            boolean[] newer = {true, false, true, false, true};
            for (int i = 0; i < server.length; i++) {
                assertEquals(stored[i], AppConfig.getSp().getObject("template", "0", "s"));
                backend.Backend.android("template", server[i]);
                // The cache is reseeded each round, so finding the entry gone afterwards marks a
                // drop.
                cache.upData("/pro/home/help_home.html", "<p>old</p>");
                // Backdating the loaders' last start keeps the prefetch throttle from holding back
                // the restart.
                TestSupport.tenMinutesLater();
                ShadowToast.reset();
                set.findViewById(R.id.tv_set_update).performClick();
                // The version answer is unchanged, so every round ends on the up-to-date toast,
                // which also marks the template handling as done.
                waitFor("the check", () -> toastShown("当前已是最新版本！"));
                Intent start = shadowOf(set).getNextStartedService();
                // a newer template drops the cached ones and restarts the template loader
                assertEquals(newer[i], cache.queryTestData("/pro/home/help_home.html", -1) == null);
                if (newer[i]) {
                    assertEquals("CustomApp", start.getStringExtra("loader"));
                } else {
                    assertNull(start);
                }
                // The stored value becomes the server's in every round, newer or not.
                assertEquals(server[i], AppConfig.getSp().getObject("template", "0", "s"));
            }
        } finally {
            backend.Backend.android("template", oldTemplate);
        }
    }

    @Test
    public void freshStartPrefetchesTheTemplatesTheCheckDropped() {
        // The app start's loader prefetch fills the cache, the my_message template among it.
        assertEquals("CustomApp", PrefetchTest.runNextStart());
        MSqlDataBase cache = new MSqlDataBase(RuntimeEnvironment.getApplication());
        assertNotNull(cache.queryTestData("/pro/user/my_message.html", -1));
        Robolectric.buildActivity(HomeActivity_new.class).setup();
        waitFor("template 1 stored", () -> "1".equals(AppConfig.getSp().getObject("template", "0", "s")));
        // seconds after the start's prefetch, the newer template still runs the loader again
        assertEquals("CustomApp", PrefetchTest.runNextStart());
        // The second run filled the cache again after the check dropped it.
        assertNotNull(cache.queryTestData("/pro/user/my_message.html", -1));
    }

    @Test
    public void theCheckAnsweredAfterTheMainScreenClosedStillRunsTheLoader() throws Exception {
        PrefetchTest.runNextStart();
        CountDownLatch held = new CountDownLatch(1);
        // A task occupying the client's pool delays the check's request; the latch bounds it at 15
        // s if never released.
        BaseHttp.client.getThreadPool().submit(() -> held.await(15, TimeUnit.SECONDS)); // the check is sent once this returns
        // The home screen is fully destroyed while its check is still held back.
        Robolectric.buildActivity(HomeActivity_new.class).setup().pause().stop().destroy();
        held.countDown();
        waitFor("template 1 stored", () -> "1".equals(AppConfig.getSp().getObject("template", "0", "s")));
        // The loader still starts though no screen remains to receive the answer.
        assertEquals("CustomApp", PrefetchTest.runNextStart());
    }
}
