/*
 * Handles the telephony secret-code broadcast. When its data URI equals engineerUri, the receiver
 * launches CheckItmesActivity in a new task. Any other action or URI does nothing.
 */
package com.brimevio.AgingTest;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FTBroadcastReceiver extends BroadcastReceiver {
    private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    Uri engineerUri = Uri.parse("android_secret_code://39");

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Log.i("muxinwu1", "FTBroadcastReceiver 000");
            // A null action or null data throws NullPointerException, and the empty catch swallows
            // it, so nothing is launched.
            if (intent.getAction().equals(SECRET_CODE_ACTION)) {
                Log.i("muxinwu1", "FTBroadcastReceiver 111");
                Uri uri = intent.getData();
                if (uri.equals(engineerUri)) {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.setComponent(new ComponentName(
                            "com.brimevio.AgingTest",
                            "com.brimevio.AgingTest.CheckItmesActivity"));
                    // The context passed to a receiver is not an Activity, so startActivity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }
            }
        }catch(Exception e){
        }
    }

}
