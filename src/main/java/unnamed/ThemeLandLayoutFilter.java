/*
 * Maps each file in a theme's land/ folder to the key land/ plus its name, replacing any shared
 * layout entry; it accepts nothing, so list() collects nothing.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ThemeLandLayoutFilter implements FilenameFilter {
	final ThemeFiles owner;
	final StringBuilder basePath;

	ThemeLandLayoutFilter(ThemeFiles owner, StringBuilder basePath) {
		this.owner = owner;
		this.basePath = basePath;
	}

	@Override
	public boolean accept(File dir, String filename) {
		String fileKey = "land/" + filename;
		StringBuilder sb = new StringBuilder(basePath).append(filename);
		owner.pathMap.put(fileKey, sb);
		return false;
	}
};
