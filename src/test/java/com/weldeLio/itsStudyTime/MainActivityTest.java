/*
 * Drives MainActivity under Robolectric through its chooser, its countdown, stopwatch and Pomodoro
 * sessions, and its done screen. launch() grants listener and policy access and sets the shared
 * controller and activity fields, so a test calls it, or a start helper that calls it, before any
 * helper that reads the activity. Time passes only through idle(), which advances the main looper.
 * Results are read from the view texts, from the "FirebaseAnalytics" log tag, from the ringer mode
 * and interruption filter, and from the queues of started and stopped services.
 */
package com.weldeLio.itsStudyTime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.steppertouch.StepperTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The countdown's start time is read from the wall clock: a zone where it is about noon
        // keeps a start some minutes ahead on the same day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses an offset that makes the local hour 12. For example, at 20 UTC this gives
        // "GMT-8", and at 3 UTC it gives "GMT+9". %+d always writes the sign, and the offset stays
        // within -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Launches with listener and notification policy access, as a user grants them in Settings. */
    private void launch() {
        // The component string names the listener as enabled, which is how granted listener access
        // is stored in secure settings.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.weldeLio.itsStudyTime/com.weldeLio.itsStudyTime.DisableNotificationService");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle(long millis) {
        // Advances the main looper clock by millis and runs every task that comes due; idle(0)
        // runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * findViewsWithText matches a case-insensitive substring, so the loop clicks the first Button
     * whose text is exactly equal; without one, the test fails.
     */
    private void clickButton(String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clock() {
        // Joins the three texts as shown, with no padding added here, so one hour, one minute and
        // five seconds read "1:1:5".
        return text(R.id.txtHour) + ":" + text(R.id.txtMinute) + ":" + text(R.id.txtSecond);
    }

    private int secondsShown() {
        // Ignores the hour field. Minute 2 and second 59 give 179, which is enough for the
        // countdowns here because they all run under an hour.
        return Integer.parseInt(text(R.id.txtMinute)) * 60 + Integer.parseInt(text(R.id.txtSecond));
    }

    private String lastEvent() {
        // Returns the newest event under the tag; it throws when nothing has been logged.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return events.get(events.size() - 1).msg;
    }

    private ShadowVibrator vibrator() {
        return shadowOf(app.getSystemService(Vibrator.class));
    }

    /** Muted: interruption filter priority and ringer silent; else what was there before. */
    private void assertMuted(boolean muted) {
        // Priority filter together with a silent ringer counts as muted; the all filter together
        // with a normal ringer counts as restored.
        assertEquals(muted ? NotificationManager.INTERRUPTION_FILTER_PRIORITY : NotificationManager.INTERRUPTION_FILTER_ALL,
                app.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());
        assertEquals(muted ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL,
                app.getSystemService(AudioManager.class).getRingerMode());
    }

    private void assertListenerStarted() {
        // getNextStartedService takes the service off Robolectric's queue, so each call checks the
        // next start.
        assertEquals(DisableNotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /** The session's end: sound back, listener stopped, the done screen. */
    private void assertDone() {
        assertMuted(false);
        // Stopped services come from their own queue, which is consumed the same way as the
        // started one.
        assertEquals(DisableNotificationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertNotNull(activity.findViewById(R.id.viewKonfetti1));
    }

    private void pickTime(Calendar time) {
        // The picker holds only hour and minute, so the seconds of the current time are dropped.
        TimePicker picker = activity.findViewById(R.id.timePicker);
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
    }

    private void startCountdownInThreeMinutes() {
        launch();
        click(R.id.button6);
        // Three minutes ahead of local time; with the noon zone from setUp this stays on the same
        // day.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 3);
        pickTime(end);
        clickButton("Start");
    }

    private void startStopwatch() {
        launch();
        // button5 opens the stopwatch screen and button4 starts it.
        click(R.id.button5);
        click(R.id.button4);
    }

    private void clickUpArrow() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar3);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's ImageButton child is its navigation (up) button.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private void tap(View view, boolean rightHalf, int times) {
        // Taps at a quarter or three quarters of the width, 1 pixel down, each tap a DOWN then an
        // UP; the stepper moves on UP according to the side.
        float x = view.getWidth() * (rightHalf ? 0.75f : 0.25f);
        for (int i = 0; i < times; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        }
    }

    @Test
    public void withoutListenerAccessTheFirstTimeScreenOpensSettingsAndTheChooser() {
        // Skips launch(), so without listener access the first-time screen is shown rather than
        // the chooser.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.primaryLayout));
        assertTrue(lastEvent(), lastEvent().matches("app_open_time .*user_id=\\d+.*"));

        clickButton("Give notification access");
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNotNull(activity.findViewById(R.id.primaryLayout));
    }

    @Test
    public void chooserShowsItsTextsByLocaleABannerAndThePrivacyPolicy() {
        launch();
        assertTrue(text(R.id.button6).startsWith("Study Countdown"));
        LinearLayout primaryLayout = activity.findViewById(R.id.primaryLayout);
        // The banner must be the last child of the chooser.
        assertTrue(primaryLayout.getChildAt(primaryLayout.getChildCount() - 1) instanceof AdView);

        clickButton("Privacy policy");
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("http"));

        Locale.setDefault(new Locale("nl"));
        // setAllText re-reads every text for the new default locale.
        activity.setAllText();
        assertTrue(text(R.id.button5).startsWith("Studeer Stopwatch"));
        Locale.setDefault(Locale.GERMAN);
        activity.setAllText();
        assertTrue(text(R.id.button7).startsWith("Lern Pomodoro"));
    }

    @Test
    public void countdownCountsDownMutedAndEndsOnTheDoneScreen() {
        startCountdownInThreeMinutes();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status).getVisibility());
        assertMuted(true);
        assertListenerStarted();
        assertTrue(lastEvent(), lastEvent().matches("study_session_Countdown .*FutureTime=.*"));
        TextView end = activity.findViewById(R.id.tveventStart);
        // Half a second in, each reading falls mid-second, so one more second lowers the shown
        // value by exactly 1.
        idle(500);
        int left = secondsShown();
        idle(1000);
        assertEquals(left - 1, secondsShown());

        // After a further 180 s, the start, which is at most 3 minutes ahead, is surely past, so
        // the end text, the vibration and the done screen are all due.
        idle(180_000);
        assertEquals("The study time is over!", end.getText().toString());
        assertNotNull(vibrator().getPattern());
        assertDone();
    }

    @Test
    public void countdownStartLessThanFiveSecondsAheadOpensWhoopsWhoseOkSetsThePickerToNow() {
        launch();
        click(R.id.button6);
        assertEquals("Countdown", ((Toolbar) activity.findViewById(R.id.toolbar3)).getTitle());
        Calendar earlier = Calendar.getInstance();
        // An hour before about noon stays on the same day, so the picked time is in the past.
        earlier.add(Calendar.HOUR_OF_DAY, -1);
        pickTime(earlier);
        clickButton("Start");

        AlertDialog whoops = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Whoops", shadowOf(whoops).getTitle().toString());
        whoops.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK click posted before the picker is read.
        idle(0);
        TimePicker picker = activity.findViewById(R.id.timePicker);
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), (int) picker.getHour());
        // A rejected start must not mute.
        assertMuted(false);
    }

    @Test
    public void pausedCountdownKeepsItsTimeLeftAndStopsWhilePaused() {
        startCountdownInThreeMinutes();
        // Waits 10.5 s so the shown second is read mid-second.
        idle(10_500);
        int left = secondsShown();
        click(R.id.button3);
        assertEquals("resume", text(R.id.button3));
        idle(60_000);
        assertEquals(left, secondsShown());
        click(R.id.button3);
        assertEquals("pause", text(R.id.button3));
        idle(1000);
        // 1.5 s have run since the shown second began, which the display floors to 1 or 2.
        assertEquals(left - 1.5, secondsShown(), 0.5);

        // Pauses first, then stops from the paused screen.
        click(R.id.button3);
        clickButton("Stop");
        assertDone();
        // Runs well past any end. No vibration pattern shows that stop cancelled the countdown
        // timer.
        idle(300_000);
        assertNull("the stopped countdown went on to its end", vibrator().getPattern());
    }

    @Test
    public void stopwatchCountsUpMutedAndStopLogsItsTime() {
        launch();
        click(R.id.button5);
        assertEquals("Stopwatch", ((Toolbar) activity.findViewById(R.id.toolbar3)).getTitle());
        click(R.id.button4);
        assertEquals(View.GONE, activity.findViewById(R.id.button4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub3).getVisibility());
        assertMuted(true);
        assertListenerStarted();

        // 3,665,500 ms is 3665.5 s, which is 1 h, 1 min and 5.5 s, so the clock reads "1:1:5"
        // mid-second.
        idle(3_665_500);
        assertEquals("1:1:5", clock());
        clickButton("Stop");
        assertTrue(lastEvent(), lastEvent().matches("study_session_Stopwatch .*time=1:1:5.*"));
        assertDone();
    }

    @Test
    public void pausedStopwatchLeavesThePauseOutAndBackOrTheUpArrowThenRestoreTheSound() {
        startStopwatch();
        idle(10_500);
        // Back while running must not leave the session screen.
        activity.onBackPressed();
        assertNull("back left a running session", activity.findViewById(R.id.primaryLayout));

        click(R.id.button9);
        assertEquals("resume", text(R.id.button9));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar3).getVisibility());
        idle(30_000);
        click(R.id.button9);
        assertEquals("pause", text(R.id.button9));
        idle(5_000);
        // Only running time counts: 10.5 s plus 5 s is 15.5 s, so the 30 s paused add nothing.
        assertEquals("0:0:15", clock());

        click(R.id.button9);
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.primaryLayout));
        // Leaving from a pause must restore the sound as well.
        assertMuted(false);

        // A new stopwatch, paused and left by the up arrow this time.
        click(R.id.button5);
        click(R.id.button4);
        click(R.id.button9);
        clickUpArrow();
        assertNotNull(activity.findViewById(R.id.primaryLayout));
        assertMuted(false);
    }

    @Test
    public void backAndTheUpArrowLeadToTheChooserWhereBackLeaves() {
        launch();
        click(R.id.button7);
        activity.onBackPressed();
        click(R.id.button6);
        clickUpArrow();
        assertNotNull(activity.findViewById(R.id.primaryLayout));
        // On the chooser, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDuringASessionRestoresTheSound() {
        startStopwatch();
        // Destroyed while running.
        controller.pause().stop().destroy();
        assertMuted(false);

        startStopwatch();
        click(R.id.button9);
        // Destroyed while paused.
        controller.pause().stop().destroy();
        assertMuted(false);

        // Here the filter was already priority before the session began, so only the ringer is
        // checked afterwards.
        app.getSystemService(NotificationManager.class).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        startStopwatch();
        controller.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, app.getSystemService(AudioManager.class).getRingerMode());
    }

    @Test
    public void pomodoroRunsItsSessionsAndBreaksToTheDoneScreen() {
        launch();
        click(R.id.button7);
        assertEquals("Pomodoro", ((Toolbar) activity.findViewById(R.id.toolbar3)).getTitle());
        // Runs posted work before the steppers are read.
        idle(100);
        StepperTouch minutes = activity.findViewById(R.id.stepperTouchMinutesPerSession);
        StepperTouch breakMinutes = activity.findViewById(R.id.stepperTouchBreak);
        StepperTouch sessions = activity.findViewById(R.id.stepperTouchAmountSessions);
        assertEquals("25 5 1", minutes.getText() + " " + breakMinutes.getText() + " " + sessions.getText());
        // 25 - 23 = 2 minutes per session and 5 - 4 = 1 break minute. A left tap on 1 sessions is
        // held at the minimum, and the right tap then makes 2.
        tap(minutes, false, 23);
        tap(breakMinutes, false, 4);
        tap(sessions, false, 1);
        assertEquals("below the minimum", 1, sessions.stepper.getValue());
        tap(sessions, true, 1);

        clickButton("Start");
        assertTrue(lastEvent(), lastEvent().matches("study_session_Pomodoro .*minPerSession=2.*"));
        assertTrue(lastEvent().contains("minPerBreak=1") && lastEvent().contains("amountOfSessions=2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.breakText).getVisibility());
        assertMuted(true);
        assertListenerStarted();

        // 120.5 s ends the first 2-minute session; the break starts with a vibration and the sound
        // back on.
        idle(120_500);
        assertTrue(vibrator().isVibrating());
        assertTrue(text(R.id.sub), text(R.id.sub).contains("1 minute break"));
        assertMuted(false);
        // The 1-minute break ends, and the second session mutes again.
        idle(60_000);
        assertTrue(vibrator().isVibrating());
        assertMuted(true);
        // The second 2-minute session ends at 300.5 s in total, on the done screen.
        idle(120_000);
        assertDone();
    }

    @Test
    public void doneScreenSpraysConfettiAndLeadsBackToTheChooser() {
        startStopwatch();
        clickButton("Stop");
        KonfettiView konfetti = activity.findViewById(R.id.viewKonfetti1);
        // The done screen starts one confetti system, and each click adds another.
        assertEquals(1, konfetti.getActiveSystems().size());
        konfetti.performClick();
        assertEquals(2, konfetti.getActiveSystems().size());

        clickButton("Done");
        assertTrue(text(R.id.button6).startsWith("Study Countdown"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
