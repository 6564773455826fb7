// Stand-in for the safe parcel writer. Each field is a header int (low 16 bits: field id, high 16
// bits: data size in bytes) followed by its data; when the high bits are 0xFFFF the size follows
// as an int. The object header is such a field with id OBJECT_HEADER_ID around all the fields.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public final class SafeParcelWriter {
	static final int OBJECT_HEADER_ID = 20293;
	static final int LONG_SIZE_MARK = 0xFFFF;

	private SafeParcelWriter() {
	}

	/** Starts the object; returns the position that finishObjectHeader needs. */
	public static int beginObjectHeader(Parcel parcel) {
		return beginVariableField(parcel, OBJECT_HEADER_ID);
	}

	public static void finishObjectHeader(Parcel parcel, int start) {
		finishVariableField(parcel, start);
	}

	public static void writeInt(Parcel parcel, int id, int value) {
		parcel.writeInt(id | (4 << 16));
		parcel.writeInt(value);
	}

	public static void writeLong(Parcel parcel, int id, long value) {
		parcel.writeInt(id | (8 << 16));
		parcel.writeLong(value);
	}

	/** A null value writes no field, so the reader keeps its default. */
	public static void writeString(Parcel parcel, int id, String value) {
		if (value == null) {
			return;
		}
		int start = beginVariableField(parcel, id);
		parcel.writeString(value);
		finishVariableField(parcel, start);
	}

	// Writes the header with the long size mark and a size placeholder; returns the data start.
	private static int beginVariableField(Parcel parcel, int id) {
		parcel.writeInt(id | (LONG_SIZE_MARK << 16));
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	// Writes the data size into the placeholder before start.
	private static void finishVariableField(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
