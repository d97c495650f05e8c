package com.sohu.inputmethod.gesture;

import android.content.Context;
import android.content.res.TypedArray;
import android.gesture.GestureStroke;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.R;

import java.util.ArrayList;

/**
 * The framework's gesture overlay (it draws the strokes, fades them, tells a gesture from a tap
 * and reports the gesture performed) with the app's attributes (SohuOverlayView), listeners that
 * take this class, a dashed outline, and through listeners: they get the touch events that pass
 * through the overlay to what lies under it, up to the end of a tap (up) or until the stroke is
 * taken as a gesture (cancel).
 */
public class GestureOverlayView extends android.gesture.GestureOverlayView {

    private final ArrayList<GestureOverlayView$OnGestureListener> throughListeners = new ArrayList<GestureOverlayView$OnGestureListener>();
    /** True from a down until its stroke stops passing through. */
    private boolean passingThrough;
    private Path dashRectPath;
    private final Paint dashPaint = new Paint();

    public GestureOverlayView(Context context) {
        super(context);
        initDashPaint();
    }

    /**
     * Reads the SohuOverlayView attributes; those not given keep the framework's values. The
     * framework has no setter for its fade duration, so fadeDuration is not read.
     */
    public GestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SohuOverlayView);
        setGestureStrokeWidth(a.getFloat(R.styleable.SohuOverlayView_gestureStrokeWidth, getGestureStrokeWidth()));
        setGestureColor(a.getColor(R.styleable.SohuOverlayView_gestureColor, getGestureColor()));
        setUncertainGestureColor(a.getColor(R.styleable.SohuOverlayView_uncertainGestureColor, getUncertainGestureColor()));
        setFadeOffset(a.getInt(R.styleable.SohuOverlayView_fadeOffset, (int) getFadeOffset()));
        setGestureStrokeType(a.getInt(R.styleable.SohuOverlayView_gestureStrokeType, getGestureStrokeType()));
        setGestureStrokeLengthThreshold(a.getFloat(R.styleable.SohuOverlayView_gestureStrokeLengthThreshold, getGestureStrokeLengthThreshold()));
        setGestureStrokeSquarenessTreshold(a.getFloat(R.styleable.SohuOverlayView_gestureStrokeSquarenessThreshold, getGestureStrokeSquarenessTreshold()));
        setGestureStrokeAngleThreshold(a.getFloat(R.styleable.SohuOverlayView_gestureStrokeAngleThreshold, getGestureStrokeAngleThreshold()));
        setEventsInterceptionEnabled(a.getBoolean(R.styleable.SohuOverlayView_eventsInterceptionEnabled, isEventsInterceptionEnabled()));
        setFadeEnabled(a.getBoolean(R.styleable.SohuOverlayView_fadeEnabled, isFadeEnabled()));
        setOrientation(a.getInt(R.styleable.SohuOverlayView_orientation, getOrientation()));
        a.recycle();
        initDashPaint();
    }

    private void initDashPaint() {
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));
    }

    /**
     * The gesture drawn (or set), as this package's Gesture. One the framework built is copied
     * stroke by stroke into a new Gesture.
     */
    @Override
    public Gesture getGesture() {
        android.gesture.Gesture current = super.getGesture();
        if (current == null || current instanceof Gesture) {
            return (Gesture) current;
        }
        Gesture gesture = new Gesture();
        for (GestureStroke stroke : current.getStrokes()) {
            gesture.addStroke(stroke);
        }
        return gesture;
    }

    public void addOnGestureListener(GestureOverlayView$OnGestureListener listener) {
        super.addOnGestureListener(new ListenerAdapter(listener));
    }

    public void addThroughGestureListener(GestureOverlayView$OnGestureListener listener) {
        throughListeners.add(listener);
    }

    public void clearThroughGestureListeners() {
        throughListeners.clear();
    }

    /**
     * A dashed outline drawn over the strokes, in the gesture colour; null draws none.
     */
    public void setDashRectPath(Path path) {
        dashRectPath = path;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (dashRectPath != null) {
            dashPaint.setColor(getGestureColor());
            canvas.drawPath(dashRectPath, dashPaint);
        }
    }

    /**
     * The framework hands each event on to the views in the overlay, turned into ACTION_CANCEL
     * once the stroke is taken as a gesture; the through listeners get the events the same way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            passingThrough = true;
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (passingThrough) {
            int action = event.getAction();
            for (GestureOverlayView$OnGestureListener listener : new ArrayList<GestureOverlayView$OnGestureListener>(throughListeners)) {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    listener.onGestureStarted(this, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onGesture(this, event);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onGestureEnded(this, event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listener.onGestureCancelled(this, event);
                    break;
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                passingThrough = false;
            }
        }
        return handled;
    }

    /**
     * Hands the framework's callbacks on to a listener that takes this class.
     */
    private static class ListenerAdapter implements android.gesture.GestureOverlayView.OnGestureListener {
        private final GestureOverlayView$OnGestureListener listener;

        ListenerAdapter(GestureOverlayView$OnGestureListener listener) {
            this.listener = listener;
        }

        public void onGestureStarted(android.gesture.GestureOverlayView overlay, MotionEvent event) {
            listener.onGestureStarted((GestureOverlayView) overlay, event);
        }

        public void onGesture(android.gesture.GestureOverlayView overlay, MotionEvent event) {
            listener.onGesture((GestureOverlayView) overlay, event);
        }

        public void onGestureEnded(android.gesture.GestureOverlayView overlay, MotionEvent event) {
            listener.onGestureEnded((GestureOverlayView) overlay, event);
        }

        public void onGestureCancelled(android.gesture.GestureOverlayView overlay, MotionEvent event) {
            listener.onGestureCancelled((GestureOverlayView) overlay, event);
        }
    }
}
