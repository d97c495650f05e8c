/*
 * Checks the contacts dictionary from start to finish against ContactsProvider, an in-memory
 * SQLite database registered under the contacts authority. setUp resets the process-wide engine,
 * Environment and dictionary singletons, starts the input method host in Chinese, and builds the
 * settings activity. Each test then adds rows to the provider, taps settings rows through tap(),
 * waits for the worker-thread import in importContacts(), and reads candidates through typed().
 * Contacts must be added before the import, because the import reads the provider at that moment
 * and only then do the names reach the candidates.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.ContactsDictionary;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CommitListener;

/**
 * Contacts in the dictionary: imported from the settings their names are candidates for their
 * pinyin until the settings clear them; a long press on such a candidate opens the contact picker,
 * which inserts the chosen entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The provider instance Robolectric registered, kept so tests can insert rows directly with
     * add().
     */
    private ContactsProvider contacts;
    private ShowIme.Host host;
    private SogouIMESettings settings;

    @Before
    public void setUp() throws Exception {
        // Registered under ContactsContract.AUTHORITY, so content-resolver queries on contacts
        // URIs reach this class.
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        // Written before the host starts, so the keyboard it opens uses this layout value.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        // The engine, the dictionary and Environment's paths (where the clear deletes the
        // contacts file) are process-wide singletons, made once for the application (the input
        // method's, the settings screen's); each test has its own files dir, so its own ones.
        IMEInterface.releaseInstance();
        // Environment keeps its singleton in a private static field; clearing that field by
        // reflection means the following initInstance call starts from an empty field, with this
        // test's application.
        Field environment = Environment.class.getDeclaredField("instance");
        environment.setAccessible(true);
        environment.set(null, null);
        Environment.initInstance(app);
        // The host is started and switched to Chinese before the settings screen exists, and the
        // looper is idled so the mode switch takes effect.
        host = ShowIme.Host.start();
        host.step("mode:cn");
        ShadowLooper.idleMainLooper();
        // Dropped before the settings screen is built, so the screen's import and clear work on a
        // dictionary made for this test's files.
        ContactsDictionary.releaseInstance();
        // setup() runs the activity through create, start and resume; idling afterwards runs
        // whatever it posted to the main looper.
        settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Stops this test's input method, so the next test starts its own.
        host.stop();
        // The settings screen installs a process-wide handler that ends the process on a crash.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Taps a row of the settings screen, as its list would. */
    private void tap(int key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        // Rows are matched by identity with the Preference found for the key, so the position
        // passed to onItemClick is the row's index in the root adapter, where category rows count
        // too.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == settings.findPreference(settings.getString(key))) {
                screen.onItemClick(null, null, i, 0);
                // Idling runs what the click posted, such as a dialog or the start of the import.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the key has no row on this screen.
        throw new AssertionError("no row " + settings.getString(key));
    }

    /**
     * The settings' "Import contacts": waits for the provider's answer (on a worker thread) and
     * the dialog telling how many names were imported.
     */
    private void importContacts(int count) {
        tap(R.string.pref_dict_contacts_sync);
        // The trailing space keeps a count of 2 from matching a message that begins with 20 or 21.
        String imported = host.ime.getString(R.string.msg_dict_contacts_imported1) + " " + count + " ";
        // Ten-second deadline; each pass idles the main looper so the worker's posted result can
        // show its dialog, and yields so the worker thread gets time to run.
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(imported)) {
            assertTrue("import timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private String typed(String pinyin) {
        // Example: "ab".replace("", " ") gives " a b ", so the keys are twelve del, then a, then
        // b; twelve deletes clear the longest pinyin typed here, the twelve letters of
        // wangxiaoming, if an earlier call left it composing.
        for (String key : ("del del del del del del del del del del del del " + pinyin.replace("", " ")).trim().split(" +")) {
            host.step(key);
            ShadowLooper.idleMainLooper();
        }
        // Candidates come back as "index:word" entries separated by spaces, so "0:" plus the name
        // plus a space means the name is the whole first candidate.
        return host.candidates(64);
    }

    @Test
    public void importedNamesAreCandidatesUntilCleared() {
        contacts.add(1, "王小明", "13800138000");
        contacts.add(2, "欧阳锋", "13900139000");
        // Before the import, the names exist only in the provider, so neither may be the first
        // candidate.
        assertFalse(typed("wangxiaoming").startsWith("0:王小明"));
        assertFalse(typed("ouyangfeng").startsWith("0:欧阳锋"));

        importContacts(2);
        assertTrue(typed("wangxiaoming").startsWith("0:王小明 "));
        assertTrue(typed("ouyangfeng").startsWith("0:欧阳锋 "));

        tap(R.string.pref_dict_contacts_clear);
        // After the clear, contains(":name") checks that the name appears at no position at all.
        assertFalse(typed("wangxiaoming").contains(":王小明"));
        assertFalse(typed("ouyangfeng").contains(":欧阳锋"));
    }

    @Test
    public void pickerInsertsTheChosenContact() {
        // Two contacts with the same name and different numbers, so one candidate stands for both
        // and the picker lists both.
        contacts.add(1, "李华", "13900000001");
        contacts.add(2, "李华", "13900000002");
        importContacts(2);
        assertTrue(typed("lihua").startsWith("0:李华 "));

        // A long press on the contact's candidate.
        new CommitListener(host.ime).matchesSuffix(0, "李华");
        ShadowLooper.idleMainLooper();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // A header and the number of each contact; the first number is checked.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(list.isItemChecked(1));
        // The expected text holds only the second number, so clicking row 1 takes the first number
        // off and clicking row 3 adds the second.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(picker.isShowing());
        // The inserted text is the name, the phone type's label, the number and a trailing space.
        assertEquals("李华 Mobile:13900000002 ", host.text());
    }

    /** The contacts provider as ContactsDictionary queries it: contacts, and their numbers. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * A database with no file, created in onCreate and living as long as this provider; setUp
         * registers a new provider for each test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow ContactsContract's, so the projections, selections and sort
            // orders of the dictionary's queries resolve; data1 to data10 all exist for generic
            // data projections.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                    + " in_visible_group INTEGER, has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                    + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
            return true;
        }

        /**
         * One visible contact flagged as having a phone, plus one mobile phone row in data; ids
         * must be unique per test, because SQLiteDatabase.insert returns -1 instead of throwing on
         * a duplicate primary key, which would leave the contact row out.
         */
        void add(int id, String name, String number) {
            ContentValues contact = new ContentValues();
            contact.put("_id", id);
            contact.put("display_name", name);
            contact.put("in_visible_group", 1);
            contact.put("has_phone_number", 1);
            db.insert("contacts", null, contact);
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            phone.put("data1", number);
            phone.put("data2", Phone.TYPE_MOBILE);
            db.insert("data", null, phone);
        }

        /** contacts, data, and the data of one kind (data/phones, data/emails, data/postals). */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            String from;
            if (path.equals("/contacts")) {
                from = "contacts";
            } else if (path.equals("/data")) {
                from = "data";
            } else if (path.startsWith("/data/")) {
                // Any /data/ path other than phones or emails, not only postals, falls to the
                // postal mime type.
                String kind = path.equals("/data/phones") ? Phone.CONTENT_ITEM_TYPE
                        : path.equals("/data/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        : ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
                // A subquery used as the table, so the caller's projection, selection and sort
                // apply only to rows of that kind; the kind is always a platform constant.
                from = "(SELECT * FROM data WHERE mimetype='" + kind + "')";
            } else {
                // Paths not served here get a null cursor.
                return null;
            }
            return db.query(from, projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
