/*
 * Hosts the candidate grid, a vertically scrolling tab list and a set of control buttons, and
 * restyles and re-lays them out whenever the observed keyboard manager sends a notification.
 * initViews must run first: it looks up the child views once and attaches click listeners, and
 * later methods dereference those fields directly. On each update, applyTheme paints icons, labels
 * and backgrounds and loads every portrait and landscape size from the theme's cands.ini into
 * fields. updateMode then picks which buttons are visible and writes the size set for the current
 * orientation into each child's layout params. The page arrows are enabled from the grid's page
 * state through setArrowStates or refresh.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.IgnoredSystemFontSizeButton;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.Observable;
import java.util.Observer;

import unnamed.ArrowUpdater;
import unnamed.ContainerHandler;
import unnamed.PageUpClickListener;
import unnamed.LeftClickListener;
import unnamed.RightClickListener;
import unnamed.BackClickListener;
import unnamed.SpaceClickListener;
import unnamed.SpaceLongClickListener;
import unnamed.DeleteClickListener;
import unnamed.DeleteLongClickListener;
import unnamed.ZeroClickListener;
import unnamed.GridPeriodClickListener;
import unnamed.GridToggleClickListener;
import unnamed.KeyButtonTheme;
import unnamed.KeyStyle;
import unnamed.TextStyle;

public class CandidateGridViewContainer extends RelativeLayout implements ArrowUpdater, Observer{
    
	private Handler handler = new ContainerHandler(this);
	
    private Context context;
    private VerticalScrollView gridScrollView;
    private VerticalScrollView tabScrollView;
    
    private View tabviewParentView;
	private View buttonsParentView;
	private ImageButton backButton;
	private ImageButton spaceButton;
	private ImageButton deleteButton;
	private ImageButton pageUpButton;
	private ImageButton pageDownButton;
	private IgnoredSystemFontSizeButton zeroButton;
	private IgnoredSystemFontSizeButton dotButton;
	private ImageButton leftButton;
	private ImageButton rightButton;
    
    /**
     * Defaults to 3, the layout where the page arrows are the only optional buttons shown; update
     * re-applies whatever value is stored here.
     */
    private int mode = 3; 
    
    /**
     * Selects the key style that update passes to applyTheme, so it should be set through
     * setCandidateId before notifications arrive.
     */
    private int candidateId;
    
    /**
     * Pixel sizes and margins read from cands.ini by loadPortraitMetrics; each has a portrait and
     * a Land variant, and the Alt widths of the page arrows are used only in mode 3. They stay 0
     * or null until a theme file has been read.
     */
    private int buttonsParentHeight;
	private int buttonsParentLandHeight;
	private Rect buttonsParentMargins;	
	private Rect buttonsParentLandMargins;
	private int tabviewParentWidth;
	private int tabviewParentLandWidth;
	private Rect tabviewParentMargins;	
	private Rect tabviewParentLandMargins;
	private int backWidth;
	private int backLandWidth;
	private Rect backMargins;		
	private Rect backLandMargins;
	private int spaceWidth;
	private int spaceLandWidth;
	private Rect spaceMargins;		
	private Rect spaceLandMargins;
	private int pageUpWidth;
	private int pageUpWidthAlt;
	private int pageUpLandWidth;
	private int pageUpLandWidthAlt;
	private Rect pageUpMargins;		
	private Rect pageUpLandMargins;
	private int pageDownWidth;
	private int pageDownWidthAlt;
	private int pageDownLandWidth;
	private int pageDownLandWidthAlt;
	private Rect pageDownMargins;		
	private Rect pageDownLandMargins;
	private int zeroWidth;
	private int zeroLandWidth;
	private Rect zeroMargins;	
	private Rect zeroLandMargins;
	private int dotWidth;
	private int dotLandWidth;
	private Rect dotMargins;	
	private Rect dotLandMargins;
	private int deleteWidth;
	private int deleteLandWidth;
	private Rect deleteMargins;	
	private Rect deleteLandMargins;
	private Rect paddings;
	private Rect paddingsLand;
	private SogouIME service;
	
    public CandidateGridViewContainer(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
    }
    
    /**
     * Static accessors hand a given container's private fields to code that holds a reference to
     * the container.
     */
    public static SogouIME getService(CandidateGridViewContainer container) {
    	return container.service;
	}

    // Integer.MIN_VALUE leaves the corresponding size unchanged
    private void setViewLayout(View view, int width, int height, Rect margins) {
    	// Only views whose layout params carry margins are changed; any other view is left as it
    	// is.
    	if(view.getLayoutParams() instanceof MarginLayoutParams) {
	    	MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
	    	if(width != Integer.MIN_VALUE) {
	    		layoutParams.width = width;
	    	}
	    	if(height != Integer.MIN_VALUE) {
	    		layoutParams.height = height;
	    	}
	    	// A null margins Rect keeps the view's current margins.
	    	if(margins != null) {
	    		layoutParams.leftMargin = margins.left;
	    		layoutParams.topMargin = margins.top;
	    		layoutParams.rightMargin = margins.right;
	    		layoutParams.bottomMargin = margins.bottom;
	    	}
	    	// Setting the params object again requests a new layout, so the changed sizes take
	    	// effect.
	    	view.setLayoutParams(layoutParams);
    	}
    }
    
	/**
	 * Applies drawables and text from the theme, with the container background taken from the
	 * style for the current orientation; each drawable passes through DarkModeUtils.checkDarkMode
	 * first. The numeric argument picks a per-button entry, and each button uses the same index
	 * for its icon and its background.
	 */
	private void applyTheme(KeyButtonTheme theme, KeyStyle style) {
		// 1 is Configuration.ORIENTATION_PORTRAIT; any other value, including undefined, takes the
		// landscape background.
		if (getResources().getConfiguration().orientation == 1) {
			setBackgroundDrawable(DarkModeUtils
					.checkDarkMode(style.getBackground()));
		} else {
			setBackgroundDrawable(DarkModeUtils
					.checkDarkMode(style.getBackgroundLand()));
		}
		leftButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(2)));
		leftButton.setBackgroundDrawable(DarkModeUtils
				.checkDarkMode(theme.getStatedImage(2)));
		rightButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(3)));
		rightButton.setBackgroundDrawable(DarkModeUtils
				.checkDarkMode(theme.getStatedImage(3)));
		backButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(4)));
		backButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
				.getStatedImage(4)));
		deleteButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(15)));
		deleteButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
				.getStatedImage(15)));
		pageUpButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(0)));
		pageUpButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
				.getStatedImage(0)));
		pageDownButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(1)));
		pageDownButton
				.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
						.getStatedImage(1)));
		spaceButton.setImageDrawable(DarkModeUtils
				.checkDarkMode(theme.getIcon(14)));
		spaceButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
				.getStatedImage(14)));
		// Zero and dot are text buttons, so they get a label, text color and typeface from the
		// theme instead of an icon.
		final int KEYCODE_ZERO = 16;
		final int KEYCODE_DOT = 17;
		TextStyle textStyle = theme.getLabelStyle(KEYCODE_ZERO);
		zeroButton.setTextColor(textStyle.textColor);
		zeroButton.setText(theme.getLabel(KEYCODE_ZERO));
		zeroButton.setTypeface(textStyle.typeface);
		zeroButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
				.getStatedImage(KEYCODE_ZERO)));
		
		textStyle = theme.getLabelStyle(KEYCODE_DOT);
		dotButton.setTextColor(textStyle.textColor);
		dotButton.setText(theme.getLabel(KEYCODE_DOT));
		dotButton.setTypeface(textStyle.typeface);
		dotButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme
				.getStatedImage(KEYCODE_DOT)));
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The keyboard width is taken along the side that is horizontal in portrait: heightPixels
		// while the screen is landscape, widthPixels otherwise.
		int kbd_w = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? metrics.heightPixels
				: metrics.widthPixels;
		// Minimum sizes are fixed fractions of that width: 1080 px gives min_h 135 and min_w 154
		// (1080 / 7 truncated), and with deviceMode set min_h becomes 90.
		int min_h = kbd_w / 8;
		int min_w = kbd_w / 7;
		if(Environment.deviceMode) {
			min_h = kbd_w / 12;
		}
		tabviewParentView.setMinimumHeight(min_h);
		buttonsParentView.setMinimumWidth(min_w);
		leftButton.setMinimumWidth(min_w);
		rightButton.setMinimumWidth(min_w);
		leftButton.setMinimumHeight(min_h);
		rightButton.setMinimumHeight(min_h);
		// This fixed padding is a fallback: applyPortraitTheme and applyLandscapeTheme overwrite
		// it with the ini paddings whenever cands.ini is present.
		Rect padding = new Rect(5, 8, 5, 3);
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
		// Despite the name, this loads both portrait and landscape metrics; it must run before
		// updateMode so the layout fields are filled.
		loadPortraitMetrics();
	}

    @Override
	public void setArrowStates(boolean isPageUpEnabled, boolean isPageDownEnabled) {
		setPageUpEnabled(isPageUpEnabled);
		setPageDownEnabled(isPageDownEnabled);
	}

    private void setPageUpEnabled(boolean enabled) {
		pageUpButton.setEnabled(enabled);
	}

	private void setPageDownEnabled(boolean enabled) {
		pageDownButton.setEnabled(enabled);
	}
	
    public static ImageButton getBackButton(CandidateGridViewContainer container) {
    	return container.backButton;
	}

	/**
	 * Applies the visibility set for the mode, then the size set for the current orientation,
	 * which has to follow because the page arrow widths depend on the mode.
	 */
	public void updateMode(int mode) {
    	setMode(mode);
    	if (getResources().getConfiguration().orientation == 1) {
			applyPortraitTheme(); 
		} else {
			applyLandscapeTheme();
		}
	}
    
    /**
     * Mode 1 shows space, zero, dot and delete and hides both page arrows; mode 2 shows space, the
     * arrows and delete but not zero and dot; mode 3 shows only the arrows. Any other value is
     * still stored but leaves every visibility unchanged, and back, left and right are not touched
     * in any mode.
     */
    private void setMode(int mode) {
		this.mode = mode;
    	if(mode == 1) {
			spaceButton.setVisibility(View.VISIBLE);
			pageUpButton.setVisibility(View.GONE);
			pageDownButton.setVisibility(View.GONE);
			zeroButton.setVisibility(View.VISIBLE);
			dotButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		else if(mode == 2) {
			spaceButton.setVisibility(View.VISIBLE);
			pageUpButton.setVisibility(View.VISIBLE);
			pageDownButton.setVisibility(View.VISIBLE);
			zeroButton.setVisibility(View.GONE);
			dotButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		else if(mode == 3){
			spaceButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			zeroButton.setVisibility(View.GONE);
			dotButton.setVisibility(View.GONE);
			pageUpButton.setVisibility(View.VISIBLE);
			pageDownButton.setVisibility(View.VISIBLE);
		}
	}

	public void setLocked(boolean isLocked) {  		}

	public void setLockEnabled(boolean isEnabled) {  }

    public static Context getOwnerContext(CandidateGridViewContainer container) {
    	return container.context;
	}

    public static Handler getMainHandler(CandidateGridViewContainer container) {
    	return container.handler;
	}

    public static VerticalScrollView getGridScrollView(CandidateGridViewContainer container) {
    	return container.gridScrollView;
	}

    public static VerticalScrollView getTabScrollView(CandidateGridViewContainer container) {
    	return container.tabScrollView;
	}

    /**
     * Does nothing when the theme has no cands.ini, so the background and padding from applyTheme
     * stay. Otherwise the ini background replaces the style background, the buttons parent gets
     * only a height, and the tabview parent and the buttons get only widths, the other dimension
     * passing Integer.MIN_VALUE. It reads the fields filled by loadPortraitMetrics, so paddings
     * must be non-null by then.
     */
    private void applyPortraitTheme() {
        INIFile iniFile = UserThemeManager.getInstance().getConfigFile("cands.ini");
        if (iniFile != null) {
			setBackgroundDrawable(ThemeUtils.getImage(iniFile, "CandidateGridViewContainer", "BG_IMAGE"));
			
			int w = Integer.MIN_VALUE;
			int h = Integer.MIN_VALUE;
			
			setViewLayout(findViewById(R.id.candidates_buttons_parent), w, buttonsParentHeight, buttonsParentMargins);
			setViewLayout(findViewById(R.id.candidates_tabview_parent), tabviewParentWidth, h, tabviewParentMargins);
			setViewLayout(findViewById(R.id.button_back), backWidth, h, backMargins);
			setViewLayout(findViewById(R.id.button_space), spaceWidth, h, spaceMargins);
			// In mode 3 the arrows take their W_1 widths; in every other mode they take W.
			setViewLayout(findViewById(R.id.button_pageup), 
					(mode == 3) 
					? (pageUpWidthAlt) : (pageUpWidth), h, pageUpMargins);
			setViewLayout(findViewById(R.id.button_pagedown), 
					(mode == 3) 
					? (pageDownWidthAlt) : (pageDownWidth), h, pageDownMargins);
			setViewLayout(findViewById(R.id.button_zero), zeroWidth, h, zeroMargins);
			setViewLayout(findViewById(R.id.button_dot), dotWidth, h, dotMargins);
			setViewLayout(findViewById(R.id.button_delete), deleteWidth, h, deleteMargins);
			setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        }
    }

    /**
     * Reads every portrait and landscape size from cands.ini, and changes no field when the file
     * is missing. Margins and paddings fall back to ThemeUtils.EMPTY_RECT when absent.
     */
    private void loadPortraitMetrics() {
        INIFile iniFile = UserThemeManager.getInstance().getConfigFile("cands.ini");
        if (iniFile != null) {
        	int base = Environment.getFractionBase(context);
        	int base_h = Environment.getFractionVerticalBase(context);
        	// h scales base by base_h over the theme's DESIGN_HEIGHT, which defaults to base_h so
        	// that h equals base: base_h 1280, DESIGN_HEIGHT 960 and base 1000 give 1280 / 960 ×
        	// 1000 = 1333 after truncation. The * 1.0 forces floating division, so a DESIGN_HEIGHT
        	// of 0 gives an infinite quotient that the cast turns into Integer.MAX_VALUE.
        	int h = (int) (base_h / (ThemeUtils.getInteger(iniFile, "CandidateGridViewContainer", "DESIGN_HEIGHT", base_h) * 1.0) * base);
        	
        	buttonsParentHeight = ThemeUtils.getFraction(iniFile, "Candidates_Buttons_Parent", "H", base);	
			// Portrait sizes use base and landscape widths use h, but this landscape height also
			// uses base.
			buttonsParentLandHeight = ThemeUtils.getFraction(iniFile, "Candidates_Buttons_Parent", "H_LAND", base);
			buttonsParentMargins = ThemeUtils.getPaddings(iniFile, "Candidates_Buttons_Parent", "MARGINS", ThemeUtils.EMPTY_RECT);
			buttonsParentLandMargins = ThemeUtils.getPaddings(iniFile, "Candidates_Buttons_Parent", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			tabviewParentWidth = ThemeUtils.getFraction(iniFile, "Candidates_Tabview_Parent", "W", base);	
			tabviewParentLandWidth = ThemeUtils.getFraction(iniFile, "Candidates_Tabview_Parent", "W_LAND", h);
			tabviewParentMargins = ThemeUtils.getPaddings(iniFile, "Candidates_Tabview_Parent", "MARGINS", ThemeUtils.EMPTY_RECT);
			tabviewParentLandMargins = ThemeUtils.getPaddings(iniFile, "Candidates_Tabview_Parent", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			backWidth = ThemeUtils.getFraction(iniFile, "Button_Back", "W", base);	
			backLandWidth = ThemeUtils.getFraction(iniFile, "Button_Back", "W_LAND", h);
			backMargins = ThemeUtils.getPaddings(iniFile, "Button_Back", "MARGINS", ThemeUtils.EMPTY_RECT);
			backLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Back", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			spaceWidth = ThemeUtils.getFraction(iniFile, "Button_Space", "W", base);	
			spaceLandWidth = ThemeUtils.getFraction(iniFile, "Button_Space", "W_LAND", h);
			spaceMargins = ThemeUtils.getPaddings(iniFile, "Button_Space", "MARGINS", ThemeUtils.EMPTY_RECT);
			spaceLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Space", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			pageUpWidth = ThemeUtils.getFraction(iniFile, "Button_Up", "W", base);	
			pageUpLandWidth = ThemeUtils.getFraction(iniFile, "Button_Up", "W_LAND", h);
			pageUpWidthAlt = ThemeUtils.getFraction(iniFile, "Button_Up", "W_1", base);	
			pageUpLandWidthAlt = ThemeUtils.getFraction(iniFile, "Button_Up", "W_LAND_1", h);
			pageUpMargins = ThemeUtils.getPaddings(iniFile, "Button_Up", "MARGINS", ThemeUtils.EMPTY_RECT);
			pageUpLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Up", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			pageDownWidth = ThemeUtils.getFraction(iniFile, "Button_Down", "W", base);	
			pageDownLandWidth = ThemeUtils.getFraction(iniFile, "Button_Down", "W_LAND", h);
			pageDownWidthAlt = ThemeUtils.getFraction(iniFile, "Button_Down", "W_1", base);	
			pageDownLandWidthAlt = ThemeUtils.getFraction(iniFile, "Button_Down", "W_LAND_1", h);
			pageDownMargins = ThemeUtils.getPaddings(iniFile, "Button_Down", "MARGINS", ThemeUtils.EMPTY_RECT);
			pageDownLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Down", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			zeroWidth = ThemeUtils.getFraction(iniFile, "Button_Zero", "W", base);	
			zeroLandWidth = ThemeUtils.getFraction(iniFile, "Button_Zero", "W_LAND", h);
			zeroMargins = ThemeUtils.getPaddings(iniFile, "Button_Zero", "MARGINS", ThemeUtils.EMPTY_RECT);
			zeroLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Zero", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			dotWidth = ThemeUtils.getFraction(iniFile, "Button_Dot", "W", base);	
			dotLandWidth = ThemeUtils.getFraction(iniFile, "Button_Dot", "W_LAND", h);
			dotMargins = ThemeUtils.getPaddings(iniFile, "Button_Dot", "MARGINS", ThemeUtils.EMPTY_RECT);
			dotLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Dot", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			deleteWidth = ThemeUtils.getFraction(iniFile, "Button_Delete", "W", base);	
			deleteLandWidth = ThemeUtils.getFraction(iniFile, "Button_Delete", "W_LAND", h);
			deleteMargins = ThemeUtils.getPaddings(iniFile, "Button_Delete", "MARGINS", ThemeUtils.EMPTY_RECT);
			deleteLandMargins = ThemeUtils.getPaddings(iniFile, "Button_Delete", "MARGINS_LAND", ThemeUtils.EMPTY_RECT);
			paddings = ThemeUtils.getPaddings(iniFile, "CandidateGridViewContainer", "PADDINGS", ThemeUtils.EMPTY_RECT);
			paddingsLand = ThemeUtils.getPaddings(iniFile, "CandidateGridViewContainer", "PADDINGS_LAND", ThemeUtils.EMPTY_RECT);
        }
    }
    
    /**
     * Landscape counterpart of applyPortraitTheme, using the Land fields, BG_IMAGE_LAND and
     * paddingsLand, with the same missing-file and mode 3 rules.
     */
    private void applyLandscapeTheme() {
    	INIFile iniFile = UserThemeManager.getInstance().getConfigFile("cands.ini");
        if (iniFile != null) {
			setBackgroundDrawable(ThemeUtils.getImage(iniFile, "CandidateGridViewContainer", "BG_IMAGE_LAND"));
			
			int w = Integer.MIN_VALUE;
			int h = Integer.MIN_VALUE;
			
			setViewLayout(findViewById(R.id.candidates_buttons_parent), w, buttonsParentLandHeight, buttonsParentLandMargins);
			setViewLayout(findViewById(R.id.candidates_tabview_parent), tabviewParentLandWidth, h, tabviewParentLandMargins);
			setViewLayout(findViewById(R.id.button_back), backLandWidth, h, backLandMargins);
			setViewLayout(findViewById(R.id.button_space), spaceLandWidth, h, spaceLandMargins);
			setViewLayout(findViewById(R.id.button_pageup), 
					(mode == 3) 
					? (pageUpLandWidthAlt) : (pageUpLandWidth), h, pageUpLandMargins);
			setViewLayout(findViewById(R.id.button_pagedown), 
					(mode == 3) 
					? (pageDownLandWidthAlt) : (pageDownLandWidth), h, pageDownLandMargins);
			setViewLayout(findViewById(R.id.button_zero), zeroLandWidth, h, zeroLandMargins);
			setViewLayout(findViewById(R.id.button_dot), dotLandWidth, h, dotLandMargins);
			setViewLayout(findViewById(R.id.button_delete), deleteLandWidth, h, deleteLandMargins);
			setPadding(paddingsLand.left, paddingsLand.top, paddingsLand.right, paddingsLand.bottom);

        }
    }

	@Override
    public void refresh() {
    	setPageUpEnabled(gridScrollView.getCandidateView().hasPreviousPage());
		setPageDownEnabled(gridScrollView.getCandidateView().hasNextPage());
    }
    
    public void initViews(){
    	// The null check makes this run once: later calls do nothing, so views found the first
    	// time stay bound.
    	if(gridScrollView == null){
	    	gridScrollView = (VerticalScrollView) findViewById(R.id.candidateGridView_parent);
			// The grid view does not scroll vertically and has measureEarlier off, while the tab
			// view scrolls and has both updateWhenUp and measureEarlier on; the flags are stored
			// on each bound candidate view.
			gridScrollView.bindCandidateView(R.id.candidateGridView);
			gridScrollView.setCanScrollVertical(false);
			gridScrollView.getCandidateView().setMeasureEarlier(false);
			tabScrollView = (VerticalScrollView) findViewById(R.id.candidateTabView_parent);
			tabScrollView.bindCandidateView(R.id.candidateTabView);
			tabScrollView.setCanScrollVertical(true);
			tabScrollView.getCandidateView().setUpdateWhenUp(true);
			tabScrollView.getCandidateView().setMeasureEarlier(true);
			tabviewParentView = findViewById(R.id.candidates_tabview_parent);
			buttonsParentView = findViewById(R.id.candidates_buttons_parent);
			backButton = (ImageButton) findViewById(R.id.button_back);
			// A button missing from the layout gets no listener, and each button that is found is
			// made non-focusable.
			if(backButton != null) {
				backButton.setFocusable(false);
				backButton.setOnClickListener(new BackClickListener(this));
			}
			spaceButton = (ImageButton) findViewById(R.id.button_space);
			if(spaceButton != null) {
				spaceButton.setFocusable(false);
				spaceButton.setOnClickListener(new SpaceClickListener(this));
				spaceButton.setOnLongClickListener(new SpaceLongClickListener(this));
			}
			deleteButton = (ImageButton) findViewById(R.id.button_delete);
			if(deleteButton != null) {
				deleteButton.setFocusable(false);
				deleteButton.setOnClickListener(new DeleteClickListener(this));
				deleteButton.setOnLongClickListener(new DeleteLongClickListener(this));
			}
			zeroButton = (IgnoredSystemFontSizeButton) findViewById(R.id.button_zero);
			if(zeroButton != null) {
				zeroButton.setFocusable(false);
				zeroButton.setOnClickListener(new ZeroClickListener(this));
			}
			dotButton = (IgnoredSystemFontSizeButton) findViewById(R.id.button_dot);
			if(dotButton != null) {
				dotButton.setFocusable(false);
				dotButton.setOnClickListener(new GridPeriodClickListener(this));
			}
			pageDownButton = (ImageButton) findViewById(R.id.button_pagedown);
			if(pageDownButton != null) {
				pageDownButton.setFocusable(false);
				pageDownButton.setOnClickListener(new GridToggleClickListener(this));
			}
			pageUpButton = (ImageButton) findViewById(R.id.button_pageup);
			if(pageUpButton != null) {
				pageUpButton.setFocusable(false);
				pageUpButton.setOnClickListener(new PageUpClickListener(this));
			}
			leftButton = (ImageButton) findViewById(R.id.button_left);
			if(leftButton != null) {
				leftButton.setFocusable(false);
				leftButton.setOnClickListener(new LeftClickListener(this));
			}
			rightButton = (ImageButton) findViewById(R.id.button_right);
			if(rightButton != null) {
				rightButton.setFocusable(false);
				rightButton.setOnClickListener(new RightClickListener(this));
			}
        }
	}
    
    
	/**
	 * Drops every icon and background, including the container's own; zero and dot lose only their
	 * background because their labels are text. applyTheme sets them all again.
	 */
	public void clearBackgrounds() {
		pageUpButton.setImageDrawable(null);
		pageDownButton.setImageDrawable(null);
		leftButton.setImageDrawable(null);
		rightButton.setImageDrawable(null);
		backButton.setImageDrawable(null);
		deleteButton.setImageDrawable(null);
		spaceButton.setImageDrawable(null);
		leftButton.setBackgroundDrawable(null);
		rightButton.setBackgroundDrawable(null);
		backButton.setBackgroundDrawable(null);
		deleteButton.setBackgroundDrawable(null);
		pageUpButton.setBackgroundDrawable(null);
		pageDownButton.setBackgroundDrawable(null);
		spaceButton.setBackgroundDrawable(null);
		zeroButton.setBackgroundDrawable(null);
		dotButton.setBackgroundDrawable(null);
		setBackgroundDrawable(null);
	}
    
    /**
     * Both getters need initViews to have run, because the scroll view fields start as null.
     */
    public VerticalCandidateView getTabCandidateView(){
		return tabScrollView.getCandidateView();
    }
    
    public VerticalCandidateView getGridCandidateView(){
    	return gridScrollView.getCandidateView();
    }

    public void setCandidateId(int id){
    	this.candidateId = id;
    }

	public void setService(SogouIME service) {
		this.service = service;
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof KeyboardManager){
            applyTheme(KeyboardManager.getInstance(context)
                    .getCandidateManager(), KeyboardManager.getInstance(context)
                    .getCandidateWord(candidateId));
            updateMode(mode);
		}
	}
}
