/*
 * Checks the app's notifications under Robolectric: a boot broadcast that schedules a repeating
 * reminder alarm, and push messages that ParseJsonReceiver turns into notifications. push hands
 * the JSON to onMessageReceived under the "itheorie" data key. posted waits for the one resulting
 * notification and checks that its channel exists. opened fires the notification's content intent
 * and returns the activity it started. Store pushes open MarketReceiverActivity, and the activity
 * that one starts next carries the market URI.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.MarketReceiverActivity;
import ch.swift.engine.receiver.ParseJsonReceiver;
import ch.swift.engine.receiver.ScheduledService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

/** The reminder after a boot, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * JUnit makes a new instance for each test, so these fields always refer to the fresh
     * application Robolectric sets up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void bootSchedulesTheReminderWhoseAlarmPostsANotificationOpeningHome() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run and schedule its alarm before the next
        // alarm is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Firing this first alarm must start ScheduledService, which the shadow application
        // records as the next started service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScheduledService.class.getName(), service.getComponent().getClassName());

        // The service is built and driven by hand from the recorded intent; startCommand passes
        // flags 0 and start id 1.
        Robolectric.buildService(ScheduledService.class, service).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> alarms.peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        // The reminder repeats every three days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
        assertEquals(3 * 24 * 60 * 60 * 1000L, reminder.getIntervalMs());
        alarms.fireAlarm(reminder);

        assertEquals(HomeActivity.class.getName(), opened(posted()).getComponent().getClassName());
    }

    @Test
    public void aPushOfTypeNotificationPostsOneOpeningHome() throws Exception {
        push("{\"type\":\"notification\",\"title\":\"New questions\",\"message\":\"Try them\"}");
        Notification notification = posted();
        assertEquals("New questions", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(HomeActivity.class.getName(), opened(notification).getComponent().getClassName());
    }

    @Test
    public void aPushOfTypeAppstoreLeadsToTheStorePageOfItsPackage() throws Exception {
        push("{\"type\":\"appstore\",\"packageid\":\"com.example.other\",\"title\":\"Other app\"}");
        MarketReceiverActivity market = AppRun.start(opened(posted()));
        Intent store = shadowOf(market).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", store.getDataString());
    }

    @Test
    public void anUpdatePushIsShownOnlyBelowTheInstalledVersionAndOpensTheAppsOwnStorePage() throws Exception {
        // The appversion value closes the JSON: with 1 no notification is posted, and with 2 one
        // is posted, so that number alone decides whether it is shown.
        String update = "{\"type\":\"update\",\"packageid\":\"com.nastylion.itheorie\",\"trackinglink\":\"https://example.org/t\",\"appversion\":";
        push(update + "1}");
        // Idling first means an empty list shows that nothing was posted, not that the work is
        // still queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        push(update + "2}");
        MarketReceiverActivity market = AppRun.start(opened(posted()));
        assertEquals("market://details?id=com.nastylion.itheorie", shadowOf(market).getNextStartedActivity().getDataString());
    }

    private void push(String json) {
        // A new receiver is set up for every push, so no state carries over from one message to
        // the next.
        ParseJsonReceiver receiver = Robolectric.setupService(ParseJsonReceiver.class);
        receiver.onMessageReceived(new RemoteMessage(Collections.singletonMap("itheorie", json)));
    }

    /** The one notification posted, which must be in a channel that exists (or Android drops it). */
    private Notification posted() {
        // A one-element array lets the lambda keep the list it last read, because a lambda can
        // only capture locals that are effectively final.
        List<Notification>[] all = new List[1];
        assertTrue(idleUntil(() -> !(all[0] = shadowOf(notifications).getAllNotifications()).isEmpty()));
        Notification notification = all[0].get(0);
        // The failure message names the channel id so a missing channel can be spotted.
        assertNotNull("channel " + notification.getChannelId(), notifications.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    private Intent opened(Notification notification) throws Exception {
        // Sending the PendingIntent and then idling lets the activity it starts be recorded before
        // it is read.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
