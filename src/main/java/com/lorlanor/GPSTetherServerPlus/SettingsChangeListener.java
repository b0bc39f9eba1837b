/*
 * Only a new value of false shows the advanced-user dialog; true is returned either way, so the
 * preference is always saved.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.preference.Preference;

/**
 * Turning the Wi-Fi check off warns that the server IP must then come from the tether app.
 */
class SettingsChangeListener
  implements Preference.OnPreferenceChangeListener
{
  final PreferencesSettings settings;

  SettingsChangeListener(PreferencesSettings settings)
  {
    this.settings = settings;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    if (Boolean.FALSE.equals(newValue))
      this.settings.showAdvancedUserDialog();
    return true;
  }
}
