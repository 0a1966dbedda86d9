package ai.solsavia.analyse.code;

import java.util.Map;

/**
 * Third-party data of source type 2.
 */
public class MapEventSink extends EventSender {
    public MapEventSink(Map<String, Object> data) {
        super(2, data);
    }
}
