/*
 * Runs the app's main map screen. It centers a Google map on the GPS position and lets the user
 * keep buddies, picked from contacts, in a local database. When a trip starts it texts those
 * buddies and schedules a repeating alarm that starts MyService. Trip and SOS flags live in
 * Store_pref, reached through two instances (obj_pref and pref), so trip_start_stop must run after
 * each flag change to bring the icons in line. Clicks go through onClick, which shows and hides
 * overlay panels and sends SMS through Sms to each stored buddy. Three quick SOS taps send a
 * distress text, and ending a trip cancels the alarm and clears the buddy table.
 */
package com.welverex.safecab;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coboltforge.slidemenu.SlideMenu;
import com.coboltforge.slidemenu.SlideMenuInterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welverex.safecab.utils.AppDetails;
import com.welverex.safecab.utils.Contact;
import com.welverex.safecab.utils.DatabaseHandler;
import com.welverex.safecab.utils.GPSTracker;
import com.welverex.safecab.utils.MyService;
import com.welverex.safecab.utils.Sms;
import com.welverex.safecab.utils.Store_pref;
import com.welverex.safecab.utils.webservice_executor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener: onCreate points every button, the slide menu and a
 * GoogleApiClient's connection callbacks at this instance, so all input arrives through the
 * overridden methods below.
 */
public class MapActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, LocationSource.OnLocationChangedListener, View.OnClickListener, SlideMenuInterface.OnSlideMenuItemClickListener {

    /**
     * Request code given to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    private static final int PICK_CONTACT = 4;
    /**
     * Local buddy table. Its size decides the add icon's state: at two or more, the icon shows
     * minus and opens the delete dialog instead of the picker.
     */
    DatabaseHandler db;
    public EditText mEditTextContacts;
    GPSTracker mGpsTracker;
    public LinearLayout mLinearLayoutSMS;
    public GoogleMap googleMap;
    ImageView mImageViewSOS;
    ImageView mImageViewToggle;
    /**
     * Working copy of the buddies. Each send path reloads it from db just before texting, and
     * addContact_servercall reads it as last loaded.
     */
    ArrayList<Contact> buddys;
    ImageView mImageViewCamera;
    LinearLayout mLinearLayoutCurrentLocation;
    LinearLayout mlayout_current_location_active;
    private SlideMenu slidemenu;
    ImageView mImageViewAddContacts;
    ImageView mImageViewSettings;
    Intent mIntent;
    TextView mTextViewYes;
    TextView mTextViewNo;
    TextView mTextViewSend;
    LinearLayout mLinearLayoutSOS;
    MarkerOptions mymarker;
    Marker markerCurrent;
    Projection projection;
    /**
     * Comma-joined buddy names shown in mEditTextContacts. It is reseeded from the field's text
     * before each pick, so new names append to whatever the field shows.
     */
    String contactlist = "";
    String mStringContactNumber = "";
    EditText current_position_et_active;
    ImageView mCenterButton;
    LinearLayout mlayout_exit;
    TextView exit_no;
    TextView exit_yes;
    LinearLayout mlayout_exit_trip;
    ProgressDialog progress;
    TextView end_trip_send_msg_send;
    TextView end_trip_send_msg_cancel;
    TextView SOS_url;
    TextView SOS_current_Location;
    Time t1;
    /**
     * SOS tap counter. It is 0 before any tap and 1 after a tap that starts a sequence. It becomes
     * 2 when a second tap lands less than two seconds after that start, and a third such tap sends
     * the alert.
     */
    int mCount = 0;
    /**
     * Millisecond time of the tap that began the current SOS sequence. getTimeDiff measures later
     * taps against it.
     */
    Long time_;
    boolean click = false;
    TextView activity_map_textview_send_active;
    /**
     * Store_pref on the activity context. Buddy slots, distance and auth are read through it,
     * while most trip and SOS flag writes go through pref below.
     */
    Store_pref obj_pref;
    EditText mcurrent_position_et;
    /**
     * Instance saved by the latest onCreate and returned by activity().
     */
    static MapActivity mapActivity;
    EditText taxi_number_et;
    EditText taxicab_driver_name_et;
    webservice_executor obj_service;
    JSONObject json;
    LinearLayout layout_Share_trip;
    TextView end_trip_share_cancel;
    TextView end_trip_share_yes;
    /**
     * Second Store_pref, on the application context. onClick writes the trip flag through it,
     * while trip_start_stop and logout read the flag through obj_pref.
     */
    Store_pref pref;
    ImageView progressBar_re;
    Intent stopser;
    /**
     * Timer behind the 15-second pulse started in call15sec. onDestroy cancels it.
     */
    Timer timer;

