package ch.swift.engine.utility;

import java.util.HashMap;

/**
 * Property bag for one analytics event. AnalyticsWrapper.track copies the entries and empties the
 * map.
 */
public class Props {

    public HashMap<String, String> mHashMap = new HashMap<String, String>();

    public Props() {
    }

    /**
     * Two pairs at once: key1 = value1 and key2 = value2.
     */
    public Props(String key1, String value1, String key2, String value2) {
        put(key1, value1);
        put(key2, value2);
    }

    public void put(String key, String value) {
        mHashMap.put(key, value);
    }
}
