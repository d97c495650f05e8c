/*
 * Runs the input method's candidate bar: logo, more and close buttons, a horizontally bound
 * candidate strip, a function bar and an optional cloud view, all found among the inflated
 * children. initViews must run first, since every other method reads the fields it fills. setTheme
 * then derives the bar's height, minimum sizes and padding from a KeyStyle and a KeyButtonTheme.
 * onMeasure applies that height once the strip is bound. As an Observer, the bar reapplies its
 * theme whenever KeyboardManager notifies it, and setService must come before setExpanded and
 * setCloudFocus, which go through the service.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.Observable;
import java.util.Observer;

import unnamed.CandidateViewCloseClickListener;
import unnamed.CandidateViewHideClickListener;
import unnamed.CandidateViewResetClickListener;
import unnamed.KeyButtonTheme;
import unnamed.KeyStyle;
import unnamed.SymbolCategoryRefresher;

public class CandidateViewContainer extends RelativeLayout implements Observer {

    /**
     * Discards its message, so the log calls below produce no output.
     */
    private void log(String msg) {
    }
    
    private ImageButton logoButton;
    private ImageButton moreButton;
    private ImageButton closeButton;
    
    private ImageButton pluginShowButton;
    private ImageButton pluginHideButton;
    private FrameLayout buttonsParent;
    private HorizontalScrollView candidateScroll;
    
    private boolean inputFlag;
    private SogouIME service;
    private int candidateId;
    private IMEFunctionCandidateView functionView = null;
    private CandidateCloudView cloudView = null;
    private LinearLayout leftParent;
    
    private Context context;
    
    /**
     * Reads the instance's service, which stays null until setService runs.
     */
    public static SogouIME getService(CandidateViewContainer mInstance) {
        return mInstance.service;
    }
    
    public static Context getAppContext(CandidateViewContainer mInstance){
        return mInstance.context;
    }
    
    /**
     * Null until the first setTheme, which always leaves a Rect here; getAvailableHeight and
     * getLeftPadding treat null as "no theme applied yet".
     */
    private Rect margins;
    /**
     * Set by setTheme and forced as the exact height in onMeasure; 0 before any theme.
     */
    private int viewHeight;
    private int minHeight;
    
    private int paddingLeft;
    private int paddingRight;

    public CandidateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must run after the layout's children exist; all button, strip and bar fields stay null until
     * it does.
     */
    public void initViews() {
        log("[initViews]");
        leftParent = (LinearLayout) this.findViewById(R.id.candidate_left_parent);

        logoButton = (ImageButton) this.findViewById(R.id.candidate_logo);
        if (logoButton != null) {
            logoButton.setFocusable(false);
            // The logo button carries the close listener, the close button the hide listener and
            // the more button the reset listener.
            logoButton.setOnClickListener(new CandidateViewCloseClickListener(this));
        }
        logoButton.setVisibility(View.GONE);
        buttonsParent = (FrameLayout) this.findViewById(R.id.buttons_parent);

        closeButton = (ImageButton) this.findViewById(R.id.candidate_close);
        if (closeButton != null) {
            closeButton.setFocusable(false);
            closeButton.setOnClickListener(new CandidateViewHideClickListener(this));
        }
        
        moreButton = (ImageButton) this.findViewById(R.id.candidate_more);
        if (moreButton != null) {
            moreButton.setFocusable(false);
            moreButton.setOnClickListener(new CandidateViewResetClickListener(this));
        }
        
        //候选词区域
        candidateScroll = (HorizontalScrollView) this.findViewById(R.id.candidateview_parent);
        // Binds the strip child to the scroller, turns horizontal scrolling off and hands the
        // strip this container as its parent.
        candidateScroll.bindCandidateView(R.id.candidate_view);
        candidateScroll.setCanScrollhorizontal(false);
        candidateScroll.getCandidateView().setParent(this);

        //功能键候选区
        functionView = (IMEFunctionCandidateView) this.findViewById(R.id.function_view);

        //下面两个Button现在用不到了
        pluginShowButton = (ImageButton) this.findViewById(R.id.plugin_show_btn);
        if (pluginShowButton != null) {
            pluginShowButton.setVisibility(View.GONE);
        }

        pluginHideButton = (ImageButton) this.findViewById(R.id.plugin_hide_btn);
        if (pluginHideButton != null) {
            pluginHideButton.setVisibility(GONE);
        }
    }

    /**
     * Does nothing unless SogouIME.cloudCandidateShown is set and both the cloud view and the service
     * exist. The cloud view's focus and the service's cursor-moved flag are always switched
     * together.
     */
    public void setCloudFocus(boolean focus) {
    	if (SogouIME.cloudCandidateShown && cloudView != null && service != null) {
	        if (focus) {
	        	cloudView.setFocusState();
	        	service.setCursorMoved(true);
	        } else {
	        	cloudView.resetFocus();
	        	service.setCursorMoved(false);
	        }
    	}
    }
    
    /**
     * Space left under the strip's default height, for example viewHeight 200, minHeight 120,
     * bottom margin 10 gives 70.
     */
    public int getAvailableHeight() {
        return margins == null ? viewHeight - minHeight : viewHeight - minHeight - margins.bottom;
    }
    
    public int getLeftPadding() {
        return margins == null ? 0 : paddingLeft;
    }
    
    /**
     * Drops drawables from the three buttons, the bar background and the strip; the cloud view is
     * released separately through destroyCloudView.
     */
    public void releaseViews() {
        logoButton.setBackgroundDrawable(null);
        logoButton.setImageDrawable(null);
        moreButton.setBackgroundDrawable(null);
        moreButton.setImageDrawable(null);
        closeButton.setBackgroundDrawable(null);
        closeButton.setImageDrawable(null);
        setBackgroundDrawable(null);
        candidateScroll.getCandidateView().releaseViews();
    }
    
    public void hideCandidateView() {
        candidateScroll.getCandidateView().setVisibility(View.GONE);
    }
    
    public void showCandidateView() {
        candidateScroll.getCandidateView().setVisibility(View.VISIBLE);
    }
    
    public void hideLeftParent() {
        leftParent.setVisibility(View.GONE);
    }

    public void showCloudView() {
        if (cloudView != null) {
            cloudView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cloud view starts hidden; until this runs, and again after destroyCloudView, every cloud
     * method here does nothing.
     */
    public void initCloudView() {
        cloudView = (CandidateCloudView)findViewById(R.id.candidate_cloud_view);
        cloudView.setVisibility(View.GONE);
    }

    /**
     * Clearing the reference makes showCloudView, hideCloudView, setCloudFocus and
     * setCandidateCloudTheme skip the cloud view afterwards.
     */
    public void destroyCloudView() {
        if (cloudView != null) {
            cloudView.releaseDrawables();
        }
        cloudView = null;
    }

    public CandidateCloudView getCloudView() {
        return cloudView;
    }

    public IMEFunctionCandidateView getFunctionView() {
        return functionView;
    }

    public void hideCloudView() {
        if (cloudView != null) {
            cloudView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once initViews has bound the scroller, the parent's height spec is replaced by exactly
        // viewHeight; before that the parent's spec is passed through.
        super.onMeasure(widthMeasureSpec, candidateScroll != null ? MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
    
    public void setCandidateCloudTheme(KeyButtonTheme theme){
        if (cloudView != null) {
            // The cloud view is themed for the space getAvailableHeight reports, so it fits under
            // the strip's default height.
            cloudView.setCandidateCloudTheme(theme, getAvailableHeight());
        }
    }

    /**
     * Chooses which candidate-word style update() asks KeyboardManager for.
     */
    public void setCandidateId(int id) {
        candidateId = id;
    }

    /**
     * The candidate strip of this container.
     */
    public HorizontalCandidateView getKeyboardView() {
        return candidateScroll.getCandidateView();
    }

    /**
     * true shows the service's grid of all candidates in the keyboard's place, false the keyboard
     * again. Needs setService.
     */
    public void setExpanded(boolean expanded) {
        // Does nothing unless the service has both a grid container and a keyboard view; the two
        // are always toggled in opposite directions.
        if (service.getCandidateGridContainer() != null && service.getKeyboardView() != null) {
            service.getCandidateGridContainer().setVisibility(expanded ? VISIBLE : GONE);
            service.getKeyboardView().setVisibility(expanded ? GONE : VISIBLE);
            // The grid pages the bar's candidates by its own size, in a list of its own, so that
            // the bar keeps its pages (the symbol grid holds its own list already).
            if (expanded && !SogouIME.isUserSymbolMode(service)) {
                // The grid shows a fresh CandidatesInfo built from the lookup's current
                // candidates, starting at index 0.
                service.getCandidateGridContainer().getGridCandidateView().showCandidates(
                        new CandidatesInfo().setCandidates(SogouIME.getCandidateLookup(service).candidates), 0, false);
            } else if (expanded) {
                // The symbol categories, the last one shown with its symbols.
                new SymbolCategoryRefresher(service).onReset();
            }
        }
    }

    /**
     * true shows only the more button. false shows the logo and close buttons, and the function
     * bar over the empty candidate strip.
     */
    public void setInputState(boolean state) {
        functionView.setVisibility(state ? View.GONE : View.VISIBLE);
        if(state) {
            logoButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            logoButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Unlike the one-argument form, this leaves the function bar alone: new candidates with cloud
     * on show only more, without cloud only close (and clear inputFlag), otherwise logo and close.
     */
    public void setInputState(boolean newCand, boolean isCloudOn) {
        if (newCand && isCloudOn) {
            logoButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else if (newCand && !isCloudOn) {
            logoButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            inputFlag = false;
        } else {
            logoButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }
    
    public void setService(SogouIME service) {
        this.service = service;
    }
    
    /**
     * Needs initViews first, since it reads the strip, leftParent, buttonsParent and all three
     * buttons.
     */
    public void setTheme(KeyButtonTheme theme, KeyStyle style) {
        log("[setTheme]");

        setBackgroundDrawable(DarkModeUtils.checkDarkMode(style.getBackground()));
        margins = style.getMargins();
        // A style without margins falls back to zero, so the padding arithmetic below never sees
        // null.
        if (margins == null) margins = new Rect(0, 0, 0, 0);
        
        // Adds twice the gap between the strip's default and fixed heights, for example fraction
        // 150, default 60, fixed 50 gives 150 + 2*10 = 170.
        viewHeight = style.getHeightFraction() 
                        + 2 * (candidateScroll.getCandidateView().getDefaultHeight()
                                - candidateScroll.getCandidateView().getFixedHeight());

        minHeight = candidateScroll.getCandidateView().getDefaultHeight();
        // Without a slot 9 image the whole left column, logo included, is hidden; slots 6 and 7
        // style the more and close buttons.
        if (theme.getStatedImage(9) == null) {
            leftParent.setVisibility(GONE);
        } else {
            leftParent.setVisibility(VISIBLE);
            logoButton.setBackgroundDrawable(theme.getStatedImage(9));
            logoButton.setImageDrawable(theme.getIcon(9));
        }
        moreButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme.getStatedImage(6)));
        moreButton.setImageDrawable(DarkModeUtils.checkDarkMode(theme.getIcon(6)));
        closeButton.setBackgroundDrawable(DarkModeUtils.checkDarkMode(theme.getStatedImage(7)));
        closeButton.setImageDrawable(DarkModeUtils.checkDarkMode(theme.getIcon(7)));
        
        // Puts the buttons and function bar back into their idle layout after each theme change.
        setInputState(false);
        if (cloudView != null) {
            cloudView.setMinimumHeight(minHeight);
        }
        candidateScroll.getCandidateView().setMinimumHeight(minHeight);
        buttonsParent.setMinimumWidth(minHeight);
        buttonsParent.setMinimumHeight(minHeight);

        // The logo is at least 1.2 times the minimum height wide, for example 60 gives 72.
        logoButton.setMinimumWidth((int) (minHeight * 1.2));
        logoButton.setMinimumHeight(minHeight);
        
        // A left margin over 10% of fractionBase is capped at that 10%, then scaled by 0.8: with
        // base 1000, left 150 gives 100*0.8 = 80 and left 50 gives 40.
        paddingLeft = (int)((float) margins.left/Environment.fractionBase > 0.1f ? (int)(Environment.fractionBase * 0.1f) * 0.8f : margins.left * 0.8f);
        // In device mode the right margin is kept whole; otherwise it is capped at 12% and scaled
        // by 0.8, so base 1000 and right 200 give 96.
        if (Environment.deviceMode) {
            paddingRight = margins.right;
        } else {
            paddingRight = (int)((float) margins.right/Environment.fractionBase > 0.12f ? (int)(Environment.fractionBase * 0.12f) * 0.8f : margins.right * 0.8f);
        }
        // The bottom margin becomes bottom padding, the same amount getAvailableHeight subtracts.
        setPadding(paddingLeft, 0, paddingRight, margins.bottom);
        
        setCandidateCloudTheme(theme);
    }
    
    @Override
    public void update(Observable observable, Object data){
        // Only KeyboardManager notifications reapply the theme; data is ignored, the candidate
        // manager supplies the theme and candidateId picks the style.
        if(observable instanceof KeyboardManager){
            setTheme(KeyboardManager.getInstance(this.getContext()).getCandidateManager(), KeyboardManager.getInstance(this.getContext()).getCandidateWord(candidateId));
        }
    }

}
