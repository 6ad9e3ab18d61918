/*
 * Wraps TelephonyManager to read the SIM operator and to read or switch mobile data.
 */
package com.alrilor.cup.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    public static String getSimOperator(Context context) {
        String operator = context.getSystemService(TelephonyManager.class).getSimOperator();
        // The operator is the MCC digits followed by the MNC digits; an empty string, as with no
        // SIM, becomes null.
        return operator.isEmpty() ? null : operator;
    }

    public static boolean getMobileDataState(Context context) {
        return context.getSystemService(TelephonyManager.class).isDataEnabled();
    }

    public static void setMobileDataState(Context context, boolean enabled) {
        // Switching mobile data needs a privileged phone-state permission.
        context.getSystemService(TelephonyManager.class).setDataEnabled(enabled);
    }
}
