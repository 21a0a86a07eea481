/*
 * Lets the user choose up to two buddies from the phone's contacts and a distance in metres,
 * keeping both in Store_pref. Tapping an empty buddy field launches the contact picker.
 * onActivityResult then gathers the contact's mobile numbers and either takes the only one or lets
 * the user choose through showallNum. Tapping a filled field clears it, and updatesymbol switches
 * the field icon between add and minus. Save writes the buddies and distance to preferences. If at
 * least one buddy is complete, addContact_servercall sends their numbers with the stored user id
 * through send_in_update before returning to MapActivity.
 */
package com.welverex.safecab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welverex.safecab.utils.Contact;
import com.welverex.safecab.utils.Store_pref;
import com.welverex.safecab.utils.webservice_executor;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	Button sign_up_button_submit_s;
	EditText defult_buddy1_et, defult_buddy2_et;
	Store_pref pref;
	ProgressDialog mProgressDialog;
	TextView title, textview, activity_profile_textview_myprofile, activity_profile_textview_terms;
	SeekBar seekbar_distan;
	TextView text_seek_tv;
	/**
	 * Request codes for startActivityForResult; the code that comes back selects which buddy slot
	 * the picked contact fills.
	 */
	private static final int PICK_CONTACT1 = 1, PICK_CONTACT2 = 2;
	/**
	 * Current picks for each slot, loaded from preferences and changed by picking or clearing;
	 * they reach preferences only when Save is pressed.
	 */
	String buddy1name = "", buddy1number = "", buddy2name = "", buddy2number = "";
	/**
	 * Rebuilt on every Save with only the complete buddies, and read by addContact_servercall.
	 */
	ArrayList<Contact> buddys;
	/**
	 * Chosen distance in metres, from 1 upward, following the seek bar until Save stores it.
	 */
	int distance;
	webservice_executor obj_service;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_setting);
		pref = new Store_pref(getApplicationContext());
		buddys = new ArrayList<Contact>();
		buddy1name = pref.getBuddy1();
		buddy1number = pref.getBuddy1Num();
		buddy2name = pref.getBuddy2();
		buddy2number = pref.getBuddy2Num();

		activity_profile_textview_myprofile = (TextView) findViewById(R.id.activity_profile_textview_myprofile);
		activity_profile_textview_terms = (TextView) findViewById(R.id.activity_profile_textview_terms);
		seekbar_distan = (SeekBar) findViewById(R.id.seekbar_distan);
		text_seek_tv = (TextView) findViewById(R.id.text_seek_tv);
		sign_up_button_submit_s = (Button) findViewById(R.id.sign_up_button_submit_s);

		textview = (TextView) findViewById(R.id.textview);

		distance = pref.getDistance();
		defult_buddy1_et = (EditText) findViewById(R.id.defult_buddy1_et);
		defult_buddy2_et = (EditText) findViewById(R.id.defult_buddy2_et);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Updating...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIndeterminate(false);

		// The fields show names only; the matching numbers live in the buddy number strings.
		defult_buddy1_et.setText(pref.getBuddy1());
		defult_buddy2_et.setText(pref.getBuddy2());

		obj_service = new webservice_executor();

		title = (TextView) findViewById(R.id.activity_main_app_button);
		title.setText(Html.fromHtml("My SAFECab <b>Settings</b>"));

		textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		sign_up_button_submit_s.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slots are saved to preferences even when empty, so a cleared buddy is cleared
				// there too. A buddy is sent only with a non-empty name and a number longer than
				// two characters.
				buddys.clear();
				pref.setBuddy1(buddy1name);
				pref.setBuddy1Num(buddy1number);
				if (buddy1name.length() > 0 && buddy1number.length() > 2) {
					buddys.add(new Contact(buddy1name, buddy1number));
				}

				pref.setBuddy2(buddy2name);
				pref.setBuddy2Num(buddy2number);
				if (buddy2name.length() > 0 && buddy2number.length() > 2) {
					buddys.add(new Contact(buddy2name, buddy2number));
				}

				pref.setDistance(distance);
				// With no complete buddy nothing is sent and the screen returns to MapActivity at
				// once; otherwise it returns only after send_in_update succeeds.
				if (buddys.size() > 0) {
					addContact_servercall();
				} else {
					onBackPressed();
				}
			}
		});
		// The field works as a toggle: an empty field opens the contact picker, and a filled one
		// is cleared along with its number. updatesymbol runs before the picker returns, so
		// onActivityResult calls it again.
		defult_buddy1_et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int buddy1 = defult_buddy1_et.getText().toString().trim().length();
				if (buddy1 < 1) {
					Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT1);
				} else {
					defult_buddy1_et.setText("");
					buddy1name = "";
					buddy1number = "";
				}
				updatesymbol();
			}
		});
		// Same toggle as the first buddy, for slot two.
		defult_buddy2_et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int buddy2 = defult_buddy2_et.getText().toString().trim().length();

				if (buddy2 < 1) {
					Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT2);
				} else {
					defult_buddy2_et.setText("");
					buddy2name = "";
					buddy2number = "";
				}
				updatesymbol();
			}
		});
		activity_profile_textview_myprofile.setOnClickListener(new OnClickListener() {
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
		// seekbar progress starts at 0 while the distance starts at 1 m
		seekbar_distan.setProgress(pref.getDistance() - 1);
		text_seek_tv.setText(pref.getDistance() + " m");
		seekbar_distan.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress 0 maps to 1 m and progress 24 to 25 m.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int val = progress + 1;
				text_seek_tv.setText(val + " m");
				distance = val;
			}
		});
		updatesymbol();
	}

	/**
	 * Builds a one-element array holding an object with user_id and a contacts array of {type: m,
	 * detail: number} entries, one per complete buddy. It serialises this and starts
	 * send_in_update. Each put is wrapped separately, so a failing put leaves the rest of the
	 * payload in place.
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
				jo.put("detail", buddys.get(i).getPhoneNumber() + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(jo);
		}
		JSONObject jo1 = new JSONObject();
		try {
			jo1.put("user_id", pref.getUserId());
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

		String data_ = ja1.toString();
		// Removes every occurrence of the text null anywhere in the serialised string, phone
		// numbers included, before sending.
		data_ = data_.replace("null", "");
		String url = "https://api.example/API/user_contacts.php";
		new send_in_update(url, data_).execute();
	}

	/**
	 * Posts the prepared string as the form field data to the given URL off the main thread. Only
	 * a null result (the request threw) or the literal response error counts as failure and keeps
	 * the user on this screen; any other response returns to MapActivity.
	 */
	public class send_in_update extends AsyncTask<String, String, String> {
		String url = "", data = "";

		public send_in_update(String url, String data) {
			this.url = url;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String s = null;
			try {
				ArrayList<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>(1);
				Log.i("Json array ", "" + data);
				nvp.add(new BasicNameValuePair("data", data));
				s = obj_service.executer(url, nvp);
				Log.i("responce shape select", s + "===");
			} catch (Exception e) {
				Log.i("error1", "" + e.toString());
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result == null || result.equals("error")) {
				Toast.makeText(getApplicationContext(), "Error due to severe maintenance try after some time.", Toast.LENGTH_SHORT).show();
			} else {
				onBackPressed();
			}
			Log.i("result", "" + result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles both picker codes the same way and uses reqCode only to choose the slot. A cancelled
	 * pick changes nothing but still refreshes the icons, and a contact without any phone number
	 * is ignored without a message.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if ((reqCode == PICK_CONTACT1) || (reqCode == PICK_CONTACT2)) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = getContentResolver().query(contactData, null, null, null, null);
				// If the returned contact URI yields no row, nothing is stored.
				if (c.moveToFirst()) {
					String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					if (hasPhone.equalsIgnoreCase("1")) {
						// Reads every phone row of this contact by its id; the loop below keeps
						// only rows of the phone kind whose type is mobile.
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
						String nameContact = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						String cNumber;
						ArrayList<String> mobile = new ArrayList<String>();
						// collect only the mobile numbers of the contact
						while (phones.moveToNext()) {
							String mimetype = phones.getString(phones.getColumnIndex(Phone.MIMETYPE));
							if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
								int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
								if (type == Phone.TYPE_MOBILE) {
									cNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
									mobile.add(cNumber);
								}
							}
						}
						phones.close();
						// Zero mobile numbers shows a toast, exactly one is taken directly, and
						// two or more are offered in showallNum.
						if (mobile.size() < 2) {
							if (mobile.size() < 1) {
								Toast.makeText(getApplicationContext(), "Selected Buddy have not mobile number...", Toast.LENGTH_LONG).show();
							} else {
								cNumber = mobile.get(0);
								// Numbers of two characters or fewer are rejected. Longer ones
								// lose parentheses, hyphens and spaces, so (555) 123-4567 becomes
								// 5551234567.
								if (cNumber.length() > 2) {
									cNumber = cNumber.replace("(", "");
									cNumber = cNumber.replace(")", "");
									cNumber = cNumber.replace("-", "");
									cNumber = cNumber.replace(" ", "");
									if (reqCode == PICK_CONTACT1) {
										buddy1name = nameContact;
										buddy1number = cNumber;
										defult_buddy1_et.setText(nameContact);
									} else if (reqCode == PICK_CONTACT2) {
										buddy2name = nameContact;
										buddy2number = cNumber;
										defult_buddy2_et.setText(nameContact);
									}
									Toast.makeText(getApplicationContext(), nameContact + " Selected : " + cNumber, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), "Selected Buddy have not mobile number...", Toast.LENGTH_LONG).show();
								}
							}
						} else {
							showallNum(nameContact, mobile, reqCode);
						}
					}
				}
				c.close();
			}
			updatesymbol();
		}
	}

	/**
	 * Lists the given numbers in a single-choice dialog. Choosing one applies the same length
	 * check and cleanup as onActivityResult and fills the slot named by reqCode, while cancel
	 * leaves the slot unchanged.
	 */
	public void showallNum(final String nameContact, ArrayList<String> arrayList, final int reqCode) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(SettingActivity.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select Number");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SettingActivity.this, android.R.layout.select_dialog_singlechoice);
		for (String string : arrayList) {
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
				if (cNumber.length() > 2) {
					cNumber = cNumber.replace("(", "");
					cNumber = cNumber.replace(")", "");
					cNumber = cNumber.replace("-", "");
					cNumber = cNumber.replace(" ", "");
					if (reqCode == PICK_CONTACT1) {
						buddy1name = nameContact;
						buddy1number = cNumber;
						defult_buddy1_et.setText(buddy1name);
					} else if (reqCode == PICK_CONTACT2) {
						buddy2name = nameContact;
						buddy2number = cNumber;
						defult_buddy2_et.setText(buddy2name);
					}
					Toast.makeText(getApplicationContext(), nameContact + " Selected : " + cNumber, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "Selected Buddy have not mobile number...", Toast.LENGTH_LONG).show();
				}
			}
		});
		builderSingle.show();
	}

	/**
	 * Always opens MapActivity and finishes, so Save, the profile link and back all land there.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(SettingActivity.this, MapActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Shows the add icon on an empty field and the minus icon on a filled one, matching what a tap
	 * on that field will do.
	 */
	public void updatesymbol() {
		int buddy1 = defult_buddy1_et.getText().toString().trim().length();
		int buddy2 = defult_buddy2_et.getText().toString().trim().length();
		if (buddy1 < 1) {

			defult_buddy1_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_add, 0);
		} else {
			defult_buddy1_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minus, 0);
		}
		if (buddy2 < 1) {
			defult_buddy2_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_add, 0);
		} else {
			defult_buddy2_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minus, 0);
		}
	}
}
