/*
 * Menu-item handler that clears MainActivity's isRestartAllowed and opens the system
 * location-source settings screen in a new task.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Intent;
import android.provider.Settings;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

class LocationSettingsMenuListener implements OnMenuItemClickListener {

	final MainActivity activity;
	
	LocationSettingsMenuListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		 // Cleared before startActivity, so the flag is already false by the time the settings
		 // screen takes over.
		 activity.isRestartAllowed = false;
         Intent locationOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
         locationOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         activity.startActivity(locationOptionsIntent);
		return false;
	}

}
