/*
 * Reads the device address book through the Android contacts provider and imports contact names
 * into the input method's user dictionary. A static initializer looks up column names, content
 * URIs, projections and type-label methods by reflection. It uses ContactsContract when its
 * classes load and the older Contacts provider otherwise, and useLegacyApi then steers every
 * loader between the two. retrieveAllContacts turns a display name, plus any alias names stored
 * for it in the serialized StringSetMap cache, into ContactGroup objects holding phone, email, IM,
 * postal, organization and photo data. The instance side starts asynchronous contact queries
 * through ContactsQueryHandler with token 42, spaces refreshes with delayed messages 2 and 100,
 * and shows progress dialogs, while the static fields and cache are shared by every instance.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import unnamed.ContactGroup;
import unnamed.IndexedContactItem;
import unnamed.ContactItem;
import unnamed.TextContactItem;
import unnamed.DetailedContactItem;
import unnamed.DictionaryContentObserver;
import unnamed.StringSetMap;
import unnamed.ContactsQueryHandler;

public class ContactsDictionary {
	/**
	 * Integer KIND codes read from android.provider.Contacts by initLegacyReflection, which
	 * loadLegacyContactMethods compares with each row's KIND column. Nothing else assigns them, so
	 * they keep their default 0 on the ContactsContract path.
	 */
	private static int kindPhone, kindEmail, kindIm, kindPostal,
		kindOrganization;
	/**
	 * Created lazily by getInstance and cleared by releaseInstance; getInstance is not
	 * synchronized.
	 */
	private static ContactsDictionary instance = null;
	/**
	 * Set only at the end of a complete initLegacyReflection run; once true, initReflection skips
	 * all work.
	 */
	private static boolean initialized = false;
	/**
	 * Maps a name to a set of other contact names that are searched as well. It is loaded from
	 * Environment.mapFilePath during static initialization and replaced by an empty map in the
	 * constructor if loading produced null.
	 */
	private static StringSetMap cache;
	private static String peopleIdColumn;
	private static String displayNameColumn;
	/**
	 * Id first, so lookupContactIdsLegacy reads the id with getInt(0).
	 */
	private static String[] peopleProjection;

	/**
	 * Legacy People URI: base for id lookups and photo URIs, and the URI the observer watches when
	 * contactsContentUri is null.
	 */
	private static Uri peopleContentUri;
	/**
	 * Static openContactPhotoInputStream(ContentResolver, Uri) of the legacy People class, invoked
	 * by loadContactPhoto.
	 */
	private static Method openPhotoMethod;
	/**
	 * Filled by whichever init path runs; on the ContactsContract path it is Phone.CONTACT_ID, the
	 * column loadLegacyPhones filters on.
	 */
	private static String phonePersonIdColumn;
	private static String phoneNumberColumn;
	private static String phoneTypeColumn;
	private static String phoneLabelColumn;
	private static String phoneDisplayNameColumn;

	/**
	 * The order fixes the cursor indices read in loadLegacyPhones: 1 number, 2 type, 3 label. The
	 * legacy variant adds the display name at 4, which is not read.
	 */
	private static String[] phoneProjection;
	/**
	 * Label resolver for phone types. The legacy method takes (Context, int, CharSequence) and the
	 * ContactsContract one takes (Resources, int, CharSequence), so callers build the argument
	 * array to match useLegacyApi.
	 */
	private static Method phoneLabelMethod;
	private static Uri phoneContentUri;
	private static String methodPersonIdColumn;
	private static String methodKindColumn;

	private static String methodTypeColumn;
	private static String methodDataColumn;
	private static String methodLabelColumn;
	private static String methodAuxDataColumn;
	/**
	 * Cursor positions: 0 person id, 1 DATA, 2 TYPE, 3 LABEL, 4 KIND, 5 AUX_DATA, as read in
	 * loadLegacyContactMethods.
	 */
	private static String[] methodProjection;
	private static Method methodDisplayLabelMethod;
	/**
	 * Turns the AUX_DATA string of an IM row into a protocol code, which is then used as an index
	 * into the platform imProtocols array.
	 */
	private static Method decodeImProtocolMethod;
	private static Uri methodContentUri;
	private static String orgPersonIdColumn;
	private static String orgCompanyColumn;
	private static String orgTitleColumn;
	private static String orgTypeColumn;
	private static String orgLabelColumn;

	/**
	 * Mimetype value that selects organization rows from the generic Data table on the
	 * ContactsContract path.
	 */
	private static String orgContentItemType;
	/**
	 * Positions: 0 contact id, 1 company, 2 type, 3 label, 4 title.
	 */
	private static String[] orgProjection;
	private static Method orgLabelMethod;
	private static Uri orgContentUri;
	/**
	 * ContactsContract names reused by every data kind: CONTACT_ID, plus DATA, TYPE and LABEL from
	 * CommonColumns.
	 */
	private static String rawContactIdColumn;
	private static String commonDataColumn;
	private static String commonTypeColumn;
	private static String commonLabelColumn;
	private static String contactsIdColumn;
	private static String contactsDisplayNameColumn;
	private static String[] contactsProjection;
	/**
	 * Non-null only if initModernReflection got this far; registerObserver relies on that to
	 * choose which URI to watch.
	 */
	private static Uri contactsContentUri;
	private static Method contactsOpenPhotoMethod;
	private static Uri dataContentUri;
	private static String dataMimetypeColumn;
	private static String emailTypeColumn;
	private static String emailLabelColumn;
	private static String emailDataColumn;
	private static String[] emailProjection;
	private static Uri emailContentUri;
	private static Method emailTypeLabelMethod;
	private static String imDataColumn;
	private static String imTypeColumn;
	private static String imLabelColumn;
	private static String imProtocolColumn;
	private static String imCustomProtocolColumn;
	/**
	 * Positions: 0 contact id, 1 data, 2 type, 3 label, 4 protocol, 5 custom protocol.
	 */
	private static String[] imProjection;
	/**
	 * IM rows are read from the Data URI and filtered by this mimetype.
	 */
	private static String imContentItemType;
	private static Method imProtocolLabelMethod;
	private static String postalDataColumn;
	private static String postalTypeColumn;
	private static String postalLabelColumn;
	private static String postalStreetColumn;
	private static String postalPoboxColumn;
	private static String postalNeighborhoodColumn;
	private static String postalCityColumn;
	private static String postalRegionColumn;
	private static String postalPostcodeColumn;
	private static String postalCountryColumn;
	/**
	 * Positions 0 to 3 match the other kinds, followed by 4 street through 10 country in the
	 * listed order.
	 */
	private static String[] postalProjection;
	private static Uri postalContentUri;
	private static Method postalTypeLabelMethod;

	/**
	 * 0 before initReflection runs, 2 when ContactsContract classes load, 1 for the legacy
	 * provider. Every loader tests only for 1, so 0 and 2 both take the ContactsContract branch.
	 */
	private static int useLegacyApi;
	/**
	 * Non-null means an observer is registered; registerObserver sets it and unregisterObserver
	 * clears it.
	 */
	private ContentObserver contactsObserver;
	private String sortColumn = null;
	private String sortStringColumn = null;
	private String visibleSelection = null;
	private String hasPhoneSelection = null;
	/**
	 * Projection of the last started query; buildLocalizedSortOrder compares its argument with it
	 * by identity.
	 */
	private String[] queryProjection = null;

	/**
	 * SystemClock.uptimeMillis() of the last queryContacts call, or 0 before any; scheduleRefresh
	 * uses it to keep queries at least five minutes apart.
	 */
	private long lastQueryTime = 0;
	/**
	 * True from importContacts until scheduleRefresh takes its idle branch; other classes read it
	 * through isImporting.
	 */
	private boolean importing;
	/**
	 * The dialog last shown, kept so showImportedDialog can dismiss the importing dialog.
	 */
	private AlertDialog dialog;
	private Context context;
	private ContactsQueryHandler handler;
	private IMEInterface imeInterface;
	/**
	 * Set when scheduleRefresh starts a query so it does not start another one; other classes
	 * change it through setQueryPending.
	 */
	private boolean queryPending;

	static {
		// Runs once when the class loads, so the reflected fields are filled before any instance
		// or static loader uses them.
		initReflection();
	}

	public ContactsDictionary(Context context) {
		this.context = context;
		this.handler = new ContactsQueryHandler(this, context);
		this.imeInterface = IMEInterface.getInstance(context);
		// readCache returns null when the stored map cannot be read, so an empty map is put in its
		// place here.
		if (cache == null) {
			cache = new StringSetMap();
		}
	}

	private static void debugLog(String message) {
		// Debug logging is disabled.
	}

	/**
	 * Cursor strings may be null; converting them to "" lets the TextUtils.isEmpty checks and
	 * string concatenation work without null handling.
	 */
	private static String nullToEmpty(String s) {
		return s==null?"":s;
	}

	/**
	 * Walks every row and column through debugLog and leaves the cursor past the last row, so
	 * callers that read afterwards must call moveToFirst again.
	 */
	private static void logCursor(Cursor cursor) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String columnName = cursor.getColumnName(i);
					String value = cursor.getString(i);
					debugLog(columnName + ": " + value);
				}
			} while (cursor.moveToNext());
		}
	}
	
	/**
	 * Resolves ContactsContract constants and label methods by reflection, so the class still
	 * loads where those classes are absent. A missing member throws and skips every later
	 * assignment, leaving those fields null while useLegacyApi stays 2.
	 */
	private static void initModernReflection() {
		try {
			long timeStart = 0;
			long timeEnd = 0;
			timeStart = System.currentTimeMillis();

			Class rawContactsColumnsClass =
				Class.forName("android.provider.ContactsContract$RawContactsColumns");

			Class commonDataKindsClass =
				Class.forName("android.provider.ContactsContract$CommonDataKinds$CommonColumns");

			// Serves as the first projection column and as the row filter for every per-kind
			// query.
			rawContactIdColumn =
				(String) rawContactsColumnsClass.getField("CONTACT_ID").get(null);
			commonDataColumn = (String) commonDataKindsClass.getField("DATA").get(null);
			commonTypeColumn = (String) commonDataKindsClass.getField("TYPE").get(null);
			commonLabelColumn = (String) commonDataKindsClass.getField("LABEL").get(null);

			Class contactsClass =
				Class.forName("android.provider.ContactsContract$Contacts");

			contactsIdColumn =
				(String) contactsClass.getField("_ID").get(null);
			contactsDisplayNameColumn =
				(String) contactsClass.getField("DISPLAY_NAME").get(null);
			contactsProjection = new String[] {
				contactsIdColumn, contactsDisplayNameColumn
			};
			contactsContentUri = (Uri) contactsClass.getField("CONTENT_URI").get(null);
			contactsOpenPhotoMethod =
				contactsClass.getMethod("openContactPhotoInputStream",
					new Class[] {ContentResolver.class, Uri.class});

			Class dataClass =
				Class.forName("android.provider.ContactsContract$Data");

			dataMimetypeColumn =
				(String) dataClass.getField("MIMETYPE").get(null);
			dataContentUri = (Uri) dataClass.getField("CONTENT_URI").get(null);

			Class phoneClass =
				Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");

			phonePersonIdColumn =
				(String) phoneClass.getField("CONTACT_ID").get(null);
			phoneNumberColumn = (String) phoneClass.getField("NUMBER").get(null);
			phoneTypeColumn = commonTypeColumn;
			phoneLabelColumn = commonLabelColumn;
			phoneProjection = new String[] {
				rawContactIdColumn, phoneNumberColumn, phoneTypeColumn, phoneLabelColumn
			};
			phoneContentUri = (Uri) phoneClass.getField("CONTENT_URI").get(null);
			phoneLabelMethod =
				phoneClass.getMethod("getTypeLabel",
					new Class[] {Resources.class, int.class, CharSequence.class});

			Class emailClass =
				Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");

			emailDataColumn = (String) emailClass.getField("DATA").get(null);
			emailTypeColumn = commonTypeColumn;
			emailLabelColumn = commonLabelColumn;
			emailProjection = new String[] {
				rawContactIdColumn, emailDataColumn, emailTypeColumn, emailLabelColumn
			};
			emailContentUri = (Uri) emailClass.getField("CONTENT_URI").get(null);
			emailTypeLabelMethod =
				emailClass.getMethod("getTypeLabel",
					new Class[] {Resources.class, int.class, CharSequence.class});

			Class imClass =
				Class.forName("android.provider.ContactsContract$CommonDataKinds$Im");

			imDataColumn = (String) imClass.getField("DATA").get(null);
			imTypeColumn = commonTypeColumn;
			imLabelColumn = commonLabelColumn;
			imProtocolColumn = (String) imClass.getField("PROTOCOL").get(null);
			imCustomProtocolColumn =
				(String) imClass.getField("CUSTOM_PROTOCOL").get(null);
			imProjection = new String[] {
				rawContactIdColumn, imDataColumn, imTypeColumn, imLabelColumn,
					imProtocolColumn, imCustomProtocolColumn
			};
			imContentItemType = (String) imClass.getField("CONTENT_ITEM_TYPE").get(null);
			imProtocolLabelMethod = imClass.getMethod("getProtocolLabel",
					new Class[] {Resources.class, int.class, CharSequence.class});

			Class postalClass = Class.forName("android.provider.ContactsContract" +
					"$CommonDataKinds$StructuredPostal");

			postalDataColumn = (String) postalClass.getField("DATA").get(null);
			postalTypeColumn = commonTypeColumn;
			postalLabelColumn = commonLabelColumn;
			postalStreetColumn = (String) postalClass.getField("STREET").get(null);
			postalPoboxColumn = (String) postalClass.getField("POBOX").get(null);
			postalNeighborhoodColumn = (String) postalClass.getField("NEIGHBORHOOD").get(null);
			postalCityColumn = (String) postalClass.getField("CITY").get(null);
			postalRegionColumn = (String) postalClass.getField("REGION").get(null);
			postalPostcodeColumn = (String) postalClass.getField("POSTCODE").get(null);
			postalCountryColumn = (String) postalClass.getField("COUNTRY").get(null);
			postalProjection = new String[] {
				rawContactIdColumn, postalDataColumn, postalTypeColumn, postalLabelColumn,
					postalStreetColumn, postalPoboxColumn, postalNeighborhoodColumn,
					postalCityColumn, postalRegionColumn, postalPostcodeColumn,
					postalCountryColumn
			};
			postalContentUri = (Uri) postalClass.getField("CONTENT_URI").get(null);
			postalTypeLabelMethod = postalClass.getMethod("getTypeLabel",
					new Class[] {Resources.class, int.class, CharSequence.class});

			Class organizationClass = Class.forName("android.provider.ContactsContract" +
					"$CommonDataKinds$Organization");

			// Organization rows live in the Data table, so the contact id column is the person
			// filter here and loadLegacyOrganizations adds a mimetype condition.
			orgPersonIdColumn = rawContactIdColumn;
			orgCompanyColumn = (String) organizationClass.getField("COMPANY").get(null);
			orgTypeColumn = commonTypeColumn;
			orgLabelColumn = commonLabelColumn;
			orgTitleColumn = (String) organizationClass.getField("TITLE").get(null);
			orgProjection = new String[] {
				orgPersonIdColumn, orgCompanyColumn, orgTypeColumn, orgLabelColumn,
					orgTitleColumn
			};
			orgContentItemType =
				(String) organizationClass.getField("CONTENT_ITEM_TYPE").get(null);
			orgLabelMethod = organizationClass.getMethod("getTypeLabel",
					new Class[] {Resources.class, int.class, CharSequence.class});

			timeEnd = System.currentTimeMillis();
			debugLog("init cost:"+(timeEnd-timeStart));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the older android.provider.Contacts constants. Their label methods take a Context
	 * instead of Resources, and initialized is set only if every lookup succeeds.
	 */
	private static void initLegacyReflection() {
		try {
			Class peopleClass = Class.forName("android.provider.Contacts$People");
			peopleIdColumn = (String) peopleClass.getField("_ID").get(null);
			displayNameColumn = (String) peopleClass.getField("DISPLAY_NAME").get(null);
			peopleContentUri = (Uri) peopleClass.getField("CONTENT_URI").get(null);
			peopleProjection = new String[] {
				peopleIdColumn, displayNameColumn
			};
			openPhotoMethod = peopleClass.getMethod("openContactPhotoInputStream",
					new Class[] {ContentResolver.class, Uri.class});

			Class phoneClass = Class.forName("android.provider.Contacts$Phones");
			phonePersonIdColumn = (String) phoneClass.getField("PERSON_ID").get(null);
			phoneDisplayNameColumn = (String) phoneClass.getField("DISPLAY_NAME").get(null);
			phoneNumberColumn = (String) phoneClass.getField("NUMBER").get(null);
			phoneTypeColumn = (String) phoneClass.getField("TYPE").get(null);
			phoneLabelColumn = (String) phoneClass.getField("LABEL").get(null);
			phoneLabelMethod = phoneClass.getMethod("getDisplayLabel",
					new Class[] {Context.class, int.class, CharSequence.class});
			phoneContentUri = (Uri) phoneClass.getField("CONTENT_URI").get(null);
			phoneProjection = new String[] {
				phonePersonIdColumn, phoneNumberColumn, phoneTypeColumn, phoneLabelColumn,
					phoneDisplayNameColumn
			};

			Class contactMethodsClass =
				Class.forName("android.provider.Contacts$ContactMethods");
			methodPersonIdColumn =
				(String) contactMethodsClass.getField("PERSON_ID").get(null);
			methodKindColumn =
				(String) contactMethodsClass.getField("KIND").get(null);
			methodTypeColumn = (String) contactMethodsClass.getField("TYPE").get(null);
			methodDataColumn = (String) contactMethodsClass.getField("DATA").get(null);
			methodLabelColumn = (String) contactMethodsClass.getField("LABEL").get(null);
			methodAuxDataColumn =
				(String) contactMethodsClass.getField("AUX_DATA").get(null);
			methodProjection = new String[] {
				methodPersonIdColumn, methodDataColumn, methodTypeColumn, methodLabelColumn,
					methodKindColumn, methodAuxDataColumn
			};
			// Takes (Context, kind, type, label) and supplies display text for non-IM rows whose
			// LABEL column is empty.
			methodDisplayLabelMethod = contactMethodsClass.getMethod("getDisplayLabel",
					new Class[] {Context.class, int.class, int.class, CharSequence.class});
			decodeImProtocolMethod =
				contactMethodsClass.getMethod("decodeImProtocol",
					new Class[] {String.class});

			methodContentUri =
				(Uri) contactMethodsClass.getField("CONTENT_URI").get(null);

			Class organizationClass =
				Class.forName("android.provider.Contacts$Organizations");
			orgPersonIdColumn =
				(String) organizationClass.getField("PERSON_ID").get(null);
			orgCompanyColumn =
				(String) organizationClass.getField("COMPANY").get(null);
			orgTitleColumn =
				(String) organizationClass.getField("TITLE").get(null);
			orgTypeColumn =
				(String) organizationClass.getField("TYPE").get(null);
			orgLabelColumn =
				(String) organizationClass.getField("LABEL").get(null);
			orgLabelMethod =
				organizationClass.getMethod("getDisplayLabel", new Class[] {
					Context.class, int.class, CharSequence.class
			});

			orgProjection = new String[] {
				orgPersonIdColumn, orgCompanyColumn, orgTypeColumn, orgLabelColumn,
					orgTitleColumn};
			orgContentUri =
				(Uri) organizationClass.getField("CONTENT_URI").get(null);

			Class contactsClass = Class.forName("android.provider.Contacts");

			// KIND codes tell apart the email, IM and postal rows that share the ContactMethods
			// table.
			kindPhone = contactsClass.getField("KIND_PHONE").getInt(null);
			kindEmail = contactsClass.getField("KIND_EMAIL").getInt(null);
			kindIm = contactsClass.getField("KIND_IM").getInt(null);
			kindPostal = contactsClass.getField("KIND_POSTAL").getInt(null);
			kindOrganization =
				contactsClass.getField("KIND_ORGANIZATION").getInt(null);

			initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the name cache first if needed, then probes for RawContactsColumns, and the catch
	 * switches to the legacy path if Class.forName throws. initModernReflection handles its own
	 * exceptions, so a partial failure inside it does not fall back.
	 */
	private static void initReflection() {
		if (!initialized) {
			try {
				if (cache == null) {
					cache = readCache();
				}
				// Prefer ContactsContract when present; otherwise fall back to the legacy Contacts provider.
				useLegacyApi = 2;
				Class.forName(
						"android.provider.ContactsContract$RawContactsColumns");
				initModernReflection();
			} catch (Exception e) {
				useLegacyApi = 1;
				initLegacyReflection();
			}
		}
	}

	/**
	 * Overwrites the file at Environment.mapFilePath with the Java-serialized map. Creation and
	 * write failures are only printed and are not reported to callers.
	 */
	private static void writeCache(StringSetMap cache) {
		File f = new File(Environment.mapFilePath);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(f, false);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(cache);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty map when no file exists and the deserialized map when reading succeeds. A
	 * read or cast failure returns null, which the constructor then replaces.
	 */
	private static StringSetMap readCache() {
		File f = new File(Environment.mapFilePath);
		StringSetMap cache = null;
		if (!f.exists()) {
			cache = new StringSetMap();
		}
		else {
			try {
				FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis);
				cache = (StringSetMap) ois.readObject();
				ois.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cache;
	}

	/**
	 * Finds every contact whose display name equals title exactly, using a bound argument, and
	 * returns their _ID values in cursor order, or null when none match. For example, two contacts
	 * named Ann with ids 3 and 8 give {3, 8}.
	 */
	private static int[] lookupContactIdsModern(ContentResolver resolver, String title) {
		debugLog("getContactID2, name=" + title);
		initReflection();
		Cursor cursor = resolver.query(
				contactsContentUri, contactsProjection,
				contactsDisplayNameColumn + "=?", new String[] {String.valueOf(title)}, null);
		int[] ids = null;
		int count = cursor.getCount();
		if (count > 0 && cursor.moveToFirst()) {
			ids = new int[count];
			for (int i = 0; i < count; i++) {
				ids[i] = cursor.getInt(0);
				debugLog("id======== " + ids[i]);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return ids;
	}

	/**
	 * Same lookup against the legacy People table; the rows are also passed to debugLog before the
	 * cursor is closed.
	 */
	private static int[] lookupContactIdsLegacy(ContentResolver resolver, String title) {
		initReflection();
		Cursor cursor = resolver.query(
				peopleContentUri, peopleProjection,
				displayNameColumn + "=?", new String[] {String.valueOf(title)}, null);
		int[] ids = null;
		int count = cursor.getCount();
		if (count > 0 && cursor.moveToFirst()) {
			ids = new int[count];
			for (int i = 0; i < count; i++) {
				ids[i] = cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		logCursor(cursor);
		cursor.close();
		return ids;
	}

	/**
	 * Dispatches on useLegacyApi; any value other than 1 uses ContactsContract.
	 */
	private static int[] lookupContactIds(ContentResolver resolver, String title) {
		if (useLegacyApi == 1) {
			return lookupContactIdsLegacy(resolver, title);
		}
		else {
			return lookupContactIdsModern(resolver, title);
		}
	}

	/**
	 * Appends the id to the active contacts base URI, so id 7 gives that URI ending in /7, and
	 * invokes the static photo-stream method on it. Returns null when there is no photo or the
	 * call fails, and retrieveAllItems then uses the app logo.
	 */
	private static Drawable loadContactPhoto(Context context, int contactId) {
		Method openPhoto;
		Uri uri;
		if (useLegacyApi == 1) {
			openPhoto = openPhotoMethod;
			uri = ContentUris.withAppendedId(peopleContentUri, contactId);
		}
		else {
			openPhoto = contactsOpenPhotoMethod;
			uri = ContentUris.withAppendedId(contactsContentUri, contactId);
		}
		Object[] param = {context.getContentResolver(), uri};
		InputStream stream;
		try {
			stream = (InputStream) openPhoto.invoke(null, param);
			if (stream != null) {
				return Drawable.createFromStream(stream, null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds one kind-1 item for each phone row of the contact. It serves both provider paths,
	 * because phonePersonIdColumn and phoneProjection come from whichever init ran.
	 */
	private static void loadLegacyPhones(
			Context context, int contactId, ContactGroup items) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(phoneContentUri, phoneProjection,
				phonePersonIdColumn + "=" + contactId,
				null, null);
		logCursor(cursor);
		int count = cursor.getCount();
		if (count > 0 && cursor.moveToFirst()) {
			for (int i=0; i<count; i++) {
				String number = nullToEmpty(cursor.getString(1));
				int type = cursor.getInt(2);
				String label = nullToEmpty(cursor.getString(3));
				// A custom label is kept; only rows without one get the localized label for their
				// type code.
				if (TextUtils.isEmpty(label)) {
					// The argument array must match the reflected signature, with Context for
					// legacy and Resources for ContactsContract, or invoke throws and the label
					// stays empty.
					Object[] param;
					if (useLegacyApi == 1) {
						param = new Object[] {context, Integer.valueOf(type), label};
					}
					else {
						param = new Object[] {context.getResources(), Integer.valueOf(type), label};
					}
					try {
						label = phoneLabelMethod.invoke(null, param).toString();
						debugLog("label== " + label);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContactItem item = new ContactItem(1, type, label, number);
				items.addTypeOneItem(item);
				// The loop stops at whichever comes first: the row count or the end of the cursor.
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		cursor.close();
	}

	/**
	 * Reads the legacy ContactMethods rows of the contact and builds items of kind 2, 3 and 4 for
	 * email, IM and postal rows. The local data is read from position 3, the LABEL column, and
	 * label from position 1, the DATA column; items are built from them in that order.
	 */
	private static void loadLegacyContactMethods(
			Context context, int contactId, ContactGroup items) {
		Cursor cursor = context.getContentResolver().query(
				methodContentUri, methodProjection,
				methodPersonIdColumn + "=" + contactId, null, null);
		int count = cursor.getCount();
		if (count > 0 && cursor.moveToFirst()) {
			for (int i = 0; i < count; i++) {
				int kind = cursor.getInt(4);
				int type = cursor.getInt(2);
				String data = nullToEmpty(cursor.getString(3));
				String label = nullToEmpty(cursor.getString(1));
				int index = 0;
				// For IM rows with an empty LABEL column, AUX_DATA is decoded to a protocol code
				// and that code's imProtocols entry becomes the text. index keeps the code for the
				// item and stays 0 otherwise.
				if (kind == kindIm) {
					if (TextUtils.isEmpty(data)) {
						String[] imProtocols = context.getResources().getStringArray(
								android.R.array.imProtocols);
						Object[] param = new Object[] {
							nullToEmpty(cursor.getString(5))
						};
						try {
							Object o = decodeImProtocolMethod.invoke(null, param);
							if (o instanceof Number) {
								index = (((Number) o).intValue());
								data = imProtocols[index];
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Other kinds with an empty LABEL column get the localized label for their
					// kind and type.
					if (TextUtils.isEmpty(data)) {
						Object[] param = {context, kind, type, data};
						try {
							data = methodDisplayLabelMethod.invoke(null, param).toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				ContactItem item = null;
				if (kind == kindEmail) {
					item = new ContactItem(2, type, data, label);
				} else if (kind == kindIm) {
					item = new IndexedContactItem(3, type, data, label);
					((IndexedContactItem) item).index = index;
				} else if (kind == kindPostal) {
					item = new DetailedContactItem(4, type, data, label);
				}
				items.addItem(item);
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		cursor.close();
	}

	/**
	 * Legacy order: phones, then all ContactMethods rows, then organizations; the ContactGroup
	 * receives items in that order.
	 */
	private static void loadLegacyItems(
			Context context, int contactId, ContactGroup items) {
		loadLegacyPhones(context, contactId, items);
		loadLegacyContactMethods(context, contactId, items);
		loadLegacyOrganizations(context, contactId, items);
	}

	/**
	 * Serves both paths. Legacy reads the Organizations table by person id, and ContactsContract
	 * reads the Data table filtered to the organization mimetype.
	 */
	private static void loadLegacyOrganizations(
			Context context, int contactId, ContactGroup items) {
		Cursor cursor;
		if (useLegacyApi == 1) {
			cursor = context.getContentResolver().query(orgContentUri, orgProjection,
					orgPersonIdColumn + "=" + contactId, null, null);
		}
		else {
			// Both conditions must hold, so other data kinds of the same contact are excluded.
			cursor = context.getContentResolver().query(dataContentUri, orgProjection,
					orgPersonIdColumn + "=" + contactId +
					" AND " + dataMimetypeColumn + "='" + orgContentItemType + "'",
					null, null);
		}
		int size = cursor.getCount();
		if (size > 0 && cursor.moveToFirst()) {
			for (int i = 0; i < size; i++) {
				int type = cursor.getInt(2);
				String label = nullToEmpty(cursor.getString(3));
				String company = nullToEmpty(cursor.getString(1));
				String title = nullToEmpty(cursor.getString(4));
				if (TextUtils.isEmpty(label)) {
					Object[] param;
					if (useLegacyApi == 1) {
						param = new Object[] {context, Integer.valueOf(type), label};
					}
					else {
						param = new Object[] {context.getResources(), Integer.valueOf(type), label};
					}
					try {
						label = orgLabelMethod.invoke(null, param).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Builds a kind-5 item whose label is the company, whose summary is the job title
				// and whose display text joins the two with a space. For example, company Acme and
				// title Engineer give "Acme Engineer", and an empty title leaves a trailing space.
				TextContactItem item = new TextContactItem(5, type, label, company);
				item.label = company;
				item.summary = title;
				item.displayText = company + " " + title;
				items.addTypeFiveItem(item);
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		cursor.close();
	}

	/**
	 * Loads one ContactsContract data kind: 2 email, 3 IM, 4 postal; any other value returns
	 * without querying. Each row becomes an item labelled with its custom LABEL text or, when that
	 * is empty, the localized label from the kind's reflected method.
	 */
	private static void loadItemsByType(
			Context context, int contactId, ContactGroup items, int itemType) {
		Uri uri;
		String[] projection;
		Method labelMethod;
		switch (itemType) {
			case 2:
				uri = emailContentUri;
				projection = emailProjection;
				labelMethod = emailTypeLabelMethod;
				break;
			case 3:
				uri = dataContentUri;
				projection = imProjection;
				labelMethod = imProtocolLabelMethod;
				break;
			case 4:
				uri = postalContentUri;
				projection = postalProjection;
				labelMethod = postalTypeLabelMethod;
				break;
			default:
				return;
		}
		String selection = rawContactIdColumn + "=" + contactId;
		// IM has no dedicated URI here, so the generic Data rows are narrowed to the IM mimetype.
		if (itemType == 3) {
			selection += " AND " + dataMimetypeColumn + "='" + imContentItemType + "'";
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, projection, selection, null, null);
		int count = cursor.getCount();
		if (count > 0 && cursor.moveToFirst()) {
			for (int i=0; i<count; i++) {
				String detail = nullToEmpty(cursor.getString(1));
				int type = cursor.getInt(2);
				String label = nullToEmpty(cursor.getString(3));
				int index = 0;
				// For IM, the protocol code at position 4 becomes the index and the custom
				// protocol name at 5 replaces the label, so the fallback label names the protocol
				// rather than the type.
				if (itemType == 3) {
					index = cursor.getInt(4);
					label = nullToEmpty(cursor.getString(5));
					debugLog("label ======== "+label);
				}
				if (TextUtils.isEmpty(label)) {
					// getProtocolLabel takes a protocol code and getTypeLabel a type code, which
					// is why the second argument differs for IM.
					Object[] param;
					param = new Object[] {context.getResources(),
						itemType == 3 ? index : type, label};
					try {
						label = labelMethod.invoke(null, param).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ContactItem item = null;
				switch (itemType) {
					case 2:
						item = new ContactItem(itemType, type, label, detail);
						break;
					case 3:
						item = new IndexedContactItem(itemType, type, label, detail);
						((IndexedContactItem) item).index = index;
						break;
					case 4:
						// Postal positions map as: 4 street to label, 5 pobox to summary, and 6
						// neighborhood, 7 city, 8 region, 9 postcode and 10 country to the fields
						// of those names.
						item = new DetailedContactItem(itemType, type, label, detail);
						((DetailedContactItem) item).label = nullToEmpty(cursor.getString(4));
						((DetailedContactItem) item).summary = nullToEmpty(cursor.getString(5));
						((DetailedContactItem) item).city = nullToEmpty(cursor.getString(7));
						((DetailedContactItem) item).country = nullToEmpty(cursor.getString(10));
						((DetailedContactItem) item).neighborhood = nullToEmpty(cursor.getString(6));
						((DetailedContactItem) item).postcode = nullToEmpty(cursor.getString(9));
						((DetailedContactItem) item).region = nullToEmpty(cursor.getString(8));
						break;
				}
				items.addItem(item);
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		cursor.close();
	}

	public static String emptyIfNull(String s) {
		return nullToEmpty(s);
	}

	public static void log(String message) {
		debugLog(message);
	}

	/**
	 * Drops the singleton so the next getInstance builds a new one; the static cache and reflected
	 * fields are kept.
	 */
	public static void releaseInstance() {
		instance = null;
	}

	public static StringSetMap getCache() {
		return cache;
	}

	/**
	 * Persists the given map, which need not be the one held in cache.
	 */
	public static void saveCache(StringSetMap cache) {
		writeCache(cache);
	}

	/**
	 * Static bridges that give other classes access to this instance's private query and dialog
	 * methods and its private fields.
	 */
	public static boolean runQuery(ContactsDictionary dict) {
		return dict.queryContacts();
	}

	public static void notifyImported(ContactsDictionary dict, Context context, int count) {
		dict.showImportedDialog(context, count);
	}

	/**
	 * Creates the single instance on first use with that call's context; later calls ignore their
	 * argument.
	 */
	public static ContactsDictionary getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsDictionary(context);
		}
		return instance;
	}

	public static Context getContext(ContactsDictionary dict) {
		return dict.context;
	}

	public static boolean isImporting(ContactsDictionary dict) {
		return dict.importing;
	}

	public static IMEInterface getImeInterface(ContactsDictionary dict) {
		return dict.imeInterface;
	}

	/**
	 * Returns the value it stored so callers can use it inside an expression.
	 */
	public static boolean setQueryPending(
			ContactsDictionary dict, boolean queryPending) {
		dict.queryPending = queryPending;
		return queryPending;
	}

	/**
	 * Fills items from the first contact named exactly title and appends one new ContactGroup to
	 * itemsList for each further match. Each alias the cache stores under title is then looked up
	 * the same way, and if there was no direct match, the first alias contact fills items under
	 * the alias name. Example: Bob has no contact, the cache maps Bob to Robert, and Robert has
	 * ids 5 and 9, so items gets contact 5 named Robert and itemsList gets a group for 9.
	 */
	public static void retrieveAllContacts(Context context,String title,
			ContactGroup items,
			Vector itemsList) {
		int[] contactIds = lookupContactIds(context.getContentResolver(), title);
		boolean infoFound = false;
		if (contactIds != null && contactIds.length > 0) {
			infoFound = true;
			items.setName(title);
			retrieveAllItems(context, contactIds[0], items);
			for (int i = 1; i < contactIds.length; i++) {
				ContactGroup group = new ContactGroup();
				group.setName(title);
				retrieveAllItems(context, contactIds[i], group);
				itemsList.add(group);
			}
		}
		if (cache != null && cache.contains(title)) {
			for (Iterator iterator = cache.getEntries(title); iterator.hasNext();) {
				String originalName = (String)iterator.next();
				debugLog("originalName=" + originalName);
				int[] originalIds = lookupContactIds(context.getContentResolver(), originalName);
				if (originalIds != null && originalIds.length > 0) {
					int i = 0;
					// i moves past the contact used for items, so that contact is not added again
					// as a separate group.
					if (!infoFound) {
						items.setName(originalName);
						retrieveAllItems(context, originalIds[i++], items);
						infoFound = true;
					}
					for (; i < originalIds.length; i++) {
						ContactGroup group = new ContactGroup();
						group.setName(originalName);
						retrieveAllItems(context, originalIds[i], group);
						itemsList.add(group);
					}
				}
			}
		}
	}

	/**
	 * ContactsContract order: phones, email, IM, postal, then organizations. The timings only
	 * reach debugLog.
	 */
	private static void loadAllItemsTimed(Context context,
			int contactId, ContactGroup items) {
		long t1 = System.currentTimeMillis();
		loadLegacyPhones(context, contactId, items);
		long t2 = System.currentTimeMillis();
		loadItemsByType(context, contactId, items, 2);
		long t3 = System.currentTimeMillis();
		loadItemsByType(context, contactId, items, 3);
		long t4 = System.currentTimeMillis();
		loadItemsByType(context, contactId, items, 4);
		long t5 = System.currentTimeMillis();
		loadLegacyOrganizations(context, contactId, items);
		long t6 = System.currentTimeMillis();
		debugLog("phone time:"+(t2-t1));
		debugLog("email time:"+(t3-t2));
		debugLog("im time:"+(t4-t3));
		debugLog("postal time:"+(t5-t4));
		debugLog("org time:"+(t6-t5));
	}

	/**
	 * Stores the contact id through setType, loads every detail kind for the active provider, then
	 * sets the contact photo, or the app logo when none loads.
	 */
	public static void retrieveAllItems(
			Context context, int contactId, ContactGroup items) {
		items.setType(contactId);
		if (useLegacyApi == 1) {
			loadLegacyItems(context, contactId, items);
		}
		else {
			loadAllItemsTimed(context, contactId, items);
		}
		Drawable drawable = loadContactPhoto(context, contactId);
		items.setIcon(drawable == null ?
				context.getResources().getDrawable(R.drawable.logo) : drawable);
	}

	/**
	 * Saves pending user entries, releases the engine, deletes the contacts dictionary file under
	 * the files directory and reinitializes. Saving comes before release, and init runs only after
	 * the file is gone.
	 */
	private void resetUserDict() {
		imeInterface.saveUserDict();
		imeInterface.release(false);
		File dictFile = new File(Environment.filesDirPath + "/dict/sgim_cm.bin");
		if (dictFile.exists()) {
			dictFile.delete();
		}
		imeInterface.init();
	}

	/**
	 * Cancels a deferred refresh (message 100) and starts a ContactsContract query, or a legacy
	 * one if that cannot start, then records the time for scheduleRefresh. Returns whether either
	 * query started.
	 */
	private boolean queryContacts() {
		handler.removeMessages(100);
		boolean scheduled = queryContactsContract();
		if (!scheduled) {
			scheduled = queryLegacyContacts();
		}
		lastQueryTime = SystemClock.uptimeMillis();
		return scheduled;
	}

	/**
	 * Sorts by the legacy SORT_STRING column only in the Japanese locale and only when given the
	 * current queryProjection by identity. Otherwise it sorts by sortColumn with localized
	 * collation, as "<sortColumn> COLLATE LOCALIZED ASC".
	 */
	private String buildLocalizedSortOrder(String[] projection) {
		return Locale.getDefault().equals(Locale.JAPAN) && projection == queryProjection?
				sortStringColumn + " ASC" :
				sortColumn + " COLLATE LOCALIZED ASC";
	}

	/**
	 * Ignores its argument and always sorts by sortColumn with localized collation.
	 */
	private String buildSortOrder(String[] projection) {
		return sortColumn + " COLLATE LOCALIZED ASC";
	}

	private void showClearedDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.title_dict_contacts))
			.setIcon(R.drawable.logo)
			.setMessage(context.getString(R.string.msg_dict_contacts_cleared))
			.setCancelable(true)
			.setPositiveButton(context.getString(R.string.ok), null)
			.create();
		// The window type is set before show() so the dialog opens with it; every dialog here does
		// the same.
		dialog.getWindow().getAttributes().type =
			SettingManager.ALERT_WINDOW_TYPE;
		dialog.show();
	}

	/**
	 * Has no button, so it stays until showImportedDialog dismisses it or the user cancels it.
	 */
	private void showImportingDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.title_dict_contacts))
				.setIcon(R.drawable.logo)
				.setMessage(context.getString(R.string.msg_dict_contacts_importing))
				.setCancelable(true)
				.create();
		dialog.getWindow().getAttributes().type =
				SettingManager.ALERT_WINDOW_TYPE;
		dialog.show();
	}

	/**
	 * Replaces any showing dialog with the result message, which is the first string, the count
	 * and the second string joined by spaces; count 12 gives "<first> 12 <second>".
	 */
	private void showImportedDialog(Context context, int count) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		String msg = context.getString(R.string.msg_dict_contacts_imported1) +
				" " + count + " " +
				context.getString(R.string.msg_dict_contacts_imported2);
		dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.title_dict_contacts))
				.setIcon(R.drawable.logo)
				.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton(context.getString(R.string.ok), null)
				.create();
		dialog.getWindow().getAttributes().type =
				SettingManager.ALERT_WINDOW_TYPE;
		dialog.show();
	}

	/**
	 * Registers at most one observer, and synchronized stops two concurrent calls from each
	 * registering one. It watches the ContactsContract contacts URI when that was resolved,
	 * otherwise the legacy People URI, including descendant URIs; if neither is set, nothing is
	 * registered.
	 */
	public synchronized void registerObserver() {
		if (contactsObserver == null) {
			ContentResolver resolver = context.getContentResolver();
			Uri watchUri;
			if (contactsContentUri != null) {
				watchUri = contactsContentUri;
			}
			else {
				watchUri = peopleContentUri;
			}
			if (watchUri != null) {
				contactsObserver = new DictionaryContentObserver(this, null);
				resolver.registerContentObserver(watchUri, true, contactsObserver);
			}
		}
	}

	/**
	 * Clearing the field lets a later registerObserver call register again.
	 */
	public synchronized void unregisterObserver() {
		debugLog("closeObserver");
		if (contactsObserver != null) {
			debugLog("unregisterobserver");
			context.getContentResolver().unregisterContentObserver(contactsObserver);
			contactsObserver = null;
		}
	}

	/**
	 * Clears the contacts dictionary, then starts a fresh import.
	 */
	public void reloadDictionary() {
		resetUserDict();
		importContacts();
	}

	/**
	 * Cancels any running token-42 query before clearing, then confirms with a dialog.
	 */
	public void clearUserDictionary() {
		handler.cancelOperation(42);
		resetUserDict();
		showClearedDialog(context);
	}

	/**
	 * Marks the import as running and shows the progress dialog. If no query could be started, it
	 * reports zero imported contacts at once.
	 */
	public void importContacts() {
		importing = true;
		showImportingDialog(context);
		boolean scheduled = queryContacts();
		if (!scheduled) {
			showImportedDialog(context, 0);
		}
	}

	/**
	 * Drops any pending message 2, and while the keyboard view is on screen it only reposts
	 * message 2 one hour later (3,600,000 ms). Otherwise it clears importing and defers with a
	 * single message 100 five minutes (300,000 ms) out if the last query was at most five minutes
	 * ago, or queries now when none is pending. Example: last query at uptime 1,000,000 and now
	 * 1,200,000 is 200,000 apart, so the query is deferred.
	 */
	public void scheduleRefresh() {
		handler.removeMessages(2);
		if (SogouIME.instance != null && SogouIME.instance.getKeyboardView() != null &&
				SogouIME.instance.getKeyboardView().isShown()) {
			handler.sendMessageDelayed(handler.obtainMessage(
					2), 60 * 60 * 1000);
		}
		else {
			importing = false;
			long now = SystemClock.uptimeMillis();
			if (lastQueryTime != 0 && (now - lastQueryTime) <= 5 * 60 * 1000) {
				handler.removeMessages(100);
				handler.sendMessageDelayed(handler.obtainMessage(
										100),
						5 * 60 * 1000);
			}
			else if (!queryPending) {
				queryPending = true;
				queryContacts();
			}
		}
	}

	/**
	 * Reads ContactsContract.Contacts constants into the sort, selection and projection fields,
	 * cancels any running token-42 query and starts a new one for ids and display names.
	 * startQuery gets no selection and is sorted by buildSortOrder. Returns true only once
	 * startQuery was reached; every exception is swallowed so the caller can fall back.
	 */
	public boolean queryContactsContract() {
		boolean success = false;
		try {
			Class contactsContractClass =
				Class.forName("android.provider.ContactsContract$Contacts");

			Field sortColumnField = contactsContractClass.getField("DISPLAY_NAME");
			sortColumn = (String) sortColumnField.get(null);

			Field visibleSelectionField = contactsContractClass.getField("IN_VISIBLE_GROUP");

			// Both selection strings take the form "<column>=1".
			visibleSelection = (String) visibleSelectionField.get(null) + "=1";

			Field hasPhoneField = contactsContractClass.getField("HAS_PHONE_NUMBER");

			hasPhoneSelection = (String) hasPhoneField.get(null) + "=1";

			Field projectionIdField = contactsContractClass.getField("_ID");

			queryProjection = new String[] {
				(String) projectionIdField.get(null), sortColumn
			};

			handler.cancelOperation(42);

			Field contentUriField = contactsContractClass.getField("CONTENT_URI");

			handler.startQuery(
					42,
					null,
					(Uri) contentUriField.get(null),
					queryProjection,
					null,
					null,
					buildSortOrder(queryProjection));

			success = true;
		}
		catch (ClassNotFoundException e1) {
		}
		catch (NoSuchFieldException e2) {
		}
		catch (Exception e) {
		}
		return success;
	}

	/**
	 * Legacy counterpart against the People table. It also reads SORT_STRING for
	 * buildLocalizedSortOrder and passes queryProjection itself, so that method's identity check
	 * holds.
	 */
	private boolean queryLegacyContacts() {
		boolean success = false;

		try {
			Class contactsClass = Class.forName("android.provider.Contacts$People");

			Field sortColumnField = contactsClass.getField("DISPLAY_NAME");
			sortColumn = (String) sortColumnField.get(null);
			Field sortStringField = contactsClass.getField("SORT_STRING");
			sortStringColumn = (String) sortStringField.get(null);
			Field projectionIdField = contactsClass.getField("_ID");

			queryProjection =
				new String[] {(String)projectionIdField.get(null), sortColumn};
			handler.cancelOperation(42);
			Field contentUriField = contactsClass.getField("CONTENT_URI");
			handler.startQuery(42,
					null,
					(Uri) contentUriField.get(null),
					queryProjection,
					null,
					null,
					buildLocalizedSortOrder(queryProjection));
			success = true;
		}
		catch (ClassNotFoundException e1) {
		}
		catch (NoSuchFieldException e2) {
		}
		catch (Exception e) {
		}
		return success;
	}
}
