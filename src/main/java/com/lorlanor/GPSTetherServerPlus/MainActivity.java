/*
 * Runs the server while the screen is visible: after the licence callback has set up views and
 * services, startTracking loads preferences, applies the free-edition limits, checks Wi-Fi and
 * providers, and has a TetherServer listen and report through gpsHandler. Three timers own the run
 * time, the free-edition wait and client polling; shutdownAndExit releases them in increasing
 * levels. Leaving the screen stops serving here and starts RunInBg on the same port and edition;
 * coming back broadcasts the end of the background server and resumes after retryDelayMs. State,
 * provider status and errors end up in three text views that updateStatusText rewrites together.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The main screen. It serves the fixes while it is shown and hands serving over to RunInBg when
 * the user leaves it. Its server fields mirror RunInBg's under the screen's own names.
 */
public class MainActivity extends SherlockActivity {

	/** Salt of the obfuscator that StateSaveHandler stores the licence status with. */
	static final byte[] cipherKey = { 71, -12, 33, 90, -101, 5, 64, -88, 19, 120, -45, 7, 52, -66, 101, 28, -3, 84, 46, -117 };
	/** The developer's licensing key is not part of this tree; the check runs with none. */
	private static final String BASE64_PUBLIC_KEY = "";
	/**
	 * Milliseconds onRestart waits before posting message 1 to lockHandler.
	 */
	static final int retryDelayMs = 1000;
	/**
	 * Used when no port is stored and when checkPrerequisites finds the port outside 1 to 65535.
	 */
	private static final int defaultPort = 8080;

	final Context context = this;
	/**
	 * Printed by showErrors in insertion order; emptied only when clear is requested.
	 */
	final ArrayList<ErrorEntry> errors = new ArrayList<ErrorEntry>();
	/**
	 * Holds the ID postNotification last showed; starting at 9999 lets a first post of any other
	 * ID through.
	 */
	final StatusCode runState = new StatusCode(9999);
	final Handler lockHandler = new StopHandler(this);
	final Handler clientInfoHandler = new ClientInfoHandler(this);
	/**
	 * Receives the "Status" bundles that sendStatus posts.
	 */
	private final Handler stateHandler = new StateSaveHandler(this);

	boolean isPaidLicensed;
	boolean isLicenseChecked;
	/**
	 * Copied from isPaidLicensed by initServices and cleared on debuggable builds; gates the
	 * run-time and GPS-frequency preferences and the free-edition limits.
	 */
	boolean isFullVersion;
	/**
	 * onStop starts RunInBg only while this is true; onRestart sets it back to true.
	 */
	boolean isRestartAllowed = true;
	boolean isServerRunning;
	/**
	 * These two keep startTracking from arming a second run timer or a second 50 s wait;
	 * shutdownAndExit at level 1 or above clears both.
	 */
	boolean isRunTimerActive;
	boolean isWaitingFreeEdition;
	boolean listenerEnabled;
	private boolean isVibrateEnabled;
	private boolean isEncryptionEnabled;
	private boolean isCheckWifiState = true;
	private boolean isWifiReceiverRegistered;
	private String encryptionKey;
	/**
	 * Defaults kept by the free edition; gpsUpdateFrequency is the minimum time between fixes in
	 * ms, pollIntervalMs the client check period in ms.
	 */
	private int runTimeMinutes = 5;
	private int gpsUpdateFrequency = 500;
	private int pollIntervalMs = 2000;

	int serverPort = defaultPort;
	ServiceState serverState = ServiceState.OFF;
	TetherServer locationHelper;
	Timer runTimer;
	Timer stopTimer;
	private Timer clientTimer;
	/**
	 * Empty until checkPrerequisites succeeds.
	 */
	String serverAddress = "";
	/**
	 * Shown as ip:port on the status line; shutdownAndExit resets both.
	 */
	String displayClientIp;
	int displayClientPort;
	private String gpsStatus = "";

	AdView adView;
	ScrollView infoScrollView;
	TextView latLonText;
	View focusView;
	private TextView statusText;
	private TextView gpsStatusText;
	private TextView errorText;
	private NotificationManager notificationManager;
	private WifiManager wifiManager;
	private WifiStateReceiver3 wifiStateReceiver;

