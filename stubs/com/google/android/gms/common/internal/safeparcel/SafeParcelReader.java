// Stand-in for the safe parcel reader, for the format that SafeParcelWriter describes. Every read
// checks that the field's data lies inside the parcel and throws ParseException otherwise.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public final class SafeParcelReader {

	private SafeParcelReader() {
	}

	public static class ParseException extends RuntimeException {
		public ParseException(String message, Parcel parcel) {
			super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
		}
	}

	/** Reads the object header; returns the position where the object's fields end. */
	public static int validateObjectHeader(Parcel parcel) {
		int header = parcel.readInt();
		if ((header & 0xFFFF) != SafeParcelWriter.OBJECT_HEADER_ID) {
			throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
		}
		int size = fieldSize(parcel, header);
		return parcel.dataPosition() + size;
	}

	public static int readInt(Parcel parcel, int header) {
		checkSize(parcel, fieldSize(parcel, header), 4);
		return parcel.readInt();
	}

	public static long readLong(Parcel parcel, int header) {
		checkSize(parcel, fieldSize(parcel, header), 8);
		return parcel.readLong();
	}

	public static String createString(Parcel parcel, int header) {
		int size = fieldSize(parcel, header);
		int start = parcel.dataPosition();
		// A field of size 0 still reads a string here, whereas the library's createString returns
		// null for it without reading.
		String value = parcel.readString();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static void skipUnknownField(Parcel parcel, int header) {
		int size = fieldSize(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	// Reads the field's size (from the header, or the int after it) and checks the data fits.
	private static int fieldSize(Parcel parcel, int header) {
		int size = header >>> 16;
		if (size == SafeParcelWriter.LONG_SIZE_MARK) {
			size = parcel.readInt();
		}
		int start = parcel.dataPosition();
		if (size < 0 || size > parcel.dataSize() - start) {
			throw new ParseException("Field size " + size + " at " + start + " runs past the parcel's end", parcel);
		}
		return size;
	}

	private static void checkSize(Parcel parcel, int size, int expected) {
		if (size != expected) {
			throw new ParseException("Expected size " + expected + " got " + size, parcel);
		}
	}
}
