/*
 * Drives the image-sending page of the media selector. It lets the user pick or shoot a photo,
 * offers reduced upload sizes in a popup over a dimming mask, and shows upload progress, success
 * or failure. An integer state picks which layouts updateViewsForState shows: 0 shows the photo
 * picker, 1 the cancel-upload button, 2 the success text and 3 the failure buttons. The
 * constructor restores state 1 or 3 from the static uploadingInfo or pendingInfo bundles, so a
 * newly built page picks up an upload recorded earlier. Listener and handler objects built in the
 * constructor reach private members through the static ...Of accessors at the end. Popup geometry
 * depends on the hosting MultiMediaSelecter's dialog size.
 */
package com.sohu.inputmethod.multimedia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.internet.NotifyProgressService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.util.BitmapManager;

import java.io.File;
import java.util.Random;

import unnamed.ImageSendCancelListener;
import unnamed.ImageSendCaptureListener;
import unnamed.ImageSendDismissListener;
import unnamed.ImageSendHandler;
import unnamed.ImageSendOptionClickListener;
import unnamed.ImageSendPickListener;
import unnamed.ImageSendResetListener;
import unnamed.ImageSendSendListener;
import unnamed.ImageSendStateClickListener;
import unnamed.ImageSendTouchListener;
import unnamed.MediaSelectFragment;
import unnamed.MediaUploadTask;

public class ImageSendView implements MultiMediaSelecter$UploadListener {

    // View相关
    private Activity activity = null;
    /**
     * Host fragment; updateSizes casts its activity to MultiMediaSelecter, so only that activity
     * can host this view.
     */
    private Fragment fragment = null;

    private View rootView = null;

    private Button mainButton = null;
    private LinearLayout backgroundLayout = null;
    private RelativeLayout uploadLayout = null;
    private LinearLayout selectPhotoLayout = null;
    private LinearLayout chooseImageLayout = null;
    private LinearLayout takePhotoLayout = null;
    private LinearLayout failButtonsLayout = null;
    private Button retryButton = null;
    private Button tryNewButton = null;
    private ProgressImageView photoImage = null;
    private LinearLayout percentLayout = null;
    private LinearLayout failLayout = null;
    private TextView percentText = null;
    private TextView residentTipText = null;
    private LinearLayout uploadInfoLayout = null;

    private View sizeDialogView = null;
    private PopupWindow sizePopup = null;
    private LinearLayout line1Layout = null;
    private LinearLayout line2Layout = null;
    private LinearLayout line3Layout = null;
    private TextView sizeText1 = null;
    private TextView sizeText2 = null;
    private TextView sizeText3 = null;
    private TextView sizeText4 = null;

    private PopupWindow maskPopup = null;
    private View maskView = null;

    /**
     * Dialog width is this fraction of the shorter screen side and height of the longer side, then
     * capped at the density-scaled maxima below; see updateSizes.
     */
    private static float dialogWidthRatio = 0.93f;
    private static float dialogHeightRatio = 0.55f;
    private final int maxDialogWidth = (int) (320 * Environment.fractionBaseDensity);
    private final int maxDialogHeight = (int) (370 * Environment.fractionBaseDensity);
    /**
     * Popup geometry in pixels, written by updateSizes and read by showPopups; it stays stale
     * until updateSizes runs again.
     */
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    private int dialogX = 0;
    private int dialogY = 0;

    private int maskWidth = 0;
    private int maskHeight = 0;
    private int maskX = 0;
    private int maskY = 0;

    private Bitmap bitmap = null;

    // 状态
    private int uploadState = 0;
    /**
     * Identifies the current upload to the notification code and to NotifyProgressService; the
     * constructor restores it from the saved bundles.
     */
    public String serialNo = "";
    /**
     * Only touched through setProgressBytesOf and getProgressBytesOf.
     */
    private long progressBytes = 0;

