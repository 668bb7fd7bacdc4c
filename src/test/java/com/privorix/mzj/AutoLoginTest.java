package com.privorix.mzj;

import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.JsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-login at app start: CustomApp restores token and user from prefs and refreshes them from userinfo.json. */
@RunWith(AppTestRunner.class)
public class AutoLoginTest {
    private static final String STALE = "{\"uid\":\"0\",\"unickname\":\"旧昵称\"}";

    /** The next process start with this token and user JSON in prefs: the host runs Application.onCreate. */
    private static void startWith(String token, String user) {
        AppConfig.getSp().putObject("token", token, "s");
        AppConfig.getSp().putObject("usermsg", user, "s");
        ((CustomApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static String token() {
        return (String) AppConfig.getSp().getObject("token", "", "s");
    }

    @Test
    public void storedTokenRefreshesTheUserAtStart() {
        String mobile = TestSupport.newMobile();
        TestSupport.loginAs(mobile);
        String token = CustomApp.getToken();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedService() != null) ; // the starts so far
        TestSupport.tenMinutesLater();
        startWith(token, STALE);
        assertEquals("旧昵称", JsUtils.getValueByName("unickname", CustomApp.getUserMsg()));
        waitFor("the refreshed user", () -> mobile.equals(JsUtils.getValueByName("umobile", CustomApp.getUserMsg())));
        assertEquals("", JsUtils.getValueByName("unickname", CustomApp.getUserMsg()));
        assertEquals(token, token());
        assertTrue(CustomApp.isLogin());
        // both loaders are started: the app's, then the user's once the token is accepted
        assertEquals("CustomApp", app.getNextStartedService().getStringExtra("loader"));
        assertEquals("LoginActivity", app.getNextStartedService().getStringExtra("loader"));
    }

    @Test
    public void rejectedMissingOrUncheckedTokens() {
        // code 1 from the server: token and user are both dropped
        startWith("no-such-token", STALE);
        waitFor("the logout", () -> !CustomApp.isLogin());
        assertEquals("", token());
        // no token: code 1 at once, nothing sent
        startWith("", STALE);
        assertNull(CustomApp.getUserMsg());
        // any other code (the server out of reach): only the token goes, the cached user stays
        TestSupport.requestsFail(true);
        try {
            startWith("some-token", STALE);
            waitFor("the token dropped", () -> token().isEmpty());
        } finally {
            TestSupport.requestsFail(false);
        }
        assertTrue(CustomApp.isLogin());
        assertEquals("旧昵称", JsUtils.getValueByName("unickname", CustomApp.getUserMsg()));
    }
}
