/*
 * Drives the notification path end to end against a local API server, with Robolectric shadows for
 * alarms, jobs and notifications. Notification times fetched from the server, or read from
 * preferences, become daily repeating alarms. An alarm starts OreoJobService, which fetches the
 * new-post count and posts a summary, and push messages post their own notifications by collapse
 * key. Preferences carry the state between steps: the stored times JSON, the count-done flag and
 * the last failed count time. Many tests wait on a preference key because the network work runs in
 * the background.
 */
package com.ixtebex.app.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtebex.app.AppHost;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.HomeActivity;
import com.ixtebex.app.activities.NewDetailActivity;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.services.alarm.AlarmBroadCastReceiver;
import com.ixtebex.app.services.alarm.NotificationIntentService;
import com.ixtebex.app.services.alarm.OreoJobService;
import com.ixtebex.app.services.firebase.MyFireBaseInstanceIDService;
import com.ixtebex.app.services.firebase.MyFireBaseMessagingService;
import com.ixtebex.server.LocalApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily times and alarms, the new-post count, boot, push messages and token refresh. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * One hour in milliseconds, used to build day and retry-window bounds.
     */
    private static final long HOUR = 3600_000L;
    private LocalApiServer server;
    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    private JobScheduler jobs;

    /**
     * A fresh server starts for every test and is stopped in tearDown, so its fixtures and hit
     * counts do not carry over.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        jobs = app.getSystemService(JobScheduler.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ daily times

    @Test
    public void firstStartSetsOneDailyAlarmPerServerTime() throws Exception {
        server.setNotificationTimes("6:15", "18:40");
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.waitUntil(() -> prefs.contains("CUSTOM_NOTIFICATION_TIMING_JSON"));

        // The request for times must carry the uuid value the server fixture is keyed on.
        assertEquals("a1b2c3d4e5f60708", server.lastRequest("getUserNotificationTime").get("uuid"));
        assertEquals("[\"6:15\",\"18:40\"]", prefs.getString("CUSTOM_NOTIFICATION_TIMING_JSON", null));
        // alarmTimes sorts as strings, so "18:40" comes before "6:15".
        assertEquals("[18:40, 6:15]", alarmTimes().toString());
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertEquals(AlarmBroadCastReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void nextAlarmIsTodayUnlessItsMinuteHasPassed() {
        Calendar now = Calendar.getInstance();
        long start = now.getTimeInMillis();
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.HOUR_OF_DAY, 1);

        // setRepeatingAlarm drops the seconds, so an alarm for the current minute can fire up to
        // 60 s before start. The extra 1000 ms covers the time taken by the test.
        assertTrue(alarmIn(now, start - 60_000, start + 1000));               // this minute: today
        // The previous minute has passed, so the alarm moves to the same minute tomorrow, just
        // under 24 hours on.
        assertTrue(alarmIn(before, start + 24 * HOUR - 120_000, start + 24 * HOUR)); // passed: tomorrow
        assertTrue(alarmIn(later, start + HOUR - 60_000, start + HOUR + 1000)); // an hour on, past midnight too
        // Hour 24 and minute 60 are out of range: the call returns false and schedules nothing.
        assertFalse(NotificationFactory.setRepeatingAlarm(pending(), 24, 0, app));
        assertFalse(NotificationFactory.setRepeatingAlarm(pending(), 7, 60, app));
        // Each alarmIn call removes the alarm it reads, so an empty list shows that the two
        // rejected calls added none.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void failedOrUnansweredTimesSetOneAlarmAMinuteBeforeNow() throws Exception {
        // A server error and no server at all must both end with the same single fallback alarm.
        server.setFailing("getUserNotificationTime", true);  // HTTP 500 {"responsetext":"error"}
        assertMinuteBeforeAlarm();
        // Clearing preferences makes the wait in assertMinuteBeforeAlarm wait for the second run's
        // write instead of passing at once.
        prefs.edit().clear().commit();
        server.stop();                                        // no answer at all
        assertMinuteBeforeAlarm();
    }

    private void assertMinuteBeforeAlarm() throws Exception {
        long start = System.currentTimeMillis();
        new GetNotificationTime(app).execute(Constants.SERVER_URL + "getUserNotificationTime");
        AppHost.waitUntil(() -> prefs.contains("CUSTOM_NOTIFICATION_TIMING_JSON"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        long at = alarms.getScheduledAlarms().get(0).triggerAtTime;
        // The fallback time is one minute before now, already past, so it first fires about a day
        // later. The window allows for the two minutes lost to seconds and test time.
        assertTrue(at > start + 24 * HOUR - 120_000 && at <= System.currentTimeMillis() + 24 * HOUR);
        // The stored JSON uses the same unpadded hour:minute form as the alarm, e.g. ["9:4"] for
        // 09:04.
        assertEquals("[\"" + alarmTimes().first() + "\"]", prefs.getString("CUSTOM_NOTIFICATION_TIMING_JSON", null));
    }

    // ------------------------------------------------------------------ the alarm and the count

    @Test
    public void alarmPostsTheNewPostCount() throws Exception {
        // The count covers posts since one second ago, so the two posts added next make the count
        // 2.
        server.setNewPostCountSince("a1b2c3d4e5f60708", System.currentTimeMillis() - 1000);
        server.addPost("Clerk posts", "<p>a</p>", LocalApiServer.GOVT_JOBS);
        server.addPost("Exam dates", "<p>b</p>", LocalApiServer.EXAMS);
        NotificationFactory.scheduleNotification(app, new JSONArray("[\"7:0\"]"));

        // Firing the alarm's saved intent makes the receiver schedule a job for OreoJobService
        // instead of doing the work itself.
        deliver(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(OreoJobService.class.getName(), job.getService().getClassName());
        // The test starts the pending job by hand, then waits for the count flag that is written
        // once the count is handled.
        Robolectric.setupService(OreoJobService.class).onStartJob(null);
        AppHost.waitUntil(() -> prefs.contains("COUNT_NOTIFICATION_GEN"));

        Notification n = notifications.getActiveNotifications()[0].getNotification();
        // The count summary uses notification id 3, and its title is the count followed by the
        // new-updates string.
        assertEquals(3, notifications.getActiveNotifications()[0].getId());
        assertEquals("2 " + app.getString(R.string.custom_notification_tittle_new_updates),
                n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.custom_notification_message), n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(prefs.getBoolean("COUNT_NOTIFICATION_GEN", false));
    }

    @Test
    public void zeroCountPostsNothingAndAFailedCountIsRecorded() throws Exception {
        // A count since now returns zero: the flag is set true, nothing is posted, and no failure
        // time is written.
        server.setNewPostCountSince("a1b2c3d4e5f60708", System.currentTimeMillis());
        Robolectric.buildService(NotificationIntentService.class).create().startCommand(0, 1);
        AppHost.waitUntil(() -> prefs.contains("COUNT_NOTIFICATION_GEN"));
        assertTrue(prefs.getBoolean("COUNT_NOTIFICATION_GEN", false));
        assertEquals(0, notifications.getActiveNotifications().length);
        assertFalse(prefs.contains("NOTI_SERVICE_INVOKE_TIME"));

        // With the server stopped the count fails: the flag is stored false and
        // NOTI_SERVICE_INVOKE_TIME holds the current millis as a string.
        server.stop();
        Robolectric.buildService(NotificationIntentService.class).create().startCommand(0, 2);
        AppHost.waitUntil(() -> prefs.contains("NOTI_SERVICE_INVOKE_TIME"));
        assertFalse(prefs.getBoolean("COUNT_NOTIFICATION_GEN", true));
        long at = Long.parseLong(prefs.getString("NOTI_SERVICE_INVOKE_TIME", "0"));
        assertTrue(System.currentTimeMillis() - at < 20_000);
    }

    // ------------------------------------------------------------------ boot

    @Test
    public void bootSetsTheStoredTimesOrAsksTheServer() throws Exception {
        // Stored times are scheduled on boot without asking the server, hence zero hits.
        prefs.edit().putString("CUSTOM_NOTIFICATION_TIMING_JSON", "[\"8:5\",\"20:0\"]").commit();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[20:0, 8:5]", alarmTimes().toString());
        assertEquals(0, server.hits("getUserNotificationTime"));

        // With no stored times, the boot receiver must fetch them from the server.
        prefs.edit().clear().commit();
        while (alarms.getNextScheduledAlarm() != null) ;      // a reboot clears the alarms
        server.setNotificationTimes("10:30");
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.waitUntil(() -> prefs.contains("CUSTOM_NOTIFICATION_TIMING_JSON"));
        assertEquals(1, server.hits("getUserNotificationTime"));
        assertEquals("[10:30]", alarmTimes().toString());
    }

    // ------------------------------------------------------------------ push

    @Test
    public void pushWithBannerShowsThePictureAndATapOpensThePost() throws Exception {
        // The tap must reach a real post, so the id comes from the server's own list.
        String postId = server.postIds().get(0);
        push("key2", "willShow", "true", "title", "New exam", "message", "Apply now",
                "backgroundImage", server.imageUrl("banner_exam"), "largeIcon", server.imageUrl("ssc"),
                "postId", postId);

        // Collapse key key2 maps to id 2. A backgroundImage makes the notification use the custom
        // layout for both its small and its expanded view.
        Notification n = shadowOf(notifications).getNotification(2);
        assertEquals(R.layout.custom_notification, n.contentView.getLayoutId());
        assertEquals(R.layout.custom_notification, n.bigContentView.getLayoutId());
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        FrameLayout parent = new FrameLayout(app);
        // The RemoteViews are inflated into a throwaway parent so the title text can be read from
        // the view.
        assertEquals("New exam", ((TextView) n.contentView.apply(app, parent).findViewById(R.id.title)).getText());

        // A tap opens HomeActivity first, which then starts NewDetailActivity with a "list" extra
        // whose first job is the pushed post.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArrayList<NewJobModel> list = detail.getParcelableArrayListExtra("list");
        assertEquals(postId, list.get(0).getPostId());
    }

    @Test
    public void collapseKeysGiveIdsOneToFourWithTheDefaultLayout() {
        String[] keys = {"key1", "KEY2", "key3", "key4", "key9", null};
        // Keys match case-insensitively, so "KEY2" gives id 2. An unknown key and a null key both
        // give id 0.
        int[] ids = {1, 2, 3, 4, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            push(keys[i], "willShow", "true", "title", "t" + i, "message", "m" + i);
            Notification n = shadowOf(notifications).getNotification(ids[i]);
            assertEquals("t" + i, n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("m" + i, n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Six pushes leave five notifications, because key9 and null share id 0 and the second
        // replaces the first.
        assertEquals(5, notifications.getActiveNotifications().length);
    }

    @Test
    public void pushWithoutWillShowPostsNothingAndRetriesAFailedCountWithin20Hours() {
        // The count failed 19 hours ago, inside the 20-hour window, so a push that shows nothing
        // still schedules a count retry.
        prefs.edit().putBoolean("COUNT_NOTIFICATION_GEN", false)
                .putString("NOTI_SERVICE_INVOKE_TIME", String.valueOf(System.currentTimeMillis() - 19 * HOUR)).commit();
        push("key1", "willShow", "false", "title", "hidden");
        push("key2", "title", "hidden");
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals(OreoJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        // Next case: a failure 21 hours old is past the window, and a successful count needs no
        // retry. Neither push may schedule a job.
        jobs.cancelAll();
        prefs.edit().putString("NOTI_SERVICE_INVOKE_TIME", String.valueOf(System.currentTimeMillis() - 21 * HOUR)).commit();
        push("key1", "title", "hidden");
        prefs.edit().putBoolean("COUNT_NOTIFICATION_GEN", true)
                .putString("NOTI_SERVICE_INVOKE_TIME", String.valueOf(System.currentTimeMillis() - HOUR)).commit();
        push("key1", "title", "hidden");
        assertEquals(0, jobs.getAllPendingJobs().size());
    }

    // ------------------------------------------------------------------ token

    @Test
    public void tokenRefreshStoresTheTokenAndAnOpenHomePostsLoginTime() throws Exception {
        // Without a token yet, opening HomeActivity does not post the login time.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(0, server.hits("setLoginTime"));

        // A token-refresh event stores the token under the FCM_TOKEN preference key and subscribes
        // to the "jobs" topic. The HomeActivity already open then posts setLoginTime once.
        Robolectric.buildService(MyFireBaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString(app.getString(R.string.FCM_TOKEN), null));
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").toString().contains("subscribeToTopic jobs"));
        AppHost.waitUntil(() -> server.hits("setLoginTime") == 1);
    }

    // ------------------------------------------------------------------ helpers

    /** Delivers a broadcast as the system does: to each receiver that the manifest declares for it. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must be declared for the action. A missing or duplicate manifest
        // entry fails here.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /**
     * Builds the data map from key, value pairs. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private void push(String collapseKey, String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data, collapseKey));
    }

    /** Schedules an alarm at the calendar's hour and minute and tells whether it fires in [from, to]. */
    private boolean alarmIn(Calendar time, long from, long to) {
        // The call must accept the time. getNextScheduledAlarm then reads and removes the alarm it
        // set.
        assertTrue(NotificationFactory.setRepeatingAlarm(pending(), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), app));
        long at = alarms.getNextScheduledAlarm().triggerAtTime;
        return at >= from && at <= to;
    }

    private PendingIntent pending() {
        return PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmBroadCastReceiver.class), 0);
    }

    private TreeSet<String> alarmTimes() {
        TreeSet<String> times = new TreeSet<>();
        // Converts each alarm to its local hour:minute, e.g. a trigger at 18:40 gives "18:40" and
        // 06:05 gives "6:5".
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) times.add(alarmTimes(alarm));
        return times;
    }

    private static String alarmTimes(ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    @Test
    public void theJobFinishesOnceTheCountIsIn() throws Exception {
        // A zero count still has to end the job once the flag is written.
        server.setNewPostCountSince("a1b2c3d4e5f60708", System.currentTimeMillis());
        OreoJobService service = Robolectric.setupService(OreoJobService.class);
        // Returning true means the job keeps running in the background until it calls jobFinished.
        assertTrue(service.onStartJob(null));
        AppHost.waitUntil(() -> prefs.contains("COUNT_NOTIFICATION_GEN"));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void ringOffMakesTheChannelSilent() {
        // With ringing turned off in preferences, the default channel used by key1 is created
        // without a sound.
        prefs.edit().putBoolean(Constants.APP_RINGS, false).commit();
        push("key1", "willShow", "true", "title", "t", "message", "m");
        assertNull(notifications.getNotificationChannel("Sarkari_Naukri_Channel_1").getSound());
    }

    @Test
    public void aSilentPhoneMakesThePictureChannelSilent() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent, a picture push still uses the custom layout, and the channel it
        // posts to has no sound.
        push("key2", "willShow", "true", "title", "t", "message", "m", "backgroundImage", server.imageUrl("banner_exam"));
        assertEquals(R.layout.custom_notification, shadowOf(notifications).getNotification(2).contentView.getLayoutId());
        assertNull(notifications.getNotificationChannel("Sarkari_Naukri_Channel_1").getSound());
    }
}
