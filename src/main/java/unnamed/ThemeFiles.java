/*
 * Indexes one theme folder: the constructor reads theme.ini if present and scans the layout
 * folders into a map from keys such as port/main.ini to full paths; getIniFile then parses and
 * caches the file behind a key on first request. The theme path is joined to names directly, so it
 * must end with a separator.
 */
package unnamed;

import com.sohu.util.INIFile;
import com.sohu.util.INIFile$Builder;

import java.io.File;
import java.util.HashMap;

public class ThemeFiles {
	protected String themePath;
	protected ThemeConfig themeInfo;
	protected HashMap pathMap;
	protected HashMap iniCache;

	public ThemeFiles(String path) {
		themePath = path;
		String filePath = path + "theme.ini";
		if (new File(filePath).isFile()) {
			INIFile ini = INIFile$Builder.build(filePath);
			// themeInfo stays null when theme.ini is not a regular file.
			themeInfo = new ThemeConfig().loadFromIni(ini);
		}
		scanLayoutFiles();
		iniCache = new HashMap();
	}

	public INIFile getIniFile(CharSequence fileName) {
		CharSequence iniPath = (CharSequence) pathMap.get(fileName);
		INIFile iniFile;
		if (iniPath == null) {
			iniFile = null;
		} else {
			// The cache is keyed by the StringBuilder taken from pathMap, which compares by
			// identity, so a base layout whose port/ and land/ keys share one builder is parsed
			// once for both.
			iniFile = (INIFile) iniCache.get(iniPath);
			if (iniFile == null) {
				iniFile = INIFile$Builder.build(iniPath.toString());
				iniCache.put(iniPath, iniFile);
			}
		}
		return iniFile;
	}

	public String getResourceDir() {
		return themePath + "res/";
	}

	public ThemeConfig getThemeInfo() {
		return themeInfo;
	}

	void scanLayoutFiles() {
		pathMap = new HashMap();
		StringBuilder s0 = new StringBuilder(themePath);
		// append returns s0 itself, so s0 and s1 are one builder ending in layout/, and
		// template.ini, images.ini and cands.ini resolve inside layout/.
		StringBuilder s1 = s0.append("layout/");
		StringBuilder s2 = new StringBuilder("template.ini");
		StringBuilder s3 = new StringBuilder(s0).append(s2);
		StringBuilder s4 = new StringBuilder("images.ini");
		StringBuilder s5 = new StringBuilder(s0).append(s4);
		StringBuilder s6 = new StringBuilder("cands.ini");
		StringBuilder s7 = new StringBuilder(s0).append(s6);
		pathMap.put("template.ini", s3);
		pathMap.put("images.ini", s5);
		pathMap.put("cands.ini", s7);

		StringBuilder s8 = new StringBuilder(themePath).append("port/");
		StringBuilder s9 = new StringBuilder(themePath).append("land/");

		// shared layouts first, so orientation-specific files override them
		File baseFile = new File(s1.toString());
		baseFile.list(new ThemeBaseLayoutFilter(this, s1));

		File portFile = new File(s8.toString());
		portFile.list(new ThemePortLayoutFilter(this, s8));

		File landFile = new File(s9.toString());
		landFile.list(new ThemeLandLayoutFilter(this, s9));
	}
}
