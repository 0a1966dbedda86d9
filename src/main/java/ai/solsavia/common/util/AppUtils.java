package ai.solsavia.common.util;

import ai.solsavia.common.util.log.DevLog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    private AppUtils() {
    }

    /**
     * Returns the string meta-data of the app's application element, or null when it is absent or
     * the package info can't be read.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (Exception e) {
            DevLog.logW("AppUtils getMetaData error: " + e.getMessage());
            return null;
        }
    }
}
