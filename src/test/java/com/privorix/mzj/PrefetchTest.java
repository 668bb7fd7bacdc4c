/*
 * Tests the background prefetch by running LoaderServer by hand. runNextStart takes the next
 * service start the app recorded, feeds it to an IntentService built by Robolectric, and returns
 * its "loader" extra. The tests then inspect the MSqlDataBase cache and the URL types kept by
 * LoaderTypeManager. Each test first consumes the start the application queues on creation. The
 * login test then expects a second start from LoginActivity, and the stale-cache test queues one
 * more itself.
 */
package com.privorix.mzj;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.server.LoaderServer;
import com.privorix.mzj.utils.Profiles;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.privorix.mzj.TestSupport.page;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background prefetch: LoaderServer runs the CustomApp and LoginActivity loaders, and screens read the cache. */
@RunWith(AppTestRunner.class)
public class PrefetchTest {

    /** Runs the next LoaderServer start the app asked for, as the system would, and returns its loader name. */
    static String runNextStart() {
        // Robolectric does not run started services; the shadow only records their intents in
        // order, and this takes the oldest one not yet read.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("a LoaderServer start", start);
        // handleIntent runs the service's work on this thread, so the cache is already filled when
        // it returns.
        Robolectric.buildIntentService(LoaderServer.class, start).handleIntent();
        return start.getStringExtra("loader");
    }

    @Test
    public void startupPrefetchLetsPartnerTabLoadOffline() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("CustomApp", runNextStart()); // CustomApp.onCreate asked for it
        MSqlDataBase cache = new MSqlDataBase(app);
        // The second argument limits the row's age; with -1 any cached row is returned, however
        // old.
        String template = cache.queryTestData("/pro/home/help_home.html", -1);
        assertTrue(template.contains("<"));
        // The prefetch also marks the template URL as CACHE_NET. The offline part below depends on
        // that to get the cached copy.
        assertEquals(Loader.CACHE_NET, LoaderTypeManager.getUrlType("/pro/home/help_home.html"));
        assertTrue(cache.queryTestData("/app/homeapp/station_news.json?cid=6", -1).contains("\"statu\":0"));

        // From here on every request fails, so the partner tab can only show what the prefetch
        // stored.
        TestSupport.requestsFail(true);
        try {
            HomeActivity_new home = Robolectric.buildActivity(HomeActivity_new.class).setup().get();
            home.findViewById(R.id.ll_usitem_actionbar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = home.findViewById(R.id.web_partner_fragment);
            waitFor("the cached template", () -> page(web).getLastLoadDataWithBaseURL() != null);
            // The loaded HTML must equal the cached template character for character.
            assertEquals(template, page(web).getLastLoadDataWithBaseURL().data);
            // The stations are injected only after the page reports it has finished. Signalling
            // that triggers the javascript: load the next wait looks for.
            TestSupport.pageFinished(web);
            waitFor("the cached stations", () -> String.valueOf(page(web).getLastLoadedUrl())
                    .startsWith("javascript:Home.help_home.V.create({\"statu\":0"));
        } finally {
            TestSupport.requestsFail(false);
        }
    }

    @Test
    public void listsCachedElevenMinutesAgoAreFetchedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("CustomApp", runNextStart());
        SQLiteDatabase db = new MSqlDataBase(app).getDB();
        // Moves every cached row's write time back by Profiles.dataTime plus one minute. Each row
        // is therefore one minute past the freshness limit used in the query below.
        db.execSQL("update TestData set _wdtime=_wdtime-?", new Object[]{Profiles.dataTime + 60_000});
        db.close();
        TestSupport.tenMinutesLater();
        // Queues another CustomApp prefetch, as a later app start would.
        LoaderServer.startServer(app, CustomApp.class);
        assertEquals("CustomApp", runNextStart());
        // Builds the cache key from the path and page=1 the same way the loader's request is
        // keyed, so the lookup finds the refetched row.
        String activities = BaseHttp.dataUrl("/app/Homeapp/activity.json", Collections.singletonMap("page", "1"));
        // A non-null result under the dataTime limit means the second run wrote the row again. The
        // old copy had been pushed past that limit.
        assertNotNull(new MSqlDataBase(app).queryTestData(activities, Profiles.dataTime));
    }

    @Test
    public void loginPrefetchCachesTheUsersAnswers() {
        assertEquals("CustomApp", runNextStart());
        TestSupport.loginAs(TestSupport.newMobile()); // moments after the app's start
        // Logging in queues the LoginActivity loader; running it fetches the new user's own lists.
        assertEquals("LoginActivity", runNextStart());
        MSqlDataBase cache = new MSqlDataBase(RuntimeEnvironment.getApplication());
        assertEquals("{\"statu\":0,\"result\":[]}", cache.queryTestData("/app/userapp/my_message.json", -1));
        assertEquals(Loader.CACHE_NET, LoaderTypeManager.getUrlType("/app/userapp/my_message.json"));
        // a new user has no page 1 of publications (statu 18): only code 0 answers are kept
        assertNull(cache.queryTestData("/app/userapp/my_issue.json?page=1", -1));
        // The answer that was not stored leaves its URL with the DEFLAUT type rather than
        // CACHE_NET.
        assertEquals(Loader.DEFLAUT, LoaderTypeManager.getUrlType("/app/userapp/my_issue.json?page=1"));
    }
}
