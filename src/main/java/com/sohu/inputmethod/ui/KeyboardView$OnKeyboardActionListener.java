/*
 * Callbacks a KeyboardView raises: presses and releases, delivered codes or text each followed by
 * onKeyCancel, keyboard changes, guide display, and whether each swipe direction is allowed.
 */
package com.sohu.inputmethod.ui;

public interface KeyboardView$OnKeyboardActionListener {
    void onGuideShow();

    void onKey(int primaryCode, int[] keyCodes, boolean longPress);

    void onKeyboardChanged(Keyboard keyboard);

    void onText(CharSequence text);

    void onCommitText(CharSequence text);

    void onPress(int primaryCode);

    void onRelease(int primaryCode);

    void onKeyCancel(int keyCode);

    boolean allowsSwipeLeft();

    boolean allowsSwipeRight();

    boolean allowsSwipeDown();

    boolean allowsSwipeUp();

    void onSwitchKeyboard();
}
