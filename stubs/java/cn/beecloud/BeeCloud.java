/*
 * Stand-in for the BeeCloud payment SDK's BeeCloud class (no public registry serves the SDK).
 * It keeps nothing: no app id, secret or sandbox switch can make the stand-in take a payment.
 */
package cn.beecloud;

public class BeeCloud {

    private BeeCloud() {
    }

    /** Does nothing; the stand-in never reaches a payment server, sandbox or live. */
    public static void setSandbox(boolean sandbox) {
    }

    /** Does nothing; the stand-in has no account to pay into. */
    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
