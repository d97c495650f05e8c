/*
 * Keeps one shared manager that tracks the active theme and a table of ThemeConfig keyed by theme
 * directory name. switchTheme resolves a directory to a path, loads its files and hands the
 * resource directory and images.ini to ThemeUtils. The accessors below read from that current
 * theme, so switchTheme must have succeeded before they are called. reloadThemes rebuilds the
 * config table by scanning themeRoot with a ThemeDirectoryFilter given this manager, then adds the
 * base theme.
 */
package com.sohu.inputmethod.thememanager;

import android.text.TextUtils;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;
import com.sohu.util.INIFile$Builder;

import java.io.File;
import java.util.HashMap;

import unnamed.ThemeDirectoryFilter;
import unnamed.ThemeFiles;
import unnamed.ThemeConfig;

/**
 * 主题管理类
 */
public final class UserThemeManager {

	/**
	 * Maps a theme directory name to its ThemeConfig. The base theme is stored under "". Stays null
	 * until reloadThemes runs with a non-null themeRoot.
	 */
	private HashMap themeConfigs;

	/**
	 * 主题文件
	 */
	private ThemeFiles currentTheme;

	/**
	 * 主题文件基础路径
	 */
	private String basePath = Environment.sogouThemeDirPath;

	/**
	 * 主题包路径 
	 */
	private String themeRoot;

	/**
	 * UserThemeManager的实例
	 */
	static UserThemeManager instance = null;

	/**
	 * 获得UserThemeManager实例
	 * 
	 * @return UserThemeManager实例
	 */
	public static UserThemeManager getInstance() {
		if (instance == null) {
			instance = new UserThemeManager();
		}
		return instance;
	}

	/**
	 * UserThemeManager构造方法
	 */
	UserThemeManager() {

	}

	private static void debugLog(String msg) {
	}

	/**
	 * 切换皮肤文件<br>
	 * 
	 * @param themeDirectory
	 *            主题包目录名，为空时使用基础路径
	 * @param loadCustom
	 *            是否加载自定义主题
	 * @return 是否切换到非默认主题
	 */
	public boolean switchTheme(String themeDirectory, boolean loadCustom) {
		debugLog("switchThemeTo:" + themeDirectory);
		final boolean isDefaultTheme = TextUtils.isEmpty(themeDirectory);
		// A named theme resolves to themeRoot plus the directory plus a separator, so root
		// "/sdcard/themes/" and "blue" give "/sdcard/themes/blue/". themeRoot must be non-null and
		// already end with '/', since new StringBuilder(null) throws.
		CharSequence themePath = isDefaultTheme ? basePath : new StringBuilder(
				themeRoot).append(themeDirectory).append(File.separator);
		// loadCustom replaces any named directory with the single custom theme path; it has no
		// effect when the default theme is requested.
		if (!isDefaultTheme && loadCustom) {
			themePath = Environment.customThemeDirPath;
		}

		if (!TextUtils.isEmpty(themePath)) {
			ThemeFiles themeFile = new ThemeFiles(themePath.toString());
			if (themeFile != null) {
				ThemeConfig currentThemeInfo = themeFile.getThemeInfo();
				if (currentThemeInfo != null) {
					// 主题协议版本与内核版本不同，使用基础路径中的主题文件
					if (currentThemeInfo.protocol > 5
							|| currentThemeInfo.protocol < 5) {
						themeFile = new ThemeFiles(basePath);
					}
					ThemeUtils.setImageResourcePath(themeFile.getResourceDir());

					ThemeUtils.setImageINIFile(themeFile.getIniFile("images.ini"));

					currentTheme = themeFile;
					// True only when a named directory was requested and its theme info loaded; a
					// null theme info leaves currentTheme unchanged and returns false.
					return !isDefaultTheme;
				}
			}
		}
		return false;
	}

	/**
	 * 获取指定主题版本信息
	 * 
	 * @param themeDirectory
	 *            String 主题包名称 <br>
	 * @return ThemeConfig 主题信息
	 */
	public ThemeConfig getThemeConfig(String themeDirectory) {
		// Throws NullPointerException until reloadThemes has created themeConfigs; an unknown name
		// returns null, and "" gives the base theme.
		return (ThemeConfig) themeConfigs.get(themeDirectory);
	}

	/**
	 * 获取当前主题版本信息
	 * 
	 * @return 版本号
	 */
	public final int getThemeVersion() {
		// The assert runs only when assertions are enabled, so a call made before a successful
		// switchTheme ends in a NullPointerException instead.
		assert (currentTheme != null);
		return currentTheme.getThemeInfo().getProtocol();
	}

	/**
	 * 获取样式配置文件
	 * 
	 * @param fileName
	 *            样式配置文件名
	 * @return 样式配置文件，不存在则返回空
	 */
	public INIFile getConfigFile(CharSequence fileName) {
		return currentTheme != null ? currentTheme.getIniFile(fileName)
				: null;
	}

	/**
	 * 获取主题字串<br>
	 * 按键盘类型获取<br>
	 * 
	 * @param keyboardIndex
	 *            按键盘类型指标<br>
	 * @param preferIndex
	 *            第number选字串<br>
	 * @return 字串<br>
	 */
	public final CharSequence getTextResource(int keyboardIndex, int preferIndex) {
		assert (currentTheme != null);
		return currentTheme.getThemeInfo().getKeyboardFileName(keyboardIndex,
				preferIndex);
	}

	/**
	 * Passes index and defaultValue to the current theme's nextAvailableIndex; it has the same
	 * switchTheme precondition as getThemeVersion.
	 */
	public final int getThemeInt(int index, int defaultValue) {
		assert (currentTheme != null);
		return currentTheme.getThemeInfo()
				.nextAvailableIndex(index, defaultValue);
	}

	/**
	 * 设置基础路径<br>
	 * 
	 * @param path
	 *            绝对路径<br>
	 */
	public void setBasePath(String path) {
		this.basePath = path;
	}

	/**
	 * 设置主题路径
	 * 
	 * @param root
	 *            主题包根目录，须以'/'结束
	 */
	public void setThemeRoot(String root) {
		this.themeRoot = root;
	}

	public synchronized void reloadThemes() {
		// Does nothing while themeRoot is null, which leaves themeConfigs as it was.
		if (themeRoot != null) {
			if (themeConfigs == null) {
				themeConfigs = new HashMap();
			}
			themeConfigs.clear();
			File file = new File(themeRoot);

			// listFiles is called only to run the filter, which is handed this manager; the
			// returned array is discarded.
			file.listFiles(new ThemeDirectoryFilter(this));
			// The base theme's theme.ini is read last and stored under the key "".
			loadThemeConfig(basePath + File.separator + "theme.ini", "");
		}
	}

	/**
	 * 供主题目录过滤器调用，加载主题配置
	 */
	public static void loadThemeConfig(UserThemeManager manager, String iniFile, String dirName) {
		// Gives code outside this class that holds a manager a way to reach the private loader; it
		// writes into that manager's themeConfigs, which must already exist.
		manager.loadThemeConfig(iniFile, dirName);
	}

	private void loadThemeConfig(String iniFile, String dirName) {
		INIFile file = INIFile$Builder.build(iniFile);
		ThemeConfig cfg = new ThemeConfig().loadFromIni(file);
		// A second load for the same dirName replaces the earlier ThemeConfig.
		themeConfigs.put(dirName, cfg);
	}
}
