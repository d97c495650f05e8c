/*
 * Tracks shift, alt and sym for a hardware keyboard as one packed long, giving one-shot, locked
 * and chorded modifiers. handleKeyDown and handleKeyUp move a modifier's bits on its own key's
 * down and up events. adjustMetaAfterKeypress, applied after any other key, consumes a one-shot or
 * marks a held modifier as chorded. getMetaState turns the packed value into KeyEvent-style flags.
 * Each modifier uses its flag shifted by 0 (reported on), 8 (locked), 24 (held while another key
 * went down), 32 (held) and 40 (released once, pending).
 */
package com.sohu.inputmethod.hardkeyboard;

import android.text.NoCopySpan;
import android.view.KeyEvent;

/**
 * Base class for key listeners that use meta keys (alt, shift, sym).
 * 
 */
public abstract class MyMetaKeyKeyListener {
    private static final Object CAP = new NoCopySpan.Concrete();
    private static final Object ALT = new NoCopySpan.Concrete();
    private static final Object SYM = new NoCopySpan.Concrete();
    private static final Object SELECTING = new NoCopySpan.Concrete();

    private static final int META_SHIFT_ON = 1;
    private static final int META_ALT_ON = 2;
    private static final int META_SYM_ON = 4;
    /**
     * Each lock flag equals its on flag shifted by 8. So the packed lock bit and the reported lock
     * flag have the same value, for example 2 << 8 = 512 for alt.
     */
    private static final int META_SHIFT_LOCK_ON = 256;
    private static final int META_ALT_LOCK_ON = 512;
    private static final int META_SYM_LOCK_ON = 1024;
    // every state bit of one modifier (bits 0, 8, 16, 24, 32 and 40)
    private static final long META_SHIFT_MASK = 0x10101010101L;
    private static final long META_ALT_MASK = 0x20202020202L;
    private static final long META_SYM_MASK = 0x40404040404L;

    /**
     * The lock bit wins over the on bit. For shift, meta 0x101 gives 256, meta 0x1 gives 1, and
     * meta 0 gives 0.
     */
    private static int getModifierBit(long meta, int what, int modifier,
            int lockModifier) {
            if ((meta & (what<<8)) != 0)
                modifier = lockModifier;
            else if (0 == (meta & what)) modifier = 0;
        return modifier;
    }
 
    /**
     * A modifier still held when another key goes down moves to the bit-24 state, so its release
     * clears it instead of leaving a one-shot. For shift, 0x100000001 becomes 0x1000001. A pending
     * one-shot (bit 40) is used up by the keypress and cleared.
     */
    private static long advanceModifier(long meta, int what, long mask) {
    	if(0 != (meta & ((long)what<<32))) {
    		meta &= ~mask;
    		meta |= ((long)what<<24);
    		meta |= what;
    	} else if (0 != (meta & ((long)what<<40))) {
    		meta &= ~mask;
    	}	    
        return meta;
    }
    
    
    public static long adjustMetaAfterKeypress(long meta) {
    	meta = advanceModifier(meta, META_SHIFT_ON, META_SHIFT_MASK);
    	meta = advanceModifier(meta, META_ALT_ON, META_ALT_MASK);
	    meta = advanceModifier(meta, META_SYM_ON, META_SYM_MASK);
        return meta;
    }
    
    
    /**
     * A second down while held (bit 32 or 24) is ignored. A pending one-shot turns into a lock, a
     * lock is cleared, and an idle modifier becomes held and on. Trace for shift: down gives
     * 0x100000001, up gives 0x10000000001, down again gives 0x101 (locked), and a further down
     * clears it to 0.
     */
    private static long pressModifier(long meta, int what, long mask) {
    	if ((meta & (((long)what)<<32)) != 0) {
    	} else if (0 != (meta & (((long)what)<<40))) {
    		meta &= ~mask;
    		meta |= ((long)what<<8);
    		meta |= what;
     	} else if (0 != (meta & (((long)what)<<24))) {
    	} else if (0 != (meta & (((long)what)<<8))) {
    		meta &= ~mask;
    	} else {
    		meta |= ((long)what<<32);
    		meta |= ((long)what);
    		meta &= ~((long)what<<40);
    	}
        return meta;        	
    }
    
