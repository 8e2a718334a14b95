/*
 * Static lookups of the current process name and the app's version name from system services;
 * getVersion is a plain alias of getAppVersionName.
 */
package com.velvemex.grilltempsense.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class PhoneUtil {

    /**
     * The name of the process this code runs in.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Either the service or its process list may be null; both cases skip to the fallback
        // below.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            // Process.myPid identifies this process among the app's entries.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Also reached when no running entry matches this pid.
        return Application.getProcessName();
    }

    public static String getVersion(Context context) {
        return getAppVersionName(context);
    }

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
