/*
 * Keeps pending local notifications in a private SharedPreferences file and checks it on an alarm
 * every 30 seconds, handing due entries to XGPushManager. addLocalNotification stores the
 * parameters with an absolute fireTime and arms an alarm 30 seconds ahead. Each matching broadcast
 * re-arms the alarm, then posts and deletes every stored entry whose fireTime has passed. A
 * notification therefore shows at the first check at or after its due time, and entries wait in
 * storage until then.
 */
package rallarel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKXGLocalNotificationAutoPushReceiver extends BroadcastReceiver {

    /**
     * Check interval in milliseconds, so 30 seconds.
     */
    private static final long BROADCASTINTERVAL = 30000;

    private static final String LOCALCACHE = "XGLocalNotificationCache";

    private static final String ACTIONFILTER = "PushXGLocalNotification";

    /**
     * 保存推送本地通知任务的本地存储文件,$notificationType 作为key, {@code addLocalNotification} 的param(附加 fireTime)作为value
     */
    private static SharedPreferences sp;

    /**
     * The first context passed fixes the cached instance for all later calls.
     */
    private static SharedPreferences getCache(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences(LOCALCACHE, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     *
     * @param context 上下文
     * @param param 本地通知Map,必须包含以下字段:
     *              {@code alertTime} 推送通知的时间,距离现在的秒数
     *              {@code notificationType} 通知类型,用于区分不同的消息,需要唯一,需为整数字符串
     *              {@code title} 通知标题
     *              {@code content} 通知内容
     */
    public static synchronized void addLocalNotification(Context context, Map<String, String> param) {
        long broadcastTime = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null != am) {
            Intent intent = new Intent(context, SDKXGLocalNotificationAutoPushReceiver.class);
            intent.setAction(ACTIONFILTER);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so
            // there is one chain of checks rather than one per notification.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // setExact fires only once, and onReceive schedules the next one. On older versions
            // setRepeating repeats by itself, which is why onReceive re-arms only on KITKAT and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, broadcastTime + BROADCASTINTERVAL, pi);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP, broadcastTime + BROADCASTINTERVAL,
                        BROADCASTINTERVAL, pi);
            }
        }

        try {
            // alertTime is in seconds from now and may be fractional: "90" gives broadcastTime +
            // 90000, and "1.5" adds 1500 ms.
            long fireTime = broadcastTime + (long) (Double.valueOf(param.get("alertTime")) * 1000.0);
            JSONObject obj = new JSONObject(param);
            obj.put("fireTime", fireTime);
            // Keyed by notificationType, so adding the same type again replaces the stored
            // notification.
            getCache(context).edit().putString(param.get("notificationType"), obj.toString()).apply();
        } catch (JSONException e) {
        }
    }

    public static synchronized void removeLocalNotification(Context context, String notificationType) {
        getCache(context).edit().remove(notificationType).apply();
    }

    private static synchronized Map<String, ?> getCachedLocalNotifications(Context context) {
        return getCache(context).getAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(ACTIONFILTER)) {
            return;
        }
        long broadcastTime = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null != am && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            am.setExact(AlarmManager.RTC_WAKEUP, broadcastTime + BROADCASTINTERVAL, pi);
        }

        Map<String, ?> localNotifications = getCachedLocalNotifications(context);
        if (null == localNotifications) return;
        // Every stored entry is examined on each check; values that are not strings are ignored.
        for (Map.Entry<String, ?> entry : localNotifications.entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject obj = new JSONObject((String)entry.getValue());
                long fireTime = obj.getLong("fireTime");
                // An entry that is not yet due stays stored. For example, one added at t with
                // alertTime 45 (fireTime t+45000) is skipped at the check near t+30000 and posted
                // at the one near t+60000.
                if (fireTime > broadcastTime) {
                    continue;
                }
                XGLocalMessage message = new XGLocalMessage();
                message.setType(1);
                message.setTitle(obj.getString("title"));
                message.setContent(obj.getString("content"));
                // Date, hour and minute are taken from fireTime in the device's default time zone,
                // using the formats yyyyMMdd, HH and mm.
                Date date = new Date(fireTime);
                message.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                message.setHour(new SimpleDateFormat("HH").format(date));
                message.setMin(new SimpleDateFormat("mm").format(date));
                message.setAction_type(1);
                String notificationType = entry.getKey();
                // The storage key doubles as the notification id.
                message.setNotificationId(Integer.valueOf(notificationType));
                XGPushManager.addLocalNotification(context, message);
                // An entry is removed only after being handed over. One whose JSON lacks title or
                // content stays stored and is parsed again on every check.
                removeLocalNotification(context, notificationType);
            } catch (JSONException je) {
                continue;
            }
        }
    }
}
