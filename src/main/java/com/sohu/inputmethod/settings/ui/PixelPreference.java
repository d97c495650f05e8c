/*
 * A dialog preference that picks one width from two paired arrays: mEntries are the labels and
 * mEntryValues the stored values, matched by index. Each time the dialog opens, mClickedIndex is
 * cleared and the adapter and click listener are given this preference. When the dialog closes, a
 * recorded index becomes the new value, unless the change listener refuses it. A persistent value
 * is stored through setValue; a value that is not persistent travels in PixelPreference$SavedState
 * instead.
 */
package com.sohu.inputmethod.settings.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.evrovan.inputmethod.mi.R;

import unnamed.PixelPreferenceAdapter;
import unnamed.PixelPreferenceClickListener;

/**
 * A list preference for a line width: its dialog draws one line per entry, as thick as the
 * entry's value (app:entries, app:entryValues), and a tap picks it and closes the dialog.
 */
public class PixelPreference extends DialogPreference {
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    /**
     * Index of the tapped line, or -1 while no line has been tapped in the open dialog.
     */
    private int mClickedIndex;

    public PixelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextArray returns null for an attribute the XML leaves out, so either array may be
        // null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PixelPreference, 0, 0);
        mEntries = a.getTextArray(R.styleable.PixelPreference_entries);
        mEntryValues = a.getTextArray(R.styleable.PixelPreference_entryValues);
        a.recycle();
    }

    public static CharSequence[] getEntriesOf(PixelPreference preference) {
        return preference.mEntries;
    }

    public static CharSequence[] getEntryValuesOf(PixelPreference preference) {
        return preference.mEntryValues;
    }

    public static String getSelectedValue(PixelPreference preference) {
        return preference.mValue;
    }

    public static int setClickedIndex(PixelPreference preference, int index) {
        preference.mClickedIndex = index;
        return index;
    }

    /**
     * persistString stores nothing when the preference is not persistent, so mValue is then the
     * only copy of the value.
     */
    private void setValue(String value) {
        mValue = value;
        persistString(value);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Cleared on every opening, so a dialog dismissed without a tap leaves the value
        // unchanged.
        mClickedIndex = -1;
        builder.setAdapter(new PixelPreferenceAdapter(this, null), new PixelPreferenceClickListener(this));
        // A tap on a line is the choice, so there is no OK button.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && mClickedIndex >= 0) {
            // Example: with values {"1", "3"}, a tap on the second line gives index 1 and the
            // value "3".
            String value = mEntryValues[mClickedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current mValue is what getPersistedString falls back to if nothing
        // is stored; otherwise the XML default is used, which may be null.
        setValue(restorePersistedValue ? getPersistedString(mValue) : (String) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            return superState;
        }
        PixelPreference$SavedState state = new PixelPreference$SavedState(superState);
        state.value = mValue;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof PixelPreference$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        PixelPreference$SavedState saved = (PixelPreference$SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setValue(saved.value);
    }
}
