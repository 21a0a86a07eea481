/*
 * Tests of the settings screen. Buddies are picked through the contact picker that SafeCabTest
 * answers, the distance is set on a seekbar, and submitting saves to preferences, posts the
 * numbers to the API and returns to the map.
 */
package com.welverex.safecab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends SafeCabTest {

    @Test
    public void buddiesAndIntervalAreSavedAndPosted() throws Exception {
        pref.setUserId("42");
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.defult_buddy1_et);
        // Non-digits are dropped: "(555) 12-34" is saved as "5551234".
        pick(settings, "Ann", Phone.TYPE_MOBILE, "(555) 12-34");
        click(settings, R.id.defult_buddy2_et);
        pick(settings, "Bob", Phone.TYPE_MOBILE, "555 1111", Phone.TYPE_MOBILE, "555-2222");
        // Bob has two mobile numbers, so a list dialog asks which one. Item 1 is the second,
        // "555-2222", saved as "5552222".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The shown and saved distance is progress plus one: progress 4 gives "5 m" and a saved 5.
        settings.seekbar_distan.setProgress(4);
        assertEquals("5 m", settings.text_seek_tv.getText().toString());
        click(settings, R.id.sign_up_button_submit_s);
        assertEquals("5551234", pref.getBuddy1Num());
        assertEquals("Bob", pref.getBuddy2());
        assertEquals("5552222", pref.getBuddy2Num());
        assertEquals(5, pref.getDistance());
        // Each buddy number is posted with type "m" under user id 42.
        assertTrue(serverLog().contains("https://api.example/API/user_contacts.php data=[{\"user_id\":\"42\",\"contacts\":[{\"type\":\"m\",\"detail\":\"5551234\"},{\"type\":\"m\",\"detail\":\"5552222\"}]}]"));
        assertEquals(".MapActivity", next(settings));
    }

    @Test
    public void aFailedUploadIsToldAndTheScreenStays() {
        pref.setBuddy1("Ann");
        pref.setBuddy1Num("5551234");
        SettingActivity settings = open(SettingActivity.class);
        // Swapped in after open, so only the submit meets the failing service.
        settings.obj_service = failingService();
        click(settings, R.id.sign_up_button_submit_s);
        assertEquals("Error due to severe maintenance try after some time.", ShadowToast.getTextOfLatestToast());
        assertNull(next(settings));
    }

    @Test
    public void aContactWithNoMobileIsRefusedAndAFilledFieldClears() throws Exception {
        pref.setBuddy1("Ann");
        pref.setBuddy1Num("5551234");
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.defult_buddy2_et);
        // A contact with only a home number is refused, and the buddy2 field stays empty.
        pick(settings, "Bob", Phone.TYPE_HOME, "5550000");
        assertTrue(ShadowToast.showedToast("Selected Buddy have not mobile number..."));
        assertEquals("", settings.defult_buddy2_et.getText().toString());
        // Tapping a filled buddy field empties it; submitting then saves an empty number and posts
        // nothing.
        click(settings, R.id.defult_buddy1_et);
        assertEquals("", settings.defult_buddy1_et.getText().toString());
        click(settings, R.id.sign_up_button_submit_s);
        assertEquals("", pref.getBuddy1Num());
        assertEquals("", serverLog());
    }

    @Test
    public void linksOpenLocationSettingsProfileAndTerms() {
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.textview);
        // This link uses an implicit intent, which next() reports as null, so its action is read
        // directly.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        click(settings, R.id.activity_profile_textview_myprofile);
        assertEquals(".MapActivity", next(settings));
        click(settings, R.id.activity_profile_textview_terms);
        assertEquals(".TncActivity", next(settings));
    }
}
