/*
 * Maps the media server's format number for an image, audio or video part to a MIME type by
 * indexing a per-kind table. It also tells image types apart by their prefix. All three lookups
 * share one bounds check that falls back to the kind's wildcard.
 */
package com.sohu.inputmethod.mms;

/**
 * MIME types of multimedia message parts. The media server names a part's format by a number
 * (specifictype, or type= in the media's address), an index into the types of its kind; 0 is the
 * format the server hands out by default (a PNG picture, an MP3 recording, an MP4 video).
 */
public class ContentType {

    /**
     * The array order is the server's numbering, so reordering entries changes which type each
     * number maps to.
     */
    private static final String[] IMAGE_TYPES = { "image/png", "image/jpeg", "image/gif", "image/bmp" };
    private static final String[] AUDIO_TYPES = { "audio/mpeg", "audio/amr", "audio/aac", "audio/ogg" };
    private static final String[] VIDEO_TYPES = { "video/mp4", "video/3gpp" };

    public static String getImageType(int code) {
        return typeOf(IMAGE_TYPES, code, "image/*");
    }

    public static String getAudioType(int code) {
        return typeOf(AUDIO_TYPES, code, "audio/*");
    }

    public static String getVideoType(int code) {
        return typeOf(VIDEO_TYPES, code, "video/*");
    }

    public static boolean isImageType(String contentType) {
        // Null gives false rather than an exception; the match is case-sensitive, so "IMAGE/PNG"
        // gives false.
        return contentType != null && contentType.startsWith("image/");
    }

    /** An unknown number gives the kind's wildcard type. */
    private static String typeOf(String[] types, int code, String any) {
        return code >= 0 && code < types.length ? types[code] : any;
    }
}
