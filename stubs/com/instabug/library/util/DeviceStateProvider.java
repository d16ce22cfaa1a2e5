// Stands in for the host SDK's device state: the app's version as "name (code)", empty when unknown.
package com.instabug.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class DeviceStateProvider {

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (Exception e) {
            return "";
        }
    }
}
