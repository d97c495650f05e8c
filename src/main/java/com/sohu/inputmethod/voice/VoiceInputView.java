/*
 * Voice input panel that shows recognizer progress through a prompt text, a mic or status image, a
 * progress spinner, a drawn waveform and one button. Status methods such as showListening,
 * showWorking and showError post task objects to a Handler rather than changing views themselves.
 * Those tasks read and change this view's fields through the static accessors. initViews must run
 * once the child views are inflated. setTheme then sizes the children from the dimensions passed
 * in, and onMeasure forces the panel to exactly that size.
 */
package com.sohu.inputmethod.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.ImageTextButton;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.io.ByteArrayOutputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import unnamed.KeyButtonTheme;
import unnamed.KeyStyle;
import unnamed.TextStyle;
import unnamed.VoiceClickListener;
import unnamed.VoiceResetTask;
import unnamed.VolumeAnimator;
import unnamed.ProgressBarRefresher;
import unnamed.ShowStartHintTask;
import unnamed.ShowInitializingTask;
import unnamed.ShowListeningTask;
import unnamed.RestartListenTask;
import unnamed.ProcessAudioTask;
import unnamed.ShowGoOnListenTask;

public class VoiceInputView extends RelativeLayout {

	/**
	 * READY waits for a tap to start, LISTENING takes speech (the volume animation runs) and
	 * WORKING waits for the recognizer's results.
	 */
	public enum State {
		READY, LISTENING, WORKING
	}

	private Context hostContext;
	private Drawable backspaceDrawable = null;
	private Drawable keyDrawable = null;
	private Drawable micSlashDrawable;
	private Drawable cautionDrawable;
	private int candidateId;
	private Handler handler;

	/**
	 * Mic level bounds are read from secure settings in initViews, defaulting to 15 and 30; the
	 * posted tasks read them through the accessors.
	 */
	private float maxMicLevel;
	private float micLevel = 0f;
	/**
	 * Holds seven speak-now level images, index 0 to 6, filled by initViews.
	 */
	private List levelDrawables;
	private float minMicLevel;
	private State state = State.READY;
	private TextView leftText;
	private int levelIndex = 0;
	private View progressView;
	private ImageView voiceImage;
	private ImageView waveImage;
	private ImageTextButton voiceButton;
	private VoiceInput service;
	/**
	 * Target size set by setViewSize. onMeasure forces exactly this size, so the panel is 0 by 0
	 * until it is set.
	 */
	private int viewWidth;
	private int viewHeight;
	private Paint textPaint;
	private TextStyle textStyle;

	/**
	 * A single instance is kept so startListening can schedule it and the tasks can get it back
	 * through getWaveRunnable.
	 */
	private Runnable waveRunnable = new VolumeAnimator(this);

