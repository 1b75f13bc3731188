/*
 * Posts a notification when a broadcast arrives, building it only from Intent extras whose keys
 * are the constants below. onReceive resolves the target activity class from its name and loads,
 * then deletes, an optional big-picture file from app storage. It then makes sure the notification
 * channel exists and wraps the target in an immutable PendingIntent that carries the caller's
 * bundle. Up to two action buttons are added through setActionButton; a button is skipped when its
 * class cannot be resolved. NotySender fills these same keys when it schedules or sends the
 * broadcast.
 */
package at.valtetia.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.FileInputStream;

public class NotyReceiver extends BroadcastReceiver {

    /**
     * Extra key for the notify tag. When this extra is absent, NOTIFICATION_TAG is used.
     */
    public static final String TAG = "tag";
    public static final String TAG_ID = "tagid";
    public static final String TAG_AUTO_CANCLE = "TAG_AUTO_CANCLE";

    public static final String TITLE = "TITLE";
    public static final String TEXT = "TEXT";

    public static final String TIME = "TIME";
    public static final String VIBRATE = "VIBRATE";
    public static final String SOUND = "SOUND";

    public static final String CLASS_NAME = "CLASS_NAME";

    public static final String BIG_IMAGE = "BIG_IMAGE";
    public static final String BIG_ICON = "BIG_ICON";
    public static final String SMALL_ICON = "SMALL_ICON";

    /**
     * Keys for the first action button: its extras bundle, target class name, label and icon
     * resource. The icon value also serves as that action's PendingIntent request code.
     */
    public static final String BUNDLE_1 = "BUNDLE_ACTION_1";
    public static final String CLASS_1 = "CLASS_1";
    public static final String TITLE_1 = "TITLE_1";
    public static final String ICON_1 = "ICON_1";

    public static final String BUNDLE_2 = "BUNDLE_ACTION_2";
    public static final String CLASS_2 = "CLASS_2";
    public static final String TITLE_2 = "TITLE_2";
    public static final String ICON_2 = "ICON_2";

    /**
     * INTENT_BUNDLE is the key under which the sender passes the caller's bundle.
     * INTENT_EXTRA_BUNDLE is the key under which that bundle is handed on to the opened activity.
     */
    public static final String INTENT_BUNDLE = "INTENT_BUNDLE";
    public static final String INTENT_EXTRA_BUNDLE = "INTENT_EXTRA_BUNDLE";
    /**
     * Put into each action's intent, always with the NOTIFICATION_TAG and NOTIFICATION_ID
     * constants.
     */
    public static final String INTENT_EXTRA_NOTIFICATION_TAG = "INTENT_EXTRA_NOTIFICATION_TAG";
    public static final String INTENT_EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID";

    /**
     * Fallback tag and id. NotificationManager identifies a notification by this pair, so a later
     * notify with the same pair replaces the earlier notification.
     */
    public static final String NOTIFICATION_TAG = "funnyslim";
    public static final int NOTIFICATION_ID = 10101;
    public static final int NOTIFICATION_REQUEST_CODE = 101011;

    /**
     * Key for the name of an app-private file that holds the big picture. The receiver deletes the
     * file after reading it.
     */
    public static final String BUNDLE_EXTRA_IMAGE_FILE_NAME = "BUNDLE_EXTRA_IMAGE_FILE_NAME";

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry extras. Without them getExtras() returns null and the next line
        // throws NullPointerException.
        Bundle extras = intent.getExtras();

        Bundle intentBundle = extras.getBundle(NotyReceiver.INTENT_BUNDLE);

        Log.e("NOTY", "BUNDLE AVAILABLE IN NOTYRECEIVER: " + (intentBundle != null));

        String tag = extras.getString(NotyReceiver.TAG);
        if (tag == null)
            tag = NOTIFICATION_TAG;

        // getInt returns 0 for a missing key, so an explicit id of 0 is treated as absent and
        // becomes 10101.
        int tagid = extras.getInt(NotyReceiver.TAG_ID);
        if (tagid == 0)
            tagid = NOTIFICATION_ID;


        String title = extras.getString(NotyReceiver.TITLE);
        String text = extras.getString(NotyReceiver.TEXT);

        // A missing TIME reads as 0, and that 0 is passed to setWhen unchanged.
        long time = extras.getLong(NotyReceiver.TIME);
        int smallIcon = extras.getInt(NotyReceiver.SMALL_ICON);
        int bigIcon = extras.getInt(NotyReceiver.BIG_ICON);

