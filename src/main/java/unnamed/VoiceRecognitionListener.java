/*
 * Receives speech recognizer callbacks for a VoiceInput and drives its state, recognition view,
 * audio saving and result callback. Raw audio accumulates in one in-memory buffer, and
 * onBeginningOfSpeech marks where the current utterance starts. onEndOfSpeech shows that span and
 * names the recording by the current time in milliseconds. It saves the recording when the voice
 * directory's digit-named files total under 1 MB. onResults passes the top results and a word
 * alternatives map to the callback.
 */
package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.voice.VoiceInput;
import com.sohu.util.FileOperator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceRecognitionListener implements RecognitionListener {
  final VoiceInput voiceInput;
  final ByteArrayOutputStream audioBuffer;
  /**
   * Byte offset into audioBuffer where the current speech begins; nothing in this class resets the
   * buffer, so offsets keep growing across utterances.
   */
  int speechStartOffset;
  /**
   * Passed to error handling so it knows whether the error came after the end of speech.
   */
  private boolean endOfSpeech;
  private VoiceRecognitionListener(VoiceInput input) {
    voiceInput = input;
    audioBuffer = new ByteArrayOutputStream();
    endOfSpeech = false;
  }
  public VoiceRecognitionListener(VoiceInput input, VoiceInputAccess access) {
    this(input);
  }
  @Override
  public void onBeginningOfSpeech() {
    endOfSpeech = false;
    speechStartOffset = audioBuffer.size();
  }
  @Override
  public void onBufferReceived(byte[] buffer) {
    try {
      // ByteArrayOutputStream keeps the bytes in memory, so the IOException case does not arise
      // here.
      audioBuffer.write(buffer);
    } catch (IOException e) {
    }
  }
  @Override
  public void onEndOfSpeech() {
    endOfSpeech = true;
    VoiceInput.setState(voiceInput, 2);
    VoiceInput.getRecognitionView(voiceInput).showWorking(audioBuffer, speechStartOffset, audioBuffer.size());
    VoiceInput.setRecordName(voiceInput, String.valueOf(System.currentTimeMillis()));
    //如果录音目录大小小于1M,就保存录音文件
    SogouIME.lastEventTime = FileOperator.getDirectorySize(new File(Environment.voiceDirPath), new DigitNamedFileFilter(VoiceRecognitionListener.this));
    // The 1 MB limit is checked before saving, so one save can push the directory total above it.
    if (SogouIME.lastEventTime < 1024 * 1024) {
      VoiceInput.getEncoder(voiceInput).encodeToRaw(audioBuffer, Environment.voiceDirPath + VoiceInput.getRecordName(voiceInput), true);
      SogouIME.lastEventTime = FileOperator.getDirectorySize(new File(Environment.voiceDirPath), new RecordedFileFilter(VoiceRecognitionListener.this));
      // recordSaved is static, so it is shared across VoiceInput instances and read later by
      // onError.
      VoiceInput.recordSaved = true;
    } else {
      VoiceInput.recordSaved = false;
    }
    VoiceInput.getCallback(voiceInput).onRecordFinished(VoiceInput.getRecordName(voiceInput), VoiceInput.recordSaved);
  }
  @Override
  public void onError(int error) {
    VoiceInput.setState(voiceInput, 3);
    // The no-match callback fires only if this recording was saved.
    if (VoiceInput.recordSaved && error == SpeechRecognizer.ERROR_NO_MATCH)
      VoiceInput.getCallback(voiceInput).onNoMatch();
    VoiceInput.handleError(voiceInput, error, endOfSpeech);
  }
  @Override
  public void onEvent(int type, Bundle params) {
  }
  @Override
  public void onPartialResults(Bundle partialResults) {
  }
  @Override
  public void onReadyForSpeech(Bundle params) {
    VoiceInput.getRecognitionView(voiceInput).showListening();
  }
  @Override
  public void onResults(Bundle bundle) {
    List candidateList;
    List candidateResults = null;
    if (bundle != null) {
      candidateResults = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    }
    // State is set to 0 even when no results arrive, and the view is updated either way.
    VoiceInput.setState(voiceInput, 0);
    if (candidateResults != null) {
      Map candidateMap = new HashMap();
      // The map stays empty when there are fewer than 2 results or alternatives are disabled. Each
      // result is split on spaces, and each top-result word collects words from proportional
      // positions in the other results, up to 6 distinct ones. Example: for 2 top words and
      // another result of 4 words, word 0 takes positions 0 to 1 and word 1 takes positions 2 to
      // 3. A repeated top word gets a fresh list that replaces the earlier one.
      if (candidateResults.size() >= 2 && VoiceInput.alternativesEnabled) {
        String[][] candidateResultStrings = new String[candidateResults.size()][];
        for (int i = 0; i < candidateResultStrings.length; i ++) {
          candidateResultStrings[i] = ((String)candidateResults.get(i)).split(" ");
        }
        for (int i = 0; i < candidateResultStrings[0].length; i ++) {
          candidateMap.put(candidateResultStrings[0][i], new ArrayList());
          for (int j = 1; j < candidateResultStrings.length; j ++) {
            int k = candidateResultStrings[j].length * i / candidateResultStrings[0].length;
            int keyColors = candidateResultStrings[j].length * (i + 1) / candidateResultStrings[0].length;
            for (; k < Math.min(candidateResultStrings[j].length, keyColors); k ++) {
              List candidates = (List)candidateMap.get(candidateResultStrings[0][i]);
              if (candidates.contains(candidateResultStrings[j][k]) || 
            		  candidates.size() >= 6) continue;
              candidates.add(candidateResultStrings[j][k]);
            }
          }
        }
      }
      // subList returns a view backed by the recognizer's list, trimmed to maxResults entries.
      if (candidateResults.size() > VoiceInput.maxResults) {
        candidateList = candidateResults.subList(0, VoiceInput.maxResults);
      } else {
        candidateList = candidateResults;
      }
      VoiceInput.getCallback(voiceInput).onVoiceResults(candidateList, candidateMap, VoiceInput.getRecordName(voiceInput));
    }
    VoiceInput.getRecognitionView(voiceInput).showCandidates();
    VoiceInput.getRecognitionView(voiceInput).showReady();
  }
  @Override
  public void onRmsChanged(float rmsdB) {
    VoiceInput.getRecognitionView(voiceInput).setMicLevel(rmsdB);
  }
}
