package scheduler;

import com.cylelia.silentum.RestoreSoundReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class SilenceScheduler {
    private SilenceScheduler() {
    }

    /**
     * Sets the wall-clock alarm that restores sound at endTimeMillis. Request code, action and
     * component are the ones the callers cancel with, and FLAG_UPDATE_CURRENT lets a new schedule
     * replace the old one.
     */
    public static void scheduleRestore(Context context, long endTimeMillis) {
        Intent intent = new Intent(context, RestoreSoundReceiver.class);
        intent.setAction("com.cylelia.silentum.action.RESTORE_SOUND");
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 4242, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires in Doze too; exact only where the app may schedule exact alarms.
        if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endTimeMillis, broadcast);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endTimeMillis, broadcast);
        }
    }
}
