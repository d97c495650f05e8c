/*
 * Runs the guide's tutorial steps on this Handler's thread, dispatching on message.what and often
 * on arg1, and reading and changing the Guide's state through its static accessors. Several cases
 * act only while Guide.isRunning is true. Messages chain: what 10 with arg1 109 moves to the next
 * chapter and posts what 4 after 2300 ms, and what 4 calls advanceChapter. What 5 places the
 * dismiss window over the current step's target and then passes control to scheduleStepMessages or
 * showFocusTip.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.settings.guide.Guide;

public class GuideHandler extends Handler {
    public GuideHandler(Guide guide) {
        super();
        owner = guide;
    }

    /**
     * A what value not listed below is ignored, and so is an arg1 that an inner switch does not
     * list.
     */
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                owner.initPreferences();
                break;
            }
            case 1: {
                // The tip title comes from the current chapter index, which must be within the
                // titles array.
                Guide.getReferenceText(owner).setVisibility(View.GONE);
                Guide.getTipsText(owner).setText(Guide.getTitles(owner)[Guide.getChapterIndex(owner)]);
                owner.showBlinkSequence();
                break;
            }
            // What 2 copies text between the input field and the guide's reference string: arg1
            // 101 saves the field's current text, and 102 writes the saved text back into the
            // field.
            case 2: {
                switch (message.arg1) {
                    case 101: {
                        Guide.setReferenceString(owner, Guide.getInputField(owner).getText().toString());
                        break;
                    }
                    case 102: {
                        Guide.getInputField(owner).setText(Guide.getReferenceString(owner));
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (message.arg1) {
                    case 104: {
                        // The synthetic release has down time 0 and event time 1000 ms when the
                        // current step's action type is 4, otherwise 0, so that step's release
                        // lands a second after its press; both coordinates are fixed at 5.
                        MotionEvent motionevent = MotionEvent.obtain(0L, Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue() != 4 ? 0L : 1000L,
                                MotionEvent.ACTION_UP, 5F, 5F, 0);
                        // The event goes straight to the guide's touch listener as if it were on
                        // the focus text, and only while the guide runs and the dismiss window is
                        // showing.
                        if (Guide.isRunning && Guide.getDismissWindow(owner).isShowing()) {
                            Guide.getTouchListener(owner).onTouch(Guide.getFocusText(owner), motionevent);
                        }
                        break;
                    }
                    // arg1 103 sends the matching ACTION_DOWN at the same point, with both times
                    // at zero.
                    case 103: {
                        MotionEvent motionevent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 5F, 5F, 0);
                        if (Guide.isRunning && Guide.getDismissWindow(owner).isShowing()) {
                            Guide.getTouchListener(owner).onTouch(Guide.getFocusText(owner), motionevent);
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                if (Guide.isRunning) {
                    owner.advanceChapter();
                }
                break;
            }
            case 5: {
                // The guard needs focus, a ready window and no started flag. The views, chapter
                // and window ready flags are cleared before any placement, so a repeated what 5
                // fails the guard.
                if (Guide.isFocused(owner) && Guide.isWindowReady(owner) && !Guide.isStarted(owner)) {
                    Guide.setViewsReady(owner, false);
                    Guide.setChapterReady(owner, false);
                    Guide.setWindowReady(owner, false);
                    // Only action types 1 and 2 are placed, and any other type just keeps the
                    // cleared flags. The window takes the size of computeRect for the step's type
                    // and target. Touchable flag 1 makes it untouchable and schedules the step
                    // messages; any other flag keeps it touchable and shows the focus tip.
                    if (Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue() == 1) {
                        if (((Integer) Guide.getTouchableFlags(owner).get(Guide.getStepIndex(owner))).intValue() == 1) {
                            Guide.getDismissWindow(owner).setTouchable(false);
                            Guide.setHighlightArea(owner, owner.computeRect(Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue(), Guide.getActionTargets(owner).get(Guide.getStepIndex(owner)).intValue()));
                            Guide.getDismissWindow(owner).setHeight(Guide.getHighlightArea(owner).bottom - Guide.getHighlightArea(owner).top);
                            Guide.getDismissWindow(owner).setWidth(Guide.getHighlightArea(owner).right - Guide.getHighlightArea(owner).left);
                            // Type 1 uses x = startX + left and y = top + startY - screenWidth/8 +
                            // 40 * density, the same at both touchable settings. With width 480,
                            // density 1.5, top 100 and startY 50, y is 100 + 50 - 60 + 60 = 150.
                            Guide.getDismissWindow(owner).showAtLocation(Guide.getInputField(owner), Gravity.NO_GRAVITY, Guide.getStartX(owner) + Guide.getHighlightArea(owner).left, (int) ((Guide.getHighlightArea(owner).top + Guide.getStartY(owner)) - (float) (Guide.getScreenWidth(owner) / 8) + (40F * Guide.getScreenDensity(owner))));
                            Guide.setFocused(owner, false);
                            owner.scheduleStepMessages();
                        } else {
                            Guide.getDismissWindow(owner).setTouchable(true);
                            Guide.setHighlightArea(owner, owner.computeRect(Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue(), Guide.getActionTargets(owner).get(Guide.getStepIndex(owner)).intValue()));
                            Guide.getDismissWindow(owner).setHeight(Guide.getHighlightArea(owner).bottom - Guide.getHighlightArea(owner).top);
                            Guide.getDismissWindow(owner).setWidth(Guide.getHighlightArea(owner).right - Guide.getHighlightArea(owner).left);
                            Guide.getDismissWindow(owner).showAtLocation(Guide.getInputField(owner), Gravity.NO_GRAVITY, Guide.getStartX(owner) + Guide.getHighlightArea(owner).left, (int) ((Guide.getHighlightArea(owner).top + Guide.getStartY(owner)) - (float) (Guide.getScreenWidth(owner) / 8) + (40F * Guide.getScreenDensity(owner))));
                            Guide.setFocused(owner, false);
                            owner.showFocusTip();
                        }
                    } else if (Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue() == 2) {
                        if (((Integer) Guide.getTouchableFlags(owner).get(Guide.getStepIndex(owner))).intValue() == 1) {
                            Guide.getDismissWindow(owner).setTouchable(false);
                            Guide.setHighlightArea(owner, owner.computeRect(Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue(), Guide.getActionTargets(owner).get(Guide.getStepIndex(owner)).intValue()));
                            Guide.getDismissWindow(owner).setHeight(Guide.getHighlightArea(owner).bottom - Guide.getHighlightArea(owner).top);
                            Guide.getDismissWindow(owner).setWidth(Guide.getHighlightArea(owner).right - Guide.getHighlightArea(owner).left);
                            // Type 2 moves x right by a seventh of the screen width (480 / 7 = 68
                            // by integer division) and takes y from the guide's last position, not
                            // from the highlight top.
                            Guide.getDismissWindow(owner).showAtLocation(Guide.getInputField(owner), Gravity.NO_GRAVITY, (Guide.getStartX(owner) + Guide.getHighlightArea(owner).left) + Guide.getScreenWidth(owner) / 7, Guide.getLastPosition(owner));
                            Guide.setFocused(owner, false);
                            owner.scheduleStepMessages();
                        } else {
                            Guide.getDismissWindow(owner).setTouchable(true);
                            Guide.setHighlightArea(owner, owner.computeRect(Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue(), Guide.getActionTargets(owner).get(Guide.getStepIndex(owner)).intValue()));
                            Guide.getDismissWindow(owner).setHeight(Guide.getHighlightArea(owner).bottom - Guide.getHighlightArea(owner).top);
                            Guide.getDismissWindow(owner).setWidth(Guide.getHighlightArea(owner).right - Guide.getHighlightArea(owner).left);
                            Guide.getDismissWindow(owner).showAtLocation(Guide.getInputField(owner), Gravity.NO_GRAVITY, (Guide.getStartX(owner) + Guide.getHighlightArea(owner).left) + Guide.getScreenWidth(owner) / 7, Guide.getLastPosition(owner));
                            Guide.setFocused(owner, false);
                            owner.showFocusTip();
                        }
                    }
                } else if (Guide.getActionTypes(owner).get(Guide.getStepIndex(owner)).intValue() == 0 || Guide.isStarted(owner)) {
                    Guide.setViewsReady(owner, false);
                    Guide.setChapterReady(owner, false);
                    Guide.setWindowReady(owner, false);
                }
                break;
            }
            case 6: {
                // What 6 shows message.obj's text at (arg1, arg2). Half the screen width applies
                // only to this show, and -2, the wrap-content layout value, is restored for later
                // shows. The text and width are set even when the guide is not running.
                Guide.getMessageText(owner).setText(message.obj.toString());
                Guide.getMessageWindow(owner).setWidth(Guide.getScreenWidth(owner) / 2);
                if (Guide.isRunning) {
                    Guide.getMessageWindow(owner).showAtLocation(Guide.getInputField(owner), Gravity.NO_GRAVITY, message.arg1, message.arg2);
                }
                Guide.getMessageWindow(owner).setWidth(-2);
                break;
            }
            case 7: {
                // What 7 reads the Rect as packed values, not corners: right is the width, bottom
                // the height, and left and top the position. For example (10, 20, 300, 40) gives a
                // 300 by 40 window at (10, 20).
                Rect rect = (Rect) message.obj;
                Guide.getDismissWindow(owner).setWidth(rect.right);
                Guide.getDismissWindow(owner).setHeight(rect.bottom);
                if (Guide.isRunning) {
                    Guide.getDismissWindow(owner).showAtLocation(Guide.getInputField(owner), Gravity.NO_GRAVITY, rect.left, rect.top);
                }
                break;
            }
            // What 8 and 9 dismiss the dismiss window and the message window, and isShowing is
            // checked first so a hidden window is left alone.
            case 8: {
                if (Guide.getDismissWindow(owner).isShowing()) {
                    Guide.getDismissWindow(owner).dismiss();
                }
                break;
            }
            case 9: {
                if (Guide.getMessageWindow(owner).isShowing()) {
                    Guide.getMessageWindow(owner).dismiss();
                }
                break;
            }
            case 10: {
                // arg1 105 to 108 each show one kind of tip, and 109 ends the chapter.
                switch (message.arg1) {
                    case 108: {
                        owner.showFunctionTip();
                        break;
                    }
                    case 107: {
                        owner.showSymbolTip();
                        break;
                    }
                    case 105: {
                        owner.showCandidateTip();
                        break;
                    }
                    case 106: {
                        owner.showInputTip();
                        break;
                    }
                    case 109: {
                        // The chapter index moves on even when the guide has stopped; only the
                        // reference view and the delayed what 4 depend on isRunning.
                        Guide.nextChapterIndex(owner);
                        if (Guide.isRunning) {
                            owner.showReference();
                            Guide.getHandler(owner).sendEmptyMessageDelayed(4, 2300L);
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                // What 11 shows the reference view without moving to a new chapter.
                if (Guide.isRunning) {
                    owner.showReference();
                }
                break;
            }
        }
    }

    final Guide owner;
}
