/*
 * Java side of a native input-method engine, linked from a JNI library when the class loads.
 * getInstance creates one shared instance, which sets up the native context and opens the
 * dictionaries; releaseInstance frees it. Static helpers pack a mode as a keyboard type in bits
 * 16–23 over an IME type in the low 8 bits, and they map between normal, contact, symbol and
 * unlock types. Key input goes to handleInputNative, and the returned status bits are kept in
 * mStatus. Later calls that read composing text, fetch candidates or page through them check those
 * bits and share one char buffer. Cloud prediction allocates its buffers in initCloudInput,
 * exchanges bytes with the engine, and splits the '\0'-separated words it gets back.
 */
package com.sohu.inputmethod.engine;

import android.content.Context;
import android.util.Log;

import com.evrovan.inputmethod.mi.CandidatesInfo.CandidatesSource;
import com.evrovan.inputmethod.mi.ComposingInfo.ComposingSource;
import com.evrovan.inputmethod.mi.SogouIME;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import unnamed.CandidateCodeSource;
import unnamed.CandidateDigitSource;
import unnamed.CandidatePagingSource;
import unnamed.HandwritingComposingSource;
import unnamed.InputTextComposingSource;
import unnamed.NativeComposingSource;
import unnamed.StringBuilderPool;

public class IMEInterface {
	private static final boolean DEBUG = false;
	private static final String TAG = "SogouIME API";
	/**
	 * No Java code here reads or writes this field.
	 */
	private int mNativeContext;

    static {
        // A load failure is only logged, so the class still loads. Any later native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("sogouime_jni_v37");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Scratch buffer shared by every native read below (composing text, commit pinyin, input text,
     * candidates). Its contents hold only until the next such call.
     */
    private char[] mOutputChars = new char[1024];
    /**
     * Filled by getWordData and returned as is, so each call overwrites what the previous caller
     * received.
     */
    private byte[] mOutputBytes = new byte[816];

    /**
     * Negative types are special layouts and 0..6 are the main ones. IME_TYPE_MIN must stay the
     * lowest value (-22), because IME_NAMES is indexed by type minus IME_TYPE_MIN.
     */
    public static final int
    		// IME types
			IME_TYPE_MIN = -22,
			IME_TYPE_CN_EXPRESSION = -21,
			IME_TYPE_EN_EXPRESSION = -22,
			
			IME_TYPE_CONTACT_PY = -19,
			IME_TYPE_CONTACT_BIHUA = -18,
			IME_TYPE_CONTACT_HANDWRITING = -17,
			IME_TYPE_CONTACT_DIGIT = -16,
			IME_TYPE_CONTACT_AB = -20,
			IME_TYPE_DIAL_SYMBOL = -15,
			IME_TYPE_DIAL = -14,
			IME_TYPE_UNLOCK_QWERTY_SYMBOL_MORE = -13,
			IME_TYPE_UNLOCK_QWERTY_SYMBOL = -12,
    		IME_TYPE_UNLOCK_QWERTY = -11,
    		IME_TYPE_UNLOCK = -10,
			IME_TYPE_EMAIL_SYMBOL_MORE = -9,
			IME_TYPE_EMAIL_SYMBOL = -8,
			IME_TYPE_EMAIL = -7,
			IME_TYPE_PY_SYMBOL_MORE = -6,
			IME_TYPE_EN_SYMBOL_MORE = -5,
			IME_TYPE_PY_SYMBOL = -4,
			IME_TYPE_EN_SYMBOL = -3,
			IME_TYPE_EDIT = -2,
			IME_TYPE_DIGIT = -1,
    		IME_TYPE_RAW = 0,
    		IME_TYPE_ENGLISH = 1,
    		IME_TYPE_PINYIN = 2,
			IME_TYPE_BIHUA = 3,
			IME_TYPE_HANDWRITING = 4,
			IME_TYPE_HANDWRITING_FULLSCREEN = 5,
			IME_TYPE_VOICE = 6,
    		IME_TYPE_NONE = 0xFF;

	/**
	 * Ranges that getNextIMEType cycles through: Latin is 0..1 and Chinese is 2..4, so fullscreen
	 * handwriting (5) is in neither.
	 */
	private static final int
    		IME_TYPE_LATIN_START = IME_TYPE_RAW,
    		IME_TYPE_LATIN_END = IME_TYPE_ENGLISH,
    		IME_TYPE_CHINESE_START = IME_TYPE_PINYIN,
    		IME_TYPE_CHINESE_END = IME_TYPE_HANDWRITING;

	/**
	 * Mode = keyboard << 16 | type. For example, IME_MODE_PY_QWERTY = 2 << 16 | 2 = 131074.
	 */
	public static final int
			IME_MODE_RAW = 0,
			IME_MODE_EN_PHONE = (1 << 16) | IME_TYPE_ENGLISH, 
			IME_MODE_PY_PHONE = (1 << 16) | IME_TYPE_PINYIN,
			IME_MODE_BIHUA_PHONE = (1 << 16) | IME_TYPE_BIHUA,
			IME_MODE_EN_QWERTY = (2 << 16) | IME_TYPE_ENGLISH, 
			IME_MODE_PY_QWERTY = (2 << 16) | IME_TYPE_PINYIN,
			IME_MODE_PY_CORRECT = (6 << 16) | IME_TYPE_PINYIN,
			
			IME_TYPE_MASK = 0xFF;

	private static final int IME_OFFSET_KEYBOARD = 16;

	/**
	 * IME_KEYBOARD_MASK is 0xFF0000. Some status constants below span several bits:
	 * IME_PAGE_CHANGED is 18 (2 | 16) and IME_COMPOSING_DONE is 71 (64 | 4 | 2 | 1). A test like
	 * (status & IME_PAGE_CHANGED) != 0 is therefore true when any one of those bits is set.
	 */
	public static final int
			IME_KEYBOARD_MASK = 0xFF << IME_OFFSET_KEYBOARD,
			IME_KEYBOARD_MIN = 1,
			IME_KEYBOARD_ANY = 0,
			IME_KEYBOARD_PHONE = 1,
			IME_KEYBOARD_QWERTY = 2,
			IME_KEYBOARD_COMPACT_QWERTY = 3,
			IME_KEYBOARD_CUSTOM = 6,
			IME_KEYBOARDS = 2,
			
