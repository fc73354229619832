/*
 * Reacts to the "notification_cancelled" action by passing the notification id to UpdateService
 * under its own action, then logging the cancellation; any other action does nothing.
 */
package com.obmevo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.Util;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("notification_cancelled")) {
            // -1 is the default for a missing extra and means no id, so the service is not
            // started, though the log line below still runs.
            Integer notification_id = intent.getIntExtra("notificationid", -1);
            if (!notification_id.equals(-1)) {
                Intent i = new Intent(context, UpdateService.class);
                i.setAction("com.musicness.app.notificationignored");
                i.putExtra("notificationid", notification_id);
                context.startService(i);
            }
            Util.logwtf("NotificationReceiver", "notification cancelled");
        }
        if (action.equals("notification_opened")) {
        }
    }
}
