/*
 * Rebuilds PixelPreference saved state from a parcel; the untyped Parcelable.Creator methods
 * delegate to typed ones that construct the state or allocate its array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.inputmethod.settings.ui.PixelPreference$SavedState;

public final class PixelPreferenceSavedStateCreator
    implements Parcelable.Creator
{

    public PixelPreferenceSavedStateCreator()
    {
    }

    public PixelPreference$SavedState createSavedState(Parcel parcel)
    {
        // Reading the parcel's fields is left to the saved state's own constructor.
        return new PixelPreference$SavedState(parcel);
    }

    public PixelPreference$SavedState[] newSavedStateArray(int i)
    {
        return new PixelPreference$SavedState[i];
    }

    public Object createFromParcel(Parcel parcelable)
    {
        return createSavedState(parcelable);
    }

    public Object[] newArray(int i)
    {
        return newSavedStateArray(i);
    }
}
