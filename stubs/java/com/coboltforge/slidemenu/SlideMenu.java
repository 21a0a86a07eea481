// Stand-in for the slide-menu library com.coboltforge.slidemenu (served by no registry here),
// written from SafeCab's calls: the titles of a menu resource, in the given typeface, slide in
// from the left; a tap on one hides the menu and tells the listener that item's id.
package com.coboltforge.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class SlideMenu extends LinearLayout {
    private int slideDuration;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void init(Activity act, int menuResource, final SlideMenuInterface.OnSlideMenuItemClickListener cb,
            int slideDuration, Typeface font) {
        this.slideDuration = slideDuration;
        Menu menu = new PopupMenu(act, this).getMenu();
        act.getMenuInflater().inflate(menuResource, menu);
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView title = new TextView(act);
            title.setText(item.getTitle());
            title.setTypeface(font);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    cb.onSlideMenuItemClick(item.getItemId());
                }
            });
            addView(title);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slideIn.setDuration(slideDuration);
        startAnimation(slideIn);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
