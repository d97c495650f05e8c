/*
 * Rebuilds SogouMedia objects from a Parcel for Android's Parcelable machinery. The untyped
 * Creator methods delegate to typed helpers that read the fields in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.inputmethod.multimedia.SogouMedia;

public final class MediaParcelCreator implements Parcelable.Creator {

    public SogouMedia createMedia(Parcel source) {
        // The writing side must use this same order: two ints, six strings, then a double; any
        // mismatch shifts every later value.
        SogouMedia media = new SogouMedia();
        media.type = source.readInt();
        media.mimeCode = source.readInt();
        media.fileName = source.readString();
        media.filePath = source.readString();
        media.mimeType = source.readString();
        media.extraInfo = source.readString();
        media.url = source.readString();
        media.body = source.readString();
        media.sizeInBytes = source.readDouble();
        return media;
    }

    public SogouMedia[] newMediaArray(int size) {
        return new SogouMedia[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createMedia(source);
    }

    @Override
    public Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, as the Creator contract expects.
        return newMediaArray(size);
    }

}
