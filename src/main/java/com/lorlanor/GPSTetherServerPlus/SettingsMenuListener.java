/*
 * Menu-item handler that shuts the server down through shutdownAndExit(0, false), clears
 * isRestartAllowed and then opens the PreferencesSettings screen, in that order.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

class SettingsMenuListener implements OnMenuItemClickListener {

	final MainActivity activity;
	
	SettingsMenuListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.shutdownAndExit(0, false);
		activity.isRestartAllowed = false;
		Intent intent = new Intent(activity.getBaseContext(), PreferencesSettings.class);
		activity.startActivity(intent);
		return false;
	}

}
