/*
 * Maps each file in a theme's port/ folder to the key port/ plus its name, replacing any shared
 * layout entry; it accepts nothing, so list() collects nothing.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ThemePortLayoutFilter implements FilenameFilter {
	final ThemeFiles owner;
	final StringBuilder basePath;

	ThemePortLayoutFilter(ThemeFiles owner, StringBuilder basePath) {
		this.owner = owner;
		this.basePath = basePath;
	}

	@Override
	public boolean accept(File dir, String filename) {
		String fileKey = "port/" + filename;
		StringBuilder sb = new StringBuilder(basePath).append(filename);
		owner.pathMap.put(fileKey, sb);

		return false;
	}
};
