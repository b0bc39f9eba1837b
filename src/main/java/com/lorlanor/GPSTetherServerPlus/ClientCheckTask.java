/*
 * Runs on the timer thread to poll the location helper for the client's status, reset the
 * listening socket when the status calls for it, and then try to accept a new client. Each branch
 * writes the client IP and port onto the activity. It also posts them in a Bundle under "clientIP"
 * and "clientPort" to clientInfoHandler, which refreshes the status text on that handler's thread.
 * The dialog listeners also rewrite serverPort and isServerRunning through listenOnPort.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class ClientCheckTask extends TimerTask
{
  final MainActivity activity;

  ClientCheckTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    // Stays null unless a client is accepted below, so the final block is skipped when the server
    // is not running.
    ClientConnection clientConnection = null;
    // Reacts to the client status and, while the server runs, accepts a new client
    switch (this.activity.locationHelper.checkClientStatus(this.activity.listenerEnabled))
    {
    // Status 0 changes nothing here, and only the accept attempt below runs.
    case 0:
      break;
    // Status 1 clears the shown client to an empty IP and port 0 without touching the socket.
    case 1:
    {
      this.activity.displayClientIp = "";
      this.activity.displayClientPort = 0;
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("clientIP", this.activity.displayClientIp);
      bundle.putInt("clientPort", this.activity.displayClientPort);
      message.setData(bundle);
      this.activity.clientInfoHandler.sendMessage(message);
      break;
    }
    case 2:
    {
      this.activity.displayClientIp = "";
      this.activity.displayClientPort = 0;
      this.activity.locationHelper.closeConnections();
      // The value returned by listenOnPort replaces serverPort, so later resets and accepts use
      // it.
      this.activity.serverPort = this.activity.locationHelper.listenOnPort(this.activity.serverPort);
      this.activity.isServerRunning = true;
      // Unlike status 1, the IP posted here is null rather than empty, so the handler stores null.
      this.activity.displayClientIp = null;
      this.activity.displayClientPort = 0;
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("clientIP", this.activity.displayClientIp);
      bundle.putInt("clientPort", this.activity.displayClientPort);
      message.setData(bundle);
      this.activity.clientInfoHandler.sendMessage(message);
      break;
    }
    case 3:
      // Status 3 resets the socket only while listenerEnabled is true. Otherwise nothing is posted
      // and nothing is reset.
      if (this.activity.listenerEnabled)
      {
        this.activity.displayClientIp = "";
        this.activity.displayClientPort = 0;
        this.activity.locationHelper.closeConnections();
        this.activity.serverPort = this.activity.locationHelper.listenOnPort(this.activity.serverPort);
        this.activity.isServerRunning = true;
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("clientIP", this.activity.displayClientIp);
        bundle.putInt("clientPort", this.activity.displayClientPort);
        message.setData(bundle);
        this.activity.clientInfoHandler.sendMessage(message);
      }
      break;
    // Any other status is recorded as error 9001 and then handled like status 2: the socket is
    // reset and a null IP with port 0 is posted.
    default:
    {
      this.activity.errors.add(new ErrorEntry(9001, "timerClientInfo, isClientThere"));
      this.activity.locationHelper.closeConnections();
      this.activity.serverPort = this.activity.locationHelper.listenOnPort(this.activity.serverPort);
      this.activity.isServerRunning = true;
      this.activity.displayClientIp = null;
      this.activity.displayClientPort = 0;
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("clientIP", this.activity.displayClientIp);
      bundle.putInt("clientPort", this.activity.displayClientPort);
      message.setData(bundle);
      this.activity.clientInfoHandler.sendMessage(message);
      break;
    }
    }
    // A reset branch above sets isServerRunning, so a client can be accepted in the same run that
    // reopened the socket.
    if (this.activity.isServerRunning)
      clientConnection = this.activity.locationHelper.acceptClient();
    // A connection with a nonzero errorCode is ignored, which leaves the last posted client values
    // in place.
    if ((clientConnection != null) && (clientConnection.errorCode == 0))
    {
      this.activity.displayClientIp = clientConnection.getHost();
      this.activity.displayClientPort = clientConnection.getPort();
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("clientIP", this.activity.displayClientIp);
      bundle.putInt("clientPort", this.activity.displayClientPort);
      message.setData(bundle);
      this.activity.clientInfoHandler.sendMessage(message);
    }
  }
}