			IME_PREDICTION_UNLIMITED = -1,
			IME_PREDICTION_NONE = 0,
			IME_PREDICTION_ONCE = 1,
			
			IME_FIRST_PAGE = 1 << 6,
			IME_LAST_PAGE = 1 << 5,
			
			IME_PARAM_NONE = 0,
			IME_PARAM_ENCODING = 1,
			IME_PARAM_FUZZY = 2,
			IME_PARAM_PREDICTION = 3,
			IME_PARAM_LATIN_SORT = 4,
			IME_PARAM_EDITING = 5,
			IME_PARAM_ENABLE_CHT = 6,
			IME_PARAM_JIANPIN = 7,
			IME_PARAM_CAPSLOCK = 8,
			IME_PARAM_SENTENCE = 9,
			IME_PARAM_CLOUD = 10,
			IME_PARAM_HYBRID_MODE = 14,
			IME_PARAM_RARE_WORDS_SHOW = 15,
			
			IME_COMMIT_ORIGIN = 0,
			IME_COMMIT_DEFAULT = 1,
			IME_COMMIT_DIGITS = 2,
			
			IME_CANDIDATE_WORD = 2,
			IME_CANDIDATE_CODE = 4,
			IME_CANDIDATE_PAGE = 16,
			
			// output type from JNI
			IME_COMPOSING_TEXT = 1,
			IME_COMMITTED_TEXT = 8,
			IME_COMPOSING_DONE = 71,
			IME_COMMITTED_DONE = 15,
			IME_PAGE_CHANGED = 18,
			IME_ASSOCIATE_DONE = 71,
			
			IME_INFO_CURSOR_POSITION = 1,
			IME_INFO_COMMITTED_LENGTH = 2,
			IME_INFO_CURSOR_LFET_CHAR = 3,
			IME_INFO_LFET_APOSTROPHE = 4,
			
			// Candidate info type
			IME_CAND_INFO_NONE = 0,
			IME_CAND_INFO_DICT_TYPE = 1,
			IME_CAND_INFO_LAST_COMMITED_WORD = 2,
			
			// dict type
			IME_CAND_DICT_TYPE_NONE = 0,
			IME_CAND_DICT_TYPE_SYS = 1,
			IME_CAND_DICT_TYPE_USER = 2,
			IME_CAND_DICT_TYPE_CELL = 3,
			IME_CAND_DICT_TYPE_CONTACTS = 4, //for from phone contacts
			CANDIDATES_CAPACITY = 64,
			MAX_CODES = 32,
			MAX_CODE_LENGTH = 16,
			MAX_CANDS = 32,
			MAX_WORD_LENGTH = 32,
			MAX_COMPOSING_LENGTH = 128,
			MAX_COMMITPINYIN_LENGTH = 128;
	
	/**
	 * Entry i names type i + IME_TYPE_MIN: "EN_EXPRESSION" is -22, "12" is -1 (digit), "AB" is 0
	 * (raw) and "VOICE" is 6. A new type must be inserted here at the matching position.
	 */
	public static final CharSequence[] IME_NAMES = {
		"EN_EXPRESSION",
		"CN_EXPRESSION",
		"CONTACT_AB",
		"CONTACT_PY",
		"CONTACT_BH",
		"CONTACT_HW",
		"CONTACT_DIGIT",
		"DIAL_SYMBOL",
		"DIAL",
		"UNLOCK_QWERTY_SYMBOL_MORE",
		"UNLOCK_QWERTY_SYMBOL",
		"UNLOCK_QWERTY",
		"UNLOCK",
		"EMAIL_SYMBOL_MORE",
		"EMAIL_SYMBOL",
		"EMAIL",
		"PY_SYMBOL_MORE",
		"EN_SYMBOL_MORE",
		"PY_SYMBOL",
		"EN_SYMBOL",
		"EDIT",
		"12",
		"AB",
		"EN",
		"PY",
		"BH",
		"HW",
		"HWFULL",
		"VOICE"
	};
	
	private static final String EMPTY_TEXT = "";
    /**
     * Once the cached candidate list reaches this size, handlePageDown and handlePageUp recycle a
     * page of entries.
     */
    private int mCapacity = CANDIDATES_CAPACITY;
    /**
     * Position of the engine's current page within the cached candidate list. Each page turn moves
     * it by count, and handleInput(int, int) resets it to 0.
     */
    private int mLocalOffset = 0;
    /**
     * Status bitmask from the last native input call. updateComposingText and appendCandidateWords
     * read it.
     */
    private int mStatus;
    private static IMEInterface mIMEInterface = null;
    public String mHWCommitedData;
    public boolean mSourceFromSougIME;
    public StringBuilderPool mStringPool;
    public CandidatesSource mWordSource = new CandidatePagingSource(this);
    public CandidatesSource mCodeSource = new CandidateCodeSource(this);
    public CandidatesSource mDigitSource = new CandidateDigitSource(this);
    public ComposingSource mSogouIMEComposingSource = new NativeComposingSource(this);
    public ComposingSource mComposingSourceDigits = new InputTextComposingSource(this);
    public ComposingSource mHWComposingSource = new HandwritingComposingSource(this);
    public ComposingSource mComposingSource; 

    /**
     * native_setup must run before any other native call. The constructor is private, so only
     * getInstance calls it.
     */
    private IMEInterface() {
    	native_setup();
    	mComposingSource = mSogouIMEComposingSource;
    }
    
	private static void LOGD(String msg) {
		if (DEBUG) Log.d("IMEInterface",msg);
	}
	
	/**
	 * Synchronized so only one engine is built. Only the first call uses appContext, to open the
	 * dictionaries; later calls ignore it.
	 */
	public static synchronized IMEInterface getInstance(Context appContext) {
		if (mIMEInterface == null) {
			mIMEInterface = new IMEInterface();
			IMEInterface$DictionaryManager.openDictionary(appContext, mIMEInterface);
		}
		return mIMEInterface;
	}

