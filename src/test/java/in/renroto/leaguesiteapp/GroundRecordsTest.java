/*
 * Drives the batting and fielding records pages through the drawer against StandInServers. Each
 * test reads the page's table back as pipe-joined strings and reads the stored copy from the
 * ground_records preferences. The tests cover the first fetch, later reads from storage, a failed
 * fetch, the share text, a refresh, and how stored bodies turn into rows. Each test gets fresh
 * servers, and some tests stop them early to force a failure or to prove nothing is fetched.
 */
package in.renroto.leaguesiteapp;

import static in.renroto.leaguesiteapp.TestSupport.actionBarMenu;
import static in.renroto.leaguesiteapp.TestSupport.idleUntil;
import static in.renroto.leaguesiteapp.TestSupport.openPage;
import static in.renroto.leaguesiteapp.TestSupport.startMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import in.renroto.stubs.StandInServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroundRecordsTest {

    /**
     * Drawer positions of the two records pages, matching cases 8 and 9 in
     * NavigationDrawerFragment.selectItem.
     */
    private static final int BATTING = 8;
    private static final int FIELDING = 9;

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        // Each test gets its own StandInServers, so one test's stop call never affects the next.
        servers = new StandInServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void battingRecordsAreFetchedStoredAndShownFromStorageNextTime() {
        MainActivity activity = startMainActivity();
        openPage(activity, BATTING);
        // More than one row means data arrived, since row 0 is the header.
        idleUntil(() -> rows(activity).size() > 1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ground_records_progress_dialog_message), shadowOf(progress).getMessage());
        // The progress dialog is closed once the rows are in, but it stays the latest dialog
        // shown.
        assertFalse(progress.isShowing());
        assertEquals("#|Name|M|R|HS|Avg|SR", rows(activity).get(0));
        assertEquals("1|Ravi Kumar|3|130|71|43.3|128.7", rows(activity).get(1));
        assertEquals("2|Vikram Rao|2|116|91|116|148.7", rows(activity).get(2));
        // Six rows are the header and five players.
        assertEquals(6, rows(activity).size());
        assertTrue(prefs().getString("batting_records", "").contains("\"player_map\""));

        // With the servers down, six rows after reopening can only come from storage; assertSame
        // shows that no new progress dialog was made.
        servers.stop();
        openPage(activity, 0);
        openPage(activity, BATTING);
        assertEquals(6, rows(activity).size());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fieldingRecordsAddUpCatchesAndRunOutsAndSortByTheirTotal() {
        MainActivity activity = startMainActivity();
        openPage(activity, FIELDING);
        idleUntil(() -> rows(activity).size() > 1);
        // Rows are ordered by the sum of all three columns: 3+0+3=6 comes before 3+2+0=5, and the
        // fifth row sums to 1.
        assertEquals("#|Name|C|RO|St", rows(activity).get(0));
        assertEquals("1|Amit Shah|3|0|3", rows(activity).get(1));
        assertEquals("2|John Mathew|3|2|0", rows(activity).get(2));
        assertEquals("5|Sameer Khan|0|1|0", rows(activity).get(5));
        assertTrue(prefs().getString("fielding_records", "").contains("\"fielding_stats\""));
    }

    @Test
    public void aFailedFetchShowsTheFetchFailedDialog() {
        servers.stop();
        // With the servers stopped and HTTP sent through this proxy, the fetch fails and the
        // failure dialog replaces the progress dialog.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        MainActivity activity = startMainActivity();
        openPage(activity, BATTING);
        // Waits until the latest dialog is no longer a progress dialog, which here means the
        // failure alert has appeared.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.ground_records_dialog_fetch_stats_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Only the header is left after a failed fetch.
        assertEquals(1, rows(activity).size());

        // The user leaves the page before the failure arrives: nothing more is shown.
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        for (int page : new int[] {BATTING, FIELDING}) {
            drawer.performItemClick(drawer.getChildAt(page), page, page);
            // commit is deferred, so pending transactions are run first; otherwise the page's
            // progress dialog would not exist yet when it is read.
            activity.getSupportFragmentManager().executePendingTransactions();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            drawer.performItemClick(drawer.getChildAt(0), 0, 0);
            activity.getSupportFragmentManager().executePendingTransactions();
            // Waits for each page's own failure to close its progress dialog after the page has
            // already been left.
            idleUntil(() -> !progress.isShowing());
        }
        // Had either page shown its alert, the latest dialog would be an alert rather than the
        // last progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void shareListsTheTopThreeOrInvitesWhenThereIsNoData() {
        MainActivity activity = startMainActivity();
        assertNull(actionBarMenu(activity).findItem(R.id.action_refresh));
        openPage(activity, BATTING);
        idleUntil(() -> rows(activity).size() > 1);
        String store = activity.getString(R.string.playstore_link);
        // The batting share text names the top three by runs, each with its runs in parentheses,
        // then a spaced dash and the store link.
        assertEquals("Smart Choice League Batting Records: #1 Ravi Kumar(130 R) #2 Vikram Rao(116 R) #3 Amit Shah(52 R)  - " + store,
                shareText(activity));

        openPage(activity, FIELDING);
        idleUntil(() -> rows(activity).size() > 1);
        assertTrue(shareText(activity).startsWith("Smart Choice League Fielding Records: #1 Amit Shah(3 C, 0 RO, 3 St) #2 John Mathew(3 C, 2 RO, 0 St) "));

        // An empty stored body is used on the next opening, so the share text falls back to the
        // invitation instead of a ranking.
        prefs().edit().putString("batting_records", "{\"batting_stats\":[],\"player_map\":{}}").commit();
        openPage(activity, BATTING);
        assertEquals("Check out Smart Choice League Batting Records, download app from Playstore now: " + store, shareText(activity));
    }

    @Test
    public void refreshDropsTheStoredCopyAndShowsTheServersFigures() {
        // A stored one-player body with only match and runs set; the figures it lacks show as 0 in
        // the row checked below.
        prefs().edit().putString("batting_records", "{\"batting_stats\":[{\"player_id\":\"1\",\"match\":\"1\",\"runs\":\"5\"}],"
                + "\"player_map\":{\"1\":{\"name\":\"Ravi Kumar\"}}}").commit();
        MainActivity activity = startMainActivity();
        openPage(activity, BATTING);
        assertEquals("1|Ravi Kumar|1|5|0|0|0", rows(activity).get(1));

        // Refresh fetches again despite the stored copy, and the new body replaces that copy in
        // storage.
        actionBarMenu(activity).performIdentifierAction(R.id.action_refresh, 0);
        idleUntil(() -> rows(activity).size() > 2);
        assertEquals("1|Ravi Kumar|3|130|71|43.3|128.7", rows(activity).get(1));
        assertTrue(prefs().getString("batting_records", "").contains("Vikram Rao"));
    }

    @Test
    public void storedBodiesFollowTheTableRules() {
        StringBuilder many = new StringBuilder("{\"batting_stats\":[");
        StringBuilder names = new StringBuilder("\"player_map\":{");
        // Sixty players whose runs equal their index, so P60 ranks first.
        for (int i = 1; i <= 60; i++) {
            many.append(i > 1 ? "," : "").append("{\"player_id\":\"").append(i).append("\",\"runs\":").append(i).append('}');
            names.append(i > 1 ? "," : "").append('"').append(i).append("\":{\"name\":\"P").append(i).append("\"}");
        }
        prefs().edit().putString("batting_records", many + "]," + names + "}}").commit();
        MainActivity activity = startMainActivity();
        openPage(activity, BATTING);
        // 51 rows are the header plus 50 players, so ten of the sixty are left out.
        assertEquals(51, rows(activity).size());
        assertEquals("1|P60|0|60|0|0|0", rows(activity).get(1));

        // Unknown players get no row, a non-integer counts 0, equal runs order by matches.
        prefs().edit().putString("batting_records", "{\"batting_stats\":["
                + "{\"player_id\":\"9\",\"runs\":\"80\"},"
                + "{\"player_id\":\"1\",\"match\":\"2\",\"runs\":\"40\",\"highest_score\":\"2x\",\"batting_average\":\"20\"},"
                + "{\"player_id\":\"2\",\"match\":\"5\",\"runs\":\"40\",\"batting_strike_rate\":\"123.456\"},"
                + "{\"player_id\":\"3\",\"match\":\"1\",\"runs\":\"12.0\"}],"
                + "\"player_map\":{\"1\":{\"name\":\"A\"},\"2\":{\"name\":\"B\"},\"3\":{}}}").commit();
        openPage(activity, 0);
        openPage(activity, BATTING);
        // B's strike rate of 123.456 shows as 123.5, one decimal place, and A's highest score of
        // "2x" shows as 0.
        assertEquals("1|B|5|40|0|0|123.5", rows(activity).get(1));
        assertEquals("2|A|2|40|0|20|0", rows(activity).get(2));
        // Player 3 has a map entry without a name, so its row shows a dash; the four rows are the
        // header and three players.
        assertEquals("3|-|1|0|0|0|0", rows(activity).get(3));
        assertEquals(4, rows(activity).size());

        // runouts_un is a JSON number rather than a string and still counts: B's RO of 2 is
        // runouts_as 1 plus runouts_un 1.
        prefs().edit().putString("fielding_records", "{\"fielding_stats\":["
                + "{\"player_id\":\"1\",\"catches\":\"3\",\"caught_behinds\":\"x\",\"stumps\":\"1\"},"
                + "{\"player_id\":\"2\",\"runouts_as\":\"1\",\"runouts_un\":1,\"catches\":1}],"
                + "\"player_map\":{\"1\":{\"name\":\"A\"},\"2\":{\"name\":\"B\"}}}").commit();
        openPage(activity, FIELDING);
        // B's total of 1+2+0=3 ranks it above A's total of 0+0+1=1.
        assertEquals("1|B|1|2|0", rows(activity).get(1));
        assertEquals("2|A|0|0|1", rows(activity).get(2));

        // A body that cannot be parsed gives a header-only table rather than an error.
        prefs().edit().putString("fielding_records", "not json").commit();
        openPage(activity, 0);
        openPage(activity, FIELDING);
        assertEquals(1, rows(activity).size());

        // Without player_map no player is known.
        prefs().edit().putString("batting_records", "{\"batting_stats\":[{\"player_id\":\"1\",\"runs\":\"5\"}]}")
                .putString("fielding_records", "{\"fielding_stats\":[{\"player_id\":\"1\",\"catches\":\"1\"}]}").commit();
        openPage(activity, BATTING);
        assertEquals(1, rows(activity).size());
        openPage(activity, FIELDING);
        assertEquals(1, rows(activity).size());
    }

    /**
     * Taps the share item and returns the text of the SEND intent wrapped inside the chooser that
     * the activity started.
     */
    private static String shareText(MainActivity activity) {
        actionBarMenu(activity).performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static SharedPreferences prefs() {
        // The private preferences file the records pages keep their bodies in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ground_records", Context.MODE_PRIVATE);
    }

    private static List<String> rows(MainActivity activity) {
        // The table is the first child of the container fragment's root view, and each row becomes
        // its cells' texts joined with |.
        TableLayout table = (TableLayout) ((android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container).getView()).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c > 0 ? "|" : "").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }
}
