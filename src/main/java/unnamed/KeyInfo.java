/*
 * Holds one keyboard key's codes, texts, drawables, geometry and press state. It changes what it
 * shows by copying a variant key's fields over its own. setIndex and setPopupIndex choose the
 * variant and copyFrom does the copying. getIcon, getSecondaryIcon and getDrawableState turn the
 * current flags into what is drawn. Clones and copied variants share array and drawable references
 * with their source.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.sohu.inputmethod.ui.KeyPool$SuggestLevel;
import com.sohu.inputmethod.ui.Keyboard;

/**
* 定义按键
*/
public class KeyInfo implements Cloneable {
    public String name;

    public int code;
    public int[] codes;

    public CharSequence label;
    public CharSequence hint;

    public CharSequence subLabel;
    public CharSequence subHint;

    public Drawable icon;
    public Drawable iconAlt;
    public Drawable iconOff;
    public Drawable stateIconNormal;

    public Drawable popupIcon;

    public Drawable[] stateImages;
    public Drawable[] secondaryStateImages;

    public Drawable[] suggestIcons;

    public int width;
    public int height;
    public int gap;

    public float x;
    public float y;

    public boolean disabled;
    public boolean repeatable;
    public boolean sticky;
    public boolean toggleable;
    public boolean noPopup;

    public boolean mirrored;

    public boolean pressed;
    public boolean latched;
    public boolean checked;

    public boolean hasHint = false;
    public int variant;
    public int iconIndex;

    public LabelLayout fgStyle;
    public LabelLayout popupFgStyle;

    public BackgroundStyle popupBgStyle;

    public KeyPool$SuggestLevel suggestLevel = KeyPool$SuggestLevel.NONE;

    public CharSequence popupLabel;
    public CharSequence popupHint;

    public KeyInfo[] variants;
    public KeyInfo[] mirrorVariants;
    public KeyInfo[] popupVariants;
    public KeyInfo[] extraVariants;

    public KeyInfo longPressKey;

    public Keyboard keyboard;

    public int currentIndex;
    public int shiftStateCode;
    public int lockState;

    public int popupIndex;
    public int popupState;

    public int stateCount;

    /**
     * States are tested in priority order: pressed, then latched, then toggleable, then checked
     * alone, else enabled. A latched and checked key gets STATE_PRESSED_CHECKABLE_CHECKED; a
     * toggleable key that is unlatched and checked gets STATE_PRESSED_CHECKABLE.
     */
    public int[] getDrawableState() {
        int[] drawableState = DrawableStates.STATE_ENABLED;

        if (pressed) {
            drawableState = DrawableStates.STATE_NONE;
        } else if (latched) {
            drawableState = checked ? DrawableStates.STATE_PRESSED_CHECKABLE_CHECKED : DrawableStates.STATE_CHECKABLE_CHECKED;
        } else if (toggleable) {
            drawableState = checked ? DrawableStates.STATE_PRESSED_CHECKABLE : DrawableStates.STATE_CHECKABLE;
        } else if (checked) {
            drawableState = DrawableStates.STATE_PRESSED;
        }

        return drawableState;
    }

    /**
     * Only a subset of fields is copied. Geometry, the variant arrays, popupIcon, suggestIcons,
     * hasHint and the state codes keep their current values. Arrays such as codes and stateImages
     * are shared with the source, not duplicated. Passing this is a no-op, which setIndex and
     * setPopupIndex use as their fallback when no variant exists.
     */
    private void copyFrom(KeyInfo src) {
        if (src != this) {
            name = src.name;
            code = src.code;
            codes = src.codes;
            subHint = src.subHint;
            hint = src.hint;
            subLabel = src.subLabel;
            icon = src.icon;
            iconAlt = src.iconAlt;
            iconOff = src.iconOff;
            stateImages = src.stateImages;
            secondaryStateImages = src.secondaryStateImages;
            disabled = src.disabled;
            repeatable = src.repeatable;
            sticky = src.sticky;
            toggleable = src.toggleable;
            noPopup = src.noPopup;

            mirrored = src.mirrored;

            pressed = src.pressed;
            latched = src.latched;
            checked = src.checked;

            variant = src.variant;
            iconIndex = src.iconIndex;

            fgStyle = src.fgStyle;
            popupFgStyle = src.popupFgStyle;

            popupBgStyle = src.popupBgStyle;

            label = src.label;
            popupLabel = src.popupLabel;
            popupHint = src.popupHint;
        }
    }

