/*
 * Runs a guide panel of four option layouts that lets the user pick a keyboard layout and input
 * type, and sizes the panel from theme settings. initViews must run once the children are
 * inflated. It computes the panel heights, collects the four layouts in a list and attaches click
 * and touch listeners that receive this container. Touch events go to handleTouch, which hit-tests
 * the finger against that list and repaints the icons through highlightView. On release over a
 * different option, handleTouch calls applyView, which switches the keyboard on the service passed
 * to setService.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BhLayoutClickListener;
import unnamed.BhLayoutTouchListener;
import unnamed.HwLayoutClickListener;
import unnamed.HwLayoutTouchListener;
import unnamed.Py26LayoutClickListener;
import unnamed.Py26LayoutTouchListener;
import unnamed.Py9LayoutClickListener;
import unnamed.Py9LayoutTouchListener;

public class MiGuidePlusContainer extends RelativeLayout {
    private Context context;
    /**
     * Stays null until setService is called, and applyView does nothing while it is null.
     */
    private SogouIME imeService;

    private RelativeLayout py9Layout;
    private RelativeLayout py26Layout;
    private RelativeLayout hwLayout;
    private RelativeLayout bhLayout;
    /**
     * Holds the four option layouts in the order py9, py26, hw, bh, which is also the hit-test
     * order. It stays empty until initViews fills it.
     */
    private List layouts = new ArrayList();

    private ImageView py9Image;
    private ImageView py26Image;
    private ImageView hwImage;
    private ImageView bhImage;

    private ImageView py9Circle;
    private ImageView py26Circle;
    private ImageView hwCircle;
    private ImageView bhCircle;

    /**
     * Reused buffer for getLocationOnScreen, so a hit test does not allocate a new array on every
     * touch event.
     */
    private int[] location = new int[2];

    /**
     * Both heights stay 0 until initViews runs. There, a 0 result from the theme file is replaced
     * by a fallback.
     */
    private int portraitHeight = 0;
    private int landscapeHeight = 0;

    public MiGuidePlusContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MiGuidePlusContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 检查按下的点是否落在view内
     */
    public boolean isPointInView(float rawX, float rawY, View view) {
        // Compares against the view's on-screen position because the caller passes raw screen
        // coordinates. viewWidth and viewHeight hold the right and bottom edges, not sizes. For
        // example, a view at (100, 200) that is 50 by 40 accepts x from 100 to 150 and y from 200
        // to 240, edges included.
        view.getLocationOnScreen(location);
        float viewX = location[0];
        float viewY = location[1];
        float viewWidth = viewX + view.getWidth();
        float viewHeight = viewY + view.getHeight();

        return rawX >= viewX && rawX <= viewWidth && rawY >= viewY && rawY <= viewHeight;
    }

    /**
     * 获取该point所在的子view
     */
    public View findViewAt(float rawX, float rawY) {
        // Returns the first layout in list order that contains the point. It returns null when the
        // point is outside all four, or before initViews has filled the list.
        Iterator iter = layouts.iterator();
        while(iter.hasNext()) {
            RelativeLayout layout = (RelativeLayout) iter.next();
            if(layout != null && isPointInView(rawX, rawY, layout)) {
                return layout;
            }
        }
        return null;
    }

    /**
     * 统一处理触屏
     */
    public void handleTouch(MotionEvent motionEvent, RelativeLayout button) {
        int action = motionEvent.getAction();
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();

        // Looks up the option under the finger now, which may differ from the layout whose
        // listener received the event.
        View touchButton = findViewAt(rawX, rawY);
        // While the finger stays on its own button, down and move only highlight that button. A
        // release there applies nothing in this method.
        if(touchButton == button) {
            if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                highlightView(button);
            }
        } else {
            // The finger has moved onto another option or off all of them. A null result clears
            // every highlight.
            highlightView(touchButton);
            if(action == MotionEvent.ACTION_UP) {
                // Releasing over another option applies it. A null view is rejected inside
                // applyView.
                applyView(touchButton);
            }
        }
    }

    /**
     * 初始化view
     */
    public void initViews() {
        // Panel heights come from the active theme's candidate-bar and keyboard-container entries,
        // in units scaled by the fraction base.
        INIFile candsIniFile = UserThemeManager.getInstance().getConfigFile("cands.ini");
        int fractionBase = Environment.getFractionBase(context);

        // When the config file is missing, the heights keep their earlier values, which are 0 on
        // the first call.
        if(candsIniFile != null) {
            int candsH = ThemeUtils.getFraction(candsIniFile, "CandidateView", "H", fractionBase);
            int candsHLand = ThemeUtils.getFraction(candsIniFile, "CandidateViewLand", "H", fractionBase);
            int keyboardViewContainerH = ThemeUtils.getFraction(candsIniFile, "KeyboardViewContainer", "H", fractionBase);
            int keyboardViewContainerHLand = ThemeUtils.getFraction(candsIniFile, "KeyboardViewContainer", "H_LAND", fractionBase);

            // Each height is the candidate bar plus the keyboard container for that orientation.
            portraitHeight = candsH + keyboardViewContainerH;
            landscapeHeight = candsHLand + keyboardViewContainerHLand;
        }
        // Fallback when the theme gives nothing. With a fraction base of 1000, portrait becomes
        // 800 and landscape becomes 600.
        if(portraitHeight == 0) {
            portraitHeight = (int) (fractionBase * 0.8);
        }
        if(landscapeHeight == 0) {
            landscapeHeight = (int) (fractionBase * 0.6);
        }

        // These lookups need the children to be inflated already. Otherwise the listener setup
        // below fails on null.
        py9Layout = (RelativeLayout) findViewById(R.id.rl_py9);
        py26Layout = (RelativeLayout) findViewById(R.id.rl_py26);
        hwLayout = (RelativeLayout) findViewById(R.id.rl_hw);
        bhLayout = (RelativeLayout) findViewById(R.id.rl_bh);
        layouts.add(py9Layout);
        layouts.add(py26Layout);
        layouts.add(hwLayout);
        layouts.add(bhLayout);

        py9Image = (ImageView) findViewById(R.id.iv_py9);
        py26Image = (ImageView) findViewById(R.id.iv_py26);
        hwImage = (ImageView) findViewById(R.id.iv_hw);
        bhImage = (ImageView) findViewById(R.id.iv_bh);

        py9Circle = (ImageView) findViewById(R.id.iv_py9_circle);
        py26Circle = (ImageView) findViewById(R.id.iv_py26_circle);
        hwCircle = (ImageView) findViewById(R.id.iv_hw_circle);
        bhCircle = (ImageView) findViewById(R.id.iv_bh_circle);

        // Each listener gets this container and reaches the private layouts and applyView through
        // the static accessors at the end of the class.
        py9Layout.setOnClickListener(new Py9LayoutClickListener(this));
        py26Layout.setOnClickListener(new Py26LayoutClickListener(this));
        hwLayout.setOnClickListener(new HwLayoutClickListener(this));
        bhLayout.setOnClickListener(new BhLayoutClickListener(this));

        py9Layout.setOnTouchListener(new Py9LayoutTouchListener(this));
        py26Layout.setOnTouchListener(new Py26LayoutTouchListener(this));
        hwLayout.setOnTouchListener(new HwLayoutTouchListener(this));
        bhLayout.setOnTouchListener(new BhLayoutTouchListener(this));
    }

    /**
     * 使选中view的状态生效。
     */
    private void applyView(View view) {
        // Ignores anything that is not one of the four option layouts, including null.
        if(layouts.indexOf(view) == -1) {
            return;
        }
        if(imeService == null) {
            return;
        }
        // Turns off the guide setting and the service's guide mode before switching the keyboard,
        // so the change applies to normal input.
        SettingManager.getInstance(context).setKeyboardGuideEnabled(false);
        imeService.setGuideMode(0);

        // Maps each option to an input type and keyboard: py9 is pinyin on the phone pad, py26 is
        // pinyin on QWERTY, hw is handwriting and bh is bihua, both on the phone pad.
        if(view == py9Layout) {
            imeService.setKeyboardType(IMEInterface.IME_TYPE_PINYIN, IMEInterface.IME_KEYBOARD_PHONE);
        } else if(view == py26Layout) {
            imeService.setKeyboardType(IMEInterface.IME_TYPE_PINYIN, IMEInterface.IME_KEYBOARD_QWERTY);
        } else if(view == hwLayout) {
            imeService.setKeyboardType(IMEInterface.IME_TYPE_HANDWRITING, IMEInterface.IME_KEYBOARD_PHONE);
        } else if(view == bhLayout) {
            imeService.setKeyboardType(IMEInterface.IME_TYPE_BIHUA, IMEInterface.IME_KEYBOARD_PHONE);
        }
        // Runs after the type is set, so the reload, refresh and the new input view all use the
        // chosen keyboard. The candidates view is then shown.
        imeService.reloadKeyboard();
        imeService.refreshKeyboardView();
        imeService.setInputView(imeService.createInputView());
        imeService.setCandidatesViewShown(true);
    }

    /**
     * 使选中view的图标高亮
     */
    private void highlightView(View view) {
        // Each branch marks exactly one option, using the pressed icon and the selected circle,
        // and resets the other three to normal.
        if(view == py9Layout) {
            py9Image.setImageResource(R.drawable.mi_guide_py9_p);
            py9Circle.setImageResource(R.drawable.btn_small_circle_selected);

            py26Image.setImageResource(R.drawable.mi_guide_py26);
            py26Circle.setImageResource(R.drawable.btn_small_circle_normal);
            hwImage.setImageResource(R.drawable.mi_guide_hw);
            hwCircle.setImageResource(R.drawable.btn_small_circle_normal);
            bhImage.setImageResource(R.drawable.mi_guide_bh);
            bhCircle.setImageResource(R.drawable.btn_small_circle_normal);
        } else if(view == py26Layout) {
            py9Image.setImageResource(R.drawable.mi_guide_py9);
            py9Circle.setImageResource(R.drawable.btn_small_circle_normal);

            py26Image.setImageResource(R.drawable.mi_guide_py26_p);
            py26Circle.setImageResource(R.drawable.btn_small_circle_selected);
            hwImage.setImageResource(R.drawable.mi_guide_hw);
            hwCircle.setImageResource(R.drawable.btn_small_circle_normal);
            bhImage.setImageResource(R.drawable.mi_guide_bh);
            bhCircle.setImageResource(R.drawable.btn_small_circle_normal);
        } else if(view == hwLayout) {
            py9Image.setImageResource(R.drawable.mi_guide_py9);
            py9Circle.setImageResource(R.drawable.btn_small_circle_normal);
            py26Image.setImageResource(R.drawable.mi_guide_py26);
            py26Circle.setImageResource(R.drawable.btn_small_circle_normal);

            hwImage.setImageResource(R.drawable.mi_guide_hw_p);
            hwCircle.setImageResource(R.drawable.btn_small_circle_selected);
            bhImage.setImageResource(R.drawable.mi_guide_bh);
            bhCircle.setImageResource(R.drawable.btn_small_circle_normal);
        } else if(view == bhLayout) {
            py9Image.setImageResource(R.drawable.mi_guide_py9);
            py9Circle.setImageResource(R.drawable.btn_small_circle_normal);
            py26Image.setImageResource(R.drawable.mi_guide_py26);
            py26Circle.setImageResource(R.drawable.btn_small_circle_normal);
            hwImage.setImageResource(R.drawable.mi_guide_hw);
            hwCircle.setImageResource(R.drawable.btn_small_circle_normal);

            bhImage.setImageResource(R.drawable.mi_guide_bh_p);
            bhCircle.setImageResource(R.drawable.btn_small_circle_selected);
        } else {
            py9Image.setImageResource(R.drawable.mi_guide_py9);
            py9Circle.setImageResource(R.drawable.btn_small_circle_normal);
            py26Image.setImageResource(R.drawable.mi_guide_py26);
            py26Circle.setImageResource(R.drawable.btn_small_circle_normal);
            hwImage.setImageResource(R.drawable.mi_guide_hw);
            hwCircle.setImageResource(R.drawable.btn_small_circle_normal);
            bhImage.setImageResource(R.drawable.mi_guide_bh);
            bhCircle.setImageResource(R.drawable.btn_small_circle_normal);
        }
    }

    public void setService(SogouIME service) {
        this.imeService = service;
    }

    /**
     * Returns 0 if initViews has not run yet.
     */
    public int getPortraitHeight() {
        return portraitHeight;
    }

    public int getLandscapeHeight() {
        return landscapeHeight;
    }

    /**
     * Static accessors let the listener classes in another package reach the private layouts and
     * the private applyView.
     */
    public static RelativeLayout getPy9Layout(MiGuidePlusContainer container) {
        return container.py9Layout;
    }

    public static void applySelectedView(MiGuidePlusContainer container, View view) {
        container.applyView(view);
    }

    public static RelativeLayout getPy26Layout(MiGuidePlusContainer container) {
        return container.py26Layout;
    }

    public static RelativeLayout getHwLayout(MiGuidePlusContainer container) {
        return container.hwLayout;
    }

    public static RelativeLayout getBhLayout(MiGuidePlusContainer container) {
        return container.bhLayout;
    }
}
