/*
 * A fixed-size LinearLayout that shows one theme's preview with name, author line, icon, preview
 * image and action buttons. bindViews must run first to find the child views and attach one shared
 * click listener. setTheme then stores the theme and fills the views. Bitmaps decoded from files
 * are held in fields, recycled before replacement, and released together by recycleBitmaps.
 * onMeasure sizes the view from ThemeListManager's dp constants, whatever the parent asks for.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;

import java.io.File;

import unnamed.ThemeListManager;
import unnamed.ThemeInfo;
import unnamed.PreviewWindowClickListener;

public class ThemeTabPreviewContainer extends LinearLayout {

    private ImageView previewImageView;
    
    private TextView nameView;
    private TextView authorView;
    
    private Button shareButton;
    private Button startButton;
    
    private Button cancelButton;
    
    private LinearLayout windowLayout;
    
    private ThemeListManager service;
    
    private ThemeInfo theme;
    
    private String themePath;
    
    private Context context;
    
    private boolean usingDrawable = false;
    
    private boolean showDefault = true;

    public boolean pendingUpdate = false;
    
    /**
     * Bitmaps owned by this view. recycleBitmaps and the loaders call recycle on them, so no other
     * view should keep drawing them.
     */
    private Bitmap thumbnailBitmap;
    private Bitmap drawableBitmap;
    public Bitmap previewBitmap;
    private Bitmap dimCodeBitmap;
    
    public ImageView iconImageView;
    
    public ThemeTabPreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }
    
    static public ThemeInfo getTheme(ThemeTabPreviewContainer container) {
        return container.theme;
    }
    
    public void setDimCodeBitmap(Bitmap dimCodeBitmap) {
        // Goes through setBitmapBackground, which also keeps the bitmap in dimCodeBitmap for
        // recycleBitmaps.
        setBitmapBackground(iconImageView, dimCodeBitmap);
    }
    
    private void setBitmapBackground(ImageView view, Bitmap bitmap) {
        if (view != null) {
            if (dimCodeBitmap != null && dimCodeBitmap.isRecycled()) {
                dimCodeBitmap.recycle();
            }
            dimCodeBitmap = bitmap;
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
    
    private void loadPreviewBackground(ImageView preview, ThemeInfo theme) {
        if (preview != null) {
            if (theme.packaged) {
                // A packaged theme keeps the preview directly under theme.path. An unpacked one
                // uses a "/res/" subfolder, so path "/t" with previewFile "p.png" reads
                // "/t/res/p.png". The image is drawn as the background of the view passed in,
                // which setTheme passes as iconImageView.
                String previewPath = theme.path + theme.previewFile;
                File previewFile = new File(previewPath);
                if (!previewFile.isDirectory() && previewFile.exists()) {
                    usingDrawable = false;
                    
                    //Load the preview image
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                    }
                    // decodeFile returns null for a file it cannot decode, which falls back to the
                    // warning drawable.
                    previewBitmap = BitmapFactory.decodeFile(previewPath);
                    if (previewBitmap != null) {
                        preview.setBackgroundDrawable(new BitmapDrawable(previewBitmap));
                    }
                    else {
                        preview.setBackgroundResource(R.drawable.warning);
                    }
                }
                else {
                    preview.setBackgroundResource(R.drawable.warning);
                }
           }
            else {
                String previewPath = theme.path + "/res/" + theme.previewFile;
                File previewFile = new File(previewPath);
                if (!previewFile.isDirectory() && previewFile.exists()) {
                    usingDrawable = false;
                    //Load the preview image
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                    }
                    previewBitmap = BitmapFactory.decodeFile(previewPath);
                    if (previewBitmap != null) {
                        preview.setBackgroundDrawable(new BitmapDrawable(previewBitmap));
                    }
                    else {
                        preview.setBackgroundResource(R.drawable.warning);
                    }                    
                }
                else {
                    
                    // When no preview file exists for an unpacked theme, its previewDrawable is
                    // used instead. It must be a BitmapDrawable or the cast throws.
                    if (theme.previewDrawable != null) {
                        usingDrawable = true;
                        drawableBitmap = Bitmap.createBitmap(((BitmapDrawable)theme.previewDrawable).getBitmap());
                        preview.setBackgroundDrawable(new BitmapDrawable(drawableBitmap));
                    }
                    else {
                        preview.setBackgroundResource(R.drawable.warning);
                    }
                }
            }
        }
    }
    
    private void updateStartButton(Boolean packaged) {
        // Packaged themes get the download label, and all others get the start label.
        if (packaged) {
            startButton.setText(getResources().getString(R.string.title_download_button));
        }
        else {
            startButton.setText(getResources().getString(R.string.title_start_button));
        }
    }
    
    private void loadThumbnail(ImageView preview, ThemeInfo theme) {
        if (preview != null) {
            if (theme.packaged) {
                // theme.folder is used as the thumbnail file name, with the same packaged and
                // "/res/" path rule as the preview. The result goes into the image drawable of the
                // view passed in, which setTheme passes as previewImageView.
                String thumbnailPath = theme.path + theme.folder;
                File previewFile = new File(thumbnailPath);
                if (!previewFile.isDirectory() && previewFile.exists()) {
                    if (thumbnailBitmap != null) {
                        thumbnailBitmap.recycle();
                    }
                    thumbnailBitmap = BitmapFactory.decodeFile(thumbnailPath);
                    if (thumbnailBitmap != null) {
                        preview.setImageDrawable(new BitmapDrawable(thumbnailBitmap));
                    }
                    else {
                        preview.setImageDrawable(context.getResources().getDrawable(R.drawable.default_disable));
                    }
                }
                else {
                    preview.setImageDrawable(context.getResources().getDrawable(R.drawable.default_disable));
                }
            }
            else {
                String previewPath = theme.path + "/res/" + theme.folder;
                log("The previewPath = " + previewPath);
                File previewFile = new File(previewPath);
                if (!previewFile.isDirectory() && previewFile.exists()) {
                    if (thumbnailBitmap != null) {
                        thumbnailBitmap.recycle();
                    }
                    thumbnailBitmap = BitmapFactory.decodeFile(previewPath);
                    if (thumbnailBitmap != null) {
                        preview.setImageDrawable(new BitmapDrawable(thumbnailBitmap));
                    }
                    else {
                        preview.setImageDrawable(context.getResources().getDrawable(R.drawable.default_disable));
                    }
                }
                else {
                    // thumbnailDrawable is set directly without copying, so thumbnailBitmap is not
                    // changed in this branch.
                    if (theme.thumbnailDrawable != null) {
                        preview.setImageDrawable(theme.thumbnailDrawable);
                    }
                    else {
                        preview.setImageDrawable(context.getResources().getDrawable(R.drawable.default_disable));
                    }
                }
            }
        }
    }
    
    static void log(String log) {
    }
    
    static public ThemeListManager getService(ThemeTabPreviewContainer container) {
        return container.service;
    }
    
    static public Context getContext(ThemeTabPreviewContainer container) {
        return container.context;
    }

    /**
     * Must run before setTheme, setIconImageView or recycleBitmaps, which use these views without
     * null checks. The share, start and cancel buttons are optional in the layout.
     */
    public void bindViews() {
        windowLayout = (LinearLayout) findViewById(R.id.preview_window_layout);

        iconImageView = (ImageView) findViewById(R.id.preview_window_icon_image);
        nameView = (TextView) findViewById(R.id.preview_window_theme_name);
        authorView = (TextView) findViewById(R.id.preview_window_theme_author);
        previewImageView = (ImageView) findViewById(R.id.preview_window_preview_image);
        
        // clickListener is a field initializer, so it exists before the constructor body and is
        // already set when this runs.
        windowLayout.setOnClickListener(clickListener);
        iconImageView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        previewImageView.setOnClickListener(clickListener);
        
        shareButton = (Button) findViewById(R.id.preview_window_button_share);
        if (shareButton != null) {
            // The buttons are taken out of focus handling, but their clicks still reach the shared
            // listener.
            shareButton.setFocusable(false);
            shareButton.setOnClickListener(clickListener);
        }
        
        startButton = (Button) findViewById(R.id.preview_window_button_start);
        if (startButton != null) {
            startButton.setFocusable(false);
            startButton.setOnClickListener(clickListener);
        }
        
        cancelButton = (Button) findViewById(R.id.preview_window_button_cancel);
        if (cancelButton != null) {
            cancelButton.setFocusable(false);
            cancelButton.setOnClickListener(clickListener);
        }
    }
    
    /**
     * bind the name and author.
     */
    public void bindThemeText(ThemeInfo theme) {
        // A null or empty name clears the text. The author line shows theme.previewUrl after the
        // theme_author string.
        if ((nameView != null) && (theme.name != null) && (!theme.name.equals(""))) {
            nameView.setText(theme.name);
        }
        else {
            nameView.setText("");
        }
        if ((authorView != null) && (theme.previewUrl != null) && (!theme.previewUrl.equals(""))) {
            authorView.setText(context.getString(R.string.theme_author) + theme.previewUrl);
        }
        else {
            authorView.setText("");
        }
    }
  
    /**
     * Recycle the bitmaps.
     */
    public void recycleBitmaps() {
        // The views are detached first so none of them draws a bitmap after it has been recycled.
        previewImageView.setBackgroundDrawable(null);
        previewImageView.setImageDrawable(null);
        iconImageView.setBackgroundDrawable(null);
        iconImageView.setImageBitmap(null);
        
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        if (drawableBitmap != null) {
            drawableBitmap.recycle();
        }
        if (dimCodeBitmap != null) {
            dimCodeBitmap.recycle();
        }
        setBackgroundDrawable(null);
    }
    
    public boolean isLocalTheme(ThemeInfo theme) {
        // Caches theme.path in themePath. A null path counts as local. Otherwise the result is
        // true when sogouThemeDirPath starts with theme.path: for example, a theme path of "/a/t"
        // matches a directory path of "/a/t/x".
        themePath = theme.path;
        return (themePath != null) ? Environment.sogouThemeDirPath.startsWith(themePath) : true;
    }
       
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced EXACTLY and truncated to int. For example, 100 dp at density
        // 1.5 gives 150 px.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                (int) (ThemeListManager.previewWidthDp * context.getResources().getDisplayMetrics().density), 
                MeasureSpec.EXACTLY), 
            MeasureSpec.makeMeasureSpec(
                (int) (ThemeListManager.previewHeightDp * context.getResources().getDisplayMetrics().density), 
                MeasureSpec.EXACTLY));
    }
    
    /**
     * Clear the icon and preview images.
     */
    public void setIconImageView() {
        iconImageView.setImageBitmap(null);
        iconImageView.setBackgroundDrawable(null);
        previewImageView.setBackgroundDrawable(null);
    }
    
    /**
     * Set service for tab Preview container.
     */
    public void setService(ThemeListManager service) {
        this.service = service;
    }
    
    /**
     * Set the theme shown in the preview.
     */
    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
        // make it visible every time
        if (windowLayout != null) {
            windowLayout.setVisibility(View.VISIBLE);
        }
        String currentThemePath = Environment.sogouThemeDirPath;
        // Uses the same prefix test as isLocalTheme but has no null case, so theme.path must be
        // non-null. When the test fails, iconImageView is left as it was.
        if (currentThemePath.startsWith(getTheme(this).path)) {
            loadPreviewBackground(iconImageView, theme);
        }
        bindThemeText(theme);
        loadThumbnail(previewImageView, theme);
        updateStartButton(theme.packaged);
    }
    
    /**
     * On click listener of the preview window.
     */
    View.OnClickListener clickListener = new PreviewWindowClickListener(this);
}
