package com.privorix.mzj;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.UserCompMsgActivity;
import com.privorix.mzj.utils.JsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the app's tests share: waiting for the server's answer, reading toasts, logging in and completing the
 * profile as a user does, setting the network as the system does.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until done holds (the app's HTTP callbacks arrive there), at most 15 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether a toast with this text was shown, plain or the app's CustomToast (which reuses its view, so it
     * reads the text last set on it). Plain text toasts have no view; ShadowToast.showedCustomToast trips on them.
     */
    public static boolean toastShown(String text) {
        return ShadowToast.showedToast(text) || toasts(text) > 0;
    }

    /** How many of the app's CustomToasts showed this text. */
    public static int toasts(String text) {
        int n = 0;
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            android.view.View view = toast.getView();
            android.widget.TextView msg = view == null ? null : view.findViewById(R.id.tv_msg_custoast);
            if (msg != null && text.contentEquals(msg.getText())) n++;
        }
        return n;
    }

    /** The next screen the activity started, checked to be of that class. */
    public static Intent started(android.app.Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull(screen.getSimpleName() + " was not opened", next);
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Logs in on the real login screen: asks for a code, reads it from the backend replacement, submits it. */
    public static void loginAs(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(mobile);
        String before = backend.Backend.lastCode(mobile);
        login.findViewById(R.id.tv_login_getchecknum).performClick();
        waitFor("an SMS code", () -> {
            String code = backend.Backend.lastCode(mobile);
            return code != null && !code.equals(before);
        });
        ((EditText) login.findViewById(R.id.ed_login_checknum)).setText(backend.Backend.lastCode(mobile));
        login.findViewById(R.id.tv_login_login).performClick();
        waitFor("the login", CustomApp::isLogin);
    }

    /**
     * Sets the network as the system would: the active network (connected or not) and the sticky
     * CONNECTIVITY_ACTION broadcast. Call it before a screen starts to give the state its receiver
     * gets on registering, and again to change it.
     */
    public static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in and confirms the profile editor the app opened (intent), as a user completes the profile. */
    public static void completeProfile(Intent editor) {
        UserCompMsgActivity form = Robolectric.buildActivity(UserCompMsgActivity.class, editor).setup().get();
        String mobile = JsUtils.getValueByName("umobile", CustomApp.getUserMsg());
        ((EditText) form.findViewById(R.id.ed_commsg_nickname)).setText("用户" + mobile.substring(7));
        ((EditText) form.findViewById(R.id.ed_commsg_age)).setText("30");
        ((EditText) form.findViewById(R.id.ed_commsg_name)).setText("张三");
        ((EditText) form.findViewById(R.id.ed_commsg_idcard)).setText("11010119900101" + mobile.substring(7));
        ((EditText) form.findViewById(R.id.ed_commsg_address)).setText("城关镇民政路1号");
        form.findViewById(R.id.tv_commsg_sure).performClick();
        waitFor("the profile saved", form::isFinishing);
    }

    /** Ten minutes on for the prefetch throttle: each loader's last LoaderServer start (prefs "uptime" + name) lies Profiles.HtmlTime back. */
    public static void tenMinutesLater() {
        for (String loader : new String[]{"CustomApp", "LoginActivity"})
            com.privorix.mzj.utils.AppConfig.getSp().putObject("uptime" + loader,
                    String.valueOf(System.currentTimeMillis() - com.privorix.mzj.utils.Profiles.HtmlTime - 1), "s");
    }

    private static com.loopj.android.http.AsyncHttpClient reachable;

    /**
     * Makes the app's requests fail at once, as when the server cannot be reached (true), or reach it
     * again (false). The client is shared by the tests of a JVM: undo it in a finally.
     */
    public static void requestsFail(boolean fail) {
        if (fail && reachable == null) {
            reachable = com.privorix.mzj.loader.BaseHttp.client;
            com.privorix.mzj.loader.BaseHttp.client = new com.loopj.android.http.AsyncHttpClient(1); // port 1: refused
            com.privorix.mzj.loader.BaseHttp.client.setMaxRetriesAndTimeout(0, 0);
        } else if (!fail && reachable != null) {
            com.privorix.mzj.loader.BaseHttp.client = reachable;
            reachable = null;
        }
    }

    /** What the host's WebView recorded for the app's TBS WebView (loadDataWithBaseURL, loadUrl). */
    public static org.robolectric.shadows.ShadowWebView page(com.tencent.smtt.sdk.WebView web) {
        return shadowOf((android.webkit.WebView) web.getView());
    }

    /** Plays the page: the template the app loaded has finished, and the WebView tells the app's client. */
    public static void pageFinished(com.tencent.smtt.sdk.WebView web) {
        web.getWebViewClient().onPageFinished(web, page(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    /** Plays a user's tap on a link of the page: the WebView asks the app's client about the URL. */
    public static void tap(com.tencent.smtt.sdk.WebView web, String url) {
        web.getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** ToasUtils.toastLong shows nothing for 3 s after its last toast (loginAs leaves "验证码发送成功!"): waits that out. */
    public static void longToastsShowAgain() {
        waitFor("the pause after a long toast", () -> !com.privorix.mzj.utils.ToasUtils.toastIsShow);
    }

    /** A mobile number no other test uses, so runs don't share a user. */
    public static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }
}
