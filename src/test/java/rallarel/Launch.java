/*
 * Drives the real startup path once, from launch intent through splash to the main activity, and
 * prints what ends up on screen.
 */
package rallarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, as a launcher would: mvn -B test -Dtest=Launch.
 * Not named like a test, so the suite leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advancing the main looper 2000 ms lets the splash's delayed hand-off run, matching the
        // timing SplashActivityTest checks.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // If the splash started nothing, this intent is null and start fails.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("On screen: " + main.getClass().getName());
        System.out.println("JniShare.GetPackageName(): " + JniShare.GetPackageName());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component named in the intent is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
