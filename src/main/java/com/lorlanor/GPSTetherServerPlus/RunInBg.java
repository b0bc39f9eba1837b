/*
 * Background service that hosts the tethered location server. Each start reloads preferences,
 * registers the Wi-Fi and end-of-run receivers, takes the port and edition from the start intent,
 * and calls startConnection. startConnection checks the free-edition limits and network readiness,
 * then has a TetherServer start location updates and listen on serverPort, arming a stop timer and
 * a client poll timer. handleStop codes 0 to 3 tear down progressively more: first connections and
 * timers, then receivers and notifications, optionally exiting the process. showNotification keeps
 * one ongoing notification and uses serverStatus.globalStatus to skip repeats.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

public class RunInBg extends Service {
	
	/**
	 * Alias of this service, used as the Context for receiver registration and for notification
	 * content.
	 */
	final Context context = this;	
	
	NotificationManager notificationManager;
	LocationManager locationManager;
	
	/**
	 * Runs ResetStateTask 50000 ms after a trial ends; only handleTrialEnded arms it.
	 */
	Timer runTimeTimer;
	/**
	 * Runs StopTimeTask after runTimeMinutes; it is replaced on each startTrialTimer call.
	 */
	Timer connectionTimer;
	/**
	 * Runs ClientPollTask every pollIntervalMs; startPolling creates it.
	 */
	Timer pollTimer;
	
	/**
	 * Set to ON after a port opens, to OFF after failures or teardown, and to FREE_EDITION when a
	 * free trial ends.
	 */
	ServiceState currentState;
	private WifiManager wifiManager;


	private int runTimeMinutes;
	/**
	 * Fallback used when the start intent is null or when serverPort falls outside 1 to 65535.
	 */
	private int defaultPort = 8080;
	private int defaultTimeout = 500;
	private int defaultGpsFrequency = 500; 
	private String encryptionKey;
	private String localIpAddress;

	
	int pollIntervalMs = 2000;
	/**
	 * Passed to startLocationUpdates. It is read from preferences only for the paid edition;
	 * otherwise it keeps its previous value, which is 500 at first.
	 */
	private int gpsUpdateFrequency = 500;
	
	/**
	 * Stays 0 until a start intent supplies it; checkNetworkReady replaces any value outside 1 to
	 * 65535 with defaultPort.
	 */
	int serverPort = 0;
	int reservedValue;
	
	private boolean isAutoStartEnabled = true;
	private boolean isCheckWifiState = true;
	private boolean isEncryptionEnabled = false;
	private long freeEditionRunTime;
	/**
	 * Starts true. onStartCommand overwrites it only when the intent has the extra, and sets it to
	 * false on a null intent. checkNetworkReady also forces it false in a debuggable app.
	 */
	boolean isPaidVersion = true;
	private boolean isWifiApOn;
	
	
	boolean isVibrateEnabled = false;
	boolean isListenerEnabled = false;

	
	Vibrator vibrator;

	boolean isConnected = false;
	private boolean isPollTimerActive;
	boolean isRunTimeTimerActive;
	boolean isLockTimerActive;
	private String serverAddress;
	
	/**
	 * Static, so the registered state outlives this instance; while it is true, onStartCommand
	 * neither builds nor registers another receiver.
	 */
	private static boolean isWifiReceiverRegistered = false;
	private static boolean isEndReceiverRegistered = false;
	/**
	 * An instance field, unlike the two static flags above; onCreate sets it.
	 */
	private boolean isEndReceiver3Registered = false;
	
	BroadcastReceiver wifiStateReceiver;
	BroadcastReceiver endReceiver;
	BroadcastReceiver endReceiver3;
	
	/**
	 * Its globalStatus holds the ID of the last notification shown.
	 */
	StatusCode serverStatus;
	
	ProviderState connectionResult;
	TetherServer serverHelper;
	String ipAddressText;
	
	


	/**
	 * Passed to each TetherServer that startConnection creates.
	 */
	Handler handler = new GpsStatusHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service runs only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		// 9999 matches none of the notification IDs used here (0, 20, 21, 30, 31, 40), so the
		// first showNotification call is never skipped as a repeat.
		serverStatus = new StatusCode(9999);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		
		endReceiver3 = new ShutdownReceiver(this);
		IntentFilter filter3 = new IntentFilter("serverclient.END_BGSERVER3");
		// Registered once per service instance; released by handleStop codes 2 and 3.
		context.registerReceiver(endReceiver3, filter3);
		isEndReceiver3Registered = true;

	}

	@Override
	public void onDestroy() {
		// shutdownServer routes to setStatus(3), that is handleStop(3, false). Timers, connections
		// and receivers are released and notifications cancelled, without exiting the process.
		shutdownServer(true, true);
		
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// This first pass runs before isPaidVersion is updated from the intent, so its
		// edition-dependent values follow the previous isPaidVersion.
		loadPreferences();
		
		// Deal with Tether in effect and wifi status changes. A receiver still registered from an
		// earlier start is kept, so teardown releases the one that is registered.
		if (!isWifiReceiverRegistered) {
			wifiStateReceiver = new WifiStateReceiver(this);
		}
		
		// isWifiApEnabled is found by reflection among WifiManager's declared methods. If no
		// method matches, or invoke throws, isWifiApOn keeps its previous value (false at first).
		for (Method method: wifiManager.getClass().getDeclaredMethods()){
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					isWifiApOn = (Boolean) method.invoke(wifiManager);
				} catch (IllegalArgumentException e) {

				} catch (IllegalAccessException e) {

				} catch (InvocationTargetException e) {

				}
			}
		}
		// The Wi-Fi receiver is registered only while the hotspot is off and Wi-Fi checking is
		// enabled.
		if (!isWifiApOn && isCheckWifiState && !isWifiReceiverRegistered) {
			registerReceiver(wifiStateReceiver,
					new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			
			isWifiReceiverRegistered = true;
		}

		if (!isEndReceiverRegistered) {
			endReceiver = new ReturnToAppReceiver(this);
			IntentFilter filter = new IntentFilter("serverclient.END_BGSERVER");
			context.registerReceiver(endReceiver, filter);
			isEndReceiverRegistered = true;
		}

		// A START_STICKY service restarted by the system receives a null intent; in that case the
		// default port and the free edition are used.
		if (intent != null) {

			if (intent.hasExtra("serverPort")) {
				serverPort = intent.getIntExtra("serverPort", 0);
			}

			if (intent.hasExtra("isPaidVersion")) {
				isPaidVersion = intent
						.getBooleanExtra("isPaidVersion", false);
			}

		} else {
			serverPort = defaultPort;
			isPaidVersion = false;
		}
		
		// Second pass, after isPaidVersion is set, so runTimeMinutes and gpsUpdateFrequency match
		// the edition for this start.
		loadPreferences();

		showStatusNotification(
				20,
				"Port: " + serverPort
						+ ". GPS Tether Server1");
		startConnection();

		return START_STICKY;
	}


	private void shutdownServer(boolean fromDestroy, boolean killAll) {
		setStatus(3);
				
	}
	
	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		
		// Total free-edition run time; startConnection lets the free edition start only while this
		// is at most 12000000.
		freeEditionRunTime = prefs.getLong(getString(R.string.freeEditionTotalRunTime), 0);
		
		vibrator = (Vibrator) super.getSystemService(Context.VIBRATOR_SERVICE);
		isVibrateEnabled = prefs.getBoolean(
				getString(R.string.vibrateAlertEnabled), false);
		
		// A missing State reads as 1000 and is rewritten as 1050, so this write happens once until
		// the preferences are cleared.
		int state = prefs.getInt("State", 1000);
		if (state == 1000) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("State", 1050);
			editor.commit();
		}
		
		isEncryptionEnabled = prefs.getBoolean(
				getString(R.string.encryptionEnabled), false);

		encryptionKey = prefs
				.getString(getString(R.string.encryptionKey), "1234");



		isListenerEnabled  = prefs
				.getBoolean(getString(R.string.isListenerEnable), false);
		
		isCheckWifiState  = prefs
				.getBoolean(getString(R.string.isCheckWifiState), true);
		
		String gpsUpdateFrequencyString;
		
		// The free edition is fixed at 5 minutes and its GPS frequency is not read. The paid
		// edition reads both values as strings, so a non-numeric stored value makes
		// Integer.valueOf throw NumberFormatException.
		if (!isPaidVersion) {
			runTimeMinutes = 5;
		} else {
			String runTimeString = prefs
					.getString(getString(R.string.runTime), "5");
			
			runTimeMinutes = Integer.valueOf(runTimeString);
			
			gpsUpdateFrequencyString = prefs
					.getString(getString(R.string.gpsUpdateFreq), "500");
		
			gpsUpdateFrequency = Integer.valueOf(gpsUpdateFrequencyString);

		}
		Log.d("RunInBg", "paidVersion : " + isPaidVersion  + runTimeMinutes);
	}
	
	/**
	 * Returns the text of the private file GPSStopTime. Every exception is swallowed, so a missing
	 * or unreadable file yields an empty buffer. The read buffer is sized from available() when
	 * the file is opened.
	 */
	@SuppressWarnings("resource")
	public StringBuffer readStopTime() {
		StringBuffer sb = new StringBuffer("");
		byte[] buffer;

		try {
			FileInputStream fis = this.openFileInput("GPSStopTime");
			buffer = new byte[fis.available()];
			while (fis.read(buffer) != -1) {
				sb.append(new String(buffer));
			}

			fis.close();
		} catch (Exception e) {

		}

		return sb;

	}

	/**
	 * Passes straight to handleStop with killAll false, so code 3 never exits the process from
	 * here, while code 2 still does.
	 */
	public void setStatus(int status) {
		handleStop(status, false);
		
	}
	

	/**
	 * Shorthand for a non-error notification.
	 */
	public void showStatusNotification(int notificationID, String notificationMessage) {
		showNotification(notificationID, notificationMessage, false);
		
	}
	
	// Displays persistant notifications
	
	@SuppressWarnings("deprecation")
	public void showNotification(int notificationID, String notificationMessage, boolean isError) {

		// A repeat of the ID last shown (serverStatus.globalStatus) is skipped. ID 0 is the
		// exception and always passes, so notifications can always be cleared. For example,
		// showing 21 twice in a row posts it only once.
		if (notificationID != serverStatus.globalStatus || notificationID == 0) {

			Intent terminateIntent = new Intent(this, TerminateBG.class);
			PendingIntent pIntent;

			Notification notification;

			
			if (isError) {
      notification = new Notification(
			R.drawable.ic_stat_notify_gpstetalert01, //alert icon for errors
			"Acme GPS Tether (Server)", 0);
			} else {
			notification = new Notification(
			R.drawable.ic_stat_notify_gpstet02,
			"Acme GPS Tether (Server)",
			0);
			}
			
			
			
			// When the status is in range and the last ID was 30, 31 or 40, only ID 0 gets
			// through. After 20 or 21, any new ID passes.
			if (notificationID == 0
					|| (!serverStatus.isInRange()
							|| (serverStatus.globalStatus != 31  && serverStatus.globalStatus != 30 && serverStatus.globalStatus != 40 ))) {
				
				// Within range, switching among IDs 20 to 40 cancels the previous notification
				// first, so only one status notification stays visible.
				if (serverStatus.isInRange() && (notificationID >= 20 && notificationID <= 40)) {
					notificationManager.cancelAll();
				}

				switch (notificationID) {

				// ID 0 only cancels everything, but it is still recorded as the last status below.
				case 0:
					notificationManager.cancelAll();
					break;


				case 20: {
					terminateIntent.setAction("lorlanor.TerminateBG");
					pIntent = PendingIntent.getActivity(this, 0, terminateIntent,
							0);
					// FLAG_ONGOING_EVENT keeps the notification in the ongoing section. Tapping it
					// opens TerminateBG, which broadcasts the action that endReceiver listens for.
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					notification.setLatestEventInfo(context, "Acme GPS Tether (Server)", notificationMessage,
							pIntent);
					notificationManager.notify(notificationID, notification);
					break;
				}

				case 21:
				{
					terminateIntent.setAction("lorlanor.TerminateBG");
					pIntent = PendingIntent.getActivity(this, 0, terminateIntent,
							0);
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					// Cases 21 to 40 match case 20, except for a 300 ms vibration when vibrate
					// alerts are enabled.
					if (isVibrateEnabled) {
						notification.flags = Notification.FLAG_ONGOING_EVENT;
						vibrator.vibrate(300);

					}
					notification.setLatestEventInfo(context, "Acme GPS Tether (Server)", notificationMessage,
							pIntent);
					notificationManager.notify(notificationID, notification);
					break;

				}

				case 30:
				{
					terminateIntent.setAction("lorlanor.TerminateBG");
					pIntent = PendingIntent.getActivity(this, 0, terminateIntent,
							0);
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					if (isVibrateEnabled) {
						notification.flags = Notification.FLAG_ONGOING_EVENT;
						vibrator.vibrate(300);

					}
					notification.setLatestEventInfo(context, "Acme GPS Tether (Server)", notificationMessage,
							pIntent);
					notificationManager.notify(notificationID, notification);
					break;

				}
				
				case 31:
				{
					terminateIntent.setAction("lorlanor.TerminateBG");
					pIntent = PendingIntent.getActivity(this, 0, terminateIntent,
							0);
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					if (isVibrateEnabled) {
						notification.flags = Notification.FLAG_ONGOING_EVENT;
						vibrator.vibrate(300);

					}
					notification.setLatestEventInfo(context, "Acme GPS Tether (Server)", notificationMessage,
							pIntent);
					notificationManager.notify(notificationID, notification);
					break;

				}
				
				case 40:
				{
					terminateIntent.setAction("lorlanor.TerminateBG");
					pIntent = PendingIntent.getActivity(this, 0, terminateIntent,
							0);
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					if (isVibrateEnabled) {
						notification.flags = Notification.FLAG_ONGOING_EVENT;
						vibrator.vibrate(300);

					}
					notification.setLatestEventInfo(context, "Acme GPS Tether (Server)", notificationMessage,
							pIntent);
					notificationManager.notify(notificationID, notification);
					break;

				}

				}
				
				// Recorded after posting, so the next call with this same ID is treated as a
				// repeat.
				serverStatus.globalStatus = notificationID;
				
			}
			
		}
		

	}
	
	/**
	 * Tears down by code. 0 closes connections and the poll timer. 1 also cancels the run-time and
	 * connection timers. 2 and 3 also unregister the receivers, set the state to OFF and cancel
	 * all notifications; 2 always exits the process, and 3 exits only when killAll is true. Any
	 * other code does nothing.
	 */
	public void handleStop(int errorCode, boolean killAll) {
		switch(errorCode) {
		case 0:
			if (isConnected) {
				// Guarded by isConnected, which is set only after serverHelper has been created,
				// so serverHelper is non-null here.
				serverHelper.closeConnections();
				serverHelper.stopLocationUpdates();
				isConnected = false;
			}
			
			if (pollTimer != null) {
				pollTimer.cancel();
			}

			// Resetting the flag lets startPolling build a fresh timer, because a cancelled Timer
			// cannot be scheduled again.
			isPollTimerActive = false;
			
			break;
		case 1:
			if (isConnected) {
				serverHelper.closeConnections();
				serverHelper.stopLocationUpdates();
				isConnected = false;
			}
			
			if (runTimeTimer != null) {
				runTimeTimer.cancel();
			}
			if (pollTimer != null) {
				pollTimer.cancel();
			}
			if (connectionTimer != null) {
				connectionTimer.cancel();
			}

			isRunTimeTimerActive = false;
			isLockTimerActive = false;
			isPollTimerActive = false;
			
			break;
		case 2: // use for shutdown and removal of service
			if (runTimeTimer != null) {
				runTimeTimer.cancel();
			}

			if (pollTimer != null) {
				pollTimer.cancel();
			}
			if (connectionTimer != null) {

				connectionTimer.cancel();
			}

			isRunTimeTimerActive = false;
			isLockTimerActive = false;
			isPollTimerActive = false;

			if (isConnected) {
				serverHelper.closeConnections();
				serverHelper.stopLocationUpdates();
				isConnected = false;
			}
			
			currentState = ServiceState.OFF;
			// ID 0 passes the repeat check in showNotification and cancels every notification.
			showStatusNotification(0, "Killing all notifications");

			if (isEndReceiverRegistered) {
				unregisterReceiver(endReceiver);
				// Each flag is cleared after unregistering, so a later call does not unregister
				// again, which would throw IllegalArgumentException.
				isEndReceiverRegistered = false;
			}

			// The flag alone tells: hotspot may have come on since the Wi-Fi receiver was registered.
			if (isWifiReceiverRegistered) {
				unregisterReceiver(wifiStateReceiver);
				isWifiReceiverRegistered = false;
			}
			
			if (isEndReceiver3Registered) {
				unregisterReceiver(endReceiver3);
				isEndReceiver3Registered = false;
			}

			System.runFinalization();
			System.exit(0);

			break;
			
		case 3: // use for shutdown and removal of service
			if (runTimeTimer != null) {
				runTimeTimer.cancel();
			}

			if (pollTimer != null) {
				pollTimer.cancel();
			}
			if (connectionTimer != null) {

				connectionTimer.cancel();
			}

			isRunTimeTimerActive = false;
			isLockTimerActive = false;
			isPollTimerActive = false;

			if (isConnected) {
				serverHelper.closeConnections();
				serverHelper.stopLocationUpdates();
				isConnected = false;
			}

			if (isEndReceiverRegistered) {
				unregisterReceiver(endReceiver);
				isEndReceiverRegistered = false;
			}

			if (isWifiReceiverRegistered) {
				unregisterReceiver(wifiStateReceiver);
				isWifiReceiverRegistered = false;
			}
			
			if (isEndReceiver3Registered) {
				unregisterReceiver(endReceiver3);
				isEndReceiver3Registered = false;
			}

			currentState = ServiceState.OFF;
			showStatusNotification(0, "KILL");



			// killAll decides whether the process exits after the cleanup above.
			if (killAll) {
				System.runFinalization();
				System.exit(0);
			}

			break;

		}
		
		
	}
	
	
	//check wifi and network status. If ready, start connection
	
	public void startConnection() {
	
		// GPSStopTime holds a millisecond time as text. An empty buffer (no file) sends the free
		// edition to the second branch below.
		StringBuffer bdata = readStopTime();
		// If the free edition has used more than 12000000 of run time, neither branch runs and
		// nothing is started.
		long cTime = System.currentTimeMillis();
		
		// Free edition stops once its total run time is used up
		if (isPaidVersion || freeEditionRunTime <= 12000000 ) {

		// For a free edition with a recorded stop time, the trial-ended path runs instead when the
		// stop was less than 50000 ms ago. For example, a stop at 100000 with the time now 130000
		// gives 30000 < 50000.
		if (!isPaidVersion && bdata.length() != 0) {
			// Long.valueOf throws NumberFormatException when the file text is not a plain number.
			long bTime = Long.valueOf(bdata.toString());

			if (cTime - bTime < 50000) {
				handleTrialEnded();
			} else {
				// The stop timer is armed before the network check, so it runs even when no server
				// starts.
				startTrialTimer();

				// Check if WiFi is on, if so then allow connection

				if (checkNetworkReady()) {
					if (serverHelper == null) {
						// Created once and reused on later starts, always with this service's
						// handler.
						serverHelper = new TetherServer(handler);
					}

					connectionResult = serverHelper.startLocationUpdates(
							context, isEncryptionEnabled, encryptionKey, gpsUpdateFrequency);

					// The server opens only if GPS or network location is enabled. If neither is,
					// nothing is stopped or shown here and currentState keeps its previous value.
					if (connectionResult.gpsEnabled
							|| connectionResult.networkEnabled) {

						// Start hosting server on the
						// serverPort number as given above
						int openedPort = serverHelper.listenOnPort(serverPort);
						// Set before the port result is known, so after a failed listen,
						// setStatus(0) still closes the connections and location updates.
						isConnected = true;

						// A returned 0 is treated as failure to open the port.
						if (openedPort != 0) {

							currentState = ServiceState.ON;

							if (serverStatus.isInRange() && currentState != ServiceState.OFF) {
								if (currentState == ServiceState.LOCK) {

									showStatusNotification(20, "Connected to port "
											+ serverPort + ". Location Lock-On.");
								} else {

									String serverNotification = "Connected to port:"
											+ serverPort
											+ ". Waiting for location data.";
									
									showNotification(21, serverNotification, true);
								}
							}

							// startPolling does nothing when a poll timer is already active.
							startPolling();

						} else {
							showStatusNotification(
									20,
									"Unable to open port at " + serverPort
											+ ". GPS Tether Server2");
							// setStatus(0) closes the connections and the poll timer but leaves
							// the stop timer armed.
							setStatus(0);
							currentState = ServiceState.OFF;
						}

					}

				} else {

					setStatus(0);
					currentState = ServiceState.OFF;
				}

			}
		} else {

			// Same sequence as the branch above; it serves the paid edition and a free edition
			// with no stored stop time.
			startTrialTimer();
			if (checkNetworkReady()) {
				if (serverHelper == null) {
					serverHelper = new TetherServer(handler);
				}

				connectionResult = serverHelper.startLocationUpdates(
						context, isEncryptionEnabled, encryptionKey, gpsUpdateFrequency);

				if (connectionResult.gpsEnabled
						|| connectionResult.networkEnabled) {

					// Start hosting server on the
					// serverPort number as given above
					int openedPort = serverHelper.listenOnPort(serverPort);
					isConnected = true;

					if (openedPort != 0) {

						currentState = ServiceState.ON;

						if (serverStatus.isInRange() && currentState != ServiceState.OFF) {
							if (currentState == ServiceState.LOCK) {

								showStatusNotification(20, "Connected to port "
										+ serverPort + ". Location Lock-On.");
							} else {

								String serverNotification = "Connected to port:"
										+ serverPort
										+ ". Waiting for location data.";

								showNotification(21, serverNotification, true);
							}
						}

						startPolling();

					} else {
						showStatusNotification(
								20,
								"Unable to open port at " + serverPort
										+ ". GPS Tether Server2");
						setStatus(0);
						currentState = ServiceState.OFF;
					}

				}

			} else {

				setStatus(0);
				currentState = ServiceState.OFF;
			}

		}

	  }
		
	} //end startconnection method
	
	/**
	 * Schedules the end of this run: 5 minutes gives 5 * 60 * 1000 = 300000 ms. 0 minutes
	 * schedules nothing. A timer left from an earlier start is cancelled, so teardown stops the one
	 * that is armed.
	 */
	public void startTrialTimer() {
		if (connectionTimer != null) {
			connectionTimer.cancel();
		}
		connectionTimer = new Timer();

		if (runTimeMinutes != 0) {
			// runTimeMinutes * 60 * 1000 is int arithmetic, so values above 35791 minutes overflow
			// to a negative delay, which schedule rejects.
			connectionTimer
					.schedule(new StopTimeTask(this), runTimeMinutes * 60 * 1000);
		}
	}


	/**
	 * Guarded by isPollTimerActive, so repeated calls keep a single poll timer. The first poll
	 * runs at once, then every pollIntervalMs (2000 ms by default).
	 */
	public void startPolling() {

		if (isPollTimerActive == false) {
			pollTimer = new Timer();
			pollTimer.schedule(new ClientPollTask(this), 0, pollIntervalMs);
			isPollTimerActive = true;
		}
	}

	
	/**
	 * Runs once until isRunTimeTimerActive is reset. It stops the server, schedules ResetStateTask
	 * after 50000 ms when a run time is set, and waits MainActivity.retryDelayMs. For the free
	 * edition it then sets FREE_EDITION and shows error notification 40.
	 */
	public void handleTrialEnded() {

		if (isRunTimeTimerActive == false) {

			setStatus(0);

			runTimeTimer = new Timer();

			if (runTimeMinutes != 0) {
				runTimeTimer.schedule(new ResetStateTask(this), 50000);
			}

			isRunTimeTimerActive = true;

			try {
				// Blocks the thread that called startConnection; an interrupt skips the state
				// change and the notification.
				java.lang.Thread.sleep(MainActivity.retryDelayMs);
				if (!isPaidVersion) {
					currentState = ServiceState.FREE_EDITION;
				}

				if (serverStatus.isInRange() && !isPaidVersion) {

					String errorMessage = "GPS Tether Trial. Runtime ended";

					boolean isError = true;

					showNotification(40, errorMessage, isError);

				}

			} catch (InterruptedException e1) {

			}
		}
	}


	/**
	 * Returns true only when a location provider is enabled and, if Wi-Fi checking is on, either
	 * the hotspot is on or Wi-Fi is enabled with a nonzero IP. Along the way it corrects
	 * serverPort and fills in the local address.
	 */
	public boolean checkNetworkReady() {

		boolean isDeviceDebuggable = false;
		isDeviceDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		// In a debuggable app, every default preference is erased, the free edition is forced and
		// no server starts.
		if (isDeviceDebuggable) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();

			isPaidVersion = false;
			return false;
		}

		if (!isPaidVersion) {
			ServiceState freeState = ServiceState.FREE_EDITION;
		}

		locationManager = 
				  (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getAllProviders();
		
		// An empty provider list, or a first entry that is null or empty, counts as not ready.
		if (providers.isEmpty() || providers.toArray()[0] == null || providers.toArray()[0].toString().isEmpty()) {
				return false;
		}

		boolean gpsSet = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean networkSet = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gpsSet || networkSet) {

				// Refreshes isWifiApOn, since the hotspot may have changed state since
				// onStartCommand.
				for (Method method: wifiManager.getClass().getDeclaredMethods()){
					if (method.getName().equals("isWifiApEnabled")) {
						try {
							isWifiApOn = (Boolean) method.invoke(wifiManager);
						} catch (IllegalArgumentException e) {

						} catch (IllegalAccessException e) {

						} catch (InvocationTargetException e) {

						}
					}
				}

			if (isCheckWifiState) {
				// For example, with the hotspot off and Wi-Fi disabled this check fails. With the
				// hotspot off and Wi-Fi enabled but no address (IP 0), the next check fails.
				if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
						&& !isWifiApOn) {
					return false;
				} else {
					if (isWifiApOn == false
							&& wifiManager.getConnectionInfo().getIpAddress() == 0) {
						return false;
					}
				}

			}

			// For example, 0 or 70000 becomes 8080.
			if (serverPort > 65535 || serverPort < 1) {
				serverPort = defaultPort;

			}

			try {

				if (isWifiApOn) {
					// With the hotspot on, a fixed gateway address is used instead of the Wi-Fi
					// connection's address.
					localIpAddress = "192.168.43.1";
					serverAddress = localIpAddress;
				} else {
					int ip = wifiManager.getConnectionInfo().getIpAddress();
					// The int holds the first octet in its low byte, so the segments are joined in
					// reverse: 0x0101A8C0 gives 192.168.1.1.
					int[] segments = { (ip >> 24) & 0xFF, (ip >> 16) & 0xFF,
							(ip >> 8) & 0xFF, (ip >> 0) & 0xFF };
					localIpAddress = segments[3] + "." + segments[2] + "."
							+ segments[1] + "." + segments[0];
					serverAddress = localIpAddress;
				}

				return true;

			} catch (IllegalArgumentException e) {
			} catch (SecurityException e) {
			}

			return true;

		} else {
			return false;
		}

	}
}
