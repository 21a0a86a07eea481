/*
 * Robolectric tests for work done away from the map screen: the trip alarm and the service it
 * starts, the camera share flow, SMS truncation and the web-service helper. Each test prepares
 * buddies or preferences through SafeCabTest helpers, then drives the component with Robolectric
 * controllers. It checks the last SMS, the started intents or the returned strings.
 */
package com.welverex.safecab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.welverex.safecab.utils.MyService;
import com.welverex.safecab.utils.Sms;
import com.welverex.safecab.utils.webservice_executor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BackgroundTest extends SafeCabTest {

    @Test
    public void theTripAlarmRunsMyServiceWhichSendsTheLocation() throws Exception {
        buddies("Ann", "5551234");
        MapActivity map = open(MapActivity.class);
        click(map, R.id.activity_map_textview_send);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm's PendingIntent is what starts the service. The captured intent is then
        // handed to the built service so it runs with the same extras.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        // The fix is set after the alarm fires but before the service runs, so 0,0 is the position
        // the service reads. Formatted as doubles, it appears as "0.0,0.0" in the URL.
        shadowOf(locationManager()).setLastKnownLocation("gps", location(0, 0));
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        idle();
        assertEquals("5551234: Crossing http://maps.google.com/maps?q=0.0,0.0", lastSms());
    }

    @Test
    public void myServiceIsSilentWithNoTrip() {
        buddies("Ann", "5551234");
        // The service is built without the alarm's intent and with no trip started, so the test
        // expects it to send nothing.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        idle();
        assertNull(lastSms());
    }

    /** FileProvider keeps the files folder of the test that used it first: each test has its own. */
    static Activity camera() throws Exception {
        // sCache is a private static map in the support library's FileProvider. Emptying it makes
        // the next getUriForFile resolve paths for the current test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() runs onCreate, which starts the capture intent that each test then takes as the
        // next started activity.
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    @Test
    public void cameraSendsThePhotoToTheBuddies() throws Exception {
        buddies("Ann", "5551234", "Bob", "5552222");
        Activity camera = camera();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The returned data is never read, so an empty Intent with RESULT_OK is enough to trigger
        // the share.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent send = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("5551234;5552222", send.getStringExtra("address"));
        // The share must carry the same URI the camera was told to write to.
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aCancelledPhotoJustFinishes() throws Exception {
        Activity camera = camera();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void smsIsCutTo158Characters() {
        StringBuilder text = new StringBuilder();
        // 20 blocks of 10 digits make 200 characters, and only the first 158 are expected in the
        // sent SMS.
        for (int i = 0; i < 20; i++) {
            text.append("0123456789");
        }
        new Sms().sendSms("5551234", text.toString());
        assertEquals("5551234: " + text.substring(0, 158), lastSms());
    }

    @Test
    public void webserviceGivesTheBodyOrError() throws Exception {
        ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
        form.add(new BasicNameValuePair("data", "[{\"user_id\":\"7\",\"contacts\":[]}]"));
        // The same form goes to two paths. The unknown path must yield the literal string "error"
        // rather than throw.
        assertEquals("{\"message\": \"OK\"}", new webservice_executor().executer("http://api.example/API/user_contacts.php", form));
        assertEquals("error", new webservice_executor().executer("http://api.example/API/none.php", form));
    }
}
