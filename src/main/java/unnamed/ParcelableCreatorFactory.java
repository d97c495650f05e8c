package unnamed;

import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * Helper factory for constructing a Parcelable.Creator
 * from a ParcelableCompatCreatorCallbacks instance.
 */
public class ParcelableCreatorFactory {

   /**
    * Wraps the callbacks in a new adapter on every call; nothing is cached.
    */
   public static Parcelable.Creator createParcelableCreator(
           ParcelableCompatCreatorCallbacks callbacks) {
        return new ClassLoaderCreatorAdapter(callbacks);
    }
}
