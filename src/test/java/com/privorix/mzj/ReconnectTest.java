/*
 * Checks that the app reloads failed content when the network comes back, and that the home screen
 * still hears network changes after a back-key trip to the launcher. The first test makes every
 * HTTP request fail through TestSupport.requestsFail. It then opens the home tab and the help page
 * in WebActivity, turns the network off, and restores both requests and network. It waits for the
 * carousel and the help template to reload. The second test puts the activity through stop and
 * restart and expects the offline toast afterwards. Both tests rely on the network state and HTTP
 * client that TestSupport shares across tests.
 */
package com.privorix.mzj;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.WebActivity;
import com.privorix.mzj.fragment.Fragment_Home_new;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.privorix.mzj.TestSupport.setNetwork;
import static com.privorix.mzj.TestSupport.toastShown;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reload when the network comes back: the home tab's receiver and BaseActivity's (here on WebActivity). */
@RunWith(AppTestRunner.class)
public class ReconnectTest {

    @Test
    public void failedLoadsReloadWhenTheNetworkComesBack() {
        // The shared client is swapped before any screen starts, so the first carousel and
        // template requests are refused at once and their failure toasts appear without a timeout.
        TestSupport.requestsFail(true);
        try {
            setNetwork(false); // the state the receivers get on registering, and skip
            HomeActivity_new home = Robolectric.buildActivity(HomeActivity_new.class).setup().get();
            Fragment_Home_new tab = (Fragment_Home_new) home.getSupportFragmentManager().getFragments().get(0);
            waitFor("the failed carousel", () -> toastShown("加载失败"));
            // The help row starts WebActivity; the intent the home screen recorded is replayed to
            // build that screen, since Robolectric does not launch it.
            home.findViewById(R.id.re_help).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
            WebActivity screen = Robolectric.buildActivity(WebActivity.class, open).setup().get();
            WebView web = screen.findViewById(R.id.web_show_web);
            waitFor("the failed template", () -> toastShown("加载模板失败！"));
            // No offline notice yet, because the receivers skip the broadcast they get on
            // registering; only a later change may raise it.
            assertFalse(toastShown("请检查网络状态！"));

            // This second disconnected broadcast is the first one the receivers act on: the notice
            // shows, the tab stays unloaded and the WebView still holds no template.
            setNetwork(false);
            waitFor("the offline notice", () -> toastShown("请检查网络状态！"));
            assertFalse(tab.isLoaderstate());
            assertNull(TestSupport.page(web).getLastLoadDataWithBaseURL());

            // Requests are restored before the network comes on, or the reload the broadcast
            // triggers would be refused again; the toast reset makes the final check see only
            // toasts raised from here on.
            TestSupport.requestsFail(false);
            ShadowToast.reset();
            setNetwork(true);
            waitFor("the carousel reloaded", tab::isLoaderstate);
            waitFor("the template reloaded", () -> TestSupport.page(web).getLastLoadDataWithBaseURL() != null);
            assertEquals("http://api.example/pro/home/helper.html", TestSupport.page(web).getLastLoadDataWithBaseURL().baseUrl);
            assertFalse(toastShown("请检查网络状态！"));
        } finally {
            // Undone even when an assertion fails, since the swapped client would otherwise break
            // later tests in the same JVM.
            TestSupport.requestsFail(false);
        }
    }

    @Test
    public void backKeyThenReturnToTheAppKeepsTheHomeTabListening() {
        // A home-screen activity is registered so the ACTION_MAIN/CATEGORY_HOME intent the back
        // key can lead to resolves to something.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher.example";
        launcher.activityInfo.name = "launcher.example.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        ActivityController<HomeActivity_new> home = Robolectric.buildActivity(HomeActivity_new.class).setup();
        setNetwork(true); // the first broadcast, skipped
        home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The activity is stopped and restarted, not recreated. The toast after setNetwork, which
        // idles the main looper, shows the home tab's receiver is still registered.
        home.pause().stop().restart().start().resume(); // to the launcher, and back to the running app
        setNetwork(false);
        assertTrue(toastShown("请检查网络状态！"));
    }
}
