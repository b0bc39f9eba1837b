/*
 * Menu-item handler that restarts the server by calling MainActivity.shutdown(1) and then
 * startTracking(), in that order, and returns false.
 */
package com.lorlanor.GPSTetherServerPlus;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

class RestartServerMenuListener implements OnMenuItemClickListener {

	final MainActivity activity;
	
	RestartServerMenuListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.shutdown(1);
		activity.startTracking();
		return false;
	}

}
