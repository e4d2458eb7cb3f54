/*
 * Broadcast receiver that writes a debug log entry for every broadcast it receives, then compares
 * the intent's action with the screen-off and screen-on actions.
 */
package com.jaldevel.TrackerGPS.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class onRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DEBUG", "onRestartReceiver");
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        } else
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
    }

}
