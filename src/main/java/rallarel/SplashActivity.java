/*
 * Shows the splash layout, found by name at runtime, for two seconds. It then opens AppEntry with
 * a copy of the intent that launched it, without a transition animation, and finishes so the
 * splash does not stay on the back stack.
 */
package rallarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("splashscreen_layout", "layout", getPackageName()));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cloning passes the launch intent's action, data and extras on to AppEntry.
                final Intent intent = (Intent)getIntent().clone();
                intent.setClass(SplashActivity.this, AppEntry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the switch cancels it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
