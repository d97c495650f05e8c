package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

import unnamed.VolumeBarPreferenceSeekListener;

public class VolumeBarPreference extends Preference {
    private Context mContext;
    private SeekBar mSeekBar;
    private TextView mLeftText;
    private TextView mRightText;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener;

    /**
     * Max value of the SeekBar
     */
    private int mMaxValue;

    /**
     * Current value of the SeekBar
     */
    private int mSeekValue;

    private boolean mEnabledByDefault;

    private String mLeftString;
    private String mRightString;

    private boolean mIsVibrate = false;

    public VolumeBarPreference(Context context) {
        this(context, null);
    }

    public VolumeBarPreference(Context context, AttributeSet attri) {
        this(context, attri, 0);
    }

    public VolumeBarPreference(Context context, AttributeSet attri, int defStyle) {
        super(context, attri, defStyle);
        logMessage("VolumeBarPreference");
        mContext = context;
        // getKey() is dereferenced here, so every instance needs a key. Only the vibrate key sets
        // mIsVibrate.
        if (getKey().equals(mContext.getString(R.string.pref_vibrate_value))) {
            mIsVibrate = true;
        }

        // Index 0 is the max, 1 the enabled-by-default flag, 2 and 3 the left and right labels.
        TypedArray a = context.obtainStyledAttributes(attri, R.styleable.VolumeBarPreference, 0, 0);
        mMaxValue = a.getInt(R.styleable.VolumeBarPreference_maxValue, 0);
        mEnabledByDefault = a.getBoolean(R.styleable.VolumeBarPreference_causeKBDCreate, false);
        mLeftString = a.getString(R.styleable.VolumeBarPreference_leftLabel);
        mRightString = a.getString(R.styleable.VolumeBarPreference_rightLabel);
        a.recycle();

        mSeekBarListener = new VolumeBarPreferenceSeekListener(this);
    }

    // static helpers giving outside access to the private state
    public static int getSeekValue(VolumeBarPreference preference) {
        return preference.mSeekValue;
    }

    public static int assignSeekValue(VolumeBarPreference preference, int value) {
        preference.mSeekValue = value;
        return value;
    }

    public static void logPreferenceMessage(VolumeBarPreference preference, String message) {
        preference.logMessage(message);
    }

    private void logMessage(String message) {
    }

    public static boolean persistBooleanValue(VolumeBarPreference preference, boolean value) {
        return preference.persistBoolean(value);
    }

    public static Context getOwnerContext(VolumeBarPreference preference) {
        return preference.mContext;
    }

    public static boolean persistIntValue(VolumeBarPreference preference, int value) {
        return preference.persistInt(value);
    }

    public static boolean isEnabledByDefault(VolumeBarPreference preference) {
        return preference.mEnabledByDefault;
    }

    @Override
    protected void onBindView(View view) {
        logMessage("onBindView,mSeekValue=" + mSeekValue);
        super.onBindView(view);

        mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
        mLeftText = (TextView)view.findViewById(R.id.label_left);
        mRightText = (TextView)view.findViewById(R.id.label_right);

        // setMax must precede setProgress, or a value above the old max would be clamped.
        if (mSeekBar.getMax() != mMaxValue) {
            mSeekBar.setMax(mMaxValue);
        }

        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        mSeekBar.setProgress(mSeekValue);
        mLeftText.setText(mLeftString);
        mRightText.setText(mRightString);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        logMessage("onCreateView");

        return ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.volume_bar, parent, false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        logMessage("onGetDefaultValue");

        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        logMessage("onSetInitialValue,restorePersistedValue=" + restorePersistedValue + "&defaultValue=" + defaultValue);

        if (restorePersistedValue) {
            // Restores the raw int, with 0 when nothing is stored. Unlike the gesture bar, the
            // value is used as progress as is, not scaled.
            mSeekValue = this.getPersistedInt(0);
            logMessage("mSeekValue" + mSeekValue);
        } else {
            // The default arrives as the Integer built by onGetDefaultValue.
            mSeekValue = ((Integer)defaultValue).intValue();
        }
    }

    public void setSeekValue(int value) {
        mSeekValue = value;
    }

}
