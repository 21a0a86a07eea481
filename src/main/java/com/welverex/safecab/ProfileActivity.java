/*
 * Shows and edits the user's name, email, mobile number and date of birth, which are read from and
 * written to Store_pref. On save, the fields are checked and stored in preferences.
 * send_in_updatedata then posts them to the server, reading them back from preferences, and on
 * success stores the returned user id. On the first run only the continue button leads on: it
 * clears the first-time flag and opens MapActivity. Later runs hide that button and show links to
 * settings and terms instead. Back, continue and the settings link all go to MapActivity and
 * finish this screen.
 */
package com.welverex.safecab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welverex.safecab.utils.Store_pref;
import com.welverex.safecab.utils.webservice_executor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProfileActivity extends Activity {
	EditText mName, mNew_pwd, mNew_pwd_again, mCurrenPwd, mDob, mEmail, mMobile;
	Store_pref pref;
	ProgressDialog mProgressDialog;
	webservice_executor obj_service;
	TextView title, activity_profile_textview_settings, activity_profile_textview_terms;
	/**
	 * Dialog built once in setDateTimeField and shown whenever the date of birth field is tapped.
	 */
	private DatePickerDialog fromDatePickerDialog;
	private SimpleDateFormat dateFormatter;
	Button update_info, continue_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_profile);
		pref = new Store_pref(getApplicationContext());

		activity_profile_textview_settings = (TextView) findViewById(R.id.activity_profile_textview_settings);
		activity_profile_textview_terms = (TextView) findViewById(R.id.activity_profile_textview_terms);

		title = (TextView) findViewById(R.id.activity_main_app_button);
		title.setText(Html.fromHtml("My SAFECab <b>Profile</b>"));

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("processing...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIndeterminate(false);
		obj_service = new webservice_executor();

		mName = (EditText) findViewById(R.id.name_et);
		mEmail = (EditText) findViewById(R.id.email_et);
		mMobile = (EditText) findViewById(R.id.phoneNumber_et);
		mDob = (EditText) findViewById(R.id.dob_et);
		// date of birth is only set through the date picker
		mDob.setInputType(InputType.TYPE_NULL);

		// The picker's listener reads dateFormatter only when a date is chosen, so creating the
		// formatter on the next line is still in time.
		setDateTimeField();
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		update_info = (Button) findViewById(R.id.update_info_btn);
		continue_btn = (Button) findViewById(R.id.continue_btn);

		// On the first run the settings and terms links are hidden and only the continue button
		// moves on; it clears the flag, so later visits take the else branch and hide the button.
		if (pref.getIsFirsttime()) {
			activity_profile_textview_settings.setVisibility(View.GONE);
			activity_profile_textview_terms.setVisibility(View.GONE);
			continue_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pref.setIsFirsttime(false);
					Intent i = new Intent(getApplicationContext(), MapActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					finish();
				}
			});
		} else {
			continue_btn.setVisibility(View.GONE);
		}

		// Prefill from preferences so the form shows the last saved values.
		mName.setText(pref.getName());
		mEmail.setText(pref.getEmail());
		mDob.setText(pref.getDob());
		mMobile.setText(pref.getMobile());
		mDob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDatePickerDialog.show();
			}
		});
		update_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each required field needs at least two characters after trimming, checked in the
				// order name, mobile, date of birth; for example a name of "A" stops here with a
				// toast. Email is saved without any check.
				if (mName.getText().toString().trim().length() < 2) {
					Toast.makeText(getApplicationContext(), "Enter the name...", Toast.LENGTH_SHORT).show();
				} else if (mMobile.getText().toString().trim().length() < 2) {
					Toast.makeText(getApplicationContext(), "Enter the mobile number...", Toast.LENGTH_SHORT).show();
				} else if (mDob.getText().toString().trim().length() < 2) {
					Toast.makeText(getApplicationContext(), "Enter the Date of Birth...", Toast.LENGTH_SHORT).show();
				} else {
					// Values go to preferences before the task starts because send_in_updatedata
					// builds its request from preferences, not from the fields.
					String name = mName.getText().toString().trim();
					pref.setName(name);
					String mobile = mMobile.getText().toString().trim();
					pref.setMobile(mobile);
					String dob = mDob.getText().toString().trim();
					dob = dob + "";
					// Normalises separators so a stored value such as 01/02/1990 or 01 02 1990 is
					// saved as 01-02-1990, the same form the picker writes.
					dob = dob.replace("/", "-");
					dob = dob.replace(" ", "-");
					pref.setDob(dob);
					pref.setEmail(mEmail.getText().toString().trim());
					new send_in_updatedata().execute();
				}
			}
		});
		// Both links leave this screen: settings goes through onBackPressed to MapActivity, and
		// terms opens TncActivity.
		activity_profile_textview_settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		activity_profile_textview_terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), TncActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		});
	}

	/**
	 * Builds the dialog starting at today's date. DatePicker and Calendar both use zero-based
	 * months, so monthOfYear passes straight into Calendar.set. The result is written as
	 * dd-MM-yyyy, so 5 March 1990 becomes 05-03-1990.
	 */
	private void setDateTimeField() {
		Calendar newCalendar = Calendar.getInstance();
		fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				mDob.setText(dateFormatter.format(newDate.getTime()));
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Posts the saved profile as the form field data, holding a one-element JSON array, and shows
	 * the progress dialog meanwhile. On an OK message it stores the server's id as the user id,
	 * which SettingActivity later sends with the buddy contacts.
	 */
	public class send_in_updatedata extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Stays null when building or sending the request throws, and onPostExecute then lands
			// in its error path.
			String s = null;
			try {
				ArrayList<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>(1);
				JSONArray JA = new JSONArray();
				JSONObject JO = new JSONObject();

				JO.put("email", pref.getEmail().trim());
				JO.put("name", pref.getName().trim());
				JO.put("dob", pref.getDob().trim());
				JO.put("mobile", pref.getMobile().trim());

				JA.put(JO);
				String data = JA.toString();
				data = data.replace("null", "");
				Log.i("Json array ", "" + data);
				nvp.add(new BasicNameValuePair("data", JA.toString()));
				String url = "https://api.example/API/user_login.php";
				s = obj_service.executer(url, nvp);
				Log.i("responce shape select", s + "===");
			} catch (Exception e) {
				Log.i("error1", "" + e.toString());
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			try {
				Log.i("result", result);
				JSONObject jo = new JSONObject(result);
				// Any message other than OK is ignored without a message. A null or unparsable
				// result, or a missing status or id key, throws and reaches the catch, which shows
				// the error toast.
				if (jo.getString("message").equals("OK")) {
					jo.getString("status");
					String userid = jo.getString("id");
					pref.setUserId("" + userid);
					Toast.makeText(getApplicationContext(), "Profile Updated...", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Error due to severe maintenance try after some time.", Toast.LENGTH_SHORT).show();
				Log.e("error2", "" + e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back always opens MapActivity and finishes this screen instead of returning to the previous
	 * one.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(ProfileActivity.this, MapActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
