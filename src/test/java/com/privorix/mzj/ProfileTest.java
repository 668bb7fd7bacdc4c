/*
 * Exercises the user centre's two profile screens: the read-only UserMsgActivity and the
 * UserCompMsgActivity editor. Both tests log in, open the user centre through UserCentreTest, and
 * build the next activity from the intent the click started. The edit test pauses the home screen
 * while the form is in front and resumes it afterwards, so the home screen shows the new nickname.
 * It walks the form's checks one failing field at a time, in the order the form tests them, before
 * a save the server accepts.
 */
package com.privorix.mzj;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.privorix.mzj.activity.*;
import com.privorix.mzj.utils.JsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.privorix.mzj.TestSupport.*;
import static com.privorix.mzj.UserCentreTest.openUserCentre;
import static com.privorix.mzj.UserCentreTest.text;
import static com.privorix.mzj.UserCentreTest.savedUser;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Viewing and editing the profile, from the user centre. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    @Test
    public void basicInfoShowsStoredProfileWithDefaults() {
        // A fixed account whose stored profile the assertions read. The phone is shown masked, so
        // 13800000005 appears as 138****0005.
        loginAs("13800000005");
        HomeActivity_new ui = openUserCentre().get();
        ui.findViewById(R.id.re_ucenter_basemsg).performClick();
        UserMsgActivity info = Robolectric.buildActivity(UserMsgActivity.class, shadowOf(ui).getNextStartedActivity()).setup().get();
        assertEquals("志愿者5号", text(info, R.id.tv_umsg_niackname));
        // Sex and age were never set for this account, so placeholder texts appear instead of
        // empty fields.
        assertEquals("保密", text(info, R.id.rb_usermsg_sex));
        assertEquals("未设置", text(info, R.id.tv_umsg_age));
        assertEquals("138****0005", text(info, R.id.tv_umsg_phone));
        assertEquals("是", text(info, R.id.rb_umsg));
        info.findViewById(R.id.img_umsg_back).performClick();
        // The back button finishes the screen rather than starting another one.
        assertTrue(info.isFinishing());
    }

    @Test
    public void editProfileChecksInOrderThenSaves() {
        // A fresh number gives an account with a default profile and a phone that no other user
        // holds.
        String mobile = newMobile();
        loginAs(mobile);
        ActivityController<HomeActivity_new> home = openUserCentre();
        home.get().findViewById(R.id.img_ucenter_modify).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is paused as if the form covered it. Resuming it at the end is what
        // refreshes the nickname.
        home.pause();
        UserCompMsgActivity form = Robolectric.buildActivity(UserCompMsgActivity.class, next).setup().get();
        assertEquals(mobile, text(form, R.id.ed_commsg_phone));
        // A new profile starts with the man and no radio buttons checked.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_commsg_man)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_commsg_no)).isChecked());
        // All required fields are still empty, so the first check fails before any field-specific
        // one.
        confirm(form);
        assertTrue(toastShown("请完善个人信息！"));
        type(form, R.id.ed_commsg_nickname, "小李");
        type(form, R.id.ed_commsg_name, "李梅");
        type(form, R.id.ed_commsg_address, "河西镇1号");
        // The bad phone is typed now but reported only after the age and ID-card checks. That
        // shows the order in which the form checks its fields.
        type(form, R.id.ed_commsg_phone, "1234");
        type(form, R.id.ed_commsg_age, "1000");
        confirm(form);
        assertTrue(toastShown("输入年龄过大！"));
        type(form, R.id.ed_commsg_age, "36");
        confirm(form);
        assertTrue(toastShown("请输入正确的身份证号码！"));
        type(form, R.id.ed_commsg_idcard, "11010519491231002X");
        confirm(form);
        assertTrue(toastShown("请输入正确的手机号码！"));
        // This number belongs to another account, so the local checks pass and the server rejects
        // it.
        type(form, R.id.ed_commsg_phone, "13800000001");
        TestSupport.longToastsShowAgain();
        confirm(form);
        waitFor("the server's refusal", () -> toastShown("该手机号已被其他用户使用"));
        // After the server's refusal the form stays open so the user can correct the phone.
        assertFalse(form.isFinishing());

        type(form, R.id.ed_commsg_phone, mobile);
        // Woman and yes are stored as usex "2" and utype "1", as the checks below show.
        form.findViewById(R.id.rb_commsg_woman).performClick();
        form.findViewById(R.id.rb_commsg_yes).performClick();
        confirm(form);
        waitFor("the save", form::isFinishing);
        assertTrue(toastShown("修改成功！"));
        // Both the saved user and CustomApp.getUserMsg must carry the new values.
        assertEquals("李梅", JsUtils.getValueByName("ucompellation", savedUser()));
        home.resume();
        waitFor("the new nickname", () -> text(home.get(), R.id.tv_ucenter_nickname).equals("小李"));
        assertEquals("2", JsUtils.getValueByName("usex", CustomApp.getUserMsg()));
        assertEquals("11010519491231002X", JsUtils.getValueByName("ucard", CustomApp.getUserMsg()));
        assertEquals("1", JsUtils.getValueByName("utype", CustomApp.getUserMsg()));

        // the editor again: the stored card is locked, and typed text outlives a trip to the camera
        ActivityController<UserCompMsgActivity> again = Robolectric.buildActivity(UserCompMsgActivity.class, next).setup();
        // Once a card number is stored, its field is disabled on later edits.
        assertFalse(again.get().findViewById(R.id.ed_commsg_idcard).isEnabled());
        type(again.get(), R.id.ed_commsg_nickname, "小王");
        // The full lifecycle of leaving for the camera and coming back. The typed nickname must
        // survive and not be reloaded from the stored profile.
        again.pause().stop().restart().resume();
        assertEquals("小王", text(again.get(), R.id.ed_commsg_nickname));
    }

    /**
     * Sets the text directly, with no key events, as the tests only need the field's value.
     */
    private static void type(UserCompMsgActivity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static void confirm(UserCompMsgActivity form) {
        // Taps the form's confirm button, which runs the checks and, when they pass, the save.
        form.findViewById(R.id.tv_commsg_sure).performClick();
    }
}
