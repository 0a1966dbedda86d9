package ai.solsavia.analyse.code;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install tracker: pending until its payload has been reported.
 */
public class ConversionSource {
    /**
     * Error code given to the listener when the payload is no JSON object.
     */
    public static final int ERROR_BAD_PAYLOAD = -3;

    public volatile boolean pending;

    public static void setPending(ConversionSource source, boolean pending) {
        source.pending = pending;
    }

    /**
     * Records the event whose JSON text the payload is. The listener gets onSuccess, or onFailure
     * with saveEvent's negative result or ERROR_BAD_PAYLOAD.
     */
    public static void reportReferrerRaw(String payload, ConversionListener listener) {
        int result;
        try {
            result = EventRecorder.InstanceHolder.instance.record(new JSONObject(payload));
        } catch (JSONException e) {
            listener.onFailure(new ErrorInfo(ERROR_BAD_PAYLOAD, "payload is not a JSON object: " + e.getMessage()));
            return;
        }
        if (result < 0) {
            listener.onFailure(new ErrorInfo(result, "could not save the install event"));
        } else {
            listener.onSuccess();
        }
    }

    public interface ConversionListener {
        default void onSuccess() {
        }

        default void onFailure(ErrorInfo errorInfo) {
        }
    }
}
