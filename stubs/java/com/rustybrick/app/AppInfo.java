// Stand-in for the com.rustybrick app framework's AppInfo, not served here: the app's version, the
// OS name and the user agent, filled from the package info.
package com.rustybrick.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfo {
    public static String appVersion;
    public static String osName;
    public static String userAgent;

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = String.valueOf(info.versionCode);
            osName = "Android";
            userAgent = info.packageName + "/" + appVersion + " (Android " + Build.VERSION.RELEASE + ")";
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
