/*
 * A parcelable record for one media item: text body, image, audio or video. It carries file
 * details, a download URL and a MIME type. The five-argument constructor redirects the URL to the
 * configured server host. For types 1 to 3 it also reads a numeric "type" query value and maps it
 * to a concrete MIME type, falling back to a wildcard type when the value is missing.
 * writeToParcel fixes the field order that a reader must follow.
 */
package com.sohu.inputmethod.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.mms.ContentType;

import unnamed.MediaParcelCreator;

public class SogouMedia implements Parcelable {
	public int type;
	public String fileName;
	public String filePath;
	public String mimeType;
	public String extraInfo;
	public String url;
	public String body = null;
	public int mimeCode;
	public double sizeInBytes;
    
	public SogouMedia() {
		
	}
	
	/**
	 * Types 1, 2 and 3 dereference the URL, so it must not be null for them. mimeCode stays 0 for
	 * other types, and extraInfo and sizeInBytes are not set here.
	 */
	public SogouMedia(int t, String f, String p, String b, String u) {
		type = t;
		fileName = f;
		filePath = p;
		url = u;
		// Point the media address at the server of the base address setting
		if (url != null && InternetConnection.getServerHost() != null)
			url = url.replaceFirst("media.host.example", InternetConnection.getServerHost());
		if (t == 1 || t == 2 || t == 3) {
			// Parse the numeric "type" query parameter of the address
			int typeIndex = this.url.lastIndexOf('?');
			if (typeIndex == -1) {
				mimeCode = -1;
			} else {
				typeIndex++;
				String s = this.url.substring(typeIndex).trim();
				int typeIndex_t = s.indexOf("type");
				if (typeIndex_t == -1) {
					mimeCode = -1;
				} else {
					typeIndex_t += 4;
					s = s.substring(typeIndex_t).trim();
					typeIndex_t = s.indexOf("=");
					if (typeIndex_t == -1) {
						mimeCode = -1;
					} else {
						typeIndex_t ++;
						s = s.substring(typeIndex_t).trim();
						try {
							mimeCode = Integer.parseInt(s);
						} catch (Exception e) {
							e.printStackTrace();
							mimeCode = -1;
						}
					}
				}
			}
		}
		// Only type 0 keeps the body text; other types, and values outside 0 to 3, leave mimeType
		// null.
		switch (t) {
		case 0:
			body = b;
			mimeType = "text/plain";
			break;
		case 1:
			if (mimeCode != -1)
				mimeType = ContentType.getImageType(mimeCode);
			else 
				mimeType = "image/*";
			break;
		case 2:
			if (mimeCode != -1)
				mimeType = ContentType.getAudioType(mimeCode);
			else 
				mimeType = "audio/*";
			break;
		case 3:
			if (mimeCode != -1)
				mimeType = ContentType.getVideoType(mimeCode);
			else
				mimeType = "video/*";
			break;
		}
	}
	
	/**
	 * Adds an extension for types 0 to 2; video and other types keep the bare file name.
	 */
	public String getFullName() {
		String name = fileName;
		switch (type) {
		case 0:
			name = fileName + ".txt";
			break;
		case 1:
			name = fileName + ".png";
			break;
		case 2:
			name = fileName + ".mp3";
			break;
		}
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "type = " + type+",fileName = " + fileName + ", filePath = " + filePath + ", body = " + body; 
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(mimeCode);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(mimeType);
        dest.writeString(extraInfo);
        dest.writeString(url);
        dest.writeString(body);
        dest.writeDouble(sizeInBytes);
	}
	
    public static final Parcelable.Creator CREATOR = new MediaParcelCreator(); 
    
}
