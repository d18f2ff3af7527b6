package in.renroto.leaguesiteapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParseTestHelper;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's application as the device would run it, with the manifest's permissions granted,
 * Analytics in dry run and Parse reset after each test.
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
    }
}
