/*
 * Exercises the SMS-code login on LoginActivity against the test backend. The first test starts on
 * the user-centre tab, follows its intent into LoginActivity, reads the sent code back from
 * backend.Backend, logs in, and checks the token and user data stored through AppConfig and the
 * nickname shown once the paused home screen resumes. The second walks the input checks in the
 * order they apply, and the third makes requests fail to check that the code button recovers.
 */
package com.privorix.mzj;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.privorix.mzj.activity.*;
import com.privorix.mzj.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.privorix.mzj.TestSupport.*;
import static com.privorix.mzj.UserCentreTest.openUserCentre;
import static com.privorix.mzj.UserCentreTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a phone number and an SMS code from the user centre, and the checks on the way. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    @Test
    public void logInFromUserCentreShowsNickname() {
        // The controller is returned so home can be paused while LoginActivity is in front and
        // resumed afterwards.
        ActivityController<HomeActivity_new> home = openUserCentre();
        assertEquals("请登录", text(home.get(), R.id.tv_ucenter_nickname));
        home.get().findViewById(R.id.re_ucenter_basemsg).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping home matches it going behind the login screen; resuming it later is
        // what shows the new nickname.
        home.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        String mobile = "13800000013";
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(mobile);
        TextView getCode = login.findViewById(R.id.tv_login_getchecknum);
        getCode.performClick();
        // The send reply arrives asynchronously, so the toast is polled.
        waitFor("the code sent", () -> toastShown("验证码发送成功!"));
        // The code is read from the backend itself, so no SMS is needed.
        String code = backend.Backend.lastCode(mobile);
        // The first countdown tick shows 59s, and the button stays unclickable while it runs.
        waitFor("the countdown", () -> getCode.getText().toString().equals("59s"));
        assertFalse(getCode.isClickable());
        ((EditText) login.findViewById(R.id.ed_login_checknum)).setText(" " + code + " ");
        login.findViewById(R.id.tv_login_login).performClick();
        waitFor("the login", login::isFinishing);
        assertTrue(CustomApp.isLogin());
        // getObject with an empty default reads a stored string, so isEmpty means no token was
        // saved.
        assertFalse(((String) AppConfig.getSp().getObject("token", "", "s")).isEmpty());
        assertTrue(((String) AppConfig.getSp().getObject("usermsg", "", "s")).contains("志愿者13号"));

        home.start().resume();
        waitFor("the nickname", () -> text(home.get(), R.id.tv_ucenter_nickname).equals("志愿者13号"));
        assertEquals("4", text(home.get(), R.id.tv_ucenter_volunteer));
    }

    @Test
    public void loginChecksPhoneThenCodeThenServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.ed_login_phone), code = login.findViewById(R.id.ed_login_checknum);
        // Checks run in order: with an empty phone the phone error comes first, before the empty
        // code is looked at.
        login.findViewById(R.id.tv_login_login).performClick();
        assertTrue(toastShown("电话号码有误！"));
        // 12345678901 has 11 digits yet is refused, so more than the length is checked.
        phone.setText("12345678901");
        code.setText("123456");
        login.findViewById(R.id.tv_login_login).performClick();
        assertTrue(toastShown("电话号码有误！"));
        login.findViewById(R.id.tv_login_getchecknum).performClick();
        assertTrue(toastShown("请输入正确的手机号！"));
        // The label stays at its idle text, showing that no countdown started for the refused
        // number.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tv_login_getchecknum)).getText().toString());

        phone.setText(TestSupport.newMobile());
        // A code of spaces counts as empty once trimmed.
        code.setText("   ");
        login.findViewById(R.id.tv_login_login).performClick();
        assertTrue(toastShown("请输入验证码！"));
        // 000000x passes the local check and is refused by the server, so the toast is awaited and
        // the user stays logged out on this screen.
        code.setText("000000x");
        login.findViewById(R.id.tv_login_login).performClick();
        waitFor("the refusal", () -> toastShown("请核对您的电话号码和验证码！"));
        assertFalse(CustomApp.isLogin());
        assertFalse(login.isFinishing());
    }

    /** A code request that fails before the countdown's first tick leaves the button usable after it. */
    @Test
    public void aFailedCodeRequestGivesTheButtonBack() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(TestSupport.newMobile());
        TextView getCode = login.findViewById(R.id.tv_login_getchecknum);
        try {
            // Reset in finally so a failed assertion does not leave later tests with failing
            // requests.
            requestsFail(true);
            getCode.performClick(); // refused at once, while the countdown sleeps its first second
            // 1.3 s of real time lets the countdown's first second pass while the refusal is still
            // queued.
            Thread.sleep(1300);
        } finally {
            requestsFail(false);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the failure's post, then the countdown's first tick
        // Both posts have run, and the idle label and clickability must survive: the countdown's
        // tick must not undo the failure's reset.
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }
}
