package in.renroto.teamregistrationlib.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.ui.fragments.TRRegisterPlayersFragment;
import in.renroto.teamregistrationlib.utils.TRConstants;

/**
 * An activity that shows the players registration screen for an existing team. This activity should always
 * be passed an Intent with team ID.
 *
 */
public class TRRegisterPlayersActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_layout);
		setTitle(R.string.title_register_players);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// -1 is the default when the Intent has no team_id. It is rejected before any fragment is
		// added, so the fragment always receives an id other than -1.
		long teamId = getIntent().getLongExtra(TRConstants.KEY_TEAM_ID, -1);
		if (teamId == -1) {
			throw new IllegalStateException("TRRegisterPlayersActivity launched without setting team_id");
		}
		Fragment fragment = new TRRegisterPlayersFragment();
		Bundle args = new Bundle();
		args.putLong(TRConstants.KEY_TEAM_ID, teamId);
		fragment.setArguments(args);
		// After a rotation the fragment manager restores the fragment it held.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.simplefragmentcontainer_container, fragment)
				.commit();
		}
	}
	
	/**
	 * Up finishes this activity rather than navigating to a parent.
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
