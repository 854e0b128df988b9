/*
 * Checks under Robolectric that DisableNotificationService is declared as a notification listener
 * behind the bind permission. It then checks that a post from another package makes the service
 * post one blank max-priority notification that is no longer active afterwards, while a post from
 * this app's own package makes it post nothing. A NotificationManager shadow copies each notify
 * call into a static list before passing it on, so a notification cancelled at once can still be
 * inspected.
 */
package com.weldeLio.itsStudyTime;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Installs the recording shadow in place of the default NotificationManager shadow for every test
 * in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisableNotificationServiceTest.RecordingNotificationManager.class)
public class DisableNotificationServiceTest {

    /** Records each post, so that a post cancelled at once can still be seen. */
    @Implements(NotificationManager.class)
    public static class RecordingNotificationManager extends ShadowNotificationManager {
        /**
         * Static, so the test reads it through the class without reaching the shadow instance; it
         * is not reset between tests, which is why the test clears it before use.
         */
        static final List<Notification> posted = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(int id, Notification notification) {
            // The post is recorded before super.notify, so it stays in the list even after the
            // service cancels it and the active list is empty again.
            posted.add(notification);
            super.notify(id, notification);
        }
    }

    /**
     * Only the package name matters here; it fills both package fields, and the id 7, null tag and
     * empty Notification are arbitrary.
     */
    private static StatusBarNotification postBy(String packageName) {
        return new StatusBarNotification(packageName, packageName, 7, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void declaredListenerCoversAnotherAppsPostWithABlankMaxPriorityPostCancelledAtOnceAndSkipsItsOwn() {
        // Reads the manifest's services for the listener action; get(0) throws
        // IndexOutOfBoundsException when none is declared.
        ServiceInfo declared = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        assertEquals(DisableNotificationService.class.getName(), declared.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", declared.permission);

        RecordingNotificationManager.posted.clear();
        DisableNotificationService service = Robolectric.buildService(DisableNotificationService.class).create().get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);

        // This app's own package is skipped, so nothing may be recorded.
        service.onNotificationPosted(postBy("com.weldeLio.itsStudyTime"));
        assertTrue(RecordingNotificationManager.posted.isEmpty());

        service.onNotificationPosted(postBy("com.example.chat"));
        assertEquals(1, RecordingNotificationManager.posted.size());
        Notification blank = RecordingNotificationManager.posted.get(0);
        // A recorded post with no active notification left means the blank post was cancelled
        // right after it was made.
        assertEquals(Notification.PRIORITY_MAX, blank.priority);
        assertEquals("", blank.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
