package com.alrilor.cup.admin;

interface IAdminRemoteService {
    void registerTMKLoadCallback(ITMKLoadCallback callback);
    void registerICParameterCallback(ICParameterCallback callback);
    void registerDeviceParameterCallback(DeviceParameterCallback callback);
    String super_GetVersion(String args);
    int super_SetSysClock(String guestToken, long timeInMillis);
    int super_InstallApk(String guestToken, String apkPath);
    int super_StartActivity(String guestToken, int options, String packageName, String activityName);
    int autoConnectHotspot(String ssid, String password);
    int super_AddAPN(String guestToken, String name, String apn, String proxy, String port, String user, String password, String server, String mmsc, String mmsproxy, String mmsport, String mcc, String mnc, int authtype, String type);
    boolean super_SetAPN(String guestToken, String name, String apn, String proxy, String port, String user, String password, String server, String mmsc, String mmsproxy, String mmsport, String mcc, String mnc, int authtype, String type);
    String super_GetCurrentAPN();
    int super_Shutdown(String guestToken);
    int super_Reboot(String guestToken);
    int authentication(String pwd);
    boolean super_GetMobileDataState();
    void super_SetMobileDataState(boolean enabled);
}
