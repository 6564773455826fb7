/*
 * Remembers when each connection key was last recorded, using elapsed-realtime timestamps in a map
 * guarded by the instance lock. It keeps the map below a capacity by dropping old entries. Both
 * public methods synchronize on this, so several threads can call them.
 */
package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.Log;

public final class ConnectionTracker {
    private final long maxAgeMs;
    private final int maxCapacity;
    private final ArrayMap connections;
    
    /**
     * With these defaults, entries older than 60000 are the first to go and at most 10 keys are
     * kept.
     */
    public ConnectionTracker() {
        this.maxAgeMs = 60000L;
        this.maxCapacity = 10;
        this.connections = new ArrayMap(0);
    }
    public ConnectionTracker(long maxAgeMs) {
        this.maxAgeMs = maxAgeMs;
        this.maxCapacity = 1024;
        this.connections = new ArrayMap();
    }

    /**
     * Returns the key's previous timestamp, or null if the key was new. Example with capacity 10
     * and 10 stored entries: one pass removes entries older than 60000, then the threshold drops
     * to 30000 and a warning is logged, even if that pass freed room. Passes repeat until the size
     * is below 10.
     */
    public final Long recordConnection(String connectionKey) {
        long now = SystemClock.elapsedRealtime();
        long ageThreshold = this.maxAgeMs;
        synchronized (this) {
            // Evict stale entries, halving the age threshold until there is room.
            while (this.connections.size() >= this.maxCapacity) {
                for (int i = this.connections.size() - 1; i >= 0; i--) {
                    if (now - (Long) this.connections.valueAt(i) > ageThreshold) {
                        this.connections.removeAt(i);
                    }
                }
                ageThreshold /= 2L;
                Log.w("ConnectionTracker", "The max capacity " + this.maxCapacity + " is not enough. Current durationThreshold is: " + ageThreshold);
            }
            return (Long) this.connections.put(connectionKey, now);
        }
    }

    public final boolean removeConnection(String connectionKey) {
        synchronized (this) {
            return this.connections.remove(connectionKey) != null;
        }
    }
}
