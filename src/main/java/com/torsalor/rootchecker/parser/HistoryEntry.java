/*
 * Holds one root-check record with public mutable fields for the time, rooted flag, details,
 * duration and Android version; entries sort by timestamp.
 */
package com.torsalor.rootchecker.parser;

/**
 * HistoryEntry
 */
public final class HistoryEntry implements Comparable<HistoryEntry> {
    public HistoryEntry(Long timestamp, boolean rooted, String details, int duration, String androidVersion) {
        this.timestamp = timestamp;
        this.rooted = rooted;
        this.details = details;
        this.duration = duration;
        this.androidVersion = androidVersion;
    }

    public Long timestamp;
    public boolean rooted;
    public String details;
    public int duration;
    public String androidVersion;

    /**
     * Basic comparator, orders entries by timestamp
     */
    @Override
    public final int compareTo(final HistoryEntry other) {
        // A null own timestamp or a null other entry yields 0, so the pair counts as equal rather
        // than ordered.
        if ((timestamp == null) | (other == null)) return 0;

        return timestamp.compareTo(other.timestamp);
    }
}
