/*
 * Exposes the admin service's operations to bound clients, forwarding each call to the owning
 * AdminRemoteService, its parameter service, its hotspot manager or the shared utility classes.
 * Privileged operations (clock, install, activity start, APN changes, shutdown, reboot) first pass
 * the guest token to service.checkGuestToken and return -1 or false when it is rejected.
 * super_GetVersion also stores the client app's package and start activity on the service, and
 * UsbChangeHandler relaunches that app with them after a key load. Integer results use 0 for
 * success and -1 for any failure.
 */
package com.alrilor.cup.admin;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alrilor.cup.admin.lib.db.AppDataBase;
import com.alrilor.cup.admin.lib.db.table.RunStatusEntity;
import com.alrilor.cup.lib.utils.APN;
import com.alrilor.cup.lib.utils.APNUtils;
import com.alrilor.cup.lib.utils.AdminUtils;
import com.alrilor.cup.lib.utils.LogUtils;
import com.alrilor.cup.lib.utils.TelephonyUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own; everything it reads or writes lives on the shared service instance.
 */
class AdminRemoteServiceStub extends IAdminRemoteService.Stub {

    final AdminRemoteService service;

    AdminRemoteServiceStub(AdminRemoteService service) {
        this.service = service;
    }

    @Override
    public void registerTMKLoadCallback(ITMKLoadCallback callback) {
        // Only one TMK load callback is kept, so a later registration replaces the earlier one;
        // the key loader asks the service for it when a key frame arrives.
        service.tmkLoadCallback = callback;
    }

    @Override
    public void registerICParameterCallback(ICParameterCallback callback) {
        // When the parameter service is absent the registration is dropped and the caller gets no
        // sign of it.
        if (service.parameterService != null) {
            service.parameterService.registerICParameterCallback(callback);
        }
    }

    @Override
    public void registerDeviceParameterCallback(DeviceParameterCallback callback) {
        if (service.parameterService != null) {
            service.parameterService.registerDeviceParameterCallback(callback);
        }
    }


