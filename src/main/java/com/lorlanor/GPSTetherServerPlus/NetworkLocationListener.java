/*
 * Listens to the network provider and, like the GPS listener, turns each fix into JSON on the
 * shared TetherServer. On a new location it writes every field of service.locationRecord as a
 * string, stamps the device time and serializes the record with gson into lastMessage. It then
 * sends that string to the client and posts it under "location" to service.handler. Status reports
 * use "NetworkStatus": 0 when disabled or out of service, 1 when temporarily unavailable. Enabling
 * the provider posts nothing.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;

class NetworkLocationListener
  implements LocationListener
{
  final TetherServer service;

  NetworkLocationListener(TetherServer service)
  {
    this.service = service;
  }

  public void onLocationChanged(Location location)
  {
    this.service.locationRecord.setAccuracy(String.valueOf(location.getAccuracy()));
    this.service.locationRecord.setAltitude(String.valueOf(location.getAltitude()));
    this.service.locationRecord.setBearing(String.valueOf(location.getBearing()));
    this.service.locationRecord.setLatitude(String.valueOf(location.getLatitude()));
    this.service.locationRecord.setLongitude(String.valueOf(location.getLongitude()));
    this.service.locationRecord.setProvider(location.getProvider());
    this.service.locationRecord.setSpeed(String.valueOf(location.getSpeed()));
    this.service.locationRecord.setTime(String.valueOf(location.getTime()));
    // This device time is what LocationTimeoutTask compares against, so every network fix resets
    // the staleness window.
    this.service.locationRecord.setTimeOfDevice(String.valueOf(System.currentTimeMillis()));
    this.service.lastMessage = this.service.gson.toJson(this.service.locationRecord);
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putString("location", this.service.lastMessage);
    // The client receives the new JSON before the handler does. The bundle is attached afterwards,
    // which does not change its content.
    this.service.startPolling();
    this.service.sendToClient(this.service.lastMessage);
    message.setData(bundle);
    this.service.handler.sendMessage(message);
  }

  public void onProviderDisabled(String provider)
  {
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putInt("NetworkStatus", 0);
    message.setData(bundle);
    this.service.handler.sendMessage(message);
  }

  public void onProviderEnabled(String provider)
  {
  }

  /**
   * Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE post a message. AVAILABLE is ignored.
   */
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
    // OUT_OF_SERVICE returns right after posting status 0, so the second check is not reached.
    if (status == LocationProvider.OUT_OF_SERVICE)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putInt("NetworkStatus", 0);
      message.setData(bundle);
      this.service.handler.sendMessage(message);
      return;
    }
    if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putInt("NetworkStatus", 1);
      message.setData(bundle);
      this.service.handler.sendMessage(message);
    }
  }
}
