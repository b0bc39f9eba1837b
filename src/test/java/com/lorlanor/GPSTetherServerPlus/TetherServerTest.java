/*
 * Tests TetherServer on its own, with no activity. A Handler on the main looper records copies of
 * every message the server posts. connect() starts location updates, listens on a free port,
 * accepts one client and delivers one fix. Tests then compare what the client socket reads with
 * the recorded messages and the server's lastMessage.
 */
package com.lorlanor.GPSTetherServerPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TetherServerTest {
    private final List<Message> messages = new ArrayList<>();
    private TetherServer server;
    private Socket client;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        server = new TetherServer(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                messages.add(Message.obtain(message));
            }
        });
    }

    @After
    public void tearDown() {
        // Both calls run even if a test never connected, so the next test starts with no open
        // sockets or location listener.
        server.closeConnections();
        server.stopLocationUpdates();
    }

    private BufferedReader connect(boolean encrypted) throws Exception {
        server.startLocationUpdates(RuntimeEnvironment.getApplication(), encrypted, "secret", 500);
        // listenOnPort(0) binds any free port and returns its number. The client connects first,
        // so acceptClient finds it already waiting.
        client = new Socket("127.0.0.1", server.listenOnPort(0));
        ClientConnection accepted = server.acceptClient();
        assertEquals(0, accepted.errorCode);
        assertEquals("127.0.0.1", accepted.getHost());
        Device.fix(52.5, 13.4);
        return new BufferedReader(new InputStreamReader(client.getInputStream()));
    }

    @Test
    public void clientReceivesEachFixAsJsonLine() throws Exception {
        String line = connect(false).readLine();
        // The keys come out alphabetically, with every value quoted as a string, so the prefix
        // matches exactly for a fix with accuracy 5 and altitude 0.
        assertTrue(line, line.startsWith("{\"accuracy\":\"5.0\",\"altitude\":\"0.0\",\"bearing\":\"0.0\",\"latitude\":\"52.5\",\"longitude\":\"13.4\",\"provider\":\"gps\""));
        assertEquals(line, messages.get(messages.size() - 1).getData().getString("location"));
    }

    @Test
    public void encryptedStreamSendsUppercaseHexOfTheJson() throws Exception {
        String line = connect(true).readLine();
        // The encrypted line consists only of groups of 32 uppercase hex digits.
        assertTrue(line, line.matches("([0-9A-F]{32})+"));
        assertEquals(new CryptoHelper(server).encryptText("secret", server.lastMessage), line);
        // A different key must give a different line, so the key really takes part in the
        // encryption.
        assertNotEquals(new CryptoHelper(server).encryptText("other", server.lastMessage), line);
    }

    @Test
    public void staleFixIsReportedAsWaiting() throws Exception {
        server.staleLocationMs = 50;
        server.startLocationUpdates(RuntimeEnvironment.getApplication(), false, "", 500);
        Device.waitFor(() -> !messages.isEmpty());
        // The first message after the 50 ms staleness limit has GPSStatus 1, the waiting state; -1
        // would mean the field is missing.
        assertEquals(1, messages.get(0).getData().getInt("GPSStatus", -1));
    }

    @Test
    public void portAlreadyTakenGivesZero() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            // Listening on a port another socket holds returns 0 instead of throwing.
            assertEquals(0, server.listenOnPort(taken.getLocalPort()));
        }
    }

    @Test
    public void clientStatusTellsLostClientAndStoppedServer() throws Exception {
        connect(false).readLine();
        assertEquals(0, server.checkClientStatus(false));
        client.close();
        Thread.sleep(100);
        // The 100 ms sleep gives the close time to reach the server, which then reports status 1
        // for a lost client.
        assertEquals(1, server.checkClientStatus(false));
        client = new Socket("127.0.0.1", server.listenOnPort(0));
        server.acceptClient();
        client.close();
        Thread.sleep(100);
        // With true, a closed client on a fresh accept gives 3; after closeConnections the status
        // goes back to 0.
        assertEquals(3, server.checkClientStatus(true));
        server.closeConnections();
        assertEquals(0, server.checkClientStatus(false));
    }
}
