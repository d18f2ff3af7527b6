package in.renroto.leaguesiteapp;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import in.renroto.teamregistrationlib.TRApplication;

/**
 * The app's Application: the team registration library's, plus push and Analytics.
 */
public class LeagueApplication extends TRApplication {

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Reads the application id and client key from the manifest's meta-data.
		Parse.initialize(this);
	}

	/**
	 * The one Tracker every screen sends its views through, made on first use.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}
}
