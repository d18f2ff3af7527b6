/*
 * Tests the team registration screens and their background sync against HTTP servers started
 * before each test and stopped after it. Tests set up state in two ways: on the server through
 * http and body, which make calls as another client of the API, and locally by saving TRUser,
 * TRTeam and TRTeamPlayer records. Activities are built with start, driven with type, click and
 * press, and read back with text, rowText, rowError and dialog. Waits on server replies use
 * idleUntil, which polls the main looper. Sync is started by a sync_request local broadcast and
 * followed through each record's syncDirty flag and through what the server then returns.
 */
package in.renroto.teamregistrationlib;

import static in.renroto.leaguesiteapp.TestSupport.idle;
import static in.renroto.leaguesiteapp.TestSupport.idleUntil;
import static in.renroto.leaguesiteapp.TestSupport.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orm.StringUtil;
import com.sun.net.httpserver.HttpServer;

import in.renroto.leaguesiteapp.MainActivity;
import in.renroto.leaguesiteapp.TestSupport;
import in.renroto.stubs.StandInServers;
import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRTeamPlayer;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.ui.activities.TRInitActivity;
import in.renroto.teamregistrationlib.ui.activities.TRNewUserRegistrationActivity;
import in.renroto.teamregistrationlib.ui.activities.TRPlayersListActivity;
import in.renroto.teamregistrationlib.ui.activities.TRRegisterPlayersActivity;
import in.renroto.teamregistrationlib.ui.activities.TRRegisterTeamActivity;
import in.renroto.teamregistrationlib.ui.activities.TRTeamsListActivity;
import in.renroto.teamregistrationlib.ui.fragments.TRLoginFragment;
import in.renroto.teamregistrationlib.ui.fragments.TRTeamsListFragment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamRegistrationTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void stopServers() {
        // Stops the servers after each test, including one that stopped them itself.
        servers.stop();
    }

    @Test
    public void startShowsLoginOrTheTeamsListAndRequestsASync() throws Exception {
        AtomicInteger syncRequests = new AtomicInteger();
        // Counts sync_request broadcasts on the application's LocalBroadcastManager;
        // TestLeagueApplication resets that manager after each test, so the count starts from
        // zero.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncRequests.incrementAndGet();
            }
        }, new IntentFilter("sync_request"));

        MainActivity main = TestSupport.startMainActivity();
        // Drawer entry 10 does not show a page; it starts TRInitActivity, captured here as the
        // next started intent.
        TestSupport.openPage(main, 10);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(TRInitActivity.class.getName(), start.getComponent().getClassName());
        TRInitActivity init = start(TRInitActivity.class, start);
        // With no current user stored, the init screen shows the login fragment.
        assertTrue(content(init) instanceof TRLoginFragment);
        assertEquals("Login", init.getTitle());
        // Starting the init screen sends one sync request.
        assertEquals(1, syncRequests.get());

        logIn("ann@club.example");
        // Once logIn has stored a current user, a fresh init screen shows the teams list instead
        // and sends a second request.
        init = start(TRInitActivity.class, null);
        assertTrue(content(init) instanceof TRTeamsListFragment);
        assertEquals("Team registration", init.getTitle());
        assertEquals(2, syncRequests.get());
    }

    @Test
    public void loginChecksItsFieldsThenLogsInOrShowsTheFailure() throws Exception {
        // The account is created directly on the server so that only the login form is under test.
        http("POST", "/register", "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email_address\":\"ann@club.example\",\"password\":\"secret1\"}", null);
        TRInitActivity init = start(TRInitActivity.class, null);
        click(init, R.id.login_login_button);
        assertEquals(View.VISIBLE, init.findViewById(R.id.login_error_email).getVisibility());
        assertEquals("Enter your password", text(init, R.id.login_error_password));
        // Both fields are empty, so validation fails before any request and no wait fragment is
        // added.
        assertNull(init.getSupportFragmentManager().findFragmentByTag("wait"));

        // The email has no domain part after the @ sign beyond one word, so it is rejected; the
        // password is not empty, so its error hides.
        type(init, R.id.login_email_tv, "ann@club");
        type(init, R.id.login_password_tv, "wrong");
        click(init, R.id.login_login_button);
        assertEquals("Enter a valid e-mail address", text(init, R.id.login_error_email));
        assertEquals(View.GONE, init.findViewById(R.id.login_error_password).getVisibility());

        type(init, R.id.login_email_tv, "ann@club.example");
        click(init, R.id.login_login_button);
        // A valid email with the wrong password reaches the server, which refuses it; the failure
        // dialog sits under the tag error and no user is stored.
        AlertDialog failure = dialog(init, "error");
        assertEquals(init.getString(R.string.login_failed_dialog_title), ((TextView) failure.findViewById(android.R.id.message)).getText());
        assertNull(TRApplication.getInstance().getCurrentUser());

        type(init, R.id.login_password_tv, "secret1");
        click(init, R.id.login_login_button);
        // With the right password the login finishes the init screen once the server answers, then
        // opens the teams list.
        idleUntil(() -> init.isFinishing());
        assertEquals(TRTeamsListActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        TRUser user = TRApplication.getInstance().getCurrentUser();
        assertEquals("Ann Lee", user.getFullName());
        // The stored current user carries the name the server returned at registration and the
        // server's token.
        assertNotNull(user.getAuthToken());
    }

    @Test
    public void signUpChecksItsFieldsAndRegistersOnTheServer() throws Exception {
        TRNewUserRegistrationActivity signUp = start(TRNewUserRegistrationActivity.class, null);
        type(signUp, R.id.register_email_et, "bob@");
        type(signUp, R.id.register_password_1_et, "abcd");
        type(signUp, R.id.register_password_2_et, "abcd");
        // All three errors show at once: no name, an email with nothing after the @, and a
        // four-character password against a five-character minimum.
        click(signUp, R.id.register_register_button);
        assertEquals("Enter your name", text(signUp, R.id.register_error_name));
        assertEquals("Enter a valid e-mail address", text(signUp, R.id.register_error_email));
        assertEquals("The password needs at least 5 characters", text(signUp, R.id.register_error_password));

        type(signUp, R.id.register_name_et, "Bob van Dyke");
        type(signUp, R.id.register_email_et, "bob@club.example");
        type(signUp, R.id.register_password_1_et, "abcde");
        // The name and email are now valid, so only the password mismatch is reported.
        type(signUp, R.id.register_password_2_et, "abcdf");
        click(signUp, R.id.register_register_button);
        assertEquals(View.GONE, signUp.findViewById(R.id.register_error_name).getVisibility());
        assertEquals("The two passwords must match", text(signUp, R.id.register_error_password));

        type(signUp, R.id.register_password_2_et, "abcde");
        click(signUp, R.id.register_register_button);
        // The success dialog reuses the tag error.
        AlertDialog success = dialog(signUp, "error");
        assertEquals(signUp.getString(R.string.register_registration_success_dialog_title),
                ((TextView) success.findViewById(android.R.id.message)).getText());
        // Logging in as Bob proves the account exists on the server; the full name was split at
        // its first space into Bob and van Dyke.
        JsonObject bob = http("POST", "/login", "{\"email_address\":\"bob@club.example\",\"password\":\"abcde\"}", null);
        assertEquals("Bob", bob.get("first_name").getAsString());
        assertEquals("van Dyke", bob.get("last_name").getAsString());
        press(success, DialogInterface.BUTTON_POSITIVE);
        assertTrue(signUp.isFinishing());

        TRNewUserRegistrationActivity again = start(TRNewUserRegistrationActivity.class, null);
        type(again, R.id.register_name_et, "Bob");
        type(again, R.id.register_email_et, "bob@club.example");
        type(again, R.id.register_password_1_et, "other");
        type(again, R.id.register_password_2_et, "other");
        // Registering the same email a second time is refused by the server and shows the failure
        // dialog.
        click(again, R.id.register_register_button);
        assertEquals(again.getString(R.string.register_registration_failed_dialog_title),
                ((TextView) dialog(again, "error").findViewById(android.R.id.message)).getText());
    }

    @Test
    public void theTeamsListShowsStoredTeamsOrFetchesThemFromTheServer() throws Exception {
        String token = logIn("ann@club.example");
        // The team and its one player are created only on the server, so the list screen has
        // nothing stored and must fetch them.
        JsonObject team = http("POST", "/teams", "{\"name\":\"Strikers\",\"manager_name\":\"Raj\",\"contact_phone\":\"5550100\"}", token);
        JsonObject player = http("POST", "/users", "{\"first_name\":\"Sam\",\"last_name\":\"Roy\",\"email_address\":\"sam@club.example\"}", token);
        // Sent through body because the players call's reply is not read as a single JSON object;
        // team.get("id") prints the bare number into the path.
        body("POST", "/teams/" + team.get("id") + "/players", "[" + player + "]", token);

        TRTeamsListActivity list = start(TRTeamsListActivity.class, null);
        // Waits for the fetch to store the team's player link, the last record written.
        idleUntil(() -> TRTeamPlayer.listAll(TRTeamPlayer.class).size() == 1);
        RecyclerView teams = recycler(list, R.id.teamslist_rv);
        assertEquals("Strikers", rowText(teams, 0, R.id.teamitem_name));
        assertEquals("Ann Lee", rowText(teams, 0, R.id.teamitem_owner_name));
        TRTeam stored = TRTeam.listAll(TRTeam.class).get(0);
        // The stored team keeps the server's id separately from its local id.
        assertEquals(team.get("id").getAsInt(), stored.getServerId());
        assertEquals("sam@club.example", TRTeamPlayer.listAll(TRTeamPlayer.class).get(0).getPlayer().getEmailAddress());

        // A second start finds the team already stored and shows it from storage.
        TRTeamsListActivity again = start(TRTeamsListActivity.class, null);
        teams = recycler(again, R.id.teamslist_rv);
        assertEquals("Ann Lee", rowText(teams, 0, R.id.teamitem_owner_name));
        teams.getChildAt(0).performClick();
        Intent players = shadowOf(again).getNextStartedActivity();
        assertEquals(TRPlayersListActivity.class.getName(), players.getComponent().getClassName());
        // The players screen is passed the team's local id, not its server id.
        assertEquals((long) stored.getId(), players.getLongExtra("team_id", -1));
        click(again, R.id.teamslist_register_team_button);
        assertEquals(TRRegisterTeamActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerTeamChecksItsFieldsStoresTheTeamAndLeadsToThePlayers() throws Exception {
        logIn("ann@club.example");
        TRRegisterTeamActivity form = start(TRRegisterTeamActivity.class, null);
        // An empty form reports the name, the manager and a missing contact, where either an email
        // or a phone satisfies the contact rule.
        click(form, R.id.registerteams_register_button);
        assertEquals("Enter the team name", text(form, R.id.registerteams_error_name));
        assertEquals("Enter the manager's name", text(form, R.id.registerteams_error_manager_name));
        assertEquals("Enter a contact e-mail address or phone number", text(form, R.id.registerteams_error_contact_email));

        type(form, R.id.registerteams_team_name_et, "Strikers");
        type(form, R.id.registerteams_team_manager_et, "Raj");
        type(form, R.id.registerteams_team_contact_email_et, "raj@");
        type(form, R.id.registerteams_team_contact_phone_et, "call me");
        click(form, R.id.registerteams_register_button);
        assertEquals(View.GONE, form.findViewById(R.id.registerteams_error_name).getVisibility());
        assertEquals("Enter a valid e-mail address", text(form, R.id.registerteams_error_contact_email));
        // A malformed email and a phone that is not a number are each reported on their own field.
        assertEquals("Enter a valid phone number", text(form, R.id.registerteams_error_contact_phone));

        type(form, R.id.registerteams_team_contact_email_et, "");
        type(form, R.id.registerteams_team_contact_phone_et, "+91 555 0100");
        // Pressed without idling so the saved record can be read before the queued sync runs: it
        // is dirty and has no server id yet (-1).
        form.findViewById(R.id.registerteams_register_button).performClick();
        TRTeam team = TRTeam.listAll(TRTeam.class).get(0);
        assertEquals(1, team.getSyncDirty());
        assertEquals(-1, team.getServerId());
        AlertDialog done = dialog(form, "dialog");
        // The sync started by the save clears the dirty flag once the server has the team.
        idleUntil(() -> TRTeam.listAll(TRTeam.class).get(0).getSyncDirty() == 0);
        press(done, DialogInterface.BUTTON_POSITIVE);
        Intent players = shadowOf(form).getNextStartedActivity();
        assertEquals(TRRegisterPlayersActivity.class.getName(), players.getComponent().getClassName());
        // The confirm button goes on to player registration for the same local team id, and the
        // form closes.
        assertEquals((long) team.getId(), players.getLongExtra("team_id", -1));
        assertTrue(form.isFinishing());

        // Opened with a team id, the form loads that team, including its phone.
        TRRegisterTeamActivity edit = start(TRRegisterTeamActivity.class, new Intent().putExtra("team_id", team.getId()));
        assertEquals("+91 555 0100", ((EditText) edit.findViewById(R.id.registerteams_team_contact_phone_et)).getText().toString());
        type(edit, R.id.registerteams_team_name_et, "Super Strikers");
        edit.findViewById(R.id.registerteams_register_button).performClick();
        // Saving an edit marks the team dirty again so the change is sent.
        assertEquals(1, TRTeam.listAll(TRTeam.class).get(0).getSyncDirty());
        // The negative button closes the form without opening player registration.
        press(dialog(edit, "dialog"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        idleUntil(() -> TRTeam.listAll(TRTeam.class).get(0).getSyncDirty() == 0);
        // The edit updated the one stored team rather than adding a second.
        assertEquals(1, TRTeam.listAll(TRTeam.class).size());
    }

    @Test
    public void thePlayersListShowsTheTeamsPlayersAndLeadsToItsForms() throws Exception {
        // Creates the team on the server and stores Sam and Lia locally as its players.
        TRTeam team = storedTeam(logIn("ann@club.example"), "Sam Roy", "Lia Das");
        TRPlayersListActivity list = start(TRPlayersListActivity.class, new Intent().putExtra("team_id", team.getId()));
        // The screen is titled with the team's name.
        assertEquals("Strikers", list.getTitle());
        RecyclerView players = recycler(list, R.id.playerslist_rv);
        assertEquals(2, players.getChildCount());
        assertEquals("Sam Roy", rowText(players, 0, R.id.playeritem_name));
        // The contact column shows Lia's email, built by storedTeam from her lowercased first
        // name.
        assertEquals("lia@club.example", rowText(players, 1, R.id.playeritem_contact));

        click(list, R.id.playerslist_edit_team_details_button);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(TRRegisterTeamActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((long) team.getId(), edit.getLongExtra("team_id", -1));
        // Both buttons pass the same local team id to the screen they open.
        click(list, R.id.playerslist_edit_players_list_button);
        Intent register = shadowOf(list).getNextStartedActivity();
        assertEquals(TRRegisterPlayersActivity.class.getName(), register.getComponent().getClassName());
        assertEquals((long) team.getId(), register.getLongExtra("team_id", -1));
    }

    @Test
    public void playerRowsCanBeAddedUpToTwentyAndRemovedAfterConfirming() throws Exception {
        TRTeam team = storedTeam(logIn("ann@club.example"), "Sam Roy");
        TRRegisterPlayersActivity form = start(TRRegisterPlayersActivity.class, new Intent().putExtra("team_id", team.getId()));
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.registerplayers_ll);
        // Row 0 starts filled with the stored player.
        assertEquals("Sam Roy", ((EditText) rows.getChildAt(0).findViewById(R.id.createplayer_name)).getText().toString());
        for (int i = 0; i < 19; i++) {
            click(form, R.id.registerplayers_add_row_button);
        }
        // After nineteen more rows the layout holds 21 children and the add button is hidden.
        assertEquals(21, rows.getChildCount());
        assertEquals(View.GONE, form.findViewById(R.id.registerplayers_add_row_button).getVisibility());

        rows.getChildAt(0).findViewById(R.id.createplayer_delete).performClick();
        // Declining the confirmation keeps the row.
        press(dialog(form, "deleteItem"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(21, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.createplayer_delete).performClick();
        AlertDialog confirm = dialog(form, "deleteItem");
        assertEquals(form.getString(R.string.registerplayers_confirm_remove_item_dialog_title),
                ((TextView) confirm.findViewById(android.R.id.message)).getText());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // After a confirmed removal the count drops to 20 and the add button returns; the row now
        // first in line is an empty one.
        assertEquals(20, rows.getChildCount());
        assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.createplayer_name)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.registerplayers_add_row_button).getVisibility());
    }

    @Test
    public void savingPlayersChecksEachRowReplacesTheTeamsPlayersAndSyncs() throws Exception {
        String token = logIn("ann@club.example");
        TRTeam team = storedTeam(token, "Sam Roy");
        TRRegisterPlayersActivity form = start(TRRegisterPlayersActivity.class, new Intent().putExtra("team_id", team.getId()));
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.registerplayers_ll);
        rows.getChildAt(0).findViewById(R.id.createplayer_delete).performClick();
        // Removing the only row leaves nothing, so saving shows the at-least-one-item error.
        press(dialog(form, "deleteItem"), DialogInterface.BUTTON_POSITIVE);
        click(form, R.id.registerplayers_save_button);
        assertEquals(form.getString(R.string.registerplayers_error_add_atleast_one_item_dialog_title),
                ((TextView) dialog(form, "error").findViewById(android.R.id.message)).getText());
        // dialog finds the same error fragment again so it can be dismissed.
        press(dialog(form, "error"), DialogInterface.BUTTON_POSITIVE);

        click(form, R.id.registerplayers_add_row_button);
        click(form, R.id.registerplayers_save_button);
        View row = rows.getChildAt(0);
        // An empty row reports a missing name and a missing contact, where either an email or a
        // phone is enough.
        assertEquals("Enter the player's name", rowError(row, R.id.createplayer_error_name));
        assertEquals("Enter an e-mail address or phone number", rowError(row, R.id.createplayer_error_email));
        ((EditText) row.findViewById(R.id.createplayer_name)).setText("Tom de Wit");
        ((EditText) row.findViewById(R.id.createplayer_email)).setText("tom@");
        ((EditText) row.findViewById(R.id.createplayer_phone)).setText("call me");
        click(form, R.id.registerplayers_save_button);
        assertEquals(View.GONE, row.findViewById(R.id.createplayer_error_name).getVisibility());
        assertEquals("Enter a valid e-mail address", rowError(row, R.id.createplayer_error_email));
        assertEquals("Enter a valid phone number", rowError(row, R.id.createplayer_error_phone));
        // An invalid email and phone block the save, so the team still has only its original
        // player.
        assertEquals(1, TRTeamPlayer.listAll(TRTeamPlayer.class).size());

        ((EditText) row.findViewById(R.id.createplayer_email)).setText("tom@club.example");
        ((EditText) row.findViewById(R.id.createplayer_phone)).setText("");
        click(form, R.id.registerplayers_save_button);
        // A valid row saves: the team's players are replaced, leaving Tom as the only link.
        AlertDialog saved = dialog(form, "success");
        List<TRTeamPlayer> links = TRTeamPlayer.listAll(TRTeamPlayer.class);
        assertEquals(1, links.size());
        assertEquals("Tom de Wit", links.get(0).getPlayer().getFullName());
        // Waits for the sync to send the new link.
        idleUntil(() -> TRTeamPlayer.listAll(TRTeamPlayer.class).get(0).getSyncDirty() == 0);
        // The third stored user is Tom, saved after Ann from logIn and Sam from storedTeam; the
        // server split his name at the first space.
        JsonObject onServer = http("GET", "/users/" + TRUser.listAll(TRUser.class).get(2).getServerId(), null, token);
        assertEquals("de Wit", onServer.get("last_name").getAsString());
        press(saved, DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void syncSendsDirtyTeamsUsersAndTeamPlayersAndStopsAtAFailure() throws Exception {
        String token = logIn("ann@club.example");
        TRUser ann = TRApplication.getInstance().getCurrentUser();
        // The server knows this team as Old name while the local copy says Renamed, so sync must
        // update it.
        TRTeam known = new TRTeam(http("POST", "/teams", "{\"name\":\"Old name\"}", token).get("id").getAsInt(),
                "Renamed", ann.getServerId(), ann, "Raj", "raj@club.example", "");
        known.save();
        // Server id -1 marks a team the server has not seen, so sync must create it, then Sam,
        // then the link between them.
        TRTeam fresh = new TRTeam(-1, "Fresh", ann.getServerId(), ann, "Raj", "", "5550100");
        fresh.save();
        TRUser sam = new TRUser(-1, "Sam", "Roy", "sam@club.example", "", null, false);
        sam.save();
        new TRTeamPlayer(fresh, sam).save();

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("sync_request"));
        // Waiting on the link, the last kind of record sent, means the teams and users before it
        // have been sent too.
        idleUntil(() -> TRTeamPlayer.listAll(TRTeamPlayer.class).get(0).getSyncDirty() == 0);
        assertEquals("Renamed", http("GET", "/teams/" + known.getServerId(), null, token).get("name").getAsString());
        TRTeam freshNow = TRTeam.findById(TRTeam.class, fresh.getId());
        assertEquals(0, freshNow.getSyncDirty());
        assertEquals("Fresh", http("GET", "/teams/" + freshNow.getServerId(), null, token).get("name").getAsString());
        TRUser samNow = TRUser.findById(TRUser.class, sam.getId());
        assertEquals(0, dirtyUsers());
        assertEquals(samNow.getServerId(), http("GET", "/users/" + samNow.getServerId(), null, token).get("id").getAsInt());
        // The fresh team's players on the server now include Sam.
        assertTrue(body("GET", "/teams/" + freshNow.getServerId() + "/players", null, token).contains("sam@club.example"));

        // 999 is an id the server does not know, so sending this team fails.
        TRTeam unknown = new TRTeam(999, "Unknown", ann.getServerId(), ann, "Raj", "", "5550100");
        unknown.save();
        TRTeam later = new TRTeam(-1, "Later", ann.getServerId(), ann, "Raj", "", "5550100");
        later.save();
        // Sam and the fresh team are made dirty again to see whether sync reaches them after the
        // failure.
        samNow.setSyncDirty(1);
        samNow.save();
        freshNow.setSyncDirty(1);
        freshNow.save();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("sync_request"));
        // The fresh team was saved before the unknown one, so it is sent and cleaned before the
        // failure.
        idleUntil(() -> TRTeam.findById(TRTeam.class, fresh.getId()).getSyncDirty() == 0);
        // Gives the sync time to go on past the failure if it were going to, before checking that
        // it stopped.
        Thread.sleep(1000);
        assertEquals(1, TRTeam.findById(TRTeam.class, unknown.getId()).getSyncDirty());
        assertEquals(1, TRTeam.findById(TRTeam.class, later.getId()).getSyncDirty());
        // The team saved after the failing one and the dirty user are both left unsent.
        assertEquals(1, dirtyUsers());
    }

    @Test
    public void syncJobsRunInTurnAndALinkSavedWhileSendingIsSentNextTime() throws Exception {
        // The usual servers are stopped; this test answers with its own server on the loopback
        // address, reached through the http proxy properties.
        servers.stop();
        // All three users are saved clean with server ids, so only the new team and Sam's link are
        // dirty.
        TRUser ann = new TRUser(1, "Ann", "Lee", "ann@club.example", null, "token", true);
        TRUser sam = new TRUser(2, "Sam", "Roy", "sam@club.example", "", null, false);
        TRUser lia = new TRUser(3, "Lia", "Das", "lia@club.example", "", null, false);
        for (TRUser user : new TRUser[] {ann, sam, lia}) {
            user.setSyncDirty(0);
            user.save();
        }
        TRTeam fresh = new TRTeam(-1, "Fresh", 1, ann, "Raj", "", "5550100");
        fresh.save();
        new TRTeamPlayer(fresh, sam).save();

        // The server links Lia to the team while the first list of players is on its way.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String call = exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // When the first players call arrives, after the team POST, a link for Lia is saved
            // while that call is in flight.
            if (call.contains("/players") && calls.size() == 1) {
                new TRTeamPlayer(fresh, lia).save();
            }
            calls.add(call);
            // Team creation gets id 50, so later player calls go to team 50.
            StandInServers.send(exchange, 200, call.contains("/players") ? "[]" : "{\"id\":50}");
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("sync_request"));
            // Two back-to-back sync requests; the calls checked below show the jobs running one
            // after the other.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("sync_request"));
            idleUntil(() -> calls.size() >= 3);
            assertEquals("/api/v1/teams", calls.get(0).split(" ")[0]);
            assertTrue(calls.get(1).startsWith("/api/v1/teams/50/players ") && calls.get(1).contains("sam@club.example"));
            // The third call sends the players again with Lia, so the link saved during sending
            // stayed dirty and went out on the next job.
            assertTrue(calls.get(2).startsWith("/api/v1/teams/50/players ") && calls.get(2).contains("lia@club.example"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void eachScreenKeepsOneFormAfterARotation() throws Exception {
        TRTeam team = storedTeam(logIn("ann@club.example"), "Sam Roy");
        for (Class<? extends FragmentActivity> screen : Arrays.asList(TRInitActivity.class, TRNewUserRegistrationActivity.class,
                TRTeamsListActivity.class, TRRegisterTeamActivity.class, TRPlayersListActivity.class, TRRegisterPlayersActivity.class)) {
            // recreate rebuilds each screen as a rotation would; every screen receives the stored
            // team's id.
            FragmentActivity activity = Robolectric.buildActivity(screen, new Intent().putExtra("team_id", team.getId())).setup().recreate().get();
            idle();
            // A second fragment added on recreation would give the container two children.
            assertEquals(screen.getName(), 1, ((ViewGroup) activity.findViewById(R.id.simplefragmentcontainer_container)).getChildCount());
        }
    }

    private static int dirtyUsers() {
        // Sugar's column name for syncDirty comes from StringUtil.toSQLName, so the query matches
        // the stored column.
        return TRUser.find(TRUser.class, StringUtil.toSQLName("syncDirty") + "=?", "1").size();
    }

    /** A team of the current user, known to the server, with these players stored locally. */
    private TRTeam storedTeam(String token, String... players) throws Exception {
        // Team and players belong to the current user; each player name needs a first and last
        // word separated by a space, or parts[1] throws.
        TRUser ann = TRApplication.getInstance().getCurrentUser();
        TRTeam team = new TRTeam(http("POST", "/teams", "{\"name\":\"Strikers\"}", token).get("id").getAsInt(),
                "Strikers", ann.getServerId(), ann, "Raj", "", "5550100");
        // Saved clean so the team is not sent again by a sync during the test.
        team.setSyncDirty(0);
        team.save();
        for (String name : players) {
            String[] parts = name.split(" ");
            TRUser player = new TRUser(-1, parts[0], parts[1], parts[0].toLowerCase() + "@club.example", "", null, false);
            player.save();
            new TRTeamPlayer(team, player).save();
        }
        return team;
    }

    private static String rowError(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Fails unless the row's error is visible before its text is returned.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Registers and logs in an account on the server and stores it as the current user. */
    private String logIn(String email) throws Exception {
        // Every account is named Ann Lee whatever the email; the user stored locally carries the
        // server's id and token and is clean.
        http("POST", "/register", "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email_address\":\"" + email + "\",\"password\":\"secret1\"}", null);
        JsonObject account = http("POST", "/login", "{\"email_address\":\"" + email + "\",\"password\":\"secret1\"}", null);
        String token = account.get("auth_token").getAsString();
        TRUser user = new TRUser(account.get("id").getAsInt(), "Ann", "Lee", email, null, token, true);
        user.setSyncDirty(0);
        user.save();
        return token;
    }

    static JsonObject http(String method, String path, String body, String token) throws Exception {
        // Only for replies that are a single JSON object; replies that are lists go through body.
        return new JsonParser().parse(body(method, path, body, token)).getAsJsonObject();
    }

    /** A call to the team registration API as another client of the server makes it. */
    static String body(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://teamreg.example/api/v1" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            // The token is sent as the Basic user name with an empty password.
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((token + ":").getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Fails the test on any status of 300 or more before the reply body is read.
        assertTrue(connection.getResponseCode() < 300);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the activity's queued startup work run before it is returned.
        idle();
        return activity;
    }

    static Object content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.simplefragmentcontainer_container);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles afterwards so work posted by the click has run.
        idle();
    }

    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Fails unless the view is visible, so a hidden error cannot pass on stale text.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    /** The dialog of the DialogFragment shown under this tag, once the server has answered. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        // The fragment appears only after the server replies off the main thread, so the looper is
        // polled until it is added.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the press so the button's handler, such as finishing or starting an
        // activity, has taken effect.
        idle();
    }
}
