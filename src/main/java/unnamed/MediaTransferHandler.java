/*
 * Runs the steps of one SMS-to-MMS media transfer on a looper, with the MmsComposer task holding
 * all shared state. Message 0 uploads every attachment. Message 3 reports one finished upload and
 * moves it from mediaList to textMediaList. Message 4, posted once mediaList is empty, writes the
 * MMS, deletes the transferred SMS rows and tells TransferService to finish. Message 5 ends the
 * run: it sets cancelled, may post a done notice, and quits the looper, after which later messages
 * are ignored. Message 6 retries one upload.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.multimedia.SogouMedia;
import com.sohu.inputmethod.multimedia.TransferService;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.sms.InboxSmsObserver;

import java.util.ArrayList;
import java.util.Iterator;

class MediaTransferHandler extends Handler
{
    /**
     * Holds the lists, ids, context and handler that every case reads and changes.
     */
    final MmsComposer transferTask;

    MediaTransferHandler(MmsComposer mediatransfertask)
    {
        super();
        transferTask = mediatransfertask;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Once case 5 sets cancelled, all messages are dropped, so nothing queued behind it runs.
        if(!transferTask.cancelled)
        {
            Bundle bundle = message.getData();
            // the high half of "what" is a sub-code, the low half the message type
            int i = message.what & 0xffff0000;
            // Example: what 0x00020003 gives type 3, with sub-code 0x00020000 in i; only case 3
            // reads i.
            switch(message.what & 0xffff)
            {
            case 0:
            {
                // Counts the transfer start for statistics before any upload begins.
                UpgradeDictionary.StatisticsData.getInstance(transferTask.context).mmsTransferStartCount++;
                SogouMedia sogoumedia;
                // The for update runs after each body, so each attachment is uploaded with the
                // message just built for it; message doubles as the loop variable, so the incoming
                // message is no longer reachable here.
                for(Iterator iterator = transferTask.attachments.iterator(); iterator.hasNext(); MmsComposer.uploadMediaFor(transferTask, sogoumedia, message))
                {
                    sogoumedia = (SogouMedia)iterator.next();
                    // Each upload gets its own message and bundle: the serial number, sender,
                    // maxSize under media_list_size, media type, the media itself, the message
                    // item and a copy of mediaList.
                    message = transferTask.handler.obtainMessage();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("multimedia_serial_no", transferTask.serialNo);
                    bundle1.putString("multimedia_sender", transferTask.senderName);
                    bundle1.putLong("media_list_size", transferTask.maxSize);
                    bundle1.putInt("multimedia_type", transferTask.mediaType);
                    bundle1.putParcelable("sogouMedia", sogoumedia);
                    bundle1.putParcelable("sogoumessage_item", transferTask.messageItem);
                    // A new ArrayList copy, so removals from mediaList in case 3 do not change
                    // what this upload carries.
                    bundle1.putParcelableArrayList("sogoumedia_list", new ArrayList(transferTask.mediaList));
                    message.setData(bundle1);
                }
                
                break;
            }
                case 1:
                case 2:
                default:
                    break;

                case 3:
                {
                    SogouMedia sogoumedia1 = (SogouMedia)bundle.getParcelable("sogouMedia");
                    // Every sub-code takes the default path.
                    switch(i)
                    {
                        default:
                            // Holding the mediaList lock over the search, the removal and the size
                            // check makes them one step for any other code that locks the same
                            // list.
                            synchronized(transferTask.mediaList)
                            {
                                Iterator iterator1 = transferTask.mediaList.iterator();
                                SogouMedia matched = null;
                                do
                                {
                                    if(!iterator1.hasNext())
                                        break;
                                    SogouMedia sogoumedia2 = (SogouMedia)iterator1.next();
                                    // Matches by URL with surrounding spaces trimmed on both
                                    // sides; the first match wins, and a URL that is not in the
                                    // list changes nothing.
                                    if(!sogoumedia2.url.trim().equals(sogoumedia1.url.trim()))
                                        continue;
                                    matched = sogoumedia2;
                                    break;
                                } while(true);
                                if(null != matched)
                                {
                                    transferTask.mediaList.remove(matched);
                                    // The reported object, not the matched one, goes into
                                    // textMediaList, so the data that came back with the upload is
                                    // kept.
                                    transferTask.textMediaList.add(sogoumedia1);
                                    // The last finished upload triggers message 4; a repeated
                                    // report finds no match, so it cannot trigger 4 a second time.
                                    if(transferTask.mediaList.size() == 0)
                                    {
                                        transferTask.handler.sendEmptyMessage(4);
                                    }
                                }
                            }
                            break;
                    }
                    break;
                }

                case 4:
                {
                    // Attachments are cleared first. Then the message is inserted, and its
                    // addresses and parts are written under the returned URI, with textMediaList
                    // as the parts.
                    transferTask.attachments.clear();
                    ContentValues contentvalues = new ContentValues();
                    Uri uri = MmsComposer.insertMessageFor(transferTask, transferTask.messageItem, contentvalues);
                    transferTask.insertAddresses(transferTask.messageItem, uri, contentvalues);
                    transferTask.insertParts(transferTask.messageItem, uri, transferTask.textMediaList, contentvalues);
                    transferTask.pendingMedia.add(Integer.valueOf(transferTask.messageItem.getId()));
                    if(transferTask.pendingMedia.size() > 0)
                    {
                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(transferTask.context);
                        // Builds the id list for the delete: ids 12 and 15 give "(12,15,)",
                        // dropping the last character gives "(12,15)", and the selection becomes
                        // "_id in (12,15)".
                        StringBuilder stringbuilder = new StringBuilder("(");
                        for(Iterator iterator2 = transferTask.pendingMedia.iterator(); iterator2.hasNext(); stringbuilder.append(iterator2.next()).append(","));
                        stringbuilder.deleteCharAt(stringbuilder.length() - 1);
                        stringbuilder.append(")");
                        transferTask.resolver.delete(SmsUri.smsUri, (new StringBuilder("_id in ")).append(stringbuilder.toString()).toString(), null);
                        // The newest SMS id is read after the delete and saved under
                        // pref_last_sms_id_transfered_to_mms with a blocking commit.
                        int j = InboxSmsObserver.getLatestSmsId(transferTask.resolver);
                        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt(transferTask.context.getString(R.string.pref_last_sms_id_transfered_to_mms), j);
                        editor.commit();
                    }
                    UpgradeDictionary.StatisticsData.getInstance(transferTask.context).mmsTransferDoneCount++;
                    // Asks TransferService to cancel this serial number, passing transfer_res
                    // true.
                    Intent intent = new Intent(transferTask.context, TransferService.class);
                    intent.putExtra("action", "com.sohu.inputmethod.multimedia.transferservice.cancel");
                    intent.putExtra("multimedia_serial_no", transferTask.serialNo);
                    intent.putExtra("transfer_res", true);
                    transferTask.context.startService(intent);
                    break;
                }
                
                case 5:
                {
                    // A missing bundle or key counts as success, so only an explicit false skips
                    // the notice.
                    boolean transfer_res = true;
                    Bundle bundle2 = message.getData();
                    if (null != bundle2) {
                        transfer_res = bundle2.getBoolean("transfer_res", true);
                    }
                    // Set first, so any messages still queued are dropped by the check at the top.
                    transferTask.cancelled = true;
                    if(transfer_res)
                    {
                        // Tapping the notice opens the smsto: URI for the item's address.
                        Uri uri = Uri.parse((new StringBuilder("smsto:")).append(transferTask.messageItem.getAddress()).toString());
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(uri);
                        // A matching existing PendingIntent takes this intent's extras.
                        PendingIntent pendingintent = PendingIntent.getActivity(transferTask.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Ticker and body use the same text, filled with the contact name for the
                        // address and the media type string.
                        Notification notification = new Notification(R.drawable.logo_ok, transferTask.context.getString(R.string.multimedia_download_done, new Object[] {
                            TransferService.getContactsNameByNumber(transferTask.context, transferTask.messageItem.getAddress()), TransferService.getMediaTypeStringContent(transferTask.context, transferTask.mediaType)
                        }), System.currentTimeMillis());
                        // Tapping the notice removes it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.setLatestEventInfo(transferTask.context, transferTask.context.getString(R.string.multimedia_download_done_title), transferTask.context.getString(R.string.multimedia_download_done, new Object[] {
                            TransferService.getContactsNameByNumber(transferTask.context, transferTask.messageItem.getAddress()), TransferService.getMediaTypeStringContent(transferTask.context, transferTask.mediaType)
                        }), pendingintent);
                        // 3 is DEFAULT_SOUND plus DEFAULT_VIBRATE.
                        notification.defaults = 3;
                        NotificationStatus.notifyNotification((NotificationManager)transferTask.context.getSystemService("notification"), transferTask.serialNo, 6, notification);
                    }
                    // Quitting the looper stops message dispatch, so this is the last step of the
                    // transfer.
                    transferTask.looper.quit();
                    break;
                }
                case 6:
                {
                    // Retries one upload: the received bundle is put on a fresh message, because
                    // the incoming one is recycled once dispatch returns.
                    SogouMedia sogoumedia3 = (SogouMedia)bundle.getParcelable("sogouMedia");
                    message = transferTask.handler.obtainMessage();
                    message.setData(bundle);
                    MmsComposer.uploadMediaFor(transferTask, sogoumedia3, message);
                    break;
                }
            }
        }
    }
}
