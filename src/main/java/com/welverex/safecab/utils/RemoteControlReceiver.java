/*
 * Tracks rapid repeated broadcasts with a count and a window start time kept in Store_pref, so the
 * state survives between separate receiver instances. Each qualifying broadcast refreshes the
 * stored address. It then starts a new window, extends the current one, or on the third hit sends
 * the SOS texts, vibrates for about a second and sets the sent flag.
 */
package com.welverex.safecab.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Counts broadcasts received in quick succession during a trip and, on the
 * third one within the time window, sends an SOS message to all contacts.
 */
public class RemoteControlReceiver extends BroadcastReceiver {
	GPSTracker mGpsTracker;
	int mCount;
	Store_pref mTools;
	Time t1;
	public Vibrator vibrator;
	ArrayList<Contact> buddys;
	DatabaseHandler db;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("power call ....", "===================");
		mTools = new Store_pref(context);
		// Broadcasts are ignored outside a trip, and also once an SOS has been sent, until the
		// sent flag is cleared elsewhere.
		if (mTools.getIsTripStart() && mTools.getIsSOSSended() == false) {

			Log.i("screen on Recive ", ""+intent.getAction());

			mCount = mTools.get_Count();

			mGpsTracker = new GPSTracker(context);
			mTools.set_Addressinfo(""+mGpsTracker.getAddressLine(context));


			t1 = new Time();
			t1.setToNow();
			long tt2=t1.toMillis(true);
			// A count of 0 means no window is open, so this press becomes the first and its time
			// starts the window.
			if (mCount == 0) {
				mTools.set_time(t1.toMillis(true));
				mTools.set_Count(1);
			} else {
				// The time is stored only for the first press, so the window runs from it. Presses
				// at 0 s, 1 s and 2.5 s send, since 2500 ms truncates to 2 s; a third press at 3.2
				// s truncates to 3 and restarts the count instead.
				Boolean isB = getTimeDiff(tt2);
				if (isB == true) {
					if (mCount == 2) {
						db = new DatabaseHandler(context.getApplicationContext());
						buddys = new ArrayList<Contact>();
						buddys.clear();
						buddys = db.getAllContacts();
						String uri="http://maps.google.com/maps?q=" + mGpsTracker.latitude + "," + mGpsTracker.longitude;
						String msg_ = "HELP! I AM IN DANGER! ";
						
						// With an address longer than five characters, contacts get two texts: the
						// address one, then the map-link one. Otherwise they get only the map-link
						// text.
						if(mTools.get_Addressinfo().length()>5)
						{
							msg_ += ""+mTools.get_Addressinfo();
						
					for (int i = 0; i < buddys.size(); i++) {
						Sms sms = new Sms();
						sms.sendSms(buddys.get(i).getPhoneNumber(), msg_);
						Toast.makeText(context, msg_+ " to "+buddys.get(i).getPhoneNumber(),
								Toast.LENGTH_SHORT).show();
					}
						}
					
						msg_ = "HELP! I AM IN DANGER! ";
						msg_ +=""+uri;
					
				for (int i = 0; i < buddys.size(); i++) {
					Sms sms = new Sms();
					sms.sendSms(buddys.get(i).getPhoneNumber(), ""+msg_);
					Toast.makeText(context, msg_+ " to "+buddys.get(i).getPhoneNumber(),Toast.LENGTH_SHORT).show();
				}
				mTools.setIsSOSSended(true);
				Toast.makeText(context," SOS message send...",Toast.LENGTH_LONG).show();
				startVibrate(context);
				// startVibrate is called repeatedly for one second of wall time, then the
				// repeating pattern is cancelled.
				long end = System.currentTimeMillis() + 1000;
				while (System.currentTimeMillis() < end) {
					startVibrate(context);
				}
				stopVibrate();
				// After sending, the count restarts at 1 rather than 0, with a fresh window start.
				mTools.set_time(t1.toMillis(true));
				mTools.set_Count(1);
					} else {

						mTools.set_Count(mCount + 1);

					}
				} else {
					mTools.set_time(t1.toMillis(true));
					mTools.set_Count(1);

				}
			}

		}
	}

	public Boolean getTimeDiff(long time) {
		Boolean b;

		long tt1 = mTools.get_time();

		long diff = TimeUnit.MILLISECONDS.toSeconds(time - tt1);

		Log.i("diff.. in sec ", "" + diff);

		// diff is whole seconds truncated toward zero, so any gap under 3000 ms counts as inside
		// the window.
		if (diff <= 2) {
			b = true;
		} else {
			mTools.set_time(t1.toMillis(true));
			mTools.set_Count(1);
			b = false;
		}
		return b;

	}

	public void startVibrate(Context c) {
		long[] pattern = { 0, 1000 };
		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 0 makes the pattern of a 0 ms delay and a 1000 ms buzz loop until cancel is
		// called.
		vibrator.vibrate(pattern, 0);

	}

	public void stopVibrate() {
		vibrator.cancel();

	}

}
