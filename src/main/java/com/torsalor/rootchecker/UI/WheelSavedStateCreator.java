/*
 * Recreates ProgressWheelv2.WheelSavedState objects from a Parcel and makes typed arrays of them,
 * as Android requires for restoring saved view state.
 */
package com.torsalor.rootchecker.UI;

import android.os.Parcel;
import android.os.Parcelable;

final class WheelSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel in) {
        return new ProgressWheelv2.WheelSavedState(in);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new ProgressWheelv2.WheelSavedState[size];
    }
}
