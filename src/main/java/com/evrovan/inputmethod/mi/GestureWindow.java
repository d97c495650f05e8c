/*
 * Shows a gesture overlay either as a popup sized and placed by screenRect or, in handwriting
 * mode, by resizing and revealing overlay views that live inside the anchor view. Stroke color,
 * width and fade offset come from the default shared preferences and are reapplied by
 * refreshGestureStyle whenever the screen rect or dash flag changes. initView wires performed and
 * through listeners built with this window. The static accessors let those listeners read the
 * mode, the action listener and the flat points buffer that copyPoints fills from gesture strokes.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.GestureStroke;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sohu.inputmethod.gesture.GestureOverlayView;

import java.util.ArrayList;

import unnamed.GestureWindowPerformedListener;
import unnamed.GestureWindowThroughListener;

/**
 * A PopupWindow that hosts the gesture overlay view. In handwriting mode the overlay and its background are taken
 * from the anchor view instead of the inflated layout.
 */
public class GestureWindow extends PopupWindow {

	// ////////////////////////////////////////////////////////////////////
	// Members
	private Context context;
    /**
     * Stroke color, width and fade offset, read from preferences by loadPreferences.
     */
    private int gestureColor;
    private int strokeWidth;
    private long releaseTime;
    /**
     * Area the gesture covers, in pixels; initView resets it to the full display.
     */
    private Rect screenRect;

    /**
     * Flat buffer filled by copyPoints; its 2005 slots hold at most 2000 coordinates plus one
     * separator pair and the three-value terminator.
     */
    private short[] points;
    /**
     * Closed rectangle inset 5 pixels within screenRect's size, or null when showDashRect is off.
     */
    private Path dashRectPath;
    private boolean showDashRect;
    private int mode;
    private LinearLayout handwritingBackground;

    private GestureOverlayView gestureOverlay; /// the actual gesture overlay

    private View anchorView;

    private GestureWindow$GestureActionListener actionListener;
    private int gravity;
    private boolean handwritingMode;

    /**
     * Defaults to a window that is not in handwriting mode.
     */
    public GestureWindow(Context context, View anchorView, int gravity, int mode) {
        this(context, anchorView, gravity, mode, false);
    }

	/**
	 * Fields are set before initView, which reads anchorView and handwritingMode; the popup itself
	 * has no background and keeps clipping on.
	 */
	public GestureWindow(Context context, View anchorView, int gravity, int mode, boolean handwritingMode) {
		super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.gravity = gravity;
        this.mode = mode;
        this.handwritingMode = handwritingMode;

		setBackgroundDrawable(null);
		setClippingEnabled(true);
        points = new short[2005];
		initView();
	}

