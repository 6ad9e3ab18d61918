/*
 * Bound service that builds the shared database, overlay window, parameter holder, Wi-Fi control
 * and USB-serial helper once in onCreate. It then gives each binding client an
 * AdminRemoteServiceStub that calls back into it. Its package-private fields and getters are the
 * state those stubs and the USB handler share.
 */
package com.alrilor.cup.admin;

import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alrilor.cup.admin.lib.db.AppDataBase;
import com.alrilor.lib.usbserial.UsbSerialHelper;

public class AdminRemoteService extends Service {

    ITMKLoadCallback tmkLoadCallback;
    ParameterService parameterService;
    HotspotManager hotspotManager;
    String g_projectPackageName;
    String g_startActivityName;
    private UsbSerialHelper usbSerialHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppDataBase and FloatWindow are singletons that must exist before any binder call or USB
        // event reads them.
        AppDataBase.init(this);
        FloatWindow.init(this);
        parameterService = new ParameterService();
        hotspotManager = new HotspotManager(this);
        usbSerialHelper = new UsbSerialHelper(this, new UsbChangeHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AdminRemoteServiceStub(this);
    }

    UsageStatsManager getUsageStatsManager() {
        return getSystemService(UsageStatsManager.class);
    }

    boolean checkGuestToken(String guestToken) {
        // equals is called on the stored token, which is seeded non-null, so a null argument gives
        // false.
        return AppDataBase.getDataBase().runStatusDao().queryByID(1).guestToken.equals(guestToken);
    }

    ITMKLoadCallback getTmkLoadCallback() {
        return tmkLoadCallback;
    }

    UsbSerialHelper getUsbSerialHelper() {
        return usbSerialHelper;
    }

    static void startProjectActivity(Context context, String packageName, String activityName) {
        // NEW_TASK is required when an activity is started from a non-activity context such as
        // this service.
        context.startActivity(new Intent().setClassName(packageName, activityName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
