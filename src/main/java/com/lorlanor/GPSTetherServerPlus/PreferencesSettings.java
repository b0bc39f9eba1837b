/*
 * Settings screen built from the R.layout.preferences resource. It attaches click listeners to the
 * rate, FAQ, feedback and about-developer entries, and a change listener to the Wi-Fi-check entry.
 * It also offers two dialog builders, one for an advanced-user notice and one for an about view,
 * each closed by its own cancel listener. The feedback listener receives a label made from the app
 * name and version.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;

public class PreferencesSettings extends PreferenceActivity{
	final Context context=this;	
	String[] defaultSupportEmails = { "support@acme.example" };
	/**
	 * Same list as defaultSupportEmails with one extra address placed first.
	 */
	String[] supportEmailsWithVip = {"vip_support@acme.example", "support@acme.example" };


public void showAdvancedUserDialog() {
		
		LayoutInflater li = LayoutInflater.from(this);
		// The blank layout only gives the dialog a body view; the notice text itself comes from
		// setMessage.
		View promptsView = li.inflate(R.layout.dialogbox_blank, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Important");
		alertDialogBuilder
		.setMessage("For advance users only. Please obtain the correct IP address from your WiFi tether app, and NOT from this app. Use that IP address as the server IP in the GPS Tether client app.")
        .setView(promptsView)
		.setNegativeButton("Close",new DialogCancelListener(this));
		alertDialogBuilder.create().show();
		
	}
	
	
public void showAboutDialog() {
		
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.about, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("About Developer");
		alertDialogBuilder
		.setIcon(R.drawable.ic_launcher_gpstet04s)
        .setView(promptsView)
		.setNegativeButton("Close",new AltDialogCancelListener(this));
		alertDialogBuilder.create().show();
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		addPreferencesFromResource(R.layout.preferences);
		
		// findPreference returns null for a key that is absent from the preferences resource, so
		// each listener call below depends on its key being present there.
		Preference rateAppPref = findPreference(getString(R.string.rateApp));
	    rateAppPref.setOnPreferenceClickListener(new RateAppClickListener(this));
		
		Preference faqPref = findPreference(getString(R.string.FAQLink));
	    faqPref.setOnPreferenceClickListener(new FaqClickListener(this));
	    
	    CharSequence applicationNameText = getResources().getString(R.string.app_name);
		CharSequence applicationVersionText = getResources().getString(R.string.versionName);
		// Built as app name + " v" + versionName; for example, a name X with version 2.1 gives "X
		// v2.1".
		String subText = applicationNameText + " v"  + applicationVersionText;

        // Feedback link
		Preference feedbackPreference = 
				findPreference(getString(R.string.feedback));
		feedbackPreference.setOnPreferenceClickListener(new FeedbackClickListener(this, subText));


        // About link
        Preference aboutDeveloperPref = 
				findPreference("aboutDeveloper");
		aboutDeveloperPref.setOnPreferenceClickListener(new SettingsClickListener(this));
		
		//Listen for preference change
		Preference wifiPref = 
				findPreference(getString(R.string.isCheckWifiState));
		// Only this entry gets a change listener; the other entries react to clicks.
		wifiPref.setOnPreferenceChangeListener(new SettingsChangeListener(this));
	}

}
