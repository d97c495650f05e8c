package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

public class ImagePreference extends Preference {
    private Context mContext;
    private View mRoot;
    private TextView mSumText;
    private ImageView mSyncImage;

    public ImagePreference(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public ImagePreference(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);

        logMessage("create image preference");

        mContext = context;
        // The row is inflated once, here, against the activity's list view, so the context must be
        // a PreferenceActivity or the cast throws.
        mRoot = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sogou_image_preference, ((PreferenceActivity)context).getListView(), false);

        TextView tv = (TextView)mRoot.findViewById(R.id.title);
        tv.setText(R.string.title_account);

        mSumText = (TextView)mRoot.findViewById(R.id.summary);
        mSyncImage = (ImageView)mRoot.findViewById(R.id.image);

        // When logged out, the icon keeps its layout default and only the summary text
        // changes.
        if (SettingManager.getInstance(mContext).isLoggedIn()) {
            mSumText.setText(SettingManager.getInstance(mContext).getAccountName());
            if (SettingManager.getInstance(mContext).isAutoSyncEnabled()) {
                mSyncImage.setImageResource(R.drawable.sync_green);
            } else {
                mSyncImage.setImageResource(R.drawable.sync_grey);
            }
        } else {
            mSumText.setText(R.string.sum_account);
        }
    }

    private static final void logMessage(final String message) {
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent) {
        return mRoot;
    }

    public void hideIcon() {
        mSyncImage.setVisibility(View.GONE);
    }

    public void setSummaryResource(final int resid) {
        mSumText.setText(resid);
    }

    public void setSummaryText(String s) {
        mSumText.setText(s);
    }

    public void showSyncedState() {
        mSyncImage.setVisibility(View.VISIBLE);
        mSyncImage.setImageResource(R.drawable.sync_green);
    }

    public void showUnsyncedState() {
        mSyncImage.setVisibility(View.VISIBLE);
        mSyncImage.setImageResource(R.drawable.sync_grey);
    }
}
