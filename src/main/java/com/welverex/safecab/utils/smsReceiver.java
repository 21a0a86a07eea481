/*
 * Answers location requests by text during an active trip. Only the first PDU of the incoming
 * message is read. When its body is "LOC" in any letter case, the receiver looks up and stores the
 * current address. It then replies to each saved contact whose number appears inside the sender
 * address, with the address, a map link, the time and the stored driver and cab info.
 */
package com.welverex.safecab.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class smsReceiver extends BroadcastReceiver {
	DatabaseHandler db;
	GPSTracker mGpsTracker;
	ArrayList<Contact> buddys;
	Store_pref pref;


	@Override
	public void onReceive(Context context, Intent intent) {
		pref=new Store_pref(context);
	if(pref.getIsTripStart())
	{
		
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		if (bundle != null)
		{
			// ---retrieve the SMS message received---
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			// Only pdus[0] is decoded, so for a multipart message only the first part's text is
			// tested.
			msgs[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
			String sender=""+msgs[0].getOriginatingAddress();
			Log.d("SMSReceiver", "SMS message text: " +msgs[0].getDisplayMessageBody());
			
			// matches requires the whole body to equal the pattern, so "loc" qualifies but "LOC
			// please" does not.
			if(msgs[0].
					getDisplayMessageBody().toUpperCase().matches("LOC"))
			{
			
				db = new DatabaseHandler(context);
				mGpsTracker = new GPSTracker(context);
				buddys = new ArrayList<Contact>();
				buddys.clear();
				buddys = db.getAllContacts();
				pref.set_Addressinfo(mGpsTracker.getAddressLine(context));
				for(Contact c:buddys)
				{
					// A substring test lets a stored local number match a sender that carries a
					// country prefix: "+15551234567" contains "5551234567". Each matching contact
					// gets its own reply.
					if(sender.contains(c.getPhoneNumber()))
					{
						String uri="http://maps.google.com/maps?q=" + mGpsTracker.latitude + "," + mGpsTracker.longitude;
					String msg_ = "I am @ "+pref.get_Addressinfo()+		
								" "+uri+" "+getCurrentTimeFormat()+" "+
								pref.get_Driver_cabinfo()+" SafeCAB yourself too! www.ridesafe.example";
				
					Sms smsSend = new Sms();
					smsSend.sendSms(c.getPhoneNumber(), ""+msg_);
					Toast.makeText(context,""+msg_+ " to "+c.getPhoneNumber(),Toast.LENGTH_LONG).show();
					
					Log.d("SMSReceiver", "SMS message sender: " +msgs[0].getOriginatingAddress());
					Log.d("SMSReceiver",  "SMS message text: " + msgs[0].getDisplayMessageBody());
					
				}
			}
			}
		}
	}
	}
	  private String getCurrentTimeFormat() {
			// Hours and minutes only, unlike the format with seconds used for logging elsewhere.
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
			Calendar c = Calendar.getInstance();
			return df.format(c.getTime());
		}
}
