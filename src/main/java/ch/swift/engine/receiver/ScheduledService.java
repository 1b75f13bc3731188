/*
 * Runs on an IntentService worker thread and registers the repeating alarm that fires
 * AlarmReceiver with COMMAND_DAILY_REPORT. startDailyNotification sets a wakeup alarm that starts
 * now and repeats every getNextPushDelay milliseconds.
 */
package ch.swift.engine.receiver;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class ScheduledService extends IntentService {
    public final static long NOTIFICATION_INTERVAL = 1000 * 60 * 60 * 24;
    public static final int NOTIFICATION_INTERVAL_FORCE_PUSH = 1000 * 60 * 15;

    public static void startDailyNotification(Context context, boolean force) {
        // Obtain a reference to the system's AlarmManager.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Configure the Intent and Action.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setType("AlarmReceiver");
        intent.putExtra(AlarmReceiver.COMMAND, AlarmReceiver.COMMAND_DAILY_REPORT);
        if (force) {
            intent.putExtra(AlarmReceiver.FORCE, force);
        }
        // Configure the pending Intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | PendingIntent.FLAG_IMMUTABLE);

        // Set the frequency of the alarm.
        am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), getNextPushDelay(), pi);
    }

    public ScheduledService() {
        super("ScheduledService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            Log.i("DEBUG", "AlarmManager.registerAlarms: reason = ACTION_BOOT_COMPLETED");
            startDailyNotification(getApplicationContext(), false);
    }

    public static long getNextPushDelay() {
        return NOTIFICATION_INTERVAL * 3;
    }
}
