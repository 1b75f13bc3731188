/*
 * Turns a broadcast carrying the daily-report command into a reminder notification that opens
 * HomeActivity. onReceive reads the COMMAND, FORCE, TITLE and IMAGE_LINK extras and passes them to
 * doNotification. doNotification picks one of three paths depending on which of title and image
 * link are present. When a link is given, the picture is fetched over HTTP on a new thread before
 * scheduleNotification posts it through NotySender. The Config logging flag read by isDebug only
 * gates log output here.
 */
package ch.swift.engine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import at.valtetia.common.notification.NotySender;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String BUNDLE_EXTRA_DAILY_NOTIFICATION = "BUNDLE_EXTRA_DAILY_NOTIFICATION";
	
	public static final String BUNDLE_EXTRA_IMAGE_ITEM = "BUNDLE_EXTRA_IMAGE_ITEM";
	
	public static final String COMMAND = "COMMAND";
	public static final String FORCE = "FORCE";
	
	public static final String IMAGE_LINK = "IMAGE_LINK";
	public static final String TITLE = "TITLE";
	
	public static final String COMMAND_DAILY_REPORT = "COMMAND_DAILY_REPORT";
	public static final String INTENT_EXTRA_BUNDLE = "INTENT_EXTRA_BUNDLE";

	/**
	 * Both null posts the default reminder, and a title alone posts at once on the caller's
	 * thread. Any image link, even with a null title, goes through the download thread, and a
	 * failed download still posts the notification without a picture.
	 */
	public static void doNotification(final Context context, final boolean force, final String title, final String imageLink){
		if (isDebug()) Log.i("DEBUG", "doNotification force: " + force + " title: " + title + " image: " + imageLink);
		if (title == null && imageLink == null) {
			scheduleDefaultNotification(context);
		} else if (imageLink == null) {
			scheduleNotification(null, context, force, title);
		} else {
			// the image is loaded off the main thread, which may not use the network
			new Thread(() -> scheduleNotification(getBitmapFromURL(imageLink), context, force, title)).start();
		}
	}
	
	/**
	 * Any exception, such as a malformed URL or a network error, yields null. A body that is not
	 * an image also gives null from BitmapFactory, so callers must accept null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (Exception e) {
	        return null;
	    }
	}
	
	/**
	 * Posts the reminder at once through NotySender; it opens HomeActivity. A null title falls
	 * back to the app name, a null bitmap to a notification without a big picture.
	 */
	private static void scheduleNotification(Bitmap bitmap, Context context, boolean force, String title){
		Bundle bundle = new Bundle();
		bundle.putBoolean(BUNDLE_EXTRA_DAILY_NOTIFICATION, true);
		NotySender notySender = new NotySender(context, title != null ? title : context.getString(R.string.app_name),
				context.getString(R.string.notification_reminder_text), HomeActivity.class, bundle,
				R.drawable.ic_favourite_full);
		notySender.setBigIcon(R.drawable.ic_launcher);
		if (bitmap != null) {
			notySender.setBigBitmap(bitmap);
		}
		notySender.setAutoCancle(true);
		notySender.setScheduleTime(System.currentTimeMillis());
		notySender.sendNotificationImediately();
	}
	
	/**
	 * Same as doNotification with no title and no image: the app name becomes the title and there
	 * is no big picture.
	 */
	public static void scheduleDefaultNotification(Context context){
		scheduleNotification(null, context, false, null);
	}
	
	public static boolean isDebug(){
		return Config.getInstance().getIsLogging(); 
	}
	
	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras, or with a command other than COMMAND_DAILY_REPORT, are ignored.
		// FORCE defaults to false when absent, which matches ScheduledService, since it only puts
		// FORCE when true.
		Bundle extras = intent.getExtras();
		if (extras != null){
			String command = extras.getString(COMMAND);
			boolean force = extras.getBoolean(FORCE, false);
			String title = extras.getString(TITLE);
			String imageLink = extras.getString(IMAGE_LINK);
			if (command != null){
				if (command.equals(COMMAND_DAILY_REPORT)){
					doNotification(context, force, title, imageLink);
				}
			} 
		}
	}
}
