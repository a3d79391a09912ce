/*
 * Re-applies or ends a stored silence period after a reboot, an app update, or a clock or time
 * zone change. The period's end time, in UTC milliseconds, is read from the shared preferences
 * file. If that time has passed, all interruptions are allowed again, any pending restore alarm is
 * cancelled and the key is removed. Otherwise the do-not-disturb filter is set again and
 * SilenceScheduler schedules the restore for the same end time. The preference keys and the
 * restore PendingIntent identity (request code 4242, action, RestoreSoundReceiver component) are
 * shared with RestoreSoundReceiver and ShortcutDispatchActivity.
 */
package com.cylelia.silentum;

import scheduler.SilenceScheduler;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class BootAndClockChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // These getClass calls act as null checks, so a null argument throws NullPointerException
        // here.
        context.getClass();
        intent.getClass();
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Only these four broadcasts go on; any other action returns without touching state.
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.MY_PACKAGE_REPLACED":
            case "android.intent.action.TIME_SET":
            case "android.intent.action.TIMEZONE_CHANGED":
                break;
            default:
                return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        Long storedEndTime = null;
        // A missing key or a non-positive value counts as no silence period. For example, a stored
        // 0 or the -1 default leaves storedEndTime null, and the method returns.
        if (sharedPreferences.contains("flutter.silentum_end_time_millis_utc")) {
            long stored = sharedPreferences.getLong("flutter.silentum_end_time_millis_utc", -1L);
            if (stored > 0L) {
                storedEndTime = stored;
            }
        }
        if (storedEndTime == null) {
            return;
        }
        long endTimeMillis = storedEndTime;
        // An end time equal to the current time also counts as expired.
        if (endTimeMillis <= System.currentTimeMillis()) {
            // The silence period has already ended: restore sound and clear the pending alarm
            Object notificationService = context.getSystemService("notification");
            notificationService.getClass();
            NotificationManager notificationManager = (NotificationManager) notificationService;
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            }
            Intent restoreIntent = new Intent(context, RestoreSoundReceiver.class);
            restoreIntent.setAction("com.cylelia.silentum.action.RESTORE_SOUND");
            restoreIntent.getClass();
            // FLAG_NO_CREATE makes this return the existing pending
            // intent or null and never creates one. Request code, action and component must match
            // the ones the restore was scheduled with.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 4242, restoreIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (broadcast != null) {
                Object alarmService = context.getSystemService("alarm");
                alarmService.getClass();
                ((AlarmManager) alarmService).cancel(broadcast);
                broadcast.cancel();
            }
            // Once the key is gone, later broadcasts stop at the null check above.
            context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().remove("flutter.silentum_end_time_millis_utc").apply();
            return;
        }
        Object notificationService = context.getSystemService("notification");
        notificationService.getClass();
        NotificationManager notificationManager = (NotificationManager) notificationService;
        // The filter only changes when notification policy access is granted; the restore is
        // scheduled either way.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            // If total silence is on, INTERRUPTION_FILTER_NONE blocks everything; otherwise
            // INTERRUPTION_FILTER_ALARMS still lets alarms through.
            notificationManager.setInterruptionFilter(context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.silentum_total_silence", false)
                    ? NotificationManager.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALARMS);
        }
        // AlarmManager alarms do not survive a reboot, so the restore is scheduled again for the
        // unchanged end time.
        SilenceScheduler.scheduleRestore(context, endTimeMillis);
    }
}
