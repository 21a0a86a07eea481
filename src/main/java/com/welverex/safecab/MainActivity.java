package com.welverex.safecab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welverex.safecab.utils.Store_pref;

/**
 * The main entry: opens the map, or the first-run intro when the first run is not done (as after a
 * logout).
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Store_pref pref = new Store_pref(getApplicationContext());
		if (pref.getIsFirsttime()) {
			startActivity(new Intent(getApplicationContext(), View_Pager.class));
		} else {
			startActivity(new Intent(getApplicationContext(), MapActivity.class));
		}
		finish();
	}
}
