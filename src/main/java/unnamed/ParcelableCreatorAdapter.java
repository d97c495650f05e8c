/*
 * createFromParcel passes a null class loader to the callbacks, so they must work without one;
 * newArray is delegated unchanged. An instance can serve as a Parcelable's CREATOR field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * This class provides an adaptation from a
 * {@link android.support.v4.os.ParcelableCompatCreatorCallbacks} to a {@link Parcelable.Creator}.
 */
public class ParcelableCreatorAdapter<T> implements Parcelable.Creator<T> {

    final ParcelableCompatCreatorCallbacks<T> callbacks;

    public ParcelableCreatorAdapter(ParcelableCompatCreatorCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return callbacks.createFromParcel(source, null);
    }

    @Override
    public T[] newArray(int size) {
        return callbacks.newArray(size);
    }

}
