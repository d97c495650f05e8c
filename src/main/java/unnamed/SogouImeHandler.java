/*
 * Dispatches messages posted to the IME's handler by their what code. Each code maps to one
 * action: finishing or clearing composition, showing candidates, popups or the guide window,
 * hiding the window, or sending broadcasts to AutoUpgradeReceiver. Several cases need the keyboard
 * view shown and re-post themselves through the IME's handler after a fixed delay, so they repeat
 * until the view is ready. Codes with no case are ignored.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.guide.GuideSettingsNewFeature;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.voice.VoiceResultsListAdapter;

public class SogouImeHandler extends Handler {

	final SogouIME ime;

	public SogouImeHandler(SogouIME tmi) {
		ime = tmi;
	}

	@Override
	public void handleMessage(Message message) {
		Message retry;
		switch(message.what) {
			case 2: {
				// Any arg1 other than 2 only finishes composing. arg1 2 also shows the expanded
				// candidates and processes a key, which waits until the keyboard view is shown and
				// drawn.
				if(message.arg1 != 2) {
					SogouIME.finishComposing(ime);
					return;
				}
				
				if(SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown()
						&& SogouIME.getKeyboardView(ime).isDrawn()) {
					SogouIME.finishComposing(ime);
					SogouIME.getExpandedCandidateView(ime).showCandidates(SogouIME.getCandidateInfo(ime), 2, true);
					SogouIME.processKey(ime, 2);
				}
				else {
					// The retry copies arg1 so it takes the same branch again, 500 ms later.
					retry = SogouIME.getHandler(ime).obtainMessage(2);
					retry.arg1 = message.arg1;
					SogouIME.getHandler(ime).sendMessageDelayed(retry, 500);
				}
				break;
			}
			case 25: {
				// Each broadcast case sends an explicit intent to AutoUpgradeReceiver with its own
				// action string.
				Intent i = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
				i.setAction("sogou.action.installed.sdcard.notification");
				ime.getApplicationContext().sendBroadcast(i);
				break;
			}
			case 35: {
				if(SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown()) {
					// Clears the pending sequence before the popup is sized and shown over the
					// keyboard.
					SogouIME.clearPendingSequence(ime);
					
					// The popup size is a fraction of Environment's fraction base. For example, a
					// base of 1080 gives 494 by 291 pixels after truncation.
					int width = (int)(((float)Environment.getFractionBase(ime.getApplicationContext())) * 0.4583f);
					int height = (int)(((float)Environment.getFractionBase(ime.getApplicationContext())) * 0.27f);
					SogouIME.getCandidatePopup(ime).setWidth(width);
					SogouIME.getCandidatePopup(ime).setHeight(height);

					// The width is also passed as the y offset. Code 0x24, handled as case 36, is
					// queued to dismiss the popup 3 seconds later.
					SogouIME.getCandidatePopup(ime).showAtLocation(SogouIME.getKeyboardView(ime), Gravity.NO_GRAVITY, 0, width);
					SogouIME.getHandler(ime).sendEmptyMessageDelayed(0x24, 3000);
				}
				else {
					// 0x23 is this same code 35, so the popup waits in 500 ms steps until the
					// keyboard is shown.
					SogouIME.getHandler(ime).sendEmptyMessageDelayed(0x23, 500);
				}
				break;
			}
			case 36: {
				// Closes the popup opened by code 35 if it is still showing.
				if(SogouIME.getCandidatePopup(ime) != null && SogouIME.getCandidatePopup(ime).isShowing()) {
					SogouIME.getCandidatePopup(ime).dismiss();
				}
				break;
			}
			case 24: {
				Intent i2 = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
				i2.setAction("sogou.action.download.google.voice");
				ime.getApplicationContext().sendBroadcast(i2);
				break;
			}
			case 18: {
				SogouIME.getContactsDictionary(ime).scheduleRefresh();
				// Marks the contacts dictionary update in the statistics singleton after asking
				// for the refresh.
				UpgradeDictionary.StatisticsData.getInstance(ime.getApplicationContext()).contactsDictUpdated = true;
				break;
			}
			case 3: {
				SogouIME.startInputForEditor(ime, ime.getCurrentInputEditorInfo());
				break;
			}
			case 16: {
				SogouIME.clearComposing(ime);
				break;
			}
			case 10: {
				// Hides the candidates view before the settings activity starts. NEW_TASK is
				// required because the start comes from an application context, not an activity.
				ime.setCandidatesViewShown(false);
				Intent i3 = new Intent(ime.getBaseContext(), GuideSettingsNewFeature.class);
				i3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ime.getApplication().startActivity(i3);
				break;
			}
			case 37: {
				// Polls every 50 ms until the keyboard view exists and is shown. It then closes
				// any showing text entry popup, installs a new MiGuideWindow as the keyboard state
				// and shows the candidate manager.
				if(SogouIME.getKeyboardView(ime) == null || !SogouIME.getKeyboardView(ime).isShown()) {
					retry = SogouIME.getHandler(ime).obtainMessage(37);
					SogouIME.getHandler(ime).sendMessageDelayed(retry, 50);
				}
				else {
					if(SogouIME.getTextEntryCallback(ime) != null && SogouIME.getTextEntryCallback(ime).isShowing()) {
						SogouIME.getTextEntryCallback(ime).dismiss();
					}

					if(SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown()) {
						SogouIME.setKeyboardState(ime, 
								new MiGuideWindow(SogouIME.instance, ime.getApplicationContext(),
										SogouIME.getCandidateContainer(ime)));
						SogouIME.getCandidateManager(ime).show();
					}
				}
				break;
			}
			case 29: {
				// Counts the event in the statistics field before sending the upload broadcast.
				++SogouIME.getStatistics(ime).autoSpaceEnabled;
				Intent uploadIntent = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
				uploadIntent.setAction("sogou.action.upload.cloudinput");
				ime.getApplicationContext().sendBroadcast(uploadIntent);
				break;
			}
			case 11: {
				if(SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown()
						&& SogouIME.getKeyboardView(ime).isDrawn()) {
					SogouIME.applyFlag(ime, false);
				}
				else if(!KeyboardTypeSettings.isCustomModeOf(SogouIME.getImeStatusInfo(ime))) {
					SogouIME.getHandler(ime).sendMessageDelayed(
							SogouIME.getHandler(ime).obtainMessage(11), 500);
					return;
				}
				
				break;
			}
			case 19: {
				ime.hideWindow();
				break;
			}
			case 0: {
				SogouIME.resetComposing(ime);
				break;
			}
			case 12: {
				SogouIME.flushComposing(ime);
				break;
			}
			case 21: {
				SogouIME.isAssociationActive(ime);
				break;
			}
			case 27: {
				ime.commitAllMedia(true);
				break;
			}
			case 8: {
				// Forwards both message arguments unchanged.
				SogouIME.dispatchCodes(ime, message.arg1, message.arg2);
				break;
			}
			case 34: {
				Bundle data = message.getData();
				// Acts only if the composing text still equals the bundle's Composing string, so a
				// request queued for text that has since changed is dropped. A composing popup
				// that is already showing also ends the case.
				if(data != null && SogouIME.getComposingView(ime) != null && SogouIME.getComposingView(ime).isComposing()) {
					if(SogouIME.getComposingInfo(ime).getComposingText().toString().equals(data.getString("Composing"))) {
						if(SogouIME.getComposingPopup(ime) != null) {
							if(SogouIME.getComposingPopup(ime).isShowing()) {
								return;
							}

							if(SogouIME.getTextEntryCallback(ime) != null) {
								SogouIME.getTextEntryCallback(ime).showComposing(SogouIME.getComposingInfo(ime));
								break;
							}
							
							if(SogouIME.getTextEntryCallback(ime) != null) {
								SogouIME.getTextEntryCallback(ime).updateComposing(SogouIME.getComposingInfo(ime), false);
							}
						}
					}
				}

				break;
			}
			case 23: {
				// The raw voice data is written out and zipped. Only after a zip succeeds is the
				// directory cleared and the upload broadcast sent.
				VoiceResultsListAdapter.writeSPToTxt();
				if(VoiceResultsListAdapter.makeVoiceRawDirectoryToZip()) {
					VoiceResultsListAdapter.clearVoiceRawDirectory();
					Intent voiceIntent = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
					
					voiceIntent.setAction("sogou.action.upload.voice");
					ime.getApplicationContext().sendBroadcast(voiceIntent);
				}

				break;
			}
			case 20: {
				Intent inputsIntent = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
				inputsIntent.setAction("sogou.action.senduserinputs");
				ime.getApplicationContext().sendBroadcast(inputsIntent);
				break;
			}
			case 30: {
				SogouIME.clearSuggestions(ime);
				break;
			}
			case 31: {
				SogouIME.clearAllComposing(ime);
				break;
			}
			case 9: {
				SogouIME.resetCandidateState(ime);
				break;
			}
			case 32: {
				Intent pingIntent = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
				pingIntent.setAction("sogou.action.upload.pingcloudinput");
				ime.getApplicationContext().sendBroadcast(pingIntent);
				break;
			}
			case 22: {
				// obj must be a String here, while case 26 accepts any non-null object through
				// toString.
				SogouIME.replaceTextFor(ime, (String)message.obj);

				break;
			}
			case 26: {
				SogouIME.handleCommitString(ime, message.obj.toString());
				break;
			}
			case 15: {
				try {
					// This intent carries arg1 as an extra and sets no action. Any exception is
					// printed and the message is dropped.
					Intent wifiIntent = new Intent(ime.getApplicationContext(), AutoUpgradeReceiver.class);
					wifiIntent.putExtra("sogou.extra.wifi", message.arg1);
					if(wifiIntent != null) {
						ime.getApplicationContext().sendBroadcast(wifiIntent);
					}

					return;
				}
				catch(Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
