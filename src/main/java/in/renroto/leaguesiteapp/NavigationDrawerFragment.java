/*
 * Shows a plain list of page titles and, when one is tapped, builds that page's fragment, swaps it
 * into the activity's R.id.container, sets the action bar title from the same string array and
 * closes the drawer. Position 10 starts the team registration activity instead of swapping pages.
 * The host activity calls setUp once the drawer exists. Until then mDrawerLayout stays null and
 * selection still works. On a fresh start the fragment shows About by itself from onCreate.
 */
package in.renroto.leaguesiteapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.renroto.leaguesiteapp.fragments.GenericLayoutFragment;
import in.renroto.leaguesiteapp.fragments.GroundBattingRecordsFragment;
import in.renroto.leaguesiteapp.fragments.GroundFieldingRecordsFragment;
import in.renroto.leaguesiteapp.fragments.NotificationsFragment;
import in.renroto.leaguesiteapp.fragments.WebViewFragment;
import in.renroto.leaguesiteapp.utils.Constants;
import in.renroto.teamregistrationlib.ui.activities.TRInitActivity;

/**
 * Lists the pages in the drawer and shows the chosen one in the activity's container.
 * Positions follow R.array.navigation_drawer_titles.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Both stay null until setUp runs; mFragmentContainerView is the drawer view passed to
	 * openDrawer, closeDrawer and isDrawerOpen.
	 */
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment never receives onOptionsItemSelected, so the home button could
		// not toggle the drawer.
		setHasOptionsMenu(true);
		// On recreation the fragment manager restores whichever page was showing; selecting again
		// here would reset it to About.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		// The list order is the position numbering that selectItem switches on.
		listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.navigation_drawer_titles)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return listView;
	}

	/**
	 * Joins this fragment to the drawer: the home button opens and closes it.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Shows the page at this position and closes the drawer. It works before setUp too.
	 */
	public void selectItem(int position) {
		// Position 0 and any value without its own case get the About layout.
		Fragment fragment;
		switch (position) {
			case 1:
				fragment = WebViewFragment.newInstance(Constants.URL_SCHEDULE, WebViewFragment.WEB_VIEW_OPEN_FOR_EMBED_CODE);
				break;
			case 2:
				fragment = WebViewFragment.newInstance(Constants.URL_RECORDS, WebViewFragment.WEB_VIEW_OPEN_FOR_EMBED_CODE);
				break;
			case 3:
				fragment = WebViewFragment.newInstance(Constants.URL_TEAMS, WebViewFragment.WEB_VIEW_OPEN_FOR_EMBED_CODE);
				break;
			case 4:
				fragment = newLayoutFragment(R.layout.fragment_sponsors);
				break;
			case 5:
				fragment = newLayoutFragment(R.layout.fragment_contact);
				break;
			case 6:
				fragment = newLayoutFragment(R.layout.fragment_win);
				break;
			case 7:
				fragment = new NotificationsFragment();
				break;
			case 8:
				fragment = new GroundBattingRecordsFragment();
				break;
			case 9:
				fragment = new GroundFieldingRecordsFragment();
				break;
			case 10:
				// A null fragment leaves the current page, title and menu as they are; only the
				// drawer closes.
				fragment = null;
				startActivity(new Intent(getActivity(), TRInitActivity.class));
				break;
			default:
				fragment = newLayoutFragment(R.layout.fragment_about);
				break;
		}
		// Only a built page changes the title and container; the cast below needs the host to be a
		// MainActivity, or it throws ClassCastException.
		if (fragment != null) {
			((MainActivity) getActivity()).setActionBarTitle(
					getResources().getStringArray(R.array.navigation_drawer_titles)[position]);
			// commit runs the replacement later on the main thread, so the new page's view does
			// not exist yet when selectItem returns.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment)
					.commit();
			// The action bar's items depend on the page (MainActivity.onCreateOptionsMenu).
			getActivity().supportInvalidateOptionsMenu();
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * The layout id travels in the arguments, which the framework keeps across recreation, so
	 * GenericLayoutFragment can inflate the same layout again.
	 */
	private static Fragment newLayoutFragment(int layoutResId) {
		Fragment fragment = new GenericLayoutFragment();
		Bundle args = new Bundle();
		args.putInt(Constants.DATA_KEY_LAYOUT_RES_ID, layoutResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other items, and the home button before setUp, fall through to the default handling.
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
				mDrawerLayout.closeDrawer(mFragmentContainerView);
			} else {
				mDrawerLayout.openDrawer(mFragmentContainerView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
