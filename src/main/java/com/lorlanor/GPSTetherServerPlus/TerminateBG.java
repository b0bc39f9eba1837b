package com.lorlanor.GPSTetherServerPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TerminateBG extends Activity {
    /** Called when the activity is first created. */
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened from the ongoing notification. The service's ReturnToAppReceiver listens for this
        // broadcast action; this blank screen then closes.
        Intent cleanshutdown = new Intent();
            cleanshutdown.setAction("serverclient.END_BGSERVER");
            sendBroadcast(cleanshutdown);
            finish();
        
    }
}
