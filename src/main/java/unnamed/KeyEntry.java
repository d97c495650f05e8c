package unnamed;

/**
 * One section of a hard-keyboard key map INI file (see KeyMap): the key code it maps and its
 * target with the SHIFT/ALT/SYM pressed and locked values, all 0 when the file leaves them out.
 */
public class KeyEntry {
    public String section;
    public int code;
    public int target;
    public int shiftPressed;
    public int altPressed;
    public int symPressed;
    public int shiftOn;
    public int altOn;
    public int symOn;
}