    @Override
    public String super_GetVersion(String args) {
        LogUtils.logger.trace("super_GetVersion args = {}", args);
        if (args != null && !args.isEmpty()) {
            String projectPackageName = "";
            String startActivityName = "";
            String projectCode = "";
            String projectAppVersion = "";
            String projectAppName = "";
            try {
                JSONObject jsonObject = new JSONObject(args);
                projectPackageName = jsonObject.getString("packageName");
                startActivityName = jsonObject.getString("startActivityName");
                projectCode = jsonObject.getString("projectCode");
                projectAppVersion = jsonObject.getString("versionName");
                projectAppName = jsonObject.getString("appName");

                // These two values are what the service relaunches after a master key has been
                // loaded successfully.
                service.g_projectPackageName = projectPackageName;
                service.g_startActivityName = startActivityName;
                if (service.parameterService != null) {
                    service.parameterService.setAppPackageName(projectPackageName);
                    service.parameterService.setStartActivityName(startActivityName);
                }

                if (null != projectAppVersion) {
                    FloatWindow.getInstance().setLabelClientAppVer(projectAppVersion);
                }
                if (null != projectCode) {
                    FloatWindow.getInstance().setLabelClientProjectNum(projectCode);
                }

                // The run status table is used as a single row with ID 1; authentication reads the
                // manager password from the same row.
                RunStatusEntity entity = AppDataBase.getDataBase().runStatusDao().queryByID(1);
                entity.setProjectNumber(projectCode);
                AppDataBase.getDataBase().runStatusDao().update(entity);

                // 客户应用启动后，获取在前台运行的时间
                List<UsageStats> usageStatsList = service.getUsageStatsManager().queryUsageStats(
                        UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
                // The query spans from time 0 to now; only the first entry for the client package
                // is logged before the loop stops, and nothing else is done with the stats.
                LogUtils.logger.trace("UsageStats--> size : {}", usageStatsList.size());
                for (UsageStats statsData : usageStatsList) {
                    if (statsData.getPackageName().equals(projectPackageName)) {
                        LogUtils.logger.trace("UsageStats--> PackageName : {}", statsData.getPackageName());
                        LogUtils.logger.trace("UsageStats--> FirstTimeStamp : {}", statsData.getFirstTimeStamp());
                        LogUtils.logger.trace("UsageStats--> LastTimeStamp : {}", statsData.getLastTimeStamp());
                        LogUtils.logger.trace("UsageStats--> LastTimeUsed : {}", statsData.getLastTimeUsed());
                        LogUtils.logger.trace("UsageStats--> TotalTimeInForeground : {}", statsData.getTotalTimeInForeground());
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Returns this admin app's own versionName, not the client's; null is returned only
            // when the package lookup fails.
            PackageInfo packageInfo = service.getPackageManager().getPackageInfo(service.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int super_SetSysClock(String guestToken, long timeInMillis) {
        LogUtils.logger.trace("super_SetSysClock {}", "timeInMillis = " + timeInMillis);
        // A null token or a time of zero or less is rejected before the token is even checked.
        if (guestToken != null && timeInMillis > 0) {
            if (!service.checkGuestToken(guestToken)) {
                return -1;
            }
            // 设置设备系统时间
            return SystemClock.setCurrentTimeMillis(timeInMillis) ? 0 : -1;
        }
        return -1;
    }

    @Override
    public int super_InstallApk(String guestToken, final String apkPath) {
        LogUtils.logger.trace("super_InstallApk  {}", "apkPath = " + apkPath);
        if (guestToken != null
                && apkPath != null) {
            if (!service.checkGuestToken(guestToken)) {
                return -1;
            }

            // Success depends only on AdminUtils.execCMD reporting true for the install command.
            String[] command = {"pm", "install", "-r", apkPath};

            return AdminUtils.execCMD(command) ? 0 : -1;
        }
        return -1;
    }

    @Override
    public int super_StartActivity(String guestToken, int options, String packageName, String activityName) throws RemoteException {
        LogUtils.logger.trace("super_StartActivity {}", " options = " + options + " packageName = " + packageName + " activityName = " + activityName);
        // The package and activity names are used unchecked, so the component string is built from
        // whatever is passed, e.g. "a.b" and "a.b.Main" give "a.b/a.b.Main".
        if (!service.checkGuestToken(guestToken)) {
            return -1;
        }

        String[] command = {"am", "start", "-n", packageName + "/" + activityName};
        // Any options value other than 1 runs the command as first built.
        if (options == 1){
            // 启动前先强制停止目标应用
            command[2] = "-S";
        }
        return AdminUtils.execCMD(command) ? 0 : -1;
    }

    @Override
    public int autoConnectHotspot(String ssid, String password) {
        // Returns 0 only when a switch is attempted and succeeds; already being connected to ssid,
        // or having no hotspot manager, also yields -1.
        if (service.hotspotManager != null) {
            if (!service.hotspotManager.isConnect(ssid)) {
                if (service.hotspotManager.switchTo(ssid, password)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    public int super_AddAPN(String guestToken,String name, String apn, String proxy, String port, String user, String password, String server, String mmsc, String mmsproxy, String mmsport, String mcc, String mnc, int authtype, String type) {

        if (!service.checkGuestToken(guestToken)) {
            return -1;
        }
        // An empty or null mcc or mnc is filled from the SIM operator code: the first three
        // characters become the MCC and the rest the MNC, e.g. "46000" gives "460" and "00".
        String simOperator = TelephonyUtils.getSimOperator(service);
        if (simOperator != null) {
            if (mcc == null || mcc.equals("")) {
                mcc = simOperator.substring(0, 3);
            }
            if (mnc == null || mnc.equals("")) {
                mnc = simOperator.substring(3);
            }
        }

        // Null fields become empty strings, and the numeric field is always the SIM operator code
        // itself, whatever mcc and mnc were supplied.
        APN mApn = new APN.Builder()
                .setApn(apn == null ? "" : apn)
                .setName(name == null ? "" : name)
                .setAuthtype(authtype)//鉴权类型
                .setMcc(mcc == null ? "" : mcc)
                .setMnc(mnc == null ? "" : mnc)
                .setNumeric(simOperator == null ? "" : simOperator)
                .setMmsport(mmsport == null ? "" : mmsport)
                .setMmsproxy(mmsproxy == null ? "" : mmsproxy)
                .setUser(user == null ? "" : user)
                .setPassword(password == null ? "" : password)
                .setServer(server == null ? "" : server)
                .setPort(port == null ? "" : port)
                .setProxy(proxy == null ? "" : proxy)
                .setMmsc(mmsc == null ? "" : mmsc)
                .setType(type == null ? "" : type)
                .build();

        return APNUtils.addAPN(service, mApn);
    }

    @Override
    public boolean super_SetAPN(String guestToken,String name, String apn, String proxy, String port, String user, String password,
                                String server, String mmsc, String mmsproxy, String mmsport, String mcc, String mnc, int authtype, String type) {

        // Same preparation as super_AddAPN, but the built APN goes to APNUtils.setAPN and token
        // failure is reported as false.
        if (!service.checkGuestToken(guestToken)) {
            return false;
        }
        String simOperator = TelephonyUtils.getSimOperator(service);
        if (simOperator != null) {
            if (mcc == null || mcc.equals("")) {
                mcc = simOperator.substring(0, 3);
            }
            if (mnc == null || mnc.equals("")) {
                mnc = simOperator.substring(3);
            }
        }

        APN mApn = new APN.Builder()
                .setApn(apn == null ? "" : apn)
                .setName(name == null ? "" : name)
                .setAuthtype(authtype)//鉴权类型
                .setMcc(mcc == null ? "" : mcc)
                .setMnc(mnc == null ? "" : mnc)
                .setNumeric(simOperator == null ? "" : simOperator)
                .setMmsport(mmsport == null ? "" : mmsport)
                .setMmsproxy(mmsproxy == null ? "" : mmsproxy)
                .setUser(user == null ? "" : user)
                .setPassword(password == null ? "" : password)
                .setServer(server == null ? "" : server)
                .setPort(port == null ? "" : port)
                .setProxy(proxy == null ? "" : proxy)
                .setMmsc(mmsc == null ? "" : mmsc)
                .setType(type == null ? "" : type)
                .build();

        return APNUtils.setAPN(service, mApn);
    }

    @Override
    public String super_GetCurrentAPN() {
        // Needs no guest token, unlike the APN changes.
        return APNUtils.getCurrentAPN(service);
    }

    @Override
    public int super_Shutdown(String guestToken) {
        LogUtils.logger.trace("super_Shutdown");
        if (!service.checkGuestToken(guestToken)) {
            return -1;
        }
        // Returns 0 only when AdminUtils.shutdown reports success.
        return AdminUtils.shutdown(service) ? 0 : -1;
    }

    @Override
    public int super_Reboot(String guestToken) {
        LogUtils.logger.trace("super_Reboot");
        if (!service.checkGuestToken(guestToken)) {
            return -1;
        }
        // Returns 0 only when AdminUtils.reboot reports success.
        return AdminUtils.reboot(service) ? 0 : -1;
    }

    @Override
    public int authentication(String pwd) {
        RunStatusEntity entity = AppDataBase.getDataBase().runStatusDao().queryByID(1);
        // Exact, case-sensitive comparison against the stored manager password in row 1; any
        // mismatch returns -1.
        if (entity.getManagerPwd().equals(pwd)) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public boolean super_GetMobileDataState() {
        // The mobile data getter and setter take no guest token.
        return TelephonyUtils.getMobileDataState(service);
    }

    @Override
    public void super_SetMobileDataState(boolean enabled) {
        TelephonyUtils.setMobileDataState(service, enabled);
    }
}
