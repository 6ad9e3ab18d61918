package com.alrilor.cup.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    public static String getSimOperator(Context context) {
        String operator = telephonyManager(context).getSimOperator();
        return operator.isEmpty() ? null : operator;
    }

    public static boolean getMobileDataState(Context context) {
        return telephonyManager(context).isDataEnabled();
    }

    public static void setMobileDataState(Context context, boolean enabled) {
        telephonyManager(context).setDataEnabled(enabled);
    }

    private static TelephonyManager telephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
