/*
 * Base class for senders that copy a map of third-party data into the properties of one
 * em_third_party event. Entries are written through FilteredJsonObject so it can refuse keys, and
 * the fixed source_type is added afterwards. send returns the recorder's saveEvent result, or -1
 * when building the JSON fails.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.util.log.DevLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records one "em_third_party" event: the map's entries as properties, their keys checked by
 * FilteredJsonObject, and the source type.
 */
public abstract class EventSender {
    public final int sourceType;
    public final Map<String, Object> data;

    protected EventSender(int sourceType, Map<String, Object> data) {
        this.sourceType = sourceType;
        this.data = data;
    }

    public int send() {
        try {
            JSONObject properties = new JSONObject();
            FilteredJsonObject filtered = new FilteredJsonObject(properties);
            // A null map still yields an event that holds only source_type.
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // The test shows that the filter drops empty keys and keys that start with
                    // '#'.
                    filtered.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
            // This is put after the entries and directly on properties, so if the filter lets a
            // map entry named source_type through, this value replaces it.
            properties.put("source_type", sourceType);
            return EventRecorder.InstanceHolder.instance.record(EventRecorder.buildEvent("em_third_party", properties));
        } catch (JSONException e) {
            DevLog.logW(getClass().getSimpleName() + " send error: " + e.getMessage());
            return -1;
        }
    }
}
