/*
 * An InputMethodService that owns the engine, its composing and candidate lists and all input
 * views, and routes keys, picks and editor events between them. onCreate builds the engine,
 * settings and handler objects. The two create-view methods inflate the views and register them
 * with KeyboardManager, dropping the old ones. onStartInputView chooses the type, and setImeType
 * wires the keyboard, engine mode and listeners. Most input ends either in updateFromEngine, which
 * commits finished text and reloads candidates, or in resetInput, which clears everything;
 * deferred work goes to SogouImeHandler as numbered messages, and outside handlers reach private
 * state through the static accessors.
 */
package com.evrovan.inputmethod.mi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sohu.inputmethod.engine.HandwritingRecognizerStandIn;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.engine.ThemeExtract;
import com.sohu.inputmethod.gesture.GestureLibraries;
import com.sohu.inputmethod.gesture.GestureOverlayView;
import com.sohu.inputmethod.hardkeyboard.KeyMap;
import com.sohu.inputmethod.hardkeyboard.MyMetaKeyKeyListener;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.multimedia.SogouMedia;
import com.sohu.inputmethod.multimedia.SogouMediaUtilty;
import com.sohu.inputmethod.plugin.PluginManager;
import com.sohu.inputmethod.settings.CommonUseSymbols;
import com.sohu.inputmethod.settings.ContactsDictionary;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.UserSymbolList;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.sms.InboxSmsObserver;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.thememanager.UserThemeManager$Builder;
import com.sohu.inputmethod.ui.Keyboard;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.KeyboardView;
import com.sohu.inputmethod.ui.KeyboardView$OnKeyboardActionListener;
import com.sohu.inputmethod.voice.VoiceInput;
import com.sohu.inputmethod.voice.VoiceInputView;
import com.sohu.inputmethod.voice.VoiceResultsListAdapter;
import com.sohu.util.FileOperator;
import com.sohu.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.CandidateBuilder;
import unnamed.CandidateEntry;
import unnamed.CandidateHolder;
import unnamed.CandidateSelection;
import unnamed.CandidateViewPredictor;
import unnamed.CandidateViewRefresher;
import unnamed.CloseSystemDialogsReceiver;
import unnamed.CloudInputHandler;
import unnamed.CommitListener;
import unnamed.ComposeCommitHandler;
import unnamed.CompositionListener;
import unnamed.CompositionSourceListener;
import unnamed.ContactPickerDialog;
import unnamed.DialogCancelClickListener;
import unnamed.DialogCancelListener;
import unnamed.DialogDismissListener;
import unnamed.FunctionCandidateListener;
import unnamed.GestureActionHandler;
import unnamed.HandwritingGestureHandler;
import unnamed.HandwritingMeasureListener;
import unnamed.HardKeyboardInputHandler;
import unnamed.ImeStateListener;
import unnamed.ImeSymbolCommitListener;
import unnamed.ImeSymbolPressListener;
import unnamed.InputCharHandler;
import unnamed.ItemSelectDialogListener;
import unnamed.KeyEntry;
import unnamed.KeyInputHandler;
import unnamed.KeyboardTypeSettings;
import unnamed.LocaleChangeReceiver;
import unnamed.MiGuideWindow;
import unnamed.NetworkStateReceiver;
import unnamed.OutgoingCallReceiver;
import unnamed.PackageChangeReceiver;
import unnamed.PluginInfo;
import unnamed.ResetReceiver;
import unnamed.ScreenOffReceiver;
import unnamed.SettingsCancelListener;
import unnamed.SettingsDialogListener;
import unnamed.ShutdownReceiver;
import unnamed.SimpleKeyHandler;
import unnamed.SmsUri;
import unnamed.SogouImeHandler;
import unnamed.StringBuilderPool;
import unnamed.SymbolManager;
import unnamed.TouchOverlayListener;
import unnamed.WordDeleteListener;

/**
 * The input method. Keys come from the keyboard view (this is its action listener) and go to the
 * composition listener of the current IME type: pinyin and stroke to KeyInputHandler (the engine
 * composes), English and raw Latin to ComposeCommitHandler, digits and symbols to
 * CompositionSourceListener, which sends them as they are. After each engine step the composing
 * text is read back into the ComposingView (and so into the editor's composing region), a
 * committed text goes to the editor, and the candidate bar is reloaded through the current
 * ImeStateListener. A picked candidate goes to the engine (-255) and its commit to the editor.
 * The mode key (-2) walks Chinese, English, digits and symbols; which Chinese type (pinyin or
 * stroke) and which keyboard (9-key or qwerty) come from the settings.
 *
 * The static methods taking a SogouIME are the accessors the handlers in unnamed/ use.
 */
