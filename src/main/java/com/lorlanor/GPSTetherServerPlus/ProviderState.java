/*
 * Which location providers were enabled when startLocationUpdates ran; startTracking stops when
 * both are false.
 */
package com.lorlanor.GPSTetherServerPlus;

class ProviderState
{
  final boolean gpsEnabled;
  final boolean networkEnabled;

  ProviderState(boolean gpsEnabled, boolean networkEnabled)
  {
    this.gpsEnabled = gpsEnabled;
    this.networkEnabled = networkEnabled;
  }
}
