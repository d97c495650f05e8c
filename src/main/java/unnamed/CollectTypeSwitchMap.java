/*
 * Builds, once at class load, a table that maps each SogouIME.COLLECT_TYPE ordinal to a case
 * number for switch use: PK to 1, SC to 2, SS to 3, SX to 4 and SP to 5.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class CollectTypeSwitchMap
{

    public static final int $SwitchMap$com$sogou$inputmethod$mi$SogouIME$COLLECT_TYPE[];

    static 
    {
        // The table is sized by the enum's constant count. Any slot not set below stays 0. Each
        // NoSuchFieldError is swallowed, so a missing constant leaves its slot at 0 instead of
        // failing class initialization.
        int table[] = new int[SogouIME.COLLECT_TYPE.values().length];
        try
        {
        	table[SogouIME.COLLECT_TYPE.PK.ordinal()] = 1;
        }
        catch (NoSuchFieldError s) { }
        try
        {
        	table[SogouIME.COLLECT_TYPE.SC.ordinal()] = 2;
        }
        catch (NoSuchFieldError s) { }
        try
        {
        	table[SogouIME.COLLECT_TYPE.SS.ordinal()] = 3;
        }
        catch (NoSuchFieldError s) { }
        try
        {
        	table[SogouIME.COLLECT_TYPE.SX.ordinal()] = 4;
        }
        catch (NoSuchFieldError s) { }
        try
        {
        	table[SogouIME.COLLECT_TYPE.SP.ordinal()] = 5;
        }
        catch (NoSuchFieldError s) { }
        $SwitchMap$com$sogou$inputmethod$mi$SogouIME$COLLECT_TYPE = table;
    }
}
