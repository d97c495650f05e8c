/*
 * Runs a floating panel of input-mode switch buttons (pinyin9, pinyin26, en26, bihua, handwriting)
 * plus a settings button, themed from the keyboard manager and marking the active mode. bindViews
 * must run first, since every other method uses the views it looks up. update receives theme
 * changes from a KeyboardManager and calls applyTheme, which stores the icon provider, sizes and
 * padding. Only after that can setCurrentMode disable and re-icon the active button, and the two
 * layout methods size the inner ime_switch view. The static helpers give listener and handler
 * classes access to the service and to arrow-key sending.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.Observable;
import java.util.Observer;

import unnamed.FunctionRepeatHandler;
import unnamed.FunctionSwitchPinyin9ClickListener;
import unnamed.FunctionSwitchPinyin26ClickListener;
import unnamed.FunctionSwitchEn26ClickListener;
import unnamed.FunctionSwitchBihuaClickListener;
import unnamed.FunctionSwitchHandwritingClickListener;
import unnamed.FunctionResetClickListener;
import unnamed.KeyStyle;
import unnamed.FunctionIcons;
import unnamed.TextStyle;

public class FunctionViewContainer extends RelativeLayout
        implements Observer {

    /**
     * Reference values: scale is fractionBase over baseWidth dp in pixels, and buttons get
     * baseButtonSize dp times that scale. Being public static and non-final, a change here affects
     * later calculations in every instance.
     */
    public static int baseWidth = 320;
    public static int baseHeight = 200;
    public static int baseButtonSize = 40;

    private ImageButton pinyin9Image;
    private ImageButton pinyin26Image;

    private TextView pinyin9Text;
    private TextView pinyin26Text;

    private LinearLayout bihuaLayout;
    private LinearLayout en26Layout;
    private LinearLayout handwritingLayout;

    private ImageButton en26Image;
    private ImageButton bihuaImage;
    private ImageButton handwritingImage;

    private TextView en26Text;
    private TextView bihuaText;
    private TextView handwritingText;

    private TextView horizontalLine1;
    private TextView horizontalLine2;
    private TextView horizontalLine3;
    private TextView horizontalLine4;

    private LinearLayout pinyin9Layout;
    private LinearLayout pinyin26Layout;
    private LinearLayout settingsLayout;

    private ImageButton settingsImage;
    private TextView settingsText;
    private TextStyle themeStyle;

    /**
     * Label color: the theme text color after DarkModeUtils mapping, shared by every button label.
     */
    private int darkModeColor;
    /**
     * Selects which KeyStyle is fetched from KeyboardManager in update and in both layout methods.
     */
    private int candidateId;
    private SogouIME service;
    private SettingManager settingManager;
    /**
     * Mode after IMEInterface.getContactIMEMode, matched against the IME_TYPE constants in
     * updateButtonStates.
     */
    private int contactMode;
    private int subMode;
    private int buttonPixelSize;
    /**
     * Arrow direction for sendArrowKey: 0 left, 1 right, 2 up, 3 down; reset sets -1, which sends
     * nothing.
     */
    private int keyDirection;

    /**
     * Icon and background source stored by applyTheme; null until the first theme, so
     * updateButtonStates must not run before it.
     */
    FunctionIcons resourceProvider;
    /**
     * Insets from the KeyStyle, applied to the ime_switch view by the layout methods, which need
     * applyTheme to have set it.
     */
    private Rect padding;
    private int paddingLeft;
    // font size of the button labels
    private int textSize = 18;
    private int contentWidth;
    private int contentHeight;
    private boolean modeFlag = false;
    private boolean initialized = false;
    /**
     * Ratio of fractionBase to baseWidth dp in pixels; between 0.99 and 1.01 the buttons keep
     * their layout size.
     */
    private float scale = 1;
    /**
     * Repeat handler built with this container; reset drops its pending messages with what 0.
     */
    Handler handler = new FunctionRepeatHandler(this);
    private Context context;

    /**
     * Base from Environment that all fraction sizes are computed against.
     */
    private int fractionBase;
    /**
     * Pixel sizes for the ime_switch view, one pair per orientation; defaults come from the
     * constructor and may be replaced from cands.ini.
     */
    private int portraitWidth;
    private int portraitHeight;
    private int landscapeWidth;
    private int landscapeHeight;

    /**
     * Derives scale and the default sizes. Example: density 2 and fractionBase 640 give scale 640
     * / (2 * 320) = 1, so updateButtonSize leaves buttons alone; fractionBase 1000 gives defaults
     * of 381 x 704 portrait and 381 x 641 landscape after int truncation.
     */
    public FunctionViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        fractionBase = Environment.getFractionBase(context);

        scale = this.fractionBase / (context.getResources().getDisplayMetrics().density * baseWidth);

        this.portraitWidth = (int) (fractionBase * 0.38125);
        this.portraitHeight = (int) (fractionBase * 0.70417);
        this.landscapeWidth = (int) (fractionBase * 0.38125);
        this.landscapeHeight = (int) (fractionBase * 0.64167);
    }

    /**
     * Sets only the left margin and reassigns the params so the change is laid out; views without
     * margin params are left as they are.
     */
    private void setLeftMargin(View paramView, int paramInt) {
        if (!(paramView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return;
        ViewGroup.MarginLayoutParams localMarginLayoutParams =
				(ViewGroup.MarginLayoutParams)paramView.getLayoutParams();
        localMarginLayoutParams.leftMargin = paramInt;
        paramView.setLayoutParams(localMarginLayoutParams);
    }

    /**
     * Gives one button its icon, label and label color from the provider entry at index. When
     * there is no provider or no image for that index, the button keeps whatever it showed before,
     * label included. The label size is the textSize field.
     */
    private void applyButtonStyle(ImageView imageView, TextView textView, int index, float scaleFactor, int color)
    {
        if (resourceProvider == null || resourceProvider.getImage(index) == null) {
            return;
        }

        imageView.setImageDrawable(DarkModeUtils.checkDarkMode(resourceProvider.getImage(index)));
        textView.setText(resourceProvider.getLabel(index));
        textView.setTextSize(textSize);
        textView.setTextColor(color);
    }

    /**
     * Strips every background and icon from the container, the button layouts, the icons and the
     * divider lines, while the labels keep their text. Needs bindViews to have run; applyTheme
     * reinstates what the provider offers.
     */
    public void clearBackgrounds()
    {
        setBackgroundDrawable(null);
        this.pinyin9Layout.setBackgroundDrawable(null);
        this.pinyin26Layout.setBackgroundDrawable(null);
        this.en26Layout.setBackgroundDrawable(null);
        this.bihuaLayout.setBackgroundDrawable(null);
        this.handwritingLayout.setBackgroundDrawable(null);

        this.pinyin9Image.setBackgroundDrawable(null);
        this.pinyin26Image.setBackgroundDrawable(null);
        this.en26Image.setBackgroundDrawable(null);
        this.bihuaImage.setBackgroundDrawable(null);
        this.handwritingImage.setBackgroundDrawable(null);

        this.horizontalLine1.setBackgroundDrawable(null);
        this.horizontalLine2.setBackgroundDrawable(null);
        this.horizontalLine3.setBackgroundDrawable(null);
        this.horizontalLine4.setBackgroundDrawable(null);

        this.settingsLayout.setBackgroundDrawable(null);
        this.settingsImage.setBackgroundDrawable(null);

        this.settingsImage.setImageDrawable(null);
        this.pinyin9Image.setImageDrawable(null);
        this.pinyin26Image.setImageDrawable(null);
        this.en26Image.setImageDrawable(null);
        this.bihuaImage.setImageDrawable(null);
        this.handwritingImage.setImageDrawable(null);
    }

    /**
     * Pulls sizes from cands.ini, backgrounds from the key style and icons from functionIcons, in
     * that order, then resizes the buttons and asks for a redraw and relayout. A missing style or
     * icon set makes it do nothing, keeping the previous theme and provider.
     */
    private void applyTheme(KeyStyle keyStyle, FunctionIcons functionIcons)
    {
        if (keyStyle == null || functionIcons == null) {
            return;
        }

        this.resourceProvider = functionIcons;

        // When the theme ships cands.ini, its FloatFunctionButtonContainer section replaces the
        // orientation sizes and the label text size; otherwise the constructor defaults and
        // earlier values stay.
        INIFile iniFile = UserThemeManager.getInstance().getConfigFile("cands.ini");
        if (iniFile != null) {
            this.portraitWidth = ThemeUtils.getFraction(iniFile, "FloatFunctionButtonContainer", "W", fractionBase);
            this.portraitHeight = ThemeUtils.getFraction(iniFile, "FloatFunctionButtonContainer", "H", fractionBase);
            this.landscapeWidth = ThemeUtils.getFraction(iniFile, "FloatFunctionButtonContainer", "W_LAND", fractionBase);
            this.landscapeHeight = ThemeUtils.getFraction(iniFile, "FloatFunctionButtonContainer", "H_LAND", fractionBase);

            this.textSize = ThemeUtils.getInteger(iniFile, "FloatFunctionButtonContainer", "TEXT_SIZE", textSize);
            // paddingLeft becomes the icons' left margin in both layout methods; the settings icon
            // gets a fifth of it.
            this.paddingLeft = ThemeUtils.getInteger(iniFile, "FloatFunctionButtonContainer", "PADDING_LEFT", textSize);
        }

        this.padding = keyStyle.getPaddings();

        // Before the first measure pass the measured size is 0, so these can be zero or negative
        // at that point.
        this.contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        this.contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        Drawable rootBg = keyStyle.getBackground();
        if (rootBg != null) {
            rootBg.setBounds(0, 0, contentWidth, contentHeight);
            setBackgroundDrawable(DarkModeUtils.checkDarkMode(rootBg));
        }

        this.themeStyle = keyStyle.getTextStyle();
        // One dark-mode-adjusted color is used for every label.
        this.darkModeColor = DarkModeUtils.getDarkModeColor(themeStyle.textColor);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledTextSize = themeStyle.textSize / density;

        applyBackgrounds(functionIcons);

        // Each index pairs a button with its provider entry; the same indexes pick the layout
        // backgrounds in applyBackgrounds.
        applyButtonStyle(pinyin9Image, pinyin9Text, 6, scaledTextSize, darkModeColor);
        applyButtonStyle(pinyin26Image, pinyin26Text, 7, scaledTextSize, darkModeColor);
        applyButtonStyle(en26Image, en26Text, 9, scaledTextSize, darkModeColor);
        applyButtonStyle(bihuaImage, bihuaText, 10, scaledTextSize, darkModeColor);
        applyButtonStyle(handwritingImage, handwritingText, 11, scaledTextSize, darkModeColor);
        applyButtonStyle(settingsImage, settingsText, 12, scaledTextSize, darkModeColor);

        updateButtonSize();

        // In Environment.deviceMode the container gets fixed 8 and 6 pixel padding, replacing any
        // padding it had.
        if(Environment.deviceMode){
            this.setPadding(8,6,8,6);
        }

        invalidate();
        requestLayout();
    }

    /**
     * Sets each button layout's background from the provider's state image with the same index as
     * its icon, and the one image at index 14 on all four divider lines; a missing state image
     * keeps that view's current background. Also called by updateButtonStates to restore
     * backgrounds after a mode change.
     */
    private void applyBackgrounds(FunctionIcons functionIcons)
    {
        if(functionIcons.getStateImage(6)!=null){
            this.pinyin9Layout.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(6)));
        }
        if(functionIcons.getStateImage(7)!=null){
            this.pinyin26Layout.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(7)));
        }
        if(functionIcons.getStateImage(9)!=null){
            this.en26Layout.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(9)));
        }
        if(functionIcons.getStateImage(10)!=null){
            this.bihuaLayout.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(10)));
        }
        if(functionIcons.getStateImage(11)!=null){
            this.handwritingLayout.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(11)));
        }
        if(functionIcons.getStateImage(12)!=null){
            this.settingsLayout.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(12)));
        }
        if(functionIcons.getStateImage(14)!=null){
            this.horizontalLine1.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(14)));
            this.horizontalLine2.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(14)));
            this.horizontalLine3.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(14)));
            this.horizontalLine4.setBackgroundDrawable(DarkModeUtils.checkDarkMode(functionIcons.getStateImage(14)));
        }
    }

    /**
     * Static bridge that runs the private sendArrowKey on the given container, for classes outside
     * it.
     */
    public static  void sendDirectionKey(FunctionViewContainer paramFunctionViewContainer)
    {
        paramFunctionViewContainer.sendArrowKey();
    }

    /**
     * Static accessor for the service; null until setService.
     */
    public static SogouIME getService(FunctionViewContainer paramFunctionViewContainer)
    {
        return paramFunctionViewContainer.service;
    }

    /**
     * Example: scale 1.5 at density 2 gives 40 * 1.5 * 2 = 120 pixel square icons; a scale of
     * about 1 skips resizing, so the layout-defined sizes stay.
     */
    private void updateButtonSize() {
        if ((this.scale >= 0.99F) && (this.scale <= 1.01F))
            return;
        this.buttonPixelSize = ((int)(baseButtonSize * this.scale * this.context.getResources().getDisplayMetrics().density));
        setButtonSize(this.pinyin9Image, this.buttonPixelSize);
        setButtonSize(this.pinyin26Image, this.buttonPixelSize);
        setButtonSize(this.en26Image, this.buttonPixelSize);
        setButtonSize(this.bihuaImage, this.buttonPixelSize);
        setButtonSize(this.handwritingImage, this.buttonPixelSize);
        setButtonSize(this.settingsImage, this.buttonPixelSize);
    }

    /**
     * Makes the view square; the view must already have layout params.
     */
    private void setButtonSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * Resets all five mode buttons to clickable with icon 31 and restores their backgrounds. Then,
     * only when the provider has state image 16, it gives the button for contactMode icon 30 and
     * makes it unclickable, so the current mode cannot be picked again. It needs resourceProvider,
     * so applyTheme must have run first.
     */
    private void updateButtonStates() {
        this.pinyin9Layout.setClickable(true);
        this.pinyin26Layout.setClickable(true);
        this.en26Layout.setClickable(true);
        this.bihuaLayout.setClickable(true);
        this.handwritingLayout.setClickable(true);
        Drawable drawable = DarkModeUtils.checkDarkMode(resourceProvider.getImage(31));
        this.pinyin9Image.setImageDrawable(drawable);
        this.pinyin26Image.setImageDrawable(drawable);
        this.en26Image.setImageDrawable(drawable);
        this.bihuaImage.setImageDrawable(drawable);
        this.handwritingImage.setImageDrawable(drawable);
        applyBackgrounds(resourceProvider);
        if (this.resourceProvider.getStateImage(16) != null) {
            drawable =  DarkModeUtils.checkDarkMode(resourceProvider.getImage(30));
            switch (contactMode) {
                // RAW and ENGLISH both map to the en26 button.
                case IMEInterface.IME_TYPE_RAW:
                    this.en26Layout.setClickable(false);
                    this.en26Image.setImageDrawable(drawable);
                    break;
                case IMEInterface.IME_TYPE_ENGLISH:
                    this.en26Layout.setClickable(false);
                    this.en26Image.setImageDrawable(drawable);
                    break;
                case IMEInterface.IME_TYPE_PINYIN:
                    // A subMode of IME_KEYBOARD_PHONE selects the 9-key pinyin button; any other
                    // value selects the 26-key one.
                    if(this.subMode == IMEInterface.IME_KEYBOARD_PHONE){
                        this.pinyin9Layout.setClickable(false);
                        this.pinyin9Image.setImageDrawable(drawable);
                    }else{
                        this.pinyin26Layout.setClickable(false);
                        this.pinyin26Image.setImageDrawable(drawable);
                    }
                    break;
                case IMEInterface.IME_TYPE_BIHUA:
                    this.bihuaLayout.setClickable(false);
                    this.bihuaImage.setImageDrawable(drawable);
                    break;
                // HANDWRITING_FULLSCREEN and HANDWRITING share the handwriting button. Unlisted
                // modes leave every button enabled, and the settings button is never disabled.
                case IMEInterface.IME_TYPE_HANDWRITING_FULLSCREEN:
                case IMEInterface.IME_TYPE_HANDWRITING:
                    this.handwritingLayout.setClickable(false);
                    this.handwritingImage.setImageDrawable(drawable);
                default:
                    break;
            }
        }
    }

    /**
     * Sends one down/up pair of the arrow key chosen by keyDirection through the service and logs
     * its name; any other value, such as -1 after reset, does nothing. setService must have been
     * called.
     */
    private void sendArrowKey()
    {
        switch (this.keyDirection)
        {
            case 0:
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                service.logSelectAction("left");
                break;

            case 1:
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                service.logSelectAction("right");
                break;

            case 2:
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                service.logSelectAction("up");
                break;

            case 3:
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                service.logSelectAction("down");
                break;

            default:
                break;
        }
    }

    /**
     * Call after the children are inflated: it looks up every button's layout, icon and label,
     * attaches the mode-switch listeners to the layouts (the settings layout gets the reset
     * listener) and finds the four divider lines, which show only the background applyBackgrounds
     * gives them.
     */
    public void bindViews()
    {
        pinyin9Layout = (LinearLayout) findViewById(R.id.ime_switch_pinyin_9_layout);
        pinyin9Image = (ImageButton) findViewById(R.id.ime_switch_pinyin_9_image);
        pinyin9Text = (TextView) findViewById(R.id.ime_switch_pinyin_9_text);
        pinyin9Layout.setOnClickListener(new FunctionSwitchPinyin9ClickListener(this));
        pinyin26Layout = (LinearLayout)findViewById(R.id.ime_switch_pinyin_26_layout);
        pinyin26Image = (ImageButton) findViewById(R.id.ime_switch_pinyin_26_image);
        pinyin26Text = (TextView) findViewById(R.id.ime_switch_pinyin_26_text);
        pinyin26Layout.setOnClickListener(new FunctionSwitchPinyin26ClickListener(this));
        en26Layout = (LinearLayout) findViewById(R.id.ime_switch_en_26_layout);
        en26Image = (ImageButton) findViewById(R.id.ime_switch_en_26_image);
        en26Text = (TextView) findViewById(R.id.ime_switch_en_26_text);
        en26Layout.setOnClickListener(new FunctionSwitchEn26ClickListener(this));
        bihuaLayout = (LinearLayout) findViewById(R.id.ime_switch_bihua_layout);
        bihuaImage = (ImageButton) findViewById(R.id.ime_switch_bihua_image);
        bihuaText = (TextView) findViewById(R.id.ime_switch_bihua_text);
        bihuaLayout.setOnClickListener(new FunctionSwitchBihuaClickListener(this));
        handwritingLayout = (LinearLayout) findViewById(R.id.ime_switch_hw_layout);
        handwritingImage = (ImageButton) findViewById(R.id.ime_switch_hw_image);
        handwritingText = (TextView) findViewById(R.id.ime_switch_hw_text);
        handwritingLayout.setOnClickListener(new FunctionSwitchHandwritingClickListener(this));
        this.settingsLayout = (LinearLayout)findViewById(R.id.ime_switch_settings_layout);
        this.settingsImage = (ImageButton)findViewById(R.id.ime_switch_settings_image);
        this.settingsText = (TextView)findViewById(R.id.ime_switch_settings_text);
        this.settingsLayout.setOnClickListener(new FunctionResetClickListener(this));
        this.horizontalLine1 = (TextView)findViewById(R.id.float_function_ime_switch_line_horizontal1);
        this.horizontalLine2 = (TextView)findViewById(R.id.float_function_ime_switch_line_horizontal2);
        this.horizontalLine3 = (TextView)findViewById(R.id.float_function_ime_switch_line_horizontal3);
        this.horizontalLine4 = (TextView)findViewById(R.id.float_function_ime_switch_line_horizontal4);
    }

    /**
     * Uses the style's landscape background and the landscape size for the ime_switch view, which
     * must carry RelativeLayout.LayoutParams. Does nothing when KeyboardManager has no style for
     * candidateId. The settings icon gets a fifth of paddingLeft, so 20 gives 4. padding comes
     * from applyTheme, which must have run.
     */
    public void applyLandscapeLayout()
    {
        KeyStyle keyStyle = KeyboardManager.getInstance(context).getCandidateWord(this.candidateId);
        if (keyStyle != null)
        {
            setBackgroundDrawable(keyStyle.getBackgroundLand());

            View view = findViewById(R.id.ime_switch);
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            localLayoutParams.width = landscapeWidth;
            localLayoutParams.height = landscapeHeight;
            view.setLayoutParams(localLayoutParams);

            setLeftMargin(this.pinyin9Image, paddingLeft);
            setLeftMargin(this.pinyin26Image, paddingLeft);
            setLeftMargin(this.en26Image, paddingLeft);
            setLeftMargin(this.bihuaImage, paddingLeft);
            setLeftMargin(this.handwritingImage, paddingLeft);
            setLeftMargin(this.settingsImage, paddingLeft / 5);

            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    /**
     * Same steps as applyLandscapeLayout with the portrait background and the portrait size.
     */
    public void applyPortraitLayout()
    {
        KeyStyle keyStyle = KeyboardManager.getInstance(context).getCandidateWord(this.candidateId);
        if (keyStyle != null)
        {
            setBackgroundDrawable(keyStyle.getBackground());

            View view = findViewById(R.id.ime_switch);
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            localLayoutParams.width = portraitWidth;
            localLayoutParams.height = portraitHeight;
            view.setLayoutParams(localLayoutParams);

            setLeftMargin(this.pinyin9Image, paddingLeft);
            setLeftMargin(this.pinyin26Image, paddingLeft);
            setLeftMargin(this.en26Image, paddingLeft);
            setLeftMargin(this.bihuaImage, paddingLeft);
            setLeftMargin(this.handwritingImage, paddingLeft);
            setLeftMargin(this.settingsImage, paddingLeft / 5);

            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    /**
     * Both getters pick the pixel size for the current orientation, so they reflect cands.ini only
     * after applyTheme.
     */
    public int getCurrentHeight()
    {
        return Environment.isPortraitMode(context) ? portraitHeight : landscapeHeight;
    }

    public int getCurrentWidth()
    {
        return Environment.isPortraitMode(context) ? portraitWidth : landscapeWidth;
    }

    /**
     * Clears arrow state: -1 makes sendArrowKey a no-op, and the handler's queued messages with
     * what 0 are dropped.
     */
    public void reset()
    {
        keyDirection = -1;
        handler.removeMessages(0);
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2)
    {
        if (Environment.isPortraitMode(context)) {
            View.MeasureSpec.makeMeasureSpec(portraitHeight, View.MeasureSpec.EXACTLY);
            View.MeasureSpec.makeMeasureSpec(portraitWidth, View.MeasureSpec.EXACTLY);
        } else {
            View.MeasureSpec.makeMeasureSpec(landscapeHeight, View.MeasureSpec.EXACTLY);
            View.MeasureSpec.makeMeasureSpec(landscapeWidth, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(paramInt1, paramInt2);
    }

    /**
     * Set this before update or the layout methods, which look up the KeyStyle by this id.
     */
    public void setCandidateId(int paramInt)
    {
        this.candidateId = paramInt;
    }

    /**
     * Stores paramInt1 mapped by getContactIMEMode, and paramInt2 as subMode, which
     * updateButtonStates compares with IME_KEYBOARD_PHONE to choose between pinyin9 and pinyin26.
     * It then refreshes the buttons at once, which needs a theme already applied.
     */
    public void setCurrentMode(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        this.modeFlag = paramBoolean;
        this.contactMode = IMEInterface.getContactIMEMode(paramInt1);
        this.subMode = paramInt2;
        this.settingManager = SettingManager.getInstance(context);
        updateButtonStates();
    }

    public void setService(SogouIME paramSogouIME)
    {
        this.service = paramSogouIME;
    }

    /**
     * Reacts only to KeyboardManager notifications, reapplying the style for candidateId and the
     * manager's icon loader; other observables are ignored.
     */
    @Override
    public void update(Observable paramObservable, Object paramObject)
    {
        if (paramObservable instanceof KeyboardManager)
            applyTheme(((KeyboardManager)paramObservable).getCandidateWord(this.candidateId), ((KeyboardManager)paramObservable).getCandidateLoader());
    }

}
