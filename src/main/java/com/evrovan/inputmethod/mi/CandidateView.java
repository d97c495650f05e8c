/*
 * Base candidate view holding a label, an index, and highlight, position and measurement flags;
 * its animation and observer callbacks do nothing.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.PushAnimationHelper;

public class CandidateView extends View implements Animation.AnimationListener, Observer {

	public String label;
	public int index = 2;

	protected boolean highlighted;
	protected int position;
	/**
	 * Static, so one updater is shared by every CandidateView, and it stays null until the setter
	 * is called.
	 */
	protected static FocusPositionUpdater focusPositionUpdater = null;
	/**
	 * Stored through setUpdateWhenUp and setMeasureEarlier; nothing in this class reads them.
	 */
	protected boolean updateWhenUp; 
	protected boolean measureEarlier; 

	protected Rect bounds = null;
	protected Canvas canvas = null;
	protected PushAnimationHelper renderer = null;

	public CandidateView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}
	
	public static interface FocusPositionUpdater {
		public void updateFocusPosition(Vector paramVector,
				int paramInt);
	}

	@Override
	public void onAnimationEnd(Animation animation) {	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	/**
	 * Calling this on any instance replaces the updater for all instances.
	 */
	public void setFocusPositionUpdater(FocusPositionUpdater updater) {
		CandidateView.focusPositionUpdater = updater;
	}

	public void setMeasureEarlier(boolean measureEarlier) {
		this.measureEarlier = measureEarlier;
	}
    
	public void setUpdateWhenUp(boolean updateWhenUp) {
		this.updateWhenUp = updateWhenUp;
	}	
	
	
	@Override
	public void update(Observable observable, Object data) {
		
	}
}
