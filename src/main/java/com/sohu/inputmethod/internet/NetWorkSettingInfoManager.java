/*
 * Keeps one process-wide instance that carries an upload's file description from whoever sets it
 * to the code that reads it. It also offers a static helper that encrypts a string with a fixed
 * AES key and returns Base64 text. The instance is created lazily on the first getInstance call
 * and is never replaced. The DictInfo set through it is therefore shared by every caller until it
 * is set again. Encryption needs no instance.
 */
package com.sohu.inputmethod.internet;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds what the network requests send besides their own data: the dictionary file an upload is
 * about, and the default key the account fields are encrypted with.
 */
public class NetWorkSettingInfoManager {

    /**
     * The file an upload sends and its sizes, as the server records them.
     */
    public interface DictInfo {
        /** The account the file belongs to. */
        public String getOwner();

        /** The name the file is uploaded under; it also names the upload. */
        public String getFileName();

        /** Bytes not yet on the server. */
        public String getIncrementSize();

        /** Size of the whole file. */
        public String getFileSize();

        /** Bytes already on the server. */
        public String getBaseSize();

        public String getDescription();
    }

    /** AES-128 key shared with the server. */
    private static final byte[] DEFAULT_KEY = "input-method-key".getBytes(Charset.forName("UTF-8"));

    /**
     * Created under the class lock on the first getInstance call and kept for as long as the class
     * is loaded.
     */
    private static NetWorkSettingInfoManager instance;

    /**
     * Null until setDictInfo is called; getDictInfo returns whatever was set last, null included.
     */
    private DictInfo dictInfo;

    private NetWorkSettingInfoManager() {
    }

    /**
     * Synchronized so that two threads calling first at the same moment both receive the same
     * instance.
     */
    public static synchronized NetWorkSettingInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetWorkSettingInfoManager();
        }
        return instance;
    }

    /**
     * The next upload sends this file.
     */
    public void setDictInfo(DictInfo info) {
        // Replaces any earlier value; passing null clears it.
        dictInfo = info;
    }

    public DictInfo getDictInfo() {
        return dictInfo;
    }

    /**
     * AES/ECB of the UTF-8 text with the default key, in Base64; null stays null.
     */
    public static String encryptByDefaultKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            // PKCS5 padding rounds the output up to whole 16-byte blocks. A 5-byte text gives 16
            // bytes, or 24 Base64 characters. A 16-byte text gives 32 bytes, or 44 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's length, 16 bytes for AES-128, decides the AES variant.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DEFAULT_KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            // Any cryptography failure, such as a missing algorithm or a bad key, is rethrown
            // unchecked, so callers get no checked exception to handle.
            throw new IllegalStateException(e);
        }
    }
}
