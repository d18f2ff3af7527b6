package in.renroto.leaguesiteapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParseTestHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's application as the device would run it, with the manifest's permissions granted,
 * Analytics in dry run, and the process-wide state of Parse and LocalBroadcastManager reset after
 * each test.
 */
public class TestLeagueApplication extends LeagueApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(this).setDryRun(true);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseTestHelper.reset();
        // The support library keeps one LocalBroadcastManager per process; each test's
        // application registers its own sync receiver, so the next test starts with a new one.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
