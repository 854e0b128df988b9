package com.weldeLio.itsStudyTime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "com.weldeLio.itsStudyTime/com.weldeLio.itsStudyTime.DisableNotificationService");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView b = activity.findViewById(R.id.button6);
        assertTrue(b.getText().toString(), b.getText().toString().startsWith("Study Countdown"));
        activity.findViewById(R.id.button5).performClick();
        Toolbar t = activity.findViewById(R.id.toolbar3);
        assertEquals("Stopwatch", t.getTitle());
        assertNotNull(t.getNavigationIcon());
    }
}
