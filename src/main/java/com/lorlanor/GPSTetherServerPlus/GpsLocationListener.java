/*
 * Listens to the GPS provider and turns each fix into JSON on the shared TetherServer. On a new
 * location it writes every field of service.locationRecord as a string and stamps the device time.
 * It then serializes the record with gson into lastMessage, sends it to the client and posts it
 * under "location" to service.handler. Provider and status changes post an integer "GPSStatus": 0
 * when disabled or out of service, 1 when temporarily unavailable, 2 when enabled.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;

class GpsLocationListener
  implements LocationListener
{
  final TetherServer service;

  GpsLocationListener(TetherServer service)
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
    // The device clock time is stored next to the fix time, and LocationTimeoutTask measures
    // staleness against this value.
    this.service.locationRecord.setTimeOfDevice(String.valueOf(System.currentTimeMillis()));
    // lastMessage is replaced on each fix with the serialized record, including the device time
    // just set.
    this.service.lastMessage = this.service.gson.toJson(this.service.locationRecord);
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putString("location", this.service.lastMessage);
    // startPolling and sendToClient run before the bundle is attached. Attaching it just before
    // sendMessage means the handler still receives the same JSON string.
    this.service.startPolling();
    this.service.sendToClient(this.service.lastMessage);
    message.setData(bundle);
    this.service.handler.sendMessage(message);
  }

  public void onProviderDisabled(String provider)
  {
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putInt("GPSStatus", 0);
    message.setData(bundle);
    this.service.handler.sendMessage(message);
  }

  public void onProviderEnabled(String provider)
  {
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putInt("GPSStatus", 2);
    message.setData(bundle);
    this.service.handler.sendMessage(message);
  }

  /**
   * AVAILABLE posts nothing here; only onProviderEnabled sends 2.
   */
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
    // OUT_OF_SERVICE returns right after posting status 0, so the TEMPORARILY_UNAVAILABLE check is
    // not reached.
    if (status == LocationProvider.OUT_OF_SERVICE)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putInt("GPSStatus", 0);
      message.setData(bundle);
      this.service.handler.sendMessage(message);
      return;
    }
    if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putInt("GPSStatus", 1);
      message.setData(bundle);
      this.service.handler.sendMessage(message);
    }
  }
}
