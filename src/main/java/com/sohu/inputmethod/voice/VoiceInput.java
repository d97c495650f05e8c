/*
 * Runs voice input sessions over the platform SpeechRecognizer. startListening binds the view,
 * creates the recognizer once and starts it with a fresh VoiceRecognitionListener; cancel drops a
 * session, and stop also releases the recognizer. The static accessors expose the per-session
 * fields (state, view, record name, encoder and callback) to code outside the class. handleError
 * turns a recognizer error code into a message on the view. The three public static fields are
 * shared by every instance.
 */
package com.sohu.inputmethod.voice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.util.List;
import java.util.Map;

import unnamed.VoiceRecognitionListener;

/**
 * One voice input session after another: the platform's speech recognizer (another program)
 * listens, its listener (VoiceRecognitionListener) shows the progress on the voice view, keeps the
 * recording and hands the recognized texts to the callback.
 */
public class VoiceInput {

	/** Told of a saved recording, of a recording nothing was recognized in, and of the results. */
	public interface Callback {
		void onRecordFinished(String recordName, boolean saved);

		void onNoMatch();

		/**
		 * results are the recognized texts, best first; alternatives map each word of the best
		 * one to the words other results have in its place.
		 */
		void onVoiceResults(List results, Map alternatives, String recordName);
	}

	/** States: 0 idle, 1 listening, 2 recognizing what was heard, 3 failed. */
	private static final int STATE_IDLE = 0;
	/**
	 * Set by startListening; cancel returns the state to STATE_IDLE.
	 */
	private static final int STATE_LISTENING = 1;

	/** Whether the last recording was saved (the voice folder was under its size limit). */
	public static boolean recordSaved;
	/** Whether the word alternatives are gathered from the results besides the best one. */
	public static boolean alternativesEnabled = true;
	/** At most this many results are asked for and passed on. */
	public static int maxResults = 5;

	private final SogouIME inputMethod;
	private final Callback callback;
	/**
	 * Set by each startListening; null until the first one.
	 */
	private VoiceInputView recognitionView;
	private SpeechRecognizer recognizer;
	private SpeexIMEInterface encoder;
	/**
	 * Name of the current recording, set and read only through the static accessors.
	 */
	private String recordName;
	private int state = STATE_IDLE;

	public VoiceInput(SogouIME inputMethod, Callback callback) {
		this.inputMethod = inputMethod;
		this.callback = callback;
	}

	public static boolean isRecognitionAvailable(Context context) {
		return SpeechRecognizer.isRecognitionAvailable(context);
	}

	public static void setState(VoiceInput input, int state) {
		input.state = state;
	}

	public static VoiceInputView getRecognitionView(VoiceInput input) {
		return input.recognitionView;
	}

	public static void setRecordName(VoiceInput input, String recordName) {
		input.recordName = recordName;
	}

	public static String getRecordName(VoiceInput input) {
		return input.recordName;
	}

	public static SpeexIMEInterface getEncoder(VoiceInput input) {
		// Made on the first request, from the application context, and kept for every later
		// session.
		if (input.encoder == null) {
			input.encoder = SpeexIMEInterface.getInterface(input.inputMethod.getApplicationContext());
		}
		return input.encoder;
	}

	public static Callback getCallback(VoiceInput input) {
		return input.callback;
	}

	/**
	 * Shows what went wrong on the voice view, which then offers to listen again. Silence or
	 * speech nothing was recognized in count as "nothing heard" before the end of speech was
	 * detected and as "not understood" after it.
	 */
	public static void handleError(VoiceInput input, int error, boolean endOfSpeech) {
		int message;
		switch (error) {
			case SpeechRecognizer.ERROR_NETWORK:
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			case SpeechRecognizer.ERROR_SERVER:
				message = R.string.voice_error_network;
				break;
			case SpeechRecognizer.ERROR_AUDIO:
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				message = R.string.voice_error_audio;
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				// Example: ERROR_SPEECH_TIMEOUT before the end of speech shows
				// voice_error_no_speech, while ERROR_NO_MATCH after it shows voice_error_no_match.
				message = endOfSpeech ? R.string.voice_error_no_match : R.string.voice_error_no_speech;
				break;
			default:
				message = R.string.voice_error;
				break;
		}
		// recognitionView is set by startListening, so a session must have been started before
		// this is called.
		input.recognitionView.showError(input.inputMethod.getString(message));
	}

	/** The input method that runs this voice input. */
	public SogouIME getInputMethod() {
		return inputMethod;
	}

	/** Starts listening, with the progress shown on view. */
	public void startListening(VoiceInputView view) {
		recognitionView = view;
		// One recognizer is reused for every session until stop destroys it.
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(inputMethod);
		}
		// Each session has its own listener: its audio and whether its speech ended.
		recognizer.setRecognitionListener(new VoiceRecognitionListener(this, null));
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// maxResults is read at each start, so a change to it applies from the next session on.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, inputMethod.getPackageName());
		state = STATE_LISTENING;
		view.startListening();
		recognizer.startListening(intent);
	}

	/** Drops the session under way; nothing it heard is recognized. */
	public void cancel() {
		// recognizer is null before the first session and after stop, when there is nothing to
		// cancel.
		if (recognizer != null) {
			recognizer.cancel();
		}
		state = STATE_IDLE;
	}

	/**
	 * Ends voice input (the recognition service went away): the session is dropped and the
	 * recognizer released, so the next start binds the service afresh.
	 */
	public void stop() {
		// Cancelling first ends the session before the recognizer is destroyed. Setting the
		// recognizer to null makes the next startListening create a new one.
		cancel();
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
		// Null when no session was ever started.
		if (recognitionView != null) {
			recognitionView.showDefault();
		}
	}
}
