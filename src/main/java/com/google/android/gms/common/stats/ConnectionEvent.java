/*
 * Holds one service connection event: wall and elapsed times, an event type, the calling and
 * target process and service, a stack trace, an event key and a heap figure. Instances cross
 * process bounds as a Parcel: writeToParcel passes the whole object to ConnectionEventCreator, and
 * CREATOR, another ConnectionEventCreator, rebuilds it through the eleven argument constructor.
 * Nothing changes a field after construction. equals and hashCode cover all eleven fields,
 * versionCode included, so an event that has made a parcel round trip compares equal to the
 * original.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * One recorded service connection event. ConnectionEventCreator writes and reads the fields, so a
 * new field needs a getter here and an id there.
 */
public final class ConnectionEvent implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ConnectionEventCreator();

    /**
     * Package visible and without a getter, yet part of equals and hashCode, so two events that
     * differ only here are not equal.
     */
    final int versionCode;
    private final long timeMillis;
    private final int eventType;
    private final String callingProcess;
    private final String callingService;
    private final String targetProcess;
    private final String targetService;
    private final String stackTrace;
    private final String eventKey;
    private final long elapsedRealtime;
    private final long heapAlloc;

    /**
     * The parameter order is the one ConnectionEventCreator.createFromParcel uses, not the order
     * of the field ids.
     */
    public ConnectionEvent(int versionCode, long timeMillis, int eventType, String callingProcess,
            String callingService, String targetProcess, String targetService, String stackTrace,
            String eventKey, long elapsedRealtime, long heapAlloc) {
        this.versionCode = versionCode;
        this.timeMillis = timeMillis;
        this.eventType = eventType;
        this.callingProcess = callingProcess;
        this.callingService = callingService;
        this.targetProcess = targetProcess;
        this.targetService = targetService;
        this.stackTrace = stackTrace;
        this.eventKey = eventKey;
        this.elapsedRealtime = elapsedRealtime;
        this.heapAlloc = heapAlloc;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final int getEventType() {
        return this.eventType;
    }

    public final String getCallingProcess() {
        return this.callingProcess;
    }

    public final String getCallingService() {
        return this.callingService;
    }

    public final String getTargetProcess() {
        return this.targetProcess;
    }

    public final String getTargetService() {
        return this.targetService;
    }

    public final String getStackTrace() {
        return this.stackTrace;
    }

    public final String getEventKey() {
        return this.eventKey;
    }

    public final long getElapsedRealtime() {
        return this.elapsedRealtime;
    }

    public final long getHeapAlloc() {
        return this.heapAlloc;
    }

    @Override
    public final int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Delegating keeps the write layout in the same class as the read layout that CREATOR
        // uses, so both change together.
        ConnectionEventCreator.writeEvent(this, parcel);
    }

    // Equal when every field is equal, so an event read back from a parcel equals the one written.
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionEvent)) {
            return false;
        }
        ConnectionEvent event = (ConnectionEvent) other;
        // TextUtils.equals counts two nulls as equal, so events whose unset strings are all null
        // still match after a round trip.
        return this.versionCode == event.versionCode
                && this.timeMillis == event.timeMillis
                && this.eventType == event.eventType
                && TextUtils.equals(this.callingProcess, event.callingProcess)
                && TextUtils.equals(this.callingService, event.callingService)
                && TextUtils.equals(this.targetProcess, event.targetProcess)
                && TextUtils.equals(this.targetService, event.targetService)
                && TextUtils.equals(this.stackTrace, event.stackTrace)
                && TextUtils.equals(this.eventKey, event.eventKey)
                && this.elapsedRealtime == event.elapsedRealtime
                && this.heapAlloc == event.heapAlloc;
    }

    @Override
    public final int hashCode() {
        // Built from the same eleven fields as equals, boxed into one array, so equal events
        // always hash alike.
        return Arrays.hashCode(new Object[] { this.versionCode, this.timeMillis, this.eventType,
                this.callingProcess, this.callingService, this.targetProcess, this.targetService,
                this.stackTrace, this.eventKey, this.elapsedRealtime, this.heapAlloc });
    }
}