	public VoiceInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hostContext = context;
		// The no-argument Handler binds to the looper of the constructing thread, so every posted
		// task runs there.
		handler = new Handler();
		textPaint = new Paint();
	}

	// Accessors used by the UI tasks posted to the handler.
	public static int setLevelIndex(VoiceInputView view, int levelIndex) {
		view.levelIndex = levelIndex;
		return levelIndex;
	}

	// Average absolute amplitude of one block of samples.
	private static int averageAmplitude(ShortBuffer samples, int offset, int block, int blockSize) {
		// Indexes are absolute in the buffer and ignore its position. Block 2 with offset 3000 and
		// size 200 covers indices 3400 to 3599.
		int index = block * blockSize + offset;
		int end = index + blockSize;
		int sum = 0;
		for (; index < end; index++) {
			sum += Math.abs(samples.get(index));
		}
		// Integer division truncates, so the mean is rounded down.
		return sum / blockSize;
	}

	public static State getState(VoiceInputView view) {
		return view.state;
	}

	public static State setState(VoiceInputView view, State state) {
		view.state = state;
		return state;
	}

	public static void drawWaveformOf(VoiceInputView view, ShortBuffer samples, int position, int limit) {
		view.renderWaveform(samples, position, limit);
	}

	public static void showStatusOf(VoiceInputView view, boolean showProgress, CharSequence text,
			Drawable image, CharSequence buttonText) {
		view.updateViews(showProgress, text, image, buttonText);
	}

	// Draws the most recent audio samples as a waveform into the wave image.
	private void renderWaveform(ShortBuffer samples, int position, int limit) {
		// Width comes from the parent of the voice image. When layout has not yet given a size,
		// nothing is drawn.
		int width = ((View) voiceImage.getParent()).getWidth();
		int height = voiceImage.getHeight();
		if (width > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(DarkModeUtils.getDarkModeColor(textStyle.textColor));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(144);
			paint.setPathEffect(new CornerPathEffect(3.0f));
			int remaining = samples.remaining();
			// A limit of 0 means every remaining sample is used; any other limit uses the smaller
			// of the limit and the remaining count.
			int end = limit == 0 ? remaining : Math.min(limit, remaining);
			// Only the last 2000 samples before position are drawn, clamped at 0. Example:
			// position 5000, limit 0 and 8000 remaining give start 3000, end 8000 and 25 blocks of
			// 200. On a 500-pixel width, each block is then 20 pixels wide.
			int start = position - 2000;
			if (start < 0) {
				start = 0;
			}
			int blocks = (end - start) / 200;
			float step = 1.0f * width / blocks;
			int halfHeight = height / 2 - 8;
			Path path = new Path();
			// Shifting the origin down by halfHeight puts y = 0 eight pixels above the vertical
			// centre. Positive y then draws below that line and negative y above it.
			canvas.translate(0.0f, halfHeight);
			path.moveTo(0.0f, 0.0f);
			float x = 0.0f;
			for (int block = 0; block < blocks; block++) {
				// Even blocks go up and odd blocks go down, making a square zigzag. Each block's
				// height is its mean amplitude scaled by the view height and capped at halfHeight.
				// Each block adds a vertical segment, then a horizontal one.
				float y = ((block & 1) == 0 ? -1 : 1)
						* Math.min(halfHeight, averageAmplitude(samples, start, block, 200) * height * 0.00015258789f);
				path.lineTo(x, y);
				x += step;
				path.lineTo(x, y);
			}
			// Stroke width is 3 for steps wider than 4. Otherwise it is roughly the step width but
			// at least 1: step 2.0 gives 1 and step 4.0 gives 3.
			if (step > 4.0f) {
				paint.setStrokeWidth(3.0f);
			} else {
				paint.setStrokeWidth(Math.max(1, (int) (step - 0.05)));
			}
			canvas.drawPath(path, paint);
			waveImage.setImageBitmap(bitmap);
			waveImage.setVisibility(View.VISIBLE);
		}
	}

	private void updateViews(boolean showProgress, CharSequence text, Drawable image,
			CharSequence buttonText) {
		// With progress shown, the mic image is removed; otherwise the given image replaces it.
		if (showProgress) {
			progressView.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			voiceImage.setImageDrawable(DarkModeUtils.checkDarkMode(image));
			// A null image leaves the waveform as it is, so a drawn wave stays visible.
			if (image != null) {
				waveImage.setVisibility(View.INVISIBLE);
			}
			voiceImage.setVisibility(View.VISIBLE);
		}
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(text);
		// buttonText must not be null, since toString is called on it.
		voiceButton.setText(buttonText.toString());
		voiceButton.invalidate();
	}

	public static VoiceInput getService(VoiceInputView view) {
		return view.service;
	}

	private void logEvent(String message) {
	}

	public static float getMinMicLevel(VoiceInputView view) {
		return view.minMicLevel;
	}

	public static float getMaxMicLevel(VoiceInputView view) {
		return view.maxMicLevel;
	}

	public static List getLevelDrawables(VoiceInputView view) {
		return view.levelDrawables;
	}

	public static float getMicLevel(VoiceInputView view) {
		return view.micLevel;
	}

	public static int getLevelIndex(VoiceInputView view) {
		return view.levelIndex;
	}

	public static ImageView getVoiceImage(VoiceInputView view) {
		return view.voiceImage;
	}

	public static Runnable getWaveRunnable(VoiceInputView view) {
		return view.waveRunnable;
	}

	public static Handler getViewHandler(VoiceInputView view) {
		return view.handler;
	}

	public static View getProgressView(VoiceInputView view) {
		return view.progressView;
	}

	public static Context getHostContext(VoiceInputView view) {
		return view.hostContext;
	}

	public static Drawable getMicSlashDrawable(VoiceInputView view) {
		return view.micSlashDrawable;
	}

	public static Drawable getCautionDrawable(VoiceInputView view) {
		return view.cautionDrawable;
	}

	public static void showVoiceImageOf(VoiceInputView view) {
		view.showVoiceImage();
	}

	public void initViews() {
		// Must run after the children are inflated and before setTheme or any posted task, since
		// it fills the view fields those use.
		ContentResolver cr = hostContext.getContentResolver();
		minMicLevel = SettingsUtil.getSettingsFloat(cr,
				"latin_ime_min_microphone_level", 15f);
		maxMicLevel = SettingsUtil.getSettingsFloat(cr,
				"latin_ime_max_microphone_level", 30f);
		Resources res = hostContext.getResources();
		levelDrawables = new ArrayList();
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level0));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level1));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level2));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level3));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level4));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level5));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level6));
		micSlashDrawable = res.getDrawable(R.drawable.mic_slash);
		cautionDrawable = res.getDrawable(R.drawable.caution);
		voiceButton = (ImageTextButton) findViewById(R.id.voice_button);
		voiceButton.setOnClickListener(new VoiceClickListener(this));
		voiceImage = (ImageView) findViewById(R.id.voice_image);
		waveImage = (ImageView) findViewById(R.id.voice_wave_image);
		leftText = (TextView) findViewById(R.id.voice_text_left);
		progressView = findViewById(R.id.voice_progress);
	}

	public void setMicLevel(float micLevel) {
		this.micLevel = micLevel;
	}

	public void setViewSize(int w, int h) {
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/**
	 * Hands the recorded audio and its byte count to a posted task; UI_Num is passed through
	 * unchanged.
	 */
	public void showWorking(ByteArrayOutputStream audioData, int availBytes, int UI_Num) {
		logEvent("       [showWorking]");
		handler.post(new ProcessAudioTask(this, audioData, availBytes, UI_Num));
	}

	public void showError(String message) {
		logEvent("      [showError]");
		handler.post(new RestartListenTask(this, message));
	}

	public void onThemeUpdate(Observable observer, Object arg, int width,
			int height) {
		// Only keyboard-manager notifications apply a theme. The panel style is the candidate word
		// style chosen by candidateId, so setCandidateId must be called first.
		if (observer instanceof KeyboardManager) {
			KeyButtonTheme keyTheme = KeyboardManager.getInstance(getContext())
					.getCandidateManager();
			KeyStyle candidateStyle = KeyboardManager.getInstance(hostContext)
					.getCandidateWord(candidateId);
			setTheme(keyTheme, candidateStyle, width, height);
		}
	}

	public void checkService() {
		if (service != null) {

		}
	}

	public void showListening() {
		handler.post(new ProgressBarRefresher(this));
	}

	public void showDefault() {
		logEvent("       [showDefault]");
		handler.post(new ShowStartHintTask(this));
	}

	public void showInitializing() {
		logEvent("       [showInitializing]");
		handler.post(new ShowInitializingTask(this));
	}

	public void startListening() {
		// The listening screen is posted first and the volume animation 50 ms later, both on the
		// handler's thread. The animation therefore starts after the new screen is shown.
		handler.post(new ShowListeningTask(this));
		handler.postDelayed(waveRunnable, 50);
	}

	public void showCandidates() {
		logEvent("[       showCandidates]");
		handler.post(new ShowGoOnListenTask(this));
	}

	public void showReady() {
		handler.post(new VoiceResetTask(this));
	}

	public void clearDrawables() {
		// The null checks allow this call before initViews. Afterwards, getMicSlashDrawable and
		// getCautionDrawable return null until initViews runs again.
		if (waveImage != null) {
			waveImage.setImageDrawable(null);
		}
		if (voiceImage != null) {
			voiceImage.setImageDrawable(null);
		}
		setBackgroundDrawable(null);
		micSlashDrawable = null;
		cautionDrawable = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent constraints are ignored, so the panel is always exactly viewWidth by viewHeight
		// as set by setViewSize.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	}

	public void setCandidateId(int id) {
		this.candidateId = id;
	}

	public void setService(VoiceInput service) {
		this.service = service;
	}

	/**
	 * Applies the theme to this view; does nothing when panelStyle is null.
	 * */
	public void setTheme(KeyButtonTheme keyTheme, KeyStyle panelStyle, int centerH,
			int height) {
		if (panelStyle != null) {
			Drawable bg = panelStyle.getBackground();
			if (bg != null)
				setBackgroundDrawable(DarkModeUtils.checkDarkMode(bg));
			int value = PreferenceManager.getDefaultSharedPreferences(
					hostContext).getInt(
					hostContext.getString(R.string.pref_keyboard_height),
					1);
			int heightpx = (int) (Environment.fractionBase * KeyboardManager.sizeRatios[value]);
			// The size is stored before the child layout below, which divides viewWidth and
			// viewHeight.
			setViewSize(centerH, height);
			textStyle = panelStyle.getTextStyle();
			// The label font is 0.7 times the sum of text size and style variant, divided by the
			// base density. The button uses the same 0.7 product without that division.
			float fontsize = (textStyle.textSize + panelStyle.getStyleVariant()) * 0.7f / Environment.fractionBaseDensity;
			int textColor = DarkModeUtils.getDarkModeColor(textStyle.textColor);
			leftText.setTextSize(fontsize);
			leftText.setTextColor(textColor);
			voiceButton.setTextSize(
					(float) (0.7 * (textStyle.textSize + panelStyle.getStyleVariant())));
			voiceButton.setColor(textColor);
			voiceButton.setBackgroundDrawable(
					DarkModeUtils.checkDarkMode(keyTheme.getStatedImage(13)));

			ViewGroup.LayoutParams param = voiceButton.getLayoutParams();
			// With viewWidth 900 and viewHeight 300, the button is 300 wide, the voice image 100
			// square, the spinner 60 square and the wave 600 by 100.
			param.width = viewWidth / 3;
			textPaint.setTextSize(textStyle.textSize);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// Button height is 1.5 times the rounded-up line height at textSize. An ascent of -30
			// and a descent of 8 give 38, so the height is 57.
			param.height = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 1.5);
			voiceButton.setLayoutParams(param);
			param = voiceImage.getLayoutParams();
			param.height = viewHeight / 3;
			param.width = param.height;
			voiceImage.setLayoutParams(param);
			param = progressView.getLayoutParams();
			param.height = viewHeight / 5;
			param.width = param.height;
			progressView.setLayoutParams(param);

			param = waveImage.getLayoutParams();
			param.height = viewHeight / 3;
			param.width = viewWidth * 2 / 3;
			waveImage.setLayoutParams(param);
			INIFile mTemplateFile = UserThemeManager.getInstance()
					.getConfigFile("template.ini");
			// Without a template file, both stated drawables become null.
			backspaceDrawable = mTemplateFile != null ? ThemeUtils
					.getStatedImages(mTemplateFile, "Key_Backspace") : null;
			keyDrawable = mTemplateFile != null ? ThemeUtils
					.getStatedImages(mTemplateFile, "Key") : null;
			// requestLayout makes onMeasure apply the new size, and invalidate redraws the new
			// background.
			invalidate();
			requestLayout();
		}
	}

	/**
	 * Undoes the progress state set by updateViews without touching the image or the text.
	 */
	private void showVoiceImage() {
		progressView.setVisibility(View.GONE);
		voiceImage.setVisibility(View.VISIBLE);
	}

}
