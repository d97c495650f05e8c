/*
 * Points the shared UserThemeManager, created if absent, at the given base and theme-root
 * directories and returns it; setThemeRoot expects themeDir to end with '/'.
 */
package com.sohu.inputmethod.thememanager;

/**
 * UserThemeManager 创建类
 */
public class UserThemeManager$Builder {

	public static UserThemeManager build(String defDir, String themeDir) {
		if (UserThemeManager.instance == null) {
			UserThemeManager.instance = new UserThemeManager();
		}
		UserThemeManager.instance.setBasePath(defDir);
		UserThemeManager.instance.setThemeRoot(themeDir);
		return UserThemeManager.instance;
	}
}
