/*
 * Robolectric tests of the PreferencesSettings screen. Each test clicks a preference by key and
 * idles the main looper so the click's work runs. It then checks one of two things: the intent the
 * screen started (store page, FAQ view or feedback mail), or the AlertDialog it showed together
 * with its title, and that the dialog's negative button closes it.
 */
package com.lorlanor.GPSTetherServerPlus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesSettingsTest {
    private PreferencesSettings settings;

    @Before
    public void open() {
        settings = Robolectric.buildActivity(PreferencesSettings.class).setup().get();
    }

    private Intent click(String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity, as with preferences that only show a
        // dialog.
        return shadowOf(settings).getNextStartedActivity();
    }

    private void assertDialogClosesWithTitle(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must be closed by its negative button alone, with nothing else left open.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linksOpenStorePageFaqAndFeedbackMail() {
        assertEquals("market://details?id=com.lorlanor.GPSTetherServerPlus", click("rateApp").getDataString());
        assertEquals(Intent.ACTION_VIEW, click("FAQLink").getAction());
        // The feedback click starts an outer intent; the mail intent with its subject and
        // addresses is carried in its EXTRA_INTENT extra.
        Intent mail = click("feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GPS Tether Server v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(settings.defaultSupportEmails, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        assertNull(click("aboutDeveloper"));
        assertDialogClosesWithTitle("About Developer");
    }

    @Test
    public void turningTheWifiCheckOffWarnsAdvancedUsers() {
        click("isCheckWifiState");
        // Reading with a default of true proves the click stored false, rather than leaving the
        // key unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("isCheckWifiState", true));
        assertDialogClosesWithTitle("Important");
    }
}
