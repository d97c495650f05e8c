package com.sohu.inputmethod.multimedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.IMEFunctionCandidateView;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.ShowIme;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.InternetConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import stubs.server.StandInServer;

/**
 * Multimedia messages as a user has them, with the stand-in server (stubs/server) on a loopback
 * port: a picture or a recording sent from the selecter that the function bar's multimedia cell
 * opens becomes a short link in the editor; a text message carrying such a link becomes a
 * multimedia message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MultimediaMessagesTest.RealTabHost.class, MultimediaMessagesTest.RealTabSpec.class})
public class MultimediaMessagesTest {
    /** The platform's own TabHost, which keeps its tab views (Robolectric's stand-in has none). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Like RealTabHost, this is an empty shadow registered in the class's Config in place of
    // Robolectric's own for TabSpec, so the platform's TabSpec methods run unchanged.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // JUnit gives each test a fresh folder and deletes it afterwards, so the server store and the
    // media directories never carry files from one test to the next.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private Application app;
    private SogouIME ime;
    private EditText editor;
    // One instance per service class name, kept across settle calls, so a second start of the same
    // service reaches the object built for the first, as on a device.
    private final Map<String, Service> services = new HashMap<String, Service>();

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the port to the server, so the base URL is always read back from it. The
        // store is a new folder per test, so earlier uploads never count.
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        // Set before the input method starts, so every request the app builds goes to this
        // server's base URL.
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance fields of both singletons makes initInstance below build
        // fresh ones for this test's Application and not reuse objects bound to an earlier test's.
        for (Class<?> c : new Class<?>[] {Environment.class, BackgroundService.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Environment.initInstance(app);
        // The media directories point into the temporary folder, each with a trailing slash
        // because they are used as path prefixes.
        Environment.sdcardImageDir = tmp.newFolder("image").getPath() + "/";
        Environment.sdcardAudioDir = tmp.newFolder("audio").getPath() + "/";
        Environment.sdcardMmsPartDir = tmp.newFolder("mms_part").getPath() + "/";
        // The candidate list is static and would otherwise keep entries from the previous test,
        // which would break the isEmpty check after a failed send.
        SogouIME.candidateList.clear();

        // the input method on an editor, as README's ShowIme starts it
        ShowIme.Host host = ShowIme.Host.start();
        // Each test works on this input method and editor pair, and the helpers read the editor's
        // text to see what was committed.
        ime = host.ime;
        editor = host.editor;
    }

    @After
    public void tearDown() {
        // The audio source is static in ShadowAudioRecord; clearing it keeps the tone set by the
        // recording test from feeding later tests.
        ShadowAudioRecord.clearSource();
        server.stop();
        // Removed so a later test never inherits the base URL of a server that has stopped.
        System.clearProperty(InternetConnection.BASE_URL_KEY);
    }

    /** Runs the main thread and the services started, until done or about 10 s have passed. */
    private void settle(BooleanSupplier done) throws Exception {
        // 500 rounds, each with a 20 ms sleep, give roughly 10 s. The condition is tested before
        // each round, so a condition already true costs nothing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Robolectric only records startService calls, so every queued intent is drained here
            // and delivered by hand; services started from inside onStartCommand are picked up in
            // the same loop.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    // A service is built and created only on its first start; later intents for
                    // the same class go to the stored instance.
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
                }
                // Flags 0 and startId 1 are passed on every call, so the tests never rely on start
                // ids increasing.
                services.get(name).onStartCommand(intent, 0, 1);
            }
            // The sleep leaves time for work on background threads, such as uploads to the server,
            // to finish between rounds.
            Thread.sleep(20);
        }
        // A final idle runs whatever the last round posted, even when the loop ended because time
        // ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap on the multimedia cell, the third of six, of the function bar that the candidate bar
     * shows while nothing is typed, laid out at the screen's width and drawn.
     */
    private MultiMediaSelecter openSelecter() {
        // The container's parent is measured at the full screen width with unbounded height, so
        // the function bar gets real cell sizes before any touch is dispatched.
        View area = (View) SogouIME.getCandidateContainer(ime).getParent();
        area.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        area.layout(0, 0, area.getMeasuredWidth(), area.getMeasuredHeight());
        IMEFunctionCandidateView bar = SogouIME.getCandidateContainer(ime).getFunctionView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Drawing into a bitmap of the bar's own size runs the bar's draw path, which the touch
        // handling below depends on to find its cells.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Six equal cells put the third between 2/6 and 3/6 of the width; its centre is 5/12. For
        // a 720 px bar that is x = 300, with y at half the height.
        float x = bar.getWidth() * 5 / 12f;
        // A down and an up event 50 ms apart at the same point make a tap; the only check is that
        // the bar then starts the selecter activity.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiMediaSelecter.class.getName(), started.getComponent().getClassName());
        // The intent the bar started is used as recorded, so the selecter sees exactly the extras
        // the bar put in; setup takes it through create, start and resume.
        ActivityController<MultiMediaSelecter> controller = Robolectric.buildActivity(MultiMediaSelecter.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private byte[] get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** What the server keeps under a short link: its path on the server's base address. */
    private byte[] mediaOf(String shortLink) throws Exception {
        return get(server.getBaseUrl() + shortLink.substring(shortLink.indexOf("pinyin.cn/") + 10));
    }

    /** A picture picked in the selecter and sent in its original size; the text it puts in the editor. */
    private String sendPicture(String name, int colour) throws Exception {
        File picture = tmp.newFile(name);
        // A 64 by 48 PNG of one colour: different colours give files with different bytes, so two
        // sends get two different links.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor's text is recorded first, so only the text this send adds is checked, even
        // after earlier sends.
        String before = editor.getText().toString();
        MultiMediaSelecter selecter = openSelecter();
        // the picture page's failure notice (the recording page has one too)
        View page = selecter.findViewById(R.id.ll_choose_image);
        // The walk goes up from the picture button to the first ancestor that holds an upload_fail
        // view; searching the whole selecter could return the recording page's notice instead.
        while (page.findViewById(R.id.upload_fail) == null) {
            page = (View) page.getParent();
        }
        View failed = page.findViewById(R.id.upload_fail);

        // The button opens the system picker for a result; the picked file comes back through
        // receiveResult as a file URI, with no real gallery involved.
        selecter.findViewById(R.id.ll_choose_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(selecter).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(selecter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        // The notice must be hidden before the size is chosen, so any later showing of it comes
        // from this send.
        assertFalse(failed.isShown());
        // the size chosen: the original
        ImageSendView.getSizePopupOf(ImageSendView.currentInstance).getContentView().findViewById(R.id.TVSize1).performClick();
        // The wait ends on either outcome, the editor changing or the failure notice showing, so a
        // failed upload returns at once instead of taking the full 10 s.
        settle(() -> !editor.getText().toString().equals(before) || failed.isShown());
        // null tells the caller that the upload failed; on that path the editor has not been
        // checked or changed.
        if (failed.isShown()) {
            return null;
        }

        // The link is appended: everything already in the editor stays as a prefix.
        assertTrue(editor.getText().toString().startsWith(before));
        String link = editor.getText().toString().substring(before.length());
        Matcher url = Pattern.compile(SogouMediaUtilty.mediaTagPattern).matcher(link);
        assertTrue(link, url.find());
        // The whole added text must be exactly "Picture: ", the link and one space, with nothing
        // else around the match.
        assertEquals("Picture: " + url.group() + " ", link);
        // Because the original size was chosen, the server must hold the file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), mediaOf(url.group()));
        return link;
    }

    /** A big picture hides the reduced sizes that stay over 1 MB; a small one picked next offers them again. */
    @Test
    public void reducedSizesHiddenForABigPictureComeBackForASmallOne() throws Exception {
        MultiMediaSelecter selecter = openSelecter();
        File big = tmp.newFile("big.png");
        // 5 << 20 is 5,242,880 bytes of zeros and 1 << 10 is 1,024 bytes; only the file size
        // matters here, so neither is a real image.
        Files.write(big.toPath(), new byte[5 << 20]);
        File small = tmp.newFile("small.png");
        Files.write(small.toPath(), new byte[1 << 10]);
        for (File picture : new File[] {big, small}) {
            selecter.findViewById(R.id.ll_choose_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult pick = shadowOf(selecter).getNextStartedActivityForResult();
            shadowOf(selecter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            shadowOf(Looper.getMainLooper()).idle();
            View sizes = ImageSendView.getSizePopupOf(ImageSendView.currentInstance).getContentView();
            // TVSize2 is gone for the 5 MB file and back for the 1 KB one picked next, while
            // TVSize3 stays visible for both.
            assertEquals(picture == big ? View.GONE : View.VISIBLE, sizes.findViewById(R.id.TVSize2).getVisibility());
            assertEquals(View.VISIBLE, sizes.findViewById(R.id.TVSize3).getVisibility());
            // the size popup left without a choice
            ImageSendView.getSizePopupOf(ImageSendView.currentInstance).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void picturesPickedFromTheFunctionBarGoUpAndTheirLinksIntoTheEditor() throws Exception {
        String first = sendPicture("beach.png", 0xff3388cc);
        String second = sendPicture("forest.png", 0xff338833);
        // Both sends must succeed and get distinct links, and the editor then holds exactly both
        // added texts in order.
        assertTrue(first != null && second != null && !first.equals(second));
        assertEquals(first + second, editor.getText().toString());

        // with the server gone the selecter tells of the failure and nothing reaches the editor
        server.stop();
        // After the server stops, sendPicture returns null because the failure notice showed, the
        // editor keeps its text and no candidates are added.
        assertEquals(null, sendPicture("lake.png", 0xff3333cc));
        assertEquals(first + second, editor.getText().toString());
        assertTrue(SogouIME.candidateList.isEmpty());
    }

    @Test
    public void recordedClipIsSpeexEncodedUploadedAndItsLinkCommitted() throws Exception {
        // the microphone hears a 440 Hz tone
        final byte[] tone = new byte[32000];
        // Native byte order matches how the shadow hands bytes to the recorder as 16-bit samples.
        ByteBuffer samples = ByteBuffer.wrap(tone).order(ByteOrder.nativeOrder());
        for (int i = 0; i < tone.length / 2; i++) {
            // 16,000 samples at 16,000 per second make one second of a 440 Hz sine at amplitude
            // 8000, well inside the 16-bit range.
            samples.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The 5 ms pause per read paces the recording, so it lasts over several settle
                // rounds instead of filling at once; an interrupt ends the read with 0 bytes.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                // position keeps counting across reads and is taken modulo 32,000, so the tone
                // repeats for as long as recording goes on.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = tone[position++ % tone.length];
                }
                return size;
            }
        });
        openSelecter();
        // The view is taken right after the selecter opens, so the same instance is asked for its
        // byte count and file paths after recording.
        AudioSendView view = AudioSendView.instance;

        MultiMediaSelecter.instance.findViewById(R.id.voice_button).performClick();
        // The first click starts recording and the wait lasts until at least 32,000 bytes, one
        // full pass of the tone, are written; the second click stops recording and sends.
        settle(() -> AudioSendView.getBytesWritten(view) >= 32000);
        MultiMediaSelecter.instance.findViewById(R.id.voice_button).performClick();
        settle(() -> editor.length() > 0);

        // The whole editor text must be "Voice: ", one link of the form shown and one trailing
        // space.
        Matcher link = Pattern.compile("^Voice: (http://pinyin\\.cn/2\\w+S\\w{8}) $").matcher(editor.getText());
        assertTrue(editor.getText().toString(), link.find());
        byte[] pcm = Files.readAllBytes(new File(AudioSendView.getFilePath(view)).toPath());
        byte[] sent = mediaOf(link.group(1));
        assertArrayEquals(Files.readAllBytes(new File(AudioSendView.getCompressPath(view)).toPath()), sent);
        // The uploaded bytes equal the compressed file and must be under one eighth of the raw
        // recording. For example, 40,000 bytes of PCM must compress to fewer than 5,000 bytes.
        assertTrue(sent.length + " of " + pcm.length, sent.length > 0 && sent.length < pcm.length / 8);
    }

    @Test
    public void receivedShortLinkBecomesAnMmsWithItsPart() throws Exception {
        // One provider instance is registered for "sms" here and again for "mms" below, so both
        // authorities share one database that the test reads directly.
        Telephony telephony = Robolectric.setupContentProvider(Telephony.class, "sms");
        ShadowContentResolver.registerProviderInternal("mms", telephony);
        byte[] picture = "a picture's bytes".getBytes(StandardCharsets.UTF_8);
        // The link is made by posting to the server the way the app uploads, so the message points
        // at a file that really exists.
        String link = upload(picture, "1", "sunset.png");
        // the user lets the input method read messages; it watches them from its start
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ime.onDestroy();
        ime = Robolectric.buildService(SogouIME.class).create().get();

        ContentValues sms = new ContentValues();
        sms.put("address", "13800138000");
        sms.put("thread_id", 7);
        sms.put("date", System.currentTimeMillis());
        sms.put("body", "Look: " + link);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // the first one asks about automatic download: download now, then yes
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog setUp = ShadowAlertDialog.getLatestAlertDialog();
        // On the first dialog the negative button is the download-now choice; it must lead to a
        // second, separate dialog that is showing.
        setUp.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download != setUp && download.isShowing());
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download is finished once a notification with tag "1" and id 6 is posted.
        settle(() -> shadowOf(notifications).getNotification("1", 6) != null);
        assertNotNull("no download-done notice", shadowOf(notifications).getNotification("1", 6));

        SQLiteDatabase db = Telephony.db;
        // The MMS made from the text message must be in msg_box 1 and keep the SMS's thread_id of
        // 7.
        try (Cursor pdu = db.rawQuery("SELECT _id, msg_box, thread_id FROM pdu", null)) {
            assertTrue(pdu.moveToFirst());
            assertEquals(1, pdu.getInt(1));
            assertEquals(7, pdu.getInt(2));
            long id = pdu.getLong(0);
            // The sender is looked up in addr by the message's id, and it must be the SMS's
            // address.
            try (Cursor sender = db.rawQuery("SELECT address FROM addr WHERE msg_id = ? AND type = 137", new String[] {"" + id})) {
                assertTrue(sender.moveToFirst());
                assertEquals("13800138000", sender.getString(0));
            }
            // The message needs both an image part and a SMIL part: the image part's file must
            // hold the uploaded bytes, and the SMIL text must have an img tag whose src is the
            // image part's name.
            try (Cursor image = db.rawQuery("SELECT _data, name FROM part WHERE mid = ? AND ct LIKE 'image/%'", new String[] {"" + id});
                    Cursor smil = db.rawQuery("SELECT text FROM part WHERE mid = ? AND ct = 'application/smil'", new String[] {"" + id})) {
                assertTrue(image.moveToFirst() && smil.moveToFirst());
                assertArrayEquals(picture, Files.readAllBytes(new File(image.getString(0)).toPath()));
                assertTrue(smil.getString(0), Pattern.compile("<img [^>]*src=\"" + Pattern.quote(image.getString(1)) + "\"").matcher(smil.getString(0)).find());
            }
        }
        // the text message itself is gone
        try (Cursor left = db.rawQuery("SELECT _id FROM sms", null)) {
            // The sms table is empty, so turning the message into an MMS deleted the original text
            // message.
            assertFalse(left.moveToFirst());
        }
    }

    @Test
    public void firstMultimediaNoticeOpensItsSettingsAndLeavingThemStartsTheDownload() throws Exception {
        // the notice of a first multimedia message, as TransferService's notification sends it
        app.sendBroadcast(new Intent(app, MultiMediaTransferReceiver.class).setAction("com.sohu.inputmethod.sms.new")
                .putExtra("multimedia_serial_no", "1").putExtra("multimedia_sender", "13800138000").putExtra("multimedia_type", 1));
        // Running the main looper delivers the broadcast to the receiver, which should then show a
        // dialog; its positive button opens the settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<MultimediaSettingActivity> controller = Robolectric.buildActivity(MultimediaSettingActivity.class, started).setup();
        MultimediaSettingActivity screen = controller.get();
        String limitKey = app.getString(R.string.pref_multimedia_auto_download_limit);
        // the GPRS limit shows only while GPRS download is on: a tap on the GPRS row
        assertEquals(null, screen.findPreference(limitKey));
        // Before the tap the limit preference is not there. A click on list position 1, the GPRS
        // row, must add it.
        screen.getListView().performItemClick(null, 1, 0);
        assertNotNull(screen.findPreference(limitKey));
        // Pausing and stopping the screen is how the user leaves it; this must save the settings,
        // show the toast and finish the activity.
        controller.pause().stop();

        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // on mobile data, the message within the limit: its download starts
        Intent service;
        // Other services may have been started first, so started intents are taken from the queue
        // until a TransferService one turns up or the queue is empty.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(TransferService.class.getName()));
        assertNotNull("no download started", service);
        // The download that starts is for the serial number carried by the broadcast's notice.
        assertEquals("1", service.getStringExtra("multimedia_serial_no"));
    }

    /** A file sent to the server as the app sends it; its short link. */
    private String upload(byte[] file, String type, String name) throws Exception {
        // nanoTime makes a boundary that is very unlikely to appear in the file's bytes, which
        // would otherwise break the form.
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Three form parts in order, filetype, filename, then the file itself with its filename;
        // the body then ends with the closing boundary.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"filetype\"\r\n\r\n" + type + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"filename\"\r\n\r\n" + name + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(file);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "multimedia/upload").openConnection();
        // Enabling output makes HttpURLConnection send a POST with this body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        // The short link is read out of the <shorturl> element of the server's reply; with no such
        // element the assertion fails.
        Matcher m = Pattern.compile("<shorturl>(.*)</shorturl>").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * The platform's SMS and MMS provider (content://sms, content://mms), as far as the app uses
     * it: messages, MMS addresses and parts in one SQLite database.
     */
    public static class Telephony extends ContentProvider {
        /**
         * Static so the test can query the tables directly. Each onCreate replaces it with a new
         * in-memory database, so every test starts empty.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, body TEXT, type INTEGER, read INTEGER)");
            db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, msg_box INTEGER, thread_id INTEGER, sub TEXT, sub_cs INTEGER, m_type INTEGER,"
                    + " ct_t TEXT, date INTEGER, m_cls TEXT, pri INTEGER, tr_id TEXT, d_rpt INTEGER)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, name TEXT, chset INTEGER, cid TEXT,"
                    + " cl TEXT, _data TEXT, text TEXT)");
            return true;
        }

        /** table, where, arguments and the values it puts in, from the address. */
        private static Object[] target(Uri uri) {
            List<String> path = uri.getPathSegments();
            // Any authority other than sms is treated as mms by the branches below.
            if (uri.getAuthority().equals("sms")) {
                boolean inbox = path.size() > 0 && path.get(0).equals("inbox");
                return new Object[] {"sms", inbox ? "type = 1" : null, "type", inbox ? 1 : null};
            }
            // For .../<id>/addr and .../<id>/part, the id is parsed as a long and becomes both the
            // filter and the value forced on insert; a segment that is not a number throws
            // NumberFormatException.
            if (path.size() == 2 && path.get(1).equals("addr")) {
                return new Object[] {"addr", "msg_id = " + Long.parseLong(path.get(0)), "msg_id", Long.parseLong(path.get(0))};
            }
            if (path.size() == 2 && path.get(1).equals("part")) {
                return new Object[] {"part", "mid = " + Long.parseLong(path.get(0)), "mid", Long.parseLong(path.get(0))};
            }
            if (path.size() == 2 && path.get(0).equals("part")) {
                return new Object[] {"part", "_id = " + Long.parseLong(path.get(1)), null, null};
            }
            // Anything else goes to pdu, and the inbox path limits rows to msg_box 1 and sets that
            // on insert.
            boolean inbox = path.size() > 0 && path.get(0).equals("inbox");
            return new Object[] {"pdu", inbox ? "msg_box = 1" : null, "msg_box", inbox ? 1 : null};
        }

        private static String where(Object fixed, String selection) {
            if (fixed == null) {
                return selection;
            }
            // The caller's selection is put in parentheses so an OR inside it stays within the
            // fixed filter. For example, "type = 1" with "read = 0 OR x" gives "type = 1 AND (read
            // = 0 OR x)".
            return selection == null ? (String) fixed : fixed + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Object[] t = target(uri);
            return db.query((String) t[0], projection, where(t[1], selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Object[] t = target(uri);
            // A copy is changed, so the caller's ContentValues never gets the forced column.
            ContentValues row = new ContentValues(values);
            // The forced value is stored as text; SQLite's INTEGER affinity on these columns turns
            // a value like "1" back into the number 1.
            if (t[2] != null && t[3] != null) {
                row.put((String) t[2], t[3].toString());
            }
            long id = db.insert((String) t[0], null, row);
            // The change notice is what lets observers, such as the input method watching
            // messages, see the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            Uri base = Uri.parse("content://" + uri.getAuthority());
            return ContentUris.withAppendedId(t[0].equals("part") ? Uri.withAppendedPath(base, "part") : base, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            Object[] t = target(uri);
            // update uses the same table and filter mapping as query and returns SQLite's count of
            // changed rows.
            return db.update((String) t[0], values, where(t[1], selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            Object[] t = target(uri);
            // The count is taken before the notice, so observers are told only after the rows are
            // gone.
            int n = db.delete((String) t[0], where(t[1], selection), args);
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }
    }
}