    // 其他
    private static Request uploadRequest = null;
    /**
     * Bundle of a failed upload; when non-null the constructor reopens in state 3. setFailInfo and
     * setUploadingInfo keep at most one of this and uploadingInfo set, and success clears both.
     */
    private static Bundle pendingInfo = null;
    public static Bundle uploadingInfo = null;
    /**
     * Set by the constructor and cleared by release; MultiMediaSelecter reads it to refresh layout
     * and to decide in onStop whether to finish.
     */
    public static ImageSendView currentInstance = null;
    private String uploadUrl;
    private String uploadFilePath;

    // 事件处理器
    public Handler handler = null;
    private View.OnTouchListener touchListener = null;
    private View.OnClickListener clickListener = null;

    // 全局变量
    public static Context context = null;
    /**
     * Static so code outside this instance can read the path chosen in launchCamera once the
     * camera returns.
     */
    public static String capturedImagePath;

    /**
     * The handler and listeners are built first because initViews attaches clickListener and
     * touchListener to the popup views. initViews must also precede the restore below, which
     * writes into photoImage and percentText.
     */
    public ImageSendView(MediaSelectFragment fragment, View v) {
        handler = new ImageSendHandler(this);
        touchListener = new ImageSendTouchListener(this);
        clickListener = new ImageSendOptionClickListener(this);

        this.fragment = fragment;
        activity = this.fragment.getActivity();
        // The static context is overwritten by every new instance and used by formatSize, the
        // popups and showUploadSizes.
        context = fragment.getActivity();
        rootView = v;

        initViews();
        bindListeners();

        currentInstance = this;

        // 恢复数据
        if (pendingInfo != null) {
            serialNo = pendingInfo.getString("upload_serial_no");
            bitmap = BitmapManager.getAppropriateBitmapFromFile(pendingInfo.getString("filepath"));
            photoImage.setImageBitmap(bitmap);
            // 取消通知栏通知
            NotificationManager manager = (NotificationManager) fragment.getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationStatus.cancelNotification(manager, serialNo, 8);
            uploadState = 3;
        } else if (uploadingInfo != null) {
            serialNo = uploadingInfo.getString("upload_serial_no");
            bitmap = BitmapManager.getAppropriateBitmapFromFile(uploadingInfo.getString("filepath"));
            photoImage.setImageBitmap(bitmap);
            // 取消通知栏通知
            NotificationManager manager = (NotificationManager) fragment.getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationStatus.cancelNotification(manager, serialNo, 7);
            // Redraws the percentage and bar from the byte counts saved in the bundle.
            updateProgress(uploadingInfo.getLong("transferredSize"),
                    uploadingInfo.getLong("allSize"));
            uploadState = 1;
        }
        // Applies the restored state, or the default 0 when neither bundle was set.
        updateViewsForState();
    }

