/*
 * Shows the intro images as swipeable pages. When the start button is tapped it opens the terms
 * screen and finishes itself, so Back does not return here. The adapter builds one ImageView per
 * page on demand and removes it when the pager releases it. Because instantiateItem returns the
 * view itself, isViewFromObject can match by identity.
 */
package com.welverex.safecab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

/**
 * The first-run intro: a few pages, then on to the terms.
 */
public class View_Pager extends FragmentActivity {
	/**
	 * The page count and order come only from this array, so adding a drawable adds a page.
	 */
	private static final int[] PAGES = { R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3 };
	ViewPager pager;
	Button start_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(View_Pager.this);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// This must remove the very view instantiateItem added, or discarded pages would
				// stay in the container as the user swipes.
				container.removeView((View) object);
			}
		});
		start_btn = (Button) findViewById(R.id.start_btn);
		start_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(View_Pager.this, TncActivity.class));
				// This is called right after startActivity so that the terms screen uses these
				// slide animations.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		});
	}
}
