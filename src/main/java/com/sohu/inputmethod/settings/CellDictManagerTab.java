/*
 * Runs the cell dictionary manager screen: it lists the .scel files in the dictionary folder on
 * the SD card, reads each header through IMEInterface.getScelInfo, and builds the selected files
 * through IMEInterface.buildCellDict. installedList is the selection; it is restored from
 * preferences and rewritten by buildCellDict from the engine's report, while engineCellList is a
 * copy taken after each change. scanSdcardCells and refreshList rebuild sdcardFileList,
 * cellInfoMap and listItems together. A file arriving by intent goes through checkSdcardIntent,
 * checkNewCell and addCell, which starts a CellRefreshTask thread.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.ImageTextButton;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.thememanager.CustomThemeManager;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CellDictActionClickListener;
import unnamed.CellDictAdapter;
import unnamed.CellDictCancelAllClickListener;
import unnamed.CellDictCancelClickListener;
import unnamed.CellDictClearAllClickListener;
import unnamed.CellDictClearListClickListener;
import unnamed.CellDictGroupLinkListener;
import unnamed.CellDictHandler;
import unnamed.CellDictInstallAllClickListener;
import unnamed.CellDictMergeClickListener;
import unnamed.CellDictNegativeClickListener;
import unnamed.CellDictNeutralClickListener;
import unnamed.CellDictRankLinkListener;
import unnamed.CellDictRecommendLinkListener;
import unnamed.CellDictRefreshClickListener;
import unnamed.CellDictReloadClickListener;
import unnamed.CellDictSearchLinkListener;
import unnamed.CellInfo;
import unnamed.CellRefreshTask;
import unnamed.MediaStateReceiver;
import unnamed.ScelFileLimitFilter;
import unnamed.ScelFileNameFilter;
import unnamed.ScelFileSizeFilter;

public final class CellDictManagerTab {
	/**
	 * Most files that may be installed at once; addCell, scanSdcardCells, sendFirstScanMessage and
	 * onInstallAllClicked compare against it.
	 */
	private static final int CELL_LIMIT = 20;

	/**
	 * Capacity of cellInfoBuffer and the read bound in readCellInfo; header text longer than this
	 * is cut.
	 */
	private static final int INFO_MAX_LENGTH = 2600;
	/**
	 * Codes sent to handler, a CellDictHandler built on this tab, from receiveIntent,
	 * onMediaMounted and onPause.
	 */
	private static final int MSG_VIEW_WILL_APPEAR = 5;
	private static final int MSG_VIEW_WILL_DISAPPEAR = 7;

	/**
	 * hideSelectBar switches to SELECT_MODE. exitSelectionMode, and refreshList during a pending
	 * install, restore NORMAL_MODE, and the adapter is notified after each switch.
	 */
	private static final int NORMAL_MODE = 0;
	private static final int SELECT_MODE = 1;
	private int selectionMode = NORMAL_MODE;

	/**
	 * Both are set by buildCellDict just before the native build: the total and the largest file
	 * size, each plus 512000 bytes.
	 */
	private int bufferSize;
	private int maxBufferSize;

	private String pendingName = "";
	/**
	 * Shared output buffer for getScelInfo. readCellInfo zeroes it on every call so text from a
	 * longer earlier header cannot leak into a shorter one.
	 */
	private char[] cellInfoBuffer = new char[INFO_MAX_LENGTH];
	private Context hostContext = null;
	private Context appContext = null;
	private LayoutInflater inflater = null;
	private View rootView = null;
	/**
	 * True while a file from an intent is being installed. While it is set, addCell adds
	 * currentFileName and refreshList resets the selection mode; buildCellDict shows the success
	 * toast and clears it.
	 */
	private boolean pendingInstall = false;
	/**
	 * Set by onMediaMounted when the dictionary folder had to be recreated. onPause reads it
	 * through sendFirstScanMessage and then clears it.
	 */
	private boolean needsCellScan = false;
	/**
	 * Set when an incoming file name has more than 15 Chinese characters. receiveIntent clears it
	 * and sends MSG_VIEW_WILL_APPEAR; the constructor only clears it.
	 */
	private boolean limitExceeded = false;
	/**
	 * Set by addCell when one more file would pass CELL_LIMIT; it is read only through
	 * isOverLimit.
	 */
	private boolean overLimit = false;
	/**
	 * checkingNewCell makes scanSdcardCells compare each title with newCellName, stop at a match
	 * and raise duplicateFound. checkNewCell sets and clears both flags around that one scan.
	 */
	private boolean checkingNewCell = false;
	private boolean duplicateFound = false;
	private BroadcastReceiver mediaReceiver;

	private CellDictAdapter adapter = null;
	private ProgressDialog progressDialog;
	/**
	 * installedList holds file names with the .scel suffix. engineCellList is refreshed as a copy
	 * of it in the constructor, addCell and buildCellDict, and that copy is taken before
	 * pendingAddList entries are merged in.
	 */
	private List<String> installedList; // 词库包已经安装在IME引擎中的词库包列表
	private List<String> engineCellList; // 词库包已经安装在IME引擎中的词库包列表
	private List<String> pendingAddList; // 当前正在安装的词库包默认加入设置设置的安装列表
	private List<String> sdcardFileList; // 词库包在SD卡中的所有文件列表
	/**
	 * Keyed by file name and maps to a CellInfo: its title is the first header field and its kind
	 * is the total size from getScelInfo. A file with no parsable header gets no entry.
	 */
	private Map cellInfoMap; // 每个在SD卡中词库包相对应的属性 合并为一个表
	/**
	 * One map per shown row, with keys title_key and summary_key, kept at the same index as
	 * sdcardFileList.
	 */
	private List listItems; // 词库包列表中ListView的内容
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private LinearLayout welcomeLayout;
	private RelativeLayout controlView;
	private ListView cellListView;

	private LinearLayout selectBarLayout;
	private LinearLayout selectBarLayoutAlt;

	private Button installAllButton;
	private Button cancelAllButton;
	private Button deleteButton;
	private Button backButton;
	private Button deleteAllButton;
	private ImageTextButton firstPageButton;
	private ImageTextButton groupButton;
	private ImageTextButton rankButton;
	private ImageTextButton searchButton;
	private InternetConnection internetConnection;

	private String statusText = "";
	private AlertDialog infoDialog;
	private AlertDialog maxSelectDialog;
	private AlertDialog maxAllDialog;
	private String currentFileName;
	private AlertDialog deleteAllDialog;
	private AlertDialog installAllDialog;
	private AlertDialog cancelAllDialog;
	private AlertDialog deleteDialog;
	private AlertDialog noticeDialog;
	/**
	 * Runs a CellRefreshTask; started by the constructor and addCell, interrupted by onPause.
	 */
	private Thread workerThread;
	/**
	 * First header field of the incoming file. scanSdcardCells uses it to detect duplicates and
	 * buildCellDict uses it in the success toast.
	 */
	private String newCellName;

	// /////////////////////////////////////////////////////////
	// 初始化所有的词库包列表，SD卡中的词库包列表，以及词库包属性表
	// 设置控件的监听和按钮交互动作
	// /////////////////////////////////////////////////////////
	public CellDictManagerTab(Context context, Intent intent) {
		super();
		hostContext = context;
		appContext = hostContext.getApplicationContext();

		inflater = LayoutInflater.from(hostContext);

		Environment.initInstance(hostContext);

		// 各个控件的初始化
		rootView = inflater.inflate(R.layout.cell_manager_list_view, null);

		// 如果词库包目录不存在, 则创建
		File dir = new File("/sdcard/sogou/scel/");
		// Created up front so later scans find the folder; the listing methods still test
		// isDirectory themselves.
		if (!dir.exists())
			dir.mkdirs();

		installedList = new ArrayList();
		engineCellList = new ArrayList();
		pendingAddList = new ArrayList();
		sdcardFileList = new ArrayList();
		cellInfoMap = new HashMap();
		listItems = new ArrayList();

		prefs = PreferenceManager.getDefaultSharedPreferences(hostContext);
		prefsEditor = prefs.edit();

		welcomeLayout = ((LinearLayout) rootView
				.findViewById(R.id.Linear_cell_welcome));
		controlView = ((RelativeLayout) rootView
				.findViewById(R.id.cell_manager_control_view));
		cellListView = ((ListView) rootView
				.findViewById(R.id.celldict_listview));
		selectBarLayout = ((LinearLayout) rootView
				.findViewById(R.id.cell_select_linear));
		selectBarLayoutAlt = ((LinearLayout) rootView
				.findViewById(R.id.cell_select_linear));
		installAllButton = ((Button) rootView
				.findViewById(R.id.cell_install_all_button));
		cancelAllButton = ((Button) rootView
				.findViewById(R.id.cell_cancel_all_button));
		deleteButton = ((Button) rootView.findViewById(R.id.cell_delete_button));
		backButton = ((Button) rootView.findViewById(R.id.cell_back_button));
		deleteAllButton = ((Button) rootView
				.findViewById(R.id.cell_delete_all_button));

		// With no mounted card the welcome panel is always shown and the saved flag is forced
		// true; otherwise the saved flag decides.
		if (!isSdcardMounted()) {
			SettingManager.getInstance(hostContext).setShowCellWelcome(Boolean.valueOf(true));
			welcomeLayout.setVisibility(View.VISIBLE);

		} else {
			if (!SettingManager.getInstance(hostContext).getShowCellWelcome()) {
				welcomeLayout.setVisibility(View.GONE);
			} else {
				welcomeLayout.setVisibility(View.VISIBLE);
			}

		}
		// Listeners, link texts and the list animation need the views found above. The dialogs are
		// built here once, so later flows only show them.
		setupButtonListeners();

		setupLinkTexts();

		createDialogs();
		setupListAnimation();

		registerMediaReceiver();

		// 从SharedPreferences中初始化词库包列表，存入installedList
		if (installedList != null) {
			installedList.clear();
		}
		// Preferences hold names without the suffix, joined by ';', so "a;b" becomes a.scel and
		// b.scel. A missing or empty value is written back as "" so that the key exists.
		String cellListStr = prefs.getString(appContext
				.getString(R.string.pref_cell_installed), null);
		if (cellListStr != null && !cellListStr.equals("")) {
			String[] strArr = cellListStr.split(";");
			for (String s : strArr) {
				installedList.add(s + ".scel");
				logDebug("The item installed : " + s + ".scel");
			}
		} else {
			prefsEditor.putString(appContext
					.getString(R.string.pref_cell_installed), "");
			prefsEditor.commit();
		}
		// 将已安装的词库包列表复制到engineCellList
		if (engineCellList != null) {
			engineCellList.clear();
		}
		for (String s : installedList)
			engineCellList.add(s);

		for (String s : pendingAddList)
			if (!installedList.contains(s)) {
				installedList.add(s);
			}

		// The intent parameter is only checked for null; the file to install is read from the host
		// Activity's own intent, so hostContext must be an Activity. When that install succeeds,
		// addCell has already started the refresh thread, so only the welcome panel is updated.
		if ((intent == null) || (!checkSdcardIntent(((Activity) hostContext)
				.getIntent()))) {
			if (limitExceeded) {
				limitExceeded = false;
			}

			// No install came in, so the list is refreshed in the background and the restored
			// selection is published to the statistics data.
			workerThread = new Thread(new CellRefreshTask(this, null));
			workerThread.start();

			updateSavedInstalledList();
		} else
			updateWelcomeVisibility();

		updateButtonStates();
		internetConnection = new InternetConnection(hostContext, Environment.messageTmpXmlPath);
		setupBottomButtons();
	}

	/**
	 * Shown by onInstallAllClicked when the folder holds more than CELL_LIMIT files.
	 */
	private void createMaxAllDialog() {
		maxAllDialog = new AlertDialog.Builder(hostContext).setTitle(
				R.string.title_scel_manager).setIcon(R.drawable.logo)
				.setMessage(
						appContext
								.getString(R.string.txt_max_celldict_selected_all))
				.setCancelable(true).setPositiveButton(R.string.ok,
						new CellDictNeutralClickListener(this)).create();

	}

	/**
	 * Confirmation dialog: only a yes press reaches CellDictClearAllClickListener, and no just
	 * closes it.
	 */
	private void createDeleteAllDialog() {
		deleteAllDialog = new AlertDialog.Builder(hostContext).setTitle(
				R.string.title_cell_delete).setIcon(R.drawable.logo).setMessage(
				appContext.getString(R.string.title_cell_delete_all_confirm))
				.setCancelable(true).setPositiveButton(R.string.btn_yes,
						new CellDictClearAllClickListener(this)).setNegativeButton(R.string.btn_no,null).create();

	}

	/**
	 * Confirmation for install-all: yes goes to CellDictMergeClickListener, and no just closes it.
	 */
	private void createInstallAllDialog() {
		installAllDialog = new AlertDialog.Builder(hostContext).setTitle(
				R.string.title_cell_install).setIcon(R.drawable.logo)
				.setMessage(
						appContext
								.getString(R.string.title_cell_install_all_confirm))
				.setCancelable(true).setPositiveButton(R.string.btn_yes,
						new CellDictMergeClickListener(this)).setNegativeButton(R.string.btn_no, null).create();

	}

	private void createCancelAllDialog() {
		cancelAllDialog = new AlertDialog.Builder(hostContext).setTitle(
				R.string.title_cell_cancel).setIcon(R.drawable.logo).setMessage(
				appContext.getString(R.string.title_cell_cancel_all_confirm))
				.setCancelable(true).setPositiveButton(R.string.btn_yes,
						new CellDictClearListClickListener(this)).setNegativeButton(R.string.btn_no, null).create();

	}

	/**
	 * Only the title and icon are set here, with no message or buttons.
	 */
	private void createDeleteDialog() {
		deleteDialog = new AlertDialog.Builder(hostContext).setTitle(
				R.string.title_cell_delete).setIcon(R.drawable.logo).create();

	}

	/**
	 * The null check means repeated calls register only once; onDestroy unregisters the receiver
	 * and clears it. Media broadcasts carry file URIs, so the filter needs the file scheme to
	 * match them.
	 */
	private void registerMediaReceiver() {
		if (mediaReceiver == null) {
			mediaReceiver = new MediaStateReceiver(this);
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			iFilter.addDataScheme("file");
			hostContext.registerReceiver(mediaReceiver, iFilter);
		}
	}

	/**
	 * Joins the names without .scel using '|' into the statistics data, so a.scel and b.scel give
	 * "a|b". With an empty list the old value is kept. Every entry must contain .scel, or
	 * substring throws on index -1.
	 */
	private void updateSavedInstalledList() {
		StringBuilder installedScelListBuffer = new StringBuilder();

		for (String s : installedList)
			installedScelListBuffer.append(s.substring(0,s.lastIndexOf(".scel"))).append("|");
		if (installedScelListBuffer != null
				&& installedScelListBuffer.length() > 1) {
			UpgradeDictionary.StatisticsData.getInstance(
					hostContext).installedCellList = installedScelListBuffer.deleteCharAt(
					installedScelListBuffer.length() - 1).toString();
		}

	}

	/**
	 * Each bottom button gets its label, white text colour and a link listener. The views come
	 * from rootView, so the layout must already be inflated.
	 */
	private void setupBottomButtons() {
		firstPageButton = ((ImageTextButton) rootView
				.findViewById(R.id.cell_manager_button_firstpage));
		firstPageButton
				.setText(appContext
						.getString(R.string.title_theme_manager_button_firstpage));
		firstPageButton
				.setColor(appContext.getResources().getColor(R.color.white));
		firstPageButton.setOnClickListener(new CellDictRecommendLinkListener(
				this));
		groupButton = ((ImageTextButton) rootView
				.findViewById(R.id.cell_manager_button_group));
		groupButton.setText(appContext
				.getString(R.string.title_theme_manager_button_group));
		groupButton.setColor(appContext.getResources().getColor(R.color.white));
		groupButton.setOnClickListener(new CellDictGroupLinkListener(this));
		rankButton = ((ImageTextButton) rootView
				.findViewById(R.id.cell_manager_button_rank));
		rankButton.setText(appContext
				.getString(R.string.title_theme_manager_button_rank));
		rankButton.setColor(appContext.getResources().getColor(R.color.white));
		rankButton.setOnClickListener(new CellDictRankLinkListener(this));
		searchButton = ((ImageTextButton) rootView
				.findViewById(R.id.cell_manager_button_search));
		searchButton.setText(appContext
				.getString(R.string.title_theme_manager_button_search));
		searchButton.setColor(appContext.getResources().getColor(R.color.white));
		searchButton.setOnClickListener(new CellDictSearchLinkListener(this));
	}

	/**
	 * Native getScelInfo fills cellInfoBuffer with length-prefixed header fields and returns the
	 * total size, which is written to paramArrayOfInt[0]. The text is read up to the first '\0' or
	 * INFO_MAX_LENGTH chars. Callers pass absolute paths in the dictionary folder, so properPath
	 * yields bytes rather than null.
	 */
	private String readCellInfo(String src, int[] paramArrayOfInt) {
		logDebug("[[getCellInfo]] source = " + src);
		byte[] temp = CellDictManagerTab$DecodeUtils.properPath(src);
		for (int ii = 0; ii < INFO_MAX_LENGTH; ++ii) {
			cellInfoBuffer[ii] = '\0';
		}
		int tempSize = IMEInterface.getInstance(hostContext).getScelInfo(temp, cellInfoBuffer);
		paramArrayOfInt[0] = tempSize;
		logDebug(" total size = " + tempSize);
		StringBuilder result = new StringBuilder();
		int offset = 0;
		while ((offset < INFO_MAX_LENGTH) && (cellInfoBuffer[offset] != '\0')) {
			result.append(cellInfoBuffer[offset]);
			offset += 1;
		}
		logDebug("[[getCellInfo]] info = " + result.toString());
		return result.toString();
	}

	/**
	 * The URL span covers only the first two characters, so the label must be at least two
	 * characters long or setSpan throws. LinkMovementMethod makes the span clickable.
	 */
	private void setLinkText(int paramInt, String paramString1,
			String paramString2) {
		TextView localTextView = ((TextView) rootView.findViewById(paramInt));
		SpannableString localSpannableString = new SpannableString(paramString1);
		localSpannableString.setSpan(new URLSpan(paramString2), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		localTextView.setText(localSpannableString);
		localTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The index is a position in sdcardFileList. The result is false when the index is out of
	 * range or the file is already gone; true means the file existed, whatever delete() did.
	 */
	private boolean deleteCellFile(int paramInt) {
		if ((this.sdcardFileList != null)
				&& (this.sdcardFileList.size() > paramInt)) {
			File localFile = new File("/sdcard/sogou/scel/"
					+ this.sdcardFileList.get(paramInt));
			if (localFile.exists()) {
				logDebug("delete the cell from SD card = "
						+ localFile.getAbsolutePath());
				localFile.delete();
				return true;
			}
		}
		return false;
	}

	/**
	 * installedList is updated before sdcardFileList loses the entry, because the name is looked
	 * up by that same index. listItems and sdcardFileList are removed together so the adapter rows
	 * stay aligned. When the folder holds no more files, the welcome panel returns and selection
	 * mode ends.
	 */
	private void removeCellAt(int paramInt) {
		if (deleteCellFile(paramInt)) {
			if (this.installedList.contains(this.sdcardFileList.get(paramInt)))
				this.installedList.remove(this.sdcardFileList.get(paramInt));
			if (adapter != null) {
				this.listItems.remove(paramInt);
				this.sdcardFileList.remove(paramInt);
				adapter.notifyDataSetChanged();
			}
			if (countSdcardCells() == 0) {
				SettingManager.getInstance(hostContext)
						.setShowCellWelcome(Boolean.valueOf(true));
				welcomeLayout.setVisibility(View.VISIBLE);
				exitSelectionMode();
			}
		} else {
			Toast
					.makeText(hostContext, appContext
							.getString(R.string.cell_cannot_delete),
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A file URI gives its path and any other URI its full string. The path is cut from the first
	 * "/sdcard/", else "/mnt/", else "/storage/", so ".../storage/emulated/0/a.scel" starts at
	 * "/storage/". With no data, or none of these markers, the result is false.
	 */
	private boolean checkSdcardIntent(Intent intent) {
		String str = "";
		Uri uri = intent.getData();
		if ((uri != null) && (uri.toString().length() > 0)) {
			if ("file".equals(uri.getScheme()))
				str = uri.getPath();
			else
				str = uri.toString();
		}
			

		int index = str.indexOf("/sdcard/");
		if (index == -1)
			index = str.indexOf("/mnt/");
		if (index == -1)
			index = str.indexOf("/storage/");
		if (index != -1) {
			String filePath = str.substring(index);
			if (!isSdcardMounted()) {
				Toast.makeText(hostContext, R.string.tip_sdcard_invalid_install_new_cell,Toast.LENGTH_SHORT).show();
				return false;
			}
			if (new File(filePath).exists()) {
				// A file name with more than 15 Chinese characters is refused, and limitExceeded
				// tells receiveIntent to refresh the view.
				int count = countChineseChars(filePath.substring(filePath.lastIndexOf(Environment.fileSeparator )+1));
				if (count > 15) {
					Toast.makeText(hostContext, R.string.msg_over_max_chinese_charactor_num,Toast.LENGTH_SHORT).show();
					limitExceeded = true;
					return false;
				}
				// A file with a new title is copied into the dictionary folder before addCell. Any
				// exception there is swallowed and the method falls through to false.
				if (checkNewCell(filePath)) {
					if ((!filePath.equals("")) && (filePath.endsWith(".scel"))){
						try {
							currentFileName = filePath.substring(filePath.lastIndexOf(Environment.fileSeparator )+1);
							logTrace("Auto build the scel file in checkNewCell(true) = " + currentFileName);
							CustomThemeManager.getInstance(hostContext).copyFile(filePath,"/sdcard/sogou/scel/" + currentFileName);
							pendingInstall = true;
							// 生成词库包的bin文件
							addCell();
							return true;
						} catch (Exception localException) {
						}
					}
				} else {
					// For a duplicate title the file is not copied, but its name is still passed
					// to addCell.
					logDebug("The cell is not new");
					currentFileName = filePath
							.substring(filePath
									.lastIndexOf(Environment.fileSeparator) + 1);
					logTrace("Auto build the scel file in checkNewCell(false) = " + currentFileName);
					pendingInstall = true;
					addCell();
				return true;
				}
			}
			
		}
		return false;
	}

	/**
	 * Builds the info text from the first four header fields, labelled name, category,
	 * introduction and example, each followed by a blank line. A missing field leaves its label
	 * alone, so two fields fill only name and category. Carriage returns are stripped from the
	 * example, and the size from getScelInfo ends the text.
	 */
	private String buildCellInfoText(int paramInt) {

		String filePath = "/sdcard/sogou/scel/"
				+ this.sdcardFileList.get(paramInt);
		int[] totalSize = new int[1];
		String info = readCellInfo(filePath, totalSize);
		ArrayList parseedInfo = parseCellInfo(info);
		logDebug("Info : " + info.toString());
		StringBuilder tempInfo = new StringBuilder();
		int ii = parseedInfo.size();
		if (ii > 0) {
			tempInfo.append(appContext.getString(R.string.title_cell_name))
					.append(' ').append((String) parseedInfo.get(0)).append(
							'\n').append('\n');
		} else {
			tempInfo.append(appContext.getString(R.string.title_cell_name))
					.append('\n').append('\n');
		}
		if (ii > 1) {
			tempInfo.append(appContext.getString(R.string.title_cell_category))
					.append(' ').append((String) parseedInfo.get(1)).append(
							'\n').append('\n');
		} else {
			tempInfo.append(appContext.getString(R.string.title_cell_category))
					.append('\n').append('\n');
		}
		if (ii > 2) {
			tempInfo.append(
					appContext.getString(R.string.title_cell_introduction))
					.append(' ').append((String) parseedInfo.get(2)).append(
							'\n').append('\n');
		} else {
			tempInfo.append(
					appContext.getString(R.string.title_cell_introduction))
					.append('\n').append('\n');
		}
		if (ii > 3) {
			String temp = ((String) parseedInfo.get(3)).replaceAll("\r", "");
			tempInfo.append(appContext.getString(R.string.title_cell_example))
					.append(' ').append(temp).append('\n').append('\n');
		} else {
			tempInfo.append(appContext.getString(R.string.title_cell_example))
					.append('\n').append('\n');
		}
		tempInfo.append(appContext.getString(R.string.title_cell_size)).append(
				totalSize[0]).append('\n');
		return tempInfo.toString();
	}

	private ArrayList parseCellInfo(String info) {
		logDebug("[[getParsedInfo]] " + info);
		ArrayList localArrayList = new ArrayList();
		if ((info != null) && (info.length() > 0)) {
			StringBuilder tempInfo = new StringBuilder(info);
			int ii = 0;
			while (ii < tempInfo.length()) {
				int fieldLength = tempInfo.charAt(ii);
				if (fieldLength == '\0') {
					ii += 1;
					continue;
				}
				int fieldEnd = ii + 1 + fieldLength;
				if (fieldEnd > tempInfo.length()) {
					break;
				}
				localArrayList.add(tempInfo.substring(ii + 1, fieldEnd));
				ii = fieldEnd;
			}
		}
		return localArrayList;
	}

	/**
	 * Reads the incoming header, keeps its title in newCellName and rescans the folder in
	 * checkingNewCell mode. That scan clears and partly rebuilds the lists and stops at the first
	 * file with the same title. It adds that file to pendingAddList when it is not installed and
	 * fewer than CELL_LIMIT are. A match while the incoming path exists gives false; if the path
	 * is gone, duplicateFound stays set and the result is true.
	 */
	private boolean checkNewCell(String filePath) {
		boolean localBoolean = true;
		logDebug("check new cell");
		String info = readCellInfo(filePath, new int[1]);
		if ((info == null) || (info.length() == 0)) {
			return false;
		}
		ArrayList parsedInfo = parseCellInfo(info);
		if (parsedInfo.isEmpty()) {
			return false;
		}
		this.newCellName = ((String) parsedInfo.get(0));
		checkingNewCell = true;
		scanSdcardCells();
		checkingNewCell = false;
		if (duplicateFound) {
			File file = new File(filePath);
			if (file.exists()) {
				logDebug("delete OK");
				duplicateFound = false;
				localBoolean = false;
			}
		}

		return localBoolean;
	}

	/**
	 * hostContext must be able to start an activity, since no new-task flag is added to the
	 * intent.
	 */
	private void openUrlInBrowser(String paramString) {
		Uri uri = Uri.parse(paramString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		hostContext.startActivity(intent);
	}

	/**
	 * Counts characters in the range U+4E00 to U+9FA5. The pattern has no groups, so groupCount is
	 * 0 and each match adds one; a name with two such characters and an ASCII suffix counts 2.
	 */
	public int countChineseChars(String paramString) {
		Pattern localPattern = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher localMatcher = localPattern.matcher(paramString);
		int i = 0;
		while (localMatcher.find()) {
			for (int j = 0; j <= localMatcher.groupCount(); j++)
				i++;
		}
		return i;
	}

	public View getRootView() {
		return this.rootView;
	}

	/**
	 * Intents without an action are ignored. The data URI must be present, because it is parsed
	 * again from its string form before checkSdcardIntent reads it.
	 */
	public void receiveIntent(Intent paramIntent) {
		if ((paramIntent == null) || (paramIntent.getAction() == null))
			return;
		paramIntent.setData(Uri.parse(paramIntent.getData().toString()));
		checkSdcardIntent(paramIntent);
		updateWelcomeVisibility();
		logDebug("---------------------receiveIntent is called---------------------");
		if (limitExceeded) {
			limitExceeded = false;
			handler.sendEmptyMessage(MSG_VIEW_WILL_APPEAR);
		}

	}

	/**
	 * Both log helpers have empty bodies, so the messages passed to them are built and then
	 * discarded.
	 */
	private static void logDebug(String msg) {
	}

	private static void logTrace(String msg) {
	}

	/**
	 * Acts only when the card is mounted and the dictionary folder is missing. It recreates the
	 * folder, forgets the selection and sets needsCellScan for the next onPause.
	 */
	public void onMediaMounted() {
		if (isSdcardMounted()) {
			File file = new File("/sdcard/sogou/scel/");
			if (!file.exists()) {
				needsCellScan = true;

				file.mkdirs();

				this.installedList.clear();
				handler.sendEmptyMessage(MSG_VIEW_WILL_APPEAR);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists for every message
	 * the constructor flow sends.
	 */
	private Handler handler = new CellDictHandler(this);

	/**
	 * sendFirstScanMessage must run before needsCellScan is cleared, because it reads the flag.
	 * The dialogs are dismissed so none stays shown past the pause.
	 */
	public void onPause() {
		if (workerThread != null)
			workerThread.interrupt();
		handler.sendEmptyMessage(MSG_VIEW_WILL_DISAPPEAR);
		sendFirstScanMessage();
		needsCellScan = false;
		dismissAllDialogs();
	}

	/**
	 * Landscape hides the control view; any other orientation shows it.
	 */
	public void onConfigurationChanged() {
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			controlView.setVisibility(View.GONE);
		else
			controlView.setVisibility(View.VISIBLE);
	}

	/**
	 * The receiver is unregistered at most once because it is then nulled. The worker reference is
	 * dropped without interrupting the thread.
	 */
	public void onDestroy() {
		if (mediaReceiver != null) {
			hostContext.unregisterReceiver(mediaReceiver);
		}
		mediaReceiver = null;
		workerThread = null;
	}

	/**
	 * Acts only in SELECT_MODE, and adapter must already exist.
	 */
	public void exitSelectionMode() {
		if (selectionMode == SELECT_MODE) {
			selectionMode = NORMAL_MODE;

			selectBarLayout.setVisibility(View.VISIBLE);

			updateButtonStates();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With pendingInstall set, a name not yet installed is refused when it would pass CELL_LIMIT:
	 * 20 installed plus one gives 21, which raises overLimit and the dialog while pendingInstall
	 * stays set. engineCellList is copied before pendingAddList entries are merged, so those
	 * entries reach installedList but not the engine copy.
	 */
	private void addCell() {
		if (pendingInstall) {
			logDebug("add the scel file in addcell = " + currentFileName);
			// Dialog - if current size of list is over CELL_LIMIT - show dialog
			// warning
			if (installedList.size() + 1 > CELL_LIMIT
					&& !installedList.contains(currentFileName)) {
				// Display alert over CELL_LIMIT
				overLimit = true;
				if (maxSelectDialog != null)
					maxSelectDialog.show();

			} else {
				if (!installedList.contains(currentFileName)) {
					installedList.add(currentFileName);
				}
			}
		}
		if (engineCellList != null) {
			engineCellList.clear();
		}
		for (String s : installedList)
			engineCellList.add(s);

		// 当前正在安装的词库包默认加入设置设置的安装列表
		for (String s : pendingAddList)
			if (!installedList.contains(s)) {
				installedList.add(s);
			}
		
		logTrace("Auto build the scel file in addCell() = " + currentFileName);
		
		// Each call starts a new refresh thread and replaces workerThread, so onPause interrupts
		// only the latest one.
		workerThread = new Thread(new CellRefreshTask(this, null));
		workerThread.start();
		
		updateSavedInstalledList();
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only or any other state, or an exception, gives false.
	 */
	private boolean isSdcardMounted() {
		boolean bRet = false;
		try {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
				bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	private void setupLinkTexts() {
		setLinkText(R.id.textview_cell_firstpage, appContext
				.getString(R.string.title_theme_manager_button_firstpage),
				appContext.getString(R.string.recommend_cell_link));
		setLinkText(R.id.textview_cell_group, appContext
				.getString(R.string.title_theme_manager_button_group),
				appContext.getString(R.string.group_cell_link));
		setLinkText(R.id.textview_cell_rank, appContext
				.getString(R.string.title_theme_manager_button_rank),
				appContext.getString(R.string.rank_cell_link));
		setLinkText(R.id.textview_cell_search, appContext
				.getString(R.string.title_theme_manager_button_search),
				appContext.getString(R.string.search_cell_link));
	}

	/**
	 * Each button's listener receives this tab, and the pairing of buttons and listeners is fixed
	 * here.
	 */
	private void setupButtonListeners() {
		installAllButton.setOnClickListener(new CellDictInstallAllClickListener(this));
		cancelAllButton.setOnClickListener(new CellDictCancelAllClickListener(this));
		deleteButton.setOnClickListener(new CellDictRefreshClickListener(this));
		backButton.setOnClickListener(new CellDictReloadClickListener(this));
		deleteAllButton.setOnClickListener(new CellDictActionClickListener(this));
	}

	/**
	 * Enters SELECT_MODE and hides the select bar; adapter must already exist.
	 */
	private void hideSelectBar() {
		selectionMode = SELECT_MODE;
		selectBarLayout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * countSdcardCells reads the folder on each call. More than CELL_LIMIT files shows the limit
	 * dialog and no files gives a toast. The confirm dialog appears only when not every file is
	 * installed; with all installed, nothing happens.
	 */
	private void onInstallAllClicked() {
		if (countSdcardCells() > CELL_LIMIT) {
			if (maxAllDialog != null)
				maxAllDialog.show();
		} else if (countSdcardCells() == 0) {
			updateButtonStates();
			Toast.makeText(
					hostContext,
					appContext
							.getString(R.string.txt_max_celldict_selected_all_no_cell),
					Toast.LENGTH_SHORT).show();
		} else if (sdcardFileList.size() != installedList.size()) {
			if (installAllDialog != null)
				installAllDialog.show();
		}
	}

	/**
	 * When files are present, the confirm dialog appears only if something is installed.
	 */
	private void onCancelAllClicked() {
		if (countSdcardCells() == 0) {
			updateButtonStates();
			return;
		} else if (installedList.size() > 0) {
			if (cancelAllDialog != null)
				cancelAllDialog.show();
		}
	}

	/**
	 * Rescans the folder, then walks sdcardFileList and removes files without a CellInfo through
	 * the iterator, so each remaining file has one row at the same index in listItems. The summary
	 * is the size label followed by kind. The adapter is created once and reused, and setAdapter
	 * comes last, after the button and welcome states.
	 */
	private void refreshList() {
		scanSdcardCells();
		Iterator it = this.sdcardFileList.iterator();
		while (it.hasNext()) {
			String current = (String) it.next();
			logDebug(current + " in createPreScreen");
			CellInfo cellInfo = (CellInfo) this.cellInfoMap.get(current);
			if (cellInfo == null) {
				it.remove();
				continue;
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title_key", cellInfo.title);
			item.put("summary_key", appContext.getString(R.string.title_scel_phrase_size)
							+ cellInfo.kind);
			listItems.add(item);
		}
		if (adapter == null)
			adapter = new CellDictAdapter(this, hostContext);
		if (pendingInstall) {
			selectionMode = NORMAL_MODE;
			selectBarLayout.setVisibility(View.VISIBLE);
		}
		updateWelcomeVisibility();
		updateButtonStates();
		cellListView.setAdapter(adapter);
	}

	// 词库包数超过当前最大限制 弹出提示
	private void sendFirstScanMessage() {
		// Acts only after onMediaMounted recreated the folder. More than CELL_LIMIT installed
		// gives a toast; otherwise message 1 goes to handler.
		if (this.needsCellScan) {
			if (installedList.size() > CELL_LIMIT) {
				Toast.makeText(hostContext, R.string.txt_max_celldict_selected,
						Toast.LENGTH_SHORT).show();

			} else {
				handler.sendEmptyMessage(1);

			}
		}
	}

	/**
	 * Copies every .scel at the asset root that the folder does not already hold, comparing
	 * against names listed through ScelFileNameFilter. The first exception ends the copy loop and
	 * is only logged.
	 */
	private void copyAssetCells() {
		File dir = new File("/sdcard/sogou/scel/");
		ArrayList existNameList;
		if ((dir.isDirectory()) && (dir.exists()))
			existNameList = new ArrayList();
		else {
			logDebug("scel scan dir is not exist ......");
			return;
		}
		
		String[] existName = dir.list(new ScelFileNameFilter(this));
		for (String s : existName) {
			existNameList.add(s);
		}

		try {
			String[] scelFileArr = hostContext.getAssets().list("");

			for (String s : scelFileArr) {
				logDebug(">>>>>>>> asset contain scel : " + s);
				if (s.endsWith(".scel") && !existNameList.contains(s)) {
					logDebug(" >>>>> unzip a scel file : " + s + " in to " + "/sdcard/sogou/scel/");
					InputStream input = hostContext.getAssets().open(s);
					ZipUtil.outputFile(input, "/sdcard/sogou/scel/", s);
					input.close();
				}
			}

		} catch (Exception e) {
			logDebug(e.getMessage());
		}

	}

	/**
	 * All three lists are cleared first, so callers see only what this scan finds. The asset copy
	 * runs once, and then the setting is turned off.
	 */
	private void scanSdcardCells() {
		sdcardFileList.clear();
		cellInfoMap.clear();
		listItems.clear();

		if (SettingManager.getInstance(hostContext).getNeedCopyAssetCells()) {
			copyAssetCells();
			SettingManager.getInstance(hostContext).setNeedCopyAssetCells(Boolean.valueOf(false));
		}

		File scelDir = new File("/sdcard/sogou/scel/");
		if ((scelDir.isDirectory()) && (scelDir.exists())) {
			// Files that yield no header fields stay in sdcardFileList without a CellInfo and each
			// raises a toast; refreshList drops them later.
			String[] totalSize = scelDir.list(new ScelFileSizeFilter(this));
			for (String s : totalSize) {
				logDebug(s + " (in initlist)");
				this.sdcardFileList.add(s);
				int[] totalLength = new int[1];
				ArrayList tempInfo = parseCellInfo(readCellInfo("/sdcard/sogou/scel/" + s, totalLength));
				if (tempInfo.size() > 0) {
					CellInfo cellInfo = new CellInfo(this, null);
					cellInfo.title = ((String) tempInfo.get(0));
					cellInfo.kind = totalLength[0];
					this.cellInfoMap.put(s, cellInfo);

					// In duplicate-check mode the scan returns at the first title match, which
					// leaves later files unscanned and skips the pruning below.
					if (checkingNewCell && cellInfo.title.equals(newCellName)) {
						duplicateFound = true;
						if (installedList.contains(s)
								|| installedList.size() >= CELL_LIMIT)
							return;
						pendingAddList.add(s);
						return;
					}
				} else {
					Toast.makeText(hostContext,R.string.txt_error_celldict_parse,Toast.LENGTH_SHORT).show();
				}
			}

			// Installed names whose file is gone are removed in a second pass, since removing
			// while iterating installedList would throw ConcurrentModificationException.
			List<String>toBeRemove = new ArrayList<String>();
			for (String s : installedList)
				if (!sdcardFileList.contains(s))
					toBeRemove.add(s);

			for (String s : toBeRemove)
				installedList.remove(s);

		} else {
			// When there is no folder it is recreated and the selection is emptied, because no
			// installed file can exist.
			logDebug("the scel dir is not exit, create it : " + scelDir.getAbsolutePath());
			scelDir.mkdirs();
			installedList.clear();
		}
	}

	/**
	 * Each row fades in over 50 ms and slides down from one row height above over 100 ms. The 0.5
	 * delay starts each next row half an animation duration after the previous one.
	 */
	private void setupListAnimation() {
		AnimationSet localAnimationSet = new AnimationSet(true);

		Animation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		localAlphaAnimation.setDuration(50L);
		localAnimationSet.addAnimation(localAlphaAnimation);

		Animation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		localTranslateAnimation.setDuration(100L);
		localAnimationSet.addAnimation(localTranslateAnimation);

		LayoutAnimationController localLayoutAnimationController = new LayoutAnimationController(
				localAnimationSet, 0.5F);
		cellListView.setLayoutAnimation(localLayoutAnimationController);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 方法:countSdcardCells
	// 功 能:扫描SD卡中指定目录是否存在词库包
	// 参 数:无
	// 返 回:存在词库包的数目
	// /////////////////////////////////////////////////////////////////////////////
	private int countSdcardCells() {
		// Uses ScelFileLimitFilter rather than the filter scanSdcardCells uses, and reads the
		// folder on every call. No folder or a null listing gives 0.
		File dir = new File("/sdcard/sogou/scel/");
		String[] scelFileList = null;
		if ((dir.isDirectory()) && (dir.exists())) {
			scelFileList = dir.list(new ScelFileLimitFilter(this));
		}

		return scelFileList == null ? 0 : scelFileList.length;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 方法:buildCellDict
	// 功 能:在检测到词库列表变化后，删除之前的bin文件，重新生成新的bin文件
	// 参 数:无
	// 返 回:是否生成新的bin文件
	// /////////////////////////////////////////////////////////////////////////////
	private boolean buildCellDict() {
		// An empty selection returns false without calling the engine.
		if (installedList.size() == 0)
			return false;
		File dir = new File(Environment.dictDirPath);
		// 如果词库包目录不存在, 则创建
		if (!dir.exists()) {
			logDebug("make dir " + dir.getAbsolutePath());
			dir.mkdirs();
		}
		// Each installed name becomes absolute-path bytes for the engine. A file that cannot be
		// opened is still passed but adds nothing to the size totals.
		byte[][] inputFileList = new byte[installedList.size()][];
		FileInputStream fin;
		int maxInputFileSize = 0;
		int totalInputFileSize = 0; // 计算将要装载的词库总的大小
		for (int ii = 0; ii < installedList.size(); ii++) {
			inputFileList[ii] = CellDictManagerTab$DecodeUtils.properPath("/sdcard/sogou/scel/"+ installedList.get(ii));
			try {
				fin = new FileInputStream("/sdcard/sogou/scel/" + installedList.get(ii));
				int scelFileLength = fin.available();
				fin.close();
				totalInputFileSize += scelFileLength;
				if (maxInputFileSize <= scelFileLength) {
					maxInputFileSize = scelFileLength;
				}
			} catch (IOException e) {
			}
		}
		// 额外预留512000字节的缓冲空间
		bufferSize = totalInputFileSize + 512000;
		// For example, files of 100000 and 300000 bytes give bufferSize 912000 and maxBufferSize
		// 812000.
		maxBufferSize = maxInputFileSize + 512000;
		byte[] buildInfo = new byte[4096];
		for (int jj = 0; jj < 4096; jj++) {
			buildInfo[jj] = '\0';
		}
		// 开始编译处理
		logDebug("((((((((((((( before build "
				+ Environment.getCurrentTime() + " )))))))))");
		logDebug("The target Bin dir = " + Environment.dictDirPath);
		int ret = IMEInterface.getInstance(hostContext).buildCellDict(
				inputFileList, installedList.size(), bufferSize, maxBufferSize,
				Environment.dictDirPath, buildInfo);
		logDebug("------- return from native ------");
		// A native result of -1 returns false and leaves every list unchanged.
		if (ret != -1) {
			// 返回信息中每一项为一个长度字节加上词库包文件路径
			String tempBuildInfo = new String(buildInfo);
			logDebug("build scell out info = " + tempBuildInfo);

			ArrayList buildErrorFileList = new ArrayList();

			int iPos = 0;
			int offSet = 0;
			while (iPos < tempBuildInfo.length()) {
				// buildInfo holds records of one length byte followed by that many path bytes. A
				// zero or negative length byte ends the walk, and since bytes are signed, a length
				// above 127 also stops it.
				int fileNameLength = buildInfo[offSet++];
				if (fileNameLength <= 0)
					break;

				byte[] tBuf = new byte[fileNameLength];

				for (int kk = 0; kk < fileNameLength; kk++) {
					tBuf[kk] = 0;
				}

				for (int kk = 0; kk < fileNameLength; kk++) {
					tBuf[kk] = buildInfo[kk + offSet];
				}
				String errorFileName = new String(tBuf);
				buildErrorFileList.add(errorFileName);
				
				offSet += fileNameLength;
				iPos += fileNameLength + 1;
			}

			StringBuilder errorInfoBuffer = new StringBuilder();
			StringBuilder installedCellListBuffer = new StringBuilder();
			StringBuilder installMsgBuffer = new StringBuilder();
			// installedList is rebuilt only from the paths the engine reported, so a file the
			// engine left out drops from the selection.
			installedList.clear();
			Iterator it = buildErrorFileList.iterator();
			while (it.hasNext()) {
				String s = (String) it.next();
				logDebug("------ the file " + s + " --------");
				// Each reported path must start with the dictionary folder prefix. The prefix is
				// cut off and the last five chars (.scel) are dropped for the preferences string,
				// so a reported path ending in a.scel stores "a;".
				int openFileOffSet = "/sdcard/sogou/scel/".length();
				s = s.substring(openFileOffSet);
				installedCellListBuffer.append(s.substring(0, s.length() - 5));
				installedCellListBuffer.append(";");
				installedList.add(s);
			}
			
			// The toast and dialog shown here require running on a Looper thread.
			if (pendingInstall) {
				
				logTrace("Auto build the scel file in bulidCellBin() = " + currentFileName);
				
				installMsgBuffer
						.append(
								appContext
										.getString(R.string.title_cell_install_success_begin))
						.append('"');
				installMsgBuffer.append(newCellName);
				installMsgBuffer.append('"').append(
						appContext
								.getString(R.string.title_cell_install_success_end));
				Toast toast = Toast.makeText(hostContext, installMsgBuffer.toString(),
								Toast.LENGTH_LONG);
				// 显示安装成功提示
				toast.show();

				pendingInstall = false;
			}
			// 显示当前结果
			if (ret != 0) {
				// A nonzero result is shown in infoDialog between two text resources.
				errorInfoBuffer.append('\n')
						.append(
								appContext
										.getString(R.string.title_cell_install_last_tips_begin));
				errorInfoBuffer.append(ret).append(' ');
				errorInfoBuffer
						.append(appContext.getString(R.string.title_cell_install_last_tips_eng));
				if (infoDialog != null) {
					infoDialog.setMessage(errorInfoBuffer.toString());
					infoDialog.show();
				}
			}

			logDebug("######### cell_installed = "
					+ installedCellListBuffer.toString());
			// 保存当前安装的词库包信息到prefs中
			prefsEditor.putString(
					appContext.getString(R.string.pref_cell_installed),
					installedCellListBuffer.toString());
			// The saved list uses ';', matching the split in the constructor.
			prefsEditor.commit();

			logDebug("build dict = " + errorInfoBuffer.toString());
			// 当词库包编译成功后, 要重新初始化所有的ime引擎.
			engineCellList.clear();
			
			// engineCellList is copied from the rebuilt selection before the engine is released
			// and initialised again.
			for (String s : installedList)
				engineCellList.add(s);
			

			
			logDebug("reinit the engine");

			IMEInterface localImeNativeWrapper = IMEInterface
					.getInstance(this.hostContext);
			localImeNativeWrapper.release(false);
			localImeNativeWrapper.init();

			logDebug("after reinit the engine");
			logDebug("((((((((((((( After build "
					+ Environment.getCurrentTime() + " )))))))))");

			logDebug("ret = " + ret);

			logDebug("^^^^ After build cell bin"
					+ Environment.getCurrentTime());
			return true;
		}
		return false;
	}

	/**
	 * Everything is disabled when the card is unmounted or both lists are empty, since && binds
	 * tighter than ||. Otherwise install-all is off only when the counts match and cancel-all only
	 * when nothing is installed; 3 files with 3 installed gives install off and cancel on.
	 */
	private void updateButtonStates() {
		if (!isSdcardMounted() || (installedList.size() == 0)
				&& (this.sdcardFileList.size() == 0)) {
			installAllButton.setEnabled(false);
			cancelAllButton.setEnabled(false);
			this.deleteAllButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
			return;
		}
		if (this.installedList.size() == this.sdcardFileList.size()) {
			installAllButton.setEnabled(false);
			cancelAllButton.setEnabled(true);
		} else if (this.installedList.size() == 0) {
			installAllButton.setEnabled(true);
			cancelAllButton.setEnabled(false);
		} else {
			installAllButton.setEnabled(true);
			cancelAllButton.setEnabled(true);
		}
		this.deleteAllButton.setEnabled(true);
		this.deleteButton.setEnabled(true);
	}

	/**
	 * All dialogs are built once from the constructor; later code only shows or dismisses them.
	 */
	private void createDialogs() {
		createInfoDialog();
		createMaxSelectDialog();
		createMaxAllDialog();

		createDeleteAllDialog();
		createInstallAllDialog();
		createCancelAllDialog();

		createDeleteDialog();
	}

	/**
	 * noticeDialog may be null, since it is set only through setNoticeDialog.
	 */
	private void dismissAllDialogs() {
		if ((infoDialog != null) && (infoDialog.isShowing()))
			infoDialog.dismiss();
		if ((maxSelectDialog != null) && (maxSelectDialog.isShowing()))
			maxSelectDialog.dismiss();
		if ((maxAllDialog != null) && (maxAllDialog.isShowing()))
			maxAllDialog.dismiss();
		if ((deleteAllDialog != null) && (deleteAllDialog.isShowing()))
			deleteAllDialog.dismiss();
		if ((installAllDialog != null) && (installAllDialog.isShowing()))
			installAllDialog.dismiss();
		if ((cancelAllDialog != null) && (cancelAllDialog.isShowing()))
			cancelAllDialog.dismiss();
		if ((deleteDialog != null) && (deleteDialog.isShowing()))
			deleteDialog.dismiss();
		if ((noticeDialog != null) && (noticeDialog.isShowing())) {
			noticeDialog.dismiss();
			return;
		}
	}

	/**
	 * Its message is filled in by buildCellDict right before it is shown.
	 */
	private void createInfoDialog() {
		infoDialog = new AlertDialog.Builder(hostContext).setIcon(
				R.drawable.logo).setTitle(R.string.title_cell_info)
				.setCancelable(true).setPositiveButton(
						appContext.getString(R.string.ok),new CellDictCancelClickListener(this))
				.create();
	}

	/**
	 * Shown by addCell when an install would pass CELL_LIMIT.
	 */
	private void createMaxSelectDialog() {
		maxSelectDialog = new AlertDialog.Builder(hostContext).setTitle(
				R.string.title_scel_manager).setIcon(R.drawable.logo)
				.setMessage(
						appContext
								.getString(R.string.txt_max_celldict_selected))
				.setPositiveButton(R.string.ok,
						new CellDictNegativeClickListener(this)).create();

	}

	/**
	 * The welcome panel hides only when the card is mounted and holds at least one file, and the
	 * saved flag is kept in step with it.
	 */
	private void updateWelcomeVisibility() {
		if (isSdcardMounted() && countSdcardCells() > 0) {
			SettingManager.getInstance(hostContext).setShowCellWelcome(Boolean.valueOf(false));
			welcomeLayout.setVisibility(View.GONE);
		} else {
			SettingManager.getInstance(hostContext).setShowCellWelcome(Boolean.valueOf(true));
			welcomeLayout.setVisibility(View.VISIBLE);
		}
	}

	// 供其他类访问本类状态和操作的方法

	public static LayoutInflater getInflater(CellDictManagerTab tab) {
		// These static accessors expose private state and methods to code outside the class. List
		// getters return the live lists, not copies, and setters return the value they assign.
		return tab.inflater;
	}

	public static int getSelectionMode(CellDictManagerTab tab) {
		return tab.selectionMode;
	}

	public static AlertDialog getMaxSelectDialog(CellDictManagerTab tab) {
		return tab.maxSelectDialog;
	}

	public static List getPendingAddList(CellDictManagerTab tab) {
		return tab.pendingAddList;
	}

	public static AlertDialog getDeleteDialog(CellDictManagerTab tab) {
		return tab.deleteDialog;
	}

	public static AlertDialog getNoticeDialog(CellDictManagerTab tab) {
		return tab.noticeDialog;
	}

	public static String getPendingName(CellDictManagerTab tab) {
		return tab.pendingName;
	}

	public static AlertDialog setNoticeDialog(CellDictManagerTab tab, AlertDialog dialog) {
		tab.noticeDialog = dialog;
		return dialog;
	}

	public static Thread setWorkerThread(CellDictManagerTab tab, Thread thread) {
		tab.workerThread = thread;
		return thread;
	}

	public static void openUrl(CellDictManagerTab tab, String url) {
		tab.openUrlInBrowser(url);
	}

	/**
	 * Runs the native build on the calling thread and returns its result.
	 */
	public static boolean buildFromTab(CellDictManagerTab tab) {
		return tab.buildCellDict();
	}

	public static boolean deleteCellFileAt(CellDictManagerTab tab, int index) {
		return tab.deleteCellFile(index);
	}

	public static boolean setOverLimit(CellDictManagerTab tab, boolean value) {
		tab.overLimit = value;
		return value;
	}

	public static Context getAppContext(CellDictManagerTab tab) {
		return tab.appContext;
	}

	public static String setPendingName(CellDictManagerTab tab, String name) {
		tab.pendingName = name;
		return name;
	}

	/**
	 * index is a shared position in sdcardFileList and listItems.
	 */
	public static void removeCellAtFor(CellDictManagerTab tab, int index) {
		tab.removeCellAt(index);
	}

	/**
	 * Goes to logDebug, whose body is empty, so nothing is written.
	 */
	public static void logMessage(String msg) {
		logDebug(msg);
	}

	public static boolean setNeedsCellScan(CellDictManagerTab tab, boolean value) {
		// The value is read by the next onPause through sendFirstScanMessage.
		tab.needsCellScan = value;
		return value;
	}

	public static SharedPreferences.Editor getPrefsEditor(CellDictManagerTab tab) {
		return tab.prefsEditor;
	}

	public static String buildCellInfoTextFor(CellDictManagerTab tab, int index) {
		return tab.buildCellInfoText(index);
	}

	public static void logInfo(String msg) {
		logTrace(msg);
	}

	public static Context getContext(CellDictManagerTab tab) {
		return tab.hostContext;
	}

	public static List getEngineCellList(CellDictManagerTab tab) {
		return tab.engineCellList;
	}

	public static void refreshSavedList(CellDictManagerTab tab) {
		tab.updateSavedInstalledList();
	}

	public static void refreshScreen(CellDictManagerTab tab) {
		// Rescans the folder and rebinds the list view, so it touches views.
		tab.refreshList();
	}

	public static boolean isPendingInstall(CellDictManagerTab tab) {
		return tab.pendingInstall;
	}

	public static String getCurrentFileName(CellDictManagerTab tab) {
		return tab.currentFileName;
	}

	public static boolean isOverLimit(CellDictManagerTab tab) {
		return tab.overLimit;
	}

	public static Handler getHandler(CellDictManagerTab tab) {
		return tab.handler;
	}

	public static Thread getWorkerThread(CellDictManagerTab tab) {
		return tab.workerThread;
	}

	public static ProgressDialog getProgressDialog(CellDictManagerTab tab) {
		return tab.progressDialog;
	}

	public static void onInstallAllClickedFor(CellDictManagerTab tab) {
		tab.onInstallAllClicked();
	}

	public static void onCancelAllClickedFor(CellDictManagerTab tab) {
		tab.onCancelAllClicked();
	}

	public static void hideSelectBarFor(CellDictManagerTab tab) {
		tab.hideSelectBar();
	}

	public static int countSelectedCells(CellDictManagerTab tab) {
		// Returns the folder's file count from countSdcardCells, not a count of selected rows.
		return tab.countSdcardCells();
	}

	public static void updateButtonsFor(CellDictManagerTab tab) {
		tab.updateButtonStates();
	}

	public static AlertDialog getDeleteAllDialog(CellDictManagerTab tab) {
		return tab.deleteAllDialog;
	}

	public static List getSdcardFileList(CellDictManagerTab tab) {
		return tab.sdcardFileList;
	}

	public static List getListItems(CellDictManagerTab tab) {
		return tab.listItems;
	}

	public static List getInstalledList(CellDictManagerTab tab) {
		return tab.installedList;
	}

	public static Map getCellInfoMap(CellDictManagerTab tab) {
		return tab.cellInfoMap;
	}

	public static CellDictAdapter getAdapter(CellDictManagerTab tab) {
		return tab.adapter;
	}

	public static LinearLayout getWelcomeLayout(CellDictManagerTab tab) {
		return tab.welcomeLayout;
	}

	public static void refreshWelcomeVisibility(CellDictManagerTab tab) {
		tab.updateWelcomeVisibility();
	}

}
