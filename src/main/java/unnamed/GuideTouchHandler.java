/*
 * Works only while the guide's dismiss window shows. It filters touches by press length and remaps
 * their coordinates onto the highlighted area. It then routes them to the keyboard or a candidate
 * view, chosen by the step's action type. On release it closes the window and moves the guide on.
 * The per-step values come from the lists GuideActionLoader fills, indexed by the current step.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.Guide;

public class GuideTouchHandler implements View.OnTouchListener {

	final Guide guide;
	public GuideTouchHandler(Guide parent_activity) {
		guide = parent_activity;
	}
	/**
	 * Always returns true, so every touch is consumed here whether or not it is forwarded.
	 * getDismissWindow must be non-null, because isShowing is called on it first.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		Guide.logMessage(guide,
				Guide.getHighlightArea(guide).left
						+ ","
						+ Guide.getHighlightArea(guide).top
						+ " focus listener on touch : x = "
						+ e.getX()
						+ "       y = "
						+ e.getY()
						+ "          "
						+ e.getAction()
						+ "   "
						+ e.getDownTime()
						+ "    " + e.getEventTime());
		if (Guide.getDismissWindow(guide).isShowing()) {
			// On steps that are not long-press steps, a long hold is blocked. On action type 0 the
			// pending key and candidate presses are cancelled, and a release shows the short-press
			// toast.
			if (!Guide.isLongPressFocus(guide)) {
				// a press held longer than 800 ms counts as a long press
				if (e.getEventTime() - e.getDownTime() > 800L) {
					if (Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 0) {
						Guide.logMessage(guide, "not allow long press, cancle touch event");

						Guide.getKeyboardView(guide).cancelInput();
						Guide.getCandidateContainer(guide).getGridCandidateView()
								.resetPressState();
						Guide.getCandidateContainer(guide).getTabCandidateView()
								.resetPressState();
					}
					if (e.getAction() == MotionEvent.ACTION_UP) {
						guide.showFocusTip();
						guide.showToast(R.string.guide_short_press,
								Toast.LENGTH_SHORT);
					}
					return true;
				}

			} else {
				// On long-press steps, a release under 800 ms is cancelled and not forwarded, so
				// only a held press reaches the views.
				if (Guide.isLongPressFocus(guide)
						&& e.getEventTime() - e.getDownTime() < 800L) {
					if (e.getAction() == MotionEvent.ACTION_UP) {
						guide.showFocusTip();
						Guide.getKeyboardView(guide).cancelInput();
						Guide.getCandidateContainer(guide).getGridCandidateView()
								.resetPressState();
						Guide.getCandidateContainer(guide).getTabCandidateView()
								.resetPressState();
						return true;
					}
				}
			}

			// Coordinates outside a box the size of the highlight are shifted by its left and top,
			// and the rest snap to its centre. Example: highlight (100, 200, 300, 260) is 200 by
			// 60, so (50, 30) becomes (200, 230) and (250, 30) becomes (350, 230).
			int eventX = (int) e.getX();
			int eventY = (int) e.getY();
			if (eventX < 0 || eventX > Guide.getHighlightArea(guide).right - Guide.getHighlightArea(guide).left
					|| eventY < 0 || eventY > Guide.getHighlightArea(guide).bottom - Guide.getHighlightArea(guide).top) {
				e.setLocation(eventX + Guide.getHighlightArea(guide).left,
						eventY + Guide.getHighlightArea(guide).top);
			} else {
				e.setLocation((Guide.getHighlightArea(guide).left + Guide.getHighlightArea(guide).right) / 2,
						(Guide.getHighlightArea(guide).top + Guide.getHighlightArea(guide).bottom) / 2);
			}
			switch (e.getAction()) {

				case MotionEvent.ACTION_UP: {

					// Target 32 also passes the release to the keyboard. Hint 1 refreshes the
					// display and returns early, which skips the dismissal below.
					Guide.setFocused(guide, true);
					if (Guide.getActionTargets(guide).get(Guide.getStepIndex(guide)) == 32) {
						Guide.getKeyboardView(guide).onTouchEvent(e);
					}
					if (Guide.getHints(guide).get(Guide.getStepIndex(guide)) == 1) {
						Guide.refreshOnDisplay(guide);
						return true;
					}
				}
				// an up event is then dispatched like a down event

				case MotionEvent.ACTION_DOWN: {
					guide.hideFocusTip();
					// Action types other than 0, 1, 2, 4 and 5 reach no view.
					if (Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 0) {
						Guide.getKeyboardView(guide).onTouchEvent(e);
					} else if (Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 1) {
						Guide.getCandidateContainer(guide).getGridCandidateView()
								.onTouchEvent(e);
					} else if (Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 2) {
						Guide.getCandidateContainer(guide).getTabCandidateView()
								.onTouchEvent(e);
					} else if (Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 4
							|| Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 5) {
						Guide.getKeyboardView(guide).onTouchEvent(e);
					}
					break;
				}

				default:
					break;
			}

			if (e.getAction() == MotionEvent.ACTION_UP
					&& Guide.getDismissWindow(guide) != null) {
				guide.hideFocusTip();
				Guide.getDismissWindow(guide).dismiss();
				// Type 5 closes the reference window. Otherwise param 1 starts the sequence, and
				// any other value triggers the next advance.
				if (Guide.getActionTypes(guide).get(Guide.getStepIndex(guide)) == 5) {
					if (Guide.getReferenceWindow(guide).isShowing()) {
						Guide.getReferenceWindow(guide).dismiss();
					}
				} else if (Guide.getActionParams(guide).get(Guide.getStepIndex(guide)) == 1) {
					Guide.startSequence(guide);
				} else {
					Guide.triggerAdvance(guide);
				}

			}
		}
		return true;
	}
}
