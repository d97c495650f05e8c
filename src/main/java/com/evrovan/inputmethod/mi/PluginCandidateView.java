package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.CandidateLongPressListener;
import unnamed.PluginInfo;

/**
 * A row of plugin items; pluginList and itemRects share one index. A long press on an item goes
 * to the listener (CandidateLongPressListener) and suppresses the click that would follow it.
 */
public class PluginCandidateView extends View {

	public static interface PluginCandidateViewListener {
		public void onItemLongPressed(int index, PluginInfo info);
	}

	private List pluginList = new ArrayList();
	private List<RectF> itemRects = new ArrayList<RectF>();
	/**
	 * Stays null until set; a long press then only suppresses the click.
	 */
	private PluginCandidateViewListener listener;
	private boolean suppressClick;
	private GestureDetector gestureDetector;

	public PluginCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new CandidateLongPressListener(this));
	}

	public static List<RectF> getItemRects(PluginCandidateView view) {
		return view.itemRects;
	}

	public static PluginCandidateViewListener getPluginCandidateViewListener(PluginCandidateView view) {
		return view.listener;
	}

	public static List getPluginList(PluginCandidateView view) {
		return view.pluginList;
	}

	public static boolean setSuppressClick(PluginCandidateView view, boolean suppress) {
		return view.suppressClick = suppress;
	}

	/**
	 * Each touch starts unsuppressed; the release clicks unless a long press came in between.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			suppressClick = false;
		}
		gestureDetector.onTouchEvent(me);
		if (me.getAction() == MotionEvent.ACTION_UP && !suppressClick) {
			performClick();
		}
		return true;
	}
}
