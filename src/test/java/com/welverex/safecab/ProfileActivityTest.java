/*
 * Robolectric tests for the profile screen. They cover typing and saving fields, the date picker,
 * validation messages, the failure toast and the links shown after the first run. fill opens the
 * screen and types only a name and mobile, leaving email and date of birth to each test.
 */
package com.welverex.safecab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends SafeCabTest {

    ProfileActivity fill(String name, String mobile) {
        ProfileActivity profile = open(ProfileActivity.class);
        profile.mName.setText(name);
        profile.mMobile.setText(mobile);
        return profile;
    }

    @Test
    public void updateSavesTheProfileAndKeepsTheServersId() throws Exception {
        // The saved name must be loaded into the form when the screen opens.
        pref.setName("Kim");
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("Kim", profile.mName.getText().toString());
        profile.mEmail.setText("kim@mail.example");
        profile.mMobile.setText("5550001");
        click(profile, R.id.dob_et);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 0, 31) is 31 January and is shown as
        // "31-01-1990".
        picker.updateDate(1990, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's listener runs through the looper, so it is idled before the text is read.
        idle();
        assertEquals("31-01-1990", profile.mDob.getText().toString());
        click(profile, R.id.update_info_btn);
        assertTrue(ShadowToast.showedToast("Profile Updated..."));
        assertEquals("kim@mail.example", pref.getEmail());
        String log = serverLog();
        // The expected data fixes both the key order email, name, dob, mobile and the https
        // endpoint.
        assertTrue(log, log.contains("https://api.example/API/user_login.php data=[{\"email\":\"kim@mail.example\",\"name\":\"Kim\",\"dob\":\"31-01-1990\",\"mobile\":\"5550001\"}]"));
        // The id in the server's reply must be the one saved as the user id.
        assertTrue(log.contains("\"id\": \"" + pref.getUserId() + "\""));
    }

    @Test
    public void eachMissingFieldIsNamed() {
        // The date of birth comes from preferences, not the form. The one-letter name "K" is
        // rejected as missing.
        pref.setDob("31-01-1990");
        click(fill("K", "5550001"), R.id.update_info_btn);
        assertEquals("Enter the name...", ShadowToast.getTextOfLatestToast());
        click(fill("Kim", ""), R.id.update_info_btn);
        assertEquals("Enter the mobile number...", ShadowToast.getTextOfLatestToast());
        pref.setDob("");
        click(fill("Kim", "5550001"), R.id.update_info_btn);
        assertEquals("Enter the Date of Birth...", ShadowToast.getTextOfLatestToast());
        // None of the three rejected attempts may leave a user id saved.
        assertEquals("", pref.getUserId());
    }

    @Test
    public void aFailedServerCallGivesTheMaintenanceToast() {
        pref.setDob("31-01-1990");
        ProfileActivity profile = fill("Kim", "5550001");
        // The web-service field is swapped before the click so that the request fails.
        profile.obj_service = failingService();
        click(profile, R.id.update_info_btn);
        assertEquals("Error due to severe maintenance try after some time.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterProfileLinksToSettingsAndTerms() {
        // Once the first run is over, the continue button is hidden and the two links open the map
        // and the terms screen.
        pref.setIsFirsttime(false);
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals(View.GONE, profile.continue_btn.getVisibility());
        click(profile, R.id.activity_profile_textview_settings);
        assertEquals(".MapActivity", next(profile));
        click(profile, R.id.activity_profile_textview_terms);
        assertEquals(".TncActivity", next(profile));
    }
}
