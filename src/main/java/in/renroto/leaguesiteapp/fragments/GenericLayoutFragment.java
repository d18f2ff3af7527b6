/*
 * Inflates whatever layout id arrives in its arguments; for the about and contact layouts it also
 * names the analytics screen and the action bar title. The arguments must hold the layout id
 * before onCreate runs, and for those two layouts the host must be MainActivity, because onResume
 * casts to it. A screen view hit is sent on every create, using whatever screen name the tracker
 * last held when the layout is neither about nor contact.
 */
package in.renroto.leaguesiteapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.renroto.leaguesiteapp.LeagueApplication;
import in.renroto.leaguesiteapp.MainActivity;
import in.renroto.leaguesiteapp.R;
import in.renroto.leaguesiteapp.utils.Constants;

/**
 * Generic Fragment with just one job; show the layout with its id in layoutResId.
 */
public class GenericLayoutFragment extends Fragment {
    private int layoutResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null; when no id is stored, getInt returns 0.
        layoutResId = getArguments().getInt(Constants.DATA_KEY_LAYOUT_RES_ID);
        setHasOptionsMenu(true);

        if (layoutResId == R.layout.fragment_about) {
            Tracker tracker = ((LeagueApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(getString(R.string.nav_title_about));
        } else if (layoutResId == R.layout.fragment_contact) {
            Tracker tracker = ((LeagueApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(getString(R.string.nav_title_contact));
        }

        // Send a screen view.
        Tracker tracker = ((LeagueApplication) getActivity().getApplication())
                .getDefaultTracker();
        // The same default tracker is used, so the hit carries the screen name set above.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(layoutResId, container, false);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is shown again each time this page comes back to
        // the front.
        if (layoutResId == R.layout.fragment_about) {
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.nav_title_about));
        } else if (layoutResId == R.layout.fragment_contact) {
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.nav_title_contact));
        }
    }
}
