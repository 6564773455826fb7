package com.torsalor.rootchecker.parser;

/**
 * HistoryEntry
 */
public final class HistoryEntry implements Comparable<HistoryEntry> {
    public HistoryEntry(Long timestamp, boolean valid, String name, int size, String details) {
        this.timestamp = timestamp;
        this.valid = valid;
        this.name = name;
        this.size = size;
        this.details = details;
    }

    public Long timestamp;
    public boolean valid;
    public String name;
    public int size;
    public String details;

    /**
     * Basic comparator, orders entries by timestamp
     */
    @Override
    public final int compareTo(final HistoryEntry other) {
        // When this entry has no timestamp, or the other entry is null, the result is 0, so the
        // pair compares as equal and has no defined order.
        if ((timestamp == null) | (other == null)) return 0;

        return timestamp.compareTo(other.timestamp);
    }
}
