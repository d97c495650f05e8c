/*
 * Rebuilds a SogouMessageItem from a parcel by reading fourteen values in a fixed order and
 * passing each to its static setter; the untyped Parcelable.Creator methods delegate to the typed
 * ones.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.inputmethod.sms.SogouMessageItem;

public final class SogouMessageItemCreator
    implements Parcelable.Creator
{

    public SogouMessageItemCreator()
    {
    }

    public SogouMessageItem createMessageItem(Parcel parcel)
    {
        // The parcel is read strictly in sequence, so this order and these types (ten ints, three
        // strings, one long) must match how the item was written, or every later field shifts.
        SogouMessageItem sogoumessageitem = new SogouMessageItem();
        SogouMessageItem.setMessageId(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setThreadId(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setMessageType(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setAddress(sogoumessageitem, parcel.readString());
        SogouMessageItem.setDate(sogoumessageitem, parcel.readLong());
        SogouMessageItem.setReadFlag(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setStatus(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setProtocol(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setPersonId(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setBody(sogoumessageitem, parcel.readString());
        SogouMessageItem.setServiceCenter(sogoumessageitem, parcel.readString());
        // Locked travels as an int: any nonzero value means true.
        SogouMessageItem.setLocked(sogoumessageitem, parcel.readInt() != 0);
        SogouMessageItem.setErrorCode(sogoumessageitem, parcel.readInt());
        SogouMessageItem.setSubscriptionId(sogoumessageitem, parcel.readInt());
        return sogoumessageitem;
    }

    public SogouMessageItem[] newMessageItemArray(int i)
    {
        return new SogouMessageItem[i];
    }

    public Object createFromParcel(Parcel parcel)
    {
        return createMessageItem(parcel);
    }

    public Object[] newArray(int i)
    {
        return newMessageItemArray(i);
    }
}
