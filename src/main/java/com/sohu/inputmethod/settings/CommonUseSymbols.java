/*
 * Keeps the user's frequently used symbols in one shared instance, backed by an XML file in the
 * app's files directory. The constructor loads that file through SymbolManager and takes the text
 * list of the "CommonUse" group. save writes the list back as a user category together with every
 * other loaded category. release drops the list, so any later save returns false.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;

import java.util.List;
import java.util.Map;

import unnamed.SymbolManager;
import unnamed.Category;

/**
 * 表情及符号的常用符号
 */
public class CommonUseSymbols {
	private static CommonUseSymbols instance = null;
	
	private List symbols = null;
	private List pendingSymbols = null;
	private String filePath;
	private String groupName;
	private SymbolManager symbolStore;
	
	/**
	 * @param path 常用符号的配置文件所在路径
	 */
	public CommonUseSymbols(String path) {
		filePath = path + "/symcommon.xml";  // 读取默认符号的配置文件
		prepareFile(filePath);
		groupName = "CommonUse";  // 表情及符号面板中摘要条目的标题，即常用符号
		symbolStore = new SymbolManager();
		// If loading fails, symbols stays null and save refuses to write.
		if (symbolStore.loadSymbolsFromFile(filePath)) {
			symbols = symbolStore.getTexts(groupName);
		}
	}

	/**
	 * 准备文件
	 */
	private void prepareFile(String path) {
	}
	
	/**
	 * 返回常用符号类的实例
	 * 
	 * @param context 上下文
	 * 
	 * @return 常用符号类的实例
	 */
	public static synchronized CommonUseSymbols getInstance(Context context) {
		if (instance == null) {
			instance = new CommonUseSymbols(context.getFilesDir().getPath());
		}
		return instance;
	}

	/**
	 * 持久化摘要条目
	 * 
	 * @return true or false
	 */
	public boolean save() {
		if (symbols == null) {
			return false;
		}
		// Adding the group name only when it is absent keeps the name list free of duplicates.
		List list = symbolStore.getCategoryNames(); 
		if (!list.contains(groupName)) {
			list.add(groupName);
		}
		Category category = new Category();
		category.user = true;
		category.compact = true;
		category.texts = symbols;
		category.comment = "";
		Map map = symbolStore.getCategoryMap();
		// The old entry is removed and a fresh Category is put in its place, so the map's entry
		// always reflects the current list.
		map.remove(groupName);
		map.put(groupName, category);
		
		prepareFile("save common use symbols");
		symbolStore.saveToFile(filePath, list, map);
		return true;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		if (symbols != null) {
			symbols.clear();
			symbols = null;
		}
	}
}
