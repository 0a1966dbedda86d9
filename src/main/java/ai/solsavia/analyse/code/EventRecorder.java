package ai.solsavia.analyse.code;

import ai.solsavia.common.util.ContextUtils;
import ai.solsavia.common.util.log.DevLog;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts events into the EventDatabase queue of the running Application.
 */
public class EventRecorder {
    public static final class InstanceHolder {
        public static final EventRecorder instance = new EventRecorder();
    }

    public static final String TAG = EventRecorder.class.getSimpleName() + ": ";

    /**
     * Made on the first record.
     */
    public EventDatabase eventDatabase;

    /**
     * An event the SDK makes itself: {"#event_name": name, "#time": now in ms, "properties": properties}.
     */
    public static JSONObject buildEvent(String eventName, JSONObject properties) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("#event_name", eventName);
        event.put("#time", System.currentTimeMillis());
        event.put("properties", properties);
        return event;
    }

    /**
     * Adds "#app_key" when one is set, then saves the event; returns what saveEvent returns.
     */
    public int record(JSONObject event) {
        String appKey = DeviceIdsHolder.InstanceHolder.instance.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            try {
                event.put("#app_key", appKey);
            } catch (JSONException e) {
                DevLog.logW(TAG + "could not add app key: " + e.getMessage());
            }
        }
        return getEventDatabase().saveEvent(event, 1);
    }

    private synchronized EventDatabase getEventDatabase() {
        if (eventDatabase == null) {
            eventDatabase = new EventDatabase(ContextUtils.getApplication());
        }
        return eventDatabase;
    }
}
