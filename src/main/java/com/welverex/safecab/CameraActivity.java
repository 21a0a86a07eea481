/*
 * Runs the camera once and shares the result, keeping no screen of its own. onCreate points the
 * camera at a file in the app's private files folder through a FileProvider URI it may write to.
 * onActivityResult reads the buddies from the database and shares that same URI with read
 * permission. It finishes whatever the result, so a cancelled photo just closes.
 */
package com.welverex.safecab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.welverex.safecab.utils.Contact;
import com.welverex.safecab.utils.DatabaseHandler;

import java.io.File;

/**
 * Takes a photo of the cab and hands it to the messaging app, addressed to every buddy.
 */
public class CameraActivity extends Activity {
	private static final int TAKE_PHOTO = 1;
	Uri photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URI is kept in the field because the result intent is never consulted for the
		// photo's location. getUriForFile throws if the authority matches no declared provider.
		photo = FileProvider.getUriForFile(this, "com.welverex.safecab.photos", new File(getFilesDir(), "cab.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			String numbers = "";
			for (Contact contact : new DatabaseHandler(getApplicationContext()).getAllContacts()) {
				// A ';' goes only between numbers, so Ann 5551234 and Bob 5552222 give
				// "5551234;5552222". With no buddies the address is empty.
				numbers += (numbers.length() > 0 ? ";" : "") + contact.getPhoneNumber();
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/jpeg");
			send.putExtra("address", numbers);
			send.putExtra(Intent.EXTRA_STREAM, photo);
			// Without this grant the receiving app could not open the private file.
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(send);
		}
		finish();
	}
}
