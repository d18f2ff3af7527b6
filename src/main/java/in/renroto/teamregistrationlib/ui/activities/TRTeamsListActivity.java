package in.renroto.teamregistrationlib.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.ui.fragments.TRTeamsListFragment;

/**
 * An activity that shows the team list screen for an existing user who has already logged in.
 *
 */
public class TRTeamsListActivity extends ActionBarActivity {
	
	/**
	 * Unlike TRInitActivity, this shows the teams list without checking for a current user. The
	 * login screen opens it after saving one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_layout);
		setTitle(R.string.title_team_registration);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After a rotation the fragment manager restores the fragment it held.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.simplefragmentcontainer_container, new TRTeamsListFragment())
				.commit();
		}
	}

	/**
	 * Up finishes rather than navigating to a parent activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
}
