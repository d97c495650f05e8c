/*
 * Splits a message into media entries and can write a media link back into text. Tagged links for
 * audio, then image, then video are first cut out from between start and end tags held in SogouIME
 * fields. Any remaining bare or literal-wrapped links matching mediaTagPattern are then found by
 * regex. Each extracted item becomes a SogouMedia added to a caller-supplied list, and leftover
 * text becomes a final type-0 entry. The message is edited in place in one StringBuilder, so each
 * step sees only what earlier steps left. generateFromSogouMediaWithOutTag writes a link back with
 * image or audio wrappers.
 */
package com.sohu.inputmethod.multimedia;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SogouMediaUtilty {

	public static String mediaTagPattern = "(http://)?pinyin\\.cn/[123]{1}[0-9a-zA-Z]+S[0-9a-zA-Z]{8}";
	private static SogouMediaUtilty instance = null;

	/**
	 * Reads the media type from the single character right after the multimedia prefix string in
	 * tagString, then builds the entry from the first mediaTagPattern match. Returns null when
	 * that character is not a digit or is not 1 to 3, when nothing matches, or when any step
	 * throws.
	 */
	private static SogouMedia parseMedia(Context context, String tagString) {
		SogouMedia sogouMedia = null;
		int index = tagString.indexOf(context.getString(R.string.sogou_multimedia_mob));		
		try {

			String a = tagString.substring(index + context.getString(R.string.sogou_multimedia_mob).length(),
					index + context.getString(R.string.sogou_multimedia_mob).length() + 1);
			int i = Integer.parseInt(new String(a));

			if (i == 1
					|| i == 2 
					|| i == 3) {
				// 1 -->  image
				// 2 -->  audio 
				// 3 -->  video 
				Matcher matcher = Pattern.compile(mediaTagPattern).matcher(
					tagString);
				String medianame = null;
				String fullpath = null;

				while (matcher.find()) {
					switch (i) {
					case 1:
						// The double is concatenated in Double.toString form, so a random value of
						// 0.5 gives Sogou_image_5.0E8 rather than a plain integer.
						medianame = "Sogou_image_" + 1E9 * Math.random();
						fullpath = Environment.sdcardMmsPartDir + medianame;
						sogouMedia = new SogouMedia(i, medianame, fullpath, null, matcher.group());
						break;
					case 2:
						medianame = "Sogou_audio_" + 1E9 * Math.random();
						fullpath = Environment.sdcardMmsPartDir + medianame;
						sogouMedia = new SogouMedia(i, medianame, fullpath, null, matcher.group());
						break;						
					case 3:
						medianame = "Sogou_video_" + 1E9 * Math.random();
						fullpath = Environment.sdcardMmsPartDir + medianame;
						sogouMedia = new SogouMedia(i, medianame, fullpath, null, matcher.group());
						break;
					default:
						return null;
					}
					// Leaves the loop after the first match, so later links in tagString are
					// ignored.
					break;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
		
		return sogouMedia;
	}

	/**
	 * Extracts the first media of the given type that is enclosed in its tags.
	 * @return true if a media was extracted or the tags had to be initialized, false otherwise
	 */
	private static boolean extractMediaOfType(Context context, 
			StringBuilder strBuilder, int type,
			List sogouMediaList, boolean checkLocalPolicy) {
		boolean mediaFound = false;
		
		String audioTagStart, audioTagEnd;
		
		String mediaName;

		// Each type reads its own start and end tag pair from SogouIME static fields; any other
		// type returns false at once.
		switch (type) {
		case 2:
			audioTagStart = com.evrovan.inputmethod.mi.SogouIME.audioTagStart;
			audioTagEnd = com.evrovan.inputmethod.mi.SogouIME.audioTagEnd;
			mediaName = "Sogou_audio_" + Math.random()*1e9;
			break;
		case 1:
			audioTagStart = com.evrovan.inputmethod.mi.SogouIME.dataDirectory;
			audioTagEnd = com.evrovan.inputmethod.mi.SogouIME.bihuaKeyword;
			mediaName = "Sogou_image_" + Math.random()*1e9;
			break;
		case 3:
			audioTagStart = com.evrovan.inputmethod.mi.SogouIME.enKeyword;
			audioTagEnd = com.evrovan.inputmethod.mi.SogouIME.enPredKeyword;
			mediaName = "Sogou_video_" + Math.random()*1e9;
			break;
		default:
			return mediaFound;
		}
		
		// When either tag is still null, the tags are initialised and true is returned so the
		// caller's loop tries again.
		if (audioTagStart != null && audioTagEnd != null) {
			int i = strBuilder.indexOf(audioTagStart);
			if (i != -1) {
				// The end tag is searched for only after the start tag, so the substring is
				// exactly the content between the pair.
				int j = strBuilder.indexOf(audioTagEnd, i
						+ audioTagStart.length());
				if (j != -1) {
					String tagString = strBuilder.substring(i
							+ audioTagStart.length(), j);
					// Only the first start tag is examined; if its content begins with neither
					// prefix string, nothing is removed and false ends the caller's loop.
					if (tagString
							.startsWith(context.getString(R.string.sogou_multimedia_mob_http))
							|| tagString
									.startsWith(context.getString(R.string.sogou_multimedia_mob))) {
						if (checkLocalPolicy) {
							addLocalMedias(sogouMediaList, type, tagString);
						} else {
							sogouMediaList.add(new SogouMedia(type, mediaName, Environment.sdcardMmsPartDir
								+ mediaName, null, tagString));
						}
						// Removing the whole span, tags included, lets the next call find the
						// following pair.
						strBuilder.delete(i, j + audioTagEnd.length());
						mediaFound = true;
					}
				}
			}
		} else {
			SogouIME.initSogouMediaTags(context);
			mediaFound = true;
		}
		
		return mediaFound;
	}
	
	/**
	 * Removes every mediaTagPattern link from the builder, including an optional audio or image
	 * start literal before it and end literal after it. Adds an entry for each link that
	 * parseMedia accepts, and always returns true.
	 */
	private static boolean extractAllMedia(Context context, 
			StringBuilder strBuilder, List sogouMediaList, boolean checkLocalPolicy) {
		String audioTagStart, imageTagStart,
			audioTagEnd, imageTagEnd;
		
		audioTagStart = context.getString(R.string.multimedia_literal_audio_start_sms);
		imageTagStart = context.getString(R.string.multimedia_literal_image_start_sms);
		audioTagEnd = context.getString(R.string.multimedia_literal_audio_end_sms);
		imageTagEnd = context.getString(R.string.multimedia_literal_image_end_sms);
		
		String fullPathPrefix = mediaTagPattern;
		
		// media links, optionally wrapped in the audio or image literals
		String fullPathRegExp = 
			"((" + audioTagStart + "|" + imageTagStart + ")" + "\\s*)?" 
			+ fullPathPrefix
			+ "(" + "\\s*(" + audioTagEnd + "|" + imageTagEnd + "))?";
		// The literal strings are inserted unescaped, so any regex metacharacters in them act as
		// pattern syntax.
		Matcher m = Pattern.compile(fullPathRegExp).matcher(strBuilder);
		while (m.find()) {
			int i = m.start();
			int j = m.end();
			String fullPath = m.group();
			// The whole match, literals included, goes to parseMedia, which finds the prefix
			// inside it.
			SogouMedia sogouMedia = parseMedia(context, fullPath);
			if (sogouMedia != null) {
				sogouMediaList.add(sogouMedia);
			}
			
			// A match is deleted even when parseMedia rejected it. Resetting on the edited builder
			// restarts the search from the start, because the deletion shifts every later
			// position.
			m.reset(strBuilder.delete(i, j));
		}
		return true;
	}
	
	public static void addLocalMedias(List sogouMediaList, int type, String tagString) {
		
	}
	
	/**
	 * Appends the media url, wrapped in the SMS start and end literals when goWithYoushu is set,
	 * otherwise formatted through the literal resource with a trailing space. Only types 1 and 2
	 * are written; other types, a null media or a null builder append nothing.
	 */
	public static void generateFromSogouMediaWithOutTag(Context context, SogouMedia media, StringBuilder strBuilder,
			boolean goWithYoushu) {
		if (media != null 
		&& strBuilder != null) {
			if (goWithYoushu) {
				switch(media.type) {
				case 1:
					strBuilder.append(context.getString(R.string.multimedia_literal_image_start_sms)).
					append(media.url).append(context.getString(R.string.multimedia_literal_image_end_sms));
					break;
				case 2:
					strBuilder.append(context.getString(R.string.multimedia_literal_audio_start_sms)).
					append(media.url).append(context.getString(R.string.multimedia_literal_audio_end_sms));
					break;
				default:
					break;
				}
			} else {
				switch(media.type) {
				case 1:
					strBuilder.append(context.getString(R.string.multimedia_literal_image, media.url + " "));
					break;
				case 2:
					strBuilder.append(context.getString(R.string.multimedia_literal_audio, media.url + " "));
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	public static boolean replaceSogouMediaWithRealMedia(Context context, String message, List sogouMediaList) {
		return replaceSogouMediaWithRealMediaCheckLocal(context, message, sogouMediaList, false);
	}
	
	/**
	 * Clears sogouMediaList, fills it with the media found in message and returns true when at
	 * least one was found. Tagged audio, image and video are taken in that order, each until none
	 * is left, before the regex pass picks up bare links.
	 */
	public static boolean replaceSogouMediaWithRealMediaCheckLocal(Context context, String message, List sogouMediaList, boolean checkLocalStrategy) {
		boolean mediaProcessed = false;
		
		if (!TextUtils.isEmpty(message) && sogouMediaList != null && context != null) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(message);
			sogouMediaList.clear();
			
			while(extractMediaOfType(context, strBuilder, 2, sogouMediaList, checkLocalStrategy)) {};
			while(extractMediaOfType(context, strBuilder, 1, sogouMediaList, checkLocalStrategy)) {};
			while(extractMediaOfType(context, strBuilder, 3, sogouMediaList, checkLocalStrategy)) {};
			extractAllMedia(context, strBuilder, sogouMediaList, checkLocalStrategy);

			if (sogouMediaList.size() > 0) {
				mediaProcessed = true;
				// Leftover text is added last as a type-0 entry named by the current time; it is
				// skipped when empty, and the list stays empty when no media were found.
				if (strBuilder.length() > 0) {
					String timeStamp = String.valueOf(System.currentTimeMillis());
					sogouMediaList.add(new SogouMedia(0, timeStamp, null, strBuilder.toString(), null));
				}
			}
		}
		
		return mediaProcessed;	
	}
	
}
