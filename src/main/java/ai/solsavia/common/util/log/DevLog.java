/*
 * Debug logging that consults LogSwitch on each call, so turning it on or off takes effect from
 * the next message; SLog uses the same EM: tag without this check.
 */
package ai.solsavia.common.util.log;

import ai.solsavia.analyse.code.LogSwitch;

import android.util.Log;

/**
 * SDK debug log: written under the "EM:" tag only while {@link LogSwitch} says logging is on.
 */
public class DevLog {
    public static final String TAG = "EM:";

    private DevLog() {
    }

    public static void logD(String msg) {
        if (isEnabled()) {
            Log.d(TAG, msg);
        }
    }

    public static void logW(String msg) {
        if (isEnabled()) {
            Log.w(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (isEnabled()) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Passing the Throwable makes Log append its stack trace to the message.
     */
    public static void logE(String msg, Throwable tr) {
        if (isEnabled()) {
            Log.e(TAG, msg, tr);
        }
    }

    private static boolean isEnabled() {
        return LogSwitch.InstanceHolder.instance.isEnabled();
    }
}
