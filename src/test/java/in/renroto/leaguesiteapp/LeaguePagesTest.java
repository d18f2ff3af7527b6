/*
 * Exercises the main activity's pages end to end under Robolectric. The tests cover the drawer and
 * home button, web page progress and errors, the league picker and its stored choice, and the
 * share chooser. They also cover the single-page activity opened with a URL, a launch from a push
 * payload, and how page URLs are filled. Web pages are checked through the WebView shadow's last
 * loaded URL or data. The tests call the page's WebViewClient and WebChromeClient by hand rather
 * than loading anything.
 */
package in.renroto.leaguesiteapp;

import static in.renroto.leaguesiteapp.TestSupport.actionBarMenu;
import static in.renroto.leaguesiteapp.TestSupport.idle;
import static in.renroto.leaguesiteapp.TestSupport.openPage;
import static in.renroto.leaguesiteapp.TestSupport.settle;
import static in.renroto.leaguesiteapp.TestSupport.startMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.renroto.leaguesiteapp.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaguePagesTest {

    /**
     * Base of the schedule page URL; the tests append the tournament id, the embed code and the
     * display flags.
     */
    private static final String SCHEDULE = "http://league-host.example/index.php/embed/tournaments/schedule";

    @Test
    public void drawerEntriesShowTheirPagesAndTheHomeButtonTogglesTheDrawer() {
        MainActivity activity = startMainActivity();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // Home opens the closed drawer, and picking a page closes it again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        openPage(activity, 5);
        settle(activity);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals("Contact", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.contact_text), text(activity));

        openPage(activity, 1);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The loaded URL is the base plus tournament id and embed code, with two display flags set
        // to 0.
        assertEquals(SCHEDULE + "/12?embed_code=scl2016&show_renroto_credits=0&show_info_header=0",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("Smart Choice League 2016", ((TextView) activity.findViewById(R.id.webview_league_name)).getText());
        // &cd is the Analytics screen-name field, so the schedule page reported itself as
        // Schedule.
        assertEquals("Schedule", ((LeagueApplication) activity.getApplication()).getDefaultTracker().get("&cd"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        // Unlike in the single-page activity below, home did not finish MainActivity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageProgressDrivesTheLoadingToastAndALoadErrorShowsTheErrorPage() {
        MainActivity activity = startMainActivity();
        openPage(activity, 3);
        WebView webView = (WebView) activity.findViewById(R.id.webview);

        // Progress below 100 shows a Loading toast, and 100 cancels that same toast.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(toast).isCancelled());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertTrue(shadowOf(toast).isCancelled());

        // A load error replaces the page with local error markup through loadData and clears the
        // action bar title.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", webView.getUrl());
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Could not load this page."));
        assertEquals("", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void thePickedLeagueIsStoredAndLoadedOnThisAndTheNextPage() {
        // Position 1, stored before start, selects the second league, whose tournament id and
        // embed code appear in the records URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("selectedLeaguePosition", 1).commit();
        MainActivity activity = startMainActivity();
        openPage(activity, 2);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/records/15?embed_code=scc2016&show_renroto_credits=0&show_info_header=0"));

        // The league button is an action view, so its view is clicked rather than the menu item.
        MenuItemCompat.getActionView(actionBarMenu(activity).findItem(R.id.menu_league_selection_button)).performClick();
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        ListView leagues = find(picker.getDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(3, leagues.getAdapter().getCount());
        assertEquals("Smart Choice League 2015", leagues.getAdapter().getItem(2));
        // The stored position's row is white, and the other rows are transparent.
        assertEquals(Color.WHITE, ((ColorDrawable) leagues.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) leagues.getChildAt(0).getBackground()).getColor());

        // Picking row 2 closes the picker, stores 2, reloads the web page with that league's id
        // and code, and updates the league name.
        leagues.performItemClick(leagues.getChildAt(2), 2, 2);
        idle();
        assertFalse(picker.isAdded());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedLeaguePosition", 0));
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/records/7?embed_code=scl2015&show_renroto_credits=0&show_info_header=0"));
        assertEquals("Smart Choice League 2015", ((TextView) activity.findViewById(R.id.webview_league_name)).getText());

        openPage(activity, 3);
        // The standings page opened next uses the same stored league.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/standings/7?embed_code=scl2015&show_renroto_credits=0&show_info_header=0"));
    }

    @Test
    public void shareSendsTheLinkWithoutDisplayFlagsOrTheStoreLinkAfterAnError() {
        MainActivity activity = startMainActivity();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two apps answer a SEND of text: the chooser's main intent targets the first package, and
        // the second package gets its own intent in EXTRA_INITIAL_INTENTS.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("com.example.chat"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("com.facebook.katana"));
        openPage(activity, 1);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The shared link keeps the tournament id and embed code but drops the display flags.
        String link = SCHEDULE + "/12?embed_code=scl2016";

        actionBarMenu(activity).performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent facebook = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.example.chat", chat.getPackage());
        // The main target gets the page title, the link and an app suffix, while the second
        // package gets the bare link.
        assertEquals(webView.getTitle() + " - " + link + " - shared via Smart Choice League app",
                chat.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", webView.getUrl());
        actionBarMenu(activity).performIdentifierAction(R.id.action_share, 0);
        chooser = shadowOf(activity).getNextStartedActivity();
        chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        facebook = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        String store = activity.getString(R.string.playstore_link);
        // After a load error, the store link takes the page link's place for both targets.
        assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).endsWith(" - download android app: " + store));
        assertEquals(store, facebook.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theInAppLinkPageShowsItsUrlWithoutLeagueAndUpFinishesIt() {
        String url = "http://league-host.example/news/42";
        // fragmentIdentification 1 with a url makes the single-page activity show that URL in a
        // WebView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericFragmentHolderActivity.class)
                .putExtra("fragmentIdentification", 1).putExtra("url", url);
        ActivityController<GenericFragmentHolderActivity> controller = Robolectric.buildActivity(GenericFragmentHolderActivity.class, intent).setup();
        GenericFragmentHolderActivity activity = controller.get();
        idle();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // This page hides the league name and has no league picker button.
        assertEquals(View.GONE, activity.findViewById(R.id.webview_league_name).getVisibility());
        Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNull(toolbar.getMenu().findItem(R.id.menu_league_selection_button));
        // The error handling here matches the main pages: the error markup replaces the page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", url);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Could not load this page."));

        // A rotation keeps one page.
        activity = controller.recreate().get();
        idle();
        // One child in the container means the restored page was not joined by a second page built
        // from the intent.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.genericfragmentholderactivity_container)).getChildCount());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Here home finishes the activity instead of toggling a drawer.
        assertTrue(activity.isFinishing());

        GenericFragmentHolderActivity withoutPage = Robolectric.buildActivity(GenericFragmentHolderActivity.class).setup().get();
        // Without the extras the activity finishes straight away.
        assertTrue(withoutPage.isFinishing());
    }

    @Test
    public void aPushLaunchOpensOnTheContactPage() {
        // com.parse.Data is the extra that a Parse push open carries, and its presence makes
        // MainActivity start on Contact instead of About.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.parse.Data", "{\"alert\":\"Final on Sunday\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals("Contact", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.contact_text), text(activity));
    }

    @Test
    public void filledUrlAddsTheTournamentIdAndEmbedCode() {
        // The default league's tournament id and embed code are appended after a slash and
        // ?embed_code=.
        assertEquals("B/12?embed_code=scl2016", Utils.getFilledUrl(RuntimeEnvironment.getApplication(), "B"));
    }

    /**
     * Just enough ResolveInfo for the shadow package manager to list this package as a handler of
     * the SEND intent.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        return info;
    }

    /**
     * A depth-first search that returns the first view of the given type, checking the given view
     * itself first, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The page's text is the container's first child, read as a TextView.
     */
    private static String text(MainActivity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0)).getText().toString();
    }
}
