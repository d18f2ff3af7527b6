/*
 * Hosts one web view fragment for a URL passed in the launching intent, and shows or cancels a
 * long loading toast when the fragment asks through WebViewLoader. The intent must carry a
 * fragment identification extra; without it the activity logs an error and finishes. Any other
 * value, not only FRAGMENT_ID_WEBVIEW, opens the web view fragment.
 */
package in.renroto.leaguesiteapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import in.renroto.leaguesiteapp.fragments.WebViewFragment;
import in.renroto.leaguesiteapp.interfaces.WebViewLoader;
import in.renroto.leaguesiteapp.utils.Constants;

public class GenericFragmentHolderActivity extends AppCompatActivity
		implements WebViewLoader {

	private Toast mLoadingToast;

	public static final int FRAGMENT_ID_WEBVIEW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment_holder_activity);
		// One toast is kept so that cancel hides the same toast that show displayed.
		mLoadingToast = Toast.makeText(this, "Loading...", Toast.LENGTH_LONG);
		int fragmentIdentification = getIntent().getIntExtra(
				Constants.DATA_KEY_FRAGMENT_IDENTIFICATION, -1);

		// -1 is the default that getIntExtra returns when the extra is missing.
		if (fragmentIdentification == -1) {

			Log.e(Constants.TAG,
					"GenericFragmentHolderActivity: onCreate: called without setting DATA_KEY_FRAGMENT_IDENTIFICATION, finish.");
			finish();

		} else {

			// The fragment is built on every create, but it is only added below on a fresh start.
			Fragment frag = WebViewFragment.newInstance(
					getIntent().getStringExtra(Constants.DATA_KEY_URL), FRAGMENT_ID_WEBVIEW);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// After a rotation the fragment manager restores the fragment it held.
			if (savedInstanceState == null) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.genericfragmentholderactivity_container,
								frag)
						.commit();
			}

		}

	}

	@Override
	public void showLoading(boolean show) {
		if (show)
			mLoadingToast.show();
		else
			mLoadingToast.cancel();
	}

}
