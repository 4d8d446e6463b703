// Stand-in for the analytics SDK, which no registry here serves: it records each event as a log line.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one instance per app ID; track only logs events, which the real SDK uploads.
 */
public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String appId;

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        ThinkingAnalyticsSDK instance = instances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId);
            instances.put(appId, instance);
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingAnalyticsSDK", appId + " " + eventName + " " + properties);
    }
}
