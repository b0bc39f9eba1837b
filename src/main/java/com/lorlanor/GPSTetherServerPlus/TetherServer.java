/*
 * Wraps one listening socket and at most one client: listenOnPort binds, acceptClient takes a
 * client when none is connected, checkClientStatus tells pollers whether to relisten, and
 * closeConnections drops both. Location updates from startLocationUpdates arrive on the main
 * looper through two listeners built with this object, and startPolling's timer watches for stale
 * fixes. Socket state is guarded by this object's lock, so timer-thread pollers and main-thread
 * senders don't interleave; only the blocking accept runs outside it. sendToClient writes one line
 * per message, encrypted with cryptoHelper when startLocationUpdates turned encryption on.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;

/**
 * Serves the location fixes to one TCP client, one line each, and reports fixes and provider
 * states to the handler of the screen or service that created it.
 */
class TetherServer
{
  final Handler handler;
  final LocationRecord locationRecord = new LocationRecord();
  final Gson gson = new Gson();
  String lastMessage;
  /**
   * Delay and period of LocationTimeoutTask, in ms.
   */
  long staleLocationMs = 10000;
  /**
   * Provider states read at the last startLocationUpdates.
   */
  boolean gpsEnabled;
  boolean networkEnabled;

  /**
   * The crypto helper and both listeners receive this server at construction.
   */
  private final CryptoHelper cryptoHelper = new CryptoHelper(this);
  private final GpsLocationListener gpsListener = new GpsLocationListener(this);
  private final NetworkLocationListener networkListener = new NetworkLocationListener(this);
  private LocationManager locationManager;
  private boolean isEncryptionEnabled;
  private String encryptionKey;
  private Timer timeoutTimer;
  private ServerSocket serverSocket;
  /**
   * client and clientWriter are set and cleared together, under this object's lock.
   */
  private Socket client;
  private PrintWriter clientWriter;

  TetherServer(Handler handler)
  {
    this.handler = handler;
  }

