/*
 * Draws a keyboard of KeyInfo keys into bitmaps from keyboardBuffer and turns touches into calls
 * on a KeyboardView$OnKeyboardActionListener. onTouchEvent reduces multi-pointer input to
 * single-pointer events for dispatchTouch, which finds the key with getNearestKey, keeps down,
 * move and up state in shared fields (downKey, pendingKey, currentKey, multi-tap), posts delayed
 * handler messages 3 and 4, and on release reports a key through handleKey or dispatchKey. Redraws
 * go through invalidateKey or invalidateAll, which grow dirtyRect before drawKeyboardBuffer
 * repaints; onDraw then calls keyboardBuffer.draw. setKeyboard supplies the key array and the slop
 * and gesture thresholds the touch code reads.
 */
package com.sohu.inputmethod.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.engine.KeyCode;
import com.sohu.inputmethod.settings.guide.Guide;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import unnamed.CandidatePreviewPopup;
import unnamed.KeyInfo;
import unnamed.KeyRepeatHandler;
import unnamed.KeyboardAnimationListener;
import unnamed.LabelLayout;
import unnamed.MotionVelocityTracker;
import unnamed.PushAnimationHelper;
import unnamed.SwipeGestureListener;
import unnamed.TextStyle;

public abstract class KeyboardView extends View {
    /**
     * Passed as the nearby-codes array with code -5 when a repeated multi-tap first removes the
     * character the previous tap produced.
     */
    private static final int[] DELETE_KEY_CODES = {-5};
    private static final int[] LONG_PRESSABLE_STATE = {android.R.attr.state_long_pressable};
    /**
     * Length of nearbyKeys and of the codes array handleKey builds, so at most this many candidate
     * codes are collected per touch.
     */
    private static int MAX_NEARBY_KEYS = 12;
    private int downX;
    private int downY;
    /**
     * When false, getNearestKey computes no distances and only accepts a key that contains the
     * touch point.
     */
    private boolean proximityCorrection;
    private long downTime;
    /**
     * Set only on ACTION_DOWN; each later hold-time update adds the time elapsed since this
     * moment.
     */
    private long lastEventTime;
    /**
     * Key the finger held before sliding to downKey, or -1; ACTION_UP uses it to decide whether to
     * go back to firstX and firstY.
     */
    private int previousKey;
    /**
     * Touch point of the down, replaced by the last point on the old key when a touch-mode-1 slide
     * moves to another key.
     */
    private int firstX;
    private int firstY;
    private KeyInfo currentKey;
    /**
     * Time spent on the previous key; ACTION_UP compares it with holdTime, the time spent on the
     * current downKey.
     */
    private long pressTimeAcc;
    private long holdTime;
    private GestureDetector gestureDetector;
    private boolean longPressHandled;
    /**
     * Last key passed to invalidateKey; drawKeyboardBuffer repaints only this key when the clip
     * fits inside it, then sets it back to null.
     */
    private KeyInfo previewKey;
    /**
     * True when dispatchTouch got an event built by onTouchEvent's pointer-count handling rather
     * than the raw event; read through isAltTouch.
     */
    private boolean altTouch;
    private boolean labelHidden;
    private float lastPointerX;
    private float lastPointerY;
    /**
     * Set by handleMultiTouch once the finger has moved beyond slop and a synthesized UP was sent
     * to View.onTouchEvent.
     */
    private boolean moveCancelled;
    private boolean multiTouchActive;
    /**
     * Set by handleRepeatKey; while true, ACTION_UP delivers currentKey through dispatchKey
     * instead of the key under the finger.
     */
    private boolean keyCancelled;
    private Drawable defaultBackground;
    /**
     * Index into downKey's extraVariants picked by drag direction in touch mode 2, -1 for the key
     * itself; lastChildIndex holds the previous choice so changes can be detected.
     */
    private int childIndex;
    private int lastChildIndex;
    /**
     * Key index and event time of the last handled key; updateMultiTap compares a new down against
     * them with a 700 window.
     */
    private int lastKeyIndex;
    /**
     * Which entry of the key's codes the multi-tap cycle is on; -1 means a new cycle whose first
     * tap sends no delete.
     */
    private int multiTapIndex;
    private long lastKeyTime;
    private boolean multiTapActive;
    /**
     * When set, onDraw repaints the buffer before drawing it; drawKeyboardBuffer clears it.
     */
    private boolean needsRedraw;
    private float keyboardLeft;
    private int keyboardTop;
    private float keySpacing;
    private int popupOffsetX;
    private int popupOffsetY;
    private KeyInfo[] keys;
    private KeyboardView$OnKeyboardActionListener listener;
    /**
     * Added to every raw y before key lookup, so touches are matched against keys shifted by this
     * amount.
     */
    private int verticalOffset;
    /**
     * Squared distance limit for proximity matching, computed by updateGestureThreshold; compared
     * with KeyInfo.distanceSquared results.
     */
    private int gestureThreshold;
    /**
     * Last touch point; dispatchTouch stores padding-adjusted key coordinates and handleMultiTouch
     * stores raw view coordinates.
     */
    private int lastTouchX;
    private int lastTouchY;
    private Keyboard keyboard;
    private int[] screenCoords;
    /**
     * Last shift state applied by setShiftState; starting at -1 makes the first call apply any
     * state, including 0.
     */
    private int lastIndex;
    private boolean previewEnabled;
    private boolean previewDelayed;
    private boolean keyEnabled;
    private boolean isQwerty;
    private boolean needMinorLabel;
    private boolean dianhuaEnabled;
    /**
     * Index of the key the current touch is on, -1 when none; most touch paths check it against
     * keys.length before indexing.
     */
    private int downKey;
    private int lastKey;
    /**
     * Non -1 when a key was already delivered during the press (a held sticky key) or set from
     * outside; ACTION_UP then delivers nothing more.
     */
    private int pendingKey;
    private final Rect clipRect;
    /**
     * Scratch buffer for getLocationOnScreen, kept apart from screenCoords, which holds the
     * computed popup position.
     */
    private int[] screenLocation;
    private MotionVelocityTracker gestureTracker;
    /**
     * Never changed in this class; other code reads it through isPreviewAllowed.
     */
    private boolean showKeyPreview;
    private int lastPointerCount;
    /**
     * True after onTouchEvent turned a second pointer's down into an up plus down; later
     * single-pointer events are swallowed until an ACTION_UP clears it.
     */
    private boolean swiping;
    /**
     * Pointer index currently driving input; a POINTER_UP for this index delivers the key, any
     * other index ends swiping.
     */
    private int swipePointer;
    /**
     * Squared movement limit for handleMultiTouch, set to (keyboard width / 7) squared by
     * setKeyboard; before that Integer.MAX_VALUE keeps ordinary moves under it.
     */
    private int slop;
    /**
     * Squared distances kept sorted alongside the codes array that getNearestKey fills, so both
     * arrays shift together.
     */
    private int[] nearbyKeys;
    /**
     * Reused for the one-character multi-tap label, so a returned label is overwritten by the next
     * getKeyLabel call.
     */
    private StringBuilder labelBuffer;
    /**
     * Union of view areas to repaint into the buffer; emptied after each full pass of
     * drawKeyboardBuffer.
     */
    private Rect dirtyRect;
    private Canvas drawBuffer;
    private boolean inAnimation;
    private Canvas previewCanvas;
    private Paint labelPaint;
    /**
     * Makes the very first schedulePreviewHide call use a 150 delay instead of the key's own
     * value.
     */
    private boolean firstPreview;
    private boolean drawn;
    /**
     * Receives what-codes 3 and 4 posted with delays by dispatchTouch and removed on release,
     * cancel and gesture.
     */
    Handler handler;
    private Animation.AnimationListener animationListener;
    private Context context;
    private CandidatePreviewPopup previewPopup;
    private View popupParent;
    private Paint paint;
    /**
     * Padding of the default key background, used to centre icons and labels inside each key.
     */
    private Rect paddingRect;
    private float fontScale;
    private float density;
    /**
     * Read from outside through getLongPressTimeout.
     */
    private int longPressTimeout;
    /**
     * Supplies the bitmaps drawKeyboardBuffer paints into and draws them in onDraw; released and
     * recreated lazily.
     */
    private PushAnimationHelper keyboardBuffer;
    /**
     * Animation id consumed by the next setKeyboard with a new keyboard; any touch event the
     * gesture detector does not take clears it.
     */
    private int pendingAnimation;
    /**
     * Looked up in the constructor; null when lookup failed, in which case the pointer getters
     * fall back to primary-pointer values.
     */
    private Method getPointerCountMethod;
    private Method getXMethod;
    private Method getYMethod;

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.keyboard = null;
        this.screenCoords = new int[2];
        this.lastIndex = -1;
        this.previewEnabled = true;
        this.previewDelayed = false;
        this.keyEnabled = true;
        this.isQwerty = true;
        this.needMinorLabel = false;
        this.dianhuaEnabled = true;
        this.downKey = -1;
        this.lastKey = -1;
        this.pendingKey = -1;
        this.clipRect = new Rect(0, 0, 0, 0);
        this.screenLocation = new int[2];
        this.gestureTracker = new MotionVelocityTracker(null);
        this.showKeyPreview = true;
        this.lastPointerCount = 1;
        this.swiping = false;
        this.swipePointer = -1;
        this.slop = Integer.MAX_VALUE;
        this.nearbyKeys = new int[MAX_NEARBY_KEYS];
        this.labelBuffer = new StringBuilder(1);
        this.dirtyRect = new Rect();
        this.drawBuffer = new Canvas();
        this.inAnimation = false;
        this.previewCanvas = new Canvas();
        this.labelPaint = new TextPaint(5);
        this.firstPreview = true;
        this.drawn = false;
        this.handler = new KeyRepeatHandler(this);
        this.animationListener = new KeyboardAnimationListener(this);
        this.context = context;
        this.previewPopup = new CandidatePreviewPopup(context, this, MeasureSpec.AT_MOST);
        this.popupParent = this;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paddingRect = new Rect(0, 0, 0, 0);
        this.fontScale = 1.0F;
        this.density = this.getResources().getDisplayMetrics().density;
        // Scales with display density and is truncated to int: 500 at density 1.0, 1000 at 2.0.
        this.longPressTimeout = (int)(500.0F * this.density);
        // Starts with no multi-tap cycle and no last key, so the first press cannot count as a
        // repeat.
        this.resetInputState();
        // Must run before any touch, since dispatchTouch calls gestureDetector.onTouchEvent
        // without a null check.
        this.initGestureDetector();
        this.keyboardBuffer = new PushAnimationHelper(context);
        this.keyboardBuffer.setTag("KeyboardView");
        this.pendingAnimation = 0;
        // pointer methods are looked up by reflection so older platforms still work
        try {
            this.getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
            // If a lookup throws, the remaining Method fields stay null; getPointerX, getPointerY
            // and getPointerCount then return the primary pointer's x, y and a count of 1.
            this.getXMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
            this.getYMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }

    }

    /**
     * Returns pointer index's x through the reflected getX(int); with no method, or when the call
     * throws one of the caught exceptions, it returns me.getX() and ignores index.
     */
    private float getPointerX(MotionEvent me, int index) {
        try {
            if(this.getXMethod != null) {
                return ((Float)this.getXMethod.invoke(me, new Object[]{Integer.valueOf(index)})).floatValue();
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (SecurityException e) {
        }

        return me.getX();
    }

    // Picks which of the key's extra variants a drag from the key centre points at.
    private int getSwipeDirection(int firstX, int firstY, int secondX, int secondY, KeyInfo[] keys) {
        // Returns -1 when there are no variants; otherwise 0 for an upward drag, 1 for left, 3 for
        // right and 2 for down or a short upward drag, as an index into keys.
        int swipeDirection = -1;
        if(keys == null) {
            return swipeDirection;
        } else {
            swipeDirection = 0;
            // Equal x values skip the division below, which would throw ArithmeticException on a
            // zero divisor.
            if(firstX != secondX) {
                // Integer division gives 0 exactly when |dy| < |dx|, so the drag is mostly
                // horizontal: dx 30, dy 20 gives 0 (horizontal), dx 20, dy 30 gives 1 (vertical).
                if(Math.abs(secondY - firstY) / Math.abs(secondX - firstX) == 0) {
                    if(firstX > secondX) {
                        swipeDirection = 1;
                    } else {
                        swipeDirection = 3;
                    }
                } else if((float)(firstY - secondY) > Environment.getFractionBaseDensity(this.context) * 50.0F) {
                    swipeDirection = 0;
                } else {
                    swipeDirection = 2;
                }
            } else if((float)(firstY - secondY) > Environment.getFractionBaseDensity(this.context) * 50.0F) {
                swipeDirection = 0;
            } else {
                swipeDirection = 2;
            }

            // A key with fewer variants than the chosen index gets -1, e.g. two variants and a
            // rightward drag (3).
            if(swipeDirection >= keys.length) {
                swipeDirection = -1;
            }

            return swipeDirection;
        }
    }

    /**
     * Same fallback as getPointerX: me.getY() when reflection is missing or fails.
     */
    private float getPointerY(MotionEvent me, int index) {
        try {
            if(this.getYMethod != null) {
                return ((Float)this.getYMethod.invoke(me, new Object[]{Integer.valueOf(index)})).floatValue();
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (SecurityException e) {
        }

        return me.getY();
    }

    /**
     * Returns the first candidate from keyboard.getNearbyKeys that contains (x, y); else, with
     * proximity correction on, the closest within gestureThreshold; else -1. A non-null allKeys
     * also receives candidate codes ordered by distance.
     */
    private int getNearestKey(int x, int y, int[] allKeys) {
        KeyInfo[] keys = this.keys;
        this.keyboard.isPrimaryActive();
        int primaryIndex = -1;
        int closestKey = -1;
        // One above the threshold so any key accepted below, whose distance is under the
        // threshold, replaces it.
        int closestKeyDist = this.gestureThreshold + 1;
        // Unused distance slots hold Integer.MAX_VALUE so any real distance sorts ahead of them.
        Arrays.fill(this.nearbyKeys, Integer.MAX_VALUE);
        int[] nearestKeyIndices = this.keyboard.getNearbyKeys(x, y);
        int keyCount = nearestKeyIndices.length;
        int[] codesArray = allKeys;

        for(int i = 0; i < keyCount; ++i) {
            KeyInfo key = keys[nearestKeyIndices[i]];
            int dist = 0;
            boolean isInside = key.containsPoint((float)x, (float)y);
            // A containing key returns at once, so codes of candidates after it are not collected
            // into allKeys.
            if(isInside) {
                primaryIndex = nearestKeyIndices[i];
                if(primaryIndex != -1) {
                    return primaryIndex;
                }
            }

            // Distance is computed only with proximity correction on; keys at or beyond the
            // squared threshold are skipped.
            if(this.proximityCorrection && (dist = key.distanceSquared(x, y)) < this.gestureThreshold || isInside) {
                int count = key.codes != null ? key.codes.length : 0;
                if(dist < closestKeyDist) {
                    closestKeyDist = dist;
                    closestKey = nearestKeyIndices[i];
                }

                if(codesArray != null) {
                    // Finds the first slot whose stored distance exceeds this key's, shifts later
                    // distances and codes right by the key's code count, then copies codes in from
                    // slot k, stopping once k + j reaches count.
                    for(int k = 0; k < this.nearbyKeys.length; ++k) {
                        if(this.nearbyKeys[k] > dist) {
                            if(k + count < this.nearbyKeys.length) {
                                System.arraycopy(this.nearbyKeys, k, this.nearbyKeys, k + count, this.nearbyKeys.length - k - count);
                            }

                            if(k + count < codesArray.length) {
                                System.arraycopy(codesArray, k, codesArray, k + count, codesArray.length - k - count);
                            }

                            for(int j = 0; j < count && k + j < count; ++j) {
                                codesArray[k + j] = key.codes[j];
                                this.nearbyKeys[k + j] = dist;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // No key contains the point, so the closest in-range key is returned, or -1 if none
        // qualified.
        if(primaryIndex == -1) {
            primaryIndex = closestKey;
        }

        return primaryIndex;
    }

    /**
     * Returns null when ThemeUtils has no drawable of the layout size, the drawable unchanged when
     * it has no bitmap, and otherwise the drawable after the key's labels are drawn into its
     * bitmap.
     */
    private Drawable createPreviewDrawable(KeyInfo key, LabelLayout layoutStyle) {
        BitmapDrawable previewBg = ThemeUtils.getBitmapDrawableBySize(layoutStyle.name, layoutStyle.width, layoutStyle.height);
        if(previewBg == null) {
            return null;
        } else {
            Bitmap bitmap = previewBg.getBitmap();
            if(bitmap == null) {
                return previewBg;
            } else {
                // Cleared to fully transparent first so nothing already in the bitmap shows under
                // the labels.
                bitmap.eraseColor(0);
                this.previewCanvas.setBitmap(bitmap);
                // labelPaint is shared, so skew is reset before each preview rendering.
                this.labelPaint.setTextSkewX(0.0F);
                this.drawKeyLabels(key, layoutStyle, this.labelPaint, this.previewCanvas, bitmap.getWidth(), bitmap.getHeight(), ThemeUtils.EMPTY_RECT);
                return previewBg;
            }
        }
    }

    private CharSequence toDisplayCase(CharSequence label) {
        // Uppercases short labels while the keyboard's primary key is active: "ab" becomes "AB",
        // but a 5-character label or one starting with an uppercase or non-letter is returned
        // unchanged. Needs a non-null keyboard.
        return (this.keyboard.isPrimaryKeyActive() && label != null && label.length() <= 4 && Character.isLowerCase(label.charAt(0))?label.toString().toUpperCase():label);
    }

    /**
     * Moves the preview popup with the finger, but only while it is already showing; it is never
     * opened here.
     */
    private void showPreviewAt(int keyIndex, int x, int y) {
        if(this.previewPopup != null) {
            if(this.previewPopup.isShowing()) {
                KeyInfo key = this.keys[keyIndex];
                int offsetUnit = (int)(1.0F * this.density);
                // Density below 1.0 (e.g. 0.75) truncates to 0, so the step is forced to 1 to keep
                // the divisions below valid.
                if(offsetUnit <= 0) {
                    offsetUnit = 1;
                }

                this.getLocationOnScreen(this.screenLocation);
                this.screenLocation[0] = (int)(this.screenLocation[0] + key.x - (float)((this.previewPopup.getWidth() - key.width) / 2));
                // Snaps the horizontal shift from the key-centred position to whole steps: with
                // step 2, start 100 and x - width / 2 = 107, the result is 100 + (7 / 2) * 2 =
                // 106.
                this.screenLocation[0] += (x - this.previewPopup.getWidth() / 2 - this.screenLocation[0]) / offsetUnit * offsetUnit;
                // Places the popup above the snapped touch point by its own height plus 80
                // density-scaled pixels.
                this.screenLocation[1] = y / offsetUnit * offsetUnit + this.screenLocation[1] - this.previewPopup.getHeight() - (int)(80.0F * this.density);
                this.previewPopup.updatePosition(0L, this.screenLocation, this.previewPopup.getWidth(), this.previewPopup.getHeight());
            }
        }
    }

    private void handleKeyAt(int keyIndex, int x, int y, long eventTime) {
        this.handleKey(keyIndex, x, y, eventTime, false);
    }

    /**
     * Does nothing for -1 or an index beyond keys. Otherwise sends subHint through onText, else
     * subLabel through onCommitText, else a code with nearby candidate codes through onKey; each
     * branch then calls onKeyCancel, and the key and time are recorded for multi-tap.
     */
    private void handleKey(int keyIndex, int x, int y, long eventTime, boolean longPress) {
        if(keyIndex != -1 && keyIndex < this.keys.length) {
            KeyInfo key = this.keys[keyIndex];
            if(key.subHint != null) {
                this.listener.onText(key.subHint);
                this.listener.onKeyCancel(-1);
            } else if(key.subLabel != null) {
                UpgradeDictionary.StatisticsData.getInstance(this.getContext()).commitTextCount++;
                this.listener.onCommitText(key.subLabel);
                this.listener.onKeyCancel(-1);
            } else {
                int i = key.getCode(0);
                // Every slot starts at -1 so unused positions in the candidate list read as no
                // code; getNearestKey fills the rest by distance.
                int[] codes = new int[MAX_NEARBY_KEYS];
                Arrays.fill(codes, -1);
                this.getNearestKey(x, y, codes);
                // Multi-tap: a repeat tap first sends delete (-5) to remove the previous choice,
                // then the code at multiTapIndex. With codes {a, b, c}, tap one sends a; a second
                // tap within 700 sends delete then b.
                if(this.multiTapActive) {
                    if(this.multiTapIndex != -1) {
                        this.listener.onKey(-5, DELETE_KEY_CODES, false);
                    } else {
                        this.multiTapIndex = 0;
                    }

                    // Keeps the index inside key.codes, falling back to the first code.
                    if(this.multiTapIndex < 0 || this.multiTapIndex >= key.codes.length) {
                        this.multiTapIndex = 0;
                    }

                    i = key.codes[this.multiTapIndex];
                }

                // Counts a statistic when the keyboard is not enabled and the key carries a
                // suggest level.
                if(!this.keyboard.enabled && this.keys[keyIndex].suggestLevel != KeyPool$SuggestLevel.NONE) {
                    UpgradeDictionary.StatisticsData.getInstance(this.getContext()).suggestKeyCount++;
                }

                this.listener.onKey(i, codes, longPress);
                this.listener.onKeyCancel(i);
            }

            // Recorded for text and commit keys too, so any handled key starts the 700 window
            // updateMultiTap checks.
            this.lastKeyIndex = keyIndex;
            this.lastKeyTime = eventTime;
        }
    }

    private void showPreviewFor(int keyIndex, KeyInfo keySelf) {
        this.showPreview(keyIndex, keySelf);
    }

    /**
     * Runs on each down. For a mirrored key with several codes, a tap on the same key within 700
     * of the last handled one advances the cycle (index 2 of 3 wraps to 0); otherwise -1 starts a
     * fresh cycle.
     */
    private void updateMultiTap(long eventTime, int keyIndex) {
        if(keyIndex != -1) {
            KeyInfo key = this.keys[keyIndex];
            int multiTapLen = 0;
            if(key.codes != null) {
                multiTapLen = key.codes.length;
            }

            if(key.mirrored && multiTapLen > 1) {
                this.multiTapActive = true;
                if(eventTime < this.lastKeyTime + 700L && keyIndex == this.lastKeyIndex) {
                    this.multiTapIndex = (this.multiTapIndex + 1) % key.codes.length;
                } else {
                    this.multiTapIndex = -1;
                }
            } else if(eventTime > this.lastKeyTime + 700L || keyIndex != this.lastKeyIndex) {
                this.resetInputState();
            }
        }

    }

    /**
     * Sets gestureThreshold to (1.4 × average of each key's shorter side plus gap) squared. Forty
     * keys with shorter side 60 and gap 10 average 70, giving 98 and a threshold of 9604.
     */
    private void updateGestureThreshold(Keyboard keyboard) {
        if(keyboard != null) {
            if(this.keys == null) {
                return;
            }

            KeyInfo[] keys = this.keys;
            int length = keys.length;
            int total = 0;

            for(int i = 0; i < length; ++i) {
                KeyInfo key = keys[i];
                total += Math.min(key.width, key.height) + key.gap;
            }

            // Leaves the previous threshold when there are no keys, which also avoids dividing by
            // zero, or when the sum is negative.
            if(total < 0 || length == 0) {
                return;
            }

            this.gestureThreshold = (int)(1.4F * (float)total / (float)length);
            this.gestureThreshold *= this.gestureThreshold;
        }

    }

    /**
     * The body is empty, so messages passed here are discarded.
     */
    static void logDebug(String msg) {
    }

    /**
     * Draws one label on the shared paint. Pressed keys are drawn at alpha 64 of 255, and text
     * size adds the keyboard's theme cell height when a keyboard is set.
     */
    private final void drawLabel(KeyInfo key, String label, TextStyle textStyle, float x, float y, Paint p, Canvas canvas, boolean shrinkLabel) {
        p.setColor(DarkModeUtils.getDarkModeColor(textStyle.textColor));
        if(key.pressed) {
            p.setAlpha(64);
        }

        if(this.keyboard != null) {
            p.setTextSize(textStyle.textSize + this.keyboard.getThemeCellHeight());
        } else {
            p.setTextSize(textStyle.textSize);
        }

        p.setTypeface(textStyle.typeface);
        p.setTextAlign(textStyle.align);
        // Moves y down by half of (size − descent) so the text sits roughly centred on the given
        // y; this is done before shrinking, so shrinking does not move the baseline.
        float textPaintHeight = (p.getTextSize() - p.descent()) / 2.0F;
        y += textPaintHeight;
        int shrink;
        if(shrinkLabel) {
            // Shrinks one step at a time until the text is narrower than key width minus 6; each
            // step sets textStyle.textSize minus the step count, without the theme cell height
            // added above.
            for(shrink = 1; p.measureText(label) >= (float)(key.width - 6); ++shrink) {
                p.setTextSize(textStyle.textSize - shrink);
            }
        }

        canvas.drawText(label, x, y, p);
        // Clears any shadow so later users of the shared paint do not inherit one.
        p.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
    }

    /**
     * Centres the layout box in the given area after padding and draws up to four labels (hint,
     * label, popupLabel, popupHint). With padding left 4, right 2, width 60 and layout width 50,
     * dx = (4 − 2 + 60 − 50) / 2 = 6.
     */
    private void drawKeyLabels(KeyInfo key, LabelLayout l, Paint p, Canvas canvas, int width, int height, Rect padding) {
        int dx = (padding.left - padding.right + width - l.width) / 2;
        int dy = (padding.top - padding.bottom + height - l.height) / 2;
        canvas.translate((float)dx, (float)dy);
        if(key.hint != null && l.labelVisible) {
            String label;
            // User symbol keys keep their hint as written; other keys go through toDisplayCase.
            if(Keyboard.isUserSymbolKey(key)) {
                label = key.hint.toString();
            } else {
                label = this.toDisplayCase(key.hint).toString();
            }

            // If the key has a minor label that will not be drawn (dianhua off and no minor label
            // requested), the main label moves to height × KeyPool.defaultRatio instead of its
            // layout y.
            if(this.dianhuaEnabled || this.needMinorLabel || key.label == null || !l.minorLabelVisible) {
                this.drawLabel(key, label, l.labelStyle, l.labelX, l.labelY, p, canvas, true);
            } else {
                this.drawLabel(key, label, l.labelStyle, l.labelX, (float)l.height * KeyPool.defaultRatio, p, canvas, true);
            }
        }

        if(key.label != null && l.minorLabelVisible && (this.dianhuaEnabled || this.needMinorLabel)) {
            if(this.keyboard != null) {
                // With a keyboard set, each secondary label is raised by the theme scale times the
                // layout height, rounded.
                this.drawLabel(key, key.label.toString(), l.minorLabelStyle, l.minorLabelX, l.minorLabelY - (float)Math.round(this.keyboard.getThemeScale() * (float)l.height), p, canvas, true);
            } else {
                this.drawLabel(key, key.label.toString(), l.minorLabelStyle, l.minorLabelX, l.minorLabelY, p, canvas, true);
            }
        }

        if(key.popupLabel != null && l.labelMidVisible) {
            if(this.keyboard != null) {
                this.drawLabel(key, key.popupLabel.toString(), l.labelMidStyle, l.labelMidX, l.labelMidY - (float)Math.round(this.keyboard.getThemeScale() * (float)l.height), p, canvas, true);
            } else {
                this.drawLabel(key, key.popupLabel.toString(), l.labelMidStyle, l.labelMidX, l.labelMidY, p, canvas, true);
            }
        }

        if(key.popupHint != null && l.labelDownVisible) {
            if(this.keyboard != null) {
                this.drawLabel(key, key.popupHint.toString(), l.labelDownStyle, l.labelDownX, l.labelDownY - (float)Math.round(this.keyboard.getThemeScale() * (float)l.height), p, canvas, true);
            } else {
                this.drawLabel(key, key.popupHint.toString(), l.labelDownStyle, l.labelDownX, l.labelDownY, p, canvas, true);
            }
        }

        // Undoes the translation so the caller's canvas offsets stay as they were.
        canvas.translate((float)(-dx), (float)(-dy));
    }

    /**
     * Marks the press as cancelled so ACTION_UP delivers currentKey through dispatchKey. When the
     * down key has a long-press key, that key becomes current, gets a preview if it has a hint or
     * icon, and its first code goes to onRelease. Always returns false.
     */
    private boolean handleRepeatKey(MotionEvent me) {
        if(this.downKey >= 0 && this.downKey < this.keys.length) {
            this.keyCancelled = true;
            KeyInfo key = this.keys[this.downKey];
            if(key.longPressKey != null) {
                this.currentKey = key.longPressKey;
                if(key.longPressKey.hint != null || key.longPressKey.iconOff != null || key.longPressKey.icon != null) {
                    this.showPreviewFor(this.downKey, key.longPressKey);
                }

                this.listener.onRelease(key.longPressKey.getCode(0));
            }

        }
        return false;
    }

    /**
     * Handles one single-pointer event in key coordinates (padding removed, verticalOffset added).
     * Returns false only when a touch-mode-2 drag falls back to no variant after the upward one;
     * otherwise true.
     */
    private boolean dispatchTouch(MotionEvent me, boolean fromMouse) {
        int touchX = (int)me.getX() - this.getPaddingLeft();
        int touchY = (int)me.getY() + this.verticalOffset - this.getPaddingTop();
        int action = me.getAction();
        long eventTime = me.getEventTime();
        // Null skips collecting candidate codes; only the key index is needed here.
        int keyIndex = this.getNearestKey(touchX, touchY, (int[]) null);
        this.altTouch = fromMouse;

        if(action == MotionEvent.ACTION_DOWN) {
            // The tracker is cleared on each down so it only holds movements of the current
            // gesture.
            this.gestureTracker.clear();
        }

        this.gestureTracker.addMovement(me);
        boolean disp = this.gestureDetector.onTouchEvent(me);

        // An event the gesture detector takes ends the press: the preview hide is scheduled and
        // pending messages 3 and 4 are dropped.
        if(disp) {
            this.schedulePreviewHide(-1);
            this.handler.removeMessages(3);
            this.handler.removeMessages(4);
            return true;
        }

        this.pendingAnimation = 0;

        // An event that lands on a key already reporting pressed cancels input and is not handled
        // further.
        if(keyIndex != -1 && this.keys[keyIndex].pressed) {
            this.cancelInput();
            return true;
        }

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.keyCancelled = false;
                this.longPressHandled = false;
                this.downX = touchX;
                this.downY = touchY;
                this.firstX = touchX;
                this.firstY = touchY;
                this.pressTimeAcc = this.holdTime = 0L;
                this.previousKey = -1;
                this.downKey = keyIndex;
                this.lastKey = keyIndex;
                this.downTime = me.getEventTime();
                this.lastEventTime = this.downTime;
                // Decides from the down time whether this tap continues a multi-tap cycle.
                this.updateMultiTap(eventTime, keyIndex);

                if(keyIndex >= 0 && keyIndex < this.keys.length) {
                    this.listener.onPress(keyIndex != -1 ? this.keys[keyIndex].getCode(0) : 0);

                    KeyInfo key = this.keys[keyIndex];
                    this.currentKey = key;
                    // The key changes state and is redrawn at once so the press shows before
                    // release.
                    key.toggleChecked();
                    this.invalidateKeyAt(keyIndex);
                    // With previewDelayed set, noPopup keys preview on down in any layout; without
                    // it, only on a qwerty layout.
                    if(this.previewDelayed) {
                        if(key.noPopup) {
                            this.showPreviewIfEnabled(keyIndex);
                        }
                    } else if(this.isQwerty && key.noPopup) {
                        this.showPreviewIfEnabled(keyIndex);
                    }

                    if(key == key.longPressKey) {
                        // keys that repeat while held
                        if(this.keys[keyIndex].sticky) {
                            Message msg;
                            // Delete (-5) and space (32) post message 3 with the key index after
                            // 400; other sticky keys are delivered immediately, marked pending so
                            // ACTION_UP does not deliver them again, and post message 3 with arg1
                            // -1.
                            if(this.keys[keyIndex].getCode(0) == -5) {
                                msg = this.handler.obtainMessage(3);
                                msg.arg1 = keyIndex;
                                this.handler.sendMessageDelayed(msg, 400L);
                            } else if(this.keys[keyIndex].getCode(0) == 32) {
                                msg = this.handler.obtainMessage(3);
                                msg.arg1 = keyIndex;
                                this.handler.sendMessageDelayed(msg, 400L);
                            } else {
                                this.pendingKey = keyIndex;
                                this.handleKeyAt(keyIndex, (int)key.x, (int)key.y, this.lastKeyTime);
                                msg = this.handler.obtainMessage(3);
                                msg.arg1 = -1;
                                this.handler.sendMessageDelayed(msg, 400L);
                            }
                        }
                    } else if(this.dianhuaEnabled || !KeyCode.isCapitalLatinCode(key.code)) {
                        // long press on keys with an alternate key
                        Message msg = this.handler.obtainMessage(4, me);
                        this.handler.sendMessageDelayed(msg, 800L);
                    }
                }

                // No variant is chosen at the start of a press.
                this.lastChildIndex = -1;
                this.childIndex = -1;
                break;
            case MotionEvent.ACTION_UP:
                // Pending messages are dropped first so no delayed action fires after the finger
                // lifts.
                this.handler.removeMessages(3);
                this.handler.removeMessages(4);

                // Ending on the down key adds the final hold time; ending elsewhere clears
                // multi-tap, records the down key as previous and moves its hold time into
                // pressTimeAcc.
                if(keyIndex == this.downKey) {
                    this.holdTime += eventTime - this.lastEventTime;
                } else {
                    this.resetInputState();
                    this.previousKey = this.downKey;
                    this.pressTimeAcc = this.holdTime + eventTime - this.lastEventTime;
                    this.holdTime = 0L;
                }

                // the finger stayed longer on the previous key, so use where it was
                if(this.holdTime < this.pressTimeAcc && this.previousKey != -1 && !this.keyCancelled) {
                    touchX = this.firstX;
                    touchY = this.firstY;
                }

                // Released on the same key the preview hides after that key's delay; otherwise the
                // delay is 0 (or 150 on the very first call).
                if(this.downKey == keyIndex) {
                    this.schedulePreviewHide(keyIndex);
                } else {
                    this.schedulePreviewHide(-1);
                }

                // Restores the down key's look if it is still marked checked.
                if(this.downKey >= 0 && this.downKey < this.keys.length && this.keys[this.downKey].checked) {
                    this.keys[this.downKey].release(true);
                    this.invalidateKeyAt(this.downKey);
                }

                // Nothing is delivered when a key was already sent during the press. A release on
                // the down key without cancel delivers it by index; any other release delivers
                // currentKey, which may be a long-press key, a slide variant or null (no
                // delivery).
                if(this.pendingKey == -1 && !this.longPressHandled) {
                    if(this.downKey == keyIndex && !this.keyCancelled) {
                        this.handleKeyAt(this.downKey, touchX, touchY, eventTime);
                        this.currentKey = null;
                    } else {
                        this.dispatchKey(this.currentKey);
                        this.currentKey = null;
                    }
                }

                this.invalidateKeyAt(keyIndex);
                this.pendingKey = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean stayedOnKey = false;
                // With no down key (for example after a slide cancel), the current key is adopted
                // and its hold time counted from the down.
                if(this.downKey == -1) {
                    this.downKey = keyIndex;
                    this.holdTime = eventTime - this.downTime;
                    this.lastChildIndex = -1;
                    this.childIndex = -1;
                } else if(keyIndex == this.downKey) {
                    this.holdTime += eventTime - this.lastEventTime;
                    stayedOnKey = true;
                    this.childIndex = -1;
                } else if(this.downKey >= 0 && this.downKey < this.keys.length) {
                    // Touch mode 1 slides the press to the new key: the old key becomes previous
                    // with its last point and time, is released and redrawn, and the new key is
                    // pressed with a zero hold time. Skipped while a key is pending.
                    if(this.keyboard.getTouchMode() == 1 && keyIndex != -1) {
                        if(this.pendingKey == -1) {
                            this.resetInputState();
                            this.previousKey = this.downKey;
                            this.firstX = this.lastTouchX;
                            this.firstY = this.lastTouchY;
                            this.pressTimeAcc = this.holdTime + eventTime - this.lastEventTime;
                            this.keys[this.downKey].releaseKey(false, true);
                            this.invalidateKeyAt(this.downKey);
                            this.keys[keyIndex].toggleChecked();
                            this.invalidateKeyAt(keyIndex);
                            this.downKey = keyIndex;
                            this.holdTime = 0L;
                        }

                        if(this.previewPopup.isShowing()) {
                            this.previewPopup.cancelScheduled();
                            this.previewPopup.dismiss();
                        }
                    } else if(this.keyboard.getTouchMode() == 2 && this.dianhuaEnabled) {
                        // Drag direction is measured from the down key's centre; integer width / 2
                        // and height / 2 round the centre down.
                        int keyCenterX = (int)(this.keys[this.downKey].x + (float)(this.keys[this.downKey].width / 2));
                        int keyCenterY = (int)(this.keys[this.downKey].y + (float)(this.keys[this.downKey].height / 2));
                        int previousChildIndex = this.childIndex;
                        // Only keys with stateCount 1 choose a variant; others keep the current
                        // childIndex.
                        if(this.keys[this.downKey].stateCount == 1) {
                            this.childIndex = this.getSwipeDirection(keyCenterX, keyCenterY, touchX, touchY, this.keys[this.downKey].extraVariants);
                        }

                        if(this.childIndex != -1) {
                            this.showPreviewAt(this.downKey, touchX, touchY);
                        } else if(previousChildIndex == 0) {
                            this.cancelInput();
                            this.downKey = -1;
                            this.currentKey = null;
                            return false;
                        }
                    }
                    stayedOnKey = false;
                }

                if(!stayedOnKey) {
                    // Leaving the down key drops pending message 4, so its delayed action does not
                    // fire.
                    this.handler.removeMessages(4);
                    if(this.keyboard.getTouchMode() == 1 && keyIndex != -1) {
                    }
                }

                // Each change of variant in touch mode 2 drops message 3, clears pendingKey so the
                // release delivers, sets currentKey to the variant or the key itself, and previews
                // the upward variant except on delete.
                if(this.keyboard.getTouchMode() == 2 && this.lastChildIndex != this.childIndex && this.dianhuaEnabled) {
                    this.handler.removeMessages(3);
                    this.pendingKey = -1;
                    this.currentKey = this.childIndex == -1?this.keys[this.downKey]:this.keys[this.downKey].extraVariants[this.childIndex];
                    if(this.childIndex == 0 && this.keys[this.downKey].getCode(0) != -5) {
                        this.showPreviewFor(this.downKey, this.currentKey);
                    }

                    this.lastChildIndex = this.childIndex;
                    UpgradeDictionary.StatisticsData.getInstance(this.getContext()).slideKeyCount++;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.cancelInput();
                break;
            default:
                break;
        }

        // Stored for the next move, which uses it as the old key's last point when a slide changes
        // key.
        this.lastTouchX = touchX;
        this.lastTouchY = touchY;
        return true;
    }

    /**
     * Static bridge that lets other classes run handleRepeatKey on a view.
     */
    public static boolean onTouchFromView(KeyboardView view, MotionEvent me) {
        return view.handleRepeatKey(me);
    }

    /**
     * Shows or moves the preview popup: background, size and position come from the key at
     * keyIndex, content from keySelf, which may be that key or its long-press key or a variant.
     */
    private void showPreview(int keyIndex, KeyInfo keySelf) {
        this.previewPopup.cancelScheduled();
        KeyInfo originalKey = this.keys[keyIndex];
        this.previewPopup.setBackgroundStyle(originalKey.popupBgStyle);
        Drawable popupIcon = this.getPreviewDrawable(keySelf);
        if(popupIcon != null) {
            this.previewPopup.setIconDrawable(popupIcon);
        } else {
            // keySelf's label style is used when set, otherwise the original key's.
            TextStyle labelStyle = keySelf.popupFgStyle.labelStyle != null?keySelf.popupFgStyle.labelStyle:originalKey.popupFgStyle.labelStyle;
            this.previewPopup.setTextStyle(labelStyle);
            // No drawable available, so text is tried next and the key's icon last.
            CharSequence previewText = this.getKeyLabel(keySelf);
            if(previewText != null) {
                this.previewPopup.setPreviewText(previewText.toString().trim());
            } else {
                popupIcon = keySelf.getIcon();
                if(popupIcon != null) {
                    this.previewPopup.setIconDrawable(popupIcon);
                }
            }
        }

        // Measure mode is switched only for updateSize (AT_MOST for mode 0, UNSPECIFIED otherwise)
        // and then restored, so other sizing keeps its previous mode.
        int oldMeasureMode = this.previewPopup.setMeasureMode(originalKey.popupFgStyle.mode == 0?MeasureSpec.AT_MOST:MeasureSpec.UNSPECIFIED);
        this.previewPopup.updateSize(originalKey.width, originalKey.height);
        this.previewPopup.setMeasureMode(oldMeasureMode);
        this.getLocationOnScreen(this.screenLocation);
        // Centres the popup on the key: view at x 0, key x 100 and width 60, popup width 80 gives
        // 100 − 10 = 90.
        this.screenCoords[0] = (int)(this.screenLocation[0] + originalKey.x - (float)((this.previewPopup.getWidth() - originalKey.width) / 2));
        // Above the key by the popup height, adjusted by the background style's iconIndex, the
        // theme cell width and the keyboard's preview offset.
        this.screenCoords[1] = (int)(this.screenLocation[1] + originalKey.y - (float)this.previewPopup.getHeight() + originalKey.popupBgStyle.iconIndex + this.keyboard.getThemeCellWidth() + this.keyboard.getPreviewOffset());
        if(this.previewPopup.isSizeChanged() && keySelf == originalKey) {
            this.previewPopup.showOrDismiss((long)originalKey.popupBgStyle.flags);
        }

        // Opens the popup when hidden, otherwise only repositions it.
        if(!this.previewPopup.isShowing()) {
            this.previewPopup.showAt(originalKey.popupBgStyle.paddingBottom, this.screenCoords);
        } else {
            this.previewPopup.updatePosition(0L, this.screenCoords, this.previewPopup.getWidth(), this.previewPopup.getHeight());
        }

    }

    /**
     * Delivers a KeyInfo not tied to an index, such as a long-press key or slide variant. Text
     * keys commit their subLabel, uppercased while isShiftLocked; other keys send key.code with no
     * nearby codes. Multi-tap state is then reset and the cancel flag cleared; null does nothing.
     */
    private void dispatchKey(KeyInfo key) {
        if(key != null) {
            int code;
            if(key.subHint != null) {
                this.listener.onText(key.subHint);
                this.listener.onKeyCancel(-1);
            } else if(key.subLabel != null) {
                UpgradeDictionary.StatisticsData.getInstance(this.getContext()).commitTextCount++;
                if(this.isShiftLocked()) {
                    this.listener.onCommitText(key.subLabel.toString().toUpperCase());
                } else {
                    this.listener.onCommitText(key.subLabel);
                }

                this.listener.onKeyCancel(-1);
            } else {
                code = key.code;
                this.listener.onKey(code, (int[])null, false);
                this.listener.onKeyCancel(code);
            }

            this.resetInputState();
            this.keyCancelled = false;
        }

    }

    /**
     * Watches raw movement while several pointers are down. A move beyond slop sends one
     * synthesized UP at the last point to View's own onTouchEvent, bypassing this class's
     * override; a later UP sends a synthesized DOWN. Its only caller ignores the return value.
     */
    private boolean handleMultiTouch(MotionEvent me) {
        boolean ret = true;
        int action = me.getAction();
        int x = (int)me.getX();
        int y = (int)me.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.moveCancelled = false;
                this.multiTouchActive = false;
                ret = false;
                break;
            case MotionEvent.ACTION_UP:
                if (this.moveCancelled) {
                    MotionEvent ev = MotionEvent.obtain(me.getEventTime(), me.getEventTime(), MotionEvent.ACTION_DOWN, (float) x, (float) y, me.getMetaState());
                    super.onTouchEvent(ev);
                    ev.recycle();
                    this.moveCancelled = false;
                }
                ret = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Squared distance against squared slop: keyboard width 700 gives slop 10000, and
                // a move of (80, 70) gives 6400 + 4900 = 11300, which exceeds it.
                if (((this.lastTouchX - x) * (this.lastTouchX - x)) + ((this.lastTouchY - y) * (this.lastTouchY - y)) > this.slop) {
                    if (!this.moveCancelled) {
                        this.moveCancelled = true;
                        MotionEvent cancelledUp = MotionEvent.obtain(me.getEventTime(), me.getEventTime(), MotionEvent.ACTION_UP, (float) this.lastTouchX, (float) this.lastTouchY, me.getMetaState());
                        super.onTouchEvent(cancelledUp);
                        cancelledUp.recycle();
                    }
                    break;
                }
                if (this.moveCancelled) {
                    break;
                }
                ret = false;
                break;
            default:
                ret = false;
                break;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return ret;
    }

    /**
     * Reflected getPointerCount; returns 1 when the method is missing or the call throws.
     */
    private int getPointerCount(MotionEvent me) {
        try {
            if (this.getPointerCountMethod != null) {
                Integer result = (Integer) this.getPointerCountMethod.invoke(me, new Object[0]);
                return result.intValue();
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e2) {
        } catch (InvocationTargetException e3) {
        } catch (SecurityException e4) {
        }
        return 1;
    }

    /**
     * In multi-tap, builds a one-character label from the current code (first code when the index
     * is out of range); otherwise uses subLabel, or hint when there is none. All go through
     * toDisplayCase.
     */
    private CharSequence getKeyLabel(KeyInfo key) {
        if (this.multiTapActive) {
            this.labelBuffer.setLength(0);
            this.labelBuffer.append((char) key.codes[(this.multiTapIndex < 0 || this.multiTapIndex >= key.codes.length) ? 0 : this.multiTapIndex]);
            return toDisplayCase(this.labelBuffer);
        } else if (key.subLabel == null) {
            return toDisplayCase(key.hint);
        } else {
            return toDisplayCase(key.subLabel);
        }
    }

    /**
     * Paints keys inside dirtyRect into the next bitmap from keyboardBuffer, then clears
     * previewKey, needsRedraw and dirtyRect. doChecks goes to nextBuffer.
     */
    private void drawKeyboardBuffer(boolean doChecks) {
        Bitmap buffer = null;
        // A helper released by releaseResources is recreated here; buffer then stays null and the
        // sizing path below runs.
        if(this.keyboardBuffer == null) {
            this.keyboardBuffer = new PushAnimationHelper(this.getContext());
            this.keyboardBuffer.setTag("KeyboardView");
        } else {
            buffer = this.keyboardBuffer.nextBuffer(doChecks);
        }

        // Without a bitmap, the helper is sized to the view and the whole view is marked dirty, so
        // this pass repaints every key.
        if(buffer == null) {
            this.keyboardBuffer.setSize(this.getWidth(), this.getHeight());
            buffer = this.keyboardBuffer.nextBuffer(false);
            this.invalidateAll();
        }

        if(buffer != null && this.drawBuffer != null) {
            Canvas canvas = this.drawBuffer;
            canvas.setBitmap(buffer);
            // Clip replaces any previous clip with the dirty area, and CLEAR erases only that area
            // to transparent.
            canvas.clipRect(this.dirtyRect, Region.Op.REPLACE);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Returns before dirtyRect is emptied, so the area stays dirty until a keyboard is
            // set.
            if(this.keyboard == null) {
                return;
            }

            int paddingLeft = this.getPaddingLeft();
            int paddingTop = this.getPaddingTop();
            KeyInfo[] keys = this.keys;
            KeyInfo self = this.previewKey;
            Paint paint = this.paint;
            paint.setAlpha(255);
            // only the invalidated key is redrawn when the clip lies inside it
            boolean drawSingleKey = false;
            if(self != null && canvas.getClipBounds(this.clipRect)) {
                // The clip must lie inside the key's bounds with one pixel of slack on each side.
                if((float)paddingLeft + self.x - 1.0F <= (float)this.clipRect.left && (float)paddingTop + self.y - 1.0F <= (float)this.clipRect.top && (float)paddingLeft + self.x + (float)self.width + 1.0F >= (float)this.clipRect.right && (float)paddingTop + self.y + (float)self.height + 1.0F >= (float)this.clipRect.bottom) {
                    drawSingleKey = true;
                }
            }

            for(KeyInfo key : keys) {
                if(!drawSingleKey || self == key) {
                    // Moves into the key's local coordinates; the matching translate at the end of
                    // the loop undoes it.
                    canvas.translate((float)paddingLeft + key.x, (float)paddingTop + key.y);
                    // Suggest-level background: keyboard not enabled, key has a popup icon and
                    // suggest icons, a Latin code, and either isChangeUnsuggested with level NONE
                    // or not with a level other than NONE.
                    if(!this.keyboard.enabled && key.popupIcon != null && key.suggestIcons != null && KeyCode.isLatinCode(key.code) && (this.keyboard.isChangeUnsuggested() && key.suggestLevel == KeyPool$SuggestLevel.NONE || !this.keyboard.isChangeUnsuggested() && key.suggestLevel != KeyPool$SuggestLevel.NONE)) {
                        Drawable drawableToUse;
                        if(this.keyboard.isChangeUnsuggested()) {
                            drawableToUse = key.popupIcon;
                        } else {
                            try {
                                // The level is the digit at the end of the enum constant's name,
                                // so a name ending in 2 selects suggestIcons[1]. A non-digit or
                                // out-of-range index falls into the catch and uses the key's
                                // normal background.
                                int level = Integer.parseInt(key.suggestLevel.name().substring(key.suggestLevel.name().length() - 1));
                                drawableToUse = key.suggestIcons[level - 1];
                            } catch (Exception e) {
                                if(key.stateIconNormal != null) {
                                    drawableToUse = key.stateIconNormal;
                                } else {
                                    drawableToUse = this.defaultBackground;
                                }

                                drawableToUse.setState(key.getDrawableState());
                            }
                        }
                        if(drawableToUse != null) {
                            drawableToUse.setState(key.getDrawableState());
                            drawableToUse.setBounds(0, 0, key.width, key.height);
                            DarkModeUtils.checkDarkMode(drawableToUse).draw(canvas);
                        }
                    } else {
                        Drawable keyBackground;
                        if(key.stateIconNormal != null) {
                            keyBackground = key.stateIconNormal;
                        } else {
                            keyBackground = this.defaultBackground;
                        }

                        if(keyBackground != null) {
                            keyBackground.setState(key.getDrawableState());
                            keyBackground.setBounds(0, 0, key.width, key.height);
                            DarkModeUtils.checkDarkMode(keyBackground).draw(canvas);
                        }
                    }

                    Drawable drawableToPut = key.getIcon();
                    // An icon is drawn only when the key has no hint text; otherwise, with a hint,
                    // labels are drawn instead.
                    if(drawableToPut != null && !key.hasHintText()) {
                        int srcWidth = drawableToPut.getIntrinsicWidth();
                        int srcHeight = drawableToPut.getIntrinsicHeight();
                        // Centres the icon inside padding: width 60, padding left 4 and right 2,
                        // icon 32 gives (60 + 4 − 2 − 32) / 2 = 15.
                        int drawableX = (key.width + this.paddingRect.left - this.paddingRect.right - srcWidth) / 2;
                        int drawableY = (key.height + this.paddingRect.top - this.paddingRect.bottom - srcHeight) / 2;
                        canvas.translate((float)drawableX, (float)drawableY);
                        drawableToPut.setBounds(0, 0, srcWidth, srcHeight);
                        System.currentTimeMillis();
                        Drawable darkDrawable = DarkModeUtils.checkDarkMode(drawableToPut);
                        // Only bitmap drawables whose bitmap is not recycled are drawn; other
                        // drawable types are skipped.
                        if(darkDrawable instanceof BitmapDrawable && !((BitmapDrawable)darkDrawable).getBitmap().isRecycled()) {
                            darkDrawable.draw(canvas);
                        }

                        canvas.translate((float)(-drawableX), (float)(-drawableY));
                    } else if(key.hint != null) {
                        this.drawKeyLabels(key, key.fgStyle, paint, canvas, key.width, key.height, this.paddingRect);
                    }

                    canvas.translate(-key.x - (float)paddingLeft, -key.y - (float)paddingTop);
                }
            }

            this.previewKey = null;
            this.needsRedraw = false;
            this.dirtyRect.setEmpty();
        }
    }

    /**
     * Returns null during multi-tap so the preview shows the cycled character as text. Otherwise
     * the key's secondary icon, or for keys without subLabel whose popup layout has positive size
     * and a visible minor label, a bitmap with the labels rendered.
     */
    private Drawable getPreviewDrawable(KeyInfo keySelf) {
        Drawable previewDrawable = null;
        if(!this.multiTapActive) {
            previewDrawable = keySelf.getSecondaryIcon();
            if(previewDrawable == null && keySelf.subLabel == null) {
                LabelLayout layout = keySelf.popupFgStyle;
                if(layout != null && layout.width > 0 && layout.height > 0 && layout.minorLabelVisible) {
                    previewDrawable = this.createPreviewDrawable(keySelf, layout);
                }
            }
        }

        return previewDrawable;
    }

    /**
     * Delivers the down key as a long press, using the pending key's position for candidate codes
     * and lastKeyTime as time; pendingKey must be a valid index.
     */
    private boolean fireLongPress() {
        KeyInfo key = this.keys[this.pendingKey];
        this.handleKey(this.downKey, (int)key.x, (int)key.y, this.lastKeyTime, true);
        return true;
    }

    private void schedulePreviewHide(int keyIndex) {
        // A -1 index means no delay; otherwise the key's popup background flags give the delay,
        // overridden by 150 on the very first call.
        int delay = keyIndex == -1?0:this.keys[keyIndex].popupBgStyle.flags;
        if(this.firstPreview) {
            delay = 150;
        }

        this.firstPreview = false;
        this.previewPopup.showOrDismiss((long)delay);
    }

    /**
     * Static bridges exposing private members to other classes; each setter returns the value it
     * stored.
     */
    public static void handleKeyFromView(KeyboardView view, int keyIndex, int x, int y, long eventTime) {
        view.handleKeyAt(keyIndex, x, y, eventTime);
    }

    public static long getLastKeyTime(KeyboardView view) {
        return view.lastKeyTime;
    }

    public static int getDownKey(KeyboardView view) {
        return view.downKey;
    }

    public static void commitPendingFrom(KeyboardView view) {
        view.commitPendingKey();
    }

    public static boolean isPreviewAllowed(KeyboardView view) {
        return view.showKeyPreview;
    }

    public static MotionVelocityTracker getGestureTracker(KeyboardView view) {
        return view.gestureTracker;
    }

    public static boolean setInAnimation(KeyboardView view, boolean b) {
        view.inAnimation = b;
        return b;
    }

    public static boolean isLabelHidden(KeyboardView view) {
        return view.labelHidden;
    }

    public static KeyInfo[] getKeys(KeyboardView view) {
        return view.keys;
    }

    public static int getLongPressTimeout(KeyboardView view) {
        return view.longPressTimeout;
    }

    public static boolean fireLongPressFrom(KeyboardView view) {
        return view.fireLongPress();
    }

    public static int getPendingKey(KeyboardView view) {
        return view.pendingKey;
    }

    public static boolean isAltTouch(KeyboardView view) {
        return view.altTouch;
    }

    public static int setPendingKey(KeyboardView view, int keyIndex) {
        view.pendingKey = keyIndex;
        return keyIndex;
    }

    public static KeyboardView$OnKeyboardActionListener getKeyboardActionListener(KeyboardView view) {
        return view.listener;
    }

    public static int setPendingAnimation(KeyboardView view, int animation) {
        view.pendingAnimation = animation;
        return animation;
    }

    /**
     * Only visual: releases the down key if it is still checked and redraws it, without calling
     * the listener.
     */
    private void commitPendingKey() {
        if(this.downKey >= 0 && this.downKey < this.keys.length && this.keys[this.downKey].checked) {
            this.keys[this.downKey].releaseKey(true, true);
            this.invalidateKeyAt(this.downKey);
        }

    }

    private void showPreviewIfEnabled(int keyIndex) {
        if(this.previewEnabled) {
            this.showPreview(keyIndex, this.keys[keyIndex]);
        }

    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(this.getContext(), new SwipeGestureListener(this));
        // The detector reports no long presses; dispatchTouch posts its own delayed message 4
        // instead.
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Ignores a missing key array and any index outside it, including -1.
     */
    public void invalidateKeyAt(int keyIndex) {
        if(this.keys != null && keyIndex >= 0 && keyIndex < this.keys.length) {
            this.invalidateKey(this.keys[keyIndex]);
        }

    }

    /**
     * keep is unboxed, so a null argument throws NullPointerException.
     */
    public void cancelPendingInput(Boolean keep) {
        if(keep.booleanValue()) {
            this.commitPendingKey();
        }

        this.schedulePreviewHide(-1);
        this.handler.removeMessages(4);
        this.handler.removeMessages(3);
    }

    /**
     * Marks the key for the single-key path, adds its padded bounds to dirtyRect, repaints the
     * buffer right away and invalidates only that area of the view.
     */
    public void invalidateKey(KeyInfo key) {
        if(key != null) {
            this.previewKey = key;
            this.dirtyRect.union((int)(key.x + (float)this.getPaddingLeft()), (int)(key.y + (float)this.getPaddingTop()), (int)(key.x + (float)key.width + (float)this.getPaddingLeft()), (int)(key.y + (float)key.height + (float)this.getPaddingTop()));
            this.drawKeyboardBuffer(false);
            this.invalidate((int)(key.x + (float)this.getPaddingLeft()), (int)(key.y + (float)this.getPaddingTop()), (int)(key.x + (float)key.width + (float)this.getPaddingLeft()), (int)(key.y + (float)key.height + (float)this.getPaddingTop()));
        }

    }

    /**
     * The argument is inverted: true makes labels visible, i.e. labelHidden false.
     */
    public void setLabelHidden(boolean showLabel) {
        this.labelHidden = !showLabel;
    }

    public boolean isDrawn() {
        return this.drawn;
    }

    /**
     * Redraws the whole keyboard only when the keyboard reports that a key state changed.
     */
    public boolean setKeyboardKeyState(int keyCode, boolean on) {
        if(this.keyboard != null && this.keyboard.setKeyStateOfCode(keyCode, on)) {
            this.invalidateAll();
            return true;
        } else {
            return false;
        }
    }

    public void setShiftState(int shiftState) {
        // Skipped during multi-tap and when the state equals the last applied one.
        if(!this.multiTapActive && this.keys != null && shiftState != this.lastIndex) {
            this.lastIndex = shiftState;

            for(KeyInfo key : this.keys) {
                if(key != null && key.isToggled()) {
                    int code = key.getCode(0);
                    key.setIndex(shiftState);
                    if(code != key.getCode(0)) {
                        this.keyboard.addKey(key);
                        List keyList = this.keyboard.getKeys();
                        // The array is rebuilt from the keyboard, but the enhanced for loop above
                        // evaluated this.keys once, so iteration continues over the old array.
                        this.keys = (KeyInfo[])keyList.toArray(new KeyInfo[keyList.size()]);
                        this.invalidateKey(key);
                    }
                }
            }
        }

    }

    public boolean isInAnimation() {
        return this.inAnimation;
    }

    public boolean setKeyEnabled(int keyCode, boolean enabled) {
        if(this.keyboard != null) {
            KeyInfo key = this.keyboard.findKeyByCode(keyCode);
            if(key != null) {
                // Writes the key's checked flag, the same flag ACTION_UP and commitPendingKey test
                // before releasing a key.
                key.checked = enabled;
                this.invalidateKey(key);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.keyboard == null) {
            this.setMeasuredDimension(this.getPaddingLeft() + this.getPaddingRight(), this.getPaddingTop() + this.getPaddingBottom());
        } else {
            int width = this.keyboard.getKeyboardWidth() + this.getPaddingLeft() + this.getPaddingRight();
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) < width + 10?MeasureSpec.getSize(widthMeasureSpec):width, this.keyboard.getKeyboardHeight() + this.getPaddingTop() + this.getPaddingBottom());
        }
    }

    public boolean setShiftedKeys(boolean enabled) {
        if(this.keyboard != null && this.keyboard.setPrimaryKeyState(enabled)) {
            this.invalidateAll();
            return true;
        } else {
            return false;
        }
    }

    public void refreshBackground() {
        if(this.keyboard != null) {
            Environment.unbindDrawablesAndRecyle(this);
            Drawable drawable = this.keyboard.getBackgroundImage();
            // The old background is cleared before the new dark-mode-checked one is set.
            this.setBackgroundDrawable((Drawable)null);
            this.setBackgroundDrawable(DarkModeUtils.checkDarkMode(drawable));
        }

    }

    /**
     * Sets the popup index of every key that has a popup; the multi-tap fields are not touched.
     * With no keys it only calls logDebug.
     */
    public void setKeyMultiTap(int multiTapIndex) {
        if(this.keys == null) {
            logDebug("mInmultitap=" + this.multiTapActive);
        } else {
            for(KeyInfo key : this.keys) {
                if(key != null && key.hasPopup()) {
                    key.setPopupIndex(multiTapIndex);
                }
            }
        }

    }

    public void setShiftAndRefresh(int shiftState, boolean refresh) {
        this.setShiftState(shiftState);
        if(refresh) {
            this.invalidateAll();
        }

    }

    /**
     * Action code without pointer index bits: 0x105 gives 5 (ACTION_POINTER_DOWN).
     */
    public final int getLowByte(int mask) {
        return mask & MotionEvent.ACTION_MASK;
    }

    public Keyboard getKeyboard() {
        return this.keyboard;
    }

    /**
     * Pointer index from the action's index bits: 0x105 gives 1.
     */
    public final int getHighByte(int mask) {
        return (mask & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public final boolean isMultiTap() {
        return this.multiTapActive;
    }

    public boolean isShiftLocked() {
        return this.keyboard != null?this.keyboard.isPrimaryActive():false;
    }

    public void invalidateAll() {
        // Marks the whole view so the next onDraw repaints every key with doChecks true.
        this.dirtyRect.union(0, 0, this.getWidth(), this.getHeight());
        this.needsRedraw = true;
        this.invalidate();
    }

    public void resetShiftState() {
        this.setShiftState(0);
        this.setKeyMultiTap(0);
    }

    public void cancelInput() {
        this.commitPendingKey();
        this.schedulePreviewHide(-1);
        this.handler.removeMessages(4);
        this.handler.removeMessages(3);
    }

    public void resetPendingKey() {
        this.pendingKey = -1;
    }

    /**
     * The four swipe checks forward to the listener, which must be set.
     */
    public boolean canSwipeLeft() {
        return this.listener.allowsSwipeLeft();
    }

    public boolean canSwipeRight() {
        return this.listener.allowsSwipeRight();
    }

    public boolean canSwipeUp() {
        return this.listener.allowsSwipeUp();
    }

    public boolean canSwipeDown() {
        return this.listener.allowsSwipeDown();
    }

    /**
     * Afterwards drawKeyboardBuffer paints nothing because drawBuffer is null, and onDraw skips
     * drawing until a helper exists again.
     */
    public void releaseResources() {
        this.defaultBackground = null;
        this.setBackgroundDrawable((Drawable)null);
        this.drawBuffer = null;
        if(this.keyboardBuffer != null) {
            this.keyboardBuffer.reset();
        }

        this.keyboardBuffer = null;
        this.previewPopup.clearBackground();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.cleanupOnDetach();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.keyboardBuffer != null) {
            if(this.needsRedraw) {
                this.drawKeyboardBuffer(true);
            }

            if(this.keyboardBuffer.draw(canvas)) {
                this.invalidate();
            }

            if(Guide.isRunning) {
                this.listener.onGuideShow();
            }

            this.drawn = true;
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A real size change resets the buffer helper and forces a repaint on the next draw.
        if((oldw != w || oldh != h) && this.keyboardBuffer != null) {
            this.keyboardBuffer.reset();
            this.needsRedraw = true;
        }

    }

    // Multi-touch is turned into a series of single-pointer events for dispatchTouch.
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int pointerCount = this.getPointerCount(me);
        int action = me.getAction();
        long eventTime = me.getEventTime();
        // Once more than one pointer is seen, non-up events also go to handleMultiTouch until a
        // plain ACTION_UP.
        if(pointerCount > 1) {
            this.multiTouchActive = true;
        }

        if(this.multiTouchActive) {
            if(action != MotionEvent.ACTION_UP) {
                this.handleMultiTouch(me);
            } else {
                this.multiTouchActive = false;
            }
        }

        int pointerIndex = this.getHighByte(action);
        int maskedAction = this.getLowByte(action);
        boolean result;
        if(pointerCount != this.lastPointerCount) {
            // Dropping back to one pointer dispatches only an ACTION_UP, which also ends swiping;
            // other events at that change are dropped.
            if(pointerCount == 1) {
                if(action == MotionEvent.ACTION_UP) {
                    result = this.dispatchTouch(me, true);
                    this.swiping = false;
                    this.swipePointer = -1;
                } else {
                    result = false;
                }
            } else if(maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
                int oldKey = this.getNearestKey((int)this.lastPointerX - this.getPaddingLeft(), (int)this.lastPointerY + this.verticalOffset - this.getPaddingTop(), (int[]) null);
                int newKey = this.getNearestKey((int)this.getPointerX(me, pointerIndex) - this.getPaddingLeft(), (int)this.getPointerY(me, pointerIndex) + this.verticalOffset - this.getPaddingTop(), (int[]) null);
                if(!this.swiping || oldKey != newKey) {
                    if(oldKey != -1 && oldKey >= 0 && oldKey < this.keys.length && this.lastKey != -1 && this.lastKey >= 0 && this.lastKey < this.keys.length && (this.keys[oldKey].getCode(0) == -25 || this.keys[oldKey].getCode(0) == -23 || this.keys[this.lastKey].getCode(0) == -25 || this.keys[this.lastKey].getCode(0) == -23)) {
                        return true;
                    }

                    // lastPointerX and lastPointerY are raw view coordinates; dispatchTouch
                    // removes padding itself.
                    MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, this.lastPointerX, this.lastPointerY, me.getMetaState());
                    this.dispatchTouch(upEvent, true);
                    upEvent.recycle();
                    this.swiping = true;
                }

                MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, this.getPointerX(me, pointerIndex), this.getPointerY(me, pointerIndex), me.getMetaState());
                result = this.dispatchTouch(downEvent, true);
                downEvent.recycle();
                this.lastPointerX = this.getPointerX(me, pointerIndex);
                this.lastPointerY = this.getPointerY(me, pointerIndex);
                this.swipePointer = pointerIndex;
            } else {
                result = false;
            }
        } else if(pointerCount == 1) {
            // While swiping, single-pointer events are swallowed until an ACTION_UP ends the
            // swipe.
            if(this.swiping) {
                if(maskedAction == MotionEvent.ACTION_UP) {
                    this.swiping = false;
                }

                this.swipePointer = -1;
                return true;
            }

            result = this.dispatchTouch(me, false);
            this.lastPointerX = me.getX();
            this.lastPointerY = me.getY();
            this.swipePointer = pointerIndex;
        } else if(maskedAction == MotionEvent.ACTION_POINTER_UP) {
            if(this.swipePointer == pointerIndex) {
                MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, this.getPointerX(me, pointerIndex), this.getPointerY(me, pointerIndex), me.getMetaState());
                result = this.dispatchTouch(upEvent, true);
                upEvent.recycle();
                --pointerCount;
            } else {
                this.swiping = false;
                this.swipePointer = -1;
                result = false;
            }
        } else {
            result = false;
        }

        this.lastPointerCount = pointerCount;
        return result;
    }

    /**
     * Cancels input, resets shift and popup index, and marks the whole view dirty without
     * invalidating, so the next draw repaints everything.
     */
    public void cleanupOnDetach() {
        this.cancelInput();
        this.resetShiftState();
        this.dirtyRect.union(0, 0, this.getWidth(), this.getHeight());
        this.needsRedraw = true;
    }

    public boolean isPreviewLocked() {
        return false;
    }

    /**
     * multiTapIndex goes back to 0 and lastKeyIndex to -1, so the next down never counts as a
     * repeat tap.
     */
    public void resetInputState() {
        this.lastKeyIndex = -1;
        this.multiTapIndex = 0;
        this.lastKeyTime = -1L;
        this.multiTapActive = false;
    }

    public void setDianhuaEnabled(boolean bEnabled) {
        this.dianhuaEnabled = bEnabled;
    }

    public void setFontScale(float scale) {
        this.fontScale = scale;
    }

    public void setIsQwerty(boolean qwerty) {
        this.isQwerty = qwerty;
    }

    public void setKeyboard(Keyboard keyboard, int id) {
        // A new non-null keyboard reloads everything; the same or a null keyboard only reapplies
        // the popup index and redraws.
        if(keyboard != null && keyboard != this.keyboard) {
            this.cancelInput();
            this.keyboard = keyboard;
            this.keyboardLeft = keyboard.getShadowRadius();
            this.keyboardTop = keyboard.getShadowColor();
            this.verticalOffset = keyboard.getVerticalCorrection();
            this.keySpacing = keyboard.getDefaultRatio();
            this.refreshBackground();
            this.defaultBackground = this.keyboard.getKeyImages();
            if(this.defaultBackground != null) {
                this.defaultBackground.getPadding(this.paddingRect);
            }

            // Squared slop from one seventh of the keyboard width: 1080 gives 154 and 23716.
            this.slop = keyboard.getKeyboardWidth() / 7;
            this.slop *= this.slop;
            List keyList = this.keyboard.getKeys();
            this.keys = (KeyInfo[])keyList.toArray(new KeyInfo[keyList.size()]);
            this.requestLayout();
            this.keyboardBuffer.clearAnimations();
            // A pending animation starts with the new keyboard and sets inAnimation; the id is
            // consumed so it runs once.
            if(this.pendingAnimation != 0) {
                this.inAnimation = true;
                this.keyboardBuffer.selectAnimation(this.pendingAnimation, this.animationListener);
                this.keyboardBuffer.startAnimation();
                this.pendingAnimation = 0;
            }

            this.setKeyMultiTap(id);
            this.invalidateAll();
            // Must follow the key array update because it reads this.keys.
            this.updateGestureThreshold(keyboard);
            if(this.listener != null) {
                this.listener.onKeyboardChanged(keyboard);
            }
        } else {
            this.setKeyMultiTap(id);
            this.invalidateAll();
        }

    }

    public void setMultiTapEnabled(boolean highlight) {
        if(this.keyboard != null) {
            this.keyboard.setHighlighted(highlight);
        }

    }

    public void setNeedMinorLabel(boolean need) {
        this.needMinorLabel = need;
    }

    public void setOnKeyboardActionListener(KeyboardView$OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setPopupOffset(int x, int y) {
        this.popupOffsetX = x;
        this.popupOffsetY = y;
        this.previewPopup.showOrDismiss(0L);
    }

    public void setPopupParent(View view) {
        this.popupParent = view;
    }

    /**
     * delayed lets noPopup keys show their preview on down even when the layout is not qwerty.
     */
    public void setPreviewEnabled(boolean previewEnabled, boolean delayed) {
        this.previewEnabled = previewEnabled;
        this.previewDelayed = delayed;
    }

    public void setProximityCorrectionEnabled(boolean proximityCorrection) {
        this.proximityCorrection = proximityCorrection;
    }

    public void setVerticalCorrection(int verticalOffset) {
    }
}
