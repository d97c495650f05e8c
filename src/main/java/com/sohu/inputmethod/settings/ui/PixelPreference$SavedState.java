/*
 * Carries a PixelPreference's selected value through the instance-state parcel. PixelPreference
 * fills value when it saves its state and reads it back when it restores.
 */
package com.sohu.inputmethod.settings.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import unnamed.PixelPreferenceSavedStateCreator;

/**
 * PixelPreference's value kept across a configuration change when it is not persisted.
 */
public class PixelPreference$SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new PixelPreferenceSavedStateCreator();

    String value;

    public PixelPreference$SavedState(Parcel source) {
        super(source);
        // The value is read after super(source) has consumed the superclass part, which is the
        // same order writeToParcel writes them in.
        value = source.readString();
    }

    public PixelPreference$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(value);
    }
}
