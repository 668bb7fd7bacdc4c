/*
 * Stand-in for the BeeCloud payment SDK's BCPay class (no public registry serves the SDK). It
 * never takes a payment: every request answers FAIL, on the main thread's Handler, after the call
 * returns. Only a test can answer otherwise, by shadowing the req*PaymentAsync methods (e.g. a
 * Robolectric shadow of cn.beecloud.BCPay among the tests); nothing in the app can.
 */
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.Map;

public final class BCPay {

    private static final BCPay INSTANCE = new BCPay();

    private BCPay() {
    }

    public static BCPay getInstance(Context context) {
        return INSTANCE;
    }

    /** Does nothing: there is no WeChat payment service here. */
    public static void initWechatPay(Context context, String wxAppId) {
    }

    public void reqWXPaymentAsync(String billTitle, Integer totalFee, String billNum, Map<String, String> optional, BCCallback callback) {
        fail(callback, "这里没有可用的微信支付服务");
    }

    public void reqAliPaymentAsync(String billTitle, Integer totalFee, String billNum, Map<String, String> optional, BCCallback callback) {
        fail(callback, "这里没有可用的支付宝支付服务");
    }

    /** No UnionPay plugin is installed here, so the request fails as the plugin's absence does. */
    public void reqUnionPaymentAsync(String billTitle, Integer totalFee, String billNum, Map<String, String> optional, BCCallback callback) {
        fail(callback, "FAIL_PLUGIN_NOT_INSTALLED");
    }

    private void fail(final BCCallback callback, String errMsg) {
        final BCPayResult result = BCPayResult.fail(errMsg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
