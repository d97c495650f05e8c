/*
 * Runs an interactive tutorial activity that overlays popup windows on this app's input method
 * keyboard to highlight keys and candidates and explain them step by step. onCreate checks that
 * the input method is enabled, default, running, on the default theme and not paired with an
 * exposed hardware keyboard, then parses an XML resource into parallel lists (type, target, param,
 * touchable flag, delay, duration, message, hint) indexed by stepIndex. Progress is driven by
 * what-codes posted with delays to messageHandler; the show*Tip, startGuideSequence,
 * showBlinkSequence and scheduleStepMessages methods only queue such messages. Each step sizes
 * focusWindow to a rectangle from computeRect and places a text tip above it, then either lets the
 * touch through and waits on timed messages or takes the touch itself. initPreferences swaps in
 * fixed keyboard preferences for the tour, and saveSettings, reached through finishGuide, writes
 * the user's saved values back once.
 */
package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;
import com.evrovan.inputmethod.mi.CandidateView;
import com.evrovan.inputmethod.mi.KeyboardViewContainer;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouKeyboardView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.ui.Keyboard;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.NoopHandler;
import unnamed.GuideHandler;
import unnamed.GuideSettingsClickListener;
import unnamed.GuideActionClickListener;
import unnamed.GuideKeyListener;
import unnamed.GuideFlingListener;
import unnamed.GuideTouchHandler;
import unnamed.GuideNoopTouchListener;
import unnamed.GuideGestureTouchListener;
import unnamed.GuideConfigChangeListener;
import unnamed.GuideActionLoader;
import unnamed.GuideImeSwitchListener;
import unnamed.KeyInfo;

public class Guide extends Activity implements CandidateView.FocusPositionUpdater {

	/**
	 * Class-wide handler, separate from messageHandler, which carries every timed step of this
	 * instance.
	 */
	public static Handler handler = new NoopHandler();

	/**
	 * Receives every what-code this class posts (0 to 12); removeAllMessages clears all of them.
	 */
	private Handler messageHandler = new GuideHandler(this);
	
	private Context context;
	private CandidateGridViewContainer candidateContainer;
	private KeyboardViewContainer keyboardContainer;
	private SogouKeyboardView keyboardView;

	private PopupWindow messageWindow;
	private TextView messageText; // container for message text windows

	private PopupWindow titleWindow;
	private TextView titleText; // container for chapter text window

	private PopupWindow gestureWindow;

	private PopupWindow fliperWindow;
	private ImageView fliperImage;

	private PopupWindow blankWindow;
	private View blankView;

	private Keyboard keyboard;

	/**
	 * Filled by readScreenSize during bindKeyboard and zero until then, so placements computed
	 * earlier use a zero width and height.
	 */
	private int screenHeight;
	private int screenWidth;

	// mImeHeigth stores the vert. top of the ime view
	private int imeHeight = 0;

	/**
	 * Set only by showInputTip in keyboard-relative coordinates; showReference adds imeHeight to
	 * it, so showReference depends on showInputTip having run first.
	 */
	private Rect highlightRect; // used when highlight chapter info

	/**
	 * Keyboard-relative rectangle of the current step from computeRect, or emptied for gesture
	 * steps, in which case showFocusTip places the tip at the left edge just above the keyboard.
	 */
	private Rect highlightArea; // stores the highlight area

	private TextView tipsText;
	private EditText inputField;

	private TextView referenceText;
	private String referenceString;

	private Animation droidAnimation;
	
	private Animation fliperAnimation; 

	private TextView focusText; // container for showing focus window
	private PopupWindow focusWindow;
	
	/**
	 * Set for steps whose action type is 4 by advanceChapter and advanceStep, cleared for every
	 * other type.
	 */
	private boolean longPressFocus = false; // if an action is a long key press

	private View.OnTouchListener focusTouchListener = new GuideTouchHandler(this);

	private View.OnTouchListener messageTouchListener = new GuideNoopTouchListener(this);

	private View.OnTouchListener gestureTouchListener = new GuideGestureTouchListener(this);

	private Paint paint;

	// action parameters used to describe a guide action
	private List actionTypes;

	/**
	 * One entry per step, indexed by stepIndex and parallel to actionTypes; the type chooses the
	 * lookup in computeRect and the target is a key code (types 0, 4, 5) or a rectangle index
	 * (types 1, 2).
	 */
	private List actionTargets;

	private List actionParams;

	/**
	 * A value of 1 makes focusWindow untouchable so the touch reaches the keyboard beneath and the
	 * step advances on timed messages; any other value lets focusWindow take the touch.
	 */
	private List touchableFlags;

	/**
	 * Milliseconds before message 3 with arg1 103 is posted for the step; durations holds the
	 * delay for the matching arg1 104 message.
	 */
	private List delaysBefore;

	private List durations;

	private List messages;

	private List hints;

	// keys of the current keyboard
	private List guideActions;

	private Animation chapterAnimation; // intro animation

	/**
	 * textSize and keyboardHeight hold the user's own values, read by initPreferences before it
	 * overwrites them and written back by saveSettings.
	 */
	private int textSize;

	private int keyboardHeight;

	/**
	 * Multiplies every pixel constant used for placement, so on a density of 2.0 a 40 offset
	 * becomes 80 px.
	 */
	private float screenDensity;

	private GestureDetector gestureDetector;

	private View gestureView;

	private int startX;

	private int startY; // for gesture handling

	private int lastPosition;

	/**
	 * keyboardRects and candidateRects are filled by updateFocusPosition and read by computeRect
	 * for types 1 and 2.
	 */
	private Vector keyboardRects;

	private Vector candidateRects;

	/**
	 * viewsReady and chapterReady are each set by one kind of focus update; only when both are
	 * true is message 5 posted.
	 */
	private boolean viewsReady = false;

	private boolean chapterReady = false;

	// if touch happens
	private boolean focused = false;

	/**
	 * Left at -1 by loadActions so the first increment in advanceChapter or advanceStep lands on
	 * step 0.
	 */
	private int stepIndex;

	private int chapterIndex;

	private CharSequence[] titles;

	private CharSequence[] chapterMessages; // shown in the title window

	private boolean started;

	private boolean autoAdvance = true;

	/**
	 * -1 means there is no keyboard subtype to restore; saveSettings applies selectedSubtype only
	 * when this is above -1.
	 */
	private int selectedIndex = -1;

	private boolean windowReady = false;

	/**
	 * Static so the flag set through keyboardHasShown is seen by any guide instance; bindKeyboard
	 * does nothing until it is true.
	 */
	private static boolean keyboardShown = false;

