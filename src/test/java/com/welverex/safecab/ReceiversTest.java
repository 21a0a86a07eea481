/*
 * Robolectric tests for the broadcast paths: an incoming SMS saying "loc", and power presses seen
 * as screen-off broadcasts. pdu builds the raw bytes an SMS_RECEIVED broadcast carries, so the
 * app's own parsing runs. receiveSms and press send the broadcasts and then idle the looper.
 */
package com.welverex.safecab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReceiversTest extends SafeCabTest {

    /** An incoming SMS-DELIVER PDU from a number, with a text of GSM letters. */
    static byte[] pdu(String from, String text) {
        String digits = from.replace("+", "");
        // The size is 14 fixed bytes (four leading, nine skipped, one length), plus half a byte
        // per digit and seven bits per character. For example, "+15551234" with "loc" gives 14 + 4
        // + 3 = 21.
        byte[] pdu = new byte[14 + (digits.length() + 1) / 2 + (text.length() * 7 + 7) / 8];
        int i = 0;
        pdu[i++] = 0;
        pdu[i++] = 4;
        pdu[i++] = (byte) digits.length();
        // The type byte differs only by whether the number was given with a leading '+'.
        pdu[i++] = (byte) (from.startsWith("+") ? 0x91 : 0x81);
        for (int d = 0; d < digits.length(); d += 2) {
            // Digits are packed in swapped pairs, low nibble first. An odd count pads the last
            // high nibble with 0xF, so "5551234" ends with the byte 0xF4.
            int high = d + 1 < digits.length() ? digits.charAt(d + 1) - '0' : 0xF;
            pdu[i++] = (byte) (high << 4 | digits.charAt(d) - '0');
        }
        // These nine bytes stay zero.
        i += 9;
        pdu[i++] = (byte) text.length();
        for (int c = 0; c < text.length(); c++) {
            int bit = c * 7;
            // Character c starts at bit c*7. When its offset within the byte is 2 or more, its top
            // bits spill into the next byte. For example, c = 2 starts at bit 14, which is byte 1
            // shifted left by 6, and the rest goes to byte 2 shifted right by 2.
            pdu[i + bit / 8] |= (byte) (text.charAt(c) << bit % 8);
            if (bit % 8 > 1) {
                pdu[i + bit / 8 + 1] |= (byte) (text.charAt(c) >> 8 - bit % 8);
            }
        }
        return pdu;
    }

    void receiveSms(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { pdu(from, text) });
        app.sendBroadcast(sms);
        idle();
    }

    @Test
    public void locFromABuddyDuringATripIsAnswered() {
        buddies("Ann", "5551234");
        pref.setIsTripStart(true);
        pref.set_Driver_cabinfo(" by Cab ");
        // The sender "+15551234" must still match the stored buddy 5551234. The reply goes to the
        // stored number.
        receiveSms("+15551234", "loc");
        assertTrue(lastSms(), lastSms().startsWith("5551234: I am @ Street 12.5, Town http://maps.google.com/maps?q=12.5,77.25 "));
        assertTrue(lastSms().endsWith(" by Cab  SafeCAB yourself too! www.ridesafe.example"));
    }

    @Test
    public void onlyLocFromABuddyDuringATripIsAnswered() {
        buddies("Ann", "5551234");
        // None of these three cases may reply: a buddy with no trip, a stranger during a trip, and
        // a buddy sending another word.
        receiveSms("+15551234", "loc");
        pref.setIsTripStart(true);
        receiveSms("+15559999", "loc");
        receiveSms("+15551234", "where");
        assertNull(lastSms());
    }

    void press(int times) {
        for (int i = 0; i < times; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
        }
    }

    @Test
    public void threePowerPressesSendHelp() {
        buddies("Ann", "5551234");
        pref.setIsTripStart(true);
        press(3);
        assertTrue(ShadowToast.showedToast("HELP! I AM IN DANGER! Street 12.5, Town to 5551234"));
        assertEquals("5551234: HELP! I AM IN DANGER! http://maps.google.com/maps?q=12.5,77.25", lastSms());
        // The vibration pattern is no delay, then 1000 ms.
        assertArrayEquals(new long[] { 0, 1000 }, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertTrue(pref.getIsSOSSended());
    }

    @Test
    public void aLatePressCountsAgainAndHelpGoesOnceATrip() {
        buddies("Ann", "5551234");
        pref.setIsTripStart(true);
        press(2);
        // A three-second gap resets the count, so 2 + 2 presses send nothing and the fifth press
        // completes three quick ones.
        wait(3);
        press(2);
        assertNull(lastSms());
        press(1);
        assertNotNull(lastSms());
        // Clearing the shadow's record makes lastSms null again. Three more presses must then send
        // nothing, because help already went on this trip.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        press(3);
        assertNull(lastSms());
    }
}