	/**
	 * After this, the next getInstance builds a new engine and opens the dictionaries again.
	 */
	public static synchronized void releaseInstance() {
		if (mIMEInterface != null) {
			mIMEInterface.release();
		}
		mIMEInterface = null;
	}

	private native void native_setup();
    private final native void native_finalize();
    public native int open(String commonFolderPath, String userFolderPath, String sysFolderPath);

    /**
     * Opens the dictionaries from the given descriptors, each read from its start offset for its length.
     */
    public native int open(String commonFolderPath, String userFolderPath, String sysFolderPath, FileDescriptor[] fs, long[] offsets, long[] lens);

    public synchronized native void init();
	public synchronized native void release(boolean saveUserDict);
	public native void release();
	public synchronized native void saveUserDict();

    public void reset() {
    	// Zero status means no pending text, so updateComposingText refreshes only in fullscreen
    	// until the next input.
    	mStatus = 0;
    	resetNative();
    }
    
    public void setPool(StringBuilderPool pool) {
    	mStringPool = pool;
    }

	public void setCapacity(int capacity) {
		mCapacity = capacity;
	}

	public static final int getIMEType(int mode) {
		// Keeps the low 8 bits. For example, 131074 & 0xFF = 2 (pinyin).
		return mode & IME_TYPE_MASK;
	}
	
	/**
	 * Linear search of IME_NAMES, returning index + IME_TYPE_MIN. For example, "PY" at index 24
	 * gives 24 - 22 = 2. An unknown name returns IME_TYPE_RAW. String.equals only matches another
	 * String, so a StringBuilder argument never matches.
	 */
	public static final int getIMETypeByName(CharSequence pIMEState){
		int currentIMET = IME_TYPE_RAW;
		for (int i = 0; i < IME_NAMES.length; i++) {
			if(IME_NAMES[i].equals(pIMEState)){
				currentIMET = i + IME_TYPE_MIN;
				break;
			}
		}
		return currentIMET;
	}
	
	/**
	 * Cycles within a group: 0→1→0 for Latin and 2→3→4→2 for Chinese. Any other type, including 5
	 * and the negative types, returns IME_TYPE_RAW.
	 */
	public static final int getNextIMEType(int mode) {
		int type = IME_TYPE_RAW;
		if (mode >= IME_TYPE_LATIN_START && mode <= IME_TYPE_LATIN_END) {
			type = getNextIMEType(mode, IME_TYPE_LATIN_START, IME_TYPE_LATIN_END);
		}
		else if (mode >= IME_TYPE_CHINESE_START && mode <= IME_TYPE_CHINESE_END) {
			type = getNextIMEType(mode, IME_TYPE_CHINESE_START, IME_TYPE_CHINESE_END);
		}
		return type;
	}
	
	public static final int getNextIMEType(int mode, int start, int end) {
		// Wraps within start..end. For example, mode 4 with start 2 and end 4 gives (4 + 1 - 2) %
		// 3 + 2 = 2.
		return (mode + 1 - start) % (end - start + 1) + start;
	}
	
	/**
	 * Toggles: contact digit goes to contact pinyin, and every other value goes to contact digit.
	 */
	public static final int getNextContactIME(int mode) {
		int type = IME_TYPE_CONTACT_PY;
		if (mode == IME_TYPE_CONTACT_DIGIT) {
			type = IME_TYPE_CONTACT_PY;
		}
		else
		{
			type = IME_TYPE_CONTACT_DIGIT;
		}
		return type;
	}
	
	/**
	 * Maps a normal type to its contact counterpart. Contact types map to themselves, and anything
	 * else (for example digit or email) is returned unchanged.
	 */
	public static final int getContactIME(int mode) {
		int type = mode;
		if (IME_TYPE_RAW == mode || IME_TYPE_ENGLISH == mode || IME_TYPE_CONTACT_AB == mode) {
			type = IME_TYPE_CONTACT_AB;
		}
		else if (IME_TYPE_PINYIN == mode || IME_TYPE_CONTACT_PY == mode) {
			type = IME_TYPE_CONTACT_PY;
		}
		else if (IME_TYPE_BIHUA == mode || IME_TYPE_CONTACT_BIHUA == mode) {
			type = IME_TYPE_CONTACT_BIHUA;
		}
		else if (IME_TYPE_HANDWRITING == mode || IME_TYPE_HANDWRITING_FULLSCREEN == mode || IME_TYPE_CONTACT_HANDWRITING == mode) {
		 	type = IME_TYPE_CONTACT_HANDWRITING;
		}
		return type;
	}
	
	/**
	 * Reverse of getContactIME. Contact digit maps to RAW, and fullscreen handwriting collapses to
	 * plain handwriting.
	 */
	public static final int getContactIMEMode(int mode) {
		int type = mode;
		if (IME_TYPE_RAW == mode || IME_TYPE_ENGLISH == mode || IME_TYPE_CONTACT_AB == mode || IME_TYPE_CONTACT_DIGIT == mode) {
			type = IME_TYPE_RAW;
		}
		else if (IME_TYPE_PINYIN == mode || IME_TYPE_CONTACT_PY == mode) {
			type = IME_TYPE_PINYIN;
		}
		else if (IME_TYPE_BIHUA == mode || IME_TYPE_CONTACT_BIHUA == mode) {
			type = IME_TYPE_BIHUA;
		}
		else if (IME_TYPE_HANDWRITING == mode || IME_TYPE_HANDWRITING_FULLSCREEN == mode || IME_TYPE_CONTACT_HANDWRITING == mode) {
		 	type = IME_TYPE_HANDWRITING;
		}
		return type;
	}

	/**
	 * Contact pinyin keeps the keyboard passed in. The other four contact types are forced onto
	 * the phone keyboard.
	 */
	public static final int getContactKeyboardType(int mode,int keyboardType) {
		if(IME_TYPE_CONTACT_DIGIT == mode || IME_TYPE_CONTACT_AB == mode 
			|| IME_TYPE_CONTACT_BIHUA == mode
			|| IME_TYPE_CONTACT_HANDWRITING == mode){
			keyboardType = IME_KEYBOARD_PHONE;
		}
		return keyboardType;
	}
	
