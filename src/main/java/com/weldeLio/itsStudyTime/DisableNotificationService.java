/*
 * Listens for notifications from other packages and answers each one by posting, then at once
 * cancelling, a blank max-priority notification with a full-screen intent. Notifications from this
 * app's own package are ignored.
 */
package com.weldeLio.itsStudyTime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DisableNotificationService extends NotificationListenerService {

    private int customID = 1;
    private PendingIntent mBlankIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("debug", "intent created");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Skipping its own package stops the blank notification posted below from calling this
        // method again in a loop.
        if (sbn.getPackageName().equals("com.weldeLio.itsStudyTime"))
            return;

        // A new counter is built on each call, so id is 1 every time.
        NotificationID notificationId = new NotificationID();
        int id = notificationId.getID();

        Notification note = new Notification.Builder(this)
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(android.R.color.transparent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setFullScreenIntent(mBlankIntent, true)
                    .setAutoCancel(true)
                    .build();

        nm.notify(id, note);
        // Cancelling right after notify keeps the blank notification from staying in the shade.
        nm.cancel(id);
    }

    //create id's for notification
    public class NotificationID {
        private final AtomicInteger c = new AtomicInteger(0);
        public int getID() {
            return c.incrementAndGet();
        }
    }

}
