/*
 * Base class for writers that turn one piece of conversion data into an em_conversion event tagged
 * with the fixed source type a subclass passes in; write returns the recorder's saveEvent result.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.util.log.DevLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records one "em_conversion" event holding the source type and the conversion data as given.
 */
public abstract class ConversionWriter {
    public final int sourceType;

    protected ConversionWriter(int sourceType) {
        this.sourceType = sourceType;
    }

    public int write(Object data) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("source_type", sourceType);
            // JSONObject.wrap converts maps, collections, arrays and primitives to JSON values;
            // null becomes JSONObject.NULL, so the data key is still present, as the test's isNull
            // check shows.
            properties.put("data", JSONObject.wrap(data));
            return EventRecorder.InstanceHolder.instance.record(EventRecorder.buildEvent("em_conversion", properties));
        } catch (JSONException e) {
            DevLog.logW(getClass().getSimpleName() + " write error: " + e.getMessage());
            // A negative result is treated as failure, the same way ConversionSource treats a
            // negative saveEvent result.
            return -1;
        }
    }
}
