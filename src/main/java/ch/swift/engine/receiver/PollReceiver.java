/*
 * Each broadcast it receives sets a one-shot, non-waking alarm that starts ScheduledService after
 * PERIOD, 5000 ms of elapsed realtime.
 */
package ch.swift.engine.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollReceiver extends BroadcastReceiver {
    private static final int PERIOD = 5000;

    static void scheduleAlarms(Context ctxt) {
        AlarmManager mgr=(AlarmManager)
                ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i=new Intent(ctxt, ScheduledService.class);
        // Reusing request code 0 with the same intent gives the same PendingIntent, so each new
        // alarm replaces the pending one.
        PendingIntent pi= PendingIntent.getService(ctxt, 0, i, PendingIntent.FLAG_IMMUTABLE);
        mgr.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime()+PERIOD,
                pi);
    }

    @Override
    public void onReceive(Context ctxt, Intent i) {
        scheduleAlarms(ctxt);
    }
}
