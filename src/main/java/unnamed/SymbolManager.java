/*
 * Loads symbol categories from XML into an ordered name list and a name-to-Category map, keeping
 * system categories ahead of user ones, and writes user categories back to a file. loadSymbols
 * tries the file first and falls back to the supplied parser. Symbols that carry a left, right,
 * comment or auto attribute also get a KeyAlternate in keyInfoMap, which toggleKeyState flips
 * between states "1" and "2". The indexed getters send negative indexes into the user categories
 * through resolveIndex. The static pendingLoad flag is shared by all instances.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.sohu.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SymbolManager {
    /**
     * KeyAlternate's constructor sets these static fields to the left text of the last stateful
     * key parsed, and resetKeyStates looks both keys up.
     */
    static CharSequence multiCharKey = "";
    static CharSequence singleCharKey = "";
    /**
     * getNames and getTexts return this shared list for unknown categories. Each new SymbolManager
     * clears it.
     */
    private static final ArrayList EMPTY_LIST = new ArrayList();
    /**
     * A parse sets this flag when categoryNames holds more names than systemCategoryCount. Saving
     * and clearAll reset it, and loadSymbolsIfNeeded checks it.
     */
    private static boolean pendingLoad = false;
    private ArrayList categoryNames;
    private HashMap categoryMap;
    private HashMap keyInfoMap;
    /**
     * System categories occupy indexes 0 to systemCategoryCount - 1 of categoryNames, and user
     * categories follow them.
     */
    private int systemCategoryCount;
    /**
     * isCategoryEnabled returns these flags for symbolClass 1 and 2. The constructor sets them to
     * false and true.
     */
    private boolean state1Enabled;
    private boolean state2Enabled;
    
    public SymbolManager() {
        state1Enabled = false;
        state2Enabled = true;
        systemCategoryCount = 0;
        EMPTY_LIST.clear();
        categoryMap = new HashMap();
        categoryNames = new ArrayList();
        keyInfoMap = new HashMap();
    }
    
    /**
     * Non-negative indexes pass through unchanged, and negative ones count into the user section.
     * With 3 system categories, -1 gives 3 - (-1) - 1 = 3, the first user category, and -2 gives
     * 4.
     */
    private int resolveIndex(int index) {
        if (index < 0) {
            index = systemCategoryCount - index - 1;
        }
        return index;
    }
    
    /**
     * If the resolved index is outside categoryNames, ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public List getNamesByIndex(int index) {
        return getNames((CharSequence) getCategoryNames().get(resolveIndex(index)));
    }
    
    /**
     * Returns the stored list itself, so a caller's edits change the category. Non-user categories
     * have an empty names list.
     */
    public List getNames(CharSequence symbolName) {
        Category category = (Category) categoryMap.get(symbolName);
        return ((category != null) ? category.names : EMPTY_LIST);
    }
    
    /**
     * Puts the last single-character and multi-character stateful keys back to state "1", so the
     * next toggleKeyState on each returns its left text.
     */
    public void resetKeyStates() {
        KeyAlternate keyInfo = (KeyAlternate) keyInfoMap.get(singleCharKey);
        if (keyInfo != null) {
            keyInfo.state = "1";
        }
        keyInfo = (KeyAlternate) keyInfoMap.get(multiCharKey);
        if (keyInfo != null) {
            keyInfo.state = "1";
        }
    }
    
    /**
     * Overwrites fileName with a Symbols document. categoryNames and categoryMap are parameters,
     * not the fields, so any list and map can be saved, and categories are written in list order.
     * Only an IOException is caught; it is logged, and the stream is closed either way.
     */
    public void saveToFile(String fileName, List categoryNames, Map categoryMap) {
        FileOutputStream fileOutputStream = null;
        
        try {
            fileOutputStream = new FileOutputStream(fileName, false);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fileOutputStream, "utf-8");
            xmlSerializer.startDocument(null, true);
            xmlSerializer.startTag(null, "Symbols");
            int size = categoryNames.size();
            for (int i = 0; i < size; i++) {
                // Every name in the list must map to a Category. A missing entry makes
                // category.user throw a NullPointerException, which the IOException catch does not
                // stop.
                Category category = (Category) categoryMap.get(categoryNames.get(i));
                // only user-defined categories are written back
                if (category.user) {
                    xmlSerializer.startTag(null, "Category");
                    xmlSerializer.attribute(null, "name", categoryNames.get(i).toString());
                    xmlSerializer.attribute(null, "column", Integer.toString(category.column));
                    xmlSerializer.attribute(null, "comment", category.comment);
                    xmlSerializer.attribute(null, "user", "true");
                    int symbolCount = category.texts.size();
                    for (int j = 0; j < symbolCount; j++) {
                        xmlSerializer.startTag(null, "Symbol");
                        xmlSerializer.attribute(null, "text", category.texts.get(j).toString());
                        if (!category.compact) {
                            // A non-compact category needs a name at each index that has a text.
                            xmlSerializer.attribute(null, "name", category.names.get(j).toString());
                        }
                        
                        xmlSerializer.endTag(null, "Symbol");
                    }
                    
                    xmlSerializer.endTag(null, "Category");
                }
            }
            
            xmlSerializer.endTag(null, "Symbols");
            xmlSerializer.endDocument();
            // pendingLoad is cleared only after the whole document has been written.
            pendingLoad = false;
        } catch (IOException e) {
            Log.e("SogouSymbols", "Save error:" + e);
        } finally {
            StreamUtil.closeStream(fileOutputStream);
        }
    }
    
    /**
     * The supplied parser is read only when the path is missing or is not a regular file. A file
     * that exists but fails to parse still counts as loaded.
     */
    public void loadSymbols(String filename, XmlPullParser parser) {
        if (!loadSymbolsFromFile(filename)) {
            parseSymbols(parser);
        }
        
    }
    
    /**
     * With autoerase set and pendingLoad true, nothing is loaded. Otherwise this does the same as
     * loadSymbols.
     */
    public void loadSymbolsIfNeeded(String filename, XmlPullParser parser, boolean autoerase) {
        if (!autoerase || !pendingLoad) {
            if (!loadSymbolsFromFile(filename)) {
                parseSymbols(parser);
            }
        }
    }
    
    /**
     * Reads pull-parser events until END_DOCUMENT and adds them to whatever is already loaded. A
     * Category start tag creates a fresh Category, each Symbol inside adds to it, and the Category
     * end tag files it under its name. A name already in categoryNames keeps its position while
     * its map entry is replaced. Any exception stops the parse where it is, keeps the categories
     * filed so far, and is logged.
     */
    public void parseSymbols(XmlPullParser parser) {
        if (parser != null) {
            String categoryName = null;
            List texts = null;
            List names = null;
            Category category = null;
            boolean inCategory = false;
            boolean inSymbol = false;
            try {
                while (true) {
                    int eventType = parser.next();
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if ("Category".equals(tag)) {
                            categoryName = parser.getAttributeValue(null, "name");
                            category = new Category();
                            texts = category.texts;
                            names = category.names;
                            for (int i = 0; i < names.size(); i++) {
                                if (((CharSequence) names.get(i)).length() > 4) {
                                    names.set(i, ((CharSequence) names.get(i)).subSequence(0, 4));
                                }
                            }
                            // Boolean.valueOf of a missing attribute gives false, so hidden, lock
                            // and user default to off. column must be present and numeric, or
                            // parseInt throws and ends the parse.
                            category.hidden = Boolean.valueOf(parser.getAttributeValue(null, "hidden"));
                            category.column = Integer.parseInt(parser.getAttributeValue(null, "column"));
                            category.locked = Boolean.valueOf(parser.getAttributeValue(null, "lock"));
                            category.user = Boolean.valueOf(parser.getAttributeValue(null, "user"));
                            String classStr = parser.getAttributeValue(null, "class");
                            // An absent or empty class attribute means class 0.
                            category.symbolClass = TextUtils.isEmpty(classStr) ? 0 : Integer.parseInt(classStr);
                            inCategory = true;
                        } else if ("Symbol".equals(tag)) {
                            // A Symbol must sit inside a Category; otherwise texts is null and the
                            // resulting exception ends the parse.
                            inSymbol = true;
                            String text = parser.getAttributeValue(null, "text");
                            texts.add(text);
                            
                            // Only user categories collect names. A user symbol without a name
                            // takes its text cut to four characters, so "hello" becomes "hell",
                            // and a shorter text is used whole.
                            if (category.user) {
                                String name = parser.getAttributeValue(null, "name");
                                if (name == null || name.length() == 0) {
                                    if (text.length() > 4) {
                                        name = text.substring(0, 4);
                                    } else {
                                        name = text;
                                    }
                                }
                                names.add(name);
                            }
                            
                            String left = parser.getAttributeValue(null, "left");
                            String right = parser.getAttributeValue(null, "right");
                            String comment = parser.getAttributeValue(null, "comment");
                            String auto = parser.getAttributeValue(null, "auto");
                            // The KeyAlternate is keyed by the symbol text, and its state comes
                            // from auto. A later symbol with the same text replaces the earlier
                            // entry.
                            if ((left != null) || (right != null) || (comment != null) || (auto != null)) {
                                keyInfoMap.put(text, new KeyAlternate(left, right, comment, auto));
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // The end tag after a Symbol closes it, and the next end tag inside the
                        // category closes the category. The closing Symbols tag arrives with both
                        // flags false and is ignored.
                        if (inSymbol) {
                            inSymbol = false;
                        } else if (inCategory) {
                            inCategory = false;
                            if (!categoryNames.contains(categoryName)) {
                                // user categories go last, system ones stay in front of them
                                if (category.user) {
                                    categoryNames.add(categoryName);
                                } else {
                                    // For example, with [A, B, U] where U is a user category, a
                                    // new system category C goes in at index 2, giving [A, B, C,
                                    // U].
                                    categoryNames.add(systemCategoryCount, categoryName);
                                    systemCategoryCount++;
                                }
                            }
                            categoryMap.put(categoryName, category);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SogouSymbols", "Parse error:" + e);
                e.printStackTrace();
            }
            
            // This is true when any name beyond the system ones is listed, including names from
            // earlier loads.
            pendingLoad = (systemCategoryCount < categoryNames.size());
        }
    }
    
    /**
     * A null category gives false. Classes 1 and 2 follow the manager-wide flags, and class 0 and
     * any other class use the category's own locked flag.
     */
    public boolean isCategoryEnabled(Category category) {
        boolean enabled = false;
        
        if (category == null) {
            enabled = false;
        } else {
            switch (category.symbolClass) {
            case 0:
                enabled = category.locked;
                break;
            case 1:
                enabled = state1Enabled;
                break;
            case 2:
                enabled = state2Enabled;
                break;
            default:
                enabled = category.locked;
            }
        }
        return enabled;
    }
    
    /**
     * Returns false only for a missing path or one that is not a regular file. Any exception while
     * opening or parsing is swallowed and the method still returns true, keeping whatever
     * parseSymbols had filed. A null encoding lets the parser work out the encoding from the
     * stream.
     */
    public boolean loadSymbolsFromFile(String fileIn) {
        boolean success = true;
        FileInputStream inputStream = null;
        
        try {
            File file = new File(fileIn);
            if (!file.exists() || !file.isFile()) {
                success = false;
            } else {
                inputStream = new FileInputStream(file);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, null);
                parseSymbols(parser);
            }
        } catch (Exception e) {
        } finally {
            StreamUtil.closeStream(inputStream);
        }
        
        return success;
    }
    
    /**
     * Returns the live list, so changing it changes what every indexed getter resolves to.
     */
    public List getCategoryNames() {
        return this.categoryNames;
    }
    
    /**
     * The index is resolved as in getNamesByIndex; an unknown name yields the shared empty list.
     */
    public List getTextsByIndex(int categoryIndex) {
        return getTexts((CharSequence) getCategoryNames().get(resolveIndex(categoryIndex)));
    }
    
    public List getTexts(CharSequence symbolName) {
        Category category = (Category) categoryMap.get(symbolName);
        return ((category != null) ? category.texts : EMPTY_LIST);
    }
    
    /**
     * Returns null when the name has no map entry, and throws when the resolved index is out of
     * range.
     */
    public Category getCategory(int index) {
        return (Category) categoryMap.get(getCategoryNames().get(resolveIndex(index)));
    }
    
    /**
     * The key is the symbol's text as it appeared in the XML.
     */
    public KeyAlternate getKeyInfo(CharSequence keyText) {
        return (KeyAlternate) keyInfoMap.get(keyText);
    }
    
    public Map getCategoryMap() {
        return categoryMap;
    }
    
    /**
     * Non-negative codes pass through unchanged. -2 maps to 2, and -1, -3, -7 and -8 map to 0. Any
     * other negative code c becomes -1 - c, so -5 gives 4 and -10 gives 9.
     */
    public int mapSpecialCode(int code) {
        int mappedCode = code;
        if (mappedCode < 0) {
            switch (mappedCode) {
            case -2:
                mappedCode = 2;
                break;
            case -8:
            case -7:
            case -3:
            case -1:
                mappedCode = 0;
                break;
            default:
                mappedCode = -1 - mappedCode;
            }
        }
        
        return mappedCode;
    }
    
    /**
     * Text with no KeyAlternate, or with a state other than "1" or "2", comes back unchanged.
     * Starting from "1", repeated calls return left, then right, then left again, flipping the
     * stored state each time. The result is null if that attribute was absent.
     */
    public CharSequence toggleKeyState(CharSequence text) {
        KeyAlternate keyInfo = (KeyAlternate) keyInfoMap.get(text);
        if (keyInfo != null) {
            String state = keyInfo.state;
            if (state != null) {
                if ("1".equals(state)) {
                    keyInfo.state = "2";
                    text = keyInfo.left;
                } else if ("2".equals(state)) {
                    keyInfo.state = "1";
                    text = keyInfo.right;
                }
            }
        }
        
        return text;
    }
    
    /**
     * Empties every category's texts list before dropping the map, so lists handed out earlier by
     * getTexts become empty too; names lists are left as they are. It then resets the order list,
     * the system count, the key map and the static pendingLoad.
     */
    public void clearAll() {
        Map map = categoryMap;
        Object[] keys = map.keySet().toArray();
        
        for (int i = 0; i < map.size(); i++) {
            ((Category) map.get(keys[i])).texts.clear();
        }
        
        map.clear();
        categoryNames.clear();
        systemCategoryCount = 0;
        keyInfoMap.clear();
        pendingLoad = false;
    }
}
