package in.renroto.teamregistrationlib.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.ui.fragments.TRRegisterTeamFragment;
import in.renroto.teamregistrationlib.utils.TRConstants;

/**
 * An activity that shows the team registration screen. The team ID from the launching Intent
 * (or -1 if none was set) is passed on to the fragment.
 *
 */
public class TRRegisterTeamActivity extends ActionBarActivity {
	
	/**
	 * The title is the same whether or not a team_id was given.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_layout);
		setTitle(R.string.title_register_team);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Fragment fragment = new TRRegisterTeamFragment();
		Bundle args = new Bundle();
		// No check is made: a missing team_id reaches the fragment as -1, as the class comment
		// states.
		args.putLong(TRConstants.KEY_TEAM_ID, getIntent().getLongExtra(TRConstants.KEY_TEAM_ID, -1));
		fragment.setArguments(args);
		// After a rotation the fragment manager restores the fragment it held.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.simplefragmentcontainer_container, fragment)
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
