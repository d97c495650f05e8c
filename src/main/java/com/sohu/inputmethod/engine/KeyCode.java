package com.sohu.inputmethod.engine;

/**
 * Classifies key codes, which for character keys are the character itself.
 */
public class KeyCode {

	/**
	 * True for the Latin letters a-z and A-Z.
	 */
	public static boolean isLatinCode(int code) {
		return (code >= 'a' && code <= 'z') || isCapitalLatinCode(code);
	}

	/**
	 * True for the capital Latin letters A-Z.
	 */
	public static boolean isCapitalLatinCode(int code) {
		return code >= 'A' && code <= 'Z';
	}
}
