/*
 * Sends one text to a number through the default SmsManager, after capping the text at 158
 * characters.
 */
package com.welverex.safecab.utils;

import android.telephony.SmsManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Sms {
    public static final String TAG = "Sms";

    public void sendSms(String number, String message) {
        Log.i(TAG, "Sending " + message + " to " + number);
       
		if(message.length()>158){
			message=message.substring(0,158);
		}
		
        Log.i(TAG, "Sending new ... " + message + " to " + number+"@ "+getCurrentTimeFormat());
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage can still return several parts, because characters outside the GSM 7-bit
        // alphabet lower the per-part limit. Sent and delivery intents are null, so no result is
        // reported back.
        ArrayList<String> parts = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(number, null, parts, null, null);
    }
    
    private String getCurrentTimeFormat() {
		SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss a");
		Calendar c = Calendar.getInstance();
		return df.format(c.getTime());
	}
}
