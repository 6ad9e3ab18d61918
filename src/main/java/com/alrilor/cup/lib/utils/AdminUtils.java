/*
 * Static helpers that run a command and ask the system to shut down or reboot.
 */
package com.alrilor.cup.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.io.IOException;

public class AdminUtils {

    public static boolean execCMD(String[] command) {
        try {
            // inheritIO sends the child's output to this process's streams; the call blocks until
            // the child exits and is true only for exit code 0.
            return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean shutdown(Context context) {
        context.startActivity(new Intent(Intent.ACTION_REQUEST_SHUTDOWN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public static boolean reboot(Context context) {
        // Requires the reboot permission; when it succeeds the device restarts instead of
        // returning.
        context.getSystemService(PowerManager.class).reboot(null);
        return true;
    }
}
