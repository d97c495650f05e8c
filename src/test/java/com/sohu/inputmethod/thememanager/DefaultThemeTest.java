/*
 * Before each test, unpacks the theme/default.zip asset with ThemeExtract's native calls into the
 * base theme folder, then builds a UserThemeManager over that folder and the themes folder. One
 * test loads the phone and qwerty pinyin keyboards through KeyboardLoader and checks their codes,
 * labels, row counts and width. It also checks the candidate view styles KeyboardManager provides.
 * The other test shows that switchTheme refuses a theme folder without theme.ini, so config files
 * keep resolving to the base theme, and accepts the folder once the file exists. The native calls
 * run in a fixed order: open, set target path, extract, release.
 */
package com.sohu.inputmethod.thememanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.engine.ThemeExtract;
import com.sohu.inputmethod.ui.Keyboard;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KeyInfo;
import unnamed.KeyStyle;
import unnamed.KeyboardLoader;

@RunWith(RobolectricTestRunner.class)
public class DefaultThemeTest {
    private Context context;
    private String filesDir;
    /**
     * Folder the default theme is extracted into; config files resolve here while no other theme
     * is accepted.
     */
    private String baseTheme;
    /**
     * Parent folder of named themes; switchTheme("other") looks in themes + "other/".
     */
    private String themes;
    private UserThemeManager themeManager;