public class SogouIME extends InputMethodService implements KeyboardView$OnKeyboardActionListener,
		VoiceInput.Callback, PluginCandidateView.PluginCandidateViewListener, PopupWindow.OnDismissListener {

	private static final String TAG = "SogouIME";

	/** Key codes of the default theme's function keys. */
	private static final int KEYCODE_SHIFT = -1;
	/**
	 * onKey's switch takes these four before its default branch. Enter is 10, a positive code, so
	 * without its own case it would fall into the character path.
	 */
	private static final int KEYCODE_MODE = -2;
	private static final int KEYCODE_DELETE = -5;
	private static final int KEYCODE_ENTER = 10;
	/**
	 * The edit keyboard's keys (Edit_* in the theme's template.ini), -101 to -108: the cursor left,
	 * right, up and down, sent as arrow keys, then select all, copy, cut and paste, the editor's actions.
	 */
	private static final int KEYCODE_EDIT_LEFT = -101;
	/**
	 * Indexed by KEYCODE_EDIT_LEFT - code: -101 gives 0 (left), -105 gives 4 (select all), -108
	 * gives 7 (paste). The first four are key codes for sendDownUpKeyEvents and the rest are menu
	 * ids for performContextMenuAction, so the order has to match handleEditKey's split at 4.
	 */
	private static final int[] EDIT_ACTIONS = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_DOWN, android.R.id.selectAll, android.R.id.copy, android.R.id.cut, android.R.id.paste};

	/** Types of the log records collectLog writes (CollectTypeSwitchMap, voice results). */
	public enum COLLECT_TYPE {
		/**
		 * collectLog writes the constant's name into each record, so renaming a constant changes
		 * the log text.
		 */
		PK, SC, SS, SX, SP
	}

	/**
	 * Unpacks the default theme, the asset theme/default.zip, as InstallThemeService does with an
	 * asset theme.
	 */
	public static class ExtractSystemTheme {

		/**
		 * An asset path; both extract methods read the whole file into memory through readAsset.
		 */
		private static final String DEFAULT_THEME = "theme/default.zip";

		/**
		 * Unpacks the default theme into targetDir (absolute, or relative to the files folder).
		 * resolution is "WxH".
		 */
		public static boolean extract(Context context, String resolution, String targetDir) {
			// Null when the asset cannot be opened or read, and nothing is extracted then.
			byte[] data = readAsset(context, DEFAULT_THEME);
			if (data == null) {
				return false;
			}
			// Expects exactly "WxH": "480x800" gives width 480 and height 800 for the native open.
			String[] size = resolution.split("x");
			if (!ThemeExtract.nativeOpenThemeData(data, data.length, Integer.parseInt(size[0]),
					Integer.parseInt(size[1]), Environment.deviceMode)) {
				// The native side is released on this failure path as well as after an extraction,
				// so every open is paired with one release.
				ThemeExtract.nativeRelease();
				return false;
			}
			ThemeExtract.nativeSetTargetPath(Environment.filesDirPath, targetDir);
			boolean extracted = ThemeExtract.nativeBeginExtract();
			ThemeExtract.nativeRelease();
			// A failed extraction removes whatever was written, so the theme.ini check in
			// loadDefaultTheme finds nothing and the next start tries again.
			if (!extracted) {
				File target = new File(targetDir);
				if (target.exists()) {
					ZipUtil.deleteDir(target);
				}
			}
			return extracted;
		}

		/**
		 * What a PC skin (.ssf) needs besides the default theme: the popup pictures
		 * res/popup_internal.png and res/popup_overlay.png that CustomThemeManager colours and
		 * blends into the skin's popup. Both are made from the default theme's popup.
		 */
		public static boolean extractPCTheme(Context context, String resolution, String targetDir) {
			byte[] data = readAsset(context, DEFAULT_THEME);
			if (data == null) {
				return false;
			}
			// Entries are read in archive order until res/popup.png is found; the rest of the
			// archive is not read.
			ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					if (entry.getName().equals("res/popup.png")) {
						byte[] popup = readAll(zip);
						// A path that already starts with filesDirPath is used as it is; anything
						// else is appended to filesDirPath, and the pictures go into its res
						// folder, which mkdirs creates with any missing parents.
						String res = (targetDir.startsWith(Environment.filesDirPath) ? targetDir
								: Environment.filesDirPath + targetDir) + "/res";
						new File(res).mkdirs();
						// Both pictures start as the same bytes of the default theme's popup.
						write(popup, new File(res, "popup_internal.png"));
						write(popup, new File(res, "popup_overlay.png"));
						// Returns on the first match; the finally block still closes the stream.
						return true;
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "extractPCTheme", e);
			} finally {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
			// False when no entry has that name or reading failed.
			return false;
		}

		private static byte[] readAsset(Context context, String name) {
			try {
				InputStream in = context.getAssets().open(name);
				try {
					return readAll(in);
				} finally {
					// Closed in finally, so a failed read does not leave the asset stream open.
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "no theme asset " + name, e);
				return null;
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Stops at the end of the stream, where read returns -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}

		private static void write(byte[] data, File file) throws IOException {
			java.io.FileOutputStream out = new java.io.FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
	}

	/** Told when the user switches the IME type (position = IME type, index = keyboard). */
	public interface ImeSwitchDialogListener {
		void onImeSwitch(int position, int index);
	}

	/** Told when the IME's configuration changes (orientation, keyboard). */
	public interface onConfigurationChangedListener {
		void onConfigurationChanged();
	}

	// ---------------------------------------------------------------- static fields

	/** The running IME; null while none runs. */
	public static SogouIME instance;
	/** Cloud input host answered the last ping. */
	public static boolean cloudReady;
	public static int cloudRetries;
	/**
	 * Set by checkNetworkState: true only with a connected active network and cloudReady.
	 * updateFromEngine schedules the cloud upload only while it is true.
	 */
	public static boolean cloudInputOn;
	/**
	 * Set by openSettings, from whether the item it is given differs from selectedItem.
	 */
	public static boolean cloudInputFallback;
	/** A cloud result waits: the cloud tip icon is shown. */
	public static boolean cloudPending;
	/** The cloud candidate bar is active. */
	public static boolean cloudCandidateShown;
	/** Dark mode: views darken their drawables. */
	public static boolean darkMode;
	/** Package of the editor being served. */
	public static String currentAppPackage;
	/** Uploaded media waiting to be committed (SogouMedia). */
	public static List candidateList = new ArrayList();
	/** The user's input kept for the input statistics. */
	public static StringBuilder inputLog = new StringBuilder();
	/** Size of the voice record folder. */
	public static long lastEventTime;
	/** Start and end tags of audio, image (dataDirectory/bihuaKeyword) and video (enKeyword/enPredKeyword) media in a message. */
	public static String audioTagStart;
	public static String audioTagEnd;
	public static String dataDirectory;
	public static String bihuaKeyword;
	public static String enKeyword;
	public static String enPredKeyword;

	// ---------------------------------------------------------------- instance state

	private SogouImeHandler handler;
	/**
	 * The engine. Its composing, word and code sources feed composingInfo, candidatesInfo and
	 * codesInfo, and onDestroy releases the shared instance.
	 */
	private IMEInterface imeInterface;
	private SettingManager settingManager;
	/**
	 * The current type, keyboard and saved types; setImeType and setKeyboardType write it, and
	 * onFinishInput and onDestroy save it.
	 */
	private KeyboardTypeSettings imeStatus;
	private KeyboardManager keyboardManager;

	/**
	 * Read from the engine's composing source. Whether it is empty decides most branches here:
	 * Enter, Back, delete, the plug-in bar, the shift state and the cursor check.
	 */
	private ComposingInfo composingInfo;
	/**
	 * The engine's word list, also filled with editor completions and handwriting results;
	 * codesInfo holds the spellings, predictionInfo the follow-up words, and symbolCategories is
	 * only handed out by getCandidateInfo.
	 */
	private CandidatesInfo candidatesInfo;
	private CandidatesInfo codesInfo;
	private CandidatesInfo predictionInfo;
	private CandidatesInfo symbolCategories;
	private CandidateHolder candidateHolder;
	private CandidateSelection candidateSelection;

	private KeyInputHandler keyInputHandler;
	private HardKeyboardInputHandler hardKeyboardInputHandler;
	private ComposeCommitHandler composeCommitHandler;
	private CompositionSourceListener compositionSourceListener;
	/**
	 * Receives the character keys from onKey; setImeType picks one of the four handlers for each
	 * type.
	 */
	private CompositionListener compositionListener;
	private CommitListener commitListener;
	private InputCharHandler inputCharHandler;
	private CandidateViewRefresher candidateViewRefresher;
	private CandidateViewPredictor candidateViewPredictor;
	/**
	 * candidateViewRefresher normally, and candidateViewPredictor only between startPrediction and
	 * the next reset; reloadCandidates and refreshCodeView call it.
	 */
	private ImeStateListener imeStateListener;

	/**
	 * The view fields are built in the two create-view methods and may be null before them, hence
	 * the null checks throughout.
	 */
	private KeyboardViewContainer keyboardContainer;
	private SogouKeyboardView keyboardView;
	private LinearLayout candidatesArea;
	private ComposingView composingView;
	private CandidateViewContainer candidateContainer;
	/** Over the candidate bar while typing: the words of the started plug-ins. */
	private PluginCandidateView pluginBar;
	private HorizontalCandidateView candidateBar;
	private CandidateGridViewContainer gridContainer;
	private ComposingPopupWindow composingPopup;
	private PopupWindow tipPopup;
	private PopupWindow functionPopup;
	private PopupWindow floatFunctionPopup;
	private FunctionViewContainer functionContainer;
	private Dialog settingsDialog;
	private Dialog alertDialog;
	private Dialog voiceResultsDialog;
	private Dialog gestureDialog;
	private VoiceInputView voiceView;
	/** The keyboard's spelling column (updateCodeView). */
	private VerticalCandidateView codeView;
	private VoiceInput voiceInput;
	private VoiceResultsListAdapter voiceResultsAdapter;
	private ContactPickerDialog contactPicker;
	/** The keyboard chooser of message 37. */
	private MiGuideWindow keyboardGuideWindow;

	private TmpUserDict tmpUserDict;
	private CommonUseSymbols commonUseSymbols;
	private SymbolManager symbolManager;
	/** When files/symuser.xml was last loaded into symbolManager (showUserSymbols). */
	private long userSymbolsTime;
	private ContactsDictionary contactsDictionary;
	private KeyMap keyMap;
	/** Shift, alt and sym of a hardware keyboard, as MyMetaKeyKeyListener packs them. */
	private long metaState;
	/**
	 * Filled only through register(), so onDestroy can unregister exactly what was registered.
	 */
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	/** Turns received messages with media links into multimedia messages. */
	private InboxSmsObserver smsObserver;
	private ImeSwitchDialogListener imeSwitchListener;
	private onConfigurationChangedListener configurationListener;

	/** Chinese type (pinyin or stroke) the mode key returns to. */
	private int lastChineseType = IMEInterface.IME_TYPE_PINYIN;
	/**
	 * These four buffers are filled by the handlers through the static accessors and emptied
	 * together by resetInput.
	 */
	private final StringBuilder composingSegments = new StringBuilder();
	private final StringBuilder apostropheBuffer = new StringBuilder();
	private final StringBuilder modeCodes = new StringBuilder();
	private final List pendingList = new ArrayList();
	private CandidateEntry[] candidateEntries;
	private boolean segmentMode;
	private boolean apostropheMode;
	private boolean segmentSelected;
	private boolean codeEnabled;
	private boolean deleting;
	private boolean pendingCommit;
	private boolean candidateSourceOn;
	private boolean composingFlag;
	private boolean extraFlag;
	private boolean autoSpace;
	private boolean handwritingActive;
	private boolean fromCandidate;
	private boolean candidatesChanged;
	private boolean keyboardChanged;
	private boolean keyboardReady;
	private boolean screenOff;
	private boolean compositionFlag;
	private boolean speechAvailable;
	/**
	 * Chooses predictionInfo over candidatesInfo for the bar. updateFromEngine, endPrediction,
	 * resetInput and setImeType clear it, and only startPrediction sets it.
	 */
	private boolean predicting;
	/** Settings read at each start (configureEngine). */
	private boolean qwertyCorrection;
	private boolean spaceCommitsPrediction;
	/**
	 * Set only when the editor asks for auto-completion and the IME is fullscreen;
	 * onDisplayCompletions ignores the editor's list otherwise.
	 */
	private boolean completionOn;
	private int predictionIndex;
	private int symbolIndex;
	private int selectedItem;
	private int guideMode;
	private int lastPickedIndex;
	/**
	 * showFloatFunctionWindow sets it to 9; getCurrentDisplayMode can set any other value.
	 */
	private int candidateAnchor;

	/** Over the keyboard: the gesture overlay or the handwriting pad (updateGestureWindow). */
	private GestureWindow gestureWindow;
	/** The overlay a handwriting stroke is being written on; null between strokes. */
	private GestureOverlayView gestureOverlay;
	/** The stored gestures, the gesture list's store. */
	private CandidateBuilder gestureLibrary;
	private final HandwritingRecognizerStandIn handwritingRecognizer = new HandwritingRecognizerStandIn();
	/**
	 * A single Runnable instance, so updateGestureWindow can remove a post still pending before it
	 * posts again.
	 */
	private final Runnable gestureWindowShow = this::showGestureWindow;

	// ---------------------------------------------------------------- lifecycle

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so the objects built below and static calls such as getPredictionSource can
		// already reach this service.
		instance = this;
		Context context = getApplicationContext();
		// Environment's paths are read by loadDefaultTheme and by the steps after it, so it is
		// initialised before them.
		Environment.initInstance(context);
		// Runs before KeyboardTypeSettings below is given UserThemeManager.getInstance().
		loadDefaultTheme(context);
		settingManager = SettingManager.getInstance(context);
		imeInterface = IMEInterface.getInstance(context);
		imeInterface.setPool(new StringBuilderPool());
		imeStatus = new KeyboardTypeSettings(UserThemeManager.getInstance(), settingManager);
		// The stored settings are loaded before lastChineseType copies the saved Chinese type,
		// which the mode key returns to.
		KeyboardTypeSettings.loadAllSettingsOf(imeStatus);
		imeStatus.loadKeyboardSettings();
		lastChineseType = imeStatus.chineseImeType;
		keyboardManager = KeyboardManager.getInstance(context);
		// Created before the holders and listeners below, several of which take it.
		handler = new SogouImeHandler(this);

		composingInfo = new ComposingInfo();
		composingInfo.setSource(imeInterface.mComposingSource);
		candidateHolder = new CandidateHolder(this, handler);
		candidatesInfo = new CandidatesInfo();
		codesInfo = new CandidatesInfo();
		predictionInfo = new CandidatesInfo();
		symbolCategories = new CandidatesInfo();
		candidateSelection = new CandidateSelection();

		keyInputHandler = new KeyInputHandler(this);
		hardKeyboardInputHandler = new HardKeyboardInputHandler(this);
		composeCommitHandler = new ComposeCommitHandler(this);
		compositionSourceListener = new CompositionSourceListener(this, handler);
		// KeyInputHandler until setImeType, at the first start of input, picks the listener for
		// the type.
		compositionListener = keyInputHandler;
		commitListener = new CommitListener(this);
		inputCharHandler = new InputCharHandler(this);
		candidateViewRefresher = new CandidateViewRefresher(this);
		candidateViewPredictor = new CandidateViewPredictor(this);
		imeStateListener = candidateViewRefresher;

		tmpUserDict = TmpUserDict.getInstance(context);
		commonUseSymbols = CommonUseSymbols.getInstance(context);
		symbolManager = new SymbolManager();
		restorePlugins(context);
		initSogouMediaTags(context);
		registerReceivers();
		// Installed on the SD card: a notice (message 25) asks to move it to the phone.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			handler.sendEmptyMessage(25);
		}
		// Until a keyboard is picked on it, the keyboard chooser comes up once the keyboard shows.
		if (settingManager.isKeyboardGuideEnabled()) {
			handler.sendEmptyMessage(37);
		}
		// The setup guide waits (its loading dialog) for this input method to start once it is
		// enabled and picked; message 101 then opens the guide's next page.
		if (SettingGuideActivity.instance != null && SettingGuideActivity.getStep() != 0) {
			SettingGuideActivity.instance.handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Unpacks the default theme when its theme.ini is missing or the screen resolution changed
	 * since the last unpack, then makes it (or the user's theme) current.
	 */
	private void loadDefaultTheme(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String resolution = Environment.sysResolution;
		// The resolution is stored only after a successful extraction, so a failed one is tried
		// again on the next create. A device now at another resolution, for example 720x1280 after
		// 480x800, extracts again.
		if (!new File(Environment.sogouThemeDirPath, "theme.ini").isFile()
				|| !resolution.equals(prefs.getString(getString(R.string.pref_resolution), ""))) {
			if (ExtractSystemTheme.extract(context, resolution, Environment.sogouThemeDirPath)) {
				prefs.edit().putString(getString(R.string.pref_resolution), resolution).commit();
			}
		}
		UserThemeManager themes = UserThemeManager$Builder.build(Environment.sogouThemeDirPath,
				Environment.themesDirPath);
		String themeName = prefs.getString(getString(R.string.pref_theme_current_used), "");
		if (!themes.switchTheme(themeName, true)) {
			themes.switchTheme("", false);
		}
	}

	/** The plug-ins enabled on the plug-in settings (by name, ';' between) start again. */
	private void restorePlugins(Context context) {
		PluginManager plugins = PluginManager.getInstance(context);
		plugins.scanPlugins();
		// The setting is split at ';', so "a;b" gives the names a and b.
		List enabled = Arrays.asList(settingManager.getString(R.string.pref_plugin_enabled, "").split(";"));
		// A copy is iterated, so changes to the manager's list during enablePlugin do not touch
		// the loop.
		for (Object plugin : new ArrayList(plugins.getPlugins())) {
			// Only plug-ins not started yet and named in the setting are enabled; started ones are
			// left as they are.
			if (!((PluginInfo) plugin).installed && enabled.contains(((PluginInfo) plugin).name)) {
				plugins.enablePlugin((PluginInfo) plugin);
			}
		}
	}

	private void registerReceivers() {
		register(new NetworkStateReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		register(new ScreenOffReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_OFF));
		register(new CloseSystemDialogsReceiver(this), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		register(new LocaleChangeReceiver(this), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		IntentFilter calls = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		// One receiver serves both outgoing calls and phone-state changes.
		calls.addAction("android.intent.action.PHONE_STATE");
		register(new OutgoingCallReceiver(this), calls);
		register(new ShutdownReceiver(this), new IntentFilter(Intent.ACTION_SHUTDOWN));
		IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, so the filter needs that scheme to match them.
		packages.addDataScheme("package");
		register(new PackageChangeReceiver(this), packages);
		// Listens for an action whose name is built from this app's package name.
		register(new ResetReceiver(this), new IntentFilter(getPackageName() + ".action.TOGGLE_HANDWRITING"));
		// Received messages are read only where the user let the app read them.
		if (checkCallingOrSelfPermission(android.Manifest.permission.READ_SMS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			smsObserver = new InboxSmsObserver(this, handler);
			getContentResolver().registerContentObserver(SmsUri.smsUri, true, smsObserver);
		}
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		registerReceiver(receiver, filter);
		receivers.add(receiver);
	}

	@Override
	public void onDestroy() {
		// Teardown order: receivers and the observer, then popups, pending handler messages and
		// voice, then theme observers. Settings and symbols are saved before the engine and
		// dictionary singletons are released.
		for (BroadcastReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		receivers.clear();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		dismissAllPopups();
		cancelPendingMessage();
		if (voiceInput != null) {
			voiceInput.stop();
		}
		// Drops every view registered in the create-view methods, whichever input view it belonged
		// to.
		keyboardManager.deleteObservers();
		KeyboardTypeSettings.saveAllSettingsOf(imeStatus);
		if (commonUseSymbols != null) {
			commonUseSymbols.save();
		}
		IMEInterface.releaseInstance();
		TmpUserDict.releaseInstance();
		// Cleared only if it still points here, so a newer service that has already set it keeps
		// it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The landscape flag is updated before the listener runs, so the listener reads the new
		// orientation.
		KeyboardTypeSettings.setLandscapeModeOf(imeStatus,
				newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		if (configurationListener != null) {
			configurationListener.onConfigurationChanged();
		}
	}

	@Override
	public View onCreateInputView() {
		return createInputView();
	}

	/**
	 * The keyboard container (layout keyboard_view_container) with the keyboard view; the
	 * candidate grid shares the container and shows in the keyboard's place when the candidate
	 * bar is expanded.
	 */
	public View createInputView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// A new input view replaces the old one, whose views no longer follow the theme.
		if (gridContainer != null) {
			keyboardManager.deleteObserver(gridContainer);
			keyboardManager.deleteObserver(gridContainer.getGridCandidateView());
			keyboardManager.deleteObserver(gridContainer.getTabCandidateView());
			keyboardManager.deleteObserver(functionContainer);
		}
		keyboardContainer = (KeyboardViewContainer) inflater.inflate(R.layout.keyboard_view_container, null);
		keyboardContainer.setOnMeasureListener(new HandwritingMeasureListener(this));
		keyboardView = (SogouKeyboardView) keyboardContainer.findViewById(R.id.keyboardView);
		keyboardView.setOnKeyboardActionListener(this);
		keyboardManager.setKeyboardView(keyboardView);
		// Inflated with the container as parent for its layout params but not attached, then
		// added; it stays GONE until the bar is expanded.
		gridContainer = (CandidateGridViewContainer) inflater.inflate(R.layout.candidate_grid_view_container, keyboardContainer, false);
		gridContainer.setVisibility(View.GONE);
		keyboardContainer.addView(gridContainer);
		gridContainer.initViews();
		gridContainer.setService(this);
		gridContainer.setCandidateId(8);
		gridContainer.getGridCandidateView().initDrawing();
		// The grid commits through commitListener. The tab column's listener is inputCharHandler
		// until setImeType swaps it in the symbol types.
		gridContainer.getGridCandidateView().setCandidateViewListener(commitListener);
		gridContainer.getGridCandidateView().setCandidateId(2);
		gridContainer.getGridCandidateView().setArrowUpdater(gridContainer);
		gridContainer.getTabCandidateView().initDrawing();
		gridContainer.getTabCandidateView().setCandidateViewListener(inputCharHandler);
		gridContainer.getTabCandidateView().setCandidateId(3);
		// One column, with the row count from default_candidate_rows.
		gridContainer.getTabCandidateView().setRowColumns(getResources().getInteger(R.integer.default_candidate_rows), 1);
		gridContainer.getTabCandidateView().setEnterGridView(true);
		// Registered so theme changes restyle them; the next input view's creation removes them
		// again.
		keyboardManager.registerObserver(gridContainer);
		keyboardManager.registerObserver(gridContainer.getGridCandidateView());
		keyboardManager.registerObserver(gridContainer.getTabCandidateView());
		composingPopup = new ComposingPopupWindow(this);
		// Anchored to this container; isInlineComposing decides whether the popup is used at all.
		composingPopup.setAnchor(keyboardContainer);
		tipPopup = new PopupWindow(this);
		functionPopup = new PopupWindow(this);
		functionContainer = (FunctionViewContainer) inflater.inflate(R.layout.function_view_container, null);
		functionContainer.bindViews();
		functionContainer.setService(this);
		functionContainer.setCandidateId(9);
		keyboardManager.registerObserver(functionContainer);
		floatFunctionPopup = new PopupWindow(functionContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Its dismissal, however it happens, calls onDismiss, which takes the touch overlay off
		// the keyboard.
		floatFunctionPopup.setOnDismissListener(this);
		// False until startInput has set the type and keyboard for this view.
		keyboardReady = false;
		// When a candidates view from before exists, its notify has already happened, so the new
		// views here are styled by a fresh notify; otherwise the notify at the end of
		// onCreateCandidatesView styles them.
		if (candidateContainer != null) {
			KeyboardManager.getKeyPool();
			keyboardManager.notifyChanged();
		}
		return keyboardContainer;
	}

	/**
	 * The composing line above the candidate bar (layout candidate_view_container).
	 */
	@Override
	public View onCreateCandidatesView() {
		if (candidateContainer != null) {
			keyboardManager.deleteObserver(candidateContainer);
			keyboardManager.deleteObserver(candidateBar);
			keyboardManager.deleteObserver(composingView);
			keyboardManager.deleteObserver(candidateContainer.getFunctionView());
			keyboardManager.deleteObserver(pluginBar);
			keyboardManager.deleteObserver(candidateContainer.getCloudView());
		}
		// A vertical stack, from the top: the composing line, the plug-in bar, then the candidate
		// container.
		candidatesArea = new LinearLayout(this);
		candidatesArea.setOrientation(LinearLayout.VERTICAL);
		composingView = new ComposingView(this, null);
		candidatesArea.addView(composingView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pluginBar = new PluginCandidateView(this, null);
		pluginBar.setPluginCandidateViewListener(this);
		// GONE until setPlugins finds an item.
		pluginBar.setVisibility(View.GONE);
		candidatesArea.addView(pluginBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		candidateContainer = (CandidateViewContainer) LayoutInflater.from(this).inflate(
				R.layout.candidate_view_container, candidatesArea, false);
		candidatesArea.addView(candidateContainer);
		candidateContainer.initViews();
		candidateContainer.initCloudView();
		candidateContainer.setService(this);
		candidateContainer.setCandidateId(7);
		candidateBar = candidateContainer.getKeyboardView();
		candidateBar.initViews();
		candidateBar.setCandidateViewListener(commitListener);
		candidateBar.setCandidateId(1);
		// The container may have no cloud view, so its set-up and its registration below are both
		// guarded.
		if (candidateContainer.getCloudView() != null) {
			candidateContainer.getCloudView().setCandidateViewListener(new CloudInputHandler(this));
			candidateContainer.getCloudView().setCandidateId(1);
		}
		candidateContainer.getFunctionView().setCandidateId(6);
		candidateContainer.getFunctionView().setCandidateViewListener(new FunctionCandidateListener(this));
		keyboardManager.registerObserver(candidateContainer);
		keyboardManager.registerObserver(candidateBar);
		keyboardManager.registerObserver(composingView);
		keyboardManager.registerObserver(candidateContainer.getFunctionView());
		keyboardManager.registerObserver(pluginBar);
		// Registered last, so told first: its text style is set before the container sizes its cloud.
		if (candidateContainer.getCloudView() != null) {
			keyboardManager.registerObserver(candidateContainer.getCloudView());
		}
		// The views take their styles from the theme, whose key pool (template.ini) comes first.
		KeyboardManager.getKeyPool();
		keyboardManager.notifyChanged();
		return candidatesArea;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Set again in onStartInputView, so the field follows whichever call came last.
		currentAppPackage = attribute.packageName;
		// The keymap chosen in the settings (its file), or the default one.
		String keymapFile = settingManager.getString(R.string.pref_keymap_file, "");
		// An empty setting falls back to the default keymap path from Environment.
		keyMap = KeyMap.getInstance(keymapFile.length() == 0 ? Environment.keymapIniPath : keymapFile);
		// A restart of the same field keeps the composing; a new field starts clean.
		if (!restarting) {
			resetInput();
		}
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		currentAppPackage = attribute.packageName;
		startInput(attribute);
		// The candidates area (composing line, bars) shows over the keyboard with it.
		setCandidatesViewShown(true);
	}

	/**
	 * Picks the IME type for the editor (digits for number fields, Latin for passwords, e-mail
	 * and web addresses, else the last used type), shows its keyboard and clears the composing.
	 */
	private void startInput(EditorInfo attribute) {
		Configuration config = getResources().getConfiguration();
		KeyboardTypeSettings.setLandscapeModeOf(imeStatus, config.orientation == Configuration.ORIENTATION_LANDSCAPE);
		// With a hardware keyboard out, its layout decides the keyboard type (custom mode).
		KeyboardTypeSettings.setCustomModeOf(imeStatus, config.keyboard != Configuration.KEYBOARD_NOKEYS
				&& config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		int type = imeStatus.savedImeType;
		// Example: a password field (text class with the password variation) gets the English
		// type, a phone field the digit type, and a plain text field keeps the saved type.
		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_DATETIME:
			case InputType.TYPE_CLASS_PHONE:
				type = IMEInterface.IME_TYPE_DIGIT;
				break;
			case InputType.TYPE_CLASS_TEXT:
				int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
				if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
						|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						|| variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
						|| variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						|| variation == InputType.TYPE_TEXT_VARIATION_URI) {
					type = imeStatus.englishImeType;
				}
				break;
		}
		completionOn = (attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0 && isFullscreenMode();
		configureEngine();
		// A keyboard setting changed on the settings screen (text size, keyboard height): the
		// keyboards and candidate styles are built again, once.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_kbd_setting_change), false)) {
			// The flag is cleared before the rebuild, so the rebuild runs once per change on the
			// settings screen.
			settingManager.setBoolean(R.string.pref_kbd_setting_change, false);
			keyboardManager.reset(false);
			keyboardManager.notifyChanged();
		}
		// The last type English, raw or with words, restarts as the English type now set.
		if (type == IMEInterface.IME_TYPE_RAW || type == IMEInterface.IME_TYPE_ENGLISH) {
			type = imeStatus.englishImeType;
		}
		// Captures the saved type before setImeType can overwrite savedImeType; switchMode reads
		// it to choose the symbol type.
		imeStatus.inputLogIndex = imeStatus.savedImeType;
		// The type comes first, then resetInput, the shift state and keyboardReady: the shift
		// check needs the new type and an empty composing.
		setImeType(type);
		resetInput();
		updateShiftKeyState(attribute);
		keyboardReady = true;
		pingCloud();
	}

	/** Until the cloud input host has answered, each start of input asks it (message 32: the ping). */
	private void pingCloud() {
		if (!cloudReady) {
			handler.sendEmptyMessage(32);
		}
	}

	/**
	 * The settings as the engine and the keyboard take them: fuzzy pinyin, prediction, traditional
	 * output, mixed input and rare characters are engine parameters; QWERTY correction is the
	 * engine's correcting pinyin mode; tap-and-slide keys and space committing a prediction are
	 * the keyboard's.
	 */
	private void configureEngine() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read on every start of input, so a change on the settings screen takes effect in the
		// next field.
		imeInterface.setParameter(IMEInterface.IME_PARAM_FUZZY, prefs.getInt(getString(R.string.pref_fuzzy_status), 0));
		imeInterface.setParameter(IMEInterface.IME_PARAM_PREDICTION, prefs.getBoolean(getString(R.string.pref_cn_prediction), true)
				? IMEInterface.IME_PREDICTION_UNLIMITED : IMEInterface.IME_PREDICTION_NONE);
		// Traditional output is on exactly when the simplified setting is off.
		imeInterface.setParameter(IMEInterface.IME_PARAM_ENABLE_CHT, settingManager.isSimplifiedChinese() ? 0 : 1);
		imeInterface.setParameter(IMEInterface.IME_PARAM_HYBRID_MODE, prefs.getBoolean(getString(R.string.pref_hybrid_input), true) ? 1 : 0);
		imeInterface.setParameter(IMEInterface.IME_PARAM_RARE_WORDS_SHOW, prefs.getBoolean(getString(R.string.pref_rare_word), true) ? 1 : 0);
		qwertyCorrection = prefs.getBoolean(getString(R.string.pref_qwerty_correct_new), false);
		spaceCommitsPrediction = prefs.getBoolean(getString(R.string.pref_space_commit_association), false);
		if (keyboardView != null) {
			keyboardView.setDianhuaEnabled(settingManager.isDianHuaEnabled());
		}
	}

	/**
	 * Makes type the current IME type: its keyboard (9-key or qwerty as set for it, and as the
	 * theme has it), the engine mode and the composition listener.
	 */
	private void setImeType(int type) {
		// The keyboard type comes from the settings and orientation, is then adjusted for the
		// theme, and together with the type gives the engine mode.
		int keyboard = KeyboardTypeSettings.getKeyboardType(imeStatus, getResources().getConfiguration(), type);
		keyboard = KeyboardTypeSettings.applyKeyboardTypeOf(imeStatus, keyboard, type);
		int mode = IMEInterface.makeIMEMode(keyboard, type);
		// Correction replaces only the qwerty pinyin mode; every other mode is left as computed.
		if (qwertyCorrection && mode == IMEInterface.IME_MODE_PY_QWERTY) {
			mode = IMEInterface.IME_MODE_PY_CORRECT;
		}
		// imeStatus is updated before the view updates at the end, since refreshCandidateState,
		// updateGestureWindow, updateVoiceView and updateCodeView all read imeStatus.imeType.
		imeStatus.imeType = type;
		imeStatus.inputLog = type;
		imeStatus.inputType = mode;
		imeStatus.keyboardType = mode;
		if (IMEInterface.isChineseIME(type)) {
			lastChineseType = type;
			imeStatus.chineseImeType = type;
		}
		// Only types numbered at or above IME_TYPE_RAW become the type the next field starts with.
		if (type >= IMEInterface.IME_TYPE_RAW) {
			imeStatus.savedImeType = type;
		}
		// The engine is reset before the new mode is set, so no input of the old mode carries
		// over.
		imeInterface.reset();
		imeInterface.setMode(mode);
		// Checked in order: the hardware-keyboard handler first, then the engine-composing types,
		// then Latin, and compositionSourceListener for the rest.
		if (KeyboardTypeSettings.isCustomModeOf(imeStatus) && IMEInterface.supportHardKeyboard(type)) {
			compositionListener = hardKeyboardInputHandler;
		} else if (IMEInterface.isChineseIME(type) || IMEInterface.isPinyinIME(type) || IMEInterface.isBihuaIME(type)) {
			compositionListener = keyInputHandler;
		} else if (IMEInterface.isLatinIME(type)) {
			compositionListener = composeCommitHandler;
		} else {
			compositionListener = compositionSourceListener;
		}
		// A type change also ends any prediction.
		imeStateListener = candidateViewRefresher;
		predicting = false;
		// Without a keyboard view the keyboard, shift state and grid listeners are left alone; the
		// updates after this block still run.
		if (keyboardView != null) {
			CharSequence name = UserThemeManager.getInstance().getTextResource(keyboard, type);
			keyboardManager.showKeyboard(name, 0);
			if (IMEInterface.isSymbolIME(type)) {
				showUserSymbols(name);
				// Once the keyboard is drawn, the grid (the more button) holds the categories and
				// the symbols of one.
				handler.sendMessage(handler.obtainMessage(2, 2, 0));
			}
			// Every switch starts unshifted; updateShiftKeyState may shift again for the Latin
			// types.
			keyboardView.setShiftedKeys(false);
			// In the symbol types the grid's tab column lists the categories, a tap showing that
			// one's symbols in the grid (processKey); else the grid holds the candidates.
			boolean symbols = IMEInterface.isSymbolIME(type);
			gridContainer.getTabCandidateView().setCandidateViewListener(symbols ? new SimpleKeyHandler(this) : inputCharHandler);
			if (!symbols) {
				// The grid is put back to plain candidates, undoing what processKey sets in the
				// symbol types.
				gridContainer.getGridCandidateView().setCandidateViewListener(commitListener);
				gridContainer.getGridCandidateView().setmShowUserSymbols(false);
			}
		}
		refreshCandidateState();
		updateGestureWindow();
		updateVoiceView();
		updateCodeView();
	}

	/**
	 * Over the keyboard: the handwriting pad in the handwriting types, else, with the system
	 * gestures on (settings), the gesture window that performs the stored gestures' actions, with
	 * the gestures loaded afresh. It shows once the keyboard is laid out.
	 */
	private void updateGestureWindow() {
		if (gestureWindow != null) {
			// A show still queued is removed before the window is dismissed, so it cannot reopen
			// the old window.
			keyboardContainer.removeCallbacks(gestureWindowShow);
			gestureWindow.dismiss();
		}
		boolean handwriting = IMEInterface.isHandwritingIME(imeStatus.imeType);
		// Nothing is shown before the input view exists, nor in the non-handwriting types with
		// system gestures off.
		if (keyboardContainer == null || (!handwriting && !settingManager.isSystemGestureEnabled())) {
			return;
		}
		if (gestureWindow == null) {
			// Created once and re-anchored later, since keyboardContainer changes with each new
			// input view.
			gestureWindow = new GestureWindow(this, keyboardContainer, Gravity.NO_GRAVITY, 0, handwriting);
		} else {
			gestureWindow.setAnchor(keyboardContainer, handwriting);
		}
		if (handwriting) {
			gestureWindow.setActionListener(new HandwritingGestureHandler(this));
		} else {
			if (gestureLibrary == null) {
				// The library object is made once; load runs on every update, so gestures saved
				// since the last update are picked up.
				gestureLibrary = GestureLibraries.fromFile(new File(Environment.filesDirPath, "gestures"));
			}
			gestureLibrary.load();
			gestureWindow.setActionListener(new GestureActionHandler(this));
		}
		// Posted so it runs after the keyboard has been laid out; showGestureWindow reads the
		// view's size.
		keyboardContainer.post(gestureWindowShow);
	}

	/** The handwriting pad covers the keyboard; the gesture window lies over it on the screen. */
	private void showGestureWindow() {
		if (gestureWindow.isHandwritingMode()) {
			// In view coordinates from the origin, for the pad that covers the keyboard.
			gestureWindow.setScreenRect(new Rect(0, 0, keyboardView.getWidth(), keyboardView.getHeight()));
		} else {
			int[] location = new int[2];
			keyboardView.getLocationOnScreen(location);
			// Example: a 720x480 keyboard at screen point (0, 1200) gives the rectangle (0, 1200,
			// 720, 1680).
			gestureWindow.setScreenRect(new Rect(location[0], location[1],
					location[0] + keyboardView.getWidth(), location[1] + keyboardView.getHeight()));
		}
		gestureWindow.showWindow();
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		dismissAllPopups();
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		// The composing stays in the editor as typed before the settings are saved and
		// keyboardReady drops.
		finishComposingText();
		dismissAllPopups();
		KeyboardTypeSettings.saveAllSettingsOf(imeStatus);
		keyboardReady = false;
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		if (completionOn && completions != null) {
			List items = new ArrayList();
			for (CompletionInfo completion : completions) {
				// Null entries are skipped; the editor's texts replace the word list, and the bar
				// shows them from index 0.
				if (completion != null) {
					items.add(completion.getText());
				}
			}
			candidatesInfo.setCandidates(items);
			if (candidateBar != null) {
				candidateBar.showCandidates(candidatesInfo, 0, false);
			}
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// The cursor left the composing region: the composing is given up.
		if (!composingInfo.isEmpty() && candidatesStart >= 0
				&& (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			// candidatesStart is negative when there is no composing region. Example: with a
			// composing region of 10..14, a collapsed cursor at 14 keeps the composing, while a
			// cursor at 12 or a selection of 10..14 ends it.
			finishComposingText();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event, and only with the input view up: the grid closes first, else
		// the composing is dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isInputViewShown()) {
			if (gridContainer != null && gridContainer.getVisibility() == View.VISIBLE) {
				setExpanded(false);
				return true;
			}
			if (!composingInfo.isEmpty()) {
				InputConnection ic = getCurrentInputConnection();
				if (ic != null) {
					// commitText with an empty text replaces the editor's composing region with
					// nothing.
					ic.commitText("", 1);
				}
				resetInput();
				return true;
			}
		}
		// A hardware keyboard's letters compose in the Chinese types that support it, as the
		// chosen keymap gives them for the shift, alt and sym keys held or locked.
		if (IMEInterface.supportHardKeyboard(imeStatus.imeType) && IMEInterface.isChineseIME(imeStatus.imeType)) {
			// The meta state is updated before mapping, so the key's own shift or alt press counts
			// for it.
			metaState = MyMetaKeyKeyListener.handleKeyDown(metaState, keyCode, event);
			int c = mapHardKey(keyCode, event);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'') {
				metaState = MyMetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
				onKey(c, null, false);
				return true;
			}
			// Delete, space and Enter are taken only while something is composed; otherwise they
			// reach the editor through the default handling.
			if (!composingInfo.isEmpty()) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						onKey(KEYCODE_DELETE, null, false);
						return true;
					case KeyEvent.KEYCODE_SPACE:
						onKey(' ', null, false);
						return true;
					case KeyEvent.KEYCODE_ENTER:
						onKey(KEYCODE_ENTER, null, false);
						return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Runs for every key and every type, unlike the key-down path, so a meta key released in
		// another type still updates the state.
		metaState = MyMetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	/** The keymap's character for the key in the meta state (a lock first), else the key's own. */
	private int mapHardKey(int keyCode, KeyEvent event) {
		KeyEntry entry = keyMap.getKeyEntry(keyCode);
		int meta = MyMetaKeyKeyListener.getMetaState(metaState);
		// Precedence: caps lock, shift, alt lock, alt, sym lock, sym, else the plain target.
		// Example: shift held with entry.shiftPressed 'A' gives 'A'. A missing entry or a mapping
		// of 0 falls back to the event's own Unicode character.
		int c = entry == null ? 0 : (meta & MetaKeyKeyListener.META_CAP_LOCKED) != 0 ? entry.shiftOn
				: (meta & MetaKeyKeyListener.META_SHIFT_ON) != 0 ? entry.shiftPressed
				: (meta & MetaKeyKeyListener.META_ALT_LOCKED) != 0 ? entry.altOn
				: (meta & MetaKeyKeyListener.META_ALT_ON) != 0 ? entry.altPressed
				: (meta & MetaKeyKeyListener.META_SYM_LOCKED) != 0 ? entry.symOn
				: (meta & MetaKeyKeyListener.META_SYM_ON) != 0 ? entry.symPressed : entry.target;
		return c != 0 ? c : event.getUnicodeChar();
	}

	/**
	 * The floating panel of input types (long press on the mode key): pinyin 9-key or qwerty,
	 * English, stroke, handwriting and the settings. Once the mode key is released, a touch on
	 * the keyboard closes it and types nothing (TouchOverlayListener, anchor 9: this panel).
	 */
	private void showFloatFunctionWindow() {
		// A popup needs the keyboard view's window token, so nothing shows before the view is
		// attached.
		if (functionContainer == null || keyboardView == null || keyboardView.getWindowToken() == null) {
			return;
		}
		// The panel is told the current type and keyboard before it shows.
		functionContainer.setCurrentMode(imeStatus.imeType, IMEInterface.getKeyboardType(imeStatus.keyboardType), false);
		candidateAnchor = 9;
		floatFunctionPopup.showAtLocation(keyboardView, android.view.Gravity.CENTER, 0, 0);
	}

	// ---------------------------------------------------------------- keyboard view listener

	@Override
	public void onKey(int primaryCode, int[] keyCodes, boolean longPress) {
		// A key changes the spellings: the column's next tap goes to the engine whatever its place.
		inputCharHandler.resetLastKey();
		switch (primaryCode) {
			case KEYCODE_DELETE:
				handleBackspace();
				break;
			case KEYCODE_SHIFT:
				if (keyboardView != null) {
					// Sets the keys' shifted state to the inverse of isShiftLocked rather than
					// flipping the current shifted state.
					keyboardView.setShiftedKeys(!keyboardView.isShiftLocked());
				}
				break;
			case KEYCODE_MODE:
				// longPress arrives from onRelease; a short press switches mode only while the
				// panel is closed.
				if (longPress) {
					showFloatFunctionWindow();
				} else if (floatFunctionPopup == null || !floatFunctionPopup.isShowing()) {
					switchMode();
				} else {
					// Released after the hold, the mode key leaves the choice to the panel.
					keyboardView.setOnTouchListener(new TouchOverlayListener(this));
				}
				break;
			case KEYCODE_ENTER:
				// Enter with nothing composed acts on the editor; with a composing it goes to the
				// composition listener.
				if (composingInfo.isEmpty()) {
					handleEnter();
				} else {
					compositionListener.onKeyInput(primaryCode, keyCodes);
				}
				break;
			default:
				// Edit keys lie in -101..-108, so edit is 0..7; being negative, they never reach
				// the character path below.
				int edit = KEYCODE_EDIT_LEFT - primaryCode;
				if (edit >= 0 && edit < EDIT_ACTIONS.length) {
					handleEditKey(edit);
				}
				if (primaryCode > 0) {
					// While follow-up words show, a space with spaceCommitsPrediction picks the
					// first one and stops there; any other character ends the prediction and then
					// goes on as input.
					if (predicting) {
						CharSequence first = predictionInfo.getCandidate(0);
						if (primaryCode == ' ' && spaceCommitsPrediction && first != null) {
							pickCandidate(0, first.toString());
							break;
						}
						endPrediction();
					}
					compositionListener.onKeyInput(primaryCode, keyCodes);
				}
				break;
		}
	}

	/**
	 * A key's KEYBOARD (KeyboardView sends it here) names the input type whose keyboard it opens,
	 * as in IMEInterface.IME_NAMES (the function bar's microphone hands on VOICE).
	 */
	@Override
	public void onText(CharSequence text) {
		// The composing is kept before the switch, and the text is mapped to a type by
		// IMEInterface.getIMETypeByName.
		finishComposingText();
		setImeType(IMEInterface.getIMETypeByName(text.toString()));
		resetInput();
	}

	@Override
	public void onCommitText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		// Nothing happens without a connection or a text; otherwise the composing is kept and the
		// text follows it.
		if (ic != null && text != null) {
			finishComposingText();
			ic.commitText(text, 1);
			resetInput();
		}
	}

	@Override
	public void onPress(int primaryCode) {
		// Feedback plays on press, before the key itself is handled.
		playKeyFeedback(primaryCode);
	}

	/**
	 * KeyboardView tells of a key held (message 4) with the code of its long-press key: the mode
	 * key held opens the panel of input types.
	 */
	@Override
	public void onRelease(int primaryCode) {
		if (primaryCode == KEYCODE_MODE) {
			onKey(KEYCODE_MODE, null, true);
		}
	}

	@Override
	public void onKeyCancel(int keyCode) {
	}

	@Override
	public void onGuideShow() {
	}

	@Override
	public void onKeyboardChanged(Keyboard keyboard) {
		keyboardChanged = true;
	}

	@Override
	public boolean allowsSwipeLeft() {
		return false;
	}

	@Override
	public boolean allowsSwipeRight() {
		return false;
	}

	@Override
	public boolean allowsSwipeDown() {
		return false;
	}

	@Override
	public boolean allowsSwipeUp() {
		return false;
	}

	@Override
	public void onSwitchKeyboard() {
		switchMode();
	}

	// ---------------------------------------------------------------- input steps

	/**
	 * Delete goes to the engine while something is composed, else to the editor.
	 */
	private void handleBackspace() {
		// With nothing composed, a prediction ends and the editor gets a DEL key event.
		if (composingInfo.isEmpty()) {
			if (predicting) {
				endPrediction();
			}
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			return;
		}
		// deleting is true only for the engine step and the listener calls, which read it through
		// isDeleting.
		deleting = true;
		imeInterface.handleInput(KEYCODE_DELETE, 0);
		updateFromEngine();
		// The listener runs after the engine state is read back, and the display is refreshed
		// after both.
		compositionListener.onComposingEnd();
		refreshComposingDisplay();
		deleting = false;
	}

	/** A key of the edit keyboard: the first four move the cursor, the others act on the editor's text. */
	private void handleEditKey(int edit) {
		InputConnection ic = getCurrentInputConnection();
		if (edit < 4) {
			sendDownUpKeyEvents(EDIT_ACTIONS[edit]);
		} else if (ic != null) {
			// Menu actions need a connection; the cursor keys go through sendDownUpKeyEvents
			// without one.
			ic.performContextMenuAction(EDIT_ACTIONS[edit]);
		}
	}

	private void handleEnter() {
		EditorInfo info = getCurrentInputEditorInfo();
		int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
		boolean multiLine = info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
		InputConnection ic = getCurrentInputConnection();
		// Example: a single-line search field with the search action gets performEditorAction; a
		// multi-line field, a NONE or UNSPECIFIED action, or the no-enter-action flag gets a
		// newline instead. A null info yields NONE, so info.imeOptions is only read when info
		// exists.
		if (ic != null && !multiLine && action != EditorInfo.IME_ACTION_NONE
				&& action != EditorInfo.IME_ACTION_UNSPECIFIED
				&& (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
			ic.performEditorAction(action);
		} else {
			sendKeyChar('\n');
		}
	}

	/**
	 * The mode key: Chinese (pinyin or stroke), English, digits, symbols, back to Chinese.
	 */
	private void switchMode() {
		// The composing is kept in the editor before the type changes.
		finishComposingText();
		int type = imeStatus.imeType;
		int next;
		if (IMEInterface.isChineseIME(type)) {
			next = imeStatus.englishImeType;
		} else if (IMEInterface.isLatinIME(type)) {
			next = IMEInterface.IME_TYPE_DIGIT;
		} else if (type == IMEInterface.IME_TYPE_DIGIT) {
			// From digits: Chinese symbols when the last Chinese type is Chinese and inputLogIndex
			// is not the English type, else English symbols. Trace from pinyin: the English step
			// sets inputLogIndex to English and digits leave it, so the next press gives English
			// symbols, and the one after returns to pinyin.
			next = IMEInterface.isChineseIME(lastChineseType) && imeStatus.inputLogIndex != imeStatus.englishImeType
					? IMEInterface.IME_TYPE_PY_SYMBOL : IMEInterface.IME_TYPE_EN_SYMBOL;
		} else {
			next = lastChineseType;
		}
		// Digits and symbols never become inputLogIndex, which keeps the last letter type.
		if (next != IMEInterface.IME_TYPE_DIGIT && !IMEInterface.isSymbolIME(next)) {
			imeStatus.inputLogIndex = next;
		}
		setImeType(next);
		resetInput();
		updateShiftKeyState(getCurrentInputEditorInfo());
		if (imeSwitchListener != null) {
			imeSwitchListener.onImeSwitch(next, IMEInterface.getKeyboardType(imeStatus.keyboardType));
		}
	}

	/**
	 * Reads what the engine did: the composing text, a committed text (sent to the editor, then
	 * the follow-up words are offered) and the candidates.
	 */
	private void updateFromEngine() {
		composingInfo.setSource(imeInterface.mComposingSource);
		composingInfo.refresh();
		CharSequence committed = composingInfo.getDisplayText();
		// An empty composing with display text means the engine committed. Example: after a phrase
		// completes, the phrase goes to the editor, the word is learned, and then follow-up words
		// are looked for.
		if (composingInfo.isEmpty() && committed.length() > 0) {
			String text = committed.toString();
			// The composing ended: its composed length (the engine gives the committed one) goes too.
			composingInfo.clear();
			commitToEditor(text);
			learnLastWord();
			// Follow-up words come only in the Chinese types; when there are some, prediction
			// starts and the cloud step below is skipped.
			if (IMEInterface.isChineseIME(imeStatus.imeType) && imeInterface.associate(text) != 0) {
				startPrediction();
				return;
			}
			// With no follow-ups the engine is reset, so its next input starts clean.
			imeInterface.reset();
		}
		predicting = false;
		imeStateListener = candidateViewRefresher;
		reloadCandidates();
		// with cloud input on, the input goes to the cloud too once typing pauses (message 29: the upload broadcast)
		if (cloudInputOn && !composingInfo.isEmpty() && imeInterface.getCloudStream()) {
			// Removes a pending upload and ping, so only the last of quick keystrokes uploads:
			// keys at 0, 200 and 400 ms give one message at 900 ms.
			cancelPendingMessage();
			handler.sendEmptyMessageDelayed(29, 500);
		}
	}

	private void commitToEditor(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// Batched, so the editor applies the commit as one edit.
			ic.beginBatchEdit();
			ic.commitText(text, 1);
			ic.endBatchEdit();
		}
		if (isCollectEnabled() && inputLog.length() < 20000) {
			inputLog.append(text);
		}
	}

	/** Hands the engine's record of the committed word to the temporary user dictionary. */
	private void learnLastWord() {
		byte[] record = imeInterface.getWordData();
		// A first byte of 0 is taken as no record to learn.
		if (record[0] != 0) {
			tmpUserDict.appendData(record);
		}
	}

	private void startPrediction() {
		predicting = true;
		predictionIndex = 0;
		// The predictor listener is set before the reload, which calls its onReset.
		imeStateListener = candidateViewPredictor;
		reloadCandidates();
	}

	private void endPrediction() {
		predicting = false;
		// The engine is reset, the lists are cleared and the bar's input state is recomputed, in
		// that order.
		imeInterface.reset();
		imeStateListener = candidateViewRefresher;
		clearCandidates();
		refreshCandidateState();
	}

	/**
	 * Loads the engine's candidates (the follow-up words while predicting) and its spellings, and
	 * shows them in the bar; the current ImeStateListener fills the grid.
	 */
	private void reloadCandidates() {
		// Chosen before the load: the prediction words while predicting, else the engine's word
		// list.
		CandidatesInfo shown = predicting ? predictionInfo : candidatesInfo;
		hideCloudWord();
		// candidatesInfo is always pointed at the engine's word source, even while predictionInfo
		// is the one shown.
		candidatesInfo.setSource(imeInterface.mWordSource);
		// With the views built, the state listener is reset and the bar shows the list from index
		// 0; without them, the list is only loaded.
		if (candidateBar != null && gridContainer != null) {
			imeStateListener.onReset();
			candidateBar.showCandidates(shown, 0, false);
		} else {
			shown.load(imeInterface.mWordSource);
		}
		if (predicting) {
			// Spellings are cleared while predicting, as there is no input to spell.
			codesInfo.reset();
		} else {
			codesInfo.load(imeInterface.mCodeSource);
		}
		refreshCodeView();
	}

	private void clearCandidates() {
		candidatesInfo.reset();
		codesInfo.reset();
		predictionInfo.reset();
		if (candidateBar != null) {
			candidateBar.showCandidates(candidatesInfo, false);
		}
		hideCloudWord();
		refreshCodeView();
	}

	/** The cloud's word was for the input before: it goes until the cloud answers the new one. */
	private void hideCloudWord() {
		if (candidateContainer != null) {
			candidateContainer.hideCloudView();
		}
	}

	/** Shows the composing text in the composing view and the editor's composing region. */
	private void refreshComposingDisplay() {
		InputConnection ic = getCurrentInputConnection();
		// Handwriting composes in the popup; every other type shows the composing inline.
		if (isInlineComposing()) {
			if (composingView != null) {
				composingView.setComposingInfo(composingInfo, ic);
			} else if (ic != null) {
				// The connection is written directly only when no composing view exists.
				ic.setComposingText(composingInfo.getComposingText(), 1);
			}
		} else if (composingPopup != null) {
			composingPopup.update(composingInfo);
		}
	}

	/** Commits the composing as typed (the editor keeps it) and clears the input. */
	private void finishComposingText() {
		// Must run before resetInput, which empties composingInfo, the state this check reads.
		if (!composingInfo.isEmpty()) {
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
		resetInput();
	}

	/** Clears the composing, the engine's input and the candidates. */
	public void resetInput() {
		// Null before onCreate has made the engine, and nothing is cleared then.
		if (imeInterface == null) {
			return;
		}
		// Each step sets a fixed state, so calling this twice gives the same result as calling it
		// once.
		imeInterface.reset();
		composingInfo.clear();
		composingSegments.setLength(0);
		apostropheBuffer.setLength(0);
		modeCodes.setLength(0);
		pendingList.clear();
		pendingCommit = false;
		predicting = false;
		imeStateListener = candidateViewRefresher;
		candidateSelection.reset();
		if (composingView != null) {
			composingView.setComposingInfo(composingInfo, null);
		}
		if (composingPopup != null && composingPopup.isShowing()) {
			composingPopup.dismiss();
		}
		// The candidates are cleared before the input state is recomputed from the now empty
		// lists.
		clearCandidates();
		refreshCandidateState();
	}

	private void refreshCandidateState() {
		if (candidateContainer != null) {
			// In input state while there is a composing, candidates or predictions, and always in
			// the symbol types.
			candidateContainer.setInputState(!composingInfo.isEmpty() || !candidatesInfo.isEmpty() || !predictionInfo.isEmpty()
					|| IMEInterface.isSymbolIME(imeStatus.imeType));
		}
		if (pluginBar != null) {
			// The plug-in bar gets the plug-ins only while composing; an empty list hides it.
			pluginBar.setPlugins(composingInfo.isEmpty() ? new ArrayList() : PluginManager.getInstance(this).getPlugins());
		}
	}

	/** A tap on a plug-in's word commits it in the composing's place. */
	@Override
	public void onItemClicked(int index, CharSequence word) {
		// commitText replaces the editor's composing region with the word, and then the input is
		// cleared.
		commitToEditor(word);
		resetInput();
	}

	/** A long press opens the plug-in's settings, as the plug-in settings screen does; the tap after it commits nothing. */
	@Override
	public void onItemLongPressed(int index, PluginInfo info) {
		PluginManager.getInstance(this).startSettings(info);
	}

	/** A pick: the engine takes the word; a finished phrase is committed. */
	private void pickCandidate(int index, String text) {
		lastPickedIndex = index;
		// Three paths. While predicting, the engine takes the pick and its word is committed. When
		// IMEInterface.isPredictionOn is false for the mode, or in handwriting, the text is
		// committed directly. Otherwise the engine takes the pick, and updateFromEngine commits a
		// finished phrase or shows the shorter composing.
		if (predicting || !IMEInterface.isPredictionOn(imeStatus.inputType) || IMEInterface.isHandwritingIME(imeStatus.imeType)) {
			if (predicting) {
				imeInterface.handleInput(-255, index);
				composingInfo.clear();
				commitToEditor(text);
				// A committed follow-up word can start another round of follow-ups.
				if (imeInterface.associate(text) != 0) {
					startPrediction();
				} else {
					endPrediction();
				}
				return;
			}
			commitToEditor(text);
			resetInput();
			return;
		}
		imeInterface.handleInput(-255, index);
		updateFromEngine();
		// Only KeyInputHandler is told of the selection.
		if (compositionListener == keyInputHandler) {
			compositionListener.onCandidateSelected(index);
		}
		refreshComposingDisplay();
		refreshCandidateState();
	}

	private void updateShiftKeyState(EditorInfo attribute) {
		// Only the Latin types, with a keyboard view and nothing composed, follow the editor's
		// caps mode.
		if (keyboardView == null || attribute == null || !IMEInterface.isLatinIME(imeStatus.imeType)
				|| !composingInfo.isEmpty()) {
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		int caps = 0;
		// Editors of TYPE_NULL are not asked, so caps stays 0 for them.
		if (ic != null && attribute.inputType != InputType.TYPE_NULL) {
			caps = ic.getCursorCapsMode(attribute.inputType);
		}
		// A locked shift is left as it is.
		if (!keyboardView.isShiftLocked()) {
			keyboardView.setShiftedKeys(caps != 0);
		}
	}

	private void setExpanded(boolean expanded) {
		if (candidateContainer == null) {
			return;
		}
		candidateContainer.setExpanded(expanded);
	}

	private void dismissAllPopups() {
		dismiss(gestureWindow);
		dismiss(composingPopup);
		dismiss(tipPopup);
		dismiss(functionPopup);
		dismiss(floatFunctionPopup);
		// The dialogs stay referenced after dismissal; alertDialog is whichever dialog showDialog
		// showed last.
		if (settingsDialog != null && settingsDialog.isShowing()) {
			settingsDialog.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	private static void dismiss(PopupWindow popup) {
		// Null and closed popups are skipped.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	/** The dialog that offers to delete a user word (long press on a candidate). */
	private void showDeleteWordDialog(int index, CharSequence word, int dictType) {
		// OK deletes through WordDeleteListener with the index; cancel does nothing.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(word)
				.setPositiveButton(android.R.string.ok, new WordDeleteListener(this, index))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		showDialog(dialog);
	}

	private void showDialog(Dialog dialog) {
		// A service has no activity window, so the dialog is attached to the keyboard view's
		// window token as an attached dialog; without a token it is shown with its default window
		// settings.
		if (keyboardView != null && keyboardView.getWindowToken() != null) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.token = keyboardView.getWindowToken();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			dialog.getWindow().setAttributes(params);
		}
		// Every dialog shown here becomes alertDialog, so dismissAlertDialog and dismissAllPopups
		// close the last one shown.
		alertDialog = dialog;
		dialog.show();
	}

	// ---------------------------------------------------------------- instance methods the callers use

	public KeyboardView getKeyboardView() {
		return keyboardView;
	}

	public KeyboardViewContainer getKeyboardContainer() {
		return keyboardContainer;
	}

	public CandidateGridViewContainer getCandidateGridContainer() {
		return gridContainer;
	}

	/** Loads the keyboard of the current type again (after a theme or keyboard change). */
	public void reloadKeyboard() {
		// The keyboards are rebuilt before setImeType shows the current type's keyboard again.
		keyboardManager.reset(false);
		setImeType(imeStatus.imeType);
	}

	public void refreshKeyboardView() {
		if (keyboardView != null) {
			keyboardView.invalidateAll();
		}
	}

	public void setGuideMode(int mode) {
		guideMode = mode;
	}

	/** The keyboard chosen in the guide: imeType 2 pinyin, 3 stroke, 4 handwriting; keyboard 1 9-key, 2 qwerty. */
	public void setKeyboardType(int imeType, int keyboard) {
		KeyboardTypeSettings.storeImeSettingOf(imeStatus, keyboard, imeType);
		if (IMEInterface.isChineseIME(imeType)) {
			lastChineseType = imeType;
			imeStatus.chineseImeType = imeType;
		}
		// The chosen type becomes the saved type whatever its number, unlike setImeType's check.
		imeStatus.savedImeType = imeType;
		KeyboardTypeSettings.saveAllSettingsOf(imeStatus);
		// The settings are saved and the input cleared before the type is applied, and the
		// listener is told last.
		resetInput();
		setImeType(imeType);
		if (imeSwitchListener != null) {
			imeSwitchListener.onImeSwitch(imeType, keyboard);
		}
	}

	/** Same as the guide's choice, as a key would make it. */
	public void handleLatinKey(int imeType, int keyboard) {
		setKeyboardType(imeType, keyboard);
	}

	/** The guide's restore: the IME type at index of IME_NAMES and its keyboard. */
	public void setKeyboardSubtype(int index, int subtype) {
		setKeyboardType(IMEInterface.getIMETypeByIndex(index), subtype);
	}

	public void setImeSwitchDialogListener(ImeSwitchDialogListener listener) {
		imeSwitchListener = listener;
	}

	public void setOnConfigurationChangedListener(onConfigurationChangedListener listener) {
		configurationListener = listener;
	}

	/** Commits a candidate text of the symbol bar; false when there is nothing to commit. */
	public boolean commitSequence(CharSequence text) {
		// TextUtils.isEmpty covers null as well as an empty text.
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		commitToEditor(text);
		return true;
	}

	/** The first character of a function candidate's word, typed as a key. */
	public void handleCharacter(char c) {
		onKey(c, null, false);
	}

	public void onHandwritingResult(ArrayList results) {
		List items = new ArrayList();
		// A null list shows an empty bar; otherwise the results replace the word list.
		if (results != null) {
			items.addAll(results);
		}
		candidatesInfo.setCandidates(items);
		if (candidateBar != null) {
			candidateBar.showCandidates(candidatesInfo, 0, true);
		}
		refreshCandidateState();
	}

	/** A gesture command: 6 delete, 9 enter, 14 space; other ids send their key code. */
	public void performFunction(int actionId) {
		switch (actionId) {
			case 6:
				onKey(KEYCODE_DELETE, null, false);
				break;
			case 9:
				onKey(KEYCODE_ENTER, null, false);
				break;
			case 14:
				onKey(' ', null, false);
				break;
			default:
				onKey(actionId, null, false);
				break;
		}
	}

	public void logSelectAction(String direction) {
		if (isCollectEnabled() && inputLog.length() < 20000) {
			inputLog.append('[').append(direction).append(']');
		}
	}

	/** True while the editor's own completions fill the candidate bar. */
	public boolean isCompletingNow() {
		return completionOn;
	}

	public boolean isPopupShowing() {
		return gridContainer != null && gridContainer.getVisibility() == View.VISIBLE;
	}

	public int getCurrentSymbolCategory() {
		return symbolIndex;
	}

	public boolean isFullscreen() {
		return isFullscreenMode();
	}

	public void checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Needs a connected active network and cloudReady; a missing manager or network gives
		// false.
		cloudInputOn = manager != null && manager.getActiveNetworkInfo() != null
				&& manager.getActiveNetworkInfo().isConnected() && cloudReady;
	}

	/** The cloud answered the input still typed: its word is shown, and the host checked again. */
	public void sendCheckMessage() {
		// The result is shown on the handler's thread, and a ping follows one second later.
		handler.post(new Runnable() {
			public void run() {
				showCloudResult();
			}
		});
		handler.sendEmptyMessageDelayed(32, 1000);
	}

	/** Puts the engine's word for the cloud's answer in the cloud view of the candidate bar. */
	private void showCloudResult() {
		CandidateCloudView cloudView = candidateContainer == null ? null : candidateContainer.getCloudView();
		// Only the engine's first cloud word is shown, and only when getCloudResult reports one.
		if (cloudView != null && imeInterface.getCloudResult()) {
			cloudView.showTip(imeInterface.getCloudWord().get(0).toString(), false, 0);
			candidateContainer.showCloudView();
		}
	}

	public void cancelPendingMessage() {
		// Removes pending pings (32) and uploads (29) alike.
		handler.removeMessages(32);
		handler.removeMessages(29);
	}

	public void onNetworkStateChanged() {
		// The state is checked first; the ping goes out only while cloudReady is false.
		checkNetworkState();
		pingCloud();
	}

	public void setCursorMoved(boolean moved) {
		fromCandidate = moved;
	}

	/**
	 * A multimedia step, shown on the function bar's multimedia cell: 0 none, 1 uploading, 2
	 * uploaded and 3 failed in the background. An upload's end (0, 2) commits the uploaded media.
	 */
	public void sendStatusMessage(int status) {
		if (candidateContainer != null) {
			candidateContainer.getFunctionView().setMultiMediaStatus(status);
		}
		if (status == 0 || status == 2) {
			handler.sendEmptyMessage(27);
		}
	}

	public void resetSelectedIndex() {
		candidateSelection.reset();
	}

	public void onInitDone() {
		scheduleRefresh();
	}

	public void scheduleRefresh() {
		handler.sendEmptyMessage(0);
	}

	/** Commits the uploaded media (their links) waiting in candidateList. */
	public void commitAllMedia(boolean clear) {
		synchronized (candidateList) {
			// Each media item is turned into text and committed separately, all under the list's
			// lock; clear decides whether the items stay afterwards.
			for (Object media : candidateList) {
				StringBuilder text = new StringBuilder();
				SogouMediaUtilty.generateFromSogouMediaWithOutTag(this, (SogouMedia) media, text, false);
				commitToEditor(text.toString());
			}
			if (clear) {
				candidateList.clear();
			}
		}
	}

	/** Adds a record to the input log. */
	public void collectLog(COLLECT_TYPE type, Object... params) {
		if (!isCollectEnabled() || inputLog.length() >= 20000) {
			return;
		}
		// Example: collectLog(PK, 3, "ab") appends "PK 3 ab" and a newline.
		inputLog.append(type.name());
		for (Object param : params) {
			inputLog.append(' ').append(param);
		}
		inputLog.append('\n');
	}

	public boolean isCollectEnabled() {
		return settingManager.isUserExperienceEnabled();
	}

	public void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	public void dismissFloatFunctionWindow() {
		dismiss(floatFunctionPopup);
	}

	/** The panel of input types closed: touches reach the keyboard again. */
	@Override
	public void onDismiss() {
		// Undoes the TouchOverlayListener set in onKey, however the panel was closed.
		keyboardView.setOnTouchListener(null);
	}

	public void showSdcardDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_installed_sdcard_dialog)
				.setMessage(R.string.msg_installed_sdcard_dialog)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		showDialog(dialog);
	}

	public void hideKeyboard() {
		requestHideSelf(0);
	}

	/**
	 * Key-press feedback (vibration and sound) as set; the code says which key. As the setup
	 * guide previews them: the standard key click, and a buzz of 58 ms per vibration level.
	 */
	public void playKeyFeedback(int code) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sound is off unless enabled, and plays at volume 0.3.
		if (prefs.getBoolean(getString(R.string.pref_sound), false)) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3F);
		}
		int level = prefs.getInt(getString(R.string.pref_vibrate_value), 1);
		// Pattern {1, 58 * level}: a 1 ms wait, then the buzz, with -1 for no repeat. Level 3
		// buzzes 174 ms; level 0 or below none.
		if (level > 0) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[] { 1L, 58L * level }, -1);
		}
	}

	/**
	 * The user's symbols (UserSymbolList's files/symuser.xml) on the symbol keyboard's user keys:
	 * each shows its name and types its symbol. A key left without a symbol loses its code, so a
	 * changed file loads the keyboards again.
	 */
	private void showUserSymbols(CharSequence keyboardName) {
		File file = new File(getFilesDir(), "symuser.xml");
		// File.lastModified gives 0 for a missing file, so without one the symbols load only while
		// the categories are empty.
		if (file.lastModified() != userSymbolsTime || symbolManager.getCategoryNames().isEmpty()) {
			userSymbolsTime = file.lastModified();
			symbolManager.clearAll();
			// The built-in symbols come from the resource first, then the user's file.
			symbolManager.parseSymbols(getResources().getXml(R.xml.symbols));
			symbolManager.loadSymbolsFromFile(file.getPath());
			// The keyboards are rebuilt and the current one shown again, since user keys may gain
			// or lose codes.
			keyboardManager.reset(false);
			keyboardManager.notifyChanged();
			keyboardManager.showKeyboard(keyboardName, 0);
		}
		// The keyboard view can have no keyboard yet; the grid is given the symbols regardless.
		if (keyboardView.getKeyboard() != null) {
			keyboardView.getKeyboard().setUserSymbols(symbolManager.getNames(UserSymbolList.CATEGORY_NAME),
					symbolManager.getTexts(UserSymbolList.CATEGORY_NAME));
		}
		gridContainer.getGridCandidateView().setSymbols(symbolManager.getNames(UserSymbolList.CATEGORY_NAME),
				symbolManager.getTexts(UserSymbolList.CATEGORY_NAME));
	}

	/** The guide's fling: the candidate bar turns a page; false at the last one. */
	public boolean turnPage() {
		return candidateBar != null && candidateBar.moveToNext(true, true);
	}

	private boolean isInlineComposing() {
		return !IMEInterface.isHandwritingIME(imeStatus.imeType);
	}

	// ---------------------------------------------------------------- static accessors (unnamed/ handlers)

	public static SogouImeHandler getHandler(SogouIME ime) {
		// Like the accessors below, this returns the live object, not a copy.
		return ime.handler;
	}

	public static IMEInterface getImeInterface(SogouIME ime) {
		return ime.imeInterface;
	}

	public static KeyboardTypeSettings getImeStatusInfo(SogouIME ime) {
		return ime.imeStatus;
	}

	public static ComposingInfo getComposingInfo(SogouIME ime) {
		return ime.composingInfo;
	}

	/** The composing's source state: active while the engine's input is full. */
	public static ComposingInfo getComposingState(SogouIME ime) {
		// Same object as getComposingInfo and getInputController.
		return ime.composingInfo;
	}

	/** Re-reads the composing from its source. */
	public static ComposingInfo getInputController(SogouIME ime) {
		return ime.composingInfo;
	}

	public static SogouKeyboardView getKeyboardView(SogouIME ime) {
		return ime.keyboardView;
	}

	public static KeyboardViewContainer getKeyboardContainer(SogouIME ime) {
		return ime.keyboardContainer;
	}

	public static CandidateViewContainer getCandidateContainer(SogouIME ime) {
		return ime.candidateContainer;
	}

	/** The keyboard chooser popup shown by message 37. */
	public static void setKeyboardState(SogouIME ime, MiGuideWindow window) {
		ime.keyboardGuideWindow = window;
	}

	public static MiGuideWindow getCandidateManager(SogouIME ime) {
		return ime.keyboardGuideWindow;
	}

	public static ComposingView getComposingView(SogouIME ime) {
		return ime.composingView;
	}

	/** The composing popup used when the composing is not shown in the editor. */
	public static ComposingPopupWindow getTextEntryCallback(SogouIME ime) {
		return ime.composingPopup;
	}

	public static PopupWindow getComposingPopup(SogouIME ime) {
		return ime.composingPopup;
	}

	/** The tip popup of messages 35/36. */
	public static PopupWindow getCandidatePopup(SogouIME ime) {
		return ime.tipPopup;
	}

	public static PopupWindow getFunctionPopup(SogouIME ime) {
		return ime.functionPopup;
	}

	public static PopupWindow getFloatFunctionPopup(SogouIME ime) {
		return ime.floatFunctionPopup;
	}

	/** Where a cloud result shows: the candidate container's cloud view. */
	public static CandidateViewContainer getPopupOffset(SogouIME ime) {
		return ime.candidateContainer;
	}

	public static Dialog getSettingsDialog(SogouIME ime) {
		return ime.settingsDialog;
	}

	public static Dialog getDialog(SogouIME ime) {
		return ime.alertDialog;
	}

	public static Dialog getVoiceResultsDialog(SogouIME ime) {
		return ime.voiceResultsDialog;
	}

	public static Dialog getGestureDialog(SogouIME ime) {
		return ime.gestureDialog;
	}

	public static boolean getKeyboardReady(SogouIME ime) {
		return ime.keyboardReady;
	}

	public static void setScreenOff(SogouIME ime, boolean off) {
		ime.screenOff = off;
	}

	public static int getCandidateAnchor(SogouIME ime) {
		return ime.candidateAnchor;
	}

	public static void refreshKeyboardView(SogouIME ime) {
		ime.refreshKeyboardView();
	}

	public static void reloadKeyboardView(SogouIME ime) {
		ime.reloadKeyboard();
	}

	/** Puts a new input view in place (after the cloud setting changed). */
	public static void updateInputView(SogouIME ime) {
		// The new view replaces the old one before setImeType places the keyboard, voice view and
		// spelling column in it.
		ime.setInputView(ime.createInputView());
		ime.setImeType(ime.imeStatus.imeType);
	}

	public static void updateKeyboard(SogouIME ime) {
		ime.setImeType(ime.imeStatus.imeType);
	}

	/** Redraws the keyboard, the composing and the candidates. */
	public static void updateViews(SogouIME ime) {
		ime.refreshKeyboardView();
		ime.refreshComposingDisplay();
		ime.refreshCandidateState();
	}

	public static void resetWindowState(SogouIME ime) {
		ime.updateFullscreenMode();
	}

	public static void dismissPopups(SogouIME ime) {
		// Closes the grid, the tip and the type panel; the composing popup and the dialogs stay.
		ime.setExpanded(false);
		dismiss(ime.tipPopup);
		dismiss(ime.floatFunctionPopup);
	}

	// composing state

	public static StringBuilder getComposingText(SogouIME ime) {
		// The live buffer, which resetInput empties.
		return ime.composingSegments;
	}

	public static StringBuilder getApostropheBuffer(SogouIME ime) {
		return ime.apostropheBuffer;
	}

	public static StringBuilder getModeCodes(SogouIME ime) {
		return ime.modeCodes;
	}

	public static List getPendingList(SogouIME ime) {
		return ime.pendingList;
	}

	public static KeyMap getKeyMapper(SogouIME ime) {
		return ime.keyMap;
	}

	public static CandidateEntry[] getCandidateEntries(SogouIME ime) {
		return ime.candidateEntries;
	}

	public static CharSequence convertSequence(SogouIME ime, CharSequence sequence) {
		// Null becomes an empty text; anything else is returned as it is.
		return sequence == null ? "" : sequence;
	}

	public static boolean isSegmentMode(SogouIME ime) {
		return ime.segmentMode;
	}

	public static boolean isApostropheMode(SogouIME ime) {
		return ime.apostropheMode;
	}

	public static boolean hasSegmentSelected(SogouIME ime) {
		return ime.segmentSelected;
	}

	public static boolean isCodeEnabled(SogouIME ime) {
		return ime.codeEnabled;
	}

	public static boolean isDeleting(SogouIME ime) {
		return ime.deleting;
	}

	public static boolean isPendingCommit(SogouIME ime) {
		return ime.pendingCommit;
	}

	public static boolean isCandidateSourceOn(SogouIME ime) {
		return ime.candidateSourceOn;
	}

	/** The engine composes Latin text (English with words), rather than the keys going straight to the editor. */
	public static boolean isFloatingInput(SogouIME ime) {
		return ime.imeStatus.imeType == IMEInterface.IME_TYPE_ENGLISH;
	}

	/** Shift state when there is no keyboard view (custom mode). */
	public static boolean isBuffered(SogouIME ime) {
		return ime.extraFlag;
	}

	public static boolean isInlineComposing(SogouIME ime) {
		return ime.isInlineComposing();
	}

	/** Letters stay letters on a custom keyboard (no digit remapping). */
	public static boolean isLetterInput(SogouIME ime) {
		// Reads the same field as isBuffered; both follow setExtraFlag.
		return ime.extraFlag;
	}

	/** A delete left nothing composing: the composing the keys started is to be finished. */
	public static boolean hasPendingComposing(SogouIME ime) {
		// True exactly when nothing is composed.
		return ime.composingInfo.isEmpty();
	}

	/** Whether the typed character ends a word (TextEntryState's word state). */
	public static boolean isModeActive(SogouIME ime, int code) {
		// Example: ' ' or ',' gives true, while 'a' or '7' gives false.
		return !Character.isLetterOrDigit(code);
	}

	public static void setPendingCommit(SogouIME ime, boolean pending) {
		ime.pendingCommit = pending;
	}

	public static void setHandwritingActive(SogouIME ime, boolean active) {
		ime.handwritingActive = active;
	}

	public static void setComposingFlag(SogouIME ime, boolean flag) {
		ime.composingFlag = flag;
	}

	public static void setExtraFlag(SogouIME ime, boolean flag) {
		ime.extraFlag = flag;
	}

	public static void setAutoSpace(SogouIME ime, boolean autoSpace) {
		ime.autoSpace = autoSpace;
	}

	// composing and commit steps

	/** After the engine took a key: composing, commit and candidates read back. */
	public static void resetComposing(SogouIME ime) {
		ime.updateFromEngine();
	}

	public static void refreshComposingView(SogouIME ime) {
		ime.refreshComposingDisplay();
	}

	public static void refreshComposingState(SogouIME ime) {
		ime.refreshCandidateState();
	}

	/** Re-reads the composing from the engine (after the dialog changed a word). */
	public static void refreshComposing(SogouIME ime) {
		// The engine refreshes before its state is read back and shown.
		ime.imeInterface.refresh();
		ime.updateFromEngine();
		ime.refreshComposingDisplay();
	}

	public static void updateComposing(SogouIME ime) {
		ime.refreshComposingDisplay();
	}

	/** The highlighted candidate's spelling is shown in the composing. */
	public static void updateComposingDisplay(SogouIME ime) {
		// Re-reads the composing source without an engine step or a candidate reload.
		ime.composingInfo.refresh();
		ime.refreshComposingDisplay();
	}

	/** Ends the composing: the editor keeps the text as typed. */
	public static void finishComposing(SogouIME ime) {
		ime.finishComposingText();
	}

	/** Applies the engine's state after a spelling pick. */
	public static void flushComposing(SogouIME ime) {
		ime.updateFromEngine();
		ime.refreshComposingDisplay();
		ime.refreshCandidateState();
	}

	public static void flushPendingCode(SogouIME ime) {
		// Only clears the pending flag; the buffers are left as they are.
		ime.pendingCommit = false;
	}

	/** Message 16: the candidate views were refreshed. */
	public static void clearComposing(SogouIME ime) {
		ime.refreshCandidateState();
	}

	/** Message 31: the whole input is dropped. */
	public static void clearAllComposing(SogouIME ime) {
		ime.resetInput();
	}

	public static void clearPendingSequence(SogouIME ime) {
		ime.pendingList.clear();
	}

	public static void handleComposingChange(SogouIME ime) {
		ime.refreshComposingDisplay();
	}

	public static void handleComposingReset(SogouIME ime) {
		ime.refreshKeyboardView();
	}

	/** An apostrophe the engine took: the segment it ends is shown. */
	public static void commitSegment(SogouIME ime) {
		ime.refreshComposingDisplay();
	}

	/** An apostrophe with nothing composed goes to the editor. */
	public static void inputApostrophe(SogouIME ime) {
		ime.sendKeyChar('\'');
	}

	/** A key sent as it is: the candidates of an earlier input are dropped. */
	public static void finishKeyInput(SogouIME ime) {
		if (!ime.candidatesInfo.isEmpty()) {
			// Cleared only when there is something to clear.
			ime.clearCandidates();
		}
	}

	public static void handleEnterKey(SogouIME ime) {
		ime.handleEnter();
	}

	/** A candidate picked where no engine composes: its text is committed. */
	public static void handleIndexChange(SogouIME ime, int index) {
		// A null candidate at that index commits nothing.
		CharSequence text = ime.candidatesInfo.getCandidate(index);
		if (text != null) {
			ime.commitToEditor(text);
		}
	}

	public static void sendKeyEvent(SogouIME ime, int code) {
		// The cast keeps the low 16 bits of code.
		ime.sendKeyChar((char) code);
	}

	/** After a key: the shift key follows the editor's caps mode. */
	public static void startInputForEditor(SogouIME ime, EditorInfo attribute) {
		ime.updateShiftKeyState(attribute);
	}

	/** Message 8: a key code (arg1) delivered later; arg2 non-zero for a long press. */
	public static void dispatchCodes(SogouIME ime, int code, int longPress) {
		ime.onKey(code, null, longPress != 0);
	}

	public static void handleCommitString(SogouIME ime, String text) {
		ime.commitToEditor(text);
	}

	/** Message 22: the text replaces the composing. */
	public static void replaceTextFor(SogouIME ime, String text) {
		// The input is cleared first; the commit then takes the editor's composing region.
		ime.resetInput();
		if (text != null) {
			ime.commitToEditor(text);
		}
	}

	/** A function candidate's key. */
	public static void commitSequenceFlagged(SogouIME ime, int code, int[] codes, boolean flag) {
		ime.onKey(code, codes, false);
	}

	/** After a word was deleted: the engine's refreshed candidates are shown. */
	public static void refreshInputFromFlag(SogouIME ime, boolean refresh) {
		// The composing is re-read every time; the display and candidates only when refresh is
		// set.
		ime.composingInfo.refresh();
		if (refresh) {
			ime.refreshComposingDisplay();
			ime.reloadCandidates();
		}
	}

	// candidates

	public static CandidatesInfo getCandidatesInfo(SogouIME ime) {
		return ime.candidatesInfo;
	}

	/** The spellings (codes) of the input. */
	public static CandidatesInfo getSuggestionInfo(SogouIME ime) {
		return ime.codesInfo;
	}

	/** The follow-up words after a commit. */
	public static CandidatesInfo getPredictionInfo(SogouIME ime) {
		return ime.predictionInfo;
	}

	public static CandidatesInfo.CandidatesSource getPredictionSource() {
		// Reads the static instance, so it needs a running service.
		return instance.imeInterface.mWordSource;
	}

	public static int getPredictionIndex(SogouIME ime) {
		return ime.predictionIndex;
	}

	/** The symbol categories. */
	public static CandidatesInfo getCandidateInfo(SogouIME ime) {
		return ime.symbolCategories;
	}

	/** The candidates the bar shows (prediction words while predicting). */
	public static CandidatesInfo getCandidateLookup(SogouIME ime) {
		// The same choice reloadCandidates makes.
		return ime.predicting ? ime.predictionInfo : ime.candidatesInfo;
	}

	public static CandidateHolder getCandidateStore(SogouIME ime) {
		return ime.candidateHolder;
	}

	public static CandidateSelection getCandidateHelper(SogouIME ime) {
		return ime.candidateSelection;
	}

	public static HorizontalCandidateView getPopupHelper(SogouIME ime) {
		return ime.candidateBar;
	}

	public static int getLastInputType(SogouIME ime) {
		return ime.lastPickedIndex;
	}

	/** The candidate grid. */
	public static VerticalCandidateView getCandidateView(SogouIME ime) {
		return ime.gridContainer.getGridCandidateView();
	}

	/** The candidate grid, which the bar expands into; in the symbol types its column of categories. */
	public static VerticalCandidateView getExpandedCandidateView(SogouIME ime) {
		return isUserSymbolMode(ime) ? ime.gridContainer.getTabCandidateView() : ime.gridContainer.getGridCandidateView();
	}

	/** The keyboard's spelling column. */
	public static VerticalCandidateView getSymbolCandidateView(SogouIME ime) {
		return ime.codeView;
	}

	/** The grid while it shows symbols. */
	public static VerticalCandidateView getVerticalCandidates(SogouIME ime) {
		// Null before the first input view; the aliases below all return this.
		return ime.gridContainer == null ? null : ime.gridContainer.getGridCandidateView();
	}

	public static VerticalCandidateView verticalCandidates(SogouIME ime) {
		return getVerticalCandidates(ime);
	}

	public static VerticalCandidateView getGridCandidates(SogouIME ime) {
		return getVerticalCandidates(ime);
	}

	public static VerticalCandidateView gridCandidates(SogouIME ime) {
		return getVerticalCandidates(ime);
	}

	public static VerticalCandidateView getCandidateScrollView(SogouIME ime) {
		return getVerticalCandidates(ime);
	}

	public static VerticalCandidateView candidateScrollView(SogouIME ime) {
		return getVerticalCandidates(ime);
	}

	public static CandidateGridViewContainer getGridContainer(SogouIME ime) {
		return ime.gridContainer;
	}

	public static VerticalCandidateView gridCandidateView(SogouIME ime) {
		return getVerticalCandidates(ime);
	}

	public static boolean isUserSymbolMode(SogouIME ime) {
		return IMEInterface.isSymbolIME(ime.imeStatus.imeType);
	}

	public static boolean isCandidatesActive(SogouIME ime) {
		return !ime.candidatesInfo.isEmpty();
	}

	public static boolean isCandidatesHidden(SogouIME ime) {
		// Also hidden before the candidates view exists.
		return ime.candidatesArea == null || !ime.candidatesArea.isShown();
	}

	public static boolean isGridShowing(SogouIME ime) {
		return ime.isPopupShowing();
	}

	/** Message 21: the follow-up words of the last commit, if any. */
	public static boolean isAssociationActive(SogouIME ime) {
		return ime.predicting;
	}

	public static void setFromCandidateFlag(SogouIME ime, boolean flag) {
		ime.fromCandidate = flag;
	}

	public static void setSelectedIndex(SogouIME ime, int index) {
		// Sets predictionIndex, which startPrediction resets to 0.
		ime.predictionIndex = index;
	}

	public static void refreshCandidatesFlag(SogouIME ime, boolean changed) {
		ime.candidatesChanged = changed;
	}

	public static void updateCandidateBar(SogouIME ime) {
		ime.refreshCandidateState();
	}

	/**
	 * Shows the loaded candidates again (a candidate got the focus): the bar keeps its page and
	 * selection, the engine's list is not read again.
	 */
	public static void showCandidates(SogouIME ime) {
		if (ime.candidateBar != null) {
			ime.candidateBar.invalidateSelection();
		}
		ime.refreshCandidateState();
	}

	public static void refreshCandidatePopup(SogouIME ime) {
		if (ime.gridContainer != null) {
			ime.gridContainer.refresh();
		}
	}

	/** Message 9: the candidate selection starts over. */
	public static void resetCandidateState(SogouIME ime) {
		ime.candidateSelection.reset();
	}

	/** Message 30: the follow-up words are dropped. */
	public static void clearSuggestions(SogouIME ime) {
		// Nothing happens while no prediction runs.
		if (ime.predicting) {
			ime.endPrediction();
		}
	}

	public static void updateTabScroll(SogouIME ime) {
		ime.candidatesChanged = false;
	}

	public static void tabScroll(SogouIME ime) {
		ime.candidatesChanged = false;
	}

	/** A symbol or grid candidate goes to the editor. */
	public static void commitTextFor(SogouIME ime, CharSequence text, VerticalCandidateView grid) {
		// The composing region is replaced by the text before the input is cleared.
		ime.commitToEditor(text);
		ime.resetInput();
	}

	/** A candidate picked on the bar. */
	public static void commitSequenceAt(SogouIME ime, int index, String text) {
		ime.pickCandidate(index, text);
	}

	/**
	 * Long press on a user, cell or contact word (dictType > 1): for a contact word the contact
	 * picker, its entries to insert, else the delete dialog.
	 */
	public static void commitSequenceWithCount(SogouIME ime, int index, CharSequence text, int dictType) {
		// The picker is built on first need and only with a keyboard view; without one, the delete
		// dialog is offered instead, even for a contact word.
		if (dictType == IMEInterface.IME_CAND_DICT_TYPE_CONTACTS && getInputWindowManager(ime) != null) {
			ime.lastPickedIndex = index;
			ime.contactPicker.showContacts(text.toString());
			return;
		}
		ime.showDeleteWordDialog(index, text, dictType);
	}

	/** The pending handwriting choice is committed. */
	public static void commitCandidateStatic(SogouIME ime, int index, CharSequence text, boolean reset) {
		if (text != null) {
			ime.commitToEditor(text);
		}
		if (reset) {
			ime.resetInput();
		}
	}

	// symbols

	public static SymbolManager getSymbolManager(SogouIME ime) {
		return ime.symbolManager;
	}

	public static SymbolManager getSymbolTable(SogouIME ime) {
		return ime.symbolManager;
	}

	public static int getSymbolIndex(SogouIME ime) {
		return ime.symbolIndex;
	}

	public static CommonUseSymbols getCommonUseSymbols(SogouIME ime) {
		return ime.commonUseSymbols;
	}

	public static void getCurrentMode(SogouIME ime, int category) {
		ime.symbolIndex = category;
	}

	/**
	 * Shows the symbols of a category in the grid, where a tap commits one; the user's category
	 * shows the names of the user's symbols, a tap committing the symbol of that name.
	 */
	public static void processKey(SogouIME ime, int category) {
		ime.symbolIndex = category;
		VerticalCandidateView grid = getVerticalCandidates(ime);
		if (grid != null) {
			// A user category shows names and commits the symbol behind a name; the others show
			// and commit the symbols themselves.
			boolean user = ime.symbolManager.getCategory(category).user;
			grid.setmShowUserSymbols(user);
			grid.setCandidateViewListener(user ? new ImeSymbolCommitListener(ime) : new ImeSymbolPressListener(ime));
			CandidatesInfo symbols = new CandidatesInfo();
			symbols.setCandidates(user ? ime.symbolManager.getNamesByIndex(category) : ime.symbolManager.getTextsByIndex(category));
			// Rows come from default_candidate_rows and columns from the category: a category with
			// column 4 lays out four symbols per row.
			grid.setRowColumns(ime.getResources().getInteger(R.integer.default_candidate_rows),
					ime.symbolManager.getCategory(category).column);
			grid.showCandidates(symbols, 0, false);
		}
	}

	public static void getCurrentDisplayMode(SogouIME ime, int index) {
		ime.candidateAnchor = index;
	}

	public static void setKeyboardChanged(SogouIME ime, boolean changed) {
		ime.keyboardChanged = changed;
	}

	// modes and dialogs

	/** Switches between handwriting and the last Chinese type. */
	public static void toggleHandwriting(SogouIME ime) {
		// From handwriting back to the saved Chinese type, from any other type to the handwriting
		// type; the input is cleared before the switch.
		int type = IMEInterface.isHandwritingIME(ime.imeStatus.imeType) ? ime.imeStatus.chineseImeType
				: ime.imeStatus.handwritingImeType;
		ime.resetInput();
		ime.setImeType(type);
	}

	/** Message 11: the shift key follows the editor once the keyboard is ready. */
	public static void applyFlag(SogouIME ime, boolean flag) {
		ime.updateShiftKeyState(ime.getCurrentInputEditorInfo());
	}

	/** Applies the choice of the cloud dialog. */
	public static void openSettings(SogouIME ime, int which) {
		// True when the item it is given differs from the one selected last.
		cloudInputFallback = ime.selectedItem != which;
	}

	public static int getSelectedItem(SogouIME ime) {
		return ime.selectedItem;
	}

	public static void setLastKeyCode(SogouIME ime, int item) {
		ime.selectedItem = item;
	}

	public static void closeDialog(SogouIME ime) {
		if (ime.settingsDialog != null && ime.settingsDialog.isShowing()) {
			ime.settingsDialog.dismiss();
		}
		// Nulled after dismissal, so getSettingsDialog gives null until the next dialog is built.
		ime.settingsDialog = null;
	}

	// cloud

	/**
	 * The cloud-mode choice dialog, for the stored choice state: a pick is kept (setLastKeyCode),
	 * OK or cancel applies it (Settings{Dialog,Cancel}Listener).
	 */
	public static void initForContext(SogouIME ime, int state, Context context) {
		// selectedItem starts as the stored state, the value openSettings later compares with.
		ime.selectedItem = state;
		ime.settingsDialog = new AlertDialog.Builder(ime)
				.setTitle(R.string.title_cloud_input)
				.setSingleChoiceItems(R.array.cloud_input_modes, state, new ItemSelectDialogListener(ime))
				.setPositiveButton(android.R.string.ok, new SettingsDialogListener(ime, state, context))
				.setOnCancelListener(new SettingsCancelListener(ime, state, context))
				.create();
		// Shown through showDialog, so it also becomes alertDialog.
		ime.showDialog(ime.settingsDialog);
	}

	/** The cloud's word picked: it is committed in place of the composing, which ends. */
	public static void appendComposing(SogouIME ime, CharSequence result) {
		ime.commitToEditor(result);
		ime.resetInput();
	}

	// gestures and handwriting

	public static GestureWindow getGestureWindow(SogouIME ime) {
		return ime.gestureWindow;
	}

	public static void setGestureOverlay(SogouIME ime, GestureOverlayView overlay) {
		ime.gestureOverlay = overlay;
	}

	public static GestureOverlayView getGestureView(SogouIME ime) {
		return ime.gestureOverlay;
	}

	/** The stored gestures: recognize a gesture drawn, the gestures of an action. */
	public static CandidateBuilder getSuggestionHolder(SogouIME ime) {
		return ime.gestureLibrary;
	}

	public static HandwritingRecognizerStandIn getHandwritingInterface(SogouIME ime) {
		return ime.handwritingRecognizer;
	}

	public static void setCompositionFlag(SogouIME ime, boolean flag) {
		ime.compositionFlag = flag;
	}

	public static int getCandidatePosition(SogouIME ime) {
		// 0 before the candidates view exists or has been laid out.
		return ime.candidatesArea == null ? 0 : ime.candidatesArea.getHeight();
	}

	public static int getCandidateScrollPosition(SogouIME ime) {
		return ime.candidateBar == null ? 0 : ime.candidateBar.getScrollX();
	}

	// voice

	public static VoiceInputView getVoiceView(SogouIME ime) {
		return ime.voiceView;
	}

	public static void setVoiceInputView(SogouIME ime, VoiceInputView view) {
		ime.voiceView = view;
	}

	public static VoiceInput getVoiceInput(SogouIME ime) {
		return ime.voiceInput;
	}

	public static VoiceResultsListAdapter getVoiceResultsAdapter(SogouIME ime) {
		return ime.voiceResultsAdapter;
	}

	/** The voice view's button when it is ready (VoiceClickListener): listen. */
	public void startVoiceInput() {
		// voiceInput exists only after updateVoiceView has run in the voice type.
		voiceInput.startListening(voiceView);
	}

	/**
	 * In the voice type the voice view lies over the keyboard where the keyboard's
	 * [VoiceInputView] section puts it, ready to listen; in the other types it is hidden and a
	 * session under way is dropped.
	 */
	private void updateVoiceView() {
		if (keyboardContainer == null) {
			return;
		}
		// Looked up on every call, since each new input view brings its own voice view.
		voiceView = (VoiceInputView) keyboardContainer.findViewById(R.id.voice_view);
		if (!IMEInterface.isVoiceInputType(imeStatus.imeType)) {
			if (voiceInput != null) {
				voiceInput.cancel();
			}
			voiceView.setVisibility(View.GONE);
			return;
		}
		// No speech recognizer on the phone: its package is downloaded and offered (message 24).
		if (!VoiceInput.isRecognitionAvailable(this)) {
			// The offer is queued, but the set-up below goes on.
			handler.sendEmptyMessage(24);
		}
		// The recognizer and results adapter are made once per service and reused by later input
		// views.
		if (voiceInput == null) {
			// The recordings are kept there for the voice-data upload.
			FileOperator.createDirectory(Environment.voiceDirPath, true);
			voiceInput = new VoiceInput(this, this);
			voiceResultsAdapter = new VoiceResultsListAdapter(this, this);
			voiceResultsAdapter.setIme(this);
			voiceResultsAdapter.setSceneMode(11);
			keyboardManager.registerObserver(voiceResultsAdapter);
		}
		// Each input view has its own voice view, set up the first time it shows.
		if (VoiceInputView.getService(voiceView) == null) {
			voiceView.initViews();
			voiceView.setCandidateId(10);
			voiceView.setService(voiceInput);
		}
		Keyboard keyboard = keyboardView.getKeyboard();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) voiceView.getLayoutParams();
		// Position and size come from the current keyboard, so that keyboard must already be
		// shown, as setImeType does before calling this.
		params.leftMargin = keyboard.getVoiceX();
		params.topMargin = keyboard.getVoiceY();
		voiceView.setLayoutParams(params);
		voiceView.onThemeUpdate(keyboardManager, null, keyboard.getVoiceWidth(), keyboard.getVoiceHeight());
		voiceView.setVisibility(View.VISIBLE);
		voiceView.showDefault();
	}

	/**
	 * In the types with spellings (IMEInterface.hasCandidateCodeViewIMEType) the spelling column
	 * lies over the keyboard where the keyboard's [CodeView] section ([CandidateCodeView] in
	 * protocol 5 themes) puts it, in the theme's CandidateCodeView style; a tapped spelling goes
	 * to the engine (InputCharHandler).
	 */
	private void updateCodeView() {
		if (keyboardContainer == null) {
			return;
		}
		// Looked up on each call, in the current input view.
		VerticalScrollView column = (VerticalScrollView) keyboardContainer.findViewById(R.id.candidateCodeView_parent);
		if (!IMEInterface.hasCandidateCodeViewIMEType(imeStatus.imeType)) {
			column.setVisibility(View.GONE);
			return;
		}
		// Each input view has its own column, set up the first time it shows.
		if (column.getCandidateView() == null) {
			// codeView is replaced here when a new input view brings a new column.
			column.bindCandidateView(R.id.candidateCodeView);
			codeView = column.getCandidateView();
			codeView.initDrawing();
			codeView.setCandidateId(0);
			codeView.setCandidateViewListener(inputCharHandler);
		}
		Keyboard keyboard = keyboardView.getKeyboard();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) column.getLayoutParams();
		params.leftMargin = keyboard.getCodeX();
		params.topMargin = keyboard.getCodeY();
		params.width = keyboard.getCodeWidth();
		params.height = keyboard.getCodeHeight();
		column.setLayoutParams(params);
		// Rows, columns, position and size all come from the current keyboard.
		codeView.setRowColumns(keyboard.getCodeRows(), keyboard.getCodeCols());
		codeView.setTheme(keyboardManager.getCandidateWord(0));
		column.setVisibility(View.VISIBLE);
		// Redrawn at once, so the column shows the spellings already loaded.
		refreshCodeView();
	}

	/** The spelling column redrawn with the spellings loaded last, as the ImeStateListener shows them. */
	private void refreshCodeView() {
		// Skipped while the column is hidden or not yet bound.
		if (codeView != null && ((View) codeView.getParent()).getVisibility() == View.VISIBLE) {
			codeView.invalidateLayout();
			imeStateListener.onEnabledChanged(true);
		}
	}

	/** A saved recording is logged with the text then picked for it (the voice upload pairs them). */
	@Override
	public void onRecordFinished(String recordName, boolean saved) {
		voiceResultsAdapter.setSpeechInfo(recordName, saved);
	}

	/** A saved recording nothing was recognized in is logged as discarded. */
	@Override
	public void onNoMatch() {
		voiceResultsAdapter.collectDiscard();
	}

	/** The recognized texts in a list over the keyboard; a tap commits one (VoiceResultsListAdapter). */
	@Override
	public void onVoiceResults(List results, Map alternatives, String recordName) {
		// The adapter is emptied before the new results go in, and a new list and dialog are made
		// for each set of results.
		voiceResultsAdapter.clearItems();
		voiceResultsAdapter.addItems(results);
		ListView list = new ListView(this);
		list.setAdapter(voiceResultsAdapter);
		voiceResultsDialog = new AlertDialog.Builder(this)
				.setView(list)
				.setNegativeButton(R.string.cancel, new DialogCancelClickListener(this))
				.create();
		voiceResultsDialog.setOnCancelListener(new DialogCancelListener(this));
		// Shown through showDialog, so it is also the dialog dismissAlertDialog closes.
		showDialog(voiceResultsDialog);
	}

	public static void setCapsLockFlag(SogouIME ime, boolean available) {
		ime.speechAvailable = available;
	}

	public static boolean getActive(SogouIME ime) {
		// Needs both speech availability and a keyboard set up by startInput.
		return ime.speechAvailable && ime.keyboardReady;
	}

	public static void showVoiceInput(SogouIME ime) {
		if (ime.keyboardContainer != null) {
			// Shows the view without the set-up that updateVoiceView does.
			ime.keyboardContainer.findViewById(R.id.voice_view).setVisibility(View.VISIBLE);
		}
	}

	// multimedia

	/** The keyboard's multimedia entry: opens the picture and voice selecter over the editor. */
	public void showMultiMediaSelecter() {
		// The activity is given the handler before it starts.
		MultiMediaSelecter.setIMEHandler(handler);
		// A service has no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK.
		startActivity(new Intent(this, MultiMediaSelecter.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Fills the media tags from the sms literals; video has none of its own. */
	public static void initSogouMediaTags(Context context) {
		// Static fields, shared by every instance and set again by each onCreate.
		audioTagStart = context.getString(R.string.multimedia_literal_audio_start_sms);
		audioTagEnd = context.getString(R.string.multimedia_literal_audio_end_sms);
		dataDirectory = context.getString(R.string.multimedia_literal_image_start_sms);
		bihuaKeyword = context.getString(R.string.multimedia_literal_image_end_sms);
		enKeyword = "video:";
		enPredKeyword = ":video";
	}

	// misc

	public static UpgradeDictionary.StatisticsData getStatistics(SogouIME ime) {
		return UpgradeDictionary.StatisticsData.getInstance(ime.getApplicationContext());
	}

	public static ContactsDictionary getContactsDictionary(SogouIME ime) {
		// Fetched on first use and kept.
		if (ime.contactsDictionary == null) {
			ime.contactsDictionary = ContactsDictionary.getInstance(ime.getApplicationContext());
		}
		return ime.contactsDictionary;
	}

	public static TmpUserDict getTmpUserDict(SogouIME ime) {
		return ime.tmpUserDict;
	}

	public static ContactPickerDialog getInputWindowManager(SogouIME ime) {
		// Built once a keyboard view exists, with that view's window token at that moment; later
		// calls return the same picker.
		if (ime.contactPicker == null && ime.keyboardView != null) {
			ime.contactPicker = new ContactPickerDialog(ime, ime.keyboardView.getWindowToken(), ime);
			ime.contactPicker.setOnDismissListener(new DialogDismissListener(ime));
		}
		return ime.contactPicker;
	}

	public static void handleStringInput(SogouIME ime, String message) {
		// Only logs the message at debug level.
		Log.d(TAG, message);
	}
}