    private void initViews() {
        residentTipText = (TextView) rootView.findViewById(R.id.TVResidentTip);
        uploadInfoLayout = (LinearLayout) rootView.findViewById(R.id.LLUploadInfo);
        percentLayout = (LinearLayout) rootView.findViewById(R.id.upload_percent);
        percentText = (TextView) rootView.findViewById(R.id.upload_percent_text);
        chooseImageLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose_image);
        takePhotoLayout = (LinearLayout) rootView.findViewById(R.id.ll_take_photo);
        selectPhotoLayout = (LinearLayout) rootView.findViewById(R.id.LLSelectPhoto);
        failButtonsLayout = (LinearLayout) rootView.findViewById(R.id.LLFailButtons);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        tryNewButton = (Button) rootView.findViewById(R.id.trynew_button);
        uploadLayout = (RelativeLayout) rootView.findViewById(R.id.RLUPload);
        mainButton = (Button) rootView.findViewById(R.id.image_button);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.LLBackground);
        photoImage = (ProgressImageView) rootView.findViewById(R.id.photo_image);
        failLayout = (LinearLayout) rootView.findViewById(R.id.upload_fail);

        // 准备popup
        sizeDialogView = fragment.getActivity().getLayoutInflater().inflate(
                R.layout.multimedia_imagesize_dialog, null);
        line1Layout = (LinearLayout) sizeDialogView.findViewById(R.id.LLLine1);
        sizeText1 = (TextView) sizeDialogView.findViewById(R.id.TVSize1);
        // Tags 0 to 3 tell the shared clickListener which size option was tapped; option 0 is the
        // full size and 1 to 3 the reduced sizes filled in by showUploadSizes.
        sizeText1.setTag(Integer.valueOf(0));
        sizeText1.setOnClickListener(clickListener);
        line2Layout = (LinearLayout) sizeDialogView.findViewById(R.id.LLLine2);
        sizeText2 = (TextView) sizeDialogView.findViewById(R.id.TVSize2);
        sizeText2.setTag(Integer.valueOf(1));
        sizeText2.setOnClickListener(clickListener);
        line3Layout = (LinearLayout) sizeDialogView.findViewById(R.id.LLLine3);
        sizeText3 = (TextView) sizeDialogView.findViewById(R.id.TVSize3);
        sizeText3.setTag(Integer.valueOf(2));
        sizeText3.setOnClickListener(clickListener);
        sizeText4 = (TextView) sizeDialogView.findViewById(R.id.TVSize4);
        sizeText4.setTag(Integer.valueOf(3));
        sizeText4.setOnClickListener(clickListener);

        // Width and height are replaced in showPopups by dialogWidth and dialogHeight.
        sizePopup = new PopupWindow(context);
        sizePopup.setBackgroundDrawable(null);
        sizePopup.setContentView(sizeDialogView);
        sizePopup.setWidth(300);
        sizePopup.setHeight(500);
        sizePopup.setOnDismissListener(new ImageSendDismissListener(this));

        maskView = new View(context, null);
        maskView.setBackgroundColor(R.color.translate_black);
        maskView.setOnTouchListener(touchListener);

        // Full-screen mask shown under the size dialog. It is touchable but not focusable, so its
        // touches go to touchListener. Clipping is off so it can sit at the negative maskX and
        // maskY offsets.
        maskPopup = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maskPopup.setBackgroundDrawable(null);
        maskPopup.setClippingEnabled(false);
        maskPopup.setOutsideTouchable(false);
        maskPopup.setTouchable(true);
        maskPopup.setFocusable(false);

        // Reads the host's getDialogWidth and getDialogHeight, which stay 0 until
        // MultiMediaSelecter.updateLayoutSize has run.
        updateSizes();
    }

    private void bindListeners() {
        // backgroundLayout's listener is the one release fires through performClick while in state
        // 1.
        mainButton.setOnClickListener(new ImageSendStateClickListener(this));
        chooseImageLayout.setOnClickListener(new ImageSendPickListener(this));
        takePhotoLayout.setOnClickListener(new ImageSendCaptureListener(this));
        backgroundLayout.setOnClickListener(new ImageSendCancelListener(this));
        retryButton.setOnClickListener(new ImageSendSendListener(this));
        tryNewButton.setOnClickListener(new ImageSendResetListener(this));
    }

    /**
     * Rounds up in the largest unit the size reaches, and the number is a double. For example,
     * 1,500,000 bytes gives 1,500,000/1024/1024 = 1, then ceil(1.43) = 2.0 and "2.0M", while 300
     * bytes gives "300.0B". Zero or negative sizes show the unknown-size string.
     */
    public String formatSize(long size) {
        String retValue = "";
        if (size / 1024 / 1024 >= 1)
            retValue = Math.ceil((double) size / (1024 * 1024)) + "M";
        else if (size / 1024 >= 1)
            retValue = Math.ceil((double) size / 1024) + "K";
        else if (size > 0)
            retValue = Math.ceil((double) size) + "B";
        else
            retValue = context.getString(R.string.multimedia_upload_size_unknown);
        return retValue;
    }

    /**
     * Recomputes mask and size-dialog geometry from the screen and the host dialog. For portrait
     * 720x1280: width 720*0.93 = 669 and height min(1280, 1280*0.55) = 704, each then capped at
     * the density-scaled maxima.
     */
    public void updateSizes() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maskWidth = metrics.widthPixels;
        maskHeight = metrics.heightPixels;

        int backgroundWidth = ((MultiMediaSelecter) activity).getDialogWidth();
        int backgroundHeight = ((MultiMediaSelecter) activity).getDialogHeight();
        // 计算对话框大小
        // 宽度
        dialogWidth = (int) (metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels
                * dialogWidthRatio : metrics.widthPixels * dialogWidthRatio);
        dialogWidth = dialogWidth > maxDialogWidth ? maxDialogWidth : dialogWidth;
        // 高度
        dialogHeight = (int) (Math
                .min(metrics.heightPixels,
                        metrics.widthPixels > metrics.heightPixels ? Math.min(metrics.widthPixels
                                * dialogHeightRatio, metrics.heightPixels) : metrics.heightPixels
                                * dialogHeightRatio));
        dialogHeight = dialogHeight > maxDialogHeight ? maxDialogHeight : dialogHeight;
        // 位置(sizePopup)
        dialogX = (backgroundWidth - dialogWidth) / 2;
        dialogY = (backgroundHeight - dialogHeight)
                / 2
                - (metrics.heightPixels - (metrics.heightPixels - backgroundHeight) / 2
                        - backgroundHeight - 20);

        // 位置(maskPopup)
        maskX = (backgroundWidth - metrics.widthPixels) / 2;
        maskY = backgroundHeight + 20 - metrics.heightPixels;
    }

    /**
     * Records a failed upload so the next constructed view opens in state 3, and clears
     * uploadingInfo so the two never both apply.
     */
    public static void setFailInfo(Bundle bundle) {
        pendingInfo = bundle;
        uploadingInfo = null;
    }

    /**
     * Records an upload in progress so the next constructed view resumes in state 1 with its saved
     * byte counts.
     */
    public static void setUploadingInfo(Bundle bundle) {
        pendingInfo = null;
        uploadingInfo = bundle;
    }

    /**
     * Changes the state only; callers must call updateViewsOf afterwards for the layouts to
     * follow.
     */
    public void setUploadState(int state) {
        uploadState = state;
    }

    public int getUploadState() {
        return uploadState;
    }

    /**
     * In state 1, clicking backgroundLayout runs its bound listener before teardown. The bitmap is
     * detached from photoImage before recycle because an ImageView must not draw a recycled
     * bitmap.
     */
    public void release() {
        switch (uploadState) {
            case 1:
                if (backgroundLayout != null)
                    backgroundLayout.performClick();
                break;
            case 2:
                break;
        }
        currentInstance = null;
        photoImage.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Sends this upload's serial number with action 14 to NotifyProgressService; the stop request
     * follows straight after the start request.
     */
    public void sendProgressAction() {
        Intent intent = new Intent(activity, NotifyProgressService.class);
        Bundle bundle = new Bundle();
        bundle.putString("upload_serial_no", serialNo);
        bundle.putInt("action", 14);
        intent.putExtras(bundle);
        activity.startService(intent);
        activity.stopService(intent);
    }

    /**
     * Tells the IME status 1 and resets its selection, then switches to state 1 and shows 0%
     * before any progress arrives.
     */
    public void startUpload() {
        SogouIME.instance.sendStatusMessage(1);
        SogouIME.instance.resetSelectedIndex();
        uploadState = 1;
        updateViewsForState();
        percentText.setText("0%");
        photoImage.setProgress(0, 1);
    }

    /**
     * Only resets the shared request; unlike cancelRequest it keeps the static reference.
     */
    public void cancelUpload() {
        if (uploadRequest != null) {
            uploadRequest.reset();
        }
    }

    /**
     * Integer percentage capped at 99, so 512 of 1024 bytes gives 50% while 1024 of 1024 gives
     * 99%. An allSize of 0 shows 0% instead of dividing by zero.
     */
    public void updateProgress(long transferredSize, long allSize) {
        int percent = 0;
        if (allSize != 0)
            percent = (int) (transferredSize * 100 / allSize);
        if (percent == 100)
            percent -= 1;
        percentText.setText(percent + "%");

        photoImage.setProgress(transferredSize, allSize);
    }

    public void onUploadSuccess(Bundle bundle) {
        // Clearing both static bundles makes the next constructed view start in state 0.
        uploadState = 2;
        pendingInfo = null;
        uploadingInfo = null;
        updateViewsForState();
    }

    public void onUploadFailed(Bundle bundle) {
        // Keeps the failure bundle so a newly built view reopens in state 3.
        uploadState = 3;
        pendingInfo = bundle;
        uploadingInfo = null;
        updateViewsForState();
    }

    public void attachRequest(Request request) {
        // Stored in the static field, so the request is shared by every instance and outlives this
        // one.
        uploadRequest = request;
    }

    /**
     * updateSizes runs first. A visible popup is then hidden and reshown, because showPopups is
     * where sizes and offsets are applied.
     */
    public void refreshLayout() {
        if (sizeDialogView != null) {
            sizeDialogView.invalidate();
        }
        updateSizes();
        // 刷新dialog，如果popup显示着的话
        if (sizePopup.isShowing()) {
            hidePopups();
            showPopups();
        }
    }

    /**
     * Maps uploadState to the visibility of the tip, upload info, photo picker, upload area and
     * buttons. lockPaging(1) is called only in state 1, and unlockPaging(1) in 0, 2 and 3, each
     * skipped when MultiMediaSelecter.instance is null. Unknown states change nothing, and the
     * method always returns false.
     */
    private boolean updateViewsForState() {
        if (uploadState == 0) {
            residentTipText.setVisibility(View.VISIBLE);
            uploadInfoLayout.setVisibility(View.GONE);
            photoImage.setProgress(0, 1);
            if (MultiMediaSelecter.instance != null)
                MultiMediaSelecter.instance.tabAdapter.unlockPaging(1);
            selectPhotoLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.INVISIBLE);
            mainButton.setBackgroundResource(R.drawable.multimedia_general_back_state);
        } else if (uploadState == 1) {
            residentTipText.setVisibility(View.GONE);
            uploadInfoLayout.setVisibility(View.VISIBLE);
            if (MultiMediaSelecter.instance != null)
                MultiMediaSelecter.instance.tabAdapter.lockPaging(1);
            failLayout.setVisibility(View.GONE);
            percentLayout.setVisibility(View.VISIBLE);
            selectPhotoLayout.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
            backgroundLayout.setVisibility(View.INVISIBLE);
            failButtonsLayout.setVisibility(View.INVISIBLE);

            mainButton.setVisibility(View.VISIBLE);
            mainButton.setText(R.string.multimedia_cancel_upload);
            mainButton.setBackgroundResource(R.drawable.multimedia_cancel_upload_state);
        } else if (uploadState == 2) {
            residentTipText.setVisibility(View.GONE);
            uploadInfoLayout.setVisibility(View.VISIBLE);
            if (MultiMediaSelecter.instance != null)
                MultiMediaSelecter.instance.tabAdapter.unlockPaging(1);
            failLayout.setVisibility(View.GONE);
            percentLayout.setVisibility(View.VISIBLE);
            selectPhotoLayout.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
            backgroundLayout.setVisibility(View.INVISIBLE);
            failButtonsLayout.setVisibility(View.INVISIBLE);

            mainButton.setVisibility(View.VISIBLE);
            mainButton.setText(R.string.multimedia_upload_success);
            photoImage.setProgress(0, 1);
        } else if (uploadState == 3) {
            residentTipText.setVisibility(View.GONE);
            uploadInfoLayout.setVisibility(View.VISIBLE);
            if (MultiMediaSelecter.instance != null)
                MultiMediaSelecter.instance.tabAdapter.unlockPaging(1);
            failLayout.setVisibility(View.VISIBLE);
            percentLayout.setVisibility(View.GONE);
            selectPhotoLayout.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
            backgroundLayout.setVisibility(View.INVISIBLE);
            failButtonsLayout.setVisibility(View.VISIBLE);

            // In state 3 the main button is hidden and the buttons in failButtonsLayout take its
            // place.
            mainButton.setVisibility(View.INVISIBLE);
            mainButton.setText(R.string.multimedia_upload_retry);
        }
        return false;
    }

    /**
     * Builds a file name from three random ints in hex, each 1 to 8 digits since negatives print
     * as eight two's-complement digits. For example, 1a2b, ffffffff and 7 give 1a2bffffffff7.jpg.
     * The camera writes to that file under sdcardImageDir, and the result returns to the fragment
     * with request code 0.
     */
    private void launchCamera() {
        StringBuffer buffer = new StringBuffer();
        for (int idx = 0; idx < 3; ++idx) {
            buffer.append(Integer.toHexString(new Random().nextInt()));
        }
        buffer.append(".jpg");

        capturedImagePath = Environment.sdcardImageDir + buffer.toString();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedImagePath)));
        fragment.startActivityForResult(intent, 0);
    }

    /**
     * The first option always shows the full size. Options 2 to 4 are a quarter, a sixteenth and a
     * sixty-fourth of it, and each is shown with its line layout only when that figure is under 1
     * MB. For 8 MB, 2 MB is hidden while 512 KB and 128 KB are shown.
     */
    private void showUploadSizes(long size) {
        sizeText1.setText(context.getString(R.string.multimedia_upload_size1, formatSize(size)));

        // 缩小后的大小不小于1M时隐藏该选项
        sizeText2.setText(context.getString(R.string.multimedia_upload_size2,
                formatSize(size / 4)));
        if (!isUnderOneMegabyte(size / 4)) {
            sizeText2.setVisibility(View.GONE);
            line1Layout.setVisibility(View.GONE);
        } else {
            sizeText2.setVisibility(View.VISIBLE);
            line1Layout.setVisibility(View.VISIBLE);
        }

        sizeText3.setText(context.getString(R.string.multimedia_upload_size3,
                formatSize(size / 16)));
        if (!isUnderOneMegabyte(size / 16)) {
            sizeText3.setVisibility(View.GONE);
            line2Layout.setVisibility(View.GONE);
        } else {
            sizeText3.setVisibility(View.VISIBLE);
            line2Layout.setVisibility(View.VISIBLE);
        }

        sizeText4.setText(context.getString(R.string.multimedia_upload_size4,
                formatSize(size / 64)));
        if (!isUnderOneMegabyte(size / 64)) {
            sizeText4.setVisibility(View.GONE);
            line3Layout.setVisibility(View.GONE);
        } else {
            sizeText4.setVisibility(View.VISIBLE);
            line3Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Codes 1 to 3 pick a toast message and any other code shows none; every call returns the page
     * to state 0.
     */
    private void showUploadError(int errorCode) {
        switch (errorCode) {
            case 1:
                Toast.makeText(fragment.getActivity(), R.string.multimedia_image_mime_type_error,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(fragment.getActivity(), R.string.multimedia_image_error, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3:
                Toast.makeText(fragment.getActivity(), R.string.multimedia_image_compress_error,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        uploadState = 0;
        updateViewsForState();
    }

    /**
     * The mask is shown before the dialog so the dialog lies above it. Both use mainButton only as
     * the window anchor, with Gravity.NO_GRAVITY and the offsets from updateSizes. Nothing is
     * shown if either popup is null.
     */
    private void showPopups() {
        if (sizePopup != null && maskPopup != null) {
            sizePopup.setWidth(dialogWidth);
            sizePopup.setHeight(dialogHeight);
            maskPopup.setWidth(maskWidth);
            maskPopup.setHeight(maskHeight);
            maskPopup.setContentView(maskView);
            maskView.invalidate();
            maskPopup.showAtLocation(mainButton, Gravity.NO_GRAVITY, maskX, maskY);
            sizePopup.showAtLocation(mainButton, Gravity.NO_GRAVITY, dialogX, dialogY);
        }
    }

    /**
     * Each popup is dismissed on its own check, so a null one does not stop the other.
     */
    private void hidePopups() {
        if (sizePopup != null)
            sizePopup.dismiss();
        if (maskPopup != null)
            maskPopup.dismiss();
    }

    /**
     * Integer division: 1,048,575 bytes gives 0 and true, while 1,048,576 gives 1 and false.
     */
    private boolean isUnderOneMegabyte(long size) {
        return (size / (1024 * 1024)) < 1;
    }

    /**
     * Detaches both listeners of the request's MediaUploadTask before dropping the request;
     * getWorkProcess must return a MediaUploadTask or the cast throws.
     */
    public static void cancelRequest() {
        if (uploadRequest != null) {
            ((MediaUploadTask) uploadRequest.getWorkProcess()).setListeners(null, null);
        }
        uploadRequest = null;
    }

    /**
     * The static accessors from here on give the handler and listener classes access to private
     * members. The setters return the stored value and do not refresh views.
     */
    public static int setUploadStateOf(ImageSendView targetObject, int param) {
        return targetObject.uploadState = param;
    }

    public static long setProgressBytesOf(ImageSendView targetObject, long param) {
        return targetObject.progressBytes = param;
    }

    public static Bitmap setBitmapOf(ImageSendView targetObject, Bitmap param) {
        return targetObject.bitmap = param;
    }

    public static PopupWindow getSizePopupOf(ImageSendView targetObject) {
        return targetObject.sizePopup;
    }

    public static String setUploadFilePathOf(ImageSendView targetObject, String param) {
        return targetObject.uploadFilePath = param;
    }

    public static Fragment getFragmentOf(ImageSendView targetObject) {
        return targetObject.fragment;
    }

    public static Request setUploadRequest(Request param) {
        return uploadRequest = param;
    }

    public static String setUploadUrlOf(ImageSendView targetObject, String param) {
        return targetObject.uploadUrl = param;
    }

    public static String getUploadUrlOf(ImageSendView targetObject) {
        return targetObject.uploadUrl;
    }

    public static Request getUploadRequest() {
        return uploadRequest;
    }

    public static String getUploadFilePathOf(ImageSendView targetObject) {
        return targetObject.uploadFilePath;
    }

    public static long getProgressBytesOf(ImageSendView targetObject) {
        return targetObject.progressBytes;
    }

    public static void showPopupsOf(ImageSendView targetObject) {
        targetObject.showPopups();
    }

    public static Bitmap getBitmapOf(ImageSendView targetObject) {
        return targetObject.bitmap;
    }

    public static ProgressImageView getPhotoImageOf(ImageSendView targetObject) {
        return targetObject.photoImage;
    }

    public static void launchCameraOf(ImageSendView targetObject) {
        targetObject.launchCamera();
    }

    public static void hidePopupsOf(ImageSendView targetObject) {
        targetObject.hidePopups();
    }

    public static Bundle setPendingInfo(Bundle param) {
        return pendingInfo = param;
    }

    public static void showUploadSizesOf(ImageSendView targetObject, long param) {
        targetObject.showUploadSizes(param);
    }

    public static Bundle getPendingInfo() {
        return pendingInfo;
    }

    public static void showUploadErrorOf(ImageSendView targetObject, int param) {
        targetObject.showUploadError(param);
    }

    public static boolean updateViewsOf(ImageSendView targetObject) {
        return targetObject.updateViewsForState();
    }

    public static int getUploadStateOf(ImageSendView targetObject) {
        return targetObject.uploadState;
    }

}
