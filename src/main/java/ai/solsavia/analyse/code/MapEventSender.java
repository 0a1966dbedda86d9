package ai.solsavia.analyse.code;

import java.util.Map;

/**
 * Third-party data of source type 1.
 */
public class MapEventSender extends EventSender {
    public MapEventSender(Map<String, Object> data) {
        super(1, data);
    }
}
