/*
 * Shows the bundled tnc.html in a WebView under a heading. While the first-run flag is still true,
 * the button continues to ProfileActivity. Otherwise the button, like the back key, opens
 * MapActivity and finishes this screen.
 */
package com.welverex.safecab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.welverex.safecab.utils.Store_pref;

public class TncActivity extends Activity {
	TextView title;
	Button gotit_btn;
	WebView wv;
	Store_pref store_pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_tnc);


		store_pref = new Store_pref(getApplicationContext());

		title = (TextView) findViewById(R.id.activity_main_app_button);
		// Html.fromHtml turns the b tags into bold styling, so only the first word of the heading
		// is bold.
		title.setText(Html.fromHtml("<b>About</b> SAFECab"));
		wv = (WebView) findViewById(R.id.webview);
		wv.loadUrl("file:///android_asset/tnc.html");

		gotit_btn = (Button) findViewById(R.id.gotit_btn);
		gotit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// During first-run setup, accepting the terms moves on to ProfileActivity and
				// finishes this screen.
				if (store_pref.getIsFirsttime() == true) {
					Intent i = new Intent(TncActivity.this,ProfileActivity.class);
					startActivity(i);
					finish();
				} else {
					onBackPressed();
				}
			}
		});

	}
	/**
	 * Back always leads to MapActivity with a left-slide transition, whichever screen opened this
	 * one.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, MapActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