        String className = extras.getString(NotyReceiver.CLASS_NAME);
        boolean vibrate = extras.getBoolean(NotyReceiver.VIBRATE);
        String sound = extras.getString(NotyReceiver.SOUND);
        Class<?> cls = null;
        try {
            // When CLASS_NAME is missing, Class.forName(null) throws NullPointerException, which
            // the catch below also handles.
            cls = Class.forName(className);
        } catch (Exception e) {
            // A missing or unknown class name leaves nothing to open, so nothing is posted.
            e.printStackTrace();
            return;
        }


        Bitmap img = null;
        String imageFileName = extras.getString(NotyReceiver.BUNDLE_EXTRA_IMAGE_FILE_NAME);
        if (imageFileName != null) {
            // If opening or decoding throws, deleteFile is skipped and the notification is posted
            // without a picture. Otherwise the file is removed after this single read.
            try {
                FileInputStream tempStream = context.openFileInput(imageFileName);
                img = BitmapFactory.decodeStream(tempStream);
                tempStream.close();
                Log.e("NOTY", "BIG IMAGE FILE: " + imageFileName);

                // delete image
                context.deleteFile(imageFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Must run before notify so that, on Android 8 and later, the channel whose id is the
        // package name exists.
        initChannels(context);

        // create pending intent
        Intent targetIntent = new Intent(context, cls);
        // If the target activity is already in the task, the activities above it are cleared and
        // the existing instance receives this intent instead of a new instance being created.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        targetIntent.putExtra(NotyReceiver.INTENT_EXTRA_BUNDLE, intentBundle);
        // tagid is the request code, so different ids get separate PendingIntents. With the same
        // id, FLAG_UPDATE_CURRENT gives the earlier PendingIntent these new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                tagid, targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // Build the notification using NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, context.getPackageName());

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(smallIcon);

        builder.setWhen(time);
        builder.setAutoCancel(true);
        // Must match the channel id created in initChannels.
        builder.setChannelId(context.getPackageName());

        if (img != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(img);
            builder.setStyle(bigPictureStyle);
        } else {
            Log.i("NOTY", "No iamge available");
        }

        // Add largeIcon to notification
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                bigIcon);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        if (sound != null) {
            // The SOUND extra is parsed as a URI string exactly as given.
            Uri sound_Uri = Uri.parse(sound);
            builder.setSound(sound_Uri, AudioManager.STREAM_NOTIFICATION);
        }

        // Each call reads its own four keys. A slot whose class name is missing or unknown adds no
        // button.
        setActionButton(builder, context, extras, NotyReceiver.ICON_1, NotyReceiver.TITLE_1, NotyReceiver.CLASS_1, NotyReceiver.BUNDLE_1);
        setActionButton(builder, context, extras, NotyReceiver.ICON_2, NotyReceiver.TITLE_2, NotyReceiver.CLASS_2, NotyReceiver.BUNDLE_2);

        Notification noty = builder.build();

        if (vibrate)
            noty.defaults |= Notification.DEFAULT_VIBRATE; // add value so that the other defaults are kept

        // This assignment replaces every flag that build() set, leaving only FLAG_AUTO_CANCEL.
        noty.flags = Notification.FLAG_AUTO_CANCEL;

        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag,
                tagid, noty);
    }

    /**
     * Returns early below API 26, where channels do not exist. Otherwise it registers a
     * high-importance channel named "default" whose id is the package name. Repeating the call
     * with the same id creates no second channel.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                "default",
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Reads one button's icon, label and class name from the given keys and adds the action. Any
     * exception is printed, and the notification is then built without that button.
     */
    private void setActionButton(NotificationCompat.Builder builder, Context context, Bundle extras, String iconKey, String titleKey, String classKey, String bundleKey) {
        try {
            Class<?> cls = null;
            int iconAction = extras.getInt(iconKey);
            String titleAction = extras.getString(titleKey);
            String className = extras.getString(classKey);

            try {
                // A missing or unknown class name leaves cls null, which returns below without
                // adding a button.
                cls = Class.forName(className);

            } catch (Exception e) {

            }
            if (cls == null) {
                return;
            }

            Intent targetIntent = new Intent(context, cls);

            targetIntent.putExtra(NotyReceiver.INTENT_EXTRA_NOTIFICATION_TAG, NOTIFICATION_TAG);
            targetIntent.putExtra(NotyReceiver.INTENT_EXTRA_NOTIFICATION_ID, NOTIFICATION_ID);

            targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                if (extras.getBundle(bundleKey) != null)
                    targetIntent.putExtra(NotyReceiver.INTENT_EXTRA_BUNDLE,
                            extras.getBundle(bundleKey));
            } catch (Exception e) {

            }

            // The icon resource id is the request code, so two actions with the same icon and
            // target class share one PendingIntent. FLAG_UPDATE_CURRENT then gives that
            // PendingIntent the later action's extras.
            PendingIntent actionIntent = PendingIntent.getActivity(context,
                    iconAction, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(iconAction, titleAction, actionIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
