/*
 * Holds a symbol's left and right alternates, its comment and its toggle state, which comes from
 * the auto attribute.
 */
package unnamed;

public class KeyAlternate {
    public String left;
    public String right;
    public String comment;
    public String state;
    
    public KeyAlternate() {
    }
    
    public KeyAlternate(String leftIn, String rightIn, String commentIn, String stateIn) {
        left = leftIn;
        right = rightIn;
        comment = commentIn;
        state = stateIn;
        // A stateful left text longer than one character goes to multiCharKey, and a one-character
        // one to singleCharKey. A later stateful key overwrites the value an earlier one stored.
        if ((state != null) && (left != null) && (left.length() > 1)) {
            SymbolManager.multiCharKey = left;
        }
        
        if ((state != null) && (left != null) && (left.length() == 1)) {
            SymbolManager.singleCharKey = left;
        }
    }
}