    /**
     * Rereads preferences on each call. The color is a string, so Long.decode accepts the 0x
     * prefix and an alpha byte beyond the int range, and intValue keeps the low 32 bits. With
     * screenRect 1080 x 800 the dash path runs through (5,5), (1075,5), (1075,795) and (5,795),
     * measured from 0,0 rather than from screenRect's left and top. Needs screenRect set when
     * showDashRect is on.
     */
    private void loadPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final Resources res = context.getResources();
        gestureColor = Long.decode(pref.getString(res.getString(R.string.pref_gesture_color),"0xFF4e4e4e")).intValue();
        strokeWidth = pref.getInt(res.getString(R.string.pref_hw_stroke_width), 5);
        releaseTime = pref.getLong(res.getString(R.string.pref_gesture_release_time), 500);
        if(showDashRect){
            dashRectPath = new Path();
            dashRectPath.moveTo(5.0F, 5.0F);
            dashRectPath.lineTo(screenRect.width() - 5, 5.0F);
            dashRectPath.lineTo(screenRect.width() - 5, screenRect.height() - 5);
            dashRectPath.lineTo(5.0F, screenRect.height() - 5);
            dashRectPath.lineTo(5.0F, 5.0F);
        }else{
            dashRectPath = null;
        }
    }

	/**
	 * Each call inflates a fresh layout and rebinds the overlay; in handwriting mode the overlay
	 * and its background come from the anchor, and the inflated view is only set as content.
	 */
	public void initView() {

        // Inflate the gesture window layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.gesture, null);

		if(handwritingMode){
			gestureOverlay = (GestureOverlayView)anchorView.findViewById(R.id.handwriting_view);
			handwritingBackground = (LinearLayout)anchorView.findViewById(R.id.handwriting_view_bg);
		}else{
			// Find the gesture overlay from the layout
			gestureOverlay = (GestureOverlayView) v.findViewById(R.id.gestures_overlay);
		}
		// The overlay covers the whole display by default
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // setAnchor reruns initView, so a rect passed to setScreenRect earlier is replaced by the
        // full display here.
        screenRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);

        refreshGestureStyle();

		// Listeners are cleared before adding, so repeated initView calls do not stack duplicates
		// on the same overlay.
		gestureOverlay.removeAllOnGesturePerformedListeners();
        gestureOverlay.addOnGesturePerformedListener(new GestureWindowPerformedListener(this));

        gestureOverlay.clearThroughGestureListeners();

        gestureOverlay.addThroughGestureListener(new GestureWindowThroughListener(this));

        setContentView(v);
	}


    public void setMode(int m){
        this.mode = m;
    }

	/**
	 * Also rebuilds the dash path, since it depends on the rect size.
	 */
	public void setScreenRect(Rect rect){
        this.screenRect = rect;
        refreshGestureStyle();
	}

    /**
     * A null drawable is ignored; handwritingBackground is looked up only in handwriting mode, so
     * this applies to that mode.
     */
    public void setHandwritingBackground(Drawable d){
        if(d != null){
            handwritingBackground.setBackgroundDrawable(d);
        }
    }

	/**
	 * Rebinds to a new anchor by rerunning initView, which also resets screenRect to the full
	 * display.
	 */
	public void setAnchor(View anchorView, boolean handwritingMode){
        this.anchorView = anchorView;
        this.handwritingMode = handwritingMode;
        initView();
	}

    public void setActionListener(GestureWindow$GestureActionListener l){
        actionListener = l;
    }

	public void setShowDashRect(boolean flag){
        showDashRect = flag;
        refreshGestureStyle();
	}

    public int getMode(){
        return mode;
    }

    /**
     * Pushes fresh preference values and the dash path onto the current overlay; releaseTime
     * becomes the fade offset.
     */
    public void refreshGestureStyle(){
        loadPreferences();
        gestureOverlay.setGestureColor(gestureColor);
        gestureOverlay.setGestureStrokeWidth(strokeWidth);
        gestureOverlay.setFadeOffset(releaseTime);
        gestureOverlay.setDashRectPath(dashRectPath);
    }

    public boolean isHandwritingMode(){
        return handwritingMode;
    }

    /**
     * In handwriting mode the overlay lives in the anchor rather than the popup, so super.dismiss
     * does not hide it; the overlay and its background are made invisible here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(handwritingMode){
            gestureOverlay.setVisibility(View.INVISIBLE);
            handwritingBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In handwriting mode nothing is shown as a popup; the anchor's views are resized and made
     * visible. Example screenRect (100,200)-(500,400): background 406 x 206 with margins 97 and
     * 199, overlay 400 x 200 with margins 3 and 1. Both need MarginLayoutParams. Otherwise the
     * popup takes the rect's size and appears at its top-left over anchorView.
     */
    public void showWindow(){
        if(handwritingMode){
            ViewGroup.MarginLayoutParams bgLp = (ViewGroup.MarginLayoutParams)handwritingBackground.getLayoutParams();
            bgLp.width = screenRect.width() + 6;
            bgLp.height = screenRect.height() + 6;
            bgLp.leftMargin = screenRect.left - 3;
            bgLp.topMargin = screenRect.top - 1;
            handwritingBackground.setMinimumWidth(screenRect.width() + 6);
            handwritingBackground.setMinimumHeight(screenRect.height() + 6);
            handwritingBackground.setVisibility(View.VISIBLE);
            handwritingBackground.invalidate();

            ViewGroup.MarginLayoutParams gpLp = (ViewGroup.MarginLayoutParams)gestureOverlay.getLayoutParams();
            gpLp.width = screenRect.width();
            gpLp.height = screenRect.height();
            gpLp.leftMargin = 3;
            gpLp.topMargin = 1;
            gestureOverlay.setMinimumWidth(screenRect.width());
            gestureOverlay.setMinimumHeight(screenRect.height());
            gestureOverlay.setVisibility(View.VISIBLE);
            gestureOverlay.invalidate();
        }else{
            setHeight(screenRect.height());
            setWidth(screenRect.width());
            showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, screenRect.left, screenRect.top);
        }
    }

    /**
     * These static accessors let listener classes read the mode, the points and the action
     * listener.
     */
    public static int getWindowMode(GestureWindow paramGestureWindow)
    {
        return paramGestureWindow.mode;
    }

    /**
     * Fills the shared buffer from the strokes through copyPoints.
     */
    public static void loadPoints(GestureWindow paramGestureWindow,ArrayList<GestureStroke> strokes)
    {
        paramGestureWindow.copyPoints(strokes);
    }

    /**
     * Copies the interleaved x,y floats of each stroke as truncated shorts, ends each stroke with
     * (short)0xFFFF, 0 and the whole list with three (short)0xFFFF. Example: strokes with 4 and 6
     * values fill slots 0-3, separator 4-5, 6-11, separator 12-13, terminator 14-16. Copying stops
     * at 2000 values, so j ends at most 2002 and the terminator always fits. Null strokes give
     * only the terminator.
     */
    private void copyPoints(ArrayList<GestureStroke> strokes){
        short[] points = this.points;
        int j = 0;
        if(strokes != null){
            for(int i=0;i<strokes.size();i++){
                final GestureStroke stroke = strokes.get(i);
                for(int k=0;k<stroke.points.length && j< 2000;k++, j++){
                    points[j] = (short)stroke.points[k];
                }
                if(j>2000)break;
                points[j] = (short)0xFFFF;
                points[j+1] = (short)0;
                j+=2;
            }
        }
        if(j<=2002){
            points[j] = (short)0xFFFF;
            points[j+1] = (short)0xFFFF;
            points[j+2] = (short)0xFFFF;
        }
    }

    public static GestureWindow$GestureActionListener getActionListener(GestureWindow paramGestureWindow) {
        return paramGestureWindow.actionListener;
    }

    /**
     * Returns the buffer itself, so the next loadPoints overwrites what a caller holds.
     */
    public static short[] getPoints(GestureWindow paramGestureWindow){
        return paramGestureWindow.points;
    }
}
