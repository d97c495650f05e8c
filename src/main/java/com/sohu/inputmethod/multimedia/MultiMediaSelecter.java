/*
 * Activity shown as a floating dialog with two tabs, each a MediaSelectFragment inside an
 * InnerViewPager run by MediaTabPagerAdapter. updateLayoutSize sizes and places the window from
 * the screen on every start and configuration change. ImageSendView reads that size through
 * getDialogWidth and getDialogHeight. Static fields expose the running instance and the two send
 * views; finishSelecter clears them and releases the views. In onStop the activity finishes itself
 * unless the current image view is in state 4 or 5.
 */
package com.sohu.inputmethod.multimedia;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.ui.KeyboardManager;

import unnamed.KeyStyle;
import unnamed.MediaSelectFragment;
import unnamed.MediaTabPagerAdapter;
import unnamed.MultiMediaLearnMoreListener;
import unnamed.MultiMediaSelecterRunnable;

public class MultiMediaSelecter extends FragmentActivity {
    /**
     * Set in onCreate and cleared in finishSelecter; ImageSendView uses its tabAdapter to lock or
     * unlock paging.
     */
    public static MultiMediaSelecter instance;
    private static TabWidget tabWidget;
    private static Handler imeHandler = null;
    private static int measuredWidth = 0;
    private static int measuredHeight = 0;
    public static AudioSendView audioSendView = null;
    public static ImageSendView imageSendView = null;
    /**
     * Window width is this fraction of the shorter screen side and height of the longer side, both
     * capped by the density-scaled maxima below.
     */
    public static float widthRatio = 0.99f;
    public static float heightRatio = 0.5f;
    private int dialogWidth;
    public MediaTabPagerAdapter tabAdapter;
    private LinearLayout rootLayout;
    private TabHost tabHost;
    private InnerViewPager viewPager;
    private int dialogHeight;
    private final int maxDialogHeight = (int) (320.0f * Environment.fractionBaseDensity);
    private final int maxDialogWidth = (int) (360.0f * Environment.fractionBaseDensity);
    private LayoutInflater inflater = null;
    private Handler handler = new Handler();

    public static void showFirstTimeDialogOf(MultiMediaSelecter targetObject) {
        targetObject.showFirstTimeDialog();
    }

    private void showFirstTimeDialog() {
        new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle(R.string.multimedia_firsttime_title)
                .setMessage(R.string.multimedia_firsttime_tip)
                .setPositiveButton(R.string.multimedia_firsttime_tip_confirm, null)
                .setNegativeButton(R.string.multimedia_firsttime_learnmore, new MultiMediaLearnMoreListener(this))
                .create().show();
    }

    /**
     * For portrait 720x1280: width 720*0.99 = 712 and height min(1280, 640) = 640, then capped. In
     * landscape 1280x720 the width still comes from 720, and height is min(720, 640) = 640.
     * rootLayout is resized along with the window.
     */
    private void updateLayoutSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        measuredWidth = (int) (dm.widthPixels > dm.heightPixels ? dm.heightPixels * widthRatio
                : dm.widthPixels * widthRatio);
        measuredHeight = (int) Math.min(dm.heightPixels,
                dm.widthPixels > dm.heightPixels ? dm.widthPixels * heightRatio
                : dm.heightPixels * heightRatio);
        dialogHeight = measuredHeight > maxDialogHeight ? maxDialogHeight : measuredHeight;
        dialogWidth = measuredWidth > maxDialogWidth ? maxDialogWidth : measuredWidth;
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = dialogHeight;
        params.width = dialogWidth;
        rootLayout.setLayoutParams(params);
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        // Screen height minus half the free space minus dialog height minus 20, e.g. 1280 - 320 -
        // 640 - 20 = 300; ImageSendView.updateSizes repeats this term to place its popup.
        lp.y = dm.heightPixels - (dm.heightPixels - lp.height) / 2 - lp.height - 20;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
    }

    public static void setIMEHandler(Handler h) {
        imeHandler = h;
    }

    public void applyKeyboardConfig(KeyStyle style) {
    }

    public void finishSelecter() {
        // instance is cleared first. release on the image view runs its cancel click if an upload
        // is in state 1. The static views are then dropped and the IME is notified.
        instance = null;
        finish();
        if (audioSendView != null) {
            audioSendView.cancelUpload();
        }
        if (imageSendView != null) {
            imageSendView.release();
        }
        audioSendView = null;
        imageSendView = null;
        SogouIME.instance.onInitDone();
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Must run before refreshLayout, because ImageSendView.updateSizes reads the dialog size
        // computed here.
        updateLayoutSize();
        if (ImageSendView.currentInstance != null) {
            ImageSendView.currentInstance.refreshLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multimedia_float);
        instance = this;
        rootLayout = (LinearLayout) findViewById(R.id.root_id);
        applyKeyboardConfig(KeyboardManager.getInstance(this).getCandidateWord(14));
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        viewPager = (InnerViewPager) findViewById(R.id.pager);
        tabAdapter = new MediaTabPagerAdapter(this, tabHost, viewPager);
        // The first tab, with the audio-send label, gets view_screen_id 0 and the second, with the
        // image-send label, gets 1; tab index 1 is the one ImageSendView locks and unlocks.
        Bundle audioBundle = new Bundle();
        audioBundle.putInt("view_screen_id", 0);
        inflater = (LayoutInflater) tabHost.getContext().getSystemService("layout_inflater");
        View audioTabView = inflater.inflate(R.layout.multitab_left, null);
        tabAdapter.addTab(tabHost.newTabSpec(getString(R.string.multimedia_audio_send)).setIndicator(audioTabView),
                MediaSelectFragment.class, audioBundle);
        Bundle imageBundle = new Bundle();
        imageBundle.putInt("view_screen_id", 1);
        View imageTabView = inflater.inflate(R.layout.multitab_right, null);
        tabAdapter.addTab(tabHost.newTabSpec(getString(R.string.multimedia_image_send)).setIndicator(imageTabView),
                MediaSelectFragment.class, imageBundle);
        MediaTabPagerAdapter.setSelectedTabView(tabAdapter, audioTabView);
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        // An upload in progress picks its tab, checking audio before image and falling back to tab
        // 0; tab host and pager are set together so they stay in step.
        if (AudioSendView.uploadingInfo != null) {
            tabHost.setCurrentTab(0);
            viewPager.setCurrentItem(0);
        } else if (ImageSendView.uploadingInfo != null) {
            tabHost.setCurrentTab(1);
            viewPager.setCurrentItem(1);
        } else {
            tabHost.setCurrentTab(0);
            viewPager.setCurrentItem(0);
        }
        // The flag is cleared before scheduling, so the first-run dialog is posted once, 200 ms
        // later on this activity's handler.
        if (SettingManager.getInstance(this).getMultimediaFirstTime()) {
            SettingManager.getInstance(this).setMultimediaFirstTime(false);
            handler.postDelayed(new MultiMediaSelecterRunnable(this), 200L);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved tab tag is read back in onCreate.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; rootLayout is already set because onCreate precedes onStart.
        updateLayoutSize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever no image view exists, or its state is anything other than 4 or 5.
        if (ImageSendView.currentInstance == null) {
            finishSelecter();
        } else if (ImageSendView.currentInstance.getUploadState() != 4
                && ImageSendView.currentInstance.getUploadState() != 5) {
            finishSelecter();
        }
    }
}
