/*
 * Routes conversion data by source type: 1 picks ConversionSender, 2 picks ConversionSink, and any
 * other value is dropped without output. The Map overload does the same with MapEventSender and
 * MapEventSink, which are built around the map and then told to send. Each call builds a fresh
 * object.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.util.log.DevLog;

import java.util.Map;

public class ConversionDataDispatcher {
    public static final String TAG = ConversionDataDispatcher.class.getSimpleName() + ": ";

    public static void dispatch(int sourceType, Object convData) {
        DevLog.logD(TAG + "syncConversionData:" + sourceType + "\ndata: " + convData);
        ConversionWriter writer = null;
        switch (sourceType) {
            case 1:
                writer = new ConversionSender();
                break;
            case 2:
                writer = new ConversionSink();
                break;
            default:
                break;
        }
        if (writer != null) {
            writer.write(convData);
        }
    }

    /**
     * Chosen only when the argument's static type is Map<String, Object>; a map typed as Object
     * goes to the overload above.
     */
    public static void dispatch(int sourceType, Map<String, Object> convMap) {
        EventSender sender = null;
        switch (sourceType) {
            case 1:
                sender = new MapEventSender(convMap);
                break;
            case 2:
                sender = new MapEventSink(convMap);
                break;
            default:
                break;
        }
        if (sender != null) {
            sender.send();
        }
    }
}
