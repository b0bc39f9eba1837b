/*
 * Runs the app by hand in a timed loop. On every 100 ms tick it advances the main looper and sends
 * the next fix once every ten ticks. It then launches any activities and services the app asked
 * for, so they really run. Last, it prints the screen texts and notification texts, but only when
 * they differ from what was printed before.
 */
package com.lorlanor.GPSTetherServerPlus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command, not a test: runs MainActivity on the Robolectric host as a phone would for
 * -Dseconds, with Wi-Fi on at 127.0.0.1 and one GPS fix a second from -Dfixes ("lat,lon[,altitude]"
 * a line). It starts what the app asks the host to start and prints the screen's texts and the
 * notifications as they change.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    @Test
    public void run() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // All lines are read up front, so a missing fixes file throws before any screen is built.
        List<String> fixes = Files.readAllLines(Paths.get(System.getProperty("fixes", "fixes.txt")));
        // -Dseconds defaults to 30, giving a 30 s run.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shownScreen = "";
        String shownNotifications = "";
        for (int tick = 0; System.currentTimeMillis() < end; tick++) {
            Thread.sleep(100);
            // The real sleep gives socket threads time to run; idleFor then runs the main-looper
            // tasks due within the next 100 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (tick % 10 == 0 && tick / 10 < fixes.size()) {
                // Splits on commas with any whitespace around them, so " 52.5 , 13.4,30 " gives
                // 52.5, 13.4 and altitude 30. A line with fewer than two numbers throws and ends
                // the run.
                String[] fields = fixes.get(tick / 10).trim().split("\\s*,\\s*");
                Device.simulateFix(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
                        fields.length > 2 ? Double.parseDouble(fields[2]) : 0);
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("[host] start activity " + started);
                // Intents with no component, such as implicit system-settings actions, are only
                // printed, and the screen shown stays the same.
                if (started.getComponent() != null) {
                    screen = Robolectric.buildActivity(load(started).asSubclass(Activity.class), started).setup().get();
                }
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("[host] start service " + started);
                // Each started service intent builds a new service instance and runs
                // onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(load(started).asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            List<String> texts = new ArrayList<>();
            collectTexts(screen.getWindow().getDecorView(), texts);
            // A finished activity stays the printed screen, marked "(closed)", until another
            // activity is started.
            String screenText = screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : "") + ": " + texts;
            if (!screenText.equals(shownScreen)) {
                System.out.println("[screen] " + (shownScreen = screenText));
            }
            StringBuilder posted = new StringBuilder();
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                posted.append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // Notification texts are joined with " | " in the order the shadow manager returns
            // them, so a change in order also counts as a change.
            if (!posted.toString().equals(shownNotifications)) {
                System.out.println("[notifications]" + (shownNotifications = posted.toString()));
            }
        }
    }

    private static Class<?> load(Intent intent) throws ClassNotFoundException {
        // Initialises the class with the test class loader, the same loader that loaded the app
        // classes under Robolectric.
        return Class.forName(intent.getComponent().getClassName(), true, Host.class.getClassLoader());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Visibility is checked only on each TextView, not on its parents, so visible text inside
        // a hidden layout is still listed. Newlines become ';' so each screen prints on one line.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString().replace('\n', ';'));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
