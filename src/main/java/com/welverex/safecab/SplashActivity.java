/*
 * Routes each app launch, using two flags read from Store_pref. When a trip is already active it
 * opens MainActivity straight away with no splash. Otherwise it shows an animated icon and text,
 * then after SPLASH_TIME_OUT milliseconds opens View_Pager on first run or MainActivity
 * afterwards. Every path calls finish, so pressing back never returns to this screen.
 */
package com.welverex.safecab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.safecab.utils.Store_pref;

public class SplashActivity extends FragmentActivity {

	/**
	 * Delay in milliseconds before the timed redirect; 3000 means three seconds.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	Store_pref pref;
	TextView text;
	ImageView icon_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title removal has to be requested before any content view is set, which is why the
		// window setup runs ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		pref=new Store_pref(getApplicationContext());
		// An active trip skips the splash entirely, and no layout is inflated before this activity
		// finishes.
		if(pref.getIsTripStart())
		{
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);		
			finish();
		}
		else 
		{
	
		setContentView(R.layout.activity_splash1);
		Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fladin);
		text=(TextView)findViewById(R.id.text);
		icon_id=(ImageView)findViewById(R.id.icon_id);
		icon_id.startAnimation(rotate);
		text.startAnimation(rotate);
		// The first-run flag is read when the delayed Runnable fires, not when it is posted, so a
		// change made during the delay is honoured.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pref.getIsFirsttime())
				{
					Intent i = new Intent(getApplicationContext(), View_Pager.class);
					startActivity(i);		
					finish();
				}
				else
				{
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);		
				finish();
				}
			}
		}, SPLASH_TIME_OUT);
	}
}
}
