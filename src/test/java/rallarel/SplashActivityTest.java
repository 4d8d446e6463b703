/*
 * Checks that SplashActivity waits exactly 2000 ms on the main looper, then starts AppEntry with
 * the launch intent's extras and no animation, and finishes itself.
 */
package rallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void handsLaunchIntentToAppEntryAfter2000ms() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("level", 7);
        // Only create() runs here, so the delay must be set up in onCreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();

        // Nothing may start at 1999 ms; one more millisecond must trigger the hand-off.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppEntry.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("level", 0));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(splash.isFinishing());
    }
}
