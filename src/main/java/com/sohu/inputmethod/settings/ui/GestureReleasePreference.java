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

import unnamed.GestureReleaseSeekListener;

public class GestureReleasePreference extends Preference {
    private Context mContext;
    private SeekBar mSeekBar;
    private TextView mLeftText;
    private TextView mRightText;

    private int mSeekValue;
    private long mStoredValue;
    private int mMaxValue;
    private int mDefaultProgress;
    private int mProgress;
    private String mLeftString;
    private String mRightString;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener;

    public GestureReleasePreference(Context context) {
        this(context, null);
    }

    public GestureReleasePreference(Context context, AttributeSet attri) {
        this(context, attri, 0);
    }

    public GestureReleasePreference(Context context, AttributeSet attri, int defStyle) {
        super(context, attri, defStyle);

        mContext = context;

        // Shares the VolumeBarPreference styleable: index 0 is the max, 2 and 3 the side labels.
        // Index 1 is not read here.
        TypedArray a = mContext.obtainStyledAttributes(attri, R.styleable.VolumeBarPreference, 0, 0);
        mMaxValue = a.getInt(R.styleable.VolumeBarPreference_maxValue, 0);
        mLeftString = a.getString(R.styleable.VolumeBarPreference_leftLabel);
        mRightString = a.getString(R.styleable.VolumeBarPreference_rightLabel);
        a.recycle();

        mSeekBarListener = new GestureReleaseSeekListener(this);
    }

    // static helpers giving outside access to the private state
    public static int assignProgress(GestureReleasePreference preference, int progress) {
        // Only the field changes; the bar on screen moves at the next bind.
        preference.mProgress = progress;
        return progress;
    }

    public static long setStoredValue(GestureReleasePreference preference, long value) {
        preference.mStoredValue = value;
        return value;
    }

    public static Context getOwnerContext(GestureReleasePreference preference) {
        return preference.mContext;
    }

    public static void logPreferenceMessage(GestureReleasePreference preference, String message) {
        preference.logMessage(message);
    }

    private void logMessage(final String message) {
    }

    public static int getProgress(GestureReleasePreference preference) {
        return preference.mProgress;
    }

    /**
     * Writes under this preference's key; false means nothing was persisted.
     */
    public static boolean persistStoredValue(GestureReleasePreference preference, long value) {
        return preference.persistLong(value);
    }

    public static int getMax(GestureReleasePreference preference) {
        return preference.mMaxValue;
    }

    public static long getStoredValue(GestureReleasePreference preference) {
        return preference.mStoredValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
        mLeftText = (TextView)view.findViewById(R.id.gesture_label_left);
        mRightText = (TextView)view.findViewById(R.id.gesture_label_right);

        // setMax has to run before setProgress, since the bar clamps progress to its current max
        // and would cut a value above the old max.
        if (mSeekBar.getMax() != mMaxValue) {
            mSeekBar.setMax(mMaxValue);
        }

        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        mSeekBar.setProgress(mProgress);
        mLeftText.setText(mLeftString);
        mRightText.setText(mRightString);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.gesture_release, parent, false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mStoredValue = this.getPersistedLong(0);
        } else {
            // The default comes in as the Integer built by onGetDefaultValue, so the cast holds
            // for XML defaults.
            mStoredValue = ((Integer)defaultValue).intValue();
        }

        // Maps the stored value onto the bar as a share of 1000. For example, stored 500 with max
        // 20 gives progress 10. The float result is truncated, so stored 49 with max 20 gives 0.
        mProgress = (int)((mStoredValue / 1000.0f) * mMaxValue);
    }

    public void setDefaultProgress(int progress) {
        this.mDefaultProgress = progress;
    }

    public void setSeekValue(int value) {
        mSeekValue = value;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
