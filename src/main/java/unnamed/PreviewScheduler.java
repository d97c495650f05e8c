/*
 * Runs one delayed preview action for a CandidatePreviewPopup by posting itself to this Handler.
 * schedule records the action and its arguments and posts; cancel removes the post; run performs
 * the show, dismiss or update and clears the pending flag. A new schedule overwrites the stored
 * action, so the popup cancels first.
 */
package unnamed;

import android.os.Handler;
import android.view.Gravity;

class PreviewScheduler extends Handler implements Runnable {

	static final int SHOW = 1;
	static final int DIMISS = 2;
	static final int UPDATE_POS_SIZE = 3;
	
	
	private int mode; // {SHOW, DIMISS, UPDATE}
	private int[] position = new int[2];
	private int argX, argY;
	private boolean pending = false;
	final CandidatePreviewPopup owner;

	PreviewScheduler(CandidatePreviewPopup host) {
		owner = host;
	}
	
	public void schedule(long delay, int mode, int[] location, int argX, int argY) {
		this.mode   = mode;
		// The location is copied, so the caller may reuse its array; a dismiss never reads it, so
		// it may be null.
		if (DIMISS != mode) {
			position[0] = location[0];
			position[1] = location[1];
		}
		this.argX = argX;
		this.argY = argY;
		postDelayed(this, delay);
		pending = true;
	}

	public boolean isPending() {
		return pending;
	}
	
	/**
	 * Returns true only if an action was pending and has now been removed.
	 */
	public boolean cancel() {
		boolean success = false;
		if (pending) {
			pending = false;
			removeCallbacks(this);
			success = true;
		}
		return success;
	}

	public int getMode() {
		return mode;
	}
	
	/**
	 * The y is shifted by getWindowYOffset when the action runs, not when it was scheduled. run is
	 * also called directly by the popup to flush a cancelled action.
	 */
	public void run() {
		switch (mode) {
		case SHOW:
			owner.showAtLocation(
					owner.anchor, 
					Gravity.LEFT + Gravity.TOP, 
					position[0], 
					position[1] + owner.getWindowYOffset()
					);
			break;
		case DIMISS:
			owner.dismiss();
			break;
		case UPDATE_POS_SIZE:
			owner.update(
					position[0], 
					position[1] + owner.getWindowYOffset(), 
					argX, 
					argY
					);
			break;
		}
		pending = false;
	}
}
