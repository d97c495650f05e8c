/*
 * NONE comes first, so each level's ordinal equals the number it ends in.
 */
package com.sohu.inputmethod.ui;

/**
 * How strongly a key is suggested as the next key. Every level but NONE ends in its 1-based
 * number, which picks the key's SUGGESTED_DA<number> background.
 */
public enum KeyPool$SuggestLevel {
	NONE, LEVEL1, LEVEL2, LEVEL3
}
