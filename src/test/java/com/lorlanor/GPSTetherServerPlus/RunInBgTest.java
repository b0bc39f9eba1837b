/*
 * Robolectric tests of the RunInBg service. Each test starts it on a free port with the
 * free-edition flag, as MainActivity does when it hands serving over, and stops it with
 * handleStop(3, false) afterwards. The tests read notifications by id (21 waiting, 20 lock-on, 30
 * Wi-Fi disabled, 40 trial end). They also connect real sockets and send the broadcasts and screen
 * starts that end the service.
 */
package com.lorlanor.GPSTetherServerPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunInBgTest {
    private RunInBg service;
    private int port;
    private Intent intent;

    @Before
    public void start() throws Exception {
        Device.setUp();
        // Closing the probe socket before the service binds leaves a port that was just free.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        intent = new Intent(RuntimeEnvironment.getApplication(), RunInBg.class)
                .putExtra("serverPort", port).putExtra("isPaidVersion", false);
        // startCommand(0, 1) runs onStartCommand with start id 1, so the server is up before any
        // test connects.
        service = Robolectric.buildService(RunInBg.class, intent).create().startCommand(0, 1).get();
    }

    @After
    public void stop() {
        service.handleStop(3, false);
    }

    private String notification(int id) {
        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(id);
        // Returns null for an id with no posted notification, so a test can check that one was
        // removed.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void servesFixesAndNotifiesTheLockOn() throws Exception {
        assertEquals("Connected to port:" + port + ". Waiting for location data.", notification(21));
        try (Socket client = new Socket("127.0.0.1", port)) {
            // The 200 ms read timeout lets the loop keep sending fixes until the service has
            // accepted the client. The limit is 25 rounds, about 5 s of real time.
            client.setSoTimeout(200);
            BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String line = null;
            for (int i = 0; line == null && i < 25; i++) {
                Device.fix(52.5, 13.4);
                try {
                    line = lines.readLine();
                } catch (SocketTimeoutException notAcceptedYet) {
                }
            }
            assertTrue(line, line.contains("\"latitude\":\"52.5\",\"longitude\":\"13.4\""));
        }
        assertEquals("Connected to port " + port + ". Location Lock-On.", notification(20));
        // The lock-on notification replaces waiting notification 21 instead of sitting beside it.
        assertNull(notification(21));
    }

    @Test
    public void screenComingBackStopsTheService() throws Exception {
        service.sendBroadcast(new Intent("serverclient.END_BGSERVER3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // Connecting must fail with ConnectException; a successful connect fails the test as still
        // listening.
        try (Socket client = new Socket("127.0.0.1", port)) {
            throw new AssertionError("still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void tappingTheNotificationBringsTheScreenBack() {
        // TerminateBG finishes at once. After the looper runs, it has started MainActivity and the
        // service has stopped itself.
        assertTrue(Robolectric.buildActivity(TerminateBG.class).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStopAfterASecondStartLeavesNoRunTimeEndPending() {
        // Keeps the first start's timer. A stop after a second start, with id 2, must cancel it,
        // and java.util.Timer.schedule throws IllegalStateException on a cancelled timer.
        Timer firstRunTimer = service.connectionTimer;
        service.onStartCommand(intent, 0, 2);
        service.handleStop(3, false);
        try {
            firstRunTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the first start's run-time end would still fire and restart serving");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void wifiOffPostsAnAlert() {
        // Sent through the service context, so the service's registered Wi-Fi receiver handles it
        // once the looper idles. The test expects the notification branch, not a stop.
        service.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WiFi disabled.", notification(30));
        assertEquals(ServiceState.OFF, service.currentState);
    }

    @Test
    public void runTimeEndPostsTheTrialNotice() {
        // Runs the run-time end task directly. The service then waits in FREE_EDITION with its
        // run-time timer marked active.
        new StopTimeTask(service).run();
        assertEquals("GPS Tether Trial. Runtime ended", notification(40));
        assertEquals(ServiceState.FREE_EDITION, service.currentState);
        assertTrue(service.isRunTimeTimerActive);
    }
}
