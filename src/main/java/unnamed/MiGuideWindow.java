/*
 * Builds a popup chooser of four keyboard layouts over an anchor view, inflated from
 * mi_guide_plus_container. Each image gets a click listener that applies its choice and a touch
 * listener that highlights it. Both kinds of listener receive this window and reach back through
 * its ime, context and popup fields. The images array, NORMAL_IMAGES and PRESSED_IMAGES share one
 * index order (phone keyboard, qwerty, stroke, handwriting), so setSelectedKeyboard can swap
 * drawables by position. The constructor only builds the popup; show() must be called to put it on
 * screen at the anchor's window position.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

/**
 * The keyboard chooser that SogouImeHandler (message 37) shows over the candidate bar, in the
 * guide's view (layout mi_guide_plus_container): the phone keyboard, qwerty, stroke and
 * handwriting. A touch highlights the choice under it (Press*TouchListener); a tap applies it
 * (PhoneKeyboard-, QwertyKeyboard-, OptionThree- and OptionFourClickListener), which also closes
 * the popup.
 */
public class MiGuideWindow {

    /**
     * Index i is the normal drawable of images[i]; this order must stay the same as the images
     * array and PRESSED_IMAGES.
     */
    private static final int[] NORMAL_IMAGES = { R.drawable.mi_guide_py9, R.drawable.mi_guide_py26,
            R.drawable.mi_guide_bh, R.drawable.mi_guide_hw };
    private static final int[] PRESSED_IMAGES = { R.drawable.mi_guide_py9_p, R.drawable.mi_guide_py26_p,
            R.drawable.mi_guide_bh_p, R.drawable.mi_guide_hw_p };

    /** Null when no input method runs; the listeners then only store the choice and close. */
    final SogouIME ime;
    final Context context;
    final PopupWindow popup;
    private final View anchor;
    private final ImageView[] images;

    public MiGuideWindow(SogouIME ime, Context context, View anchor) {
        this.ime = ime;
        this.context = context;
        this.anchor = anchor;
        // Inflated with no parent, so the root's own layout parameters are not applied; the
        // popup's MATCH_PARENT width and WRAP_CONTENT height decide its size instead.
        View content = LayoutInflater.from(context).inflate(R.layout.mi_guide_plus_container, null);
        // The order here fixes each image's index, which the listener pairing below and both
        // drawable tables rely on.
        images = new ImageView[] { (ImageView) content.findViewById(R.id.iv_py9),
                (ImageView) content.findViewById(R.id.iv_py26), (ImageView) content.findViewById(R.id.iv_bh),
                (ImageView) content.findViewById(R.id.iv_hw) };
        images[0].setOnClickListener(new PhoneKeyboardClickListener(this));
        images[1].setOnClickListener(new QwertyKeyboardClickListener(this));
        images[2].setOnClickListener(new OptionThreeClickListener(this));
        images[3].setOnClickListener(new OptionFourClickListener(this));
        images[0].setOnTouchListener(new PressFirstTouchListener(this));
        images[1].setOnTouchListener(new PressSecondTouchListener(this));
        images[2].setOnTouchListener(new PressThirdTouchListener(this));
        images[3].setOnTouchListener(new PressFourthTouchListener(this));
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Shows the chooser with its top left corner on the candidate bar's. */
    public void show() {
        int[] location = new int[2];
        // getLocationInWindow fills location with the anchor's x and y inside its window, which
        // showAtLocation with NO_GRAVITY takes as the popup's top left offset.
        anchor.getLocationInWindow(location);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    /** Shows choice i pressed where selected[i] is true, the others normal. */
    void setSelectedKeyboard(boolean[] selected) {
        // selected needs at least four entries or this throws; for example {false, true, false,
        // false} shows qwerty pressed and the other three normal.
        for (int i = 0; i < images.length; i++) {
            images[i].setImageResource(selected[i] ? PRESSED_IMAGES[i] : NORMAL_IMAGES[i]);
        }
    }
}
