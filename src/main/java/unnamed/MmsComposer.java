/*
 * Thread that writes a received multimedia message into the device MMS inbox. run prepares a
 * looper, copies type 0 items into textMediaList and removes the last of them from mediaList,
 * collects the other items into attachments with a type bit mask, then sends message 0 to its
 * MediaTransferHandler. The static helpers give that handler access to the private steps:
 * insertMessage writes the inbox header row, insertAddresses adds two address rows, insertParts
 * stores each media part plus a generated SMIL part, and uploadMedia queues a MediaDownloadTask on
 * BackgroundService. insertAddresses and insertParts take the Uri returned by insertMessage, so
 * the header row must be written first.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.mms.dom.smil.parser.SmilXmlSerializer;
import com.sohu.inputmethod.multimedia.SogouMedia;
import com.sohu.inputmethod.multimedia.TransferService;
import com.sohu.inputmethod.sms.SmilHelper;
import com.sohu.inputmethod.sms.SogouMessageItem;
import com.sohu.inputmethod.sms.SogouPduHeaders;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.smil.SMILDocument;

public class MmsComposer extends Thread implements Request.NotifyListener{
	/**
	 * Bit mask of attachment kinds built in run: 1, 2 and 4 for types 1, 2 and 3.
	 */
	int mediaType = 0;
	List attachments;
	long maxSize;
    Context context;
    ContentResolver resolver;
    SogouMessageItem messageItem;
    /**
     * Every type 0 item of mediaList, in list order.
     */
    List textMediaList;
    private TelephonyManager telephony;
    public String serialNo;
    List mediaList;
    ArrayList pendingMedia;
    public Handler handler;
    Looper looper;
    public boolean cancelled = false;
    String senderName;
    
    public MmsComposer(Context context, TelephonyManager tm, String serialNo, SogouMessageItem item, List list, long maxSize) {
        this.maxSize = maxSize;
        this.context = context;
        resolver = context.getContentResolver();
        telephony = tm;
        this.serialNo = serialNo;
        messageItem = item;
        mediaList = list;
        senderName = TransferService.getContactsNameByNumber(this.context, messageItem.getAddress());
        textMediaList = new ArrayList();
        pendingMedia = new ArrayList();
        cancelled = false;
    }

    private Uri insertMessage(SogouMessageItem item, ContentValues values) {
        // The caller's ContentValues is reused, so it is cleared before the header fields are
        // added.
        values.clear();
        try {
            // The subject's bytes in the platform default charset are reinterpreted as ISO-8859-1,
            // so each byte becomes exactly one char in the stored string.
            values.put("sub", new String(context.getString(R.string.multimedia_subject).getBytes(), "iso-8859-1"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        values.put("sub_cs", 106);
        values.put("m_type", 132);
        values.put("ct_t", "application/vnd.wap.multipart.related");
        // The date column is in seconds, hence the division; e.g. 5000 ms becomes 5.
        values.put("date", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("m_cls", "personal");
        values.put("pri", 129);
        // The transaction id is "T" followed by the current time in hex, turned into a string by
        // SogouPduHeaders.toIsoString.
        values.put("tr_id", SogouPduHeaders.toIsoString(("T" + Long.toHexString(System.currentTimeMillis())).getBytes()));
        values.put("thread_id", item.getThreadId());
        values.put("d_rpt", 129);
        // The returned Uri identifies the new row; insertAddresses and insertParts parse its id to
        // build their child URIs.
        return resolver.insert(MmsInboxUri.inboxUri, values);
    }

    // entry point for the looper's handler
    static Uri insertMessageFor(MmsComposer composer, SogouMessageItem item, ContentValues values) {
        return composer.insertMessage(item, values);
    }

    private void uploadMedia(SogouMedia media, Message msg) {
        Request mediaRequest = Request.Builder.build(176, null, null, null, new MediaDownloadTask(context, media, msg), null, this, false);
        // While BackgroundService reports running type 5 the request is neither marked ready nor
        // queued, and unlike MediaTransferThread the looper keeps running.
        if (BackgroundService.getInstance(context).getBackgroundRunningRequestType() != 5) {
        	mediaRequest.setReady(true);
            BackgroundService.getInstance(context).addRequest(mediaRequest);
        }
    }
    
    final void insertAddresses(SogouMessageItem item, Uri uri, ContentValues values) {
        // The row id is cast to int and used to build baseUri/<id>/addr.
        int id = (int) ContentUris.parseId(uri);
        values.clear();
        Uri addressUri = Uri.withAppendedPath(MmsPartUris.baseUri, id + "/addr");
        values.put("charset", 106);
        // Two rows are written: the message's address with type 137 and the phone's own line
        // number with type 151.
        values.put("type", 137);
        values.put("address", item.getAddress());
        resolver.insert(addressUri, values);
        values.clear();
        values.put("charset", 106);
        values.put("type", 151);
        values.put("address", telephony.getLine1Number());
        resolver.insert(addressUri, values);
    }
    
    final void insertParts(SogouMessageItem item, Uri uri, List mediaList, ContentValues values) {
        values.clear();
        int id = (int) ContentUris.parseId(uri);

        Uri partUri = Uri.withAppendedPath(MmsPartUris.baseUri, id + "/part");
        SogouMedia txtMedia;
        // Each item of the given list gets one part row with seq 0; the content id wraps the file
        // name in angle brackets, e.g. a.jpg becomes <a.jpg>.
        for (Iterator it = mediaList.iterator(); it.hasNext();) {
            txtMedia = (SogouMedia) it.next();
            values.clear();
            values.put("ct", txtMedia.mimeType);
            values.put("seq", 0);
            values.put("cid", '<' + txtMedia.fileName + '>');
            values.put("cl", txtMedia.getFullName());
            values.put("name", txtMedia.getFullName());
            // Text items carry their body inline with chset 106 and need no second step.
            if (txtMedia.type == 0) {
                values.put("text", txtMedia.body);
                values.put("chset", 106);
            }
            Uri uri1 = resolver.insert(partUri, values);
            // Other items are first inserted without data, then the returned part Uri is updated
            // with _data set to the file path.
            if (txtMedia.type != 0) {
                values.clear();
                values.put("_data", txtMedia.filePath);
                values.put("ct", txtMedia.mimeType);
                values.put("cid", '<' + txtMedia.fileName + '>');
                values.put("cl", txtMedia.getFullName());
                values.put("name", txtMedia.getFullName());
                resolver.update(uri1, values, null, null);
            }
        }

        values.clear();
        values.put("ct", "application/smil");
        values.put("seq", -1);
        // A last part with seq -1 holds the SMIL layout built from the same list, serialized and
        // turned into text with the platform default charset.
        SMILDocument doc = SmilHelper.createSmilDocument(mediaList);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        SmilXmlSerializer.serialize(doc, bao);
        String smil = bao.toString();
        values.put("name", "smil.xml");
        values.put("cl", "smil.xml");
        values.put("cid", "<smil>");
        values.put("text", smil);
        resolver.insert(partUri, values);
    }

    // entry point for the looper's handler
    static void uploadMediaFor(MmsComposer composer, SogouMedia media, Message msg) {
        composer.uploadMedia(media, msg);
    }
    
    @Override
    public void notifyRequestFinish(Request request) {
    }
    
    @Override
    public void run() {
        super.run();
        Looper.prepare();
        looper = Looper.myLooper();
        if (looper == null) {
            return;
        }
        // The handler binds to this thread's looper, so message 0 sent below is handled on this
        // thread once the loop starts.
        handler = new MediaTransferHandler(this);
        if (messageItem == null || mediaList == null) {
            // Missing input quits the looper before it starts, so run returns without sending
            // message 0.
            looper.quit();
        }
        else {
            attachments = new ArrayList();
            SogouMedia textMedia = null;
            for (Iterator it = mediaList.iterator(); it.hasNext();) {
                SogouMedia sm = (SogouMedia) it.next();
                // Type 0 items go to textMediaList and never to attachments, so the case 0 branch
                // below is never reached.
                if (sm.type == 0) {
                    textMediaList.add(sm);
                    textMedia = sm;
                    continue;
                }
                switch (sm.type) {
                case 0:
                    continue;
                case 1:
                	mediaType = mediaType | 1;
                	break;
                case 2:                	
                	mediaType = mediaType | 2;
                	break;
                case 3:
                	mediaType = mediaType | 4;
                	break;
                default:
                    break;
                }
                attachments.add(sm);
            }
            // Only the last text item is removed from mediaList; with two text items the first one
            // stays in it.
            if (textMedia != null) {
                mediaList.remove(textMedia);
            }
            // Message 0 is queued before Looper.loop and is the first message the handler
            // processes.
            handler.sendEmptyMessage(0);
        }
        // Runs until looper is quit; with missing input it was already quit and returns at once.
        Looper.loop();
    }

}
