package com.obdaro.android.tools.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PlayServicesUtils {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * True when the Google Play services package is installed on this device and enabled.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
