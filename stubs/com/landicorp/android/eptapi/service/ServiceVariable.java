// Stand-in for the Landi EPT API ServiceVariable: the process-wide table of registered listeners,
// keyed by the id saveListener hands out.
package com.landicorp.android.eptapi.service;

import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.HashMap;
import java.util.Map;

public class ServiceVariable {

    private static final Map<Integer, RemoteListener> listeners = new HashMap<>();
    private static int nextId = 1;

    private ServiceVariable() {
    }

    public static synchronized int saveListener(RemoteListener listener) {
        int id = nextId++;
        listeners.put(id, listener);
        return id;
    }

    public static synchronized RemoteListener getListener(int id) {
        return listeners.get(id);
    }

    /**
     * Returns the id when a listener was registered under it, otherwise null.
     */
    public static synchronized Integer removeListener(int id) {
        return listeners.remove(id) != null ? id : null;
    }
}
