/*
 * Tests the donation flow from a care activity to the payment answer. payScreen logs in a new
 * user, completes the profile that the care list requires, follows the care page's pay link and
 * returns a visible PayMsgActivity. askBill submits an amount and returns the newly shown pay
 * popup, and choose picks a channel and confirms it. Each test picks its SDK shadows with @Config:
 * CountingUPPay counts installer calls, and PaidBCPay answers reqAliPaymentAsync as paid.
 * payScreen sets acname, and later assertions check the project name against it.
 */
package com.privorix.mzj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privorix.mzj.AppTestRunner;
import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.TestSupport;
import com.privorix.mzj.utils.JsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import static com.privorix.mzj.TestSupport.toastShown;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Donating from a care activity's page, through PayMsgActivity and CustomPayPop, to the billing stand-in's answer. */
@RunWith(AppTestRunner.class)
public class DonationPayTest {

    /** Counts the 确定 taps of the UnionPay dialog reaching the plugin's installer. */
    @Implements(className = "com.unionpay.UPPayAssistEx", isInAndroidSdk = false)
    public static class CountingUPPay {
        /**
         * The test compares the count before and after one tap, so its starting value does not
         * matter.
         */
        static int installs;

        @Implementation
        protected static void installUPPayPlugin(android.content.Context context) {
            // Replaces the real installer, so the test only records that the call happened.
            installs++;
        }
    }

    /** The payment SDK answering paid: only this test's code makes it so. */
    @Implements(className = "cn.beecloud.BCPay", isInAndroidSdk = false)
    public static class PaidBCPay {
        @Implementation
        protected void reqAliPaymentAsync(String title, Integer fee, String billNum, Map<String, String> optional, BCCallback cb) {
            // Calls done before returning, with a BCPayResult built through ReflectionHelpers from
            // "SUCCESS", 0 and an empty string.
            cb.done(ReflectionHelpers.callConstructor(BCPayResult.class, ClassParameter.from(String.class, "SUCCESS"),
                    ClassParameter.from(Integer.class, 0), ClassParameter.from(String.class, "")));
        }
    }

    /**
     * Set by payScreen from the first care row. The pay screen and the donation list must both
     * show it.
     */
    private String acname;

