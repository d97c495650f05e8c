/*
 * Mutable record for one symbol category that SymbolManager fills from XML. It holds display
 * flags, a column count, a symbol class, the symbol texts and, for user categories, a name for
 * each text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Category {
    public String comment;
    public boolean compact = false;
    public boolean user = false;
    public boolean hidden = false;
    public boolean locked = false;
    public int column = 1;
    public int symbolClass = 0;
    public List texts = new ArrayList();
    public List names = new ArrayList();
}
