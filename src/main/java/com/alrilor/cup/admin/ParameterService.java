package com.alrilor.cup.admin;

/**
 * Holds the client callbacks and launch names that binder calls register. Each setter replaces the
 * previous value, so the last registration wins, and other classes read the fields directly.
 */
class ParameterService {

    ICParameterCallback icParameterCallback;
    DeviceParameterCallback deviceParameterCallback;
    String appPackageName;
    String startActivityName;

    void registerICParameterCallback(ICParameterCallback callback) {
        icParameterCallback = callback;
    }

    void registerDeviceParameterCallback(DeviceParameterCallback callback) {
        deviceParameterCallback = callback;
    }

    void setAppPackageName(String packageName) {
        appPackageName = packageName;
    }

    void setStartActivityName(String activityName) {
        startActivityName = activityName;
    }
}
