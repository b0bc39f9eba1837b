package com.lorlanor.GPSTetherServerPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Device.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tests that connect to 8080 depend on this wait for ON, which runs the looper until the
        // server has started.
        Device.waitFor(() -> activity.serverState == ServiceState.ON);
    }

    @After
    public void stop() {
        activity.shutdown(1);
    }

    /**
     * The four texts are joined with newlines in a fixed order, so tests can check a prefix with
     * startsWith and the error line with endsWith.
     */
    private String screen() {
        return ((TextView) activity.findViewById(R.id.statusText)).getText() + "\n"
                + ((TextView) activity.findViewById(R.id.gpsStatusText)).getText() + "\n"
                + activity.latLonText.getText() + "\n" + ((TextView) activity.findViewById(R.id.errorText)).getText();
    }

    private void clickMenu(int id) {
        RoboMenu menu = new RoboMenu(activity);
        // Fills a new RoboMenu through the activity's own menu creation, so the clicked id is an
        // item the activity added. Idling afterwards runs whatever the click posted.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((RoboMenuItem) menu.findItem(id)).click();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Acts only on the most recently shown AlertDialog, so it must follow the step that opened
        // the intended dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void startRunsAsFreeEditionAndShowsTheServer() throws Exception {
        assertFalse(activity.isPaidLicensed);
        assertFalse(activity.isFullVersion);
        // With no fix yet, the GPS and coordinates lines show waiting and "-", and no client is
        // connected.
        assertTrue(screen(), screen().startsWith("Server: 127.0.0.1:8080\nState: ON\nClient: none\nGPS: Waiting for location data\nLat/Lon: -"));
        assertEquals(activity.adView.getMinimumHeight(), activity.infoScrollView.getPaddingBottom());
        try (Socket client = new Socket("127.0.0.1", 8080)) {
            // The client's local port is part of the shown address, which proves the screen is
            // showing this socket.
            Device.waitFor(() -> screen().contains("Client: 127.0.0.1:" + client.getLocalPort()));
            Device.fix(52.5, 13.4);
            assertTrue(screen(), screen().contains("State: LOCK") && screen().contains("Lat/Lon: 52.5, 13.4"));
            // The first line the client reads is the JSON for the 52.5, 13.4 fix, with the
            // latitude quoted as a string.
            assertTrue(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine().contains("\"latitude\":\"52.5\""));
        }
    }

    @Test
    public void encryptionSettingEncryptsTheStreamAfterARestart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("encryptionEnabled", true).putString("encryptionKey", "k").commit();
        // Restarting through menu 3 makes the server read the encryption preferences that were
        // just committed.
        clickMenu(3);
        try (Socket client = new Socket("127.0.0.1", 8080)) {
            Device.waitFor(() -> screen().contains("Client: 127.0.0.1:"));
            Device.fix(52.5, 13.4);
            String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
            // The expected line is computed with CryptoHelper from the last message the location
            // helper built, so no fixed ciphertext is needed.
            assertEquals(new CryptoHelper(activity.locationHelper).encryptText("k", activity.locationHelper.lastMessage), line);
        }
    }

    @Test
    public void providerStatesAndStaleFixesReachTheScreen() throws Exception {
        // A 100 ms staleness limit lets the single fix go stale well inside waitFor's 5 s, which
        // turns the GPS text back to waiting.
        activity.locationHelper.staleLocationMs = 100;
        Device.fix(52.5, 13.4);
        Device.waitFor(() -> screen().contains("GPS: GPS waiting for location data"));
        shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.waitFor(() -> screen().contains("GPS: GPS disabled"));
    }

    @Test
    public void tappingCoordinatesCopiesThem() {
        Device.fix(52.5, 13.4);
        activity.latLonText.performClick();
        // The copied text starts with a space, just as it is stored in the clipboard.
        assertEquals(" 52.5, 13.4", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void changePortRestartsOnItAndKeepsItOnBadInput() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that was just free for the app to
        // take.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        clickMenu(1);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        input.setText(String.valueOf(port));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(port, PreferenceManager.getDefaultSharedPreferences(activity).getInt("serverPort", 0));
        assertTrue(screen(), screen().startsWith("Server: 127.0.0.1:" + port + "\nState: ON"));
        // This connection succeeds only if the app now listens on the new port.
        new Socket("127.0.0.1", port).close();

        clickMenu(1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("80a");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // "80a" is not a number, so error 2005 from changeServerPort is recorded while the
        // preference and the server stay on the earlier port.
        assertEquals(2005, activity.errors.get(0).code);
        assertTrue(screen(), screen().startsWith("Server: 127.0.0.1:" + port + "\nState: ON"));
        assertTrue(screen(), screen().endsWith("Error 2005: changeServerPort\n"));
    }

    @Test
    public void disconnectDropsTheClientAndListensAgain() throws Exception {
        try (Socket client = new Socket("127.0.0.1", 8080)) {
            Device.waitFor(() -> screen().contains("Client: 127.0.0.1:"));
            clickMenu(2);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(screen(), screen().contains("Client: none"));
            // read() returns -1 once the app has closed its side of the connection.
            assertEquals(-1, client.getInputStream().read());
        }
        // A new connection succeeds, showing the server accepts clients again after the drop.
        new Socket("127.0.0.1", 8080).close();
    }

    @Test
    public void restartOnABusyPortOffersAReset() throws Exception {
        // The socket stays open during the restart, so the app cannot bind the port and stays OFF.
        ServerSocket busy = new ServerSocket(0);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("serverPort", busy.getLocalPort()).commit();
        clickMenu(3);
        assertTrue(screen(), screen().contains("State: OFF"));
        busy.close();
        // Once the port is free, the positive button of the dialog shown for the failure starts
        // the server on the same port.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(), screen().startsWith("Server: 127.0.0.1:" + busy.getLocalPort() + "\nState: ON"));
    }

    @Test
    public void wifiLostStopsServingUntilRetried() throws Exception {
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        // Wi-Fi is turned off in the shadow manager and also announced by broadcast. The menu 3
        // restart then stays OFF until Wi-Fi is on again and the dialog is confirmed.
        wifi.setWifiEnabled(false);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Device.waitFor(() -> activity.serverState == ServiceState.OFF);
        assertEquals("WiFi disabled.", notification(30).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        clickMenu(3);
        assertTrue(screen(), screen().contains("State: OFF"));
        wifi.setWifiEnabled(true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(), screen().contains("State: ON"));
    }

    @Test
    public void locationSettingsOpenTheSystemScreen() {
        clickMenu(4);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isRestartAllowed);
    }

    @Test
    public void settingsStopServingAndOpenPreferences() throws Exception {
        clickMenu(5);
        assertEquals(PreferencesSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isServerRunning);
        // After the settings screen opens, leaving the activity starts no background service.
        // Compare the leaving test below, where RunInBg is started.
        controller.pause().stop();
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void exitConfirmedLeavesNoBackgroundServer() {
        activity.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void leavingHandsServingToRunInBgAndComingBackTakesItBack() throws Exception {
        // Stopping the activity hands serving to RunInBg, passing the port and a false paid flag
        // as extras, and stops the activity's own server.
        controller.pause().stop();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RunInBg.class.getName(), service.getComponent().getClassName());
        assertEquals(8080, service.getIntExtra("serverPort", 0));
        assertFalse(service.getBooleanExtra("isPaidVersion", true));
        assertFalse(activity.isServerRunning);
        controller.restart().resume();
        // Coming back broadcasts END_BGSERVER3 to end the background service. The activity's
        // server runs again only after retryDelayMs of looper time.
        assertEquals("serverclient.END_BGSERVER3", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MainActivity.retryDelayMs));
        assertTrue(activity.isServerRunning);
    }

    @Test
    public void runInBackgroundMenuClosesTheScreenAndHandsOver() {
        clickMenu(6);
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertEquals(RunInBg.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void trialRunEndPausesFiftySecondsThenServesAgain() throws Exception {
        // Runs the trial-end task directly instead of waiting for its timer. Notification 40 and
        // the FREE_EDITION state follow.
        new RuntimeEndTask(activity).run();
        assertEquals("GPS Tether Trial. Runtime ended", notification(40).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Device.waitFor(() -> activity.serverState == ServiceState.FREE_EDITION);
        assertTrue(activity.isWaitingFreeEdition);
        // Writes a stop time 50 s in the past, as decimal milliseconds, so the stop-timer task
        // finds the pause over and serving comes back ON.
        try (FileOutputStream out = activity.openFileOutput("GPSStopTime", 0)) {
            out.write(String.valueOf(System.currentTimeMillis() - 50000).getBytes());
        }
        new StopTimerTask(activity).run();
        Device.waitFor(() -> activity.serverState == ServiceState.ON);
    }
}
