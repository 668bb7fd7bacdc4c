package com.privorix.mzj;

import android.os.Looper;
import android.widget.EditText;

import com.privorix.mzj.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Steps the app's tests share: waiting for the server's answer, reading toasts, logging in as a user does. */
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

    /** Whether a toast with this text was shown, plain or the app's CustomToast. */
    public static boolean toastShown(String text) {
        return ShadowToast.showedToast(text) || ShadowToast.showedCustomToast(text, R.id.tv_msg_custoast);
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

    /** A mobile number no other test uses, so runs don't share a user. */
    public static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }
}
