package com.evrovan.inputmethod.mi;

/**
 * The state of text entry after the last typed character: inside a word, or after a character
 * that ends one.
 */
public class TextEntryState {

	private static boolean inWord = false;

	/**
	 * Records one typed character; a character that ends a word leaves the state outside any word.
	 */
	public static void typedCharacter(char c, boolean endsWord) {
		inWord = !endsWord;
	}
}