	/** Shows TetherServer's fixes and provider states on the screen. */
	private final Handler gpsHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Bundle data = message.getData();
			// A fix outranks a provider state in the same bundle; the coordinates are read from
			// locationHelper's shared record, not from the bundle.
			if (data.containsKey("location")) {
				serverState = ServiceState.LOCK;
				gpsStatus = "Location lock-on";
				latLonText.setText("Lat/Lon: " + locationHelper.locationRecord.latitude + ", " + locationHelper.locationRecord.longitude);
			} else if (data.containsKey("GPSStatus")) {
				// GPSStatus must be 0, 1 or 2 and NetworkStatus 0 or 1, the indexes of these
				// arrays; a bundle with none of the three keys leaves gpsStatus as it was.
				gpsStatus = new String[] { "GPS disabled", "GPS waiting for location data", "GPS enabled" }[data.getInt("GPSStatus")];
			} else if (data.containsKey("NetworkStatus")) {
				gpsStatus = new String[] { "Network location unavailable", "Network location waiting for data" }[data.getInt("NetworkStatus")];
			}
			// The text is refreshed for every message, whatever it carried.
			updateStatusText();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The callback's sendStatus goes on to initViews and initServices.
		new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY).checkAccess(new LicenseCheckCallback(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item IDs 1 to 6 follow the display order; each listener receives this activity.
		menu.add(0, 1, 0, "Change port").setOnMenuItemClickListener(new ChangePortMenuListener(this));
		menu.add(0, 2, 0, "Disconnect client").setOnMenuItemClickListener(new DisconnectMenuListener(this));
		menu.add(0, 3, 0, "Restart server").setOnMenuItemClickListener(new RestartServerMenuListener(this));
		menu.add(0, 4, 0, "Location settings").setOnMenuItemClickListener(new LocationSettingsMenuListener(this));
		menu.add(0, 5, 0, "Settings").setOnMenuItemClickListener(new SettingsMenuListener(this));
		menu.add(0, 6, 0, "Run in background").setOnMenuItemClickListener(new ActivityMenuListener(this));
		return true;
	}

	@Override
	public void onBackPressed() {
		// Nothing stops until Exit is chosen; ConfirmDialogListener handles it.
		new AlertDialog.Builder(this).setTitle("Exit").setMessage("Stop the server and exit?")
				.setPositiveButton("Exit", new ConfirmDialogListener(this))
				.setNegativeButton("Cancel", new CancelDialogListener(this)).show();
	}

	/** Leaving the screen hands serving over to RunInBg, unless the user chose otherwise. */
	@Override
	protected void onStop() {
		super.onStop();
		if (isRestartAllowed) {
			// Level 1 closes the sockets and cancels this screen's timers before RunInBg is
			// started with the same port and edition.
			shutdown(1);
			Intent intent = new Intent(this, RunInBg.class);
			intent.putExtra("serverPort", serverPort);
			intent.putExtra("isPaidVersion", isFullVersion);
			startService(intent);
		}
	}

	/** Coming back stops the background server; serving resumes here once it has let go of the port. */
	@Override
	protected void onRestart() {
		super.onRestart();
		isRestartAllowed = true;
		// ShutdownReceiver handles this action with handleStop level 3 and stopSelf.
		sendBroadcast(new Intent("serverclient.END_BGSERVER3"));
		// Releases anything this screen still holds before the delayed restart.
		shutdown(1);
		lockHandler.sendEmptyMessageDelayed(1, retryDelayMs);
	}

	/**
	 * Posting to a Handler is thread-safe, so callers off the main thread can use this;
	 * stateHandler receives the int under "Status".
	 */
	public void sendStatus(int status) {
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("Status", status);
		message.setData(bundle);
		stateHandler.sendMessage(message);
	}

	public void initViews() {
		setContentView(R.layout.main);
		infoScrollView = (ScrollView) findViewById(R.id.infoScrollView);
		statusText = (TextView) findViewById(R.id.statusText);
		gpsStatusText = (TextView) findViewById(R.id.gpsStatusText);
		latLonText = (TextView) findViewById(R.id.latLonText);
		errorText = (TextView) findViewById(R.id.errorText);
		// statusText is the initial focus target.
		focusView = statusText;
		latLonText.setOnClickListener(new CopyCoordinatesListener(this));
		adView = new AdView(this, AdSize.BANNER, "");
		((LinearLayout) findViewById(R.id.adLayout)).addView(adView);
		// AdLayoutListener receives infoLayout together with the ad events.
		adView.setAdListener(new AdLayoutListener(this, (LinearLayout) findViewById(R.id.infoLayout)));
		adView.loadAd(new AdRequest());
	}

	public void initServices() {
		// Must come before startTracking: loadPreferences reads the paid settings only when
		// isFullVersion is set.
		isFullVersion = isPaidLicensed;
		// The receiver is registered only while the Wi-Fi check preference is on; the flag lets
		// shutdownAndExit unregister it exactly once.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.isCheckWifiState), true)) {
			wifiStateReceiver = new WifiStateReceiver3(this);
			registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			isWifiReceiverRegistered = true;
		}
		startTracking();
	}

	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Every key comes from a string resource, so the settings screen and this method share
		// names.
		serverPort = prefs.getInt(getString(R.string.serverPort), defaultPort);
		isVibrateEnabled = prefs.getBoolean(getString(R.string.vibrateAlertEnabled), false);
		isEncryptionEnabled = prefs.getBoolean(getString(R.string.encryptionEnabled), false);
		// A fixed default key is used when none is stored.
		encryptionKey = prefs.getString(getString(R.string.encryptionKey), "1234");
		listenerEnabled = prefs.getBoolean(getString(R.string.isListenerEnable), false);
		isCheckWifiState = prefs.getBoolean(getString(R.string.isCheckWifiState), true);
		// The free edition always gets 5 minutes and the default GPS frequency.
		if (isFullVersion) {
			// Integer.valueOf throws NumberFormatException on a non-numeric stored string; 0
			// minutes makes startTracking arm no run timer.
			runTimeMinutes = Integer.valueOf(prefs.getString(getString(R.string.runTime), "5"));
			gpsUpdateFrequency = Integer.valueOf(prefs.getString(getString(R.string.gpsUpdateFreq), "500"));
		}
	}

	/** The stop time RuntimeEndTask wrote, or 0 when there is none. */
	private long readStopTime() {
		try {
			FileInputStream input = openFileInput("GPSStopTime");
			// The buffer is sized to the whole file before the single read.
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			return Long.valueOf(new String(buffer));
		} catch (Exception e) {
			// A missing or non-numeric file gives 0, so now minus 0 is far above 50000 and the
			// free-edition wait is skipped.
			return 0;
		}
	}

	/**
	 * Starts serving from a stopped server. The free edition waits 50 s after a run has ended;
	 * otherwise the run timer is armed and the server listens once Wi-Fi and a provider are ready.
	 */
	public void startTracking() {
		loadPreferences();
		// Once the stored free-edition total passes 12000000 the free edition stops here with
		// FREE_EDITION.
		if (!isFullVersion && PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.freeEditionTotalRunTime), 0) > 12000000) {
			setState(ServiceState.FREE_EDITION);
			return;
		}
		// Example: a run that ended 20000 ms ago gives 20000 < 50000, so the free edition waits;
		// StopTimerTask fires after a full 50000 ms, not the remaining 30000.
		if (!isFullVersion && System.currentTimeMillis() - readStopTime() < 50000) {
			if (!isWaitingFreeEdition) {
				isWaitingFreeEdition = true;
				stopTimer = new Timer();
				stopTimer.schedule(new StopTimerTask(this), 50000);
			}
			setState(ServiceState.FREE_EDITION);
			return;
		}
		// Armed before the readiness check, so the run time counts while the user turns on Wi-Fi;
		// with 5 minutes the delay is 5 * 60 * 1000 = 300000 ms.
		if (!isRunTimerActive && runTimeMinutes != 0) {
			runTimer = new Timer();
			runTimer.schedule(new RuntimeEndTask(this), runTimeMinutes * 60 * 1000);
			isRunTimerActive = true;
		}
		if (!checkPrerequisites()) {
			setState(ServiceState.OFF);
			new AlertDialog.Builder(this).setTitle("Not ready").setMessage("Turn on Wi-Fi and a location provider, then retry.")
					.setPositiveButton("Retry", new StopDialogListener(this)).show();
			return;
		}
		// One TetherServer is kept across restarts, bound to gpsHandler once.
		if (locationHelper == null) {
			locationHelper = new TetherServer(gpsHandler);
		}
		ProviderState providers = locationHelper.startLocationUpdates(this, isEncryptionEnabled, encryptionKey, gpsUpdateFrequency);
		// With both providers off nothing was requested and no stale-fix timer started, so there
		// is nothing to stop.
		if (!providers.gpsEnabled && !providers.networkEnabled) {
			gpsStatus = "No location provider enabled";
			setState(ServiceState.OFF);
			return;
		}
		// A port of 0 means the bind failed; shutdown(0) then removes the location updates started
		// above.
		isServerRunning = locationHelper.listenOnPort(serverPort) != 0;
		if (!isServerRunning) {
			shutdown(0);
			setState(ServiceState.OFF);
			new AlertDialog.Builder(this).setTitle("Port").setMessage("Unable to open the port.")
					.setPositiveButton("Reset server", new ServerResetDialogListener(this))
					.setNegativeButton("Close", new CancelDialogListener(this)).show();
			return;
		}
		gpsStatus = "Waiting for location data";
		setState(ServiceState.ON);
		// A fresh Timer each time, since a cancelled Timer cannot schedule; the first client check
		// runs at once, then every pollIntervalMs.
		clientTimer = new Timer();
		clientTimer.schedule(new ClientCheckTask(this), 0, pollIntervalMs);
	}

	/**
	 * Wi-Fi (or the hotspot) and a location provider must be on. Sets the server address and a
	 * valid port. Debuggable builds wipe the preferences and are never ready.
	 */
	public boolean checkPrerequisites() {
		if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().clear().commit();
			isFullVersion = false;
			return false;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		// && binds tighter than ||, so this fails when no provider exists at all, or when neither
		// GPS nor network is enabled.
		if (providers.isEmpty() || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return false;
		}
		boolean isWifiApOn = false;
		// isWifiApEnabled is found by reflection; if it is absent or throws, the hotspot counts as
		// off.
		for (Method method : wifiManager.getClass().getDeclaredMethods()) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					isWifiApOn = (Boolean) method.invoke(wifiManager);
				} catch (Exception e) {
				}
			}
		}
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// The Wi-Fi test is skipped when the check preference is off or the hotspot is on;
		// otherwise Wi-Fi must be enabled with a non-zero address.
		if (isCheckWifiState && !isWifiApOn && (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED || ip == 0)) {
			return false;
		}
		// Example: 70000 or 0 becomes defaultPort, 8080.
		if (serverPort > 65535 || serverPort < 1) {
			serverPort = defaultPort;
		}
		// In hotspot mode a fixed gateway address is shown; otherwise the int holds the address
		// lowest byte first, so bytes b0 b1 b2 b3 print as b0.b1.b2.b3, and the mask drops the
		// sign bits that >> 24 carries.
		serverAddress = isWifiApOn ? "192.168.43.1" : (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
		return true;
	}

	public void shutdown(int level) {
		// exit is false, so level 3 keeps the screen open while level 2 still closes it.
		shutdownAndExit(level, false);
	}

	/**
	 * Levels as RunInBg.handleStop: 0 closes the connection and client polling, 1 also cancels the
	 * run-time and 50 s timers, 2 and 3 also clear notifications, set OFF and release the Wi-Fi
	 * receiver. 2 always closes the screen; 3 only when exit is set.
	 */
	public void shutdownAndExit(int level, boolean exit) {
		// Cancelled timers cannot be reused; startTracking creates new ones.
		if (clientTimer != null) {
			clientTimer.cancel();
		}
		// The TetherServer itself is kept; only its sockets, location updates and stale-fix timer
		// are released.
		if (locationHelper != null) {
			locationHelper.closeConnections();
			locationHelper.stopLocationUpdates();
		}
		isServerRunning = false;
		displayClientIp = null;
		displayClientPort = 0;
		if (level >= 1) {
			if (runTimer != null) {
				runTimer.cancel();
			}
			if (stopTimer != null) {
				stopTimer.cancel();
			}
			isRunTimerActive = false;
			// Clearing both flags lets the next startTracking arm a fresh run timer and a fresh
			// wait.
			isWaitingFreeEdition = false;
		}
		if (level >= 2) {
			serverState = ServiceState.OFF;
			// Notification ID 0 cancels every notification and records 0 in runState.
			postNotification(0, "", false);
			if (isWifiReceiverRegistered) {
				unregisterReceiver(wifiStateReceiver);
				isWifiReceiverRegistered = false;
			}
			if (level == 2 || exit) {
				finish();
			}
		}
	}

	public void setState(ServiceState state) {
		serverState = state;
		updateStatusText();
	}

	public void updateStatusText() {
		// A null or empty client address shows "none"; otherwise address and port are joined with
		// a colon.
		String client = displayClientIp == null || displayClientIp.length() == 0 ? "none" : displayClientIp + ":" + displayClientPort;
		// ServiceState prints by its enum name, such as LOCK.
		statusText.setText("Server: " + serverAddress + ":" + serverPort + "\nState: " + serverState + "\nClient: " + client);
		gpsStatusText.setText("GPS: " + gpsStatus);
		// Errors are re-rendered on every refresh without being cleared.
		showErrors(false);
	}

	/** Lists the recorded errors on the screen; clear empties the list once it is shown. */
	public void showErrors(boolean clear) {
		StringBuilder text = new StringBuilder();
		for (ErrorEntry error : errors) {
			text.append("Error ").append(error.code).append(": ").append(error.where).append('\n');
		}
		errorText.setText(text);
		if (clear) {
			errors.clear();
		}
	}

	/**
	 * show true prints the list and empties it when clear is set; show false with clear empties it
	 * without printing; both false does nothing.
	 */
	public void processErrors(boolean show, boolean clear) {
		if (show) {
			showErrors(clear);
		} else if (clear) {
			errors.clear();
		}
	}

	/** Like RunInBg.showNotification: ID 0 clears; an ID equal to the last one shown is dropped. */
	@SuppressWarnings("deprecation")
	public void postNotification(int notificationID, String message, boolean isError) {
		// Example: posting 21 twice shows it once; 0 always passes, so a clear is never skipped.
		if (notificationID == runState.globalStatus && notificationID != 0) {
			return;
		}
		// cancelAll first, so at most one notification is shown at a time.
		notificationManager.cancelAll();
		runState.globalStatus = notificationID;
		if (notificationID == 0) {
			return;
		}
		Notification notification = new Notification(isError ? R.drawable.ic_stat_notify_gpstetalert01
				: R.drawable.ic_stat_notify_gpstet02, "Acme GPS Tether (Server)", 0);
		// Tapping the notification opens MainActivity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		notification.setLatestEventInfo(context, "Acme GPS Tether (Server)", message, pIntent);
		// Vibrates for 300 ms, only for errors and only when the preference is on.
		if (isError && isVibrateEnabled) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		}
		notificationManager.notify(notificationID, notification);
	}

	public void changeServerPort(View view) {
		// A number-only field starts with the current port; PortDialogListener receives it on OK.
		EditText portInput = new EditText(this);
		portInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		portInput.setText(String.valueOf(serverPort));
		new AlertDialog.Builder(this).setTitle("Server port").setView(portInput)
				.setPositiveButton("OK", new PortDialogListener(this, portInput))
				.setNegativeButton("Cancel", new CancelDialogListener(this)).show();
	}

	public void disconnectClient(View view) {
		// ResetClientDialogListener handles Disconnect; Cancel only closes the dialog.
		new AlertDialog.Builder(this).setTitle("Disconnect client").setMessage("Disconnect the client and listen again?")
				.setPositiveButton("Disconnect", new ResetClientDialogListener(this))
				.setNegativeButton("Cancel", new CancelDialogListener(this)).show();
	}

	public double getScreenSizeInches() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Diagonal from the per-axis inches; example: 480 x 800 px at 240 dpi gives 2 and 3.33, so
		// about 3.89 inches.
		return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
	}

	static float dpToPixels(float dp, Context context) {
		// Example: density 1.5 turns 10 dp into 15 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
