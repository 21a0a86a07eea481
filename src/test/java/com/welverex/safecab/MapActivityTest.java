/*
 * Robolectric tests for the map screen, one scenario each. They cover restoring trip state on
 * open, following location fixes, the slide menu, and picking and deleting buddies. They also
 * cover starting and ending trips, sending the position, the SOS taps, the camera shortcut and the
 * blinking refresh indicator. Most tests set preferences or buddies, open the activity, and click
 * views by id. They then check toasts, sent SMS, scheduled alarms, started intents, the server log
 * and the drawable resource ids of state icons.
 */
package com.welverex.safecab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;

import com.coboltforge.slidemenu.SlideMenu;
import com.welverex.safecab.utils.MyService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MapActivityTest extends SafeCabTest {

    /**
     * Returns the resource id the ImageView's current drawable was created from, which tells which
     * state icon is showing.
     */
    static int icon(MapActivity map, int id) {
        return shadowOf(((ImageView) map.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    static boolean shown(MapActivity map, int id) {
        return map.findViewById(id).getVisibility() == View.VISIBLE;
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * This is the shared start for the trip tests. Bob is added after Ann, so the newest SMS of
     * each send goes to 5552222.
     */
    MapActivity startTrip() {
        buddies("Ann", "5551234", "Bob", "5552222");
        MapActivity map = open(MapActivity.class);
        map.taxi_number_et.setText("KA01");
        map.taxicab_driver_name_et.setText("Raj");
        click(map, R.id.activity_map_textview_send);
        return map;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openingCentresTheMapAndRestoresTheTrip() throws Exception {
        // The trip and SOS flags are set before opening, so the three icons must be restored from
        // preferences alone. The saved id 42 must appear in the update call.
        pref.setUserId("42");
        pref.setIsTripStart(true);
        pref.setIsSOSSended(true);
        MapActivity map = open(MapActivity.class);
        // 12.5 is the latitude of the starting fix, which the SOS URLs later in this file show as
        // 12.5,77.25.
        assertEquals(12.5, map.googleMap.getCameraPosition().target.latitude, 0);
        assertEquals("Street 12.5, Town", map.mcurrent_position_et.getText().toString());
        assertTrue(serverLog().contains("/API/user_update.php data=[{\"user_id\":\"42\",\"auth_type\":\"\",\"app_version\":\"1\""));
        assertEquals(R.drawable.trip_on_1, icon(map, R.id.activity_map_toggle));
        assertEquals(R.drawable.safecab_trip_on, icon(map, R.id.cab_icon));
        assertEquals(R.drawable.sos_on, icon(map, R.id.activity_map_sos));
    }

    @Test
    public void withNoLocationProviderTheUserIsTold() {
        // With both providers off, GPSTracker registers with neither and leaves canGetLocation
        // false.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open(MapActivity.class);
        assertTrue(ShadowToast.showedToast("Check your internet or gps service"));
    }

    @Test
    public void eachLocationFixMovesTheMapAndTheAddress() {
        MapActivity map = open(MapActivity.class);
        // idle() runs the queued main-looper work, so the camera, the address and the indicator
        // reflect the 13.75 fix before the asserts.
        shadowOf(locationManager()).simulateLocation(location(13.75, 77.5));
        idle();
        assertEquals(13.75, map.googleMap.getCameraPosition().target.latitude, 0);
        assertEquals("Street 13.75, Town", map.SOS_current_Location.getText().toString());
        assertTrue(shown(map, R.id.progressBar_re));
    }

    @Test
    public void slideMenuOpensEachItem() {
        pref.setName("Kim");
        MapActivity map = open(MapActivity.class);
        click(map, R.id.activity_map_setting_icon);
        SlideMenu menu = (SlideMenu) map.findViewById(R.id.slideMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The six items are clicked in order. Each records the started component's short class
        // name, or the action for implicit intents such as view and share.
        String[] opened = new String[6];
        for (int i = 0; i < 6; i++) {
            menu.getChildAt(i).performClick();
            Intent intent = shadowOf(map).getNextStartedActivity();
            opened[i] = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        }
        // The last item opens MainActivity and is the logout, which is why the saved name is
        // expected to be cleared below.
        assertEquals(Arrays.asList(".ProfileActivity", ".SettingActivity", Intent.ACTION_VIEW, Intent.ACTION_CHOOSER,
                ".TncActivity", ".MainActivity"), Arrays.asList(opened));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("", pref.getName());
    }

    @Test
    public void duringATripLogoutAndBackAreRefused() {
        // With the trip on, both logout and Back are refused. The name survives and no dialog
        // appears.
        pref.setName("Kim");
        pref.setIsTripStart(true);
        MapActivity map = open(MapActivity.class);
        map.onSlideMenuItemClick(R.id.logout);
        map.onBackPressed();
        assertTrue(ShadowToast.showedToast("Can not Logout out while you are being SAFECab’d"));
        assertTrue(ShadowToast.showedToast("Can not Exit out while you are being SAFECab’d"));
        assertEquals("Kim", pref.getName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Turning the trip off is enough for the same Back press to reach the exit prompt.
        pref.setIsTripStart(false);
        map.onBackPressed();
        assertEquals("Exit SAFECab?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void buddiesAreAddedFromContactsAndDeletedByName() {
        MapActivity map = open(MapActivity.class);
        click(map, R.id.activity_map_imageview_add_contacts);
        // Bob has three numbers, so picking him shows a choice list whose item 1 must end up
        // stored as 5552222.
        pick(map, "Bob", Phone.TYPE_HOME, "5550000", Phone.TYPE_MOBILE, "555 1111", Phone.TYPE_MOBILE, "555-2222");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(map, R.id.activity_map_imageview_add_contacts);
        pick(map, "Ann", Phone.TYPE_MOBILE, "(555) 12-34");
        // Names join with ", " in pick order. Ann's "(555) 12-34" is stored as 5551234, so spaces
        // and punctuation are stripped.
        assertEquals("Bob, Ann", map.mEditTextContacts.getText().toString());
        assertEquals("5552222", pref.getBuddy1Num());
        assertEquals("5551234", pref.getBuddy2Num());
        assertEquals(R.drawable.minus, icon(map, R.id.activity_map_imageview_add_contacts));
        // With buddies present the button shows minus and opens a delete list. Removing item 1
        // leaves Bob, so item 1 is Ann, the second one added.
        click(map, R.id.activity_map_imageview_add_contacts);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, db.getContactsCount());
        assertEquals("5552222", db.getAllContacts().get(0).getPhoneNumber());
        assertEquals("Bob", map.mEditTextContacts.getText().toString());
        assertEquals(R.drawable.icon_add, icon(map, R.id.activity_map_imageview_add_contacts));
    }

    @Test
    public void tripPanelLoadsTheDefaultBuddiesOrOpensTheExitPrompt() {
        // Default buddies come from preferences, not the database. Opening the panel copies both
        // into the table, giving two rows and "Ann,Bob" with no space.
        pref.setBuddy1("Ann");
        pref.setBuddy1Num("5551234");
        pref.setBuddy2("Bob");
        pref.setBuddy2Num("5552222");
        MapActivity map = open(MapActivity.class);
        click(map, R.id.activity_map_toggle);
        assertTrue(shown(map, R.id.layout_current_location));
        assertEquals("Ann,Bob", map.mEditTextContacts.getText().toString());
        assertEquals(2, db.getContactsCount());
        pref.setIsTripStart(true);
        click(map, R.id.activity_map_toggle);
        assertTrue(shown(map, R.id.layout_exit));
    }

    @Test
    public void startingATripTellsEachBuddyAndSchedulesUpdates() throws Exception {
        // The distance setting is read as minutes. A value of 5 gives an alarm interval of 5 ×
        // 60000 ms, and the intro SMS says "every 5 minutes".
        pref.setDistance(5);
        MapActivity map = startTrip();
        assertTrue(pref.getIsTripStart());
        assertEquals(" by Veh No:KA01/Driver:Raj", pref.get_Driver_cabinfo());
        assertEquals(5 * 60000, shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
        // user_id is empty because no id was saved, and each buddy is sent with type "m".
        assertTrue(serverLog().contains("user_contacts.php data=[{\"user_id\":\"\",\"contacts\":[{\"type\":\"m\",\"detail\":\"5551234\"},{\"type\":\"m\",\"detail\":\"5552222\"}]}]"));
        // showedToast matches any toast shown so far, so checking Ann's number is enough. lastSms
        // holds only the newest message, which is Bob's.
        assertTrue(ShadowToast.showedToast("I am sending you location updates every 5 minutes using SAFECab. To find out my location, send LOC as a text message to me. to 5551234"));
        assertTrue(ShadowToast.showedToast("Starting from Street 12.5, Town by Veh No:KA01/Driver:Raj to 5551234"));
        assertEquals("5552222: Starting from Street 12.5, Town by Veh No:KA01/Driver:Raj", lastSms());
        assertEquals(R.drawable.trip_on_1, icon(map, R.id.activity_map_toggle));
    }

    @Test
    public void aTripNeedsABuddy() {
        MapActivity map = open(MapActivity.class);
        // Without buddies, Send must neither start a trip nor schedule an alarm.
        click(map, R.id.activity_map_textview_send);
        assertTrue(ShadowToast.showedToast("Select Buddies ..."));
        assertFalse(pref.getIsTripStart());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void currentLocationIsSentToEachBuddy() {
        buddies("Ann", "5551234");
        MapActivity map = open(MapActivity.class);
        click(map, R.id.activity_map_textview_send_active);
        assertEquals("5551234: Crossing Street 12.5, Town", lastSms());
    }

    void tap(MapActivity map, int times) {
        for (int i = 0; i < times; i++) {
            click(map, R.id.activity_map_sos);
        }
    }

    @Test
    public void threeQuickSosTapsSendHelpOnceATrip() {
        buddies("Ann", "5551234");
        pref.setIsTripStart(true);
        MapActivity map = open(MapActivity.class);
        // Two taps, a two-second wait, then two more must not send anything, so the count restarts
        // after the gap.
        tap(map, 2);
        wait(2);
        tap(map, 2);
        assertNull(lastSms());
        // This fifth tap makes three quick taps in a row.
        tap(map, 1);
        assertTrue(ShadowToast.showedToast("HELP! I AM IN DANGER! Street 12.5, Town to 5551234"));
        // The SMS carries raw coordinates in a maps URL, while the toast shows the geocoded
        // address.
        assertEquals("5551234: HELP! I AM IN DANGER! http://maps.google.com/maps?q=12.5,77.25", lastSms());
        assertEquals(R.drawable.sos_on, icon(map, R.id.activity_map_sos));
        assertTrue(shown(map, R.id.layout_sms));
        // Help already went on this trip, so three more quick taps must show no further toast.
        int toasts = ShadowToast.shownToastCount();
        tap(map, 3);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void sosPanelYesShowsTheMessageAndNoStopsTheService() {
        MapActivity map = open(MapActivity.class);
        click(map, R.id.acvitivity_map_textview_yes);
        assertTrue(shown(map, R.id.layout_sms));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyService.class);
        // MyService is reported as running before No is tapped, and the test then expects a
        // stopService call naming it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        click(map, R.id.acvitivity_map_textview_no);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void endingATripThanksTheBuddiesAndClearsIt() {
        MapActivity map = startTrip();
        // Ending goes toggle, then exit_yes, then send. The thank-you SMS ends with Bob, alarms
        // are cancelled and the buddy table is emptied before the share prompt.
        click(map, R.id.activity_map_toggle);
        click(map, R.id.exit_yes);
        assertTrue(shown(map, R.id.layout_exit_trip));
        click(map, R.id.end_trip_send_msg_send);
        assertFalse(pref.getIsTripStart());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertTrue(lastSms().startsWith("5552222: I've reached! Thanks for watching out."));
        assertEquals(0, db.getContactsCount());
        assertTrue(shown(map, R.id.layout_Share_trip_));
        click(map, R.id.end_trip_share_yes);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(map).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingTheEndClearsTheBuddiesWithoutSms() {
        MapActivity map = startTrip();
        String sent = lastSms();
        // Cancel clears the same trip state as sending, including the cab info, yet the last SMS
        // is still the trip-start one.
        click(map, R.id.end_trip_send_msg_cancel);
        assertFalse(pref.getIsTripStart());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertEquals(sent, lastSms());
        assertEquals(0, db.getContactsCount());
        assertEquals("", pref.get_Driver_cabinfo());
    }

    @Test
    public void centreButtonRecentresAndShowsTheActiveBar() {
        pref.setIsTripStart(true);
        MapActivity map = open(MapActivity.class);
        // A changed last fix reaches the tracker only when getLocation runs again, since last
        // known locations are read only there.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(14.25, 77.5));
        map.mGpsTracker.getLocation();
        click(map, R.id.cab_icon);
        assertEquals(14.25, map.googleMap.getCameraPosition().target.latitude, 0);
        assertEquals("Street 14.25, Town", map.current_position_et_active.getText().toString());
        assertTrue(shown(map, R.id.layout_current_location_active));
        // The active bar must hide itself again within ten seconds.
        wait(10);
        assertFalse(shown(map, R.id.layout_current_location_active));
    }

    @Test
    public void cameraNeedsABuddy() {
        MapActivity map = open(MapActivity.class);
        click(map, R.id.activity_map_imageview_camera);
        assertTrue(ShadowToast.showedToast("Select Buddies ..."));
        // A buddy added after opening is seen on the next click, so the check reads the current
        // buddies rather than those present at open.
        buddies("Ann", "5551234");
        click(map, R.id.activity_map_imageview_camera);
        assertEquals(".CameraActivity", next(map));
    }

    @Test
    public void duringATripTheRefreshIndicatorBlinks() throws Exception {
        // java.util.Timer threads are named "Timer-N" by default. The count taken before opening
        // must be restored after destroy.
        long timers = timerThreads();
        pref.setIsTripStart(true);
        ActivityController<MapActivity> opened = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = opened.get();
        // This polls up to 50 × 100 ms, because the first blink comes from a background timer and
        // needs real time plus looper runs.
        for (int i = 0; i < 50 && !shown(map, R.id.progressBar_re); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(shown(map, R.id.progressBar_re));
        wait(4);
        assertFalse(shown(map, R.id.progressBar_re));
        opened.destroy();
        // Timer threads end asynchronously after destroy, so the count is polled again before
        // comparing.
        for (int i = 0; i < 50 && timerThreads() > timers; i++) {
            Thread.sleep(100);
        }
        assertEquals(timers, timerThreads());
    }

    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
