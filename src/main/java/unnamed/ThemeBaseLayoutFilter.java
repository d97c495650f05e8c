/*
 * Visits each file name in a theme's shared layout folder and maps it under both port/ and land/
 * keys in the owner's path map; returning false keeps list() from collecting anything.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ThemeBaseLayoutFilter implements FilenameFilter {
	final ThemeFiles owner;
	final StringBuilder basePath;

	ThemeBaseLayoutFilter(ThemeFiles owner, StringBuilder basePath) {
		this.owner = owner;
		this.basePath = basePath;
	}

	@Override
	public boolean accept(File dir, String filename) {
		String fileKey = "port/" + filename;
		String landFileKey = "land/" + filename;
		StringBuilder stringBuilder = new StringBuilder(basePath).append(filename);
		owner.pathMap.put(fileKey, stringBuilder);
		owner.pathMap.put(landFileKey, stringBuilder);

		return false;
	}
};