	public static boolean isRunning = false;

	/**
	 * Alias of this, registered as focus-position updater on both candidate views in bindKeyboard.
	 */
	private Guide self = this;

	private InputMethodManager inputMethodManager;

	// referenced by other members
	public static int getStartX(Guide guide) {
		// The static methods from here on take the guide instance and read or write one private
		// field each, apart from a few that call a private method; setters return the value they
		// assign.
		return guide.startX;
	}

	public static int getStepIndex(Guide guide) {
		return guide.stepIndex;
	}

	public static int getStartY(Guide guide) {
		return guide.startY;
	}

	public static int getLastPosition(Guide guide) {
		return guide.lastPosition;
	}

	public static void refreshOnDisplay(Guide guide) {
		guide.restartIfFocused();
	}

	/**
	 * Acts only while a step is waiting on a touch (focused true): it cancels keyboard input in
	 * progress and ends the guide; otherwise it does nothing.
	 */
	private void restartIfFocused() {
		if (this.focused == true) {
			this.keyboardView.cancelInput();
			this.finishGuide();
		}
	}

	public static TextView getTipsText(Guide guide) {
		return guide.tipsText;
	}

	public static boolean isStarted(Guide guide) {
		return guide.started;
	}

	public static Rect getHighlightArea(Guide guide) {
		return guide.highlightArea;
	}

	public static List<Integer> getHints(Guide guide) {
		return guide.hints;
	}

	public static TextView getReferenceText(Guide guide) {
		return guide.referenceText;
	}

	public static GestureDetector getGestureDetector(Guide guide) {
		return guide.gestureDetector;
	}

	public static PopupWindow getGestureWindow(Guide guide) {
		return guide.gestureWindow;
	}

	public static void keyboardHasShown() {
		keyboardShown = true;
	}

	public static Animation getFliperAnimation(Guide guide) {
		return guide.fliperAnimation;
	}

	public static ImageView getFliperImage(Guide guide) {
		return guide.fliperImage;
	}

	public static TextView getFocusText(Guide guide) {
		return guide.focusText;
	}


	public static int getScreenWidth(Guide guide) {
		return guide.screenWidth;
	}

	public static CandidateGridViewContainer getCandidateContainer(Guide guide) {
		return guide.candidateContainer;
	}

	public static SogouKeyboardView getKeyboardView(Guide guide) {
		return guide.keyboardView;
	}

	public static int getScreenHeight(Guide guide) {
		return guide.screenHeight;
	}

	public static CharSequence[] getTitles(Guide guide) {
		return guide.titles;
	}

	/**
	 * Post-increment: with chapterIndex at 2 it returns 2 and leaves the field at 3.
	 */
	public static int nextChapterIndex(Guide guide) {
		return guide.chapterIndex++;
	}

	public static String getReferenceString(Guide guide) {
		return guide.referenceString;
	}

	public static boolean isLongPressFocus(Guide guide) {
		return guide.longPressFocus;
	}

	public static int getImeHeight(Guide guide) {
		return guide.imeHeight;
	}

	public static PopupWindow getFliperWindow(Guide guide) {
		return guide.fliperWindow;
	}

	public static TextView getMessageText(Guide guide) {
		return guide.messageText;
	}

	/**
	 * Returns blankWindow, the empty full-screen popup shown by initPreferences.
	 */
	public static PopupWindow getReferenceWindow(Guide guide) {
		return guide.blankWindow;
	}

	public static PopupWindow getMessageWindow(Guide guide) {
		return guide.messageWindow;
	}

	public static List getDurations(Guide guide) {
		return guide.durations;
	}

	/**
	 * Returns focusWindow, the popup sized to the highlighted rectangle.
	 */
	public static PopupWindow getDismissWindow(Guide guide) {
		return guide.focusWindow;
	}

	public static float getScreenDensity(Guide guide) {
		return guide.screenDensity;
	}

	public static List<String> getMessages(Guide guide) {
		return guide.messages;
	}

	public static EditText getInputField(Guide guide) {
		return guide.inputField;
	}

	public static boolean isAutoAdvance(Guide guide) {
		return guide.autoAdvance;
	}

	public static boolean isWindowReady(Guide guide) {
		return guide.windowReady;
	}

	public static View.OnTouchListener getTouchListener(Guide guide) {
		return guide.focusTouchListener;
	}

	public static boolean isFocused(Guide guide) {
		return guide.focused;
	}

	public static List getDelaysBefore(Guide guide) {
		return guide.delaysBefore;
	}

	public static List getTouchableFlags(Guide guide) {
		return guide.touchableFlags;
	}

	public static void startSequence(Guide guide) {
		guide.startGuideSequence();
	}

