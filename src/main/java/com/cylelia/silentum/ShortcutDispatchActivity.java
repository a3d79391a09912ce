/*
 * Handles home-screen shortcuts without a visible screen. It reads shortcut_action from the
 * intent, then either restores sound or starts or extends a silence period. A toast confirms the
 * result, and the activity always finishes. The restore path repeats RestoreSoundReceiver's steps:
 * it cancels the matching pending restore, allows all interruptions and deletes the end time.
 * Silencing stores a new end time, sets the filter and schedules the restore through
 * SilenceScheduler.
 */
package com.cylelia.silentum;

import scheduler.SilenceScheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

public final class ShortcutDispatchActivity extends Activity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getStringExtra("shortcut_action");
        }
        // A missing intent, a missing extra or an unrecognised value does nothing, and the
        // activity just finishes.
        if (action != null) {
            switch (action) {
                case "restore_sound":
                    Intent restoreIntent = new Intent(this, RestoreSoundReceiver.class);
                    restoreIntent.setAction("com.cylelia.silentum.action.RESTORE_SOUND");
                    restoreIntent.getClass();
                    // This is the same lookup identity used when the restore was scheduled, so the
                    // existing alarm is found. It is null if nothing is pending.
                    PendingIntent broadcast = PendingIntent.getBroadcast(this, 4242, restoreIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    if (broadcast != null) {
                        Object alarmService = getSystemService("alarm");
                        alarmService.getClass();
                        ((AlarmManager) alarmService).cancel(broadcast);
                        broadcast.cancel();
                    }
                    Object notificationService = getSystemService("notification");
                    notificationService.getClass();
                    NotificationManager notificationManager = (NotificationManager) notificationService;
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                    }
                    getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE).edit().remove("flutter.silentum_end_time_millis_utc").apply();
                    Toast.makeText(this, "Sound restored", Toast.LENGTH_SHORT).show();
                    break;
                case "silence_1h":
                    silenceFor(3600000L, "1 hour");
                    break;
                case "silence_4h":
                    silenceFor(14400000L, "4 hours");
                    break;
                case "silence_15m":
                    silenceFor(900000L, "15 min");
                    break;
                case "silence_30m":
                    silenceFor(1800000L, "30 min");
                    break;
            }
        }
        // finish is reached on every path, so the activity never stays on screen.
        finish();
    }

    /**
     * Computes the new end time, stores it, applies the filter, schedules the restore and shows a
     * toast using label. Without policy access, the end time and the restore are still set, but
     * the filter is left unchanged.
     */
    public final void silenceFor(long durationMillis, String label) {
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences sharedPreferences = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        Long storedEndTime = null;
        if (sharedPreferences.contains("flutter.silentum_end_time_millis_utc")) {
            long stored = sharedPreferences.getLong("flutter.silentum_end_time_millis_utc", -1L);
            if (stored > 0L) {
                storedEndTime = stored;
            }
        }
        // A missing or non-positive stored value becomes 0, which is always earlier than now.
        long storedEndTimeMillis = storedEndTime != null ? storedEndTime.longValue() : 0L;
        // Extend an active silence period instead of starting over from now
        long endTimeMillis = (storedEndTimeMillis > currentTimeMillis ? storedEndTimeMillis : currentTimeMillis) + durationMillis;
        getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE).edit().putLong("flutter.silentum_end_time_millis_utc", endTimeMillis).apply();
        Object notificationService = getSystemService("notification");
        notificationService.getClass();
        NotificationManager nm = (NotificationManager) notificationService;
        if (nm.isNotificationPolicyAccessGranted()) {
            boolean totalSilence = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE).getBoolean("flutter.silentum_total_silence", false);
            // If total silence is on, everything is blocked; otherwise alarms still get through.
            // This matches the choice BootAndClockChangeReceiver makes.
            int filter = totalSilence ? NotificationManager.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALARMS;
            nm.setInterruptionFilter(filter);
        }
        SilenceScheduler.scheduleRestore(this, endTimeMillis);
        Toast.makeText(this, "Silenced: " + label, Toast.LENGTH_SHORT).show();
    }
}
