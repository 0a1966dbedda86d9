package ai.solsavia.analyse.code;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Decides whether SDK logging is on, from forced flags and a system property read once, when the
 * shared instance is made.
 */
public class LogSwitch {
    public boolean forceEnabled;
    public boolean forceDisabled;
    public boolean debugPropEnabled;

    public static final int LEVEL_NONE = 0;

    public static final class InstanceHolder {
        public static final LogSwitch instance = new LogSwitch();
    }

    // Reads the "debug.log.enable" system property through reflection
    {
        boolean debugProp = false;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class, String.class);
            // Reached by reflection; any failure leaves the flag false. Only the exact value
            // "true" enables it.
            String value = (String) getMethod.invoke(null, "debug.log.enable", "");
            debugProp = "true".equals(value);
        } catch (Exception e) {
            Log.w("EM:", "get prop error: " + e.getMessage());
        }
        // Runs once, for the shared instance.
        debugPropEnabled = debugProp;
    }

    public boolean isEnabled() {
        return forceEnabled || isDebugOn();
    }

    public boolean isDebugOn() {
        return debugPropEnabled && !forceDisabled;
    }

}
