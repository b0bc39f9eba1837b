/*
 * A plain holder filled field by field through the setters; every value is text, so Gson writes
 * strings, and fields never set stay null and are left out by Gson's default settings.
 */
package com.lorlanor.GPSTetherServerPlus;

/**
 * The last fix, every field as text; Gson writes it as the JSON line a client receives.
 */
class LocationRecord
{
  String accuracy;
  String altitude;
  String bearing;
  String latitude;
  String longitude;
  String provider;
  String speed;
  String time;
  String timeOfDevice;

  void setAccuracy(String accuracy)
  {
    this.accuracy = accuracy;
  }

  void setAltitude(String altitude)
  {
    this.altitude = altitude;
  }

  void setBearing(String bearing)
  {
    this.bearing = bearing;
  }

  void setLatitude(String latitude)
  {
    this.latitude = latitude;
  }

  void setLongitude(String longitude)
  {
    this.longitude = longitude;
  }

  void setProvider(String provider)
  {
    this.provider = provider;
  }

  void setSpeed(String speed)
  {
    this.speed = speed;
  }

  void setTime(String time)
  {
    this.time = time;
  }

  void setTimeOfDevice(String timeOfDevice)
  {
    this.timeOfDevice = timeOfDevice;
  }

  /** Milliseconds of the device clock at the last fix; 0 before any fix. */
  long getTimeOfDevice()
  {
    // A stored value that is not a decimal number makes parseLong throw NumberFormatException.
    return timeOfDevice == null ? 0 : Long.parseLong(timeOfDevice);
  }
}
