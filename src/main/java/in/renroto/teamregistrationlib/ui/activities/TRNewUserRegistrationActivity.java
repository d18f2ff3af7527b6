/*
 * Hosts TRNewUserRegistrationFragment in the shared single-container layout, under the new-user
 * title, and closes itself when Up is pressed.
 */
package in.renroto.teamregistrationlib.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.ui.fragments.TRNewUserRegistrationFragment;

/**
 * An activity that shows the new user registration screen.
 *
 */
public class TRNewUserRegistrationActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_layout);
		setTitle(R.string.title_new_user_registration);
		// Up and a confirmed registration both end this activity, bringing back the login screen
		// that started it and was never finished.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After a rotation the fragment manager restores the fragment it held.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.simplefragmentcontainer_container, new TRNewUserRegistrationFragment())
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
