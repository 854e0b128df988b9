/*
 * A single-screen study timer with three modes: a countdown to a clock time picked the same day, a
 * stopwatch, and repeated work and break periods. Each mode button swaps in a setup layout, and
 * loadMode sets up the toolbar and binds the time text views. Starting a session saves and then
 * lowers the interruption filter and ringer mode and starts DisableNotificationService; ending it
 * restores the saved values and shows an interstitial ad, whose closing (or absence) leads to the
 * confetti screen. The flags backPressBlocked, pauseStopwatch, pauseCountdown and choose_mode
 * together decide what back navigation and onDestroy do. muteAllNotifications must run before
 * enableAllNotifications, which reads the values it saved.
 */
package com.weldeLio.itsStudyTime;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import nl.dionsegijn.steppertouch.StepperTouch;

public class MainActivity extends AppCompatActivity{

    /**
     * Epoch milliseconds at which the stopwatch started, moved forward by each pause's length so
     * elapsed time leaves out paused spans.
     */
    private long starTime;
    /**
     * The current pausable timer, replaced for the countdown and for every work and break period.
     */
    private CountDownTimerPausable cdTime;
    public Vibrator vibe;
    /**
     * Set by vibrate and cleared by stopVibrator; onAdClosed checks it so cancel is only called on
     * a Vibrator that vibrate has fetched.
     */
    public Boolean vibrateStarted;
    private Boolean pauseStopwatch;
    private Boolean pauseCountdown;
    /**
     * Wall-clock milliseconds at the moment the stopwatch was last paused.
     */
    private long pausedTime;
    /**
     * True while a session is running and not paused. Back press and the toolbar's way out are
     * then disabled, and onDestroy restores the sound settings, as it does while a session is paused.
     */
    private boolean backPressBlocked;
    /**
     * Bound only in setModeCountdown; getStartTime and the past-time dialog read it.
     */
    private TimePicker timePicker1;
    private TextView txtHour, txtMinute, txtSecond, tvEventStart;
    /**
     * Boxed and null until muteAllNotifications stores the state to restore;
     * enableAllNotifications unboxes both, so muting must come first.
     */
    private Integer previousInteruptFilter;
    private Integer previousRingerMode;
    Runnable stopwatchRunnable;
    /**
     * True while the mode chooser is shown; back then finishes the activity instead of returning
     * to the chooser.
     */
    private Boolean choose_mode;
    private int minutesPerSession;
    private int minutesPerBreak;
    /**
     * Counts down by one at the end of each work period in checkPomodoroLap.
     */
    private int amountOfSessions;
    /**
     * Created with the activity, so it posts to the main thread where the stopwatch updates its
     * text views.
     */
    private final Handler stopwatchHandler = new Handler();
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Attached to every analytics event; drawn anew on each onCreate, so it differs between
     * activity instances.
     */
    BigInteger userIdentifier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logging - start
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Generate a random user id
        Random random = new Random();
        // Uniform over 0 to 2^256 − 1; must be set before logStartup reads it.
        userIdentifier = new BigInteger(256, random);

        // Log app open
        logStartup();

        // Initialise public vars
        backPressBlocked = false; // keep this on false
        // The Boolean wrapper fields start as null, and onBackPressed and onDestroy unbox them, so
        // they need explicit values here.
        choose_mode = false; // keep this on false
        vibrateStarted = false; // keep this on false
        pauseStopwatch = false; // keep this on false
        pauseCountdown = false; // keep this on false

        // Check for primary permission, then launch the first setup if no permission is found.
        if (checkNotificationAccess()) setContentviewChoose_mode();

