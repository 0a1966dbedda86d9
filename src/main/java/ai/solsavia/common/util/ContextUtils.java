package ai.solsavia.common.util;

import ai.solsavia.common.util.log.DevLog;

import android.app.Application;

public class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The running Application, found without a context through ActivityThread; null when it
     * can't be read.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            DevLog.logW("ContextUtils getApplication error: " + e.getMessage());
            return null;
        }
    }
}
