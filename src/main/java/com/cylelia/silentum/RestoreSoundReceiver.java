/*
 * Runs when the scheduled restore broadcast fires, and ends the silence period. It allows all
 * interruptions again, if policy access is granted. It then cancels any restore alarm and
 * PendingIntent that are still registered, and deletes the stored end time. Because the key is
 * gone, BootAndClockChangeReceiver will not re-apply the silence, and ShortcutDispatchActivity
 * will start any new period from the current time.
 */
package com.cylelia.silentum;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Equality;

public final class RestoreSoundReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        // Only the restore action goes on; any other action leaves the filter, alarm and
        // preferences untouched.
        if (!Equality.areEqual(intent.getAction(), "com.cylelia.silentum.action.RESTORE_SOUND")) {
            return;
        }
        Object notificationService = context.getSystemService("notification");
        notificationService.getClass();
        NotificationManager notificationManager = (NotificationManager) notificationService;
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            // All interruptions get through again; without policy access the filter stays unchanged.
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }
        Intent restoreIntent = new Intent(context, RestoreSoundReceiver.class);
        restoreIntent.setAction("com.cylelia.silentum.action.RESTORE_SOUND");
        restoreIntent.getClass();
        // FLAG_NO_CREATE only looks up an existing PendingIntent, matched on request code, action
        // and component. The result is null when none is registered.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 4242, restoreIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (broadcast != null) {
            Object alarmService = context.getSystemService("alarm");
            alarmService.getClass();
            ((AlarmManager) alarmService).cancel(broadcast);
            broadcast.cancel();
        }
        // Removing the key marks the period as over for every reader of the preferences file.
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().remove("flutter.silentum_end_time_millis_utc").apply();
    }
}
