package in.renroto.teamregistrationlib.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.ui.fragments.TRPlayersListFragment;
import in.renroto.teamregistrationlib.utils.TRConstants;

/**
 * An activity that shows the players list screen for an existing team. This activity should always
 * be passed an Intent with team ID
 *
 */
public class TRPlayersListActivity extends ActionBarActivity {
	
	/**
	 * No title is set here, so the activity keeps its default label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Fragment playersListFragment = new TRPlayersListFragment();
		Bundle args = new Bundle();
		// The team_id extra is copied into the fragment arguments as is. When the Intent lacks it,
		// the fragment receives -1; no check is made here, unlike the players registration screen.
		args.putLong(TRConstants.KEY_TEAM_ID, getIntent().getLongExtra(TRConstants.KEY_TEAM_ID, -1));
		playersListFragment.setArguments(args);
		// After a rotation the fragment manager restores the fragment it held.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.simplefragmentcontainer_container, playersListFragment)
				.commit();
		}
	}
	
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
