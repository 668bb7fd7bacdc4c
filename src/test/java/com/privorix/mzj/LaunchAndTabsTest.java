/*
 * Drives the app from its launcher entry through the guide pager to the main screen, then checks
 * the three bottom tabs, with Robolectric's native graphics so bitmaps carry real pixels. The
 * first test follows an intent chain: the launch intent builds the guide, the start button's click
 * records the next intent, and that intent builds the home screen; a second launch then checks
 * that the guide forwards at once. The second test clicks each tab bar and, through shown and
 * icons, checks that exactly one fragment is visible and that every icon matches its expected
 * drawable, also after the activity is recreated.
 */
package com.privorix.mzj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.activity.NaviActivity;
import com.privorix.mzj.fragment.Fragment_Home_new;
import com.privorix.mzj.fragment.Fragment_Partner_new;
import com.privorix.mzj.fragment.Fragment_Ucenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's guide and the main screen's three tabs. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAndTabsTest {

    @Test
    public void guideStartButtonOpensHomeTab() {
        // Fails early unless the runner installed the app's own Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApp);
        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry and not a hand-built intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.privorix.mzj");
        assertEquals(NaviActivity.class.getName(), launch.getComponent().getClassName());
        NaviActivity guide = Robolectric.buildActivity(NaviActivity.class, launch).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Jumps to the third page (index 2) without animation; the start button must be visible
        // only there.
        pager.setCurrentItem(2, false);
        View start = null;
        // ViewPager keeps neighbouring pages as children, so several may hold the button; a second
        // visible one fails the null check, and none leaves start null so the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_startapp_pagenavi);
            if (button.isShown()) {
                assertEquals(null, start);
                start = button;
            }
        }
        start.performClick();

        // getNextStartedActivity returns the intent the click recorded; the guide must also finish
        // so Back does not return to it.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity_new.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        HomeActivity_new home = Robolectric.buildActivity(HomeActivity_new.class, next).setup().get();
        assertEquals(Fragment_Home_new.class, shown(home).getClass());

        // With the guide passed once, the same launch must forward straight to the home screen and
        // finish without showing its pages.
        NaviActivity again = Robolectric.buildActivity(NaviActivity.class, launch).setup().get(); // the next start
        assertEquals(HomeActivity_new.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void tabsShowTheirFragmentAndIcons() {
        // The controller is kept, not only the activity, because recreate is called on it later.
        org.robolectric.android.controller.ActivityController<HomeActivity_new> screen = Robolectric.buildActivity(HomeActivity_new.class).setup();
        HomeActivity_new home = screen.get();
        home.findViewById(R.id.ll_usitem_actionbar).performClick();
        // In each icons call the drawable ending in cked belongs to the tab just clicked and the
        // ck ones to the other two.
        icons(home, R.drawable.main_home_ck, R.drawable.main_friend_cked, R.drawable.main_user_ck);
        assertEquals(Fragment_Partner_new.class, shown(home).getClass());
        home.findViewById(R.id.ll_user_actionbar).performClick();
        icons(home, R.drawable.main_home_ck, R.drawable.main_friend_ck, R.drawable.main_user_cked);
        assertEquals(Fragment_Ucenter.class, shown(home).getClass());
        home.findViewById(R.id.ll_homeitem_actiobar).performClick();
        icons(home, R.drawable.main_home_cked, R.drawable.main_friend_ck, R.drawable.main_user_ck);
        assertEquals(Fragment_Home_new.class, shown(home).getClass());
        // After all three tabs were visited the manager holds exactly three fragments, so
        // switching hides and shows them rather than adding new ones.
        assertEquals(3, home.getSupportFragmentManager().getFragments().size());

        // recreated by the system: the restored tabs serve again, none is added twice
        home.findViewById(R.id.ll_user_actionbar).performClick();
        // recreate saves state, destroys and rebuilds the activity, so home must be fetched again;
        // the rebuilt screen opens on the Home tab even though the user tab was selected.
        home = screen.recreate().get();
        assertEquals(Fragment_Home_new.class, shown(home).getClass());
        home.findViewById(R.id.ll_user_actionbar).performClick();
        assertEquals(Fragment_Ucenter.class, shown(home).getClass());
        // Still three fragments: the restored ones are reused by the tab clicks, not duplicated.
        assertEquals(3, home.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Runs pending transactions first so a tab click's commit has taken effect, then returns the
     * single non-hidden fragment, failing if two are visible and returning null if all are hidden.
     */
    private static Fragment shown(HomeActivity_new home) {
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    /** Waits until each tab icon shows the image of that id (compared by its colour). */
    private static void icons(HomeActivity_new home, int homeIcon, int partnerIcon, int userIcon) {
        // Parallel arrays: index 0 is the home tab, 1 the partner tab, 2 the user tab.
        int[] views = {R.id.iv_homeitem_actiobar, R.id.iv_usitem_actionbar, R.id.iv_user_actionbar};
        int[] ids = {homeIcon, partnerIcon, userIcon};
        for (int i = 0; i < 3; i++) {
            ImageView view = home.findViewById(views[i]);
            // The expected drawable's centre pixel serves as its fingerprint; waitFor polls
            // because the ImageView may receive its new bitmap later.
            int expected = centre(BitmapFactory.decodeResource(home.getResources(), ids[i]));
            waitFor("icon " + ids[i], () -> {
                Drawable d = view.getDrawable();
                return d instanceof BitmapDrawable && centre(((BitmapDrawable) d).getBitmap()) == expected;
            });
        }
    }

    /**
     * Integer division picks the middle; a 45×45 bitmap is sampled at (22, 22).
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