    /**
     * A release after a chord (bit 24) clears the modifier. A release after a plain hold leaves
     * the on bit plus bit 40, so only the next other key gets it. A locked or idle modifier is
     * left unchanged.
     */
    private static long releaseModifier(long meta, int what, long mask) {	    
    	if (0 != (meta & (((long)what)<<24))) {
    		meta &= ~mask;
     	} else if  (0 != (meta & (((long)what)<<32))) {
    		meta |= ((long)what);
		    meta |= ((long)what<<40);
    		meta &= ~((long)what<<32);
     	}
        return meta;        	
    }

    /**
     * Returns the shift, alt and sym states; a locked modifier gives its lock bit.
     *
     * @param meta packed meta states
     *
     * @see android.view.KeyEvent#getMetaState()
     */
    public static final int getMetaState(long meta) {
    	int metaState = 0;
    	metaState |= getModifierBit(meta, META_SHIFT_ON, META_SHIFT_ON, META_SHIFT_LOCK_ON);   	
    	metaState |= getModifierBit(meta, META_ALT_ON, META_ALT_ON, META_ALT_LOCK_ON);
    	metaState |= getModifierBit(meta, META_SYM_ON, META_SYM_ON, META_SYM_LOCK_ON);
    	return metaState;
    }


    /**
     * Updates the packed meta states for a key down event.
     *
     * @param meta    packed meta states
     * @param keyCode The key code.
     * @param event   The key event.
     */
    public static long handleKeyDown(long meta, int keyCode, KeyEvent event) {
       	int kind = 0;
                                                    
        long newMeta = meta;
    	// Only the shift, sym, alt and NUM key codes change the state; NUM counts as alt. Any
    	// other key code returns meta unchanged.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_SHIFT_LEFT:
    	case KeyEvent.KEYCODE_SHIFT_RIGHT:
    		kind = META_SHIFT_ON;
    		newMeta = pressModifier(meta, kind, META_SHIFT_MASK);    		
    		break;
    		
    	case KeyEvent.KEYCODE_SYM:
    		kind = META_SYM_ON;
    		newMeta = pressModifier(meta, kind, META_SYM_MASK);
    		break;
    		
       	case KeyEvent.KEYCODE_ALT_LEFT:
    	case KeyEvent.KEYCODE_ALT_RIGHT:
    	case KeyEvent.KEYCODE_NUM:
    		kind = META_ALT_ON;
    		newMeta = pressModifier(meta, kind, META_ALT_MASK);    		
    		break;    		
    	}   	
    	return newMeta;
    }


    public static long handleKeyUp_AltLock(long meta, int keyCode, KeyEvent event) {
    	long newMeta = meta;    	
    	
    	int metaState = getMetaState(meta);
    	
    	// With alt locked this yields 2 & 512, which is 0. Otherwise it yields 512, the packed alt
    	// lock bit alone, which getMetaState reports as META_ALT_LOCK_ON. Shift and sym state is
    	// dropped in both cases.
    	newMeta = (metaState & META_ALT_LOCK_ON) != 0 ? META_ALT_ON & META_ALT_LOCK_ON   
				: META_ALT_LOCK_ON;
    	
    	return newMeta;
    }
    public static long handleKeyUp(long meta, int keyCode, KeyEvent event) {
    	int kind = 0;
        long newMeta = meta;    	
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_SHIFT_LEFT:
    	case KeyEvent.KEYCODE_SHIFT_RIGHT:
    		kind = META_SHIFT_ON;
    		newMeta = releaseModifier(meta, kind, META_SHIFT_MASK);
    		break;
    		
    	case KeyEvent.KEYCODE_SYM:
    		kind = META_SYM_ON;
    		newMeta = releaseModifier(meta, kind, META_SYM_MASK);
    		break;
    		
    	case KeyEvent.KEYCODE_ALT_LEFT:
    	case KeyEvent.KEYCODE_ALT_RIGHT:
    	case KeyEvent.KEYCODE_NUM:
    		kind = META_ALT_ON;
    		newMeta = releaseModifier(meta, kind, META_ALT_MASK);
    		break;
    	} 
    	return newMeta;
    }
}
