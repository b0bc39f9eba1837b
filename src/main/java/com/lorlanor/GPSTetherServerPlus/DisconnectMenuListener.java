/*
 * Menu-item handler that asks the owning MainActivity to disconnect the client for its current
 * focusView, then returns false so the click is not consumed.
 */
package com.lorlanor.GPSTetherServerPlus;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

class DisconnectMenuListener implements OnMenuItemClickListener {

	final MainActivity activity;
	
	DisconnectMenuListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.disconnectClient(activity.focusView);
		return false;
	}

}
