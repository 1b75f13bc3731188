/*
 * Collects notification settings into one broadcast Intent addressed to NotyReceiver, then
 * delivers it either at once or through AlarmManager at a given time. The constructor stores the
 * title, text, small icon, activity class name and an optional bundle. Each setter adds further
 * extras to that same Intent. Setters therefore take effect only if they are called before
 * getPendingIntent, sendNotification or sendNotificationImediately.
 */
package at.valtetia.common.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

public class NotySender {

    private Context mContext;

    private AlarmManager mAlarmManager;
    /**
     * Each setter writes into this one Intent, which carries every extra NotyReceiver reads.
     */
    private Intent mSenderIntent;

    public NotySender(final Context context, final String title,
                      final String text, final Class<?> cls, final Bundle bundle, final int smallIcon) {
        this.mContext = context;
        this.mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        mSenderIntent = this.getSenderContentAsIntent(title, text, bundle, smallIcon, cls);
        mSenderIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The type takes part in Intent matching, so it affects which PendingIntents the system
        // treats as the same.
        mSenderIntent.setType("NotySender");
    }

    private Intent getSenderContentAsIntent(final String title, final String text,
                                            final Bundle bundle, final int smallIcon, final Class<?> cls) {

        Intent alarmIntent = new Intent(mContext, NotyReceiver.class);

        alarmIntent.putExtra(NotyReceiver.TITLE, title);
        alarmIntent.putExtra(NotyReceiver.TEXT, text);
        if (bundle != null)
            alarmIntent.putExtra(NotyReceiver.INTENT_BUNDLE, bundle);

        alarmIntent.putExtra(NotyReceiver.SMALL_ICON, smallIcon);

        // cls must not be null; its name is resolved again with Class.forName in NotyReceiver.
        alarmIntent.putExtra(NotyReceiver.CLASS_NAME, cls.getName());

        return alarmIntent;
    }

    /* SETTERS */
    public void setBigIcon(int bigIcon) {
        mSenderIntent.putExtra(NotyReceiver.BIG_ICON, bigIcon);
    }

    public void setScheduleTime(long millis) {
        mSenderIntent.putExtra(NotyReceiver.TIME, millis);
    }

    public void setVibrate(boolean doVibrate) {
        mSenderIntent.putExtra(NotyReceiver.VIBRATE, doVibrate);
    }

    public void setSound(String uri_sound) {
        mSenderIntent.putExtra(NotyReceiver.SOUND, uri_sound);
    }

    /**
     * cls1 must not be null, because getName() is called on it. NotyReceiver uses the icon as this
     * action's request code. setActionButton2 follows the same rules.
     */
    public void setActionButton1(int iconAction, String titleAction, Class<?> cls1, Bundle bundle) {
        mSenderIntent.putExtra(NotyReceiver.BUNDLE_1, bundle);
        mSenderIntent.putExtra(NotyReceiver.CLASS_1, cls1.getName());
        mSenderIntent.putExtra(NotyReceiver.TITLE_1, titleAction);
        mSenderIntent.putExtra(NotyReceiver.ICON_1, iconAction);
    }

    public void setActionButton2(int iconAction, String titleAction, Class<?> cls2, Bundle bundle) {
        mSenderIntent.putExtra(NotyReceiver.BUNDLE_2, bundle);
        mSenderIntent.putExtra(NotyReceiver.CLASS_2, cls2.getName());
        mSenderIntent.putExtra(NotyReceiver.TITLE_2, titleAction);
        mSenderIntent.putExtra(NotyReceiver.ICON_2, iconAction);
    }

    /**
     * Writes the bitmap as PNG to a private file named with the current millis plus "_noty.png",
     * then recycles the bitmap, so the caller must not use img afterwards. Only the file name goes
     * into the Intent, and NotyReceiver reads and deletes that file. The name is returned even if
     * writing failed.
     */
    public String setBigBitmap(Bitmap img) {

        String name = String.valueOf(System.currentTimeMillis()) + "_noty.png";
        try {
            FileOutputStream outStream = mContext.openFileOutput(name, Context.MODE_PRIVATE);
            img.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
            img.recycle();
            mSenderIntent.putExtra(NotyReceiver.BUNDLE_EXTRA_IMAGE_FILE_NAME, name);
            Log.e("NOTY", "scheduleNotification with image: " + (img != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public PendingIntent getPendingIntent(int requestCode) {
        // An id set with setId overrides the argument. For example, after setId(7),
        // getPendingIntent(0) uses 7. A later schedule with the same id therefore updates the
        // earlier PendingIntent.
        requestCode = mSenderIntent.getIntExtra(NotyReceiver.TAG_ID, requestCode);
        return PendingIntent.getBroadcast(mContext, requestCode, mSenderIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The request code is 0 unless setId was called. RTC fires at this wall-clock time without
     * waking the device. The time shown in the notification comes from setScheduleTime, not from
     * here.
     */
    public void sendNotification(long time) {
        int requestCode = 0;
        PendingIntent pendingIntent = this.getPendingIntent(requestCode);
        mAlarmManager.set(AlarmManager.RTC, time, pendingIntent);

    }

    /**
     * Broadcasts the Intent as it is now, with no AlarmManager or PendingIntent.
     */
    public void sendNotificationImediately() {
        mContext.sendBroadcast(mSenderIntent);
    }


    /**
     * NotyReceiver uses this as the notify tag and falls back to NOTIFICATION_TAG when it is
     * unset.
     */
    public void setTag(String tag) {
        mSenderIntent.putExtra(NotyReceiver.TAG, tag);
    }

    /**
     * Also the request code for getPendingIntent and for the content PendingIntent in
     * NotyReceiver. An id of 0 is treated there as unset.
     */
    public void setId(int tagid) {
        mSenderIntent.putExtra(NotyReceiver.TAG_ID, tagid);
    }

    public void setAutoCancle(boolean autoCancel) {
        mSenderIntent.putExtra(NotyReceiver.TAG_AUTO_CANCLE, autoCancel);
    }
}
