/*
 * Hands each incoming push broadcast to UpdateService as a NOTIFICATIONRECEIVED start command,
 * carrying over the push's extras so the service sees its payload, then logs the arrival.
 */
package com.obmevo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.Util;

/**
 * Receives the push messages (GCM) and lets UpdateService download the notifications they announce.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, UpdateService.class);
        i.setAction(UpdateService.NOTIFICATIONRECEIVED);
        // Extras are copied only when the push has any, so a push without a bundle still starts
        // the service.
        if (intent.getExtras() != null) {
            i.putExtras(intent.getExtras());
        }
        context.startService(i);
        Util.logwtf("GcmBroadcastReceiver", "push received");
    }
}