	/**
	 * Queues message 2 with arg1 101 and then arg1 100, moves to the next chapter, queues message
	 * 11 and, 2300 ms later, message 4; the zero-delay messages still run only after this method
	 * returns, so they see the incremented chapterIndex.
	 */
	private void startGuideSequence() {
		started = true;
		messageHandler.sendMessage(Message.obtain(messageHandler, 2, 101, 0));
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 2, 100, 0), 0);
		chapterIndex++;
		messageHandler.sendEmptyMessageDelayed(11, 0);
		messageHandler.sendEmptyMessageDelayed(4, 2300);
	}

	public static List<Integer> getActionParams(Guide guide) {
		return guide.actionParams;
	}

	public static List<Integer> getActionTypes(Guide guide) {
		return guide.actionTypes;
	}

	public static List<Integer> getActionTargets(Guide guide) {
		return guide.actionTargets;
	}

	public static int getChapterIndex(Guide guide) {
		return guide.chapterIndex;
	}

	public static Handler getHandler(Guide guide) {
		return guide.messageHandler;
	}

	// debug logging, disabled
	private void log(String message) {
	}

	// gesture detector used while the gesture window is shown
	private void createGestureDetector() {
		// A fling must exceed 500 dp per unit of the detector's velocity, e.g. 750 at density 1.5;
		// long press is turned off so a held finger can't trigger it.
		int flingThreshold = (int) (500 * getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GuideFlingListener(this, flingThreshold));
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * A new detector is built on each call; the window covers from the keyboard top to the bottom
	 * of the screen, e.g. a 300 px tall window at y 500 on an 800 px screen with imeHeight 500.
	 */
	private void showGestureWindow() {
		log("enter show gesture window");
		createGestureDetector();
		gestureWindow.setWidth(screenWidth);
		gestureWindow.setHeight(screenHeight - imeHeight);
		gestureWindow.showAtLocation(inputField, Gravity.NO_GRAVITY, 0, imeHeight);
	}

	// remove all timing message, helper function
	public void removeAllMessages() {
		// Clears every what-code from 0 to 12 so no delayed step fires after the guide is torn
		// down or restarted.
		messageHandler.removeMessages(0);
		messageHandler.removeMessages(1);
		messageHandler.removeMessages(2);
		messageHandler.removeMessages(3);
		messageHandler.removeMessages(11);
		messageHandler.removeMessages(4);
		messageHandler.removeMessages(5);
		messageHandler.removeMessages(7);
		messageHandler.removeMessages(6);
		messageHandler.removeMessages(9);
		messageHandler.removeMessages(8);
		messageHandler.removeMessages(10);
		messageHandler.removeMessages(12);
	}

	/**
	 * Each popup is null-checked because finishGuide can run from onCreate before createPopups or
	 * createFliperWindow has built them.
	 */
	public void dismissPopups() {
		if (messageWindow != null) {
			messageWindow.dismiss();
		}
		if (fliperWindow != null) {
			fliperWindow.dismiss();
		}
		if (gestureWindow != null) {
			gestureWindow.dismiss();
		}
		if (blankWindow != null) {
			blankWindow.dismiss();
		}
		if (focusWindow != null) {
			focusWindow.dismiss();
		}
		log("[[ leave dissmissPopupWindow() ]]");
	}
	private int selectedSubtype;

	private boolean prefsPending = true; // used to make sure beforeDestroy() is not called twice
	private boolean imeBound = false;
	private boolean dialogShown = false;

	private boolean spaceCommitAssociation;

	private boolean prefsChanged = false;

	private GuideImeSwitchListener mImeSwitchListener;

	private GuideConfigChangeListener mKeyboardChangeListener;

	/**
	 * Clears timers and popups first so no queued step can reopen a window after the preferences
	 * are restored.
	 */
	public void saveSettings() {
		log("[[ enter beforeDestroy() ]]");

		removeAllMessages();
		dismissPopups();

		// prevent multiple invocations of beforeDestroy()
		if (prefsPending) {
			// Restores the keyboard subtype recorded through setSelectedIndex and
			// setSelectedSubtype.
			if (selectedIndex > -1) {
				SogouIME.instance.setKeyboardSubtype(selectedIndex,
						selectedSubtype);
			}

			// restore previous preference settings
			if (prefsChanged) {
				Context context = getApplicationContext();
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editPrefs = preferences.edit();
				editPrefs
						.putInt(context
								.getString(R.string.pref_keyboard_height),
								keyboardHeight);
				editPrefs.putBoolean(context
						.getString(R.string.pref_space_commit_association),
						spaceCommitAssociation);
				editPrefs.putInt(
						context.getString(R.string.pref_text_size),
						textSize);
				editPrefs.putBoolean(
						context.getString(R.string.pref_kbd_setting_change),
						true);
				editPrefs.putBoolean(
						context.getString(R.string.pref_setting_changed), true);
				editPrefs.commit();
				log("before destroy mCurrentKeyboardHeight = " + keyboardHeight
						+ " mPrefSpaceCommit = " + spaceCommitAssociation);
			}
			prefsPending = false;
		}
		log("[[ leave beforeDestory() ]]");
	}

	private long lastToastTime = 0;

	/**
	 * Rate-limited: with a toast at t = 0, a request at t = 3000 ms is dropped and one at t = 5000
	 * ms is shown; lastToastTime starts at 0 so the first request shows.
	 */
	public void showToast(int messageId, int duration) {
		long curTime = System.currentTimeMillis();
		long delta = curTime - lastToastTime; // if less than 5 seconds,
												// won't pop up a toast
		if (delta >= 5000) {
			lastToastTime = curTime;
			log("mToastLastShowTime=" + lastToastTime);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastView = inflater.inflate(R.layout.guide_toast_view, null);
			TextView toastTextView = (TextView) toastView
					.findViewById(R.id.guide_toast_text);
			toastTextView.setText(messageId);
			Toast toast = Toast.makeText(this, "", duration);
			toast.setView(toastView);
			toast.show();
		}
	}

	/**
	 * parses the guide actions from xml
	 */
	public void parseActions(Context context, XmlResourceParser parser) {
		// Pulls events until END_DOCUMENT and hands the parser, positioned on each GuideAction
		// start tag, to a GuideActionLoader built with this guide. Any exception is logged and
		// ends the loop, leaving the step lists holding whatever was read so far.
		Resources res = context.getResources();
		try {
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_DOCUMENT) {
					continue;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (event == XmlPullParser.START_TAG) {
					String tagname = parser.getName();
					if (tagname.equals("GuideAction")) {
						new GuideActionLoader(this, res, parser);
					}
				}
			}
		} catch (Exception e) {
			Log.e("      Sogou Pinyin Guide Demo", "Parse error:" + e);
			e.printStackTrace();
		}
	}

	// callback from the candidate views with their focus rects
	@Override
	public void updateFocusPosition(Vector enlargedPosition, int type) {
		// Type 1 stores the keyboard focus rectangles and type 2 the candidate ones; once both
		// flags are true, every later call posts message 5 again until a setter clears a flag.
		switch (type) {
		case 1:
			keyboardRects = enlargedPosition;
			viewsReady = true;
			break;
		case 2:
			candidateRects = enlargedPosition;
			chapterReady = true;
			break;
		default:
			break;
		}
		if (viewsReady && chapterReady) {
			messageHandler.sendEmptyMessage(5);
		}
	}

	// checks the current input method setting
	public boolean isSogouEnabled() {
		// Scans the enabled input methods for an id containing this package name; reaching the end
		// of the list (i equal to its size) means none matched, and an empty list also gives
		// false.
		boolean isSogouIMEEnabled = false;
		int i = 0;
		List<InputMethodInfo> iinfo;
		iinfo = inputMethodManager.getEnabledInputMethodList();
		while (i < iinfo.size() && !iinfo.get(i).getId().contains(getPackageName())) {
			i++;
		}
		if (i != iinfo.size()) {
			isSogouIMEEnabled = true;
		}

		return isSogouIMEEnabled;
	}

	/*
	 * get a proper Rect
	 * 
	 * @param type: which set to lookup
	 * 
	 * @param selectedCode: which item in the set
	 * 
	 * @return the rect, empty if nothing matches
	 */
	public Rect computeRect(int type, int selectedCode) {
		// Types 0, 4 and 5 look up the first key of the current keyboard whose code equals
		// selectedCode, e.g. a key at x 10, y 20, width 30, height 40 gives (10, 20, 40, 60);
		// types 1 and 2 take the rectangle at index selectedCode, with fractions truncated. No
		// match, an out-of-range index or any other type returns an empty rectangle.
		Rect R = new Rect();
		switch (type) {
		case 0:
		case 4:
		case 5:
			for (int m = 0; m < guideActions.size(); m++) {
				if (((KeyInfo) guideActions.get(m)).code == selectedCode) {
					R.set((int) ((KeyInfo) guideActions.get(m)).x,
							(int) ((KeyInfo) guideActions.get(m)).y,
							(int) (((KeyInfo) guideActions.get(m)).x + ((KeyInfo) guideActions
									.get(m)).width),
							(int) (((KeyInfo) guideActions.get(m)).y + ((KeyInfo) guideActions
									.get(m)).height));
					break;
				}
			}
			break;
		case 1:
			for (int m = 0; m < keyboardRects.size(); m++) {
				if (m == selectedCode) {
					R.set((int) ((RectF) keyboardRects.get(m)).left,
							(int) ((RectF) keyboardRects.get(m)).top,
							(int) ((RectF) keyboardRects.get(m)).right,
							(int) ((RectF) keyboardRects.get(m)).bottom);
					break;
				}
			}
			break;
		case 2:
			for (int m = 0; m < candidateRects.size(); m++) {
				if (m == selectedCode) {
					R.set((int) ((RectF) candidateRects.get(m)).left,
							(int) ((RectF) candidateRects.get(m)).top,
							(int) ((RectF) candidateRects.get(m)).right,
							(int) ((RectF) candidateRects.get(m)).bottom);
					break;
				}
			}
			break;
		default:
			break;
		}

		return R;

	}

	/**
	 * Matches by substring of this package name in the secure default-input-method setting.
	 */
	public boolean isSogouDefaultIme() {
		boolean status;
		String defaultIME = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		status = defaultIME.contains(getPackageName());
		return status;
	}

	public void readScreenDensity() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.density;
	}

	/**
	 * requestWindowFeature only works before content is added, so onCreate calls this before
	 * setContentView; screens below density 1.0 also go full screen.
	 */
	public void setupWindow() {

		log("mScreenDensity = " + screenDensity);
		if (screenDensity < 1.0f) {
			// full screen on low density screens
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// turn off title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	/**
	 * The input field is made non-clickable so taps on it don't interfere with the scripted steps.
	 */
	public void findViews() {
		referenceText = (TextView) findViewById(R.id.guide_reference_text);
		inputField = (EditText) findViewById(R.id.guide_input_text);

		tipsText = (TextView) findViewById(R.id.guide_tips);
		inputField.setClickable(false);
	}

	/**
	 * Fresh lists are created on each call before parsing fills them; messages and hints are not
	 * part of the emptiness check, so a file without them still loads.
	 */
	public boolean loadActions() {
		boolean success = true;

		actionTargets = new ArrayList<Integer>();
		actionTypes = new ArrayList<Integer>(); // Action types
		actionParams = new ArrayList<Integer>(); // Action params
		touchableFlags = new ArrayList<Integer>(); // Action touchable flags
		delaysBefore = new ArrayList<Integer>(); // Delay before this action
		durations = new ArrayList<Integer>();
		messages = new ArrayList<String>();
		hints = new ArrayList<String>();

		parseActions(this, getResources().getXml(R.xml.guideactions));

		titles = getResources().getTextArray(R.array.guide_title_message);
		chapterMessages = getResources().getTextArray(
				R.array.guide_chapter_message);

		if (titles == null || actionTypes.isEmpty() || actionTargets.isEmpty()
				|| actionParams.isEmpty() || touchableFlags.isEmpty()
				|| delaysBefore.isEmpty() || durations.isEmpty()) {
			// On failure chapterIndex, stepIndex and started keep their earlier values.
			success = false;
		} else {
			chapterIndex = 0;
			stepIndex = -1;
			started = true;
		}

		return success;

	}

	@Override
	public void finish() {
		log("[[ finish() ]]");
		super.finish();
	}

	/**
	 * Fill-after keeps the chapter and flipper views at their final animation frame; this must run
	 * before createPopups, which starts droidAnimation on focusText.
	 */
	public void loadAnimations() {
		chapterAnimation = AnimationUtils.loadAnimation(context,
				R.anim.guide_chapter_ani);
		droidAnimation = AnimationUtils.loadAnimation(context,
				R.anim.guide_droid_fade);
		fliperAnimation = AnimationUtils.loadAnimation(context,
				R.anim.guide_fliper);
		fliperAnimation.setFillAfter(true);
		chapterAnimation.setFillAfter(true);
	}

	/**
	 * Each popup has no background, may extend past the screen edges, is touchable and not
	 * focusable, so the input field keeps focus and the soft keyboard stays up. focusText and
	 * messageText get their touch listeners here, and the gesture view routes its touches to
	 * gestureTouchListener.
	 */
	public void createPopups() {
		View titleView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.guide_title_window, null);
		titleText = (TextView) titleView
				.findViewById(R.id.guide_title_window_text);
		titleWindow = new PopupWindow(titleView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		
		titleWindow.setBackgroundDrawable(null);
		titleWindow.setClippingEnabled(false);
		titleWindow.setOutsideTouchable(false);
		titleWindow.setTouchable(true);
		titleWindow.setFocusable(false);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View focusUIView = layoutInflater.inflate(R.layout.guide_focus_window,
				null);
		focusText = (TextView) focusUIView
				.findViewById(R.id.guide_window_focus);
		focusWindow = new PopupWindow(focusUIView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		focusWindow.setBackgroundDrawable(null);
		focusWindow.setClippingEnabled(false);
		focusWindow.setOutsideTouchable(false);
		focusWindow.setTouchable(true);
		focusWindow.setFocusable(false);
		focusText.startAnimation(droidAnimation);
		focusText.setOnTouchListener(focusTouchListener);

		paint = new Paint();

		View messageTextView = layoutInflater.inflate(
				R.layout.guide_message_window, null);
		messageText = (TextView) messageTextView
				.findViewById(R.id.float_window_text);
		messageWindow = new PopupWindow(messageTextView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageWindow.setBackgroundDrawable(null);
		messageWindow.setClippingEnabled(false);
		messageWindow.setOutsideTouchable(false);
		messageWindow.setTouchable(true);
		messageWindow.setFocusable(false);
		messageText.setOnTouchListener(messageTouchListener);

		blankView = new View(context);
		blankView.setBackgroundDrawable(null);
		blankWindow = new PopupWindow(blankView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		blankWindow.setBackgroundDrawable(null);
		blankWindow.setClippingEnabled(false);
		blankWindow.setOutsideTouchable(false);
		blankWindow.setTouchable(true);
		blankWindow.setFocusable(false);

		gestureView = new View(context);
		gestureView.setBackgroundDrawable(null);
		gestureView.setOnTouchListener(gestureTouchListener);
		gestureWindow = new PopupWindow(gestureView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		gestureWindow.setBackgroundDrawable(null);
		gestureWindow.setClippingEnabled(false);
		gestureWindow.setOutsideTouchable(false);
		gestureWindow.setTouchable(true);
		gestureWindow.setFocusable(false);

	}

	/**
	 * The message 7 rectangle holds a left, a top shifted into screen space, a width and a height
	 * rather than right and bottom, e.g. with imeHeight 600 and density 2.0 the top is 520 and the
	 * height 84. The intro text goes a quarter of the screen in, 80 dp above the keyboard, after
	 * 500 ms, and messages 9 and 8 follow at 1500 ms.
	 */
	public void showCandidateTip() {
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				7, new Rect(0, (int) (imeHeight - 40 * screenDensity),
						screenWidth, (int) (42 * screenDensity))), 0);

		messageHandler
				.sendMessageDelayed(
						Message.obtain(
								messageHandler,
								6,
								screenWidth / 4,
								(int) (imeHeight - 40 * screenDensity - 40 * screenDensity),
								getString(R.string.guide_intro_candidate)),
						500);

		messageHandler.sendEmptyMessageDelayed(9, 1500);
		messageHandler.sendEmptyMessageDelayed(8, 1500);
	}

	/**
	 * The highlight spans from key 49 to key 57, sent as left, screen top, width and height, e.g.
	 * left 0 and right 320 give width 320.
	 */
	public void showInputTip() {
		// draw the highlight
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				7, new Rect(computeRect(0, 49).left,
						computeRect(0, 49).top + imeHeight,
						computeRect(0, 57).right - computeRect(0, 49).left,
						computeRect(0, 57).bottom - computeRect(0, 49).top)), 0);

		// Kept in keyboard coordinates with real right and bottom edges for showReference.
		highlightRect = new Rect(computeRect(0, 49).left,
				computeRect(0, 49).top, computeRect(0, 57).right,
				computeRect(0, 57).bottom);

		// draw the introduction
		messageHandler
				.sendMessageDelayed(
						Message.obtain(
								messageHandler,
								6,
								screenWidth / 4,
								(int) (imeHeight - 40 * screenDensity - 40 * screenDensity),
								getString(R.string.guide_intro_input)),
						500);

		messageHandler.sendEmptyMessageDelayed(9, 1500);
		messageHandler.sendEmptyMessageDelayed(8, 1500);

	}

	/**
	 * The highlight starts at the left edge, covers the rows of keys 49 to 57 and takes only the
	 * width of key -25.
	 */
	public void showSymbolTip() {
		// draw the highlight
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				7, new Rect(0, computeRect(0, 49).top + imeHeight,
						computeRect(0, -25).right - computeRect(0, -25).left,
						computeRect(0, 57).bottom - computeRect(0, 49).top)), 0);

		// draw introduction
		messageHandler
				.sendMessageDelayed(
						Message.obtain(
								messageHandler,
								6,
								screenWidth / 4,
								(int) (imeHeight - 40 * screenDensity - 40 * screenDensity),
								getString(R.string.guide_intro_symbol)),
						500);

		messageHandler.sendEmptyMessageDelayed(9, 1500);
		messageHandler.sendEmptyMessageDelayed(8, 1500);

	}

	/**
	 * The highlight starts at key -5, is as wide as that key and reaches down to the bottom of key
	 * 10.
	 */
	public void showFunctionTip() {
		// draw the highlight
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				7, new Rect(computeRect(0, -5).left,
						computeRect(0, -5).top + imeHeight,
						computeRect(0, -5).right - computeRect(0, -5).left,
						computeRect(0, 10).bottom - computeRect(0, -5).top)), 0);

		// draw introduction
		messageHandler
				.sendMessageDelayed(
						Message.obtain(
								messageHandler,
								6,
								screenWidth / 4,
								(int) (imeHeight - 40 * screenDensity - 40 * screenDensity),
								getString(R.string.guide_intro_function)),
						500);

		messageHandler.sendEmptyMessageDelayed(9, 1500);
		messageHandler.sendEmptyMessageDelayed(8, 1500);
	}

	/**
	 * Restores full opacity on the tip background, then queues five message 10s with arg1 105 to
	 * 109 at 0, 2000, 4000, 6000 and 8000 ms.
	 */
	public void showBlinkSequence() {
		messageText.getBackground().setAlpha(255);

		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				10, 105, 0), 0);
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				10, 106, 0), 2000);
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				10, 107, 0), 4000);
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				10, 108, 0), 6000);
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				10, 109, 0), 8000);
	}

	/**
	 * The user's values are read (defaulting to 1, false and 1) before the same keys are
	 * overwritten with those defaults for the tour. Setting prefsChanged only after commit makes
	 * saveSettings write them back later.
	 */
	public void initPreferences() {
		Context context = getApplicationContext();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editPrefs = preferences.edit();
		keyboardHeight = preferences.getInt(
				context.getString(R.string.pref_keyboard_height), 1);
		spaceCommitAssociation = preferences.getBoolean(context
				.getString(R.string.pref_space_commit_association), false);
		textSize = preferences.getInt(getResources().getString(
				R.string.pref_text_size), 1);

		editPrefs.putInt(context.getString(R.string.pref_keyboard_height), 1);
		editPrefs.putBoolean(context
				.getString(R.string.pref_space_commit_association), false);
		editPrefs.putInt(context.getString(R.string.pref_text_size), 1);
		editPrefs.putBoolean(
				context.getString(R.string.pref_kbd_setting_change), true);
		editPrefs.putBoolean(
				context.getString(R.string.pref_setting_changed), true);
		editPrefs.commit();
		prefsChanged = true;

		// The blank popup needs an attached window token, so it is shown only once the reference
		// text is in a window.
		inputMethodManager.showSoftInput(inputField, 0);
		dialogShown = true;
		if (findViewById(R.id.guide_reference_text).getWindowToken() != null) {
			blankWindow.showAtLocation(
					(View) findViewById(R.id.guide_reference_text), Gravity.NO_GRAVITY, 0, 0);
		}
		showStartDialog();
	}

	/**
	 * Positive and negative buttons get separate listeners and back-key handling goes to
	 * GuideKeyListener; showDialog(0) reaches onCreateDialog, which hands back this instance.
	 */
	public void showStartDialog() {
		startDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.logo)
				.setMessage(R.string.guide_start)
				.setPositiveButton(R.string.guide_start_ok,
						new GuideActionClickListener(this))
				.setNegativeButton(R.string.guide_start_skip,
						new GuideSettingsClickListener(this))
				.create();
		startDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		startDialog.setOnKeyListener(new GuideKeyListener(this));
		showDialog(0);
	}

	/**
	 * Any configuration change routed here ends the guide instead of recomputing the stored screen
	 * rectangles.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		finishGuide();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Counts each opening before any check, so openings that exit early are counted too.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UpgradeDictionary.StatisticsData.getInstance(this.getApplicationContext()).guideOpenCount++;
		
		context = this;
		isRunning = true;

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Not enabled: opens the platform language settings and ends the guide.
		if (!isSogouEnabled()) {
			showToast(R.string.guide_sogou_not_selected, Toast.LENGTH_LONG);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.LanguageSettings"));
			startActivity(intent);
			finishGuide();
			return;
		}

		// Enabled but not default: opens the input method picker and ends.
		if (!isSogouDefaultIme()) {
			showToast(R.string.guide_sogou_not_default, Toast.LENGTH_LONG);
			inputMethodManager.showInputMethodPicker();
			finishGuide();
			return;
		}

		if (SogouIME.instance == null) {
			finishGuide();
			return;
		}

		Context context = getApplicationContext();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit();
		currentTheme = preferences.getString(
				context.getString(R.string.pref_theme_current_used), "");
		// A non-empty stored theme name ends the guide, since it only runs on the default theme.
		if (!currentTheme.equals("")) {
			showToast(R.string.guide_not_default_theme, Toast.LENGTH_LONG);
			finishGuide();
			return;
		}
		// An exposed hardware keyboard also ends the guide.
		if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			finishGuide();
			return;
		}

		mImeSwitchListener = new GuideImeSwitchListener(this, null);
		SogouIME.instance.setImeSwitchDialogListener(mImeSwitchListener);
		mKeyboardChangeListener = new GuideConfigChangeListener(this, null);
		SogouIME.instance.setOnConfigurationChangedListener(mKeyboardChangeListener);

		// Execution continues after a failed load, so the remaining setup still runs after finish
		// has been requested.
		if (!loadActions()) {
			finishGuide();
		}
		// Density is read before setupWindow, which decides full screen from it, and
		// setContentView comes after the window features.
		readScreenDensity();
		setupWindow();
		setContentView(R.layout.guide);
		findViews();
		loadAnimations();
		createPopups();
		removeAllMessages();
		// Pending messages are cleared before message 0 is queued 200 ms out to start the step
		// flow.
		messageHandler.sendEmptyMessageDelayed(0, 200);

	}

	private Dialog startDialog;

	private String currentTheme;

	/**
	 * Only id 0 maps to a dialog; the platform creates a managed dialog once per id and then
	 * reuses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = startDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		log("[[ onDestory() ]]");
		super.onDestroy();
	}

	/**
	 * Leaving the foreground always ends the guide and restores preferences, so it never resumes
	 * midway.
	 */
	@Override
	protected void onPause() {
		log("[[ onPause() ]]");
		isRunning = false;
		finishGuide();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		log("[[ onRestart() ]]");
		isRunning = true;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		log("[[ onResume() ]]");
		isRunning = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		log("[[ onStop() ]]");
		super.onStop();
		this.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Re-reads the keyboard's key list each step, so computeRect uses the current keyboard's key
	 * positions.
	 */
	public void refreshKeyboard() {
		if (keyboardView == null) {
			finishGuide();
			return;
		}
		keyboard = keyboardView.getKeyboard();
		guideActions = keyboard.getKeys();
	}

	public void readScreenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		log("screen width = " + screenWidth + " height = " + screenHeight);
	}

	/**
	 * Takes the on-screen y of the keyboard container, e.g. 500 on an 800 px screen; every
	 * keyboard-relative rectangle is shifted by this value.
	 */
	public void readImeHeight() {
		int[] location = new int[2];
		location[1] = location[0] = 0;
		keyboardContainer.getLocationOnScreen(location);
		imeHeight = location[1];
		log("ime height = " + imeHeight);
	}

	/**
	 * Empty step messages show no tip.
	 */
	public void showFocusTip() {
		if (!((String) messages.get(stepIndex)).equals("")) {

			String string = (String) messages.get(stepIndex);
			Rect textRect = new Rect();
			int lineNum = 1;
			int tmp;
			int maxStrWidth = 0;
			// Counts lines and tracks the longest segment before a newline; the last segment is
			// compared after the loop, e.g. "ab\ncde" gives 2 lines and a length of 3.
			while (string.indexOf("\n") != -1) {
				tmp = string.indexOf("\n");
				lineNum++;
				if (tmp > maxStrWidth) {
					maxStrWidth = tmp;
				}
				string = string.substring(tmp + 1);
			}
			if (maxStrWidth < string.length()) {
				maxStrWidth = string.length();

			}
			// A zero length arises only when every segment is empty, e.g. "\n", and then the whole
			// message length is used.
			if (maxStrWidth == 0) {
				maxStrWidth = ((String) messages.get(stepIndex)).length();
			}

			// Measures the first maxStrWidth characters of the full message at 18 dp text size;
			// the result sets the tip width plus 20 dp padding.
			paint.setTextSize(18 * screenDensity);
			paint.getTextBounds((String) messages.get(stepIndex), 0,
					maxStrWidth, textRect);

			// text width plus padding
			int tipWidth = (int) (textRect.right - textRect.left + 20 * screenDensity);
			int finalX;
			int finalY;

			if (highlightArea.isEmpty()) {
				finalX = 0;
				finalY = (int) (imeHeight - 40 * screenDensity);
			} else {
				// Centers the tip over the highlight and lifts it by one text height per line plus
				// 30 dp, e.g. left 100, width 60 and text width 80 at density 1 give x = 100 - (90
				// - 60) / 2 = 85.
				finalX = (int) (highlightArea.left - (((textRect.right - textRect.left + 10 * screenDensity) - (highlightArea.right - highlightArea.left)) / 2));
				finalY = (int) (imeHeight + highlightArea.top - lineNum
						* (textRect.bottom - textRect.top) - 30 * screenDensity);
			}
			// keep the tip inside the screen
			if (finalX < (5 * screenDensity)) {
				finalX = (int) (5 * screenDensity);
			} else if (finalX + tipWidth + 5 * screenDensity > screenWidth) {
				finalX = (int) (screenWidth - tipWidth - 10 * screenDensity);
			}

			messageText.setText((CharSequence) messages.get(stepIndex));
			messageWindow.showAtLocation(inputField, Gravity.NO_GRAVITY, finalX,
					finalY);
		}
	}

	public void hideFocusTip() {
		if (messageWindow.isShowing()) {
			messageWindow.dismiss();
		}
	}

	/**
	 * Builds a new flipper popup on each call, replacing the field's earlier one.
	 */
	public void createFliperWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fliperLayout = layoutInflater.inflate(
				R.layout.guide_fliper_layout, null);
		fliperImage = (ImageView) fliperLayout.findViewById(R.id.fliper);

		fliperWindow = new PopupWindow(fliperLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		fliperWindow.setBackgroundDrawable(null);
		fliperWindow.setClippingEnabled(false);
		fliperWindow.setOutsideTouchable(false);
		fliperWindow.setTouchable(true);
		fliperWindow.setFocusable(false);
	}

	/**
	 * Posts message 3 with arg1 103 after the step's delay and arg1 104 after its duration;
	 * long-press steps (type 4) get 700 ms more, e.g. 1000 becomes 1700.
	 */
	public void scheduleStepMessages() {
		Message msg1 = Message.obtain();
		msg1.what = 3;
		msg1.arg1 = 103;
		messageHandler.sendMessageDelayed(msg1, ((Integer) delaysBefore
				.get(stepIndex)).intValue());

		Message msg2 = Message.obtain();
		msg2.what = 3;
		msg2.arg1 = 104;
		messageHandler.sendMessageDelayed(msg2,
				(((Integer) actionTypes.get(stepIndex)).intValue() == 4) ? ((long) ((Integer) durations
						.get(stepIndex)).intValue() + 700)
						: ((Integer) durations.get(stepIndex)).intValue());
	}

	/**
	 * Runs once: returns false without side effects when already bound, when the input method
	 * service instance is missing or when the keyboard has not shown yet.
	 */
	public boolean bindKeyboard() {
		boolean success = false;
		if (!imeBound) {
			if(null != SogouIME.instance && keyboardShown) {

				// onStartInputView() has already been made
				keyboardContainer = SogouIME.instance.getKeyboardContainer();
				// A missing keyboard container ends the guide.
				if(null == keyboardContainer) {
					finishGuide();
					return false;
				}
				candidateContainer = SogouIME.instance
						.getCandidateGridContainer();
				keyboardView = (SogouKeyboardView) keyboardContainer
						.findViewById(R.id.keyboardView);
				// Registers on both the grid and the tab candidate views so updateFocusPosition
				// gets both rectangle sets.
				candidateContainer.getGridCandidateView()
						.setFocusPositionUpdater(self);
				candidateContainer.getTabCandidateView().setFocusPositionUpdater(
						self);

				imeBound = true;

				// The key list, screen size and keyboard top must be read before any step computes
				// a rectangle.
				refreshKeyboard();
				readScreenSize();
				readImeHeight();

				// The input field is hidden, and message 1 is queued after 1000 ms to continue the
				// flow.
				focusWindow.setTouchable(false);
				inputField.setVisibility(View.GONE);

				messageHandler.sendEmptyMessageDelayed(1, 1000);
				success = true;

			}
		}
		return success;
	}

	/**
	 * tmp is a 3 dp inset applied to the title window's left edge and width.
	 */
	public void showReference() {

		int tmp = (int) (3 * screenDensity);

		if (messageWindow != null) {
			messageWindow.dismiss();
		}
		if (focusWindow != null) {
			focusWindow.dismiss();
		}

		// Shows the chapter message only while the input field is attached and chapterIndex is
		// within chapterMessages, placing the title window over highlightRect in screen
		// coordinates.
		if (inputField.getWindowToken() != null) {
			inputField.setVisibility(View.VISIBLE);
			if (chapterIndex < chapterMessages.length) {
				titleText.setText(chapterMessages[chapterIndex]);

				titleWindow.setWidth(highlightRect.right - highlightRect.left
						- tmp);
				titleWindow.setHeight(highlightRect.bottom
						- highlightRect.top);
				titleWindow.showAtLocation(inputField, Gravity.NO_GRAVITY,
						tmp + highlightRect.left, highlightRect.top
								+ imeHeight);
				titleText.startAnimation(chapterAnimation);
			}
		}
	}

	/**
	 * While chapters remain it shows the chapter title and sets up the next step; once
	 * chapterIndex reaches titles.length it sets started and ends the guide.
	 */
	public void advanceChapter() {
		if (titleWindow.isShowing()) {
			titleWindow.dismiss();
		}

		if (chapterIndex < titles.length) {
			tipsText.setText(titles[chapterIndex]);
			started = false;
			stepIndex++;

			// A step index past the last action leaves only the title updated.
			if (stepIndex < actionTypes.size()) {
				if ((Integer) actionTypes.get(stepIndex) == 4) {
					longPressFocus = true;
				} else {
					longPressFocus = false;
				}
				// Gesture steps (type 3) clear the highlight so showFocusTip uses its fallback
				// position, then open the gesture window and the animated flipper at a fifth of
				// the screen width, halfway between the keyboard top and the screen bottom.
				if ((Integer) actionTypes.get(stepIndex) == 3) {
					log("focus on gesture window");
					if(highlightArea != null) {
						highlightArea.setEmpty();
					}
					showGestureWindow();
					createFliperWindow();
					showFocusTip();
					fliperWindow.showAtLocation(inputField, Gravity.NO_GRAVITY,
							screenWidth / 5,
							(screenHeight + imeHeight) / 2);
					fliperImage.startAnimation(fliperAnimation);

				} else if ((Integer) actionTypes.get(stepIndex) == 4) {
					log("focus on allowing long press");
					longPressFocus = true;
					if ((Integer) actionTargets.get(stepIndex) == -25) {
					}
					refreshKeyboard();
					// Touchable flag 1: the focus window lets touches through and timed messages
					// advance the step; otherwise it takes the touch itself and shows the tip,
					// leaving the advance to its touch listener.
					if ((Integer) touchableFlags.get(stepIndex) == 1) {
						focusWindow.setTouchable(false);
						highlightArea = computeRect(
								(Integer) actionTypes.get(stepIndex),
								(Integer) actionTargets.get(stepIndex));
						focusWindow.setHeight(highlightArea.bottom
								- highlightArea.top);
						focusWindow.setWidth(highlightArea.right
								- highlightArea.left);
						focusWindow.showAtLocation(inputField,
								Gravity.NO_GRAVITY, highlightArea.left,
								highlightArea.top + imeHeight);
						focused = false;

						scheduleStepMessages();
					} else {
						focusWindow.setTouchable(true);
						highlightArea = computeRect(
								(Integer) actionTypes.get(stepIndex),
								(Integer) actionTargets.get(stepIndex));
						focusWindow.setHeight(highlightArea.bottom
								- highlightArea.top);
						focusWindow.setWidth(highlightArea.right
								- highlightArea.left);
						focusWindow.showAtLocation(inputField,
								Gravity.NO_GRAVITY, highlightArea.left,
								highlightArea.top + imeHeight);
						focused = false;
						showFocusTip();
					}

				} else {
					refreshKeyboard();
					if ((Integer) touchableFlags.get(stepIndex) == 1) {
						focusWindow.setTouchable(false);
						highlightArea = computeRect(
								(Integer) actionTypes.get(stepIndex),
								(Integer) actionTargets.get(stepIndex));
						focusWindow.setHeight(highlightArea.bottom
								- highlightArea.top);
						focusWindow.setWidth(highlightArea.right
								- highlightArea.left);
						focusWindow.showAtLocation(inputField,
								Gravity.NO_GRAVITY, highlightArea.left,
								highlightArea.top + imeHeight);
						focused = false;

						scheduleStepMessages();
					} else {
						focusWindow.setTouchable(true);
						highlightArea = computeRect(
								(Integer) actionTypes.get(stepIndex),
								(Integer) actionTargets.get(stepIndex));
						focusWindow.setHeight(highlightArea.bottom
								- highlightArea.top);
						focusWindow.setWidth(highlightArea.right
								- highlightArea.left);
						focusWindow.showAtLocation(inputField,
								Gravity.NO_GRAVITY, highlightArea.left,
								highlightArea.top + imeHeight);
						focused = false;
						showFocusTip();
					}
				}
			}

		}
		else {
			this.started = true;
			this.finishGuide();
		}
	}

	/**
	 * The common exit from every early check and from the last chapter: marks the guide stopped,
	 * restores settings, then finishes the activity.
	 */
	public void finishGuide() {
		log("[[ guide finish! ]]");
		isRunning = false;
		saveSettings();
		finish();
	}

	public static void triggerAdvance(Guide guide) {		
		guide.advanceStep();
	}

	/**
	 * Unlike advanceChapter it doesn't check stepIndex against the list size or change chapters;
	 * only types 0 and 4 get a focus window, and type 3 is handled in its own branch above.
	 */
	private void advanceStep() {
		stepIndex++;
		refreshKeyboard();
		if ((Integer) actionTypes.get(stepIndex) == 4) {
			this.longPressFocus = true;
		} else {
			this.longPressFocus = false;
		}
		if ((Integer) actionTypes.get(stepIndex) == 3) {
			log("focus on gesture window");
			highlightArea.setEmpty();
			showGestureWindow();
			createFliperWindow();
			showFocusTip();
			fliperWindow.showAtLocation(inputField, Gravity.NO_GRAVITY,
					this.screenWidth / 5,
					(this.screenHeight + this.imeHeight) / 2);
			fliperImage.startAnimation(fliperAnimation);

		}

		if ((Integer) actionTypes.get(stepIndex) == 0 || (Integer) actionTypes.get(stepIndex) == 4) {
			if ((Integer) touchableFlags.get(stepIndex) == 1) {
				focusWindow.setTouchable(false);
				this.highlightArea = this.computeRect(
						(Integer) this.actionTypes.get(stepIndex),
						(Integer) this.actionTargets.get(stepIndex));
				this.focusWindow.setHeight(this.highlightArea.bottom
						- this.highlightArea.top);
				this.focusWindow.setWidth(this.highlightArea.right
						- this.highlightArea.left);
				this.focusWindow.showAtLocation(this.inputField,
						Gravity.NO_GRAVITY, this.highlightArea.left,
						this.highlightArea.top + this.imeHeight);
				this.focused = false;

				this.scheduleStepMessages();
			} else {
				focusWindow.setTouchable(true);
				this.highlightArea = this.computeRect(
						(Integer) this.actionTypes.get(stepIndex),
						(Integer) this.actionTargets.get(stepIndex));
				this.focusWindow.setHeight(this.highlightArea.bottom
						- this.highlightArea.top);
				this.focusWindow.setWidth(this.highlightArea.right
						- this.highlightArea.left);
				this.focusWindow.showAtLocation(this.inputField,
						Gravity.NO_GRAVITY, this.highlightArea.left,
						this.highlightArea.top + this.imeHeight);
				this.focused = false;
				this.showFocusTip();
			}
		}		
	}

	/**
	 * Each setter below returns the value it assigned.
	 */
	public static boolean setChapterReady(Guide guide, boolean isReady) {
		return guide.chapterReady = isReady;
	}

	public static boolean setViewsReady(Guide guide, boolean isReady) {
		return guide.viewsReady = isReady;
	}

	public static void logMessage(Guide guide, String message) {
		guide.log(message);
		
	}

	public static boolean setAutoAdvance(Guide guide, boolean autoAdvance) {
		return guide.autoAdvance = autoAdvance;
		
	}

	public static int nextStepIndex(Guide guide) {
		return guide.stepIndex++;
		
	}

	public static int setSelectedSubtype(Guide guide, int newSubtype) {
		return guide.selectedSubtype = newSubtype;
	}

	public static Rect setHighlightArea(Guide guide, Rect newArea) {
		return guide.highlightArea = newArea;
	}

	public static String setReferenceString(Guide guide, String newString) {
		return guide.referenceString = newString;
	}

	public static boolean setStarted(Guide guide, boolean started) {
		return guide.started = started;
	}

	public static boolean setFocused(Guide guide, boolean focused) {
		return guide.focused = focused;
	}

	public static int setSelectedIndex(Guide guide, int newIdx) {
		return guide.selectedIndex = newIdx;
	}

	public static boolean setWindowReady(Guide guide, boolean windowReady) {
		return guide.windowReady = windowReady;
	}

}