    /**
     * Returns the instance saved by the most recent onCreate, or null if none has run.
     */
    public static MapActivity activity() {
        return mapActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved first so activity() already returns this instance while the rest of setup runs.
        mapActivity = this;
        // The first tick fires at once on the timer thread but only posts to a main-thread
        // Handler. That post cannot run until onCreate returns, so pref and progressBar_re are set
        // by the time it executes.
        call15sec();
        setContentView(R.layout.activity_map);
        obj_pref = new Store_pref(MapActivity.this);
        obj_service = new webservice_executor();
        pref = new Store_pref(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        buddys = new ArrayList<Contact>();

        // The tracker must exist before the camera calls in onResume, onConnected and the click
        // handlers, which all read its coordinates.
        mGpsTracker = new GPSTracker(MapActivity.this);
        // googleMap has to be set before onResume and onConnected animate the camera.
        addGoogleMap();
        // The client is not kept in a field. Its onConnected callback is what centers the camera
        // once the connection succeeds.
        new GoogleApiClient.Builder(this).addConnectionCallbacks(this).build().connect();
        slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
        Typeface font = Typeface.createFromAsset(getAssets(), "Helvetica.otf");
        // Menu items from R.menu.map are delivered to onSlideMenuItemClick, drawn with the bundled
        // Helvetica font.
        slidemenu.init(MapActivity.this, R.menu.map, this, 333, font);
        mImageViewSettings = (ImageView) findViewById(R.id.activity_map_setting_icon);
        mImageViewSOS = (ImageView) findViewById(R.id.activity_map_sos);
        mImageViewToggle = (ImageView) findViewById(R.id.activity_map_toggle);
        mImageViewCamera = (ImageView) findViewById(R.id.activity_map_imageview_camera);
        mImageViewAddContacts = (ImageView) findViewById(R.id.activity_map_imageview_add_contacts);
        mCenterButton = (ImageView) findViewById(R.id.cab_icon);
        SOS_url = (TextView) findViewById(R.id.SOS_url);
        taxi_number_et = (EditText) findViewById(R.id.taxi_number_et);
        taxicab_driver_name_et = (EditText) findViewById(R.id.taxicab_driver_name_et);
        activity_map_textview_send_active = (TextView) findViewById(R.id.activity_map_textview_send_active);
        SOS_current_Location = (TextView) findViewById(R.id.SOS_current_Location);
        mLinearLayoutCurrentLocation = (LinearLayout) findViewById(R.id.layout_current_location);
        mlayout_current_location_active = (LinearLayout) findViewById(R.id.layout_current_location_active);
        mlayout_exit_trip = (LinearLayout) findViewById(R.id.layout_exit_trip);
        layout_Share_trip = (LinearLayout) findViewById(R.id.layout_Share_trip_);
        mLinearLayoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
        mLinearLayoutSOS = (LinearLayout) findViewById(R.id.layout_sos);
        mlayout_exit = (LinearLayout) findViewById(R.id.layout_exit);
        progressBar_re = (ImageView) findViewById(R.id.progressBar_re);
        exit_yes = (TextView) findViewById(R.id.exit_yes);
        exit_no = (TextView) findViewById(R.id.exit_no);
        end_trip_send_msg_send = (TextView) findViewById(R.id.end_trip_send_msg_send);
        end_trip_send_msg_cancel = (TextView) findViewById(R.id.end_trip_send_msg_cancel);
        mTextViewYes = (TextView) findViewById(R.id.acvitivity_map_textview_yes);
        mTextViewNo = (TextView) findViewById(R.id.acvitivity_map_textview_no);
        mTextViewSend = (TextView) findViewById(R.id.activity_map_textview_send);
        mcurrent_position_et = (EditText) findViewById(R.id.current_position_et);
        current_position_et_active = (EditText) findViewById(R.id.current_position_et_active);
        mEditTextContacts = (EditText) findViewById(R.id.activity_map_edittext_contacts);
        end_trip_share_cancel = (TextView) findViewById(R.id.end_trip_share_cancel);
        end_trip_share_yes = (TextView) findViewById(R.id.end_trip_share_yes);
        // Every clickable view below shares this activity as listener, and onClick dispatches on
        // the view id.
        end_trip_share_cancel.setOnClickListener(this);
        end_trip_share_yes.setOnClickListener(this);
        mEditTextContacts.setOnClickListener(this);
        activity_map_textview_send_active.setOnClickListener(this);
        end_trip_send_msg_send.setOnClickListener(this);
        end_trip_send_msg_cancel.setOnClickListener(this);
        mImageViewSettings.setOnClickListener(this);
        mImageViewSOS.setOnClickListener(this);
        mImageViewToggle.setOnClickListener(this);
        mImageViewCamera.setOnClickListener(this);
        mTextViewNo.setOnClickListener(this);
        mTextViewYes.setOnClickListener(this);
        mTextViewSend.setOnClickListener(this);
        mImageViewAddContacts.setOnClickListener(this);
        mCenterButton.setOnClickListener(this);
        exit_yes.setOnClickListener(this);
        exit_no.setOnClickListener(this);
        // Brings the toggle and center icons in line with the saved trip flag, so a screen
        // recreated mid-trip shows the trip-on images.
        trip_start_stop();
        // Sends the user and device details to the server each time the screen is created.
        update();
    }

    /**
     * Builds a one-element JSON array holding user id, auth type, app version, device name and OS.
     * It adds an app id chosen by the auth type, then posts the array as the "data" form field on
     * a background task. A JSONException is only printed, so any fields already put are still
     * sent.
     */
    public void update() {
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        AppDetails appdata = new AppDetails(getApplicationContext());
        try {
            jo.put("user_id", obj_pref.getUserId());
            jo.put("auth_type", "" + obj_pref.getAuth());
            jo.put("app_version", "" + appdata.getAppVersion());
            jo.put("device", "" + appdata.getDeviceName());
            jo.put("os", "android " + appdata.getDeviceOs());
            // Auth values containing "fb" take the first app id. Every other auth value, including
            // null-derived text, takes the second.
            if (obj_pref.getAuth().contains("fb")) {
                jo.put("app_id", "YOUR_FACEBOOK_APP_ID");
            } else {
                jo.put("app_id", "YOUR_GOOGLE_CLIENT_ID");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ja.put(jo);
        // Fields built as "" + value turn a null into the text "null". This replace strips every
        // such substring from the whole payload, including those four letters anywhere inside real
        // values.
        final String data_ = ja.toString().replace("null", "");
        // Fire-and-forget: the result is only logged in onPostExecute, so nothing here learns
        // whether the update succeeded.
        new send_in_update("https://api.example/API/user_update.php", data_).execute();
    }

    /**
     * Posts a single form field named "data" to the given URL through webservice_executor, off the
     * main thread. Both the user update and the contacts upload use it, and the response is only
     * logged.
     */
    public class send_in_update extends AsyncTask<String, String, String> {

        String url = "";
        String data = "";

        public send_in_update(String url, String data) {
            this.url = url;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null when the request throws, and onPostExecute then logs "null".
            String responce = null;
            try {
                ArrayList<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>(1);
                nvp.add(new BasicNameValuePair("data", data));
                responce = obj_service.executer(url, nvp);
                Log.i("responce shape select", responce + "===");
            } catch (Exception e) {
                Log.i("error1", "" + e.toString());
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("result", "" + result);
            super.onPostExecute(result);
        }
    }

    /**
     * Swaps the toggle and center images between trip-on and idle versions according to obj_pref's
     * trip flag. The icons are not otherwise tied to the flag, so callers run this after every
     * change to it. Both branches hide the refresh indicator.
     */
    public void trip_start_stop() {

        if (obj_pref.getIsTripStart()) {
            mImageViewToggle.setImageResource(R.drawable.trip_on_1);
            mCenterButton.setImageResource(R.drawable.safecab_trip_on);
            progressBar_re.setVisibility(View.INVISIBLE);
        } else {
            mImageViewToggle.setImageResource(R.drawable.mapbotleft);
            mCenterButton.setImageResource(R.drawable.safecab_marker);
            progressBar_re.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Uploads the buddies as a one-element array holding {"user_id",
     * "contacts":[{"type":"m","detail":number}, ...]}. It uses buddys as currently loaded, so the
     * caller must reload it from db first, as the trip-start handler does. With no buddies,
     * contacts is an empty array. Example: two buddies give two entries, both of type "m".
     */
    public void addContact_servercall() {
        JSONArray ja = new JSONArray();

        for (int i = 0; i < buddys.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", "m");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // "" + number turns a null number into "null", which the replace below removes,
                // leaving an empty detail.
                jo.put("detail", "" + buddys.get(i).getPhoneNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ja.put(jo);
        }

        JSONObject jo1 = new JSONObject();

        try {
            jo1.put("user_id", obj_pref.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jo1.put("contacts", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray ja1 = new JSONArray();

        ja1.put(jo1);

        final String data_ = ja1.toString().replace("null", "");

        new send_in_update("https://api.example/API/user_contacts.php", data_).execute();
    }

    /**
     * Each time the screen returns to the front, this refreshes the fix, the shown address and the
     * camera. It also restores the SOS-on icon if an alert was already sent during this trip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mGpsTracker != null) {
            // Asks the tracker to update its position before the coordinates and address are read.
            mGpsTracker.getLocation();
            double lat = mGpsTracker.getLatitude();
            double lon = mGpsTracker.getLongitude();
            // setAddress also stores the address in pref, where the start, crossing and SOS
            // messages later read it.
            setAddress(mGpsTracker.getAddressLine(getApplicationContext()));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon)).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
        // Only the on image is set here. The end-trip and toggle paths put back the normal SOS
        // image.
        if (mImageViewSOS != null && pref.getIsSOSSended()) {
            mImageViewSOS.setImageResource(R.drawable.sos_on);
        }

    }


    /**
     * Handles the contact picker. Only the contact's Phone.TYPE_MOBILE phone numbers are
     * collected. With none, the user gets a toast. With exactly one, it is added directly. With
     * several, showallNum lets the user choose one.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first row of the picked contact's cursor is read.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null,
                            null, null);
                    if (c.moveToFirst()) {
                        String id = c
                                .getString(c
                                        .getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c
                                .getString(c
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // Contacts whose HAS_PHONE_NUMBER is not "1" are ignored silently, with no
                        // toast.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Reseeding from the field keeps the shown list and contactlist the
                            // same before the new name is appended.
                            this.contactlist = mEditTextContacts.getText().toString();
                            Cursor phones = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = ?", new String[]{id}, null);
                            String name = c
                                    .getString(c
                                            .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            ArrayList<String> mobile = new ArrayList<String>();
                            while (phones.moveToNext()) {
                                // Only rows of the phone MIME type with TYPE_MOBILE are kept;
                                // home, work and other numbers are skipped.
                                if (phones
                                        .getString(
                                                phones.getColumnIndex(Phone.MIMETYPE)).equals(
                                                Phone.CONTENT_ITEM_TYPE)) {
                                    switch (phones.getInt(phones
                                            .getColumnIndex(Phone.TYPE))) {
                                        case Phone.TYPE_MOBILE:
                                            String cNumber = phones.getString(phones
                                                    .getColumnIndex(Phone.NUMBER));
                                            mobile.add(cNumber);
                                            break;
                                    }
                                }
                            }
                            phones.close();
                            // Zero or one mobile number is handled inline. Two or more go to the
                            // selection dialog, and nothing is saved until the user picks one.
                            if (mobile.size() < 2) {
                                if (mobile.size() >= 1) {
                                    String cNumber = mobile.get(0);
                                    // Numbers of two characters or fewer are rejected. Others lose
                                    // parentheses, hyphens and spaces, so "(12) 345-678" is stored
                                    // as "12345678".
                                    if (cNumber.length() > 2) {
                                        cNumber = cNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                                        db.addContact(new Contact(name + "", cNumber));
                                        // At two or more stored buddies the icon turns to minus,
                                        // so the next tap on it opens the delete dialog instead of
                                        // the picker.
                                        if (db.getContactsCount() >= 2) {
                                            mImageViewAddContacts.setImageResource(R.drawable.minus);
                                        } else {
                                            mImageViewAddContacts.setImageResource(R.drawable.icon_add);
                                        }
                                        // The contact fills the first empty saved slot, where
                                        // empty means a number shorter than two characters. With
                                        // both slots taken it goes into db only. toggleTrip
                                        // re-adds these slots when a new trip is prepared.
                                        if (obj_pref.getBuddy1Num().length() < 2) {
                                            obj_pref.setBuddy1(name);
                                            obj_pref.setBuddy1Num(cNumber);
                                        } else if (obj_pref.getBuddy2Num().length() < 2) {
                                            obj_pref.setBuddy2(name);
                                            obj_pref.setBuddy2Num(cNumber);
                                        }
                                        // An empty or blank list takes the name alone; otherwise
                                        // ", name" is appended, so "Ana" then "Ben" gives "Ana,
                                        // Ben".
                                        if (contactlist.trim().length() > 0) {
                                            contactlist = contactlist + ", " + name;
                                        } else {
                                            contactlist = name;
                                        }
                                        mEditTextContacts.setText(contactlist);
                                        Toast.makeText(getApplicationContext(), name + " Selected : " + cNumber, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Selected Buddy have not mobile number...", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Selected Buddy have not mobile number...", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                showallNum(name, mobile);
                            }
                        }
                    }
                    // Closed only on the RESULT_OK path, after the first row has been processed.
                    c.close();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the ids registered in onCreate; unknown ids fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.activity_map_setting_icon:
                slidemenu.show();
                break;
            case R.id.cab_icon:
                // Center button: recenters the map and refreshes the address, hides the SMS panel
                // and shows the refresh indicator for 4 s. During a trip it also shows the active
                // location panel for 10 s.
                if (mGpsTracker != null) {
                    double lat = mGpsTracker.getLatitude();
                    double lon = mGpsTracker.getLongitude();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lon)).zoom(15).build();
                    googleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                    pref.set_Addressinfo(mGpsTracker
                            .getAddressLine(getApplicationContext()));
                    setAddress(pref.get_Addressinfo());
                }
                mLinearLayoutSMS.setVisibility(View.GONE);
                progressBar_re.setVisibility(View.VISIBLE);
                // Created on the main thread, so the delayed runnables run on the UI thread and
                // can touch the views.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar_re.setVisibility(View.INVISIBLE);
                    }
                }, 4000);
                if (pref.getIsTripStart()) {
                    mlayout_current_location_active.setVisibility(View.VISIBLE);
                    final Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mlayout_current_location_active
                                    .setVisibility(View.GONE);
                        }
                    }, 10000);
                }
                break;
            // Manual location update. The text is "Crossing " plus the address when the address is
            // longer than 5 characters. Otherwise it ends with a maps query link built from the
            // tracker's latitude and longitude fields.
            case R.id.activity_map_textview_send_active:
                String uri = "http://maps.google.com/maps?q=" + mGpsTracker.latitude + "," + mGpsTracker.longitude;
                pref.set_Addressinfo(mGpsTracker
                        .getAddressLine(getApplicationContext()));
                String msg_current = "Crossing ";
                // Reloaded from db so texts go to the buddies stored right now, not an older list.
                buddys.clear();
                buddys = db.getAllContacts();
                if (pref.get_Addressinfo().length() > 5) {
                    msg_current = msg_current + pref.get_Addressinfo();
                } else {
                    msg_current += uri;
                }
                for (int i = 0; i < buddys.size(); i++) {
                    Sms sms = new Sms();
                    sms.sendSms(buddys.get(i).getPhoneNumber(), msg_current);
                    Toast.makeText(getApplicationContext(), msg_current + " to " + buddys.get(i).getPhoneNumber(),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.activity_map_sos:
                tapSosCall();
                break;

            // Leaves the SOS prompt and the idle location panel for the SMS panel.
            case R.id.acvitivity_map_textview_yes:
                mLinearLayoutSOS.setVisibility(View.GONE);
                mLinearLayoutCurrentLocation.setVisibility(View.GONE);
                mLinearLayoutSMS.setVisibility(View.VISIBLE);

                break;

            // Dismisses the SOS prompt and stops MyService if the ActivityManager lists it as
            // running.
            case R.id.acvitivity_map_textview_no:
                mLinearLayoutSOS.setVisibility(View.GONE);
                if (isMyServiceRunning(MyService.class)) {
                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    stopService(serviceIntent);
                }

                break;

            // Ends a trip and texts the arrival message. The flags are cleared before
            // trip_start_stop so the icons switch to idle, and the share prompt replaces the
            // end-trip panel.
            case R.id.end_trip_send_msg_send:

                mlayout_exit_trip.setVisibility(View.GONE);
                layout_Share_trip.setVisibility(View.VISIBLE);
                pref.setIsTripStart(false);
                pref.setIsSOSSended(false);
                trip_start_stop();
                // startService_alm sets pendingIntent from the same service intent and request
                // code 0 as the alarm set at trip start. Those match, so the cancel on the next
                // lines stops the repeating alarm.
                startService_alm();
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // Stops any instance of the service that is still running, since cancelling the
                // alarm only prevents future starts.
                if (isMyServiceRunning(MyService.class)) {
                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    stopService(serviceIntent);
                }
                String msg_ = "I've reached! Thanks for watching out. \n\nSafeCAB your next trip\nwww.social.example/page";
                buddys.clear();
                // The texts are sent before db.resetAll below, because the recipients are read
                // from that table.
                buddys = db.getAllContacts();
                for (int i = 0; i < buddys.size(); i++) {
                    Sms sms = new Sms();
                    sms.sendSms(buddys.get(i).getPhoneNumber(), msg_);
                    Toast.makeText(getApplicationContext(), msg_ + " to " + buddys.get(i).getPhoneNumber(),
                            Toast.LENGTH_SHORT).show();
                }
                // Clears the contacts field, buddy table, SOS image and saved cab info so the next
                // trip starts empty. The saved buddy slots in obj_pref stay as they are.
                mEditTextContacts.setText("");
                db.resetAll();
                mImageViewSOS.setImageResource(R.drawable.mapsos);
                pref.set_Driver_cabinfo("");
                break;
            // Silent end of trip: same teardown and alarm cancel as the send path, but no arrival
            // texts and no share prompt. It does not check for or stop a running MyService.
            case R.id.end_trip_send_msg_cancel:
                pref.setIsTripStart(false);
                pref.setIsSOSSended(false);
                trip_start_stop();
                startService_alm();
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
                mEditTextContacts.setText("");
                db.resetAll();
                mImageViewSOS.setImageResource(R.drawable.mapsos);
                pref.set_Driver_cabinfo("");
                mlayout_exit_trip.setVisibility(View.GONE);
                break;

            // Opens the system chooser with a plain-text share message.
            case R.id.end_trip_share_yes:
                layout_Share_trip.setVisibility(View.GONE);
                String shareBody = "I just traveled safely by Cab using SAFECAb. Be sure to SAFECab your next trip. www.social.example/page";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using..."));
                break;

            case R.id.end_trip_share_cancel:
                layout_Share_trip.setVisibility(View.GONE);
                break;

            // Confirming exit swaps the exit prompt for the end-trip panel, where the user chooses
            // to text buddies or not.
            case R.id.exit_yes:
                mlayout_exit.setVisibility(View.GONE);
                layout_Share_trip.setVisibility(View.GONE);
                mlayout_exit_trip.setVisibility(View.VISIBLE);
                break;

            case R.id.exit_no:
                mlayout_exit.setVisibility(View.GONE);
                break;

            case R.id.activity_map_toggle:
                toggleTrip();
                break;

            // Tapping the contacts field opens the delete dialog, listing the names currently in
            // db.
            case R.id.activity_map_edittext_contacts:
                ArrayList<String> list = new ArrayList<String>();
                ArrayList<Contact> c = db.getAllContacts();
                for (Contact contact : c) {
                    list.add(contact.getName());
                }
                del_number(list);
                break;
            // Below two buddies this launches the system contact picker, so picks through this
            // button stop at two. At two or more it offers deletion instead.
            case R.id.activity_map_imageview_add_contacts:
                if (db.getContactsCount() >= 2) {
                    ArrayList<String> list1 = new ArrayList<String>();
                    ArrayList<Contact> contac = db.getAllContacts();
                    for (Contact contact : contac) {
                        list1.add(contact.getName());
                    }
                    del_number(list1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                }
                break;
            // The camera screen opens only when at least one buddy is stored.
            case R.id.activity_map_imageview_camera:
                buddys.clear();
                buddys = db.getAllContacts();
                if (buddys.size() > 0) {
                    mIntent = new Intent(MapActivity.this, CameraActivity.class);
                    startActivity(mIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Select Buddies ...", Toast.LENGTH_SHORT).show();
                }
                break;

            // Starts a trip. Cab info is " by Veh No:" plus the vehicle number, or " by Cab " when
            // that is empty, with "/Driver:" plus the driver's name appended when given. Example:
            // vehicle "AB12" and driver "Lee" give " by Veh No:AB12/Driver:Lee".
            case R.id.activity_map_textview_send:
                buddys.clear();
                buddys = db.getAllContacts();
                if (db.getContactsCount() > 0) {
                    String s;
                    if (taxi_number_et.getText().toString().length() > 0) {
                        s = " by Veh No:" + taxi_number_et.getText();
                    } else {
                        s = " by Cab ";
                    }
                    if (taxicab_driver_name_et.getText().toString().length() > 0) {
                        s += "/Driver:" + taxicab_driver_name_et.getText();
                    }
                    pref.set_Driver_cabinfo(s);
                    // The trip flag is set before trip_start_stop and the alarm, so the icons show
                    // the trip-on state and the alarm reflects a running trip.
                    pref.setIsTripStart(true);
                    pref.setIsSOSSended(false);
                    trip_start_stop();
                    // Schedules MyService to repeat every pref.getDistance() minutes, first firing
                    // one interval from now.
                    startService_alm();

                    String ss = "" + pref.get_Driver_cabinfo();
                    // A stored cab info shorter than three characters is dropped from the start
                    // message.
                    if (ss.length() < 3) {
                        ss = "";
                    }
                    String msg_start = "Starting from " + pref.get_Addressinfo() + ss;

                    // Uploads buddys, which was reloaded from db at the top of this case.
                    addContact_servercall();
                    // The intro text quotes obj_pref.getDistance() as minutes, the same setting
                    // the alarm period above uses through pref.
                    String firstmsg = "I am sending you location updates every "+obj_pref.getDistance()+ " minutes using SAFECab. To find out my location, send LOC as a text message to me.";
                    // All buddies get the intro text first; the loop below then sends each of them
                    // the start message.
                    for (int i = 0; i < buddys.size(); i++) {
                        Sms sms = new Sms();
                        sms.sendSms(buddys.get(i).getPhoneNumber(), firstmsg);
                        Toast.makeText(getApplicationContext(), firstmsg + " to " + buddys.get(i).getPhoneNumber(),
                                Toast.LENGTH_SHORT).show();
                    }
                    for (int i = 0; i < buddys.size(); i++) {
                        Sms sms = new Sms();
                        sms.sendSms(buddys.get(i).getPhoneNumber(), msg_start);
                        Toast.makeText(getApplicationContext(), msg_start + " to " + buddys.get(i).getPhoneNumber(),
                                Toast.LENGTH_SHORT).show();
                    }
                    mLinearLayoutCurrentLocation.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), "Select Buddies ...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * During a trip this toggles the exit prompt and hides the other panels. When idle it toggles
     * the location panel and rebuilds the buddy table from the two saved slots. It then sets the
     * add icon and recenters the map.
     */
    private void toggleTrip() {
        if (pref.getIsTripStart()) {
            mImageViewToggle.setImageResource(R.drawable.trip_on_1);
            mlayout_exit.setVisibility(mlayout_exit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mLinearLayoutCurrentLocation.setVisibility(View.GONE);
            mlayout_current_location_active.setVisibility(View.GONE);
            mLinearLayoutSOS.setVisibility(View.GONE);
            mLinearLayoutSMS.setVisibility(View.GONE);
            mlayout_exit_trip.setVisibility(View.GONE);
            mlayout_current_location_active.setVisibility(View.GONE);
        } else {

            mImageViewToggle.setImageResource(R.drawable.mapbotleft);
            mLinearLayoutCurrentLocation.setVisibility(mLinearLayoutCurrentLocation.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mlayout_current_location_active.setVisibility(View.GONE);
            mLinearLayoutSOS.setVisibility(View.GONE);
            mlayout_exit.setVisibility(View.GONE);
            mLinearLayoutSMS.setVisibility(View.GONE);
            mlayout_current_location_active.setVisibility(View.GONE);
            mlayout_exit_trip.setVisibility(View.GONE);
            db.resetAll();
            mImageViewAddContacts.setVisibility(View.VISIBLE);
            mEditTextContacts.setText("");
            Log.i("reset for new user ", "done ");
            mImageViewSOS.setImageResource(R.drawable.mapsos);
            // The toast appears before the slots are checked, so it shows even when no saved buddy
            // qualifies.
            Toast.makeText(getApplicationContext(), "Default buddy added...", Toast.LENGTH_SHORT).show();

            db.resetAll();
            // Slots with numbers longer than two characters are re-added. The field shows "Ana,"
            // for the first, and the second name is appended with no space. Both give "Ana,Ben";
            // only the second gives "Ben".
            if (obj_pref.getBuddy1Num().length() > 2) {
                db.addContact(new Contact(obj_pref.getBuddy1() + "", obj_pref.getBuddy1Num()));
                mEditTextContacts.setText(obj_pref.getBuddy1() + ",");
            }
            if (obj_pref.getBuddy2Num().length() > 2) {
                db.addContact(new Contact(obj_pref.getBuddy2() + "", obj_pref.getBuddy2Num()));
                if (db.getContactsCount() > 0) {
                    String buddy = "" + mEditTextContacts.getText();
                    buddy += obj_pref.getBuddy2();
                    mEditTextContacts.setText("" + buddy);
                }
            }
            // With both slots restored the icon shows minus, so the add button opens the delete
            // dialog.
            if (db.getContactsCount() >= 2) {
                mImageViewAddContacts.setImageResource(R.drawable.minus);
            } else {
                mImageViewAddContacts.setImageResource(R.drawable.icon_add);
            }
            if (mGpsTracker != null) {
                double lat = mGpsTracker.getLatitude();
                double lon = mGpsTracker.getLongitude();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lat, lon)).zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
                pref.set_Addressinfo(mGpsTracker
                        .getAddressLine(getApplicationContext()));
                setAddress(pref.get_Addressinfo());
            }
        }
    }

    /**
     * Set by startService_alm; the end-trip paths use it to cancel the repeating alarm.
     */
    private PendingIntent pendingIntent;

    /**
     * Schedules MyService with an RTC_WAKEUP repeating alarm that wakes the device. It first fires
     * getDistance() minutes from now and then every getDistance() × 60000 ms. Example: a setting
     * of 5 fires in 5 minutes, then every 300000 ms. Because the intent and request code 0 never
     * change, each call replaces the previous alarm.
     */
    public void startService_alm() {
        Intent myIntent = new Intent(MapActivity.this, MyService.class);
        pendingIntent = PendingIntent.getService(MapActivity.this, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE,pref.getDistance());
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pref.getDistance()*60000, pendingIntent);
    }

    /**
     * Fetches the map from the layout's SupportMapFragment only while googleMap is unset, so
     * repeated calls keep the first instance.
     */
    private void addGoogleMap() {
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Zoom buttons are hidden; the center button and camera animations set the view
            // instead.
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Once the API client connects, this zooms to the tracker's position at level 15. If the
     * tracker reports it cannot get a location, it shows a toast instead.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (mGpsTracker.canGetLocation) {
            double lat = mGpsTracker.getLatitude();
            double lon = mGpsTracker.getLongitude();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon)).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon)).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        } else {
            Toast.makeText(getApplicationContext(),
                    "Check your internet or gps service", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Scans up to Integer.MAX_VALUE running services and matches fully qualified class names.
     * Returns false when no entry matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Animates to the new position at zoom 15 and shows the refresh indicator for 4 s. It stores
     * and shows the tracker's address and hides the idle location panel. During a trip the active
     * panel shows for 10 s.
     */
    @Override
    public void onLocationChanged(Location location) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 15);
        progressBar_re.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar_re.setVisibility(View.INVISIBLE);
            }
        }, 4000);
        googleMap.animateCamera(cameraUpdate);
        // The address comes from the tracker, not from the Location passed in.
        pref.set_Addressinfo(mGpsTracker
                .getAddressLine(getApplicationContext()));
        setAddress(pref.get_Addressinfo());
        mLinearLayoutCurrentLocation.setVisibility(View.GONE);
        if (pref.getIsTripStart()) {
            mlayout_current_location_active.setVisibility(View.VISIBLE);
            final Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlayout_current_location_active
                            .setVisibility(View.GONE);
                }
            }, 10000);
        }
    }

