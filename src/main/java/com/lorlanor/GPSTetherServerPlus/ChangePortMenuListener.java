/*
 * Menu-item handler that asks the owning MainActivity to change the server port for its current
 * focusView, then returns false so the click is not consumed.
 */
package com.lorlanor.GPSTetherServerPlus;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

class ChangePortMenuListener implements OnMenuItemClickListener {

	final MainActivity activity;
	
	ChangePortMenuListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.changeServerPort(activity.focusView);
		return false;
	}

}