    /**
     * A new user taps a care activity, completes the profile the app asks for, taps it again and
     * follows the page's 我要捐款 link.
     */
    private Activity payScreen() {
        // A new number gives a user whose profile the care list still asks to complete, as the
        // toast below confirms.
        TestSupport.loginAs(TestSupport.newMobile());
        CareActivity care = Robolectric.buildActivity(CareActivity.class).setup().visible().get();
        ListView rows = care.findViewById(R.id.lv_cuslistview);
        waitFor("the activity list", () -> rows.getAdapter().getCount() > 0);
        acname = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_nickname_item_care)).getText().toString();
        rows.performItemClick(null, 0, 0);
        // The first tap only shows the toast and starts the profile screen, and completeProfile
        // takes that started intent.
        assertTrue(toastShown("捐款前，请完善您的信息。"));
        TestSupport.completeProfile(shadowOf(care).getNextStartedActivity());
        // With the profile complete, the same tap now opens the care page in WebActivity.
        rows.performItemClick(null, 0, 0);
        Intent page = shadowOf(care).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        TestSupport.tap(web.findViewById(R.id.web_show_web), "http://api.example/zhifu.html"); // 我要捐款
        Intent pay = shadowOf(web).getNextStartedActivity();
        assertEquals(PayMsgActivity.class.getName(), pay.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PayMsgActivity.class, pay).setup().visible().get();
    }

    /** Enters an amount, taps 去支付 and returns the pay popup once pay_ask.json answered. */
    private static PopupWindow askBill(Activity pay, String yuan) {
        ((EditText) pay.findViewById(R.id.ed_promoney_paymsg)).setText(yuan);
        // The earlier popup is kept so that a popup left over from a previous askBill is not
        // mistaken for the new bill's popup.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pay.findViewById(R.id.tv_gopay_paymsg).performClick();
        waitFor("the bill", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks a channel and confirms, once ToasUtils.toastLong shows toasts again. */
    private static void choose(PopupWindow pop, int channel) {
        // This must come before the clicks so that a channel's long toast is recorded.
        TestSupport.longToastsShowAgain();
        pop.getContentView().findViewById(channel).performClick();
        pop.getContentView().findViewById(R.id.tv_enter_paypop).performClick();
    }

    @Test
    @Config(shadows = CountingUPPay.class)
    public void donationFromCarePageEndsInStandInsUnpaidAnswers() {
        Activity pay = payScreen();
        assertEquals(acname, ((TextView) pay.findViewById(R.id.tv_proname_paymsg)).getText().toString());
        // The donor name is prefilled with the logged-in user's nickname.
        assertEquals(JsUtils.getValueByName("unickname", CustomApp.getUserMsg()), ((TextView) pay.findViewById(R.id.tv_prouser_paymsg)).getText().toString());
        // The phone number is shown masked.
        assertTrue(((TextView) pay.findViewById(R.id.tv_prophone_paymsg)).getText().toString().contains("****"));
        pay.findViewById(R.id.rb_pact_promsg).performClick();
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        ((EditText) pay.findViewById(R.id.tv_prouser_paymsg)).setText("好心人(可编辑)张");

        PopupWindow pop = askBill(pay, "12.5");
        choose(pop, R.id.ll_wxpay_paypop); // no com.tencent.mm here
        assertTrue(toastShown("您尚未安装微信"));
        // When a channel cannot start, the popup closes.
        assertFalse(pop.isShowing());

        pop = askBill(pay, "12.5");
        choose(pop, R.id.ll_unpay_paypop);
        PopupWindow union = pop;
        // The installer dialog appears asynchronously after the UnionPay channel is confirmed.
        waitFor("the UnionPay dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int installs = CountingUPPay.installs;
        assertEquals("完成支付需要安装或者升级银联支付控件，是否安装？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        // Running the main looper's queued work lets the click's effects finish before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(installs + 1, CountingUPPay.installs);
        assertFalse(dialog.isShowing());
        // The loading gif is hidden after the dialog, and the popup stays open until cancel is
        // tapped.
        assertEquals(View.GONE, union.getContentView().findViewById(R.id.gif_loader_pay).getVisibility());
        union.getContentView().findViewById(R.id.tv_cancel_paypop).performClick();
        assertFalse(union.isShowing());

        pop = askBill(pay, "12.5");
        choose(pop, R.id.ll_zfpay_paypop);
        waitFor("the failure toast", () -> toastShown("支付失败, 原因: -1这里没有可用的支付宝支付服务"));
        assertFalse(pop.isShowing());
        // On the failure path the success toast never appears.
        assertFalse(toastShown("支付成功！"));
    }

    @Test
    @Config(shadows = PaidBCPay.class)
    public void paidAnswerIsConfirmedAndShowsInMyRescue() {
        Activity pay = payScreen();
        // 0.5 is later listed as "0.50", so the donation list shows two decimal places.
        PopupWindow pop = askBill(pay, "0.5");
        choose(pop, R.id.ll_zfpay_paypop);
        waitFor("the confirmation", () -> toastShown("支付成功！"));
        assertFalse(pop.isShowing());

        MyRescueActivity mine = Robolectric.buildActivity(MyRescueActivity.class).setup().visible().get();
        ListView rows = mine.findViewById(R.id.lv_cuslistview);
        waitFor("my donations", () -> rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        // A new user has exactly this one donation.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(acname, ((TextView) row.findViewById(R.id.tv_nickname_item_myrescue)).getText().toString());
        assertEquals("0.50", ((TextView) row.findViewById(R.id.tv_tellNum_item_myrescue)).getText().toString());
    }

    @Test
    public void gateAndAmountChecks() {
        // Without login, the pay screen starts LoginActivity and finishes.
        PayMsgActivity loggedOut = Robolectric.buildActivity(PayMsgActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());

        Activity pay = payScreen();
        EditText money = pay.findViewById(R.id.ed_promoney_paymsg);
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Letters and empty input give the invalid-amount toast, and 0.005 falls below the 0.01
        // minimum. Toasts are reset for each case, so each case checks only its own toast.
        for (String[] c : new String[][]{{"abc", "输入的金额有误！"}, {"", "输入的金额有误！"}, {"0.005", "输入的金额不能小于0.01元！"}}) {
            ShadowToast.reset();
            money.setText(c[0]);
            pay.findViewById(R.id.tv_gopay_paymsg).performClick();
            assertTrue(c[0], toastShown(c[1]));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the popup is still the one from before, so none of the rejected
        // amounts requested a bill.
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // With the pay data cleared, a fresh PayMsgActivity toasts that the data is incomplete and
        // finishes. The user is still logged in, so it is not the login check that closes it.
        com.privorix.mzj.utils.AppConfig.setPayMsgBean(null);
        PayMsgActivity noBean = Robolectric.buildActivity(PayMsgActivity.class).setup().get();
        assertTrue(toastShown("错误：数据不完整！"));
        assertTrue(noBean.isFinishing());
        assertTrue(CustomApp.isLogin());
    }
}
