/*
 * Robolectric tests for SDKXGLocalNotificationAutoPushReceiver. Adding entries schedules a single
 * poll alarm, and firing that alarm's PendingIntent shows each due entry as a notification and
 * drops it from the receiver's SharedPreferences cache. Entries that are not yet due stay cached
 * and the poll is set again later. Alarms and notifications are read through Robolectric shadows
 * of the test application's services. Each test uses its own notification types, because the
 * static cache can carry entries from one test into the next.
 */
package rallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SDKXGLocalNotificationAutoPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));

    @Test
    public void pollingAlarmDeliversDueNotificationsAndKeepsLaterOnes() throws Exception {
        long start = System.currentTimeMillis();
        add("71", "0", "Now");
        add("72", "0.3", "Later");
        ScheduledAlarm alarm = onlyAlarm();
        // The poll falls 30 s after the add: no earlier than start plus 30000 ms and no later than
        // now plus 30000 ms.
        assertTrue(alarm.triggerAtTime >= start + 30000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30000);

        poll(alarm);
        // The notification id is the entry's notificationType, and the text is the content that
        // add derives from it.
        Notification now = shown.getNotification(71);
        assertEquals("Now", now.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("content 71", now.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shown.getNotification(72));
        assertFalse(cache().containsKey("71"));
        assertTrue(cache().containsKey("72"));
        // With 72 still cached, exactly one alarm remains, set later than the first.
        ScheduledAlarm again = onlyAlarm();
        assertTrue(again.triggerAtTime > alarm.triggerAtTime);

        // The entry added with alertTime "0.3" was not due right after the add, and 400 ms later
        // it must be.
        Thread.sleep(400);
        poll(again);
        assertEquals("Later", shown.getNotification(72).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(cache().containsKey("72"));
    }

    @Test
    public void removedNotificationIsNeverShown() throws Exception {
        add("81", "0", "Gone");
        SDKXGLocalNotificationAutoPushReceiver.removeLocalNotification(app, "81");
        poll(onlyAlarm());
        assertNull(shown.getNotification(81));
    }

    @Test
    public void otherActionsAndEntriesWithoutTitleAreLeftAlone() throws Exception {
        add("91", "0", "Due");
        add("92", "0", null);
        // An intent with another action must not deliver the due entry 91; only the poll alarm's
        // intent does.
        new SDKXGLocalNotificationAutoPushReceiver().onReceive(app, new Intent("Other"));
        assertNull(shown.getNotification(91));

        poll(onlyAlarm());
        assertEquals("Due", shown.getNotification(91).extras.getString(Notification.EXTRA_TITLE));
        // An entry added without a title is never shown and stays in the cache.
        assertNull(shown.getNotification(92));
        assertTrue(cache().containsKey("92"));
    }

    /**
     * A null title leaves the "title" key out of the map rather than storing null.
     */
    private void add(String type, String alertTime, String title) {
        Map<String, String> param = new HashMap<>();
        param.put("notificationType", type);
        param.put("alertTime", alertTime);
        param.put("content", "content " + type);
        if (title != null) {
            param.put("title", title);
        }
        SDKXGLocalNotificationAutoPushReceiver.addLocalNotification(app, param);
    }

    /**
     * Fails unless exactly one alarm is scheduled, and returns it.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private static void poll(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Idling the main looper runs what the send posted, so the receiver has acted before the
        // test makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The receiver's cache lives in a static field that outlives each test's application.
    private static Map<String, ?> cache() throws Exception {
        // getAll gives the cache as a map keyed by notification type, as the containsKey("71")
        // checks rely on.
        Field sp = SDKXGLocalNotificationAutoPushReceiver.class.getDeclaredField("sp");
        sp.setAccessible(true);
        return ((SharedPreferences) sp.get(null)).getAll();
    }
}
