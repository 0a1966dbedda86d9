package ai.solsavia.common.util.log;

import android.util.Log;

/**
 * SDK log for messages the integrator must see: always written, whatever LogSwitch says.
 */
public class SLog {

    private SLog() {
    }

    public static void logI(String msg) {
        Log.i(DevLog.TAG, msg);
    }
}
