/*
 * Reads a theme's INI file into plain fields and a map from IME name to an array of keyboard file
 * names, indexed by keyboard index. loadFromIni must run first. It fills the ThemeInfo fields,
 * then fills the map from the Advance section if present, else from the legacy table when the
 * protocol is 2, else from the default table. getKeyboardFileName and nextAvailableIndex then read
 * that map, turning the engine's type codes into the map key and array index through IMEInterface.
 */
package unnamed;

import android.text.TextUtils;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.HashMap;

public final class ThemeConfig
{
    /**
     * Arrays are indexed by keyboard index; BH, EDIT and VOICE have a file only at index 0.
     */
    private static final void fillDefaultSequences(HashMap hashmap)
    {
        hashmap.put("PY", (new CharSequence[] {
            "py_9.ini", "py_26.ini"
        }));
        hashmap.put("BH", (new CharSequence[] {
            "bh.ini"
        }));
        hashmap.put("EN", (new CharSequence[] {
            "en_9.ini", "en_26.ini"
        }));
        hashmap.put("12", (new CharSequence[] {
            "digit_9.ini", "digit_26.ini"
        }));
        hashmap.put("AB", (new CharSequence[] {
            "en_9_multi.ini", "en_26.ini"
        }));
        hashmap.put("EDIT", (new CharSequence[] {
            "edit.ini"
        }));
        hashmap.put("VOICE", (new CharSequence[] {
            "voice.ini"
        }));
    }

    /**
     * Each key in the Advance section becomes a sequence split from its comma-separated value.
     * Empty values are skipped, and a key is stored only when some token is non-null.
     */
    private static void loadAdvanceSections(INIFile iniFile,HashMap hashmap)
    {
        // Keys are stored as read. Since lookups use IMEInterface.IME_NAMES entries, only a key
        // equal to one of those names is ever found.
        String as[] = iniFile.getSectionKeys("Advance");
        int k = as.length;
        for(int i = 0; i < k; i++)
        {
            String s = as[i];
            String text = ThemeUtils.getText(iniFile, "Advance", s, null);
            if(!TextUtils.isEmpty(text))
            {
                StringSplitter stringsplitter = new StringSplitter(text, ',');
                // The array is sized by countFields before splitting, and each nextToken fills the
                // next slot in order. For example, "a.ini,b.ini" gives {a.ini, b.ini}.
                CharSequence acharsequence[] = new CharSequence[stringsplitter.countFields()];
                boolean flag = false;
                int j = 0;
                while(stringsplitter.hasMore()) 
                {
                    String s1 = stringsplitter.nextToken();
                    int l = j + 1;
                    acharsequence[j] = s1;
                    j = l;
                    // A null token leaves its slot null; getSequenceItem returns that null and
                    // nextAvailableIndex skips it.
                    if(s1 != null)
                    {
                        flag = true;
                        j = l;
                    }
                }
                if(flag)
                    hashmap.put(s, acharsequence);
            }
        }

    }

    /**
     * Null for an IME with no sequence or an index outside its array.
     */
    private final CharSequence getSequenceItem(int i, CharSequence charsequence)
    {
        CharSequence acharsequence[] = (CharSequence[])sequenceMap.get(charsequence);
        if(acharsequence != null && i >= 0 && i < acharsequence.length)
            return acharsequence[i];
        else
            return null;
    }

    /**
     * Used for protocol 2 themes: there is no BH entry, and AB shares en_9.ini with EN instead of
     * using en_9_multi.ini.
     */
    private static final void fillLegacySequences(HashMap hashmap)
    {
        hashmap.put("PY", (new CharSequence[] {
            "py_9.ini", "py_26.ini"
        }));
        hashmap.put("EN", (new CharSequence[] {
            "en_9.ini", "en_26.ini"
        }));
        hashmap.put("12", (new CharSequence[] {
            "digit_9.ini", "digit_26.ini"
        }));
        hashmap.put("AB", (new CharSequence[] {
            "en_9.ini", "en_26.ini"
        }));
        hashmap.put("EDIT", (new CharSequence[] {
            "edit.ini"
        }));
        hashmap.put("VOICE", (new CharSequence[] {
            "voice.ini"
        }));
    }

    public int getProtocol()
    {
        return protocol;
    }

    /**
     * The first argument is a keyboard type and the second an IME type; each is converted to an
     * index before the lookup.
     */
    public final CharSequence getKeyboardFileName(int i, int j)
    {
        // Example with the default tables: a keyboard type with index 1 and the PY IME type give
        // py_26.ini, and index 1 of BH gives null.
        int k = IMEInterface.getKeyboardIndexByType(i);
        // i is reused for the IME index; the keyboard index must be taken from it first.
        i = IMEInterface.getIMEIndexByType(j);
        return getSequenceItem(k, IMEInterface.IME_NAMES[i]);
    }

    public ThemeConfig loadFromIni(INIFile iniFile)
    {
        // Missing ThemeInfo text values stay null, and GESTURE defaults to false.
        name = ThemeUtils.getText(iniFile, "ThemeInfo", "NAME", null);
        author = ThemeUtils.getText(iniFile, "ThemeInfo", "AUTHOR", null);
        version = ThemeUtils.getText(iniFile, "ThemeInfo", "VERSION", null);
        preview = ThemeUtils.getText(iniFile, "ThemeInfo", "PREVIEW", null);
        // PROTOCOL defaults to 5 when absent; only 2 selects the legacy sequences.
        protocol = ThemeUtils.getInteger(iniFile, "ThemeInfo", "PROTOCOL", 5);
        gesture = ThemeUtils.getBoolean(iniFile, "ThemeInfo", "GESTURE", false);
        candidatePreview = ThemeUtils.getText(iniFile, "ThemeInfo", "CANDIDTAE_PREVIEW", null);
        // An Advance section replaces the built-in tables entirely, so IMEs it omits get no
        // keyboard files.
        if(iniFile.hasSection("Advance"))
            loadAdvanceSections(iniFile,sequenceMap);
        else
        if(protocol == 2)
            fillLegacySequences(sequenceMap);
        else
            fillDefaultSequences(sequenceMap);
        // Returns this, so it can be chained after the constructor.
        return this;
    }

    // first index at or after i (wrapping around) that has a file for the IME
    public final int nextAvailableIndex(int i, int j)
    {
        // An IME without a sequence returns i unchanged. Otherwise the scan starts at i modulo the
        // length: with two entries, i = 3 starts at index 1.
        CharSequence acharsequence[] = IMEInterface.IME_NAMES;
        int k = i;
        acharsequence = (CharSequence[])sequenceMap.get(acharsequence[j]);
        if(acharsequence != null)
        {
            int i1 = acharsequence.length;
            // Adding i1 keeps the sum non-negative before the modulo; for BH, with one entry, any
            // non-negative i gives 0. The scan stops at the first non-null slot, and every array
            // this class stores has one.
            for(k = i % i1; acharsequence[k] == null; k = (k + 1 + i1) % i1);
        }
        return k;
    }

    public String getName()
    {
        return name;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isGesture()
    {
        return gesture;
    }

    public String getPreview()
    {
        return preview;
    }

    public String getCandidatePreview()
    {
        return candidatePreview;
    }

    /**
     * Keys are IME names and values are CharSequence arrays of file names.
     */
    public HashMap sequenceMap;

    public String author;
    public String candidatePreview;
    public boolean gesture;
    public String name;
    public String preview;
    public int protocol;
    public String version;

    {
        // loadFromIni adds to this map without clearing it, so loading twice merges both results.
        sequenceMap = new HashMap();
    }
}