	/**
	 * Contact AB goes to contact pinyin, and every other value goes to contact AB.
	 */
	public static final int getNextContactQwertyIME(int mode) {
		int type = IME_TYPE_CONTACT_PY;
		if (mode == IME_TYPE_CONTACT_AB) {
			type = IME_TYPE_CONTACT_PY;
		}
		else
		{
			type = IME_TYPE_CONTACT_AB;
		}
		return type;
	}
	
	/**
	 * UNLOCK goes to UNLOCK_QWERTY, and every other value goes to UNLOCK.
	 */
	public static final int getNextUnlockIME(int mode) {
		int type = IME_TYPE_UNLOCK;
		if (mode == IME_TYPE_UNLOCK) {
			type = IME_TYPE_UNLOCK_QWERTY;
		}
		else
		{
			type = IME_TYPE_UNLOCK;
		}
		return type;
	}
	
	/**
	 * Debug label. Types without a case, such as every contact or symbol type, yield "UNKNOW".
	 */
	public static String getIMETypeText(int mode) {
		String text="UNKNOW";
		switch(mode){
			case IME_TYPE_RAW:{
				text="IME_TYPE_RAW";
				break;
			}
			case IME_TYPE_DIGIT:{
				text="IME_TYPE_DIGIT";
				break;
			}
			case IME_TYPE_ENGLISH:{
				text="IME_TYPE_ENGLISH";
				break;
			}
			case IME_TYPE_PINYIN:{
				text="IME_TYPE_PINYIN";
				break;
			}
			case IME_TYPE_BIHUA:{
				text="IME_TYPE_BIHUA";
				break;
			}
			case IME_TYPE_HANDWRITING:{
				text="IME_TYPE_HANDWRITING";
				break;
			}
			case IME_TYPE_HANDWRITING_FULLSCREEN:{
				text="IME_TYPE_HANDWRITING_FULLSCREEN";
				break;
			}
			case IME_TYPE_EDIT:{
				text="IME_TYPE_EDIT";
				break;
			}
		}
		return text;
	}

	/**
	 * Matches only the four exact packed values, so a mode with any other keyboard or type falls
	 * through to the default string.
	 */
	public static String getModeText(int mode) {
		String text="Oooooooooooooops!!!!!!!!!!";
		switch(mode){
			case IME_MODE_EN_PHONE:{
				text="IME_MODE_EN_PHONE";
				break;
			}
			case IME_MODE_EN_QWERTY:{
				text="IME_MODE_EN_QWERTY";
				break;
			}
			case IME_MODE_PY_PHONE:{
				text="IME_MODE_PY_PHONE";
				break;
			}
			case IME_MODE_PY_QWERTY:{
				text="IME_MODE_PY_QWERTY";
				break;
			}
		}
		return text;
	}

	public static final int getIMETypeByIndex(int index) {
		return index + IME_TYPE_MIN;
	}

	public static final int getIMEIndexByType(int type) {
		return type - IME_TYPE_MIN;
	}

	public static final int getIMEEngineTypeByIndex(int index) {
		return index + IME_TYPE_LATIN_START;
	}

	public static int getKeyboardType(int mode) {
		// For example, (131074 & 0xFF0000) >> 16 = 2 (qwerty).
		return (mode & IME_KEYBOARD_MASK) >> IME_OFFSET_KEYBOARD;
	}

	public static final int getKeyboardTypeByIndex(int index) {
		return index + IME_KEYBOARD_MIN;
	}

	public static final int getKeyboardIndexByType(int type) {
		return type - IME_KEYBOARD_MIN;
	}

	/**
	 * Both parts come back out only when keyboard fits in 8 bits and type is in 0..255. OR-ing in
	 * a negative type also sets every high bit.
	 */
	public static final int makeIMEMode(int keyboard, int type) {
		return (keyboard << IME_OFFSET_KEYBOARD) | type;
	}

	/**
	 * Takes the keyboard from ime and the type from mode.
	 */
	public static final int makeIMEModeByIME(int mode, int ime) {
		int keyboard = getKeyboardType(ime);
		return makeIMEMode(keyboard, mode);
	}

	public static final int makeIMEModeByKeyboard(int keyboard, int ime) {
		int mode = getIMEType(ime);
		return makeIMEMode(keyboard, mode);
	}

	public static boolean isPhoneKeyboard(int ime) {
		return getKeyboardType(ime) == IME_KEYBOARD_PHONE;
	}

	public static boolean isQwertyKeyboard(int ime) {
		// The custom keyboard (6) also counts as qwerty.
		return getKeyboardType(ime) == IME_KEYBOARD_QWERTY || getKeyboardType(ime) == IME_KEYBOARD_CUSTOM;
	}

	public static boolean isCompactQwertyKeyboard(int ime) {
		return getKeyboardType(ime) == IME_KEYBOARD_COMPACT_QWERTY;
	}

	public static boolean isAnyKeyboard(int ime) {
		return getKeyboardType(ime) == IME_KEYBOARD_ANY;
	}

	public static final boolean isEnglishIME(int type) {
		return type == IME_TYPE_ENGLISH;
	}

	public static final boolean isPinyinIME(int type) {
		return type == IME_TYPE_PINYIN||type== IME_TYPE_CONTACT_PY;
	}
	
	public static final boolean isBihuaIME(int type) {
		return type == IME_TYPE_BIHUA||type== IME_TYPE_CONTACT_BIHUA;
	}

	public static final boolean isEnglishIMEForMI(int type) {
		return type == IME_TYPE_RAW || type == IME_TYPE_ENGLISH||type== IME_TYPE_EMAIL||type== IME_TYPE_UNLOCK_QWERTY||type==IME_TYPE_CONTACT_AB;
	}

