/*
 * Picks the first screen at launch. When TRApplication reports a current user, it shows the team
 * list; otherwise it shows the login form. Either one goes into the single container of
 * simple_fragment_layout. Each creation also sends a local sync-request broadcast, and the action
 * bar's Up arrow simply closes the activity.
 */
package in.renroto.teamregistrationlib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.TRApplication;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.ui.fragments.TRLoginFragment;
import in.renroto.teamregistrationlib.ui.fragments.TRTeamsListFragment;
import in.renroto.teamregistrationlib.utils.TRConstants;

/**
 * An activity that decides whether to show the login screen, or the team list screen.
 *
 */
public class TRInitActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_layout);
		// TRLoginFragment marks and saves the user as current after a successful login, which is
		// what steers later launches past the login form.
		TRUser currentUser = TRApplication.getInstance().getCurrentUser();
		Log.d(TRConstants.TAG, "TRInitActivity: currentUser: " + currentUser);
		// The fragment and title are chosen on every creation, but the fragment is only added on a
		// fresh start.
		Fragment whichFragment;
		if (currentUser != null) {
			whichFragment = new TRTeamsListFragment();
			setTitle(R.string.title_team_registration);
		}
		else {
			whichFragment = new TRLoginFragment();
			setTitle(R.string.title_login);
		}
		// Up is not routed to a parent activity; onOptionsItemSelected turns it into finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After a rotation the fragment manager restores the fragment it held.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.simplefragmentcontainer_container, whichFragment)
				.commit();
		}
		/* request a sync with the server.
		 */
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TRConstants.BROADCAST_SYNC_REQUEST));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // Closing returns to whatever activity lies below in the back stack.
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
}
