// Stand-in for the Firebase class RemoteMessage, written for this project.
// It holds the data map and collapse key of a push; nothing here talks to a server.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final String collapseKey;

    /**
     * A null data map is kept as an empty one, so getData() never returns null.
     */
    public RemoteMessage(Map<String, String> data, String collapseKey) {
        if (data == null) {
            this.data = Collections.emptyMap();
        } else {
            this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
        }
        this.collapseKey = collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    @Override
    public String toString() {
        return "RemoteMessage{collapseKey=" + collapseKey + ", data=" + data + "}";
    }
}