	public static final boolean isQwertyIMEForMI(int type) {
		return type == IME_TYPE_RAW ||
		type == IME_TYPE_ENGLISH||
		type == IME_TYPE_EN_SYMBOL||
		type == IME_TYPE_PY_SYMBOL||
		type == IME_TYPE_EN_SYMBOL_MORE||
		type == IME_TYPE_PY_SYMBOL_MORE||
		type == IME_TYPE_EMAIL ||
		type == IME_TYPE_EMAIL_SYMBOL ||
		type == IME_TYPE_EMAIL_SYMBOL_MORE ||
		type== IME_TYPE_UNLOCK_QWERTY||
		type== IME_TYPE_UNLOCK_QWERTY_SYMBOL||
		type== IME_TYPE_UNLOCK_QWERTY_SYMBOL_MORE||
		type==IME_TYPE_CONTACT_AB||
		type==IME_TYPE_CN_EXPRESSION||
		type==IME_TYPE_EN_EXPRESSION
		;
	}

	public static final boolean isAlphabetMode(int type) {
		return (type >= IME_TYPE_RAW) && (type <= IME_TYPE_HANDWRITING_FULLSCREEN);
	}

	public static final boolean isAlphabetModeForMI(int type) {
		// Accepts 0..5, email, unlock qwerty and contact types -20..-17. Contact digit (-16) is
		// excluded.
		return (type == IME_TYPE_RAW) || (type >= IME_TYPE_RAW && type < IME_TYPE_VOICE) ||type== IME_TYPE_EMAIL||type== IME_TYPE_UNLOCK_QWERTY ||(type >= IME_TYPE_CONTACT_AB && type <=IME_TYPE_CONTACT_HANDWRITING);

	}
	
	public static final boolean isChineseIMEByCurrentIMEType(int type) {
		// isChineseIME covers 2..5. This adds contact pinyin and the pinyin symbol and expression
		// pages, but not contact bihua or contact handwriting.
		return isChineseIME(type)||isPinyinIME(type)||type == IME_TYPE_PY_SYMBOL||type == IME_TYPE_PY_SYMBOL_MORE||type==IME_TYPE_CN_EXPRESSION;
	}
	
	public static final boolean isLatinIMEByCurrentIMEType(int type) {
		return isEnglishIMEForMI(type) ||
		type == IME_TYPE_EN_SYMBOL||
		type == IME_TYPE_EN_SYMBOL_MORE||
		type == IME_TYPE_EMAIL ||
		type == IME_TYPE_EMAIL_SYMBOL ||
		type == IME_TYPE_EMAIL_SYMBOL_MORE ||
		type== IME_TYPE_UNLOCK_QWERTY||
		type== IME_TYPE_UNLOCK_QWERTY_SYMBOL||
		type== IME_TYPE_UNLOCK_QWERTY_SYMBOL_MORE||
		type==IME_TYPE_EN_EXPRESSION;
	}
	
	public static final boolean isChineseIME(int type) {
		// Upper bound is fullscreen handwriting (5), one more than IME_TYPE_CHINESE_END.
		return (type >= IME_TYPE_CHINESE_START) && (type <= IME_TYPE_HANDWRITING_FULLSCREEN);
	}
	
	public static final boolean isLatinIME(int type) {
		return (type >= IME_TYPE_LATIN_START) && (type <= IME_TYPE_LATIN_END);
	}

	public static final boolean isHandwritingIME(int type) {
		return type == IME_TYPE_HANDWRITING || type == IME_TYPE_HANDWRITING_FULLSCREEN||type== IME_TYPE_CONTACT_HANDWRITING;
	}

	public static final boolean isSymbolIME(int type) {
		return type == IME_TYPE_PY_SYMBOL || type == IME_TYPE_EN_SYMBOL;
	}
	
	public static final boolean isContactQwertyIME(int type) {
		// Contact types -20..-17, excluding contact digit (-16).
		return type >= IME_TYPE_CONTACT_AB && type < IME_TYPE_CONTACT_DIGIT;
	}
	public static final boolean isContactIME(int type) {
		return type >= IME_TYPE_CONTACT_AB && type <=IME_TYPE_CONTACT_DIGIT;
	}
	public static final boolean isContactEnIME(int type) {
		return type == IME_TYPE_CONTACT_AB;
	}
	public static final boolean isContactChineseIME(int type) {
		return type >= IME_TYPE_CONTACT_PY&& type <=IME_TYPE_CONTACT_HANDWRITING;
	}
	public static final boolean isNoCandidateView(int type) {
		return type == IME_TYPE_EMAIL_SYMBOL||type == IME_TYPE_EMAIL_SYMBOL_MORE||type==IME_TYPE_EMAIL||type==IME_TYPE_UNLOCK||type==IME_TYPE_UNLOCK_QWERTY
		||type==IME_TYPE_UNLOCK_QWERTY_SYMBOL||type==IME_TYPE_UNLOCK_QWERTY_SYMBOL_MORE||type==IME_TYPE_DIAL||type==IME_TYPE_DIAL_SYMBOL||type==IME_TYPE_CONTACT_DIGIT;
	}
	public static final boolean hasCandidateCodeViewIMEType(int type) {
		return type == IME_TYPE_ENGLISH||type == IME_TYPE_BIHUA||type == IME_TYPE_PINYIN||type == IME_TYPE_RAW||type == IME_TYPE_DIGIT;
	}
	public static final boolean isDialIME(int type) {
		return type == IME_TYPE_DIAL;
	}
	public static final boolean isVoiceInputType(int type) {
		return type == IME_TYPE_VOICE;
	}
	/**
	 * Runs getContactIME first, so normal types come back as contact types: ENGLISH (1) gives
	 * CONTACT_AB (-20), not ENGLISH. Pinyin symbol and expression pages then collapse to PINYIN,
	 * and English ones to RAW.
	 */
	public static final int getCurrentAlphabetType(int ime) {
		int mTempImeType = getContactIME(ime);
		if(mTempImeType==IME_TYPE_PY_SYMBOL||mTempImeType==IME_TYPE_PY_SYMBOL_MORE|| mTempImeType==IME_TYPE_CN_EXPRESSION)
		{
			return IME_TYPE_PINYIN;
		}
		else if(mTempImeType==IME_TYPE_EN_SYMBOL||mTempImeType==IME_TYPE_EN_SYMBOL_MORE|| mTempImeType==IME_TYPE_EN_EXPRESSION)
		{
			return IME_TYPE_RAW;
		}
		else
		{
			return mTempImeType;
		}

	}
	public static final boolean supportHardKeyboard(int type) {
		return type == IME_TYPE_ENGLISH || type == IME_TYPE_PINYIN || type == IME_TYPE_BIHUA;
	}
	
