/*
 * Shared base for the app's Robolectric tests: setUpDevice runs before each test and gives it an
 * SMS service, inline AsyncTask work, a cleared SMS record, fresh preferences and database, a
 * contacts provider and a GPS fix, while StreetGeocoder answers address lookups. Subclasses drive
 * screens with open and click, both of which idle the main looper, and read results through next,
 * lastSms and serverLog. pick must follow the activity's request for a contact, because it
 * consumes that request and answers it with the row Contacts builds from the given name and
 * phones.
 */
package com.welverex.safecab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import com.welverex.safecab.utils.Contact;
import com.welverex.safecab.utils.DatabaseHandler;
import com.welverex.safecab.utils.Store_pref;
import com.welverex.safecab.utils.webservice_executor;

import host.SafeCabHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

/** The device as the app finds it: SMS service, a location fix, a geocoder, contacts, the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeCabTest.StreetGeocoder.class)
public abstract class SafeCabTest {
    Application app;
    Store_pref pref;
    DatabaseHandler db;

    /** Names every place "Street <latitude>"; none at 0,0. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * maxResults is not used, so a latitude other than 0 gives exactly one address:
         * location(12.5, 77.25) reads "Street 12.5" then "Town". Only the latitude is tested, so 0
         * at any longitude gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (latitude != 0) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, "Street " + latitude);
                address.setAddressLine(1, "Town");
                found.add(address);
            }
            return found;
        }
    }

    /** One contact, the one picked, with its phone numbers as {type, number} pairs. */
    public static class Contacts extends ContentProvider {
        /**
         * pick sets these before the result reaches the activity; left at their defaults, the
         * contact has an empty name and no phones.
         */
        String name = "";
        Object[][] phones = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c;
            // Selection and arguments are ignored. Any query under the phone URI lists every
            // phone, and any other URI, including the picked contact's, gets the same single row.
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                c = new MatrixCursor(new String[] { Phone.MIMETYPE, Phone.TYPE, Phone.NUMBER });
                for (Object[] phone : phones) {
                    // Each row carries the phone item MIME type, its type code from phone[0] and
                    // its number from phone[1].
                    c.addRow(new Object[] { Phone.CONTENT_ITEM_TYPE, phone[0], phone[1] });
                }
            } else {
                c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME });
                // Id 7 is the id pick puts in its result URI; HAS_PHONE_NUMBER is "1" only when at
                // least one phone was given.
                c.addRow(new Object[] { 7, phones.length > 0 ? "1" : "0", name });
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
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

    Contacts contacts;

    @Before
    public void setUpDevice() {
        SafeCabHost.registerDeviceServices();
        // AsyncTask background work runs at once on the calling thread, so a task's result is
        // waiting on the main looper for the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the record lastSms reads, so it gives null until this test sends a multipart SMS.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        app = RuntimeEnvironment.getApplication();
        pref = new Store_pref(app);
        db = new DatabaseHandler(app);
        // Needs the api.log system property, since new File(null) throws a NullPointerException.
        logStart = new java.io.File(System.getProperty("api.log")).length();
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Every test starts with this GPS fix, which StreetGeocoder names "Street 12.5".
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.5, 77.25));
    }

    LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Runs the main looper's tasks that are due now, without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs delayed tasks as they fall due; ScreensTest
     * uses it to let the splash screen move on.
     */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes alternating name and number arguments: buddies("Ann", "555") stores one contact. An
     * odd count throws ArrayIndexOutOfBoundsException after the earlier pairs are stored.
     */
    void buddies(String... nameNumber) {
        for (int i = 0; i < nameNumber.length; i += 2) {
            db.addContact(new Contact(nameNumber[i], nameNumber[i + 1]));
        }
    }

    /** The last SMS sent, as "number: text". */
    static String lastSms() {
        // Only multipart sends are recorded here, and the parts are joined with no separator.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + ": " + String.join("", sms.getParts());
    }

    private long logStart;

    /** What the API stand-in printed since this test began. */
    String serverLog() throws Exception {
        byte[] log = Files.readAllBytes(Paths.get(System.getProperty("api.log")));
        // Decodes only the bytes after logStart, using the platform charset: with 120 bytes at the
        // start and 200 now, the last 80 come back.
        return new String(log, (int) logStart, log.length - (int) logStart);
    }

    /** A web service whose calls all fail, answering "error" as webservice_executor does then. */
    static webservice_executor failingService() {
        // Nothing goes over the network, so a screen given this service takes its failure path on
        // every call.
        return new webservice_executor() {
            @Override
            public String executer(String url, ArrayList<BasicNameValuePair> nvp) {
                return "error";
            }
        };
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() carries the activity through create, start and resume; idle() then runs whatever
        // those steps posted.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call yields the next one.
        // An implicit intent gives null, the same as none at all, and an app screen reads as
        // ".MapActivity".
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** Answers the contact picker that the activity has just opened. */
    void pick(Activity activity, String name, Object... typeNumber) {
        contacts.name = name;
        // Pairs the alternating type and number arguments into {type, number} rows, so two pairs
        // give two phones. They are set before the result is delivered, so any query it leads to
        // sees them.
        contacts.phones = new Object[typeNumber.length / 2][];
        for (int i = 0; i < typeNumber.length; i += 2) {
            contacts.phones[i / 2] = new Object[] { typeNumber[i], typeNumber[i + 1] };
        }
        // Takes the pending request for a result, which the activity must have just started; with
        // none pending this is null and the line throws.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();
    }
}
