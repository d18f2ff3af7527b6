/*
 * Main screen where a navigation drawer fragment switches pages inside a container, and the action
 * bar and options menu follow the page that is shown. Crashlytics starts before the layout is
 * inflated. A launch from a push notification carrying the Parse data extra jumps to the contact
 * page. Pages can set the title, show or cancel a shared loading toast, or show a dialog when
 * stats fail to load. Share and Refresh are passed on to a ground records page.
 */
package in.renroto.leaguesiteapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.renroto.leaguesiteapp.interfaces.GroundRecordFragmentBehaviour;
import in.renroto.leaguesiteapp.interfaces.WebViewLoader;
import in.renroto.leaguesiteapp.notifications.CustomParsePushBroadcastReceiver;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity
		implements WebViewLoader {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	private Toast mLoadingToast;

	/**
	 * Drawer item positions passed to selectItem.
	 */
	private static final int NAV_PAGE_ABOUT = 0;
	private static final int NAV_PAGE_SCHEDULE = 1;
	private static final int NAV_PAGE_RECORDS = 2;
	private static final int NAV_PAGE_TEAMS = 3;
	private static final int NAV_PAGE_SPONSORS = 4;
	private static final int NAV_PAGE_CONTACT = 5;
	private static final int NAV_PAGE_WIN = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// A notification launch carries the Parse data extra and opens the contact page; this
		// selection happens before setUp is called below.
		if (getIntent().getStringExtra(CustomParsePushBroadcastReceiver.PARSE_DATA_KEY) != null) {
			mNavigationDrawerFragment.selectItem(NAV_PAGE_CONTACT);
		}

		// The activity's own title is read here and shown by restoreActionBar.
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// A single toast is reused so that showLoading(false) cancels the same toast that
		// showLoading(true) displayed.
		mLoadingToast = Toast.makeText(this,"Loading...",Toast.LENGTH_LONG);

		restoreActionBar();

	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);

		// The up indicator is replaced with the menu icon, so the home button reads as the drawer
		// toggle.
		actionBar.setHomeAsUpIndicator(R.drawable.menu);
	}

	/**
	 * Share and Refresh are offered only while a ground records page is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Asks the page in the container, not the drawer, so the menu depends on which page is
		// showing.
		if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroundRecordFragmentBehaviour) {
			getMenuInflater().inflate(R.menu.ground_records, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only a ground records page handles Share and Refresh; any other item, or any other page,
		// goes to the default handling.
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
		if (page instanceof GroundRecordFragmentBehaviour) {
			GroundRecordFragmentBehaviour records = (GroundRecordFragmentBehaviour) page;
			if (item.getItemId() == R.id.action_share) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The page builds the plain text that is shared, and the chooser lets the user
				// pick the app that receives it.
				shareIntent.putExtra(Intent.EXTRA_TEXT, records.getShareData(this));
				startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
				return true;
			} else if (item.getItemId() == R.id.action_refresh) {
				records.refreshData(this);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void showLoading(boolean show) {
		if(show)
			mLoadingToast.show();
		else
			mLoadingToast.cancel();
	}

	/**
	 * Plain alert with only an OK button; dismissing it does nothing else.
	 */
	public void showStatsFetchFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.problem);
		builder.setMessage(R.string.ground_records_dialog_fetch_stats_failed);
		builder.setNegativeButton(android.R.string.ok, null);
		builder.show();
	}

}