    /**
     * Unpacks the default theme package from the assets into the base theme folder, as the
     * install code does.
     */
    @Before
    public void extractDefaultTheme() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Environment keeps the first test's paths, so the folders are taken from this context.
        Environment.initInstance(context);
        filesDir = context.getFilesDir().getAbsolutePath();
        baseTheme = filesDir + "/.theme/sogou/";
        themes = filesDir + "/themes/";
        byte[] data = readAsset("theme/default.zip");
        // sysResolution is a width-x-height string. Its parts are parsed as ints for the native
        // open call, so "480x800" gives 480 and 800.
        String[] size = Environment.sysResolution.split("x");
        assertTrue(ThemeExtract.nativeOpenThemeData(data, data.length, Integer.parseInt(size[0]),
                Integer.parseInt(size[1]), Environment.deviceMode));
        ThemeExtract.nativeSetTargetPath(filesDir, baseTheme);
        assertTrue(ThemeExtract.nativeBeginExtract());
        ThemeExtract.nativeRelease();
        themeManager = UserThemeManager$Builder.build(baseTheme, themes);
    }

    @Test
    public void defaultThemeGivesKeyboardsAndCandidateStyles() {
        // Both tests call switchTheme with an empty name first and expect false.
        assertFalse(themeManager.switchTheme("", false));
        assertEquals(5, themeManager.getThemeVersion());
        KeyboardManager keyboards = KeyboardManager.getInstance(context);
        keyboards.reset(true);

        // Phone keypad: 4 rows and 15 keys, with digits as chars and 10 and 32 as the ASCII
        // newline and space codes.
        Keyboard py9 = load(keyboards, IMEInterface.IME_KEYBOARD_PHONE, IMEInterface.IME_TYPE_PINYIN);
        assertEquals(4, py9.getRows().size());
        assertArrayEquals(new int[] {'1', '2', '3', -5, '4', '5', '6', ',', '7', '8', '9', 10, -2, '0', 32},
                codes(py9));
        assertEquals("1|abc|def|删除|ghi|jkl|mno|,|pqrs|tuv|wxyz|回车|切换|0|空格", labels(py9));

        Keyboard qwerty = load(keyboards, IMEInterface.IME_KEYBOARD_QWERTY, IMEInterface.IME_TYPE_PINYIN);
        assertEquals(4, qwerty.getRows().size());
        assertArrayEquals(new int[] {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
                'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
                -1, 'z', 'x', 'c', 'v', 'b', 'n', 'm', -5,
                -2, ',', 32, '.', 10}, codes(qwerty));
        assertEquals("q|w|e|r|t|y|u|i|o|p|a|s|d|f|g|h|j|k|l|⇧|z|x|c|v|b|n|m|删除|切换|,|空格|.|回车",
                labels(qwerty));
        // Letters keep the qwerty gap, so the rows span the keyboard.
        KeyInfo p = (KeyInfo) qwerty.getKeys().get(9);
        // Key 9 is p, the last of the first row. Its right edge must pass 95% of the keyboard
        // width, so for a width of 480 it must exceed 456.
        assertTrue(p.x + p.width > qwerty.getKeyboardWidth() * 0.95);

        // Every candidate view gets a style from cands.ini, each with a text style.
        for (int i = 0; i < KeyboardManager.getCandidateViewNames().length; i++) {
            // The assertion message is the view's name, so a failure names the candidate view that
            // lacks a text style.
            assertNotNull(KeyboardManager.getCandidateViewNames()[i], keyboards.getCandidateWord(i).getTextStyle());
        }
        KeyStyle words = keyboards.getCandidateWord(1);
        assertEquals(0xFF0662B9, words.getTextStyle().textColor);
        assertEquals(0xFFFF0000, words.getHighlightStyle().textColor);
        // The fraction is 0.12 scaled by Environment.fractionBase and rounded; for a base of 1000
        // that would be 120.
        assertEquals(Math.round(0.12 * Environment.fractionBase), words.getHeightFraction());
        assertEquals(0xFF18627B, keyboards.getCandidateStyleManager().getTextStyle().textColor);
    }

    @Test
    public void themeWithoutThemeIniIsRefused() throws IOException {
        assertFalse(themeManager.switchTheme("", false));
        String other = themes + "other/";
        byte[] data = readAsset("theme/default.zip");
        // The same package is opened again without a resolution and extracted as a second theme,
        // whose theme.ini is then deleted.
        assertTrue(ThemeExtract.nativeOpenThemeData(data, data.length, 0, 0, false));
        ThemeExtract.nativeSetTargetPath(filesDir, other);
        assertTrue(ThemeExtract.nativeBeginExtract());
        ThemeExtract.nativeRelease();
        new File(other + "theme.ini").delete();

        // After the refusal, template.ini still resolves to the base theme's layout folder.
        assertFalse(themeManager.switchTheme("other", false));
        assertEquals(baseTheme + "layout/template.ini",
                themeManager.getConfigFile("template.ini").getFilePath());

        // theme.ini needs only a [ThemeInfo] section with NAME for the switch to succeed and for
        // config files to move to the other folder.
        FileOutputStream out = new FileOutputStream(other + "theme.ini");
        out.write("[ThemeInfo]\nNAME=Other\n".getBytes("UTF-8"));
        out.close();
        assertTrue(themeManager.switchTheme("other", false));
        assertEquals(other + "layout/template.ini", themeManager.getConfigFile("template.ini").getFilePath());
    }

    private Keyboard load(KeyboardManager keyboards, int keyboardType, int imeType) {
        // The keyboard file name comes from the theme's text resource for the keyboard and input
        // type, under the port/ prefix; load must succeed before getKeyboard is used.
        KeyboardLoader loader = new KeyboardLoader(keyboards, null);
        loader.setKeyboardName("port/" + themeManager.getTextResource(keyboardType, imeType));
        assertTrue(loader.load());
        return loader.getKeyboard();
    }

    /**
     * Collects each key's code in getKeys order, which is the order the expected arrays list.
     */
    private static int[] codes(Keyboard keyboard) {
        List keys = keyboard.getKeys();
        int[] codes = new int[keys.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = ((KeyInfo) keys.get(i)).code;
        }
        return codes;
    }

    /**
     * Joins each key's hint with "|", giving strings such as "q|w|e".
     */
    private static String labels(Keyboard keyboard) {
        StringBuilder labels = new StringBuilder();
        for (Object key : keyboard.getKeys()) {
            labels.append(labels.length() > 0 ? "|" : "").append(((KeyInfo) key).hint);
        }
        return labels.toString();
    }

    /**
     * Reads in 8 KB chunks until read returns -1, since one read may return fewer bytes than the
     * asset holds.
     */
    private byte[] readAsset(String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
