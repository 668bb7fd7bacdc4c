/*
 * Stand-in for the UnionPay payment plugin's helper (no public registry serves it). No UnionPay
 * plugin is installed here, and the stand-in never takes a payment.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    private UPPayAssistEx() {
    }

    /** Installs nothing: there is no plugin to install here. */
    public static void installUPPayPlugin(Context context) {
    }
}
