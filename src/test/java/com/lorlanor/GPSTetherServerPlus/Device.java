package com.lorlanor.GPSTetherServerPlus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import java.net.InetAddress;
import java.security.Security;
import java.util.function.BooleanSupplier;

import org.apache.harmony.security.provider.crypto.CryptoProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's part of a phone: Wi-Fi on at 127.0.0.1, GPS on, fixes, the "Crypto" provider. */
final class Device {

    static void setUp() throws Exception {
        // The app's crypto code can ask for this provider once it is registered for the JVM; every
        // setUp call adds it again.
        Security.addProvider(new CryptoProvider());
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    static void fix(double latitude, double longitude) {
        simulateFix(latitude, longitude, 0);
        // Moves the main looper's clock forward one second, so listeners and delayed tasks the fix
        // triggers run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Hands one GPS fix to the host's location manager. */
    static void simulateFix(double latitude, double longitude, double altitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        // A fixed accuracy of 5 shows up as "accuracy":"5.0" in the JSON the server sends.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Stamps the fix with both wall-clock and elapsed-realtime time, so its age is current on
        // either clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /** Runs the main looper, as the phone would, until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds with a 50 ms sleep give the 5 s limit. The condition is checked after each
        // idle, so one that already holds returns after a single idle with no sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 5 s");
    }

    private Device() {
    }
}
