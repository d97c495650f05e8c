/*
 * Adapts two-argument parcel creator callbacks to the platform's ClassLoaderCreator, so a Parcel
 * can rebuild objects with or without a class loader; every method forwards to the wrapped
 * callbacks and adds nothing of its own.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * A {@link android.os.Parcelable.ClassLoaderCreator ClassLoaderCreator}
 * that wraps a {@link ParcelableCompatCreatorCallbacks android.support.v4.os.ParcelableCompatCreatorCallbacks}.
 */
class ClassLoaderCreatorAdapter implements Parcelable.ClassLoaderCreator {
    private final ParcelableCompatCreatorCallbacks callbacks;

    public ClassLoaderCreatorAdapter(ParcelableCompatCreatorCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        // A null loader is passed on, and the callbacks decide what it means.
        return callbacks.createFromParcel(source, null);
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        return callbacks.createFromParcel(source, loader);
    }

    @Override
    public Object[] newArray(int size) {
        return callbacks.newArray(size);
    }
}
