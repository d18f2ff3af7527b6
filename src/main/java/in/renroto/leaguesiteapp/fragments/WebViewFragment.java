/*
 * Shows a league site page in a WebView, built from a base URL and an open mode passed as fragment
 * arguments. newInstance stores both values, and onCreate reads them back, sets the analytics
 * screen and loads three parallel league arrays. onCreateView configures the WebView and loads the
 * page for the league position saved in default shared preferences. In embed mode, the options
 * menu adds a league button whose dialog saves a new position and reloads through
 * loadUrlForSelectedLeague. The share action builds one send intent per matching app from the
 * current URL, or from the store link if the load failed.
 */
package in.renroto.leaguesiteapp.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.renroto.leaguesiteapp.LeagueApplication;
import in.renroto.leaguesiteapp.MainActivity;
import in.renroto.leaguesiteapp.R;
import in.renroto.leaguesiteapp.interfaces.SpinnerDialogInterface;
import in.renroto.leaguesiteapp.interfaces.WebViewLoader;
import in.renroto.leaguesiteapp.ui.CustomDialog;
import in.renroto.leaguesiteapp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class WebViewFragment extends Fragment {

    /**
     * Bundle key for the base URL; the mode is stored under Constants.DATA_KEY_WEB_VIEW_FROM.
     */
    private static final String ARG_URL = "url";
    /**
     * Open modes. Only WEB_VIEW_OPEN_FOR_EMBED_CODE is compared in this class; any other value
     * loads the base URL unchanged and hides the league label and menu.
     */
    public static final int WEB_VIEW_OPEN_FROM_NOTIFICATION = 1;
    public static final int WEB_VIEW_OPEN_FOR_EMBED_CODE = 2;

    private String mBaseUrl;
    private int mWebviewOpenFrom;

    private WebView mWebView;
    /**
     * These three arrays are indexed by the same league position, so they must have equal length
     * and the stored position must be a valid index into all of them.
     */
    private String[] mLeagueNames;
    private String[] mLeagueIds;
    private String[] mLeagueEmbedCodes;
    private TextView mLeagueNameTV;
    /**
     * Set in onReceivedError and cleared at the start of every loadUrlForSelectedLeague;
     * onShareClick reads it to switch to the store link text.
     */
    private boolean mHasWebviewLoadError = false;

    public static WebViewFragment newInstance(String url, int webviewOpenFrom) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(Constants.DATA_KEY_WEB_VIEW_FROM, webviewOpenFrom);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mode stays 0, so the page is treated as a non-embed page.
        if (getArguments() != null) {
            mBaseUrl = getArguments().getString(ARG_URL);
            mWebviewOpenFrom = getArguments().getInt(Constants.DATA_KEY_WEB_VIEW_FROM);
        }

        // The retained instance keeps its fields across configuration changes, and onCreate is not
        // called again for it, so the screen view hit below is not re-sent on rotation.
        setRetainInstance(true);

        // Only these three URLs set a screen name; for any other URL, no screen name is set here
        // before the hit is sent.
        if (Constants.URL_RECORDS.equals(mBaseUrl)) {
            Tracker tracker = ((LeagueApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(getString(R.string.nav_title_records));
        } else if (Constants.URL_SCHEDULE.equals(mBaseUrl)) {
            Tracker tracker = ((LeagueApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(getString(R.string.nav_title_schedule));
        } else if (Constants.URL_TEAMS.equals(mBaseUrl)) {
            Tracker tracker = ((LeagueApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(getString(R.string.nav_title_teams));
        }

        Tracker tracker = ((LeagueApplication) getActivity().getApplication()).
                getDefaultTracker();
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        mLeagueNames = getResources().getStringArray(R.array.dropdown_leagues_names);
        mLeagueIds = getResources().getStringArray(R.array.dropdown_leagues_ids);
        mLeagueEmbedCodes = getResources().getStringArray(R.array.dropdown_leagues_embed_codes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Must be assigned before loadUrlForSelectedLeague runs, because that method writes the
        // league name into this view.
        mLeagueNameTV = (TextView) contentView.findViewById(R.id.webview_league_name);

        mWebView = (WebView) contentView.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading indicator stays on until progress reaches 100. A host that does not
                // implement WebViewLoader gets no progress updates.
                if (getActivity() instanceof WebViewLoader) {
                    ((WebViewLoader) getActivity()).showLoading(newProgress != 100);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //for open link in same webView
                return false;
            }

            // Replaces the failed page with inline HTML titled with the app name and sets the
            // error flag, so a later share uses the store link instead of the error page's URL.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mHasWebviewLoadError = true;
                String notFoundText = "Could not load this page.";
                String errPage = "<html><head><title>" + getString(R.string.app_name)
                        + "</title></head><body><div style='text-align: center'>" + notFoundText + "</div></body></html>";
                view.loadData(errPage, "text/html", null);
                // A page opened from a notification is held by GenericFragmentHolderActivity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setActionBarTitle("");
                }
            }
        });

        // Cache bypass is applied only on KitKat and newer; older versions keep the WebView's
        // default cache mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to position 0 when no league has been saved yet.
        int selectedLeaguePosition = sp.getInt(Constants.PREFS_KEY_SELECTED_LEAGUE, 0);

        loadUrlForSelectedLeague(selectedLeaguePosition);

        // In embed mode the host is cast to MainActivity without a check, so this mode requires
        // that host.
        if (mWebviewOpenFrom == WEB_VIEW_OPEN_FOR_EMBED_CODE) {
            ((MainActivity) getActivity()).setActionBarTitle(mWebView.getTitle());
            mLeagueNameTV.setVisibility(View.VISIBLE);
        } else {
            mLeagueNameTV.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In other modes this fragment inflates no menu items of its own.
        if (mWebviewOpenFrom == WEB_VIEW_OPEN_FOR_EMBED_CODE) {
            inflater.inflate(R.menu.main, menu);

            MenuItem menuItem = menu.findItem(R.id.menu_league_selection_button);
            // The cast requires the league menu item's action view to be a Button.
            Button leaguesSelectionButton = (Button) MenuItemCompat.getActionView(menuItem);

            FrameLayout.LayoutParams wrapContentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            leaguesSelectionButton.setLayoutParams(wrapContentParams);
            leaguesSelectionButton.setGravity(Gravity.CENTER_VERTICAL);
            leaguesSelectionButton.setText(getString(R.string.webviewfragment_dialog_select_league));
            leaguesSelectionButton.setTextColor(getResources().getColor(android.R.color.white));
            leaguesSelectionButton.setBackgroundResource(R.drawable.select_league_button_border_bg);

            leaguesSelectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Read on each click, so the dialog preselects the last saved league.
                    int currentSelectedLeagueIndex = sp.getInt(Constants.PREFS_KEY_SELECTED_LEAGUE, 0);

                    CustomDialog dialog = CustomDialog.newInstance(new SpinnerDialogInterface() {
                                @Override
                                public void setValue(int selectedLeaguePosition) {
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    // The position is written with commit before the reload, so
                                    // the next onCreateView also finds it under the same key.
                                    sp.edit().putInt(Constants.PREFS_KEY_SELECTED_LEAGUE, selectedLeaguePosition).commit();
                                    loadUrlForSelectedLeague(selectedLeaguePosition);
                                }
                            },
                            mLeagueNames,
                            currentSelectedLeagueIndex);
                    dialog.show(getActivity().getSupportFragmentManager(), "Dialog Fragment");
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and share are reported as handled; other items go to the superclass.
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home finishes the host activity itself rather than popping a back stack entry.
                getActivity().finish();
                break;
            case R.id.action_share:
                onShareClick();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Precondition: mLeagueNameTV is set and the position is valid for all three league arrays.
     * Clearing the error flag first means that a successful reload after a failure shares the real
     * URL again.
     */
    private void loadUrlForSelectedLeague(int selectedLeaguePosition) {
        mHasWebviewLoadError = false;

        // The label text is set in every mode, though it is visible only in embed mode.
        mLeagueNameTV.setText(mLeagueNames[selectedLeaguePosition]);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(mBaseUrl);
        // Example: base "B", id "7" and code "x" give
        // "B/7?embed_code=x&show_renroto_credits=0&show_info_header=0". In other modes the base URL
        // is loaded as is.
        if (mWebviewOpenFrom == WEB_VIEW_OPEN_FOR_EMBED_CODE) {
            urlBuilder.append("/");
            urlBuilder.append(mLeagueIds[selectedLeaguePosition]);
            urlBuilder.append("?embed_code=");
            urlBuilder.append(mLeagueEmbedCodes[selectedLeaguePosition]);
            urlBuilder.append("&show_renroto_credits=0");
            urlBuilder.append("&show_info_header=0");
        }

        mWebView.loadUrl(urlBuilder.toString());
    }


    /**
     * The text is taken from the WebView's current title and URL at click time. Example: title "T"
     * and URL "B/7?embed_code=x&show_renroto_credits=0&show_info_header=0" give "T -
     * B/7?embed_code=x - shared via " followed by the app name and " app".
     */
    public void onShareClick() {
        StringBuilder builderDefault = new StringBuilder();
        builderDefault.append(mWebView.getTitle());

        String initialUrl = mWebView.getUrl();
        if (mHasWebviewLoadError || initialUrl == null) {
            builderDefault.append(" - download android app: ");
            builderDefault.append(getString(R.string.playstore_link));
        } else {
            builderDefault.append(" - ");
            // Removes the two flags that loadUrlForSelectedLeague appends, leaving the base,
            // league id and embed code.
            initialUrl = initialUrl.replace("&show_renroto_credits=0", "")
                    .replace("&show_info_header=0", "");
            builderDefault.append(initialUrl);
            builderDefault.append(" - shared via ");
            builderDefault.append(getString(R.string.app_name));
            builderDefault.append(" app");
        }

        List<Intent> targetShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Lists every activity that accepts a plain-text ACTION_SEND, so each one can get an
        // explicit intent with its own text.
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            for (int i = 0; i < resInfos.size(); i++) {
                String packageName = resInfos.get(i).activityInfo.packageName;
                // Packages matching this string get only the bare URL, or the store link after an
                // error, without the title and suffix used for other apps.
                if (packageName.contains("com.facebook.katana")) {
                    StringBuilder builderFacebook = new StringBuilder();
                    String urlFacebook = mWebView.getUrl();
                    if (mHasWebviewLoadError || null == urlFacebook) {
                        builderFacebook.append(getString(R.string.playstore_link));
                    } else {
                        urlFacebook = urlFacebook.replace("&show_renroto_credits=0", "")
                                .replace("&show_info_header=0", "");
                        builderFacebook.append(urlFacebook);
                    }
                    Intent intentFacebook = new Intent();
                    intentFacebook.setComponent(new ComponentName(packageName, resInfos.get(i).activityInfo.name));
                    intentFacebook.setAction(Intent.ACTION_SEND);
                    intentFacebook.setType("text/plain");
                    intentFacebook.putExtra(android.content.Intent.EXTRA_SUBJECT, "Title Of The Post");
                    intentFacebook.putExtra(android.content.Intent.EXTRA_TEXT, builderFacebook.toString());
                    intentFacebook.setPackage(packageName);
                    targetShareIntents.add(intentFacebook);
                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfos.get(i).activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, builderDefault.toString());
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
            }
            // The first intent becomes the chooser's main target and the rest go in as initial
            // intents, so each resolved app appears once. If no activity resolves, nothing is
            // shown.
            if (!targetShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }
    }
}
