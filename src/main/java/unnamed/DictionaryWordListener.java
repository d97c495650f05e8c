/*
 * Receives callbacks while downloaded words are fed into the input engine. Each word goes to the
 * engine's learnWord, and the owning dictionary's first-word flag is set on the first call so that
 * only that word is forwarded to its word listener. The other callbacks only log, except that
 * after the last word the user dictionary is saved.
 */
package unnamed;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection.WordDownloadListener;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class DictionaryWordListener implements WordDownloadListener {
	final UpgradeDictionary dictionary;
	
	public DictionaryWordListener(UpgradeDictionary owner){
		this.dictionary = owner;
	}

	@Override
	public void onBeforeFirstWord() {
		UpgradeDictionary.log(dictionary,"Before fist word coming");
		UpgradeDictionary.log(dictionary,"learn first word finished");
	}

	@Override
	public void onAfterLastWord() {
		UpgradeDictionary.log(dictionary,"After last word comes");
		IMEInterface.getInstance(UpgradeDictionary.getContext(dictionary)).saveUserDict();
	}

	@Override
	public void onDownload(WordDownloadInfo info) {
		UpgradeDictionary.log(dictionary,"onDownloadListener:" + info.getStatus());
	}

	@Override
	public void onWord(DictUpgradeResult result) {
		// Read before the flag is set, so the forwarding check below still knows this call was the
		// first one.
		boolean firstWord = !UpgradeDictionary.isFirstWordLearned(dictionary);
		if (firstWord) {
			UpgradeDictionary.setFirstWordLearned(dictionary,true);
		}
		IMEInterface.getInstance(UpgradeDictionary.getContext(dictionary)).learnWord(result.word, result.pinyin, result.frequency);

		if (firstWord) {
			if (UpgradeDictionary.getWordListener(dictionary) != null) {
				UpgradeDictionary.getWordListener(dictionary).onUpgradeInfo(result);
			}
		}
	}
}