	/**
	 * Returns false until getInstance has built the engine. The buffers are allocated on first
	 * use, which also enables cloud mode in the engine. The native call's return value is a
	 * status, not a length: only IME_OK (0) counts as success, and then the first byte of the
	 * filled buffer becomes mCloudUploadLen. That byte is signed, so values above 127 read as
	 * negative.
	 */
	public boolean getCloudStream() {
		if (mIMEInterface == null) {
			return false;
		}
		if (mCloudInputBytes == null) {
			initCloudInput();
		}
		int len = getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH);
		if (len != IME_OK) {
			mCloudUploadLen = -1;
			return false;
		}
		mCloudUploadLen = mCloudInputBytes[0];
		return true;
	}
	
	/**
	 * Re-runs the prediction on the last downloaded bytes and discards the result. It returns
	 * early unless mCloudDownLen >= 0 and the buffers exist. mCloudDownLen must not exceed
	 * MAX_CLOUD_OUTPUT_LENGTH (380), or arraycopy throws.
	 */
	public void cloudPredictAgain() {
		if (mIMEInterface == null) {
			return;
		}
		if (mCloudDownLen < 0) {
			return;
		}
		if (mCloudOutputBytes == null || mOutputCloudChars == null) {
			return;
		}
		// The engine gets a copy trimmed to exactly mCloudDownLen bytes.
		byte[] copiedBytes = new byte[mCloudDownLen];
		System.arraycopy(mCloudOutputBytes, 0, copiedBytes, 0, mCloudDownLen);
		cloudPredict(copiedBytes, mCloudDownLen, mOutputCloudChars);
	}
	
	/**
	 * Unlike cloudPredictAgain, this allocates missing buffers before predicting. It succeeds only
	 * when the engine returns IME_OK and at least one non-empty word is split out.
	 */
	public boolean getCloudResult() {
		if (mIMEInterface == null) {
			return false;
		}
		if (mCloudDownLen < 0) {
			return false;
		}
		if (mCloudOutputBytes == null || mOutputCloudChars == null) {
			initCloudInput();
		}
		byte[] copiedBytes = new byte[mCloudDownLen];
		System.arraycopy(mCloudOutputBytes, 0, copiedBytes, 0, mCloudDownLen);
		int upLen = cloudPredict(copiedBytes, mCloudDownLen, mOutputCloudChars);
		if (upLen == IME_OK) {
			// the first char holds the number of words that follow it
			if (spitCloudResult(mCloudWord, mOutputCloudChars, mOutputCloudChars[0], 1)) {
				return true;
			}
		}
		return false;
	}
	
	public List getCloudWord() {
		return mCloudWord;
	}
	
	public byte[] getCloudOutputBytes() {
		return mCloudOutputBytes;
	}
	
	public byte[] getmCloudInputBytes() {
		return mCloudInputBytes;
	}
	
	/**
	 * Setting mCloudDownLen to -1 makes cloudPredictAgain and getCloudResult return early until
	 * new data arrives.
	 */
	public void resetCloudInput() {
		if (mIMEInterface == null) {
			return;
		}
		mCloudDownLen = -1;
		if (mCloudWord != null) {
			mCloudWord.clear();
		}
	}
	
	/**
	 * Allocates only the buffers that are missing, so repeated calls keep existing data. Every
	 * call switches cloud mode on in the engine.
	 */
	public void initCloudInput() {
		if (mIMEInterface == null) {
			return;
		}
		if (mCloudInputBytes == null) {
			mCloudInputBytes = new byte[MAX_CLOUD_INPUT_LENGTH];
		}
		if (mCloudOutputBytes == null) {
			mCloudOutputBytes = new byte[MAX_CLOUD_OUTPUT_LENGTH];
		}
		if (mOutputCloudChars == null) {
			mOutputCloudChars = new char[1024];
		}
		if (mCloudWord == null) {
			mCloudWord = new ArrayList();
		}
		setParameter(IME_PARAM_CLOUD, 1);
	}
	
	/**
	 * Drops all cloud buffers and switches cloud mode off. A later getCloudStream or
	 * getCloudResult allocates them again.
	 */
	public void destroyCloudInput() {
		if (mIMEInterface == null) {
			return;
		}
		if (mCloudInputBytes != null) {
			mCloudInputBytes = null;
		}
		if (mCloudOutputBytes != null) {
			mCloudOutputBytes = null;
		}
		if (mOutputCloudChars != null) {
			mOutputCloudChars = null;
		}
		if (mCloudWord != null) {
			mCloudWord = null;
		}
		setParameter(IME_PARAM_CLOUD, 0);
	}

	/**
	 * Reads count words, each ended by '\0', starting at offset; each word is added as a
	 * StringBuilder. For chars = {2, 'a', 'b', 0, 'c', 0} with count 2 and offset 1, it yields
	 * "ab" and then "c". Empty words are skipped, so the list can hold fewer than count. Scanning
	 * never goes past index 380, even though the buffer holds 1024 chars.
	 */
	public boolean spitCloudResult(List words, char[] chars, int count, int offset) {
		if (words == null || chars == null || count < 0) {
			return false;
		}
		words.clear();
		for (int i = 0; i < count; i++) {
			StringBuilder builder = new StringBuilder(MAX_CLOUD_OUTPUT_LENGTH);
			int len = 0;
			int pos = offset;
			// words are separated by '\0'
			while (pos < MAX_CLOUD_OUTPUT_LENGTH) {
				if (chars[pos] != '\0') {
					builder.append(chars[pos]);
					len++;
					pos++;
					continue;
				}
				if (len > 0) {
					words.add(builder);
				}
				// The next word starts just past this terminator. A word left unterminated before
				// index 380 is never added, and offset does not move.
				offset = pos + 1;
				break;
			}
		}
		return words.size() > 0;
	}
	
	/**
	 * These are instance fields, not static, so they need an instance to read. The two lengths
	 * size the cloud byte buffers.
	 */
	public final int MAX_CLOUD_INPUT_LENGTH = 74;
	public final int MAX_CLOUD_OUTPUT_LENGTH = 380;
	public final int IME_OK = 0;
	public final int IME_ERROR = -1;
	
	private byte[] mCloudInputBytes = null;
	public byte[] mCloudOutputBytes = null;
	private char[] mOutputCloudChars = null;
	private List mCloudWord = null;
	/**
	 * Static, so these values persist across releaseInstance and are shared by all callers.
	 */
	public static int mCloudUploadLen = -1;
	public static int mCloudDownLen = -1;

	public native String getTextPinyin(String s);
	private native int getInputTextNative(char[] chrs);
	private native int getCandidatesNative(char[] chrs, int maxLen, int choiceId, int selectionType);
    private native int getCommitWordPinyinNative(char[] chrs, int maxLen);
    private native int getComposingTextNative(char[] outbuf, int size);
    private native int setModeNative(int mode);
	private native void getNextSuggestKeyEN(char[] chars);
	private native int handleInputNative(char[] chrs, int len);
	private native int handleInputNative(int keyCode, int ime);
	private native void resetNative();
	
	public native int getScelInfo(byte[] mAllwordbyte, char[] mAllwordchar);
	
	public native int buildCellDict(byte[][] mWordcloud, int aimcount,
			int abandoncount, int wnum, String infoStr, byte[] mWordins);
	public native int invalidateCommitWordPinyinNative();
	public native int cloudPredict(byte[] mGoutbyte, int mGouttid,
			char[] mToutchar);
	public native int setParameter(int paramtype, int paramtype1);
	public native int deleteWord(int wordid);
	public native int setHardHBEnable(boolean isEnableDynamicHB);
	public native int getComposingInfo(int type);
	public native int getCandidateInfo(int cand_id, int is_word);
	public native int getUnCommittedLengthNative();
	public native int associate(String word);
	public native int isComposingFullNative();
	public native boolean isLastPage();
	public native int learnWord(byte[] mWordins);
	public native int learnWord(String word, String code, int mStatus);
	public native int getCloudParameter(byte[] buf, int len);
	
    private native void getWordData(byte[] buf);

	@Override
	protected void finalize() {
		native_finalize();
	}

	public int handleInput(int commitType, int mIMEState) {
		int ret;
		ret = handleInputNative(commitType, mIMEState);
		// Code -221 does not overwrite mStatus, so the caller gets the previous status back. Every
		// call resets mLocalOffset, because new input invalidates the page position.
		if(commitType != -221){
			mStatus=ret;
		}
		mLocalOffset = 0;
		return mStatus;
	}
	
	public int handleInput(char[] code, int length) {
		// Unlike the int overload, this leaves mLocalOffset unchanged.
		mStatus=  handleInputNative(code, length);
		return mStatus;
	}

	/**
	 * Sends page-down (-222) repeatedly. Each reported page change advances mLocalOffset by count,
	 * and the loop stops either when the engine stops paging or when the offset passes the cached
	 * entries. In the second case, count new candidates are fetched and appended. For example,
	 * with count 8, list size 16 and offset 8, one change moves the offset to 16 and fetches page
	 * 3. A full list first recycles its first count entries, and the method returns count so the
	 * caller can shift indices. mStatus is not updated here.
	 */
	public int handlePageDown(List list, int count) {
		boolean csl = list.size() >= mCapacity; // if
												// capacity
												// should
												// be shrunk
		boolean calc = true;
		int status;
		while (true) {
			status = handleInputNative(-222, 0);
			if ((status & IME_PAGE_CHANGED) == 0) {
				csl = false;
				break;
			}
			mLocalOffset += count;
			if (mLocalOffset >= list.size()) {
				calc = false;
				break;
			}
		}
		int off = 0;
		if (csl) {
			mStringPool.recycleRange(list, off, off + count);
			mLocalOffset -= count;
			off += count;
		}
		
		if (!calc){
			int num = getCandidatesNative(mOutputChars, MAX_CANDS, count, IME_CANDIDATE_WORD);
			splitCandidates(mOutputChars, num, list, list.size());
		}

		// Uses the status from the last page-down only. A null end marker can be appended even
		// when nothing new was fetched.
		if ((status & IME_LAST_PAGE) !=0) {
			addNullCand(list);
		}
		return off;
	}
	
	/**
	 * Sends page-up (-223) while the engine reports page changes, decreasing mLocalOffset by
	 * count. Once the offset drops below zero, one page is fetched and inserted at the front of
	 * the list. Trimming happens when another page would push the list past mCapacity.
	 */
	public int handlePageUp(List list, int count) {
		boolean csl = list.size() > mCapacity - count;
		boolean calc = true;
		while (true) {
			if ((handleInputNative(-223, 0) & IME_PAGE_CHANGED) == 0) {
				csl = false;
				break;
			}
			mLocalOffset -= count;
			if (mLocalOffset < 0) {
				calc = false;
				break;
			}
		}
		int off = 0;
		if (csl) {
			// Rounds size + count - 1 down to a multiple of count, then steps back one page. This
			// is exact only when count is a power of two. For count 8 and size 21: 28 & ~7 = 24,
			// minus 8 is 16, so entries 16..21 are recycled.
			int start = count + list.size() - 1;
			start = start & ~(count - 1);
			start -= count;
			mStringPool.recycleRange(list, start, list.size());
			// The front insert shifts every cached index by one page, so the offset moves with it.
			mLocalOffset += count;
			off += count;
		}
		if (!calc){
			int num = getCandidatesNative(mOutputChars, MAX_CANDS, count, IME_CANDIDATE_WORD);
			splitCandidates(mOutputChars, num, list, 0);
		}
		return off;
	}
	
	/**
	 * Copies at most 128 chars. A non-positive native length leaves the builder empty.
	 */
	private void updateComposing(StringBuilder composing) {
		composing.setLength(0);
		int len = getComposingTextNative(mOutputChars, MAX_COMPOSING_LENGTH);
		if (len > 0) {
			composing.append(mOutputChars, 0, len);
		}
	}
	
	public int updateCommitWordPinyin(StringBuilder composing) {
		composing.setLength(0);
		// Returns the raw native length, which may be zero or negative. In that case the builder
		// is left empty.
		int len = getCommitWordPinyinNative(mOutputChars, MAX_COMMITPINYIN_LENGTH);
		if (len > 0) {
			composing.append(mOutputChars, 0, len);
		}
		return len;
	}
	
	public int getInputText(StringBuilder composing) {
		composing.setLength(0);
		// No size limit is passed, so the engine fills the 1024-char shared buffer. A result of
		// zero or less is normalized to -1.
		int len = getInputTextNative(mOutputChars);
		if (len <= 0) {
			len = -1;
		}
		else {
			composing.append(mOutputChars, 0, len);
		}
		return len;
	}

	/**
	 * The native mode changes only when isPredictionOn accepts it. Otherwise this returns 0 and
	 * the engine keeps its previous mode.
	 */
	public final int setMode(int mode) {
		int ret = 0;
		if (isPredictionOn(mode)) {
			ret = setModeNative(mode);
		}
		return ret;
	}
	
	public static final boolean isPredictionOn(int mode) {
		// Tests the low 16 bits. IME_MODE_PY_QWERTY (131074) gives 2, which is on. RAW (0) and
		// VOICE (6) are off.
		return (mode & 0xFFFF) > IME_PREDICTION_NONE && (mode & 0xFFFF) != IME_TYPE_VOICE;
	}

	
	private void addNullCand(List list) {
		// Appended after the last page's candidates or after a short fetch, marking that no more
		// candidates follow.
		list.add(null);
	}
	
	/**
	 * Expects num entries, each a one-char length prefix followed by its text, so the next entry
	 * starts at begPos + 1 + length. For example, {2, 'n', 'i', 1, 'h'} yields "ni" at 0 and then
	 * "h" at 3. Entries are inserted at off + i, so off = 0 puts them at the front and off = size
	 * appends them. An IndexOutOfBoundsException stops the loop silently and keeps the entries
	 * already added.
	 */
	private void splitCandidates(char[] buf, int num, List list, int off) {
		int stubLen = 0;
		int begPos = 0;
		
		int bufSize = begPos + 1;
		int i = -1;
		try {
			for (i = 0; i < num; ++i) {
				begPos += stubLen;
				StringBuilder builder = null;
				if ((builder = mStringPool.obtainLengthPrefixed(buf, begPos)) != null) {
					stubLen = bufSize + builder.length();
					list.add(off + i, builder);
				} else {
					list.add(off + i, EMPTY_TEXT);
				}
			}
		}
		catch (IndexOutOfBoundsException e) {
		}
	}
	
	public final void updateComposingText(StringBuilder composing, StringBuilder composingDigits) {
		// A zero status refreshes the composing text only when the main IME is fullscreen.
		if(mStatus == 0)
		{
			if(SogouIME.instance != null && SogouIME.instance.isFullscreen()){
				updateComposing(composing);
				composingDigits.setLength(0);
			}
		}
		// The committed bit (8) is checked before the composing bit (1), so when both are set the
		// text goes to composingDigits. Each branch clears the other builder.
		if ((mStatus & IME_COMMITTED_TEXT) != 0) {
			updateComposing(composingDigits);
			composing.setLength(0);
		}
		else if ((mStatus & IME_COMPOSING_TEXT) != 0) {
			updateComposing(composing);
			composingDigits.setLength(0);
		}
	}
    
    public final int appendCandidateWords(List list, int count) {
    	int num = getCandidatesNative(mOutputChars, MAX_CANDS, count, IME_CANDIDATE_WORD);
    	splitCandidates(mOutputChars, num, list, list.size());
	    // The end marker is added when the engine returned fewer than count candidates or mStatus
	    // has the last-page bit. For example, count 8 with num 5 appends null. When num is 0, no
	    // marker is added.
	    if (num > 0 && (num < count || (mStatus & IME_LAST_PAGE) != 0)) {
			addNullCand(list);
		}
	    return num;
    }

    public final int appendCandidateCodes(List list, int count) {
    	// Code candidates are capped at MAX_CODE_LENGTH (16) instead of MAX_CANDS and get no end
    	// marker.
    	int num = getCandidatesNative(mOutputChars, MAX_CODE_LENGTH, count, IME_CANDIDATE_CODE);
    	splitCandidates(mOutputChars, num, list, list.size());
    	return num;
    }

    /**
     * Puts the raw input text at the front as the only candidate, followed by the end marker.
     * Returns its length, or -1 when there is no input.
     */
    public final int appendCandidateDigits(List list, int count) {
    	StringBuilder builder = new StringBuilder();
    	int num = getInputText(builder);
    	if (num > 0) {
    		list.add(0, builder.toString());
			addNullCand(list);
    	}
    	return num;
    }
	
	public byte[] getWordData() {		   
	       getWordData(mOutputBytes);
	       return mOutputBytes;
	}
	
	public void getNextSuggestKey_EN(char[] strbuf) {
		getNextSuggestKeyEN(strbuf);
	}
	
	public int refreshComposing(int mTempKeyboardType) {
		// Code -254 is sent with the keyboard type packed into bits 16 and up, plus the composing
		// bit, and the returned status is kept in mStatus.
		mStatus=  handleInputNative(-254, (mTempKeyboardType << IME_OFFSET_KEYBOARD) | IME_COMPOSING_TEXT);
		return mStatus;
	}
	
	public void refreshComposingWithoutStatus(int mTempKeyboardType) {
		// Same request as refreshComposing, but mStatus keeps its previous value.
		handleInputNative(-254, (mTempKeyboardType << IME_OFFSET_KEYBOARD) | IME_COMPOSING_TEXT);
	}

	public int refresh() {
		// Goes through handleInput, so it also records the status and resets mLocalOffset to 0.
		return handleInput(-254, IME_COMPOSING_DONE);
	}

	public static final int TOTAL_IME_NUM = 3;
}
