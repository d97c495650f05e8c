package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioButton;

import com.evrovan.inputmethod.mi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio-style preference. Members sharing a group key persist one string under that key. The
 * member whose own key equals the group key holds the member list.
 */
public class RadioGroupPreference extends Preference {
    private Context mContext;
    private String mGroupKey;
    private String mEntryValue;
    private String mKey;
    private List mGroupMembers;

    private RadioButton mRadioButton;
    private boolean mChecked;

    private static void logMessage(final String message) {
    }

    public RadioGroupPreference(final Context context) {
        this(context, null);
    }

    public RadioGroupPreference(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
        mContext = context;
        setWidgetLayoutResource(R.layout.radiogroup);
        logMessage("2 constructor");
        logMessage("attrs:" + attr.getAttributeCount());
    }

    public RadioGroupPreference(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.RadioGroupPreference, 0, 0);
        if (getKey() != null) {
            mKey = getKey().toString();
        }
        // Both attributes are required: index 1 is the group key and index 0 the entry value, and
        // a missing one makes getText return null.
        mGroupKey = a.getText(R.styleable.RadioGroupPreference_groupKey).toString();
        mEntryValue = a.getText(R.styleable.RadioGroupPreference_entryValue).toString();
        if (TextUtils.isEmpty(mKey)) {
            if (!TextUtils.isEmpty(mGroupKey)) {
                logMessage("mKey is null");
            }
        }
        a.recycle();

        logMessage("groupKey:" + mGroupKey + "&entryValue:" + mEntryValue);
    }

    /**
     * Make other members uncheck
     */
    private void updateGroup() {
        // The leader is the preference keyed by mGroupKey. With no leader or no list, the other
        // members keep their state.
        RadioGroupPreference preference = (RadioGroupPreference)findPreferenceInHierarchy(mGroupKey);
        if (preference == null) {
            logMessage("!!!!!!!!!!!!! Can NOT find any group preference");
            return;
        }
        List members = preference.getGroupMembers();
        if (members != null) {
            for (int i = 0; i < members.size(); ++i) {
                // Unchecking passes false, so setChecked neither persists nor calls back into
                // updateGroup, and the loop does not recurse.
                if (members.get(i) != this) {
                    ((RadioGroupPreference)members.get(i)).setChecked(false);
                }
            }
        } else {
            logMessage("!!!!!!!!!!!!! Can NOT find any group preference");
        }
    }

    /**
     * The list is created lazily with the leader first, so the leader is unchecked too when
     * another member is picked. Adds are not checked for duplicates.
     */
    public void addToGroup(final RadioGroupPreference pref) {
        if (mGroupMembers == null) {
            mGroupMembers = new ArrayList();
            mGroupMembers.add(this);
        }

        mGroupMembers.add(pref);
    }

    public void setChecked(final boolean status) {
        logMessage("setChecked:" + status);
        mChecked = status;
        if (mRadioButton != null) {
            mRadioButton.setChecked(status);
        }
        // Only a check writes the shared value and clears the others; unchecking changes local
        // state only.
        if (status) {
            // the value is stored under the group key, then the own key is restored
            setKey(mGroupKey);
            persistString(mEntryValue);
            setKey(mKey);
            notifyChanged();
            updateGroup();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public List getGroupMembers() {
        return mGroupMembers;
    }

    public String getGroupKey() {
        return mGroupKey;
    }

    public String getEntryValue() {
        return mEntryValue;
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        if (!TextUtils.isEmpty(mGroupKey)) {
            Preference pref = findPreferenceInHierarchy(mGroupKey);
            if (pref != null && pref instanceof RadioGroupPreference) {
                ((RadioGroupPreference)pref).addToGroup(this);
            }
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        RadioButton rb = (RadioButton)view.findViewById(android.R.attr.theme);
        mRadioButton = rb;
        if (rb != null && rb instanceof Checkable) {
            logMessage("onBindView radioButton");
            ((Checkable)rb).setChecked(mChecked);
        }
    }
    @Override
    protected void onClick() {
        super.onClick();
        // A click only ever checks; clicking a checked button leaves it checked.
        if (!isChecked()) {
            setChecked(!isChecked());
        }
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        // Swaps to the group key so the lookup reads the shared value; the own key is put back
        // afterwards.
        setKey(mGroupKey);
        logMessage("restorePersistedValue: " + restorePersistedValue + ", defaultValue: " + defaultValue + ", mValue = " + mEntryValue
                + ", getPersistedString = " + getPersistedString(null));
        // Checked only when the shared value equals this entry's value. With nothing stored, the
        // lookup yields null and the preference stays unchecked.
        boolean value = mEntryValue.equals(getPersistedString(null));
        setChecked(value);
        setKey(mKey);// RESET THE KEY
    }
}
