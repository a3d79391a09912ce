/*
 * Robolectric tests of the silence lifecycle, seen only through its effects: the end time stored
 * in shared preferences, the interruption filter and the restore alarm. The silence and restore
 * shortcuts run ShortcutDispatchActivity. The restore alarm is fired through its PendingIntent,
 * and boot and clock-change broadcasts are sent through the main looper. Each test starts from a
 * fresh application, so preferences, the filter and the alarms begin empty unless the test seeds
 * them. Policy access is granted in setUp, and one test revokes it.
 */
package com.cylelia.silentum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SilenceJobsTest {
    /**
     * Preference key for the silence end time in epoch milliseconds; reading it with getLong(END,
     * 0) gives 0 when it is absent.
     */
    static final String END = "flutter.silentum_end_time_millis_utc";
    /**
     * One hour in milliseconds: HOUR / 2 is 30 minutes and HOUR / 4 is 15 minutes, used to check
     * each shortcut's duration.
     */
    static final long HOUR = 3600000L;

    Application app;
    NotificationManager notifications;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file is opened by name, so the tests see the same store the
        // code under test writes.
        return app.getSharedPreferences("FlutterSharedPreferences", 0);
    }

    /**
     * setup() runs the activity's lifecycle before returning, so its preferences, filter, alarm
     * and toast are in place when the caller asserts.
     */
    ShortcutDispatchActivity runShortcut(String action) {
        Intent intent = new Intent(app, ShortcutDispatchActivity.class).putExtra("shortcut_action", action);
        return Robolectric.buildActivity(ShortcutDispatchActivity.class, intent).setup().get();
    }

    /**
     * sendBroadcast only queues delivery to manifest receivers; idling the main looper delivers it
     * before the assertions run.
     */
    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void silenceShortcutStoresEndTimeSilencesAndSchedulesRestore() {
        // On SDK 31+ SilenceScheduler takes the exact branch only when this returns true, which
        // the WINDOW_EXACT assertion below depends on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long before = System.currentTimeMillis();
        assertTrue(runShortcut("silence_30m").isFinishing());
        long end = prefs().getLong(END, 0);
        // Brackets the shortcut's own clock read. For example, if before is 1,000 and the shortcut
        // reads 1,005, the end is 1,801,005, which lies between 1,801,000 and the later now +
        // 1,800,000.
        assertTrue(end >= before + HOUR / 2 && end <= System.currentTimeMillis() + HOUR / 2);
        // Without the total-silence flag, silencing lets alarms through.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(end, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals("Silenced: 30 min", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silenceExtendsActivePeriodAndHonoursTotalSilence() {
        // An active period ending one hour from now; silencing should extend it rather than
        // restart from now.
        long active = System.currentTimeMillis() + HOUR;
        // apply() updates the in-memory preferences at once, so the shortcut started next reads
        // these values.
        prefs().edit().putLong(END, active).putBoolean("flutter.silentum_total_silence", true).apply();
        runShortcut("silence_4h");
        // The new end counts from the stored end: with now T, active is T + 1h and the result is T
        // + 5h.
        assertEquals(active + 4 * HOUR, prefs().getLong(END, 0));
        // The total-silence flag selects INTERRUPTION_FILTER_NONE instead of ALARMS.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        assertEquals(active + 4 * HOUR, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // A second schedule replaces the first alarm.
        runShortcut("silence_15m");
        // Each schedule builds a PendingIntent with the same request code, action and component,
        // so AlarmManager replaces the pending alarm instead of adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Extends once more from T + 5h to T + 5h 15m.
        assertEquals(active + 4 * HOUR + HOUR / 4, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void withoutPermissionsTheFilterStaysAndTheRestoreIsInexact() {
        // Without policy access the filter keeps its default, ALL, but the end time and the
        // restore alarm are still set.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        runShortcut("silence_1h");
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(prefs().getLong(END, 0), alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle());
        // WINDOW_HEURISTIC shows the inexact setAndAllowWhileIdle branch, taken on SDK 31+ when
        // exact alarms are not allowed.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
        assertEquals("Silenced: 1 hour", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreShortcutCancelsAlarmAndRestoresSound() {
        runShortcut("silence_15m");
        assertTrue(runShortcut("restore_sound").isFinishing());
        // Restoring cancels the pending alarm and removes the key entirely rather than writing 0.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertFalse(prefs().contains(END));
        assertEquals("Sound restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedRestoreAlarmRestoresSoundAndOtherActionsAreIgnored() throws Exception {
        runShortcut("silence_15m");
        // Called directly with another action; the receiver must leave the stored period alone.
        new RestoreSoundReceiver().onReceive(app, new Intent("com.cylelia.silentum.action.OTHER"));
        assertTrue(prefs().contains(END));
        // Fires the real PendingIntent that SilenceScheduler built, so the broadcast reaches
        // RestoreSoundReceiver with the restore action; the idle below delivers it.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertFalse(prefs().contains(END));
    }

    @Test
    public void bootSilencesActivePeriodAgainAndReschedules() {
        // A period still one hour from ending at boot must be silenced again and its alarm set
        // again at the same stored end.
        long end = System.currentTimeMillis() + HOUR;
        prefs().edit().putLong(END, end).apply();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());
        assertEquals(end, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void clockChangeAfterTheEndRestoresAndClears() {
        runShortcut("silence_15m");
        // Moves the stored end one millisecond into the past while the 15-minute alarm is still
        // pending; the clock-change broadcast must then restore sound, cancel that alarm and clear
        // the key.
        prefs().edit().putLong(END, System.currentTimeMillis() - 1).apply();
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(prefs().contains(END));
    }

    @Test
    public void bootReceiverChangesNothingWithoutPeriodOrForOtherActions() {
        // With no stored period, a package-replaced broadcast schedules nothing.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(alarms.peekNextScheduledAlarm());
        prefs().edit().putLong(END, System.currentTimeMillis() + HOUR).apply();
        // Called directly, which bypasses manifest filters, so this checks that the receiver
        // itself ignores actions it does not handle even while a period is active.
        new BootAndClockChangeReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }
}