  ProviderState startLocationUpdates(Context context, boolean isEncryptionEnabled, String encryptionKey, int updateFrequency)
  {
    this.isEncryptionEnabled = isEncryptionEnabled;
    this.encryptionKey = encryptionKey;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Read once per call; a provider enabled later is not requested until the next call.
    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    // The main looper delivers the fixes, whichever thread starts the updates.
    if (gpsEnabled)
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateFrequency, 0, gpsListener, Looper.getMainLooper());
    if (networkEnabled)
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateFrequency, 0, networkListener, Looper.getMainLooper());
    // The stale-fix timer runs only when at least one provider was requested.
    if (gpsEnabled || networkEnabled)
      startPolling();
    return new ProviderState(gpsEnabled, networkEnabled);
  }

  void stopLocationUpdates()
  {
    // Before any startLocationUpdates there is no manager, so only the timer is checked.
    if (locationManager != null)
    {
      locationManager.removeUpdates(gpsListener);
      locationManager.removeUpdates(networkListener);
    }
    if (timeoutTimer != null)
      timeoutTimer.cancel();
  }

  /** (Re)arms LocationTimeoutTask: it reports a stale fix every staleLocationMs until the next fix. */
  synchronized void startPolling()
  {
    // A cancelled Timer cannot be rescheduled, hence a new one each time; synchronized so two
    // callers can't leave an extra timer running.
    if (timeoutTimer != null)
      timeoutTimer.cancel();
    timeoutTimer = new Timer();
    // With 10000 ms the first report comes 10 s after arming, then every 10 s.
    timeoutTimer.schedule(new LocationTimeoutTask(this), staleLocationMs, staleLocationMs);
  }

  /** Listens on port, in place of any earlier listening socket; 0 when the port can't be opened. */
  synchronized int listenOnPort(int port)
  {
    // Any earlier listener is closed first, so a second call on the same port rebinds instead of
    // failing.
    closeQuietly(serverSocket);
    try
    {
      serverSocket = new ServerSocket();
      // Reuse must be set before bind to take effect, so a recently closed port can be bound
      // again.
      serverSocket.setReuseAddress(true);
      serverSocket.bind(new InetSocketAddress(port));
      // accept then blocks at most 500 ms, so a timer thread calling acceptClient returns quickly.
      serverSocket.setSoTimeout(500);
      // Port 0 would bind an ephemeral port and return its non-zero number.
      return serverSocket.getLocalPort();
    }
    catch (IOException exception)
    {
      closeQuietly(serverSocket);
      // Cleared so checkClientStatus and acceptClient see no listener.
      serverSocket = null;
      return 0;
    }
  }

  /** Waits briefly for a client while none is connected; null when none came. */
  ClientConnection acceptClient()
  {
    ServerSocket listening;
    // The socket is read under the lock but accept runs outside it, so sendToClient and
    // checkClientStatus aren't held for the 500 ms wait.
    synchronized (this)
    {
      listening = serverSocket;
      if (listening == null || client != null)
        return null;
    }
    try
    {
      Socket accepted = listening.accept();
      // A 1 ms read timeout lets checkClientStatus's probe read return almost at once when the
      // client sends nothing.
      accepted.setSoTimeout(1);
      synchronized (this)
      {
        client = accepted;
        // Auto-flush makes each println reach the socket immediately.
        clientWriter = new PrintWriter(accepted.getOutputStream(), true);
      }
      return new ClientConnection(accepted.getInetAddress().getHostAddress(), accepted.getPort(), 0);
    }
    catch (SocketTimeoutException exception)
    {
      // No client arrived within 500 ms.
      return null;
    }
    catch (IOException exception)
    {
      // Other accept failures come back as errorCode 1 with no host.
      return new ClientConnection(null, 0, 1);
    }
  }

  /**
   * 0: nothing to change, also once closeConnections has stopped the server. 1: the client left
   * and is dropped (3 instead while listenerEnabled, so that listening restarts). 2: the listening
   * socket has closed by itself. -1: the client could not be checked.
   */
  synchronized int checkClientStatus(boolean listenerEnabled)
  {
    // Order matters: no listener first, then a closed listener, then the client probe.
    if (serverSocket == null)
      return 0;
    if (serverSocket.isClosed())
      return 2;
    if (client == null)
      return 0;
    try
    {
      // checkError reports an earlier failed write; read() consumes one byte the client sent,
      // returns -1 at end of stream, and times out after 1 ms when the client is silent, which
      // counts as still connected.
      if (!clientWriter.checkError() && client.getInputStream().read() != -1)
        return 0;
    }
    catch (SocketTimeoutException exception)
    {
      return 0;
    }
    catch (IOException exception)
    {
      closeClient();
      return -1;
    }
    // Reached on a failed write or end of stream.
    closeClient();
    return listenerEnabled ? 3 : 1;
  }

  synchronized void closeConnections()
  {
    // Afterwards checkClientStatus returns 0 and acceptClient returns null until listenOnPort runs
    // again.
    closeClient();
    closeQuietly(serverSocket);
    serverSocket = null;
  }

  /** Writes one line to the client, encrypted to uppercase hex when encryption is on. */
  synchronized void sendToClient(String message)
  {
    // With no client the message is dropped, not queued.
    if (clientWriter == null)
      return;
    try
    {
      // PrintWriter does not throw on write failures; checkClientStatus sees them through
      // checkError.
      clientWriter.println(isEncryptionEnabled ? cryptoHelper.encryptText(encryptionKey, message) : message);
    }
    catch (Exception exception)
    {
      // A fix that can't be encrypted is not sent in plain text.
    }
  }

  /**
   * Only called from synchronized methods, so it always runs under the lock.
   */
  private void closeClient()
  {
    closeQuietly(client);
    client = null;
    clientWriter = null;
  }

  /**
   * null is skipped and close failures are ignored.
   */
  private static void closeQuietly(Closeable closeable)
  {
    try
    {
      if (closeable != null)
        closeable.close();
    }
    catch (IOException exception)
    {
    }
  }
}
