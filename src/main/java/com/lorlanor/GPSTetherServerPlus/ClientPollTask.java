/*
 * Each run asks TetherServer for the client state and rebuilds the listener when it is told to,
 * then tries one accept while isConnected is set.
 */
package com.lorlanor.GPSTetherServerPlus;

import java.util.TimerTask;

/**
 * RunInBg's ClientCheckTask: keeps the listener up and accepts a client; no client is displayed.
 */
class ClientPollTask extends TimerTask
{
  final RunInBg service;

  ClientPollTask(RunInBg service)
  {
    this.service = service;
  }

  public void run()
  {
    switch (this.service.serverHelper.checkClientStatus(this.service.isListenerEnabled))
    {
    case 0:
    case 1:
      break;
    // 3 falls through to the rebuild only while isListenerEnabled is set; 2, -1 and any other code
    // always rebuild.
    case 3:
      if (!this.service.isListenerEnabled)
        break;
    default:
      this.service.serverHelper.closeConnections();
      this.service.serverHelper.listenOnPort(this.service.serverPort);
    }
    if (this.service.isConnected)
      this.service.serverHelper.acceptClient();
  }
}