        // Runs after checkNotificationAccess, so on the chooser path loadHomeAds has already
        // requested a banner.
        MobileAds.initialize(this, getString(R.string.app_id));


    }

    /**
     * Reads the secure setting listing enabled notification listeners. When it is null or lacks
     * this package, the first-time layout replaces the current view and false is returned; the
     * layout change is a side effect callers rely on, since loadMode simply returns after it.
     */
    private boolean checkNotificationAccess(){
        // See if notification access is granted of not. If there is no permission, launch first time setup.
        String notificationListenerString = Settings.Secure.getString(getApplicationContext().getContentResolver(), "enabled_notification_listeners");
        if (notificationListenerString == null) {
            setContentView(R.layout.activity_first_time);
        } else {
            // Lowercasing both sides makes the match ignore case; it is a substring test against
            // the whole listener list.
            if (!notificationListenerString.toLowerCase().contains("com.weldeLio.itsStudyTime".toLowerCase())){
                setContentView(R.layout.activity_first_time);
            } else return true;
        }
        return false;
    }

    @Override
    public void onDestroy(){
        // Restore the sound settings while a session runs or is paused.
        if (backPressBlocked || pauseStopwatch || pauseCountdown) {
            // backPressBlocked alone is false while paused, so the pause flags are needed to catch
            // a paused session.
            enableAllNotifications();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Not in the chooser and no running session: a setup, paused or done screen returns to the
        // chooser.
        if (!choose_mode && !backPressBlocked){
            setContentviewChoose_mode();
            if (pauseStopwatch || pauseCountdown){
                enableAllNotifications();
                // The stopwatch runnable reposts itself each second, so it must be removed here or
                // it keeps running after leaving.
                stopwatchHandler.removeCallbacks(stopwatchRunnable);
                pauseStopwatch = false;
                pauseCountdown = false;
            }
        } else if (!backPressBlocked) {
            // Reached only from the chooser; a running session falls through and back is ignored.
            super.onBackPressed();
        }
    }

    /**
     * Opens the system listener settings and shows the chooser at once; access is checked again in
     * loadMode when a mode is picked.
     */
    public void firstSetup(View view){
        startActivity(new Intent(
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        setContentView(R.layout.choose_mode);
        choose_mode = true;
    }

    public long getStartTime() {
        // Picker time and the current time are both taken as milliseconds since midnight; the
        // picker has no seconds.
        long time = TimeUnit.MINUTES.toMillis(timePicker1.getMinute()) + TimeUnit.HOURS.toMillis(timePicker1.getHour());

        Calendar cal = Calendar.getInstance();

        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);
        int currentSeconds = cal.get(Calendar.SECOND);

        long calNow = TimeUnit.MINUTES.toMillis(currentMinute) + TimeUnit.HOURS.toMillis(currentHour) + TimeUnit.SECONDS.toMillis(currentSeconds);

        // Example: picker 14:30, now 14:00:15 gives 52,200,000 − 50,415,000 = 1,785,000 ms. A time
        // earlier today yields a negative value.
        return time-calNow;
    }

    /**
     * Milliseconds from a past epoch time to now; used both for stopwatch elapsed time and for
     * pause length.
     */
    public long getElapsedTime(long timeVariable) {
        return System.currentTimeMillis()-timeVariable;
    }

    public void studyTimeToShort(Context context){
        new AlertDialog.Builder(context)
                .setTitle("Whoops")
                .setMessage("looks like you selected a time in the past...")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // OK moves the picker to the current hour and minute so the user starts from
                    // now.
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar cal = Calendar.getInstance();
                        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = cal.get(Calendar.MINUTE);

                        timePicker1.setHour(currentHour);
                        timePicker1.setMinute(currentMinute);
                    }
                })
                .show();
    }

    public void vibrate(){
        vibrateStarted = true;
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Offsets alternate wait and vibrate: four 2000 ms pulses with 1000 ms gaps, 11,000 ms in
        // all.
        long[] pattern = { 0, 2000, 1000, 2000, 1000, 2000, 1000, 2000 };  // start without a delay // Vibrate for 2000 milliseconds, then sleep for 1000 milliseconds
        vibe.vibrate(pattern, -1);// -1 indicate to vibrate only ones
    }

    /**
     * Requires vibe to have been set by vibrate.
     */
    public void stopVibrator(){
        vibe.cancel();
        vibrateStarted = false;
    }

    /**
     * Builds a fresh ad for each session; its listener drives what happens after the ad is
     * dismissed.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // The done screen appears only once the ad is closed, and any vibration from the
                // session end is stopped.
                startOver();
                if (vibrateStarted){
                    stopVibrator();
                }
            }
        });
        return interstitialAd;
    }

    /**
     * Both branches end in startOver: directly when no ad is ready, or later through onAdClosed.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise toast and show the done screen.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
            startOver();
        }


    }

    private void loadInterstitial() {
        // Load the ad.

        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        // Needs mInterstitialAd from newInterstitialAd first; each start method calls the two in
        // that order.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Adds a new banner to primaryLayout; it is called right after the chooser layout is inflated,
     * so each banner goes into a fresh layout.
     */
    private void loadHomeAds(){
        LinearLayout l = findViewById(R.id.primaryLayout);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        l.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void logStartup(){
        // The Timestamp text has the form yyyy-mm-dd hh:mm:ss.fffffffff.
        String timeStamp = new Timestamp(System.currentTimeMillis()).toString();
        Bundle params = new Bundle();
        params.putString("user_id", String.valueOf(userIdentifier));
        params.putString("open_time", timeStamp);
        mFirebaseAnalytics.logEvent("app_open_time", params);
    }

    private void logStudyEventStopwatch(String studyMode, String sessionSeconds){
        Bundle params = new Bundle();
        params.putString("user_id", String.valueOf(userIdentifier));
        params.putString("time", sessionSeconds);
        // The event name is built from the mode, such as study_session_Stopwatch.
        mFirebaseAnalytics.logEvent("study_session_"+studyMode, params);
    }

    private void logStudyEventCountdown(String studyMode, String endSessionTime_timestamp, String seconds_ts){
        Bundle params = new Bundle();
        params.putString("user_id", String.valueOf(userIdentifier));
        // CurrentTime holds the session's start time and FutureTime its planned end.
        params.putString("CurrentTime", seconds_ts);
        params.putString("FutureTime", endSessionTime_timestamp);
        mFirebaseAnalytics.logEvent("study_session_"+studyMode, params);
    }

    private void logStudyEventPomodoro(int minutesPerSession, int minutesPerBreak, int amountOfSessions){
        Bundle params = new Bundle();
        params.putString("user_id", String.valueOf(userIdentifier));
        params.putString("minPerSession", String.valueOf(minutesPerSession));
        params.putString("minPerBreak", String.valueOf(minutesPerBreak));
        params.putString("amountOfSessions", String.valueOf(amountOfSessions));
        mFirebaseAnalytics.logEvent("study_session_Pomodoro", params);
    }

    public void muteAllNotifications(){
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Saved before anything changes, so enableAllNotifications can put back the user's own
        // setting.
        previousInteruptFilter = notificationManager.getCurrentInterruptionFilter();
        // UNKNOWN is swapped for ALL so the later restore always passes a concrete filter.
        if (previousInteruptFilter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN){
            previousInteruptFilter = NotificationManager.INTERRUPTION_FILTER_ALL;
        }
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);

        AudioManager audioManager;
        audioManager =(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Ringer mode is saved and silenced alongside the filter so calls are silenced too.
        previousRingerMode = audioManager.getRingerMode();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public void enableAllNotifications(){

        Intent intent = new Intent(this, DisableNotificationService.class);
        // Stopped before restoring, matching the start of the service when a session began.
        stopService(intent);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Restores whatever the last muteAllNotifications saved; calling this twice restores the
        // same values.
        notificationManager.setInterruptionFilter(previousInteruptFilter);

        AudioManager audioManager;
        audioManager =(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(previousRingerMode);
    }

    //****************************
    //UI INTERACTION
    //****************************

    public void setModeTimer(View view){
        // Clearing choose_mode makes back and toolbar navigation return to the chooser instead of
        // finishing.
        setContentView(R.layout.setup_timer);
        choose_mode = false;
        loadMode("timer");
    }
    public void setModePomodoro(View view){
        setContentView(R.layout.setup_pomodoro);
        choose_mode = false;
        loadMode("pomodoro");
    }
    public void readPrivacyPolicy(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example/privacy/")));
    }
    public void setModeCountdown(View view){
        setContentView(R.layout.setup_countdown);
        // Bound here because only the countdown layout has the picker; 24-hour view matches
        // getStartTime's HOUR_OF_DAY math.
        timePicker1 = findViewById(R.id.timePicker);
        timePicker1.setIs24HourView(true);
        choose_mode = false;
        loadMode("countdown");
    }

    private void loadMode(String string) {
        // If access has been revoked, the first-time layout has already replaced the mode layout,
        // so no toolbar exists to set up.
        if (!checkNotificationAccess()){
            return;
        }
        Toolbar myToolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(Color.WHITE);

        switch (string) {
            case "countdown":
                myToolbar.setTitle("Countdown");
                break;
            case "timer":
                myToolbar.setTitle("Stopwatch");
                // The stopwatch binds its text views here; countdown and work and break periods
                // bind theirs when their timer starts.
                txtHour = findViewById(R.id.txtHour);
                txtMinute = findViewById(R.id.txtMinute);
                txtSecond = findViewById(R.id.txtSecond);
                tvEventStart = findViewById(R.id.tveventStart);
                break;
            case "pomodoro":
                myToolbar.setTitle("Pomodoro");
                setupSteppers();
                break;
        }
        // Routes the toolbar's navigation button through onBackPressed so the same blocking rules
        // apply.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to the mode chooser
                if (!choose_mode){
                    onBackPressed();
                }
            }
        });
    }

    public void setChoose_modeByButton(View view){
        setContentviewChoose_mode();
    }

    /**
     * The layout must be set first, since setAllText and loadHomeAds look up views inside it.
     */
    private void setContentviewChoose_mode(){
        setContentView(R.layout.choose_mode);
        choose_mode = true;
        setAllText();
        loadHomeAds();
    }

    public void setAllText(){
        Button button6 = findViewById(R.id.button6);
        Button button5 = findViewById(R.id.button5);
        Button button7 = findViewById(R.id.button7);

        // Uses the default locale's language code: nl and de get their own text, any other
        // language gets English.
        switch(Locale.getDefault().getLanguage()) {
            case "nl":
                button6.setText(Html.fromHtml("<b><big>Studeer Countdown</big></b><br /><small>Studeer tot een vooraf ingestelde tijd.</small><br />"));
                button5.setText(Html.fromHtml("<b><big>Studeer Stopwatch</big></b><br /><small>Geen countdown. Studeer totdat je klaar bent.</small><br />"));
                button7.setText(Html.fromHtml("<b><big>Studeer Pomodoro</big></b><br /><small>Deze mode is gebaseerd op dePomodoro techniek (aanpasbaar). Het maakt gebruik van een timer die werk splitst doormiddel van intervals, Officieel gezien 25 minuten lang, met korte pauzes. </small><br />"));
                break;
            case "de":
                button6.setText(Html.fromHtml("<b><big>Lern Countdown</big></b><br /><small>Lerne für einen bestimmten Zeitraum.</small><br />"));
                button5.setText(Html.fromHtml("<b><big>Lern Stoppuhr</big></b><br /><small>kein Countdown. Lerne bis du fertig bist.</small><br />"));
                button7.setText(Html.fromHtml("<b><big>Lern Pomodoro</big></b><br /><small>Dieser Modus basiert auf der Pomodoro Technik (anpassbar).Es nutzt Timer um die Arbeit in Intervalle aufzuteilen,  normalerweise 25 Minuten lang, welche durch kurze Pausen geteilt werden. </small><br />"));
                break;
            default:
                button6.setText(Html.fromHtml("<b><big>Study Countdown</big></b><br /><small>Study for a certain amount of time.</small><br />"));
                button5.setText(Html.fromHtml("<b><big>Study Stopwatch</big></b><br /><small>no countdown. Study until you're done.</small><br />"));
                button7.setText(Html.fromHtml("<b><big>Study Pomodoro</big></b><br /><small>This mode is based on the Pomodoro Technique (customizable). It uses a timer to break down work into intervals, traditionally 25 minutes in length, separated by short breaks. </small><br />"));
                break;
        }

    }

    public void startCountdown(View v) {

        // Targets less than 5000 ms ahead, including past times with a negative result, only show
        // the dialog.
        if (getStartTime() < 5000){
            studyTimeToShort(v.getContext());
        } else {
            // Set before anything else so a running countdown cannot be left with back.
            backPressBlocked = true;
            pauseCountdown = false;

            mInterstitialAd = newInterstitialAd();
            loadInterstitial();

            // The countdown layout must be in place before startCountDown looks up its text views.
            setContentView(R.layout.countdown);
            startCountDown();


            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(v.getContext());
            if (!notificationManagerCompat.areNotificationsEnabled()){
                //Notification settings intent, only created.
                new Intent(
                        Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                //Start the service
                Intent intent = new Intent(this, DisableNotificationService.class);
                startService(intent);
            }

            // Saves and lowers the sound state only after the view and timer are running.
            muteAllNotifications();

            TextView t = findViewById(R.id.status);
            t.setVisibility(View.VISIBLE);
        }

    }

    public void stopCountdownByButton(View view){
        backPressBlocked = false;
        // A paused timer is resumed and then cancelled, so cancel always acts on a running timer.
        if (cdTime.isPaused()) {cdTime.start();}
        cdTime.cancel();
        pauseCountdown = false;
        TextView t = findViewById(R.id.status);
        t.setVisibility(View.INVISIBLE);
        // Restores sound before the ad, so sound is back whether the ad shows or not.
        enableAllNotifications();
        showInterstitial();
    }

    /**
     * Called from the countdown's onFinish; unlike the button stop, it also vibrates.
     */
    public void stopCountdown(){
        backPressBlocked = false;
        pauseCountdown = false;
        TextView t = findViewById(R.id.status);
        t.setVisibility(View.INVISIBLE);
        enableAllNotifications();
        vibrate();
        showInterstitial();
    }

    public void toggleCountdown(View view){
        Button b = findViewById(R.id.button3);
        // Pausing clears backPressBlocked and sets pauseCountdown, so back returns to the chooser
        // and onDestroy still restores sound.
        if (cdTime.isPaused()) {
            cdTime.start();
            backPressBlocked = true;
            pauseCountdown = false;
            b.setText("pause");
        } else {
            cdTime.pause();
            pauseCountdown = true;
            backPressBlocked = false;
            b.setText("resume");
        }
    }

    /**
     * The duration is worked out again here, so the countdown runs from this call to the picked
     * time.
     */
    public void startCountDown() {
        txtHour = findViewById(R.id.txtHour);
        txtMinute = findViewById(R.id.txtMinute);
        txtSecond = findViewById(R.id.txtSecond);
        tvEventStart = findViewById(R.id.tveventStart);

        // if event start time in milliseconds
        long startTime = getStartTime();
        // Absolute end time, used only for the analytics event.
        long endSessionTime = System.currentTimeMillis()+ startTime;

        logStudyEventCountdown("Countdown", new Timestamp(endSessionTime).toString(), new Timestamp(System.currentTimeMillis()).toString());

        cdTime = new CountDownTimerPausable(startTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms gives 3725 s → 5 s, 62 min → 2 min, 1 h. Hours wrap at 24.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                txtHour.setText(""+ Integer.toString(hours));
                txtMinute.setText(""+ Integer.toString(minutes));
                txtSecond.setText(""+ Integer.toString(seconds));
            }

            // Shows the end text, then stopCountdown restores sound and shows the ad.
            public void onFinish() {
                tvEventStart.setText("The study time is over!");
                stopCountdown();
                vibrate();
            }
        }.start();

    }

    /**
     * Every finished session ends on the confetti screen.
     */
    private void startOver(){
        doneSprayConfetti();
    }

    /**
     * Runs on the stopwatch setup layout itself; no new layout is set, and the text views come
     * from loadMode.
     */
    public void startStopwatch(View v){

        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(v.getContext());
        if (!notificationManagerCompat.areNotificationsEnabled()){
            //Notification settings intent, only created.
            new Intent(
                    Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } else {
            //Start the service
            Intent intent = new Intent(this, DisableNotificationService.class);
            startService(intent);
        }

        muteAllNotifications();

        // Shows the status text so the user sees that notifications are muted.
        TextView t = findViewById(R.id.status3);
        TextView t2 = findViewById(R.id.sub3);
        t.setVisibility(View.VISIBLE);
        t2.setVisibility(View.VISIBLE);

        pauseStopwatch = false;
        // Blocks back while running; toggleStopwatch clears it on pause.
        backPressBlocked = true;

        Button b = findViewById(R.id.button4);
        // Hiding the start button and toolbar leaves pause and stop as the only controls.
        b.setVisibility(View.GONE);

        Toolbar tb = findViewById(R.id.toolbar3);
        tb.setVisibility(View.GONE);

        // Elapsed time is always worked out from this moment, not by counting ticks.
        starTime = System.currentTimeMillis();


        // Reposts itself every second even while paused; pausing only skips the display update.
        // Stopping has to remove it from stopwatchHandler.
        stopwatchRunnable = new Runnable() {
            @Override
            public void run() {
                if (!pauseStopwatch){
                    // Same split as the countdown: 3,725,000 ms elapsed shows 1 h 2 min 5 s.
                    int seconds = (int) (getElapsedTime(starTime) / 1000) % 60;
                    int minutes = (int) ((getElapsedTime(starTime) / (1000 * 60)) % 60);
                    int hours = (int) ((getElapsedTime(starTime) / (1000 * 60 * 60)) % 24);

                    txtHour.setText(""+ Integer.toString(hours));
                    txtMinute.setText(""+ Integer.toString(minutes));
                    txtSecond.setText(""+ Integer.toString(seconds));
                }
                stopwatchHandler.postDelayed(this, 1000);

            }
        };
        // Posted at once so the display updates straight away, then every second.
        stopwatchHandler.post(stopwatchRunnable);

    }

    public void stopStopwatch(View view){
        // A paused stopwatch is resumed first so starTime is shifted by the pause before the final
        // time is read.
        if (pauseStopwatch) {toggleStopwatch(view);}
        int seconds = (int) (getElapsedTime(starTime) / 1000) % 60;
        int minutes = (int) ((getElapsedTime(starTime) / (1000 * 60)) % 60);
        int hours = (int) ((getElapsedTime(starTime) / (1000 * 60 * 60)) % 24);

        // Logged as h:m:s without zero padding, such as 0:10:5.
        String logTime = String.valueOf(hours)+":"+String.valueOf(minutes)+":"+String.valueOf(seconds);
        logStudyEventStopwatch("Stopwatch", logTime);

        // Stops the self-reposting runnable before the views are reset.
        stopwatchHandler.removeCallbacks(stopwatchRunnable);
        backPressBlocked = false;

        Button b = findViewById(R.id.button4);
        b.setVisibility(View.VISIBLE);

        Toolbar tb = findViewById(R.id.toolbar3);
        tb.setVisibility(View.VISIBLE);

        enableAllNotifications();
        // May switch to the done screen at once; resetStopwatch afterwards only writes to the old
        // text views.
        showInterstitial();
        resetStopwatch();
    }

    /**
     * Resuming shifts starTime by the paused span. Example: start at 1000, pause at 5000, resume
     * at 8000 gives starTime 4000, so elapsed at 8000 is 4000, as at the pause.
     */
    public void toggleStopwatch(View view){
        Button b = findViewById(R.id.button9);
        if (pauseStopwatch) {
            starTime = starTime+getElapsedTime(pausedTime);
            pauseStopwatch = false;
            Toolbar tb = findViewById(R.id.toolbar3);
            tb.setVisibility(View.GONE);
            backPressBlocked = true;
            b.setText("pause");
        } else {
            // The toolbar returns while paused so the user can leave; onBackPressed then stops the
            // runnable and restores sound.
            pausedTime = System.currentTimeMillis();
            pauseStopwatch = true;
            Toolbar tb = findViewById(R.id.toolbar3);
            tb.setVisibility(View.VISIBLE);
            backPressBlocked = false;
            b.setText("resume");
        }
    }

    /**
     * Clears the display back to zero for the next run.
     */
    public void resetStopwatch(){
        txtHour.setText("0");
        txtMinute.setText("0");
        txtSecond.setText("0");
    }

    /*==============================================================================
    * POMODORO
    ===============================================================================*/

    public void setupSteppers(){
        // Defaults are 25 minutes of work, 5 of break and one session, each with a minimum of 1.
        StepperTouch stepperTouch = findViewById(R.id.stepperTouchMinutesPerSession);
        stepperTouch.stepper.setMin(1);
        stepperTouch.stepper.setValue(25);
        stepperTouch.enableSideTap(true);

        StepperTouch stepperTouchB = findViewById(R.id.stepperTouchBreak);
        stepperTouchB.stepper.setMin(1);
        stepperTouchB.stepper.setValue(5);
        stepperTouchB.enableSideTap(true);

        StepperTouch stepperTouchS = findViewById(R.id.stepperTouchAmountSessions);
        stepperTouchS.stepper.setMin(1);
        stepperTouchS.stepper.setValue(1);
        stepperTouchS.enableSideTap(true);

        // Set the session count once more shortly after setup
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looked up again after the delay, so it acts on the stepper in whatever layout is
                // shown then.
                StepperTouch stepperTouchS = findViewById(R.id.stepperTouchAmountSessions);
                stepperTouchS.stepper.setValue(1);
            }
        }, 50);

    }

    public void startPomodoro(View v){
        // Values must be read while the setup layout with the steppers is still shown.
        setPomodoroValues();
        setContentView(R.layout.pomodoro);
        // Back stays blocked for the whole series, breaks included, until pomodoroDone or the stop
        // button.
        backPressBlocked = true;

        mInterstitialAd = newInterstitialAd();
        loadInterstitial();


        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(v.getContext());
        if (!notificationManagerCompat.areNotificationsEnabled()){
            //Notification settings intent, only created.
            new Intent(
                    Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } else {
            //Start the service
            Intent intent = new Intent(this, DisableNotificationService.class);
            startService(intent);
        }

        // The same no-argument method also starts each later work period after a break.
        startPomodoro();
    }

    public void startPomodoro() {

        // Muting again at each work period saves the state current at that moment, which the break
        // has just restored.
        muteAllNotifications();

        TextView t = findViewById(R.id.status);
        t.setVisibility(View.VISIBLE);
        TextView t2 = findViewById(R.id.sub);
        t2.setText("All notifications and incoming calls are muted now");
        TextView t3 = findViewById(R.id.breakText);
        t3.setVisibility(View.VISIBLE);

        txtHour = findViewById(R.id.txtHour);
        txtMinute = findViewById(R.id.txtMinute);
        txtSecond = findViewById(R.id.txtSecond);
        tvEventStart = findViewById(R.id.tveventStart);

        // if event start time in milliseconds
        // 1 minutes = 60,000 Milliseconds
        long startTime = (TimeUnit.MINUTES.toMillis(minutesPerSession));

        // Example: 25 minutes gives 1,500,000 ms; the timer ticks each second.
        cdTime = new CountDownTimerPausable(startTime, 1000) {
            public void onTick(long millisUntilFinished) {

                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                txtHour.setText("" + Integer.toString(hours));
                txtMinute.setText("" + Integer.toString(minutes));
                txtSecond.setText("" + Integer.toString(seconds));

            }
            public void onFinish() {
                // Decides between a break and the end.
                checkPomodoroLap();
            }
        }.start();

    }

    public void setPomodoroValues(){
        StepperTouch stepperTouch = findViewById(R.id.stepperTouchMinutesPerSession);
        StepperTouch stepperTouchB = findViewById(R.id.stepperTouchBreak);
        StepperTouch stepperTouchS = findViewById(R.id.stepperTouchAmountSessions);

        // Read from the steppers; a minimum of 1 keeps every value positive.
        minutesPerSession = stepperTouch.stepper.getValue();
        minutesPerBreak = stepperTouchB.stepper.getValue();
        amountOfSessions = stepperTouchS.stepper.getValue();

        logStudyEventPomodoro(minutesPerSession, minutesPerBreak, amountOfSessions);
    }

    public void checkPomodoroLap(){
        // Example with 3: after work 1 → 2, break; after work 2 → 1, break; after work 3 → 0,
        // done. So there are N work periods and N − 1 breaks.
        amountOfSessions = amountOfSessions - 1;
        if (amountOfSessions >= 1){
            vibrate();
            pomodoroBreak();
        } else {
            pomodoroDone();
        }
    }

    public void pomodoroBreak(){
        TextView t = findViewById(R.id.status);
        t.setVisibility(View.INVISIBLE);

        TextView t2 = findViewById(R.id.breakText);
        t2.setVisibility(View.INVISIBLE);

        TextView t3 = findViewById(R.id.sub);
        t3.setText("Whoop! Well done! \n You have a " + Integer.toString(minutesPerBreak) + " minute break now.");

        // Sound comes back during breaks and is muted again when the next work period starts.
        enableAllNotifications();

        txtHour = findViewById(R.id.txtHour);
        txtMinute = findViewById(R.id.txtMinute);
        txtSecond = findViewById(R.id.txtSecond);
        tvEventStart = findViewById(R.id.tveventStart);

        // if event start time in milliseconds
        // 1 minutes = 60,000 milliseconds
        long startTime = (TimeUnit.MINUTES.toMillis(minutesPerBreak));

        // Example: 5 minutes gives 300,000 ms.
        cdTime = new CountDownTimerPausable(startTime, 1000) {
            public void onTick(long millisUntilFinished) {

                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                txtHour.setText("" + Integer.toString(hours));
                txtMinute.setText("" + Integer.toString(minutes));
                txtSecond.setText("" + Integer.toString(seconds));

            }

            public void onFinish() {
                // Vibrates and starts the next work period.
                pomodoroBreakDone();
            }
        }.start();
    }

    public void pomodoroBreakDone(){
        vibrate();
        startPomodoro();
    }

    public void pomodoroDone(){
        // Called from the last work timer's onFinish.
        cdTime.cancel();
        backPressBlocked = false;
        enableAllNotifications();
        vibrate();
        showInterstitial();
    }

    /**
     * May run during a break, when sound is already restored; restoring again applies the same
     * saved values.
     */
    public void stopPomodoroByButton(View view){
        backPressBlocked = false;
        // As with the countdown, a paused timer is resumed before being cancelled.
        if (cdTime.isPaused()) {cdTime.start();}
        cdTime.cancel();
        enableAllNotifications();
        showInterstitial();
    }

    /*==============================================================================
    * END POMODORO
    ===============================================================================*/

    /*==============================================================================
    * KONFETTI
    ===============================================================================*/

    public void doneSprayConfetti() {
        setContentView(R.layout.done);
        final KonfettiView konfettiView = findViewById(R.id.viewKonfetti1);
        // Particles start 50 px above the screen and across its whole width plus 50 px on each
        // side, with a 500 ms lifetime.
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(500L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .stream(300, 1000L);
        // Each tap starts a longer stream with particles that last longer, sized from the view's
        // width rather than the display's.
        konfettiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                konfettiView.build()
                        .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                        .setDirection(0.0, 359.0)
                        .setSpeed(1f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(2000L)
                        .addShapes(Shape.RECT, Shape.CIRCLE)
                        .addSizes(new Size(12, 5f))
                        .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                        .stream(300, 5000L);
            }
        });
    }

    /*==============================================================================
    * END KONFETTI
    ===============================================================================*/

    @Override
    public void onContentChanged() {
    }
}
