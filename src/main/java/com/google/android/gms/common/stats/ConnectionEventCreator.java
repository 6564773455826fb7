/*
 * Serialises a ConnectionEvent into a parcel as tagged fields and rebuilds one from such a parcel.
 * writeEvent writes each value under a numeric field id inside an object header whose size is
 * filled in at the end. createFromParcel walks the ids until the end position given by that
 * header. Writer and reader must pair the same id with the same value, because the reader skips an
 * id it does not handle and that field then comes back at its default.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ConnectionEventCreator implements Parcelable.Creator {
    /**
     * Field ids 3 and 9 are unused here. Adding a field means giving it a new id both here and in
     * the switch of createFromParcel.
     */
    static void writeEvent(ConnectionEvent event, Parcel parcel) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
        SafeParcelWriter.writeString(parcel, 4, event.getCallingProcess());
        SafeParcelWriter.writeString(parcel, 5, event.getCallingService());
        SafeParcelWriter.writeString(parcel, 6, event.getTargetProcess());
        SafeParcelWriter.writeString(parcel, 7, event.getTargetService());
        SafeParcelWriter.writeString(parcel, 8, event.getStackTrace());
        SafeParcelWriter.writeLong(parcel, 10, event.getElapsedRealtime());
        SafeParcelWriter.writeLong(parcel, 11, event.getHeapAlloc());
        SafeParcelWriter.writeInt(parcel, 12, event.getEventType());
        SafeParcelWriter.writeString(parcel, 13, event.getEventKey());
        // Fills in the total length in the header reserved at the start. validateObjectHeader
        // later turns that length into the end position.
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int eventType = 0;
        // Returns the parcel position where this object's data ends, so the loop below reads
        // fields only up to that point.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each local keeps its zero or null default when its id is absent. For example, a parcel
        // holding only ids 1 and 2 yields an event whose strings are all null.
        int versionCode = 0;
        String targetService = null;
        long elapsedRealtime = 0L;
        long timeMillis = 0L;
        long heapAlloc = 0L;
        String stackTrace = null;
        String callingProcess = null;
        String callingService = null;
        String targetProcess = null;
        String eventKey = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each field header hold the field id. The whole header is passed
            // on to the reader calls.
            switch (0xFFFF & header) {
                default:
                    // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                    // still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    timeMillis = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 4:
                    callingProcess = SafeParcelReader.createString(parcel, header);
                    continue;
                case 5:
                    callingService = SafeParcelReader.createString(parcel, header);
                    continue;
                case 6:
                    targetProcess = SafeParcelReader.createString(parcel, header);
                    continue;
                case 7:
                    targetService = SafeParcelReader.createString(parcel, header);
                    continue;
                case 8:
                    stackTrace = SafeParcelReader.createString(parcel, header);
                    continue;
                case 10:
                    elapsedRealtime = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 11:
                    heapAlloc = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 12:
                    eventType = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 13:
                    eventKey = SafeParcelReader.createString(parcel, header);
                    continue;
            }
        }
        // A position past end means a field read more bytes than the header declared. This is
        // reported as a ParseException instead of returning the event.
        if (parcel.dataPosition() != end)
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        // The constructor's argument order differs from the id order: eventType comes third, and
        // eventKey comes before elapsedRealtime and heapAlloc.
        return new ConnectionEvent(versionCode, timeMillis, eventType, callingProcess, callingService,
                targetProcess, targetService, stackTrace, eventKey, elapsedRealtime, heapAlloc);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionEvent[size];
    }
}