    /**
	 * 释放按键
	 */
    public void release(boolean forOneShot) {
        releaseKey(forOneShot, false);
    }

    /**
	 * 释放按键
	 */
    public void releaseKey(boolean forOneShot, boolean mark) {
        // checked is cleared in both branches. Only an enabled toggleable key flips latched, and a
        // true mark suppresses that flip, so two unmarked releases return latched to its first
        // value.
        if (!disabled) {
            checked = false;

            if (toggleable && !mark) {
                latched = !latched;
            }
        } else {
            checked = false;
        }
    }

    public boolean containsPoint(float x, float y) {
        // Bounds are half-open: a key at x 10 with width 40 covers 10 up to but not including 50,
        // so a point on the edge shared by two touching keys belongs only to the right-hand key.
        return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    }

    public int distanceSquared(int x, int y) {
        // width / 2 is integer division, done before the float add, and the cast truncates. For x
        // 10, width 41 and a touch at 0, the centre is 30.0 and dx is 30.
        final int dx = (int)(this.x + this.width / 2 - x);
        final int dy = (int)(this.y + this.height / 2 - y);
        return dx * dx + dy * dy;
    }

    public void toggleChecked() {
        this.checked = !this.checked;
    }

    public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public void setIndex(int publicIndex) {
        // Work happens only when the index changes, so setting the same index twice does not copy
        // again. When isShiftState holds and variants is missing or too short, copyFrom gets this
        // and leaves every field unchanged.
        int oldIndex = currentIndex;

        currentIndex = publicIndex;

        if (oldIndex != currentIndex) {
            if (isShiftState()) {
                copyFrom((variants != null && variants.length > currentIndex) ? variants[currentIndex] : this);
            }

            if (isLocked()) {
                // When isLocked holds, longPressKey moves to the mirror variant for the new index;
                // it keeps its old value if mirrorVariants is missing or too short.
                longPressKey = ((mirrorVariants != null && mirrorVariants.length > currentIndex) ? mirrorVariants[currentIndex] : longPressKey);
            }
        }
    }

    public void setPopupIndex(int moreIndex){
        int oldIndex = popupIndex;

        popupIndex = moreIndex;

        // The popup variant is copied only while hasPopup is true, that is while popupState is 0;
        // the cache's default key sets popupState to -1.
        if (oldIndex != popupIndex && hasPopup()) {
            copyFrom((popupVariants != null && popupVariants.length > popupIndex) ? popupVariants[popupIndex] : this);
        }
    }

    public int getCode(int moreIndex){
    	// When mirrored, codes must be non-null and longer than moreIndex; when not mirrored,
    	// moreIndex is ignored and code is returned.
    	return mirrored ? codes[moreIndex] : code;
    }

    public boolean hasPopup() {
        // hasPopup, isShiftState and isLocked each count as on only when their code is exactly 0,
        // so a value of -1 reads as off.
        return popupState == 0;
    }

    public boolean isShiftState() {
        return shiftStateCode == 0;
    }

    public boolean isLocked() {
        return lockState == 0;
    }

    public boolean isToggled() {
        return isShiftState() || isLocked();
    }

    public boolean hasHintText() {
        return hasHint && hint != null;
    }

    @Override
    public Object clone() {
    	KeyInfo another = null;
    	try {
			// This is a shallow copy: arrays, drawables, styles and variant keys are shared with
			// the original key.
			another = (KeyInfo) super.clone();
			//keyinfo里面有keyinfo故要特殊处理
			if (longPressKey == this) {
				// A key whose long-press key is itself would otherwise leave its clone pointing
				// back at the original; re-pointing keeps the self-reference inside the clone.
				another.longPressKey = another;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        return another;
    }

    KeyInfo() {
    }

    public Drawable getIcon() {
        if (pressed && iconAlt != null) {
            return iconAlt;
        } else {
            if (stateImages == null) {
                return icon;
            } else {
                // An iconIndex past the end gives null rather than an exception. A pressed key
                // with an iconAlt skips stateImages entirely.
                return iconIndex >= stateImages.length ? null : stateImages[iconIndex];
            }
        }
    }

    public Drawable getSecondaryIcon() {
        if (secondaryStateImages == null) {
            return iconOff;
        } else {
            // Unlike getIcon, this ignores the pressed flag.
            return iconIndex >= secondaryStateImages.length ? null : secondaryStateImages[iconIndex];
        }
    }
}
