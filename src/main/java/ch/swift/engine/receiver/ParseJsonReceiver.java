/*
 * Handles Firebase data messages whose "itheorie" entry holds a JSON notification, and dispatches
 * it by type. onMessageReceived passes the data map to onPushReceive, which parses the entry with
 * Gson into a ParseCustomNotification and hands it to handleCustomNotification. Three of the four
 * types first ask PackageManager whether the target package is installed, then either stop or
 * build a bundle with packageID and an optional tracking link for MarketReceiverActivity. The
 * "notification" type opens HomeActivity instead. Most types post through NotySender, but one
 * starts the activity directly.
 */
package ch.swift.engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;

import at.valtetia.common.notification.NotySender;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.MarketReceiverActivity;
import ch.swift.engine.model.parse.ParseResult;
import ch.swift.engine.model.parse.ParseResult.ParseCustomNotification;
import ch.swift.engine.utility.Config;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.nastylion.itheorie.R;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class ParseJsonReceiver extends FirebaseMessagingService {

	public static final String BUNDLE_EXTRA_PUSH_NOTIFICATION = "BUNDLE_EXTRA_PUSH_NOTIFICATION";

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour. It is the exclusive bound of the random delay in
	 * startAppStoreNotification, so the added delay ranges from 0 to 3,599,999 ms.
	 */
	public static final int RUNDOM_DELAY_OF_SHOWING_NOTIFICATION = 1000 * 60
			* 60;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		onPushReceive(remoteMessage.getData());
	}

	/**
	 * Gson returns null for a missing entry, so such a push shows nothing. Malformed JSON or a
	 * non-String value throws inside the try and is only printed.
	 */
	protected void onPushReceive(Map data) {

		if (data == null) {
			if (isDebug()) {
				Log.e("DEBUG", "Push contains no extra");
			}
			return;
		}
		// the data carries the notification as JSON under the name of ParseResult's field
		try {
			ParseResult result = new ParseResult();
			result.setItheorie(new Gson().fromJson((String) data.get("itheorie"), ParseCustomNotification.class));
			if (isDebug()) {
				Log.i("DEBUG", "Push received: " + result);
			}
			if (result.getItheorie() != null) {
				handleCustomNotification(this, result.getItheorie());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleCustomNotification(Context context,
										  ParseResult.ParseCustomNotification custom) {
		// The type is matched without regard to case, and a null or unknown type is dropped
		// without any notice.
		if (custom.getType() != null) {
			// Check for application store notification / Show play store if app not installed
			if (custom.getType().equalsIgnoreCase("appstore")) {
				startAppStoreNotification(context, custom);
			} else if (custom.getType().equalsIgnoreCase("appbitch")) {
				startAppStoreBitchNotification(context, custom);
			} else if (custom.getType().equalsIgnoreCase("update")) {
				startAppUpdateNotification(context, custom);
			// Show standard notification
			} else if (custom.getType().equalsIgnoreCase("notification")) {
				startNotification(context, custom);
			}
		}
	}

	private void startAppStoreBitchNotification(Context context,
                                                ParseCustomNotification custom) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed. The
			// empty catch below turns any lookup failure into going on to open the store activity.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(custom.getPackageid(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (isDebug()) {
					Log.i("DEBUG",
							"Application already installed: "
									+ custom.getPackageid());
				}
				return;
			}
		} catch (Exception ex) {
		}
		try {
			Bundle bundle = new Bundle();
			bundle.putString("packageID", custom.getPackageid());
			if (custom.getTrackinglink() != null) {
				bundle.putString("BUNDLE_TACKING_LINK",
						custom.getTrackinglink());
			}
			Intent intent = new Intent(context,
					MarketReceiverActivity.class);
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, otherwise
			// startActivity throws. Here the store screen opens at once, with no notification in
			// between.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The bundle is nested under AlarmReceiver.INTENT_EXTRA_BUNDLE rather than put as
			// top-level extras.
			intent.putExtra(AlarmReceiver.INTENT_EXTRA_BUNDLE, bundle);
			context.startActivity(intent);

			if (isDebug()) {
				Log.i("DEBUG", "Open App direct: " + custom.getPackageid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startNotification(Context context, ParseCustomNotification custom) {
		try {
			if (isDebug()) {
				Log.i("DEBUG", "SHOW NOTY STANDARD startNotification: "
						+ custom.getTitle());
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean(BUNDLE_EXTRA_PUSH_NOTIFICATION, true);
			NotySender notySender = new NotySender(context, custom.getTitle(),
					custom.getMessage(), HomeActivity.class, bundle,
					R.drawable.ic_favourite_full);
			notySender.setBigIcon(R.drawable.ic_launcher);
			// Vibrate and sound are nullable Booleans. Null counts as off, and the null check
			// keeps unboxing from throwing.
			if (custom.getVibrate() != null && custom.getVibrate()) {
				notySender.setVibrate(true);
			}
			if (custom.getSound() != null && custom.getSound()) {
				notySender.setSound(RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION).toString());
			}
			long currentTime = System.currentTimeMillis();
			// A time from the push replaces the current time as the schedule time; without one,
			// the notification is stamped now.
			if (custom.getTime() != null) {
				currentTime = custom.getTime();
			}
			notySender.setAutoCancle(true);
			notySender.setScheduleTime(currentTime);
			notySender.sendNotificationImediately();
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	private void startAppUpdateNotification(Context context,
                                            ParseCustomNotification custom) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(custom.getPackageid(),
							PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (isDebug()) {
					Log.i("DEBUG", "Check version for installed app: "
							+ custom.getPackageid() + " V:"
							+ custom.getAppversion() + " InstalledV:"
							+ packageInfo.versionCode);
				}
				if (custom.getAppversion() == null) {
					return;
				}
				// Notifies only when the installed versionCode is lower than the pushed version.
				// For example, installed 12 with pushed 15 posts the update notification, while
				// installed 15 or higher returns. If the package is missing, getPackageInfo
				// throws, the catch prints it, and the notification is posted anyway.
				if (packageInfo.versionCode >= custom.getAppversion()) {
					if (packageInfo != null) {
						if (isDebug()) {
							Log.i("DEBUG",
									"Application version already installed: "
											+ custom.getPackageid()
											+ " Version:"
											+ custom.getAppversion());
						}
						return;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (isDebug()) {
				Log.i("DEBUG", "SHOW NOTY: Application is not installed: "
						+ custom.getPackageid());
			}

			Bundle bundle = new Bundle();
			// BUNDLE_SHOW_APP_UPDATE sets this bundle apart from the store type's, which carries
			// only packageID and the tracking link.
			bundle.putBoolean("BUNDLE_SHOW_APP_UPDATE",
					true);
			bundle.putString("packageID", custom.getPackageid());
			if (custom.getTrackinglink() != null) {
				bundle.putString("BUNDLE_TACKING_LINK",
						custom.getTrackinglink());
			}
			NotySender notySender = new NotySender(context, custom.getTitle(),
					custom.getMessage(), MarketReceiverActivity.class, bundle,
					R.drawable.ic_favourite_full);
			notySender.setBigIcon(R.drawable.ic_launcher);
			if (custom.getVibrate() != null && custom.getVibrate()) {
				notySender.setVibrate(true);
			}
			if (custom.getSound() != null && custom.getSound()) {
				notySender.setSound(RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION).toString());
			}
			long currentTime = System.currentTimeMillis();
			if (custom.getTime() != null) {
				currentTime = custom.getTime();
			}
			notySender.setAutoCancle(true);
			notySender.setScheduleTime(currentTime);
			notySender.sendNotificationImediately();
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	private void startAppStoreNotification(Context context,
                                           ParseCustomNotification custom) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(custom.getPackageid(),
							PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (isDebug()) {
					Log.i("DEBUG",
							"Application already installed: "
									+ custom.getPackageid());
				}
				return;
			}
		} catch (Exception ex) {
		}
		try {

			if (isDebug()) {
				Log.i("DEBUG", "SHOW NOTY: Application is not installed: "
						+ custom.getPackageid());
			}

			Bundle bundle = new Bundle();
			bundle.putString("packageID", custom.getPackageid());
			if (custom.getTrackinglink() != null) {
				bundle.putString("BUNDLE_TACKING_LINK",
						custom.getTrackinglink());
			}
			NotySender notySender = new NotySender(context, custom.getTitle(),
					custom.getMessage(), MarketReceiverActivity.class, bundle,
					R.drawable.ic_notification_google_play_store);
			// Store pushes use Play Store icons instead of the app icons used by the other types.
			notySender.setBigIcon(R.drawable.ic_notification_play_store_big);
			if (custom.getVibrate() != null && custom.getVibrate()) {
				notySender.setVibrate(true);
			}
			if (custom.getSound() != null && custom.getSound()) {
				notySender.setSound(RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION).toString());
			}
			long currentTime = System.currentTimeMillis();
			if (custom.getTime() != null) {
				currentTime = custom.getTime();
			}

			// Delay the notification by a random amount of up to one hour
			if (!isDebug()) {
				Random numberGenerator = new Random();
				int random = numberGenerator
						.nextInt(RUNDOM_DELAY_OF_SHOWING_NOTIFICATION);
				currentTime += random;

				if (isDebug()) {
					Date d = new Date(currentTime);
					Log.i("DEBUG", "SHOW App store notificaton on: " + d);
				}
			}
			notySender.setAutoCancle(true);
			notySender.setScheduleTime(currentTime);
			notySender.sendNotificationImediately();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the shared Config singleton's logging flag on each call. Besides gating logs, it
	 * disables the store delay in startAppStoreNotification.
	 */
	public boolean isDebug() {
		return Config.getInstance().getIsLogging();
	}


}
