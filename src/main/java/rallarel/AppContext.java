package rallarel;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest; holds the application context for static callers.
 */
public class AppContext extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
