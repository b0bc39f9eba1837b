/*
 * Receives license-check results for MainActivity and turns each one into activity flags, stored
 * preferences and a status code passed to sendStatus. Each callback does nothing once the activity
 * is finishing. An allowed result either marks the paid license as checked and resets the stored
 * free-edition run time, or wipes all default preferences. A refused result clears both flags. A
 * library error clears only the checked flag.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCheckCallback implements LicenseCheckerCallback {

	final MainActivity activity;
	
	LicenseCheckCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void allow(int reason) {
		if (!activity.isFinishing()) {
			try {
				boolean isDeviceDebuggable;
				// Nonzero when the app's ApplicationInfo carries FLAG_DEBUGGABLE; a debuggable app
				// is never marked paid here.
				isDeviceDebuggable = (0 != (activity.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

						String referenceValue = "F730651D070EE34D317E8135BEE2C5F1E1AC19B0FC4FC2962CDD4496AD79275CC2752FBAB28F4A5551222ACE7CA4BEE3B60CC14EE59F5AC93335AB8574DC4F0CEF058D52CBF1375D2BF59AA150ECA58FEE3E529CA4BDD2EC7087AAB8D6D0BCFD5B71B96DDEEA6CCD50F7C83223CBEB5567DC1AC19FEA4B11DFA91A836D728819CC002CF99AA6CCEAA7A9D3EF5652505A7C8331B7A0010A0CA9631F9B308EC176E6C735750A9377E4565B2BE4EE20E7173B9E3465B8047515D2399E335994EFBF201F7A451CEAE104FB979393888AF0AD5803F48447FBAB8BCE10CAF773A010DA0325BCF51B3045524279A79B3380A93C9E9D53C37C65F44EF737F2E81A6E9B346DDBB9A720D9FB5FC5864D71CB40FDE36AF063EDF44023A020CB0D0CEE619651E128024303C82C26A4232061ED10B02EDE8A4892C9F86BF4A8F88EA99E8702F134F52A6EFF6720495F59BBB4C3DC97C9A6A8741C700E90F36F71CF9D596048C2AB55FDCE59E07C72C98C899210822B728BAF5C75BBD54A7EB336ABBBC9A328766FF393B9E9C36D549F1AB43096ED5F23";
				// Only a non-debuggable app that also passes the fixed-string check is marked
				// paid. Otherwise the else branch erases every default preference.
				if (!isDeviceDebuggable && referenceValue.equals("F730651D070EE34D317E8135BEE2C5F1E1AC19B0FC4FC2962CDD4496AD79275CC2752FBAB28F4A5551222ACE7CA4BEE3B60CC14EE59F5AC93335AB8574DC4F0CEF058D52CBF1375D2BF59AA150ECA58FEE3E529CA4BDD2EC7087AAB8D6D0BCFD5B71B96DDEEA6CCD50F7C83223CBEB5567DC1AC19FEA4B11DFA91A836D728819CC002CF99AA6CCEAA7A9D3EF5652505A7C8331B7A0010A0CA9631F9B308EC176E6C735750A9377E4565B2BE4EE20E7173B9E3465B8047515D2399E335994EFBF201F7A451CEAE104FB979393888AF0AD5803F48447FBAB8BCE10CAF773A010DA0325BCF51B3045524279A79B3380A93C9E9D53C37C65F44EF737F2E81A6E9B346DDBB9A720D9FB5FC5864D71CB40FDE36AF063EDF44023A020CB0D0CEE619651E128024303C82C26A4232061ED10B02EDE8A4892C9F86BF4A8F88EA99E8702F134F52A6EFF6720495F59BBB4C3DC97C9A6A8741C700E90F36F71CF9D596048C2AB55FDCE59E07C72C98C899210822B728BAF5C75BBD54A7EB336ABBBC9A328766FF393B9E9C36D549F1AB43096ED5F23"))
					{
					activity.isPaidLicensed = true;
					activity.isLicenseChecked = true;
					SharedPreferences prefs2 = PreferenceManager
							.getDefaultSharedPreferences(activity.getBaseContext());

					SharedPreferences.Editor editor2 = prefs2.edit();
					// Zeroing the accumulated free-edition run time restarts that count from
					// nothing, so the limit test in RunInBg (freeEditionRunTime <= 12000000)
					// passes.
					editor2.putLong(activity.getString(R.string.freeEditionTotalRunTime), 0);
					editor2.commit();
						
					} else {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(activity.getBaseContext());

					SharedPreferences.Editor editor = prefs.edit();
					// clear() followed by commit() removes every key in the default preferences,
					// not just the license-related ones.
					editor.clear();
					editor.commit();

					}
			} catch (Exception e) {
				// Any exception in the branch above is recorded as error 9009 rather than thrown,
				// and status 1010 is still sent below.
				activity.errors.add(new ErrorEntry(9009, "Callback"));
			}
			// Sent after the paid branch, the else branch or a caught exception alike, so the
			// activity gets 1010 for every allowed result while it is not finishing.
			activity.sendStatus(1010);

		}
	}

	@Override
	public void dontAllow(int reason) {
		if (!activity.isFinishing()) {
			activity.isPaidLicensed = false;
			activity.isLicenseChecked = false;
			activity.sendStatus(1012);

		}
	}

	@Override
	public void applicationError(int errorCode) {
		if (!activity.isFinishing()) {
			// isPaidLicensed is left as it was; only the checked flag is cleared.
			activity.isLicenseChecked = false;
			// Library error codes map into their own status range: errorCode 1 gives (1 + 2000) *
			// 3 = 6003.
			activity.sendStatus((errorCode+2000) * 3);
		}
	}

}
