/*
 * Mirrors the composing state of a ComposingSource in two buffers: the raw composing text and its
 * display form, with the composed length and cursor. refresh pulls all of these from the source
 * and compares the old and new composing lengths to report what changed.
 */
package com.evrovan.inputmethod.mi;

public class ComposingInfo {
    private static final String[] stateNames = new String[] { "Empty", "-> Empty", "-> Avail", "Avail" };
    
    private ComposingSource source;
    public StringBuilder composingText = new StringBuilder();
    public StringBuilder displayText = new StringBuilder();
    private int composedLength;
    private int cursorPos;
    
    public interface ComposingSource {
        boolean isAvailable();
        int getComposedLength();
        int getCursorPos();
        void fillBuffers(StringBuilder composingText, StringBuilder displayText);
    }
    
    public void setSource(ComposingSource source) {
        this.source = source;
    }
    
    public void setComposingText(CharSequence text) {
        composingText.setLength(0);
        composingText.append(text);
    }
    
    public boolean isSourceActive() {
        return source == null ? false : source.isAvailable();
    }
    
    /**
     * True only for non-empty text of digits and apostrophes, so "12'3" counts and "a1" does not.
     */
    public boolean isNumeric() {
        if (isEmpty()) return false;
        for (int i = 0; i < composingText.length(); ++i) {
            if (composingText.charAt(i) < '0' && composingText.charAt(i) != '\'') return false;
            if (composingText.charAt(i) > '9') return false;
        }
        return true;
    }
    
    public CharSequence getComposingText() {
        return composingText;
    }
    
    public CharSequence getDisplayText() {
        return displayText;
    }
    
    /**
     * Uses the display text when its length matches composedLength, otherwise the first
     * composedLength characters, for example "nihao" with 2 gives "ni".
     */
    public CharSequence getPreviewText() {
        return displayText == null || displayText.length() != composedLength 
                ? composingText.substring(0, composedLength)
                : displayText;
    }
    
    public int getComposedLength() {
        return composedLength;
    }
    
    public boolean isEmpty() {
        return composingText.length() == 0;
    }
    
    public void clear() {
        composedLength = 0;
        cursorPos = 0;
        composingText.setLength(0);
        displayText.setLength(0);
    }
    
    // Returns 0 when nothing is composing, 1 when the text became empty,
    // 2 when text appeared, 3 when text stays available, 4 when it is numeric.
    public int refresh() {
        if (source == null) return 0;
        int flag = 0;
        composedLength = source.getComposedLength();
        cursorPos = source.getCursorPos();

        // The old length is read before fillBuffers rewrites the buffers in place, so the change
        // can be told afterwards.
        int oldLen = composingText.length();
        int newLen;
        source.fillBuffers(composingText, displayText);
        newLen = composingText.length(); 
        if (isNumeric()) flag = 4;
        else if (newLen > 0) flag = oldLen > 0 ? 3 : 2;
        else if (oldLen > 0) flag = 1;
        return flag;
    }

}