    /**
     * Counts SOS taps only while a trip runs and no alert has been sent. The third tap within two
     * seconds of the first sends the alert. Example: taps at 0, 800 and 1500 ms send it. Taps at
     * 0, 800 and 2100 ms do not: the third tap starts a new sequence with mCount 1.
     */
    public void tapSosCall() {
        if (pref.getIsTripStart() && !pref.getIsSOSSended()) {
            // Current time
            t1 = new Time();
            t1.setToNow();
            long tt2 = t1.toMillis(true);
            if (mCount == 0) {
                time_ = t1.toMillis(true);
                mCount = 1;
            } else {
                // getTimeDiff measures against time_, the sequence's first tap, since the second
                // tap only increments mCount.
                if (getTimeDiff(tt2)) {
                    if (mCount == 2) {
                        mLinearLayoutCurrentLocation.setVisibility(View.GONE);
                        mlayout_current_location_active.setVisibility(View.GONE);
                        mlayout_exit.setVisibility(View.GONE);
                        mlayout_exit_trip.setVisibility(View.GONE);
                        mLinearLayoutSOS.setVisibility(View.GONE);
                        mLinearLayoutSMS.setVisibility(View.VISIBLE);
                        mImageViewSOS.setImageResource(R.drawable.sos_on);
                        buddys.clear();
                        buddys = db.getAllContacts();
                        String uri = "http://maps.google.com/maps?q=" + mGpsTracker.latitude + "," + mGpsTracker.longitude;
                        String msg_ = "HELP! I AM IN DANGER! ";
                        // The address text goes out only when the address is longer than 5
                        // characters. The link text below always goes out, so each buddy gets one
                        // or two messages.
                        if (pref.get_Addressinfo().length() > 5) {
                            msg_ = msg_ + pref.get_Addressinfo();
                            for (int i = 0; i < buddys.size(); i++) {
                                Sms sms = new Sms();
                                sms.sendSms(buddys.get(i).getPhoneNumber(), msg_);
                                Toast.makeText(getApplicationContext(), msg_ + " to " + buddys.get(i).getPhoneNumber(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        msg_ = "HELP! I AM IN DANGER! ";
                        // The link is also shown on screen in the SOS panel.
                        SOS_url.setText(uri);
                        msg_ = msg_ + uri;
                        // Setting this flag makes later taps do nothing until an end-trip path
                        // clears it, and makes onResume show the SOS-on icon.
                        pref.setIsSOSSended(true);
                        for (int i = 0; i < buddys.size(); i++) {
                            Sms sms = new Sms();
                            sms.sendSms(buddys.get(i).getPhoneNumber(), msg_);
                            Toast.makeText(getApplicationContext(), "" + msg_ + " to " + buddys.get(i).getPhoneNumber(), Toast.LENGTH_SHORT).show();
                        }
                        Toast.makeText(getApplicationContext(), "message send...", Toast.LENGTH_LONG).show();
                        // The counters restart, but the flag above already stops any new sequence.
                        time_ = t1.toMillis(true);
                        mCount = 1;
                    } else {
                        mCount++;
                    }
                } else {
                    time_ = t1.toMillis(true);
                    mCount = 1;
                }
            }
        }
    }

    /**
     * Returns true when fewer than two whole seconds separate the given time from time_. toSeconds
     * truncates, so 1999 ms counts and 2000 ms does not. On false it also restarts the sequence
     * from t1, which tapSosCall must have just set.
     */
    public Boolean getTimeDiff(long time) {
        Boolean b = false;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time - time_);
        if (seconds < 2) {
            b = true;
        } else {
            time_ = t1.toMillis(true);
            mCount = 1;
            b = false;
        }
        return b;
    }

    /**
     * Hides all six overlay panels at once.
     */
    public void GoneAll() {
        mLinearLayoutCurrentLocation.setVisibility(View.GONE);
        mlayout_current_location_active.setVisibility(View.GONE);
        mLinearLayoutSOS.setVisibility(View.GONE);
        mlayout_exit.setVisibility(View.GONE);
        mLinearLayoutSMS.setVisibility(View.GONE);
        mlayout_exit_trip.setVisibility(View.GONE);

    }

    /**
     * Formats the current time as 12-hour hours and minutes with an AM/PM marker, such as "03:07
     * PM", in the default locale.
     */
    private String getCurrentTimeFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    /**
     * Single place that stores the address in pref and writes it to the three address fields. "" +
     * address makes a null address show as "null".
     */
    private void setAddress(String address) {
        pref.set_Addressinfo(address);
        SOS_current_Location.setText("" + address);
        mcurrent_position_et.setText("" + address);
        current_position_et_active.setText("" + address);
    }

    /**
     * Handles the slide-menu items. Profile, settings and about open their screen and finish this
     * one; report and share leave it open.
     */
    @Override
    public void onSlideMenuItemClick(int itemId) {
        switch (itemId) {
            case R.id.myprofile:
                mIntent = new Intent(MapActivity.this,
                        ProfileActivity.class);
                startActivity(mIntent);
                // The first startActivity has already gone out without flags; only the second
                // start carries FLAG_ACTIVITY_CLEAR_TOP.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
                break;

            case R.id.setting:
                Intent i1 = new Intent(this, SettingActivity.class);
                startActivity(i1);
                finish();
                break;

            case R.id.reportissue:
                // Opens a mailto link with the user's name in the subject. If no app handles it,
                // the exception becomes a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse("mailto:support@mail.example?subject=Issue reporting from " + obj_pref.getName() + "&body=");
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "No activity was found to handle this action",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share:
                String shareBody = "I have used SAFECab to travel safe. Be sure to SAFECab your next trip. www.social.example/page";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using..."));
                break;

            case R.id.about:
                Intent i = new Intent(this, TncActivity.class);
                startActivity(i);
                finish();
                break;

            case R.id.logout:
                // Logout is refused during a trip. Otherwise obj_pref.removeAll clears the stored
                // preferences before the login screen opens.
                if (obj_pref.getIsTripStart()) {
                    Toast.makeText(getApplicationContext(), "Can not Logout out while you are being SAFECab’d", Toast.LENGTH_LONG).show();
                } else {
                    obj_pref.removeAll();
                    Intent i2 = new Intent(this, MainActivity.class);
                    startActivity(i2);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused during a trip. When idle, a dialog asks to confirm before the process is
        // killed.
        if (pref.getIsTripStart()) {
            Toast.makeText(getApplicationContext(), "Can not Exit out while you are being SAFECab’d", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exit SAFECab?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()

                    {
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            MapActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null).

                    show();
        }
    }

    /**
     * Lists a contact's mobile numbers in a single-choice dialog. The chosen number gets the same
     * cleanup, slot filling and list update as the single-number path in onActivityResult. Cancel
     * adds nothing.
     */
    public void showallNum(String name, ArrayList<String> numbers) {
        final String nameContact = name;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(MapActivity.this);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Select Number");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MapActivity.this, android.R.layout.select_dialog_singlechoice);
        for (String string : numbers) {
            arrayAdapter.add(string);
        }
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cNumber = arrayAdapter.getItem(which);
                // The same two-character minimum applies as for a single number.
                if (cNumber.length() > 2) {
                    cNumber = cNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                    db.addContact(new Contact(nameContact + "", cNumber));
                    if (db.getContactsCount() >= 2) {
                        mImageViewAddContacts.setImageResource(R.drawable.minus);
                    } else {
                        mImageViewAddContacts.setImageResource(R.drawable.icon_add);
                    }
                    if (obj_pref.getBuddy1Num().length() < 2) {
                        obj_pref.setBuddy1(nameContact);
                        obj_pref.setBuddy1Num(cNumber);
                    } else if (obj_pref.getBuddy2Num().length() < 2) {
                        obj_pref.setBuddy2(nameContact);
                        obj_pref.setBuddy2Num(cNumber);
                    }
                    if (contactlist.trim().length() > 0) {
                        contactlist = contactlist + ", " + nameContact;
                    } else {
                        contactlist = nameContact;
                    }
                    mEditTextContacts.setText(contactlist);
                    Toast.makeText(getApplicationContext(), nameContact + " Selected : " + cNumber, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Selected Buddy have not mobile number...", Toast.LENGTH_LONG).show();
                }
            }
        });
        builderSingle.show();
    }

    /**
     * Lists buddy names and deletes the tapped one from db. It then rebuilds the field from the
     * remaining rows and resets the add icon. The saved slots in obj_pref are untouched, so
     * toggleTrip can re-add a deleted buddy.
     */
    public void del_number(ArrayList<String> name) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(MapActivity.this);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Delete Buddy");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MapActivity.this,
                android.R.layout.select_dialog_singlechoice);
        for (String string : name) {
            arrayAdapter.add(string);
        }

        builderSingle.setNegativeButton("Back", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = arrayAdapter.getItem(which);
                db.deleteContact(name);
                String name_string = "";
                ArrayList<Contact> c = db.getAllContacts();
                for (Contact contact : c) {
                    // Joins the remaining names with ", ", so deleting "Ben" from Ana, Ben, Cy
                    // leaves "Ana, Cy".
                    name_string = name_string.length() > 0 ? name_string + ", " + contact.getName() : contact.getName();
                }
                mEditTextContacts.setText(name_string);
                if (db.getContactsCount() >= 2) {
                    mImageViewAddContacts.setImageResource(R.drawable.minus);
                } else {
                    mImageViewAddContacts.setImageResource(R.drawable.icon_add);
                }
            }
        });
        builderSingle.show();
    }

    /**
     * Every 15 s this posts to the main thread. During a trip it shows the refresh indicator for 4
     * s; otherwise it hides it. Exceptions inside the post are swallowed, so a tick that fails is
     * skipped without stopping the timer.
     */
    public void call15sec() {
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (pref.getIsTripStart()) {
                                progressBar_re.setVisibility(View.VISIBLE);
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar_re.setVisibility(View.INVISIBLE);
                                    }
                                }, 4000);
                            } else {
                                progressBar_re.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Zero delay means the first tick runs right away, then every 15000 ms.
        timer.schedule(doAsynchronousTask, 0, 15000);//15000=15sec
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more ticks are posted to views after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

}
