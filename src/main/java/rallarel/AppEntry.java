package rallarel;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's main activity, started by SplashActivity; once created it is JniShare.activity.
 */
public class AppEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JniShare.activity = this;
    }
}
