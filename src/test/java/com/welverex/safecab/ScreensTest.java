/*
 * Navigation tests from the splash screen onward, where the preference flags for first launch and
 * a running trip decide the route. follow builds whichever activity the previous one started, from
 * that same intent, through SafeCabHost.open, so each test walks the chain of screens as the
 * device would.
 */
package com.welverex.safecab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import host.SafeCabHost;

import org.junit.Test;

public class ScreensTest extends SafeCabTest {

    /** Opens the screen that the activity started, as the device does. */
    static Activity follow(Activity activity) throws Exception {
        // Throws if the activity started nothing, since the consumed intent is then null.
        Activity opened = SafeCabHost.open(shadowOf(activity).getNextStartedActivity());
        idle();
        return opened;
    }

    @Test
    public void firstLaunchGoesThroughTheIntroTermsAndProfileToTheMap() throws Exception {
        Activity splash = open(SplashActivity.class);
        // The splash starts nothing until the clock moves; on this route a one-second wait is
        // enough.
        assertNull(next(splash));
        wait(1);
        Activity intro = follow(splash);
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        click(intro, R.id.start_btn);
        assertTrue(intro.isFinishing());
        Activity terms = follow(intro);
        click(terms, R.id.gotit_btn);
        Activity profile = follow(terms);
        click(profile, R.id.continue_btn);
        // Continuing from the profile clears the first-launch flag before the map opens.
        assertFalse(pref.getIsFirsttime());
        assertTrue(follow(profile) instanceof MapActivity);
    }

    @Test
    public void laterLaunchGoesThroughMainToTheMap() throws Exception {
        pref.setIsFirsttime(false);
        Activity splash = open(SplashActivity.class);
        wait(3);
        Activity main = follow(splash);
        assertTrue(main instanceof MainActivity);
        // Main forwards to the map straight away and finishes itself.
        assertEquals(".MapActivity", next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTripOnSkipsTheSplash() {
        pref.setIsTripStart(true);
        // With a trip on, the splash starts MainActivity at once, with no wait.
        assertEquals(".MainActivity", next(open(SplashActivity.class)));
    }

    @Test
    public void logoutLandsInTheFirstRunFlow() throws Exception {
        pref.setIsFirsttime(false);
        MapActivity map = open(MapActivity.class);
        // Calls the slide-menu listener as a tap on the logout item would, with no menu shown.
        map.onSlideMenuItemClick(R.id.logout);
        assertTrue(pref.getIsFirsttime());
        // The screen the map starts in turn starts the intro pager.
        assertEquals(".View_Pager", next(follow(map)));
    }

    @Test
    public void termsShowTheTextAndLeadBackToTheMap() {
        pref.setIsFirsttime(false);
        Activity terms = open(TncActivity.class);
        assertEquals("About SAFECab", ((TextView) terms.findViewById(R.id.activity_main_app_button)).getText().toString());
        // The terms text loads from the app's bundled assets.
        assertEquals("file:///android_asset/tnc.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        click(terms, R.id.gotit_btn);
        assertEquals(".MapActivity", next(terms));
    }
}
