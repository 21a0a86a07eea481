/*
 * Texts every saved contact a "Crossing" message each time it is started while a trip is active.
 * onCreate prepares the GPS tracker and preferences once. Each onStart reloads the contact list
 * from DatabaseHandler and posts an empty message. toastHandler then stores the current address in
 * Store_pref for the other components, builds the text from that address or a map link, and sends
 * one SMS per contact.
 */
package com.welverex.safecab.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyService extends Service {
	public static final String MyPREFERENCES = "MyPrefs";
	private Context ctx;
	public int i = 0;
	String messages = "";
	String newnumber = "";
	String oldnumber = "";

	float radius, lat, lon;
	ArrayList<Contact> buddys;
	DatabaseHandler db;
	String str;
	GPSTracker mGpsTracker;
	Store_pref pref;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("created time base sms services", "done ...");
		ctx = this;
		mGpsTracker = new GPSTracker(MyService.this);
		pref=new Store_pref(ctx);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("start calll ", " time @ " + getCurrentTimeFormat());
		// When no trip is active the start request is ignored and no contacts are loaded.
		if(pref.getIsTripStart())
		{
			System.out.println("service run");
            db = new DatabaseHandler(ctx.getApplicationContext());
			buddys = new ArrayList<Contact>();
			buddys.clear();
			buddys = db.getAllContacts();
			
		// buddys is refilled just above, so the handler sends to the list loaded by this start.
		toastHandler.sendEmptyMessage(0);
		
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.out.println("service stopped");
	}

	/**
	 * Created during field initialisation on the main thread, so messages are handled there and
	 * the Toast calls are allowed.
	 */
	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				System.out.println("in service");
				String uri="http://maps.google.com/maps?q=" + mGpsTracker.latitude + "," + mGpsTracker.longitude;
				pref.set_Addressinfo(mGpsTracker.getAddressLine(ctx));
				String msg_ = "Crossing ";

				// Address text of five characters or fewer, such as an empty lookup, is treated as
				// unusable, and the Google Maps link with raw coordinates is sent instead.
				if(pref.get_Addressinfo().length()>5)
				{
					msg_ += ""+pref.get_Addressinfo();
				}
				else
				{
					msg_ +=""+uri;
				}
				for (int i = 0; i < buddys.size(); i++) {
					Sms sms = new Sms();
					sms.sendSms(buddys.get(i).getPhoneNumber(), ""+msg_);
					Toast.makeText(getApplicationContext(), msg_+ " to "+buddys.get(i).getPhoneNumber(),
							Toast.LENGTH_SHORT).show();
				}
				Log.i("message", "Sending " + msg_ + " to ");
			} catch (Exception e) {
				// A failure while building or sending stops the remaining sends and shows a single
				// failure toast.
				Toast.makeText(getApplicationContext(), "SMS faild!", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
		}
	};

	private String getCurrentTimeFormat() {
		SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss a");
		Calendar c = Calendar.getInstance();
		return df.format(c.getTime());
	}
}
