/*
 * Recreates Gesture objects from a Parcel. readGesture reads a long id, then a byte array that
 * Gesture.deserialize decodes through a DataInputStream, and stamps the id onto the result. The id
 * must come before the bytes, in the same order the writer used. An IOException is logged and
 * yields null, so createFromParcel and arrays can hold null entries.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GestureCreator implements Parcelable.Creator {
    public Gesture readGesture(Parcel src) {
        long gestureId = src.readLong();

        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(src.createByteArray()));
        Gesture gesture = null;

        try {
            gesture = Gesture.deserialize(dataIn);
        } catch (IOException e) {
            Log.e("Gestures", "Error reading Gesture from parcel:", e);
        } finally {
            StreamUtil.closeStream(dataIn);
        }

        // The id is applied only when deserializing succeeded.
        if (gesture != null) {
            Gesture.setGestureId(gesture, gestureId);
        }

        return gesture;
    }

    public Gesture[] newGestureArray(int size) {
        return new Gesture[size];
    }

    @Override
    public Object createFromParcel(Parcel src) {
        return this.readGesture(src);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newGestureArray(size);
    }
}
