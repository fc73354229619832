package com.obmevo.android.global;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obmevo.android.R;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.WebViewActivity;
import com.obmevo.android.classes.APINotification;
import com.obmevo.android.receivers.NotificationBroadcastReceiver;
import com.obmevo.android.services.UpdateService;

/**
 * A class to process all the notifications
 *
 */
public class NotificationsHelper {

    /**
     * These are compared against getNotification_type(). Types 3 and 4 are the challenge types:
     * they set the "challenge" extra and also start UpdateService.
     */
    public static final int TYPE_POSITIVE_CHANGE = 1;
    public static final int TYPE_NEGATIVE_CHANGE = 2;
    public static final int TYPE_NEW_CHALLENGE = 3;
    public static final int TYPE_END_CHALLENGE = 4;

    public static final String NOTIFICATION = "NOTIFICATION";
    public static final String ACTION_OPENED = "opened";
    public static final String ACTION_CLOSED = "closed";

    /**
     * Holds the first context passed. Later getInstance() calls with another context reuse it.
     */
    public static NotificationsHelper instance = null;
    private Context context;
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.musicness.app.NotificationReceived";

    /**
     * Gets singleton instance
     * @param _context
     * @return
     */
    public static NotificationsHelper getInstance(Context _context){
        if(instance == null){
            instance = new NotificationsHelper(_context);
        }
        return instance;
    }

    /**
     * Constructor
     * @param _context
     */
    private NotificationsHelper(Context _context){
        context = _context;
    }

    /**
     * Executes the Notification received (sends broadcast)
     * @param notification
     */
    public void executeNotification(APINotification notification) {
        sendBroadcast(notification);
    }

    /**
     * Sends broadcast containing the notification (the notification is processed by the app
     * once the broadcast is received)
     * @param notification
     */
    private void sendBroadcast(APINotification notification){
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra(NOTIFICATION, notification);
        // Ordered delivery runs receivers one at a time by priority, and any of them may abort the
        // broadcast so receivers after it do not run. The package keeps it to this app's receivers.
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Displays the local notification according to the data
     * @param notification
     */
    private void sendLocalNotification(APINotification notification){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notificationid", notification.getId());
        intent.setAction("notification_opened");
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // the existing task so MainActivity starts at its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(notification.getNotification_type().equals(TYPE_NEW_CHALLENGE) ||
           notification.getNotification_type().equals(TYPE_END_CHALLENGE)){
            intent.putExtra("challenge",true);
        }else{
            intent.putExtra("challenge", false);
        }
        // Extras are not part of a PendingIntent's identity, so the notification id is the request
        // code: each notification keeps its own PendingIntent and its own id.
        PendingIntent pendIntent = PendingIntent.getActivity(context, notification.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(notification.getLocalizedTitle());
        builder.setContentText(notification.getLocalizedContent());
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        if(notification.getPromo_url()!=null && !notification.getPromo_url().isEmpty()){
            Intent webviewintent = new Intent(context, WebViewActivity.class);
            webviewintent.putExtra("url",notification.getPromo_url());
            webviewintent.putExtra("from_notification",true);
            webviewintent.setAction("notification_opened");
            webviewintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntentWebview = PendingIntent.getActivity(context, notification.getId(),
                    webviewintent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntentWebview);
            // Promo notifications show the URL as collapsed text, while the expanded BigTextStyle
            // below still shows the localized content. They get no delete intent.
            builder.setContentText(notification.getPromo_url());
        }else {
            builder.setContentIntent(pendIntent);
            builder.setDeleteIntent(getDeleteIntent(notification.getId()));
        }
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getLocalizedContent()));

        NotificationManager notif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id doubles as the system notification id, so a repeated id replaces the
        // earlier notification instead of adding one.
        notif.notify(notification.getId(), builder.build());

    }

    /**
     * Builds the intent broadcast when the notification is dismissed
     * @param id
     * @return
     */
    private PendingIntent getDeleteIntent(Integer id)
    {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.putExtra("notificationid", id);
        intent.setAction("notification_cancelled");
        // The id as request code gives each notification its own delete intent; FLAG_CANCEL_CURRENT
        // only replaces the one of a notification posted again under the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    public static class NotificationReceiver extends BroadcastReceiver {

        /**
         * A receiver the system instantiates needs a public static class with a public no-argument
         * constructor.
         */
        public NotificationReceiver(){

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            APINotification notification=(APINotification)intent.getSerializableExtra(NOTIFICATION);
            // Nothing is shown unless the extra is present and carries a type. The type decides
            // both the "challenge" extra and whether UpdateService starts.
            if(notification != null && notification.getNotification_type() != null){
                NotificationsHelper.getInstance(context).sendLocalNotification(notification);
                if(context!=null && (notification.getNotification_type().equals(NotificationsHelper.TYPE_NEW_CHALLENGE) ||
                   notification.getNotification_type().equals(TYPE_END_CHALLENGE))){
                    Intent updateIntent = new Intent(context, UpdateService.class);
                    updateIntent.setAction("com.musicness.app.challengenotificationreceived");
                    context.startService(updateIntent);
                }
            }
        }
    }
}
