/*
 * Joins the device's Wi-Fi to a WPA-PSK network and checks whether it is the current one.
 */
package com.alrilor.cup.admin;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

class HotspotManager {

    private final WifiManager wifiManager;

    HotspotManager(Context context) {
        wifiManager = context.getSystemService(WifiManager.class);
    }

    boolean isConnect(String ssid) {
        // getSSID reports a readable SSID wrapped in double quotes, so ssid pos is compared with
        // its quoted form.
        return ("\"" + ssid + "\"").equals(wifiManager.getConnectionInfo().getSSID());
    }

    boolean switchTo(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = wifiManager.addNetwork(config);
        // A failed addNetwork returns -1 and skips enableNetwork; the true argument disables other
        // networks so the device joins this one.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
