/*
 * Checks how the app handles push messages, from the broadcast to the list on screen. Each push
 * goes to the app as the Parse receive intent. The tests then read back the stored Notification
 * records, the status-bar notifications, and the Notifications page that drawer entry 7 opens. The
 * three JSON constants cover a link opened inside the app, a link opened outside it, and no
 * action. Later tests tap list rows to reach each row's dialog, whose neutral button opens the
 * link and whose negative button starts a confirmed delete.
 */
package in.renroto.leaguesiteapp;

import static in.renroto.leaguesiteapp.TestSupport.idle;
import static in.renroto.leaguesiteapp.TestSupport.openPage;
import static in.renroto.leaguesiteapp.TestSupport.startMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.renroto.leaguesiteapp.notifications.Notification;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * A push whose action opens its link inside the app; the link sits under action_data and ends
     * up as the url extra of GenericFragmentHolderActivity.
     */
    private static final String INSIDE = "{\"alert\":\"Semi-final moved\",\"title\":\"Schedule\",\"action\":\"open_link_inside\","
            + "\"action_data\":{\"link\":\"http://league-host.example/news/1\"}}";
    /**
     * A push whose link opens outside the app, through an ACTION_VIEW intent carrying the link as
     * its data.
     */
    private static final String OUTSIDE = "{\"alert\":\"Photos are up\",\"title\":\"Gallery\",\"action\":\"open_link_outside\","
            + "\"action_data\":{\"link\":\"http://photos.example/final\"}}";
    /**
     * With action none and no action_data, this push's row shows an empty click description and
     * its dialog hides the neutral button.
     */
    private static final String PLAIN = "{\"alert\":\"Rain delay\",\"title\":\"Update\",\"action\":\"none\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushIsStoredAndShownInTheStatusBar() {
        // Taken before the push so the stored timestamp can be checked to fall between this moment
        // and the moment after the push.
        long before = System.currentTimeMillis();
        push(INSIDE);
        List<Notification> stored = Notification.listAll(Notification.class);
        assertEquals(1, stored.size());
        assertEquals("Semi-final moved", stored.get(0).getAlert());
        assertEquals("Schedule", stored.get(0).getTitle());
        assertEquals("open_link_inside", stored.get(0).getAction());
        assertEquals("http://league-host.example/news/1", stored.get(0).getLink());
        assertTrue(stored.get(0).getTimestamp() >= before && stored.get(0).getTimestamp() <= System.currentTimeMillis());
        // One push posts exactly one status-bar notification.
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
    }

    @Test
    public void aPushWithoutAlertIsNotStoredAndOneWithoutActionDataHasNoLink() {
        // A push with no alert field is dropped, so nothing is stored.
        push("{\"title\":\"No alert\"}");
        assertEquals(0, Notification.listAll(Notification.class).size());
        push("{\"alert\":\"Bare\"}");
        Notification bare = Notification.listAll(Notification.class).get(0);
        // Without action_data the stored link stays null, and the missing title is stored as an
        // empty string rather than null.
        assertNull(bare.getLink());
        assertEquals("", bare.getTitle());
    }

    @Test
    public void theListShowsNewestFirstAndClearsTheStatusBar() {
        MainActivity activity = startMainActivity();
        openPage(activity, 7);
        // Before any push the page shows its empty view, and the action bar title confirms that
        // entry 7 is the Notifications page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notifications_empty_view).getVisibility());
        assertEquals("Notifications", activity.getSupportActionBar().getTitle());

        // PLAIN is pushed a minute before INSIDE, so newest-first puts INSIDE at row 0 and PLAIN
        // at row 1.
        push(PLAIN);
        push(INSIDE);
        // Leaving for page 0 and coming back rebuilds the page, so it reloads from storage the two
        // pushes that arrived after it was first shown.
        openPage(activity, 0);
        openPage(activity, 7);
        RecyclerView list = list(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.notifications_empty_view).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("Schedule", text(list, 0, R.id.notification_row_title));
        assertEquals("Semi-final moved", text(list, 0, R.id.notification_row_alert));
        // Only a row whose action carries a link gets the click description; PLAIN's row gets an
        // empty one.
        assertEquals("Click to open link", text(list, 0, R.id.notification_row_click_action_description));
        assertEquals("", text(list, 1, R.id.notification_row_click_action_description));
        // The timestamp has the shape of a one- or two-digit date part, another, a four-digit
        // year, then a 12-hour time with AM or PM.
        assertTrue(text(list, 0, R.id.notification_row_timestamp).matches("\\d{1,2}-\\d{1,2}-\\d{4} \\d{1,2}:\\d{2} (AM|PM)"));
        // Showing the list removes both status-bar notifications posted by the pushes.
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
    }

    @Test
    public void tappingARowOffersToOpenItsLink() {
        push(PLAIN);
        push(OUTSIDE);
        push(INSIDE);
        MainActivity activity = startMainActivity();
        openPage(activity, 7);

        // Row 0 is INSIDE, the newest of the three pushes; its dialog uses the push's title and
        // alert.
        AlertDialog dialog = tap(activity, 0);
        assertEquals("Schedule", shadowOf(dialog).getTitle());
        assertEquals("Semi-final moved", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the click's work on the main looper run before the started activity is read.
        idle();
        Intent inside = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericFragmentHolderActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals("http://league-host.example/news/1", inside.getStringExtra("url"));
        assertEquals(1, inside.getIntExtra("fragmentIdentification", -1));

        // Row 1 is OUTSIDE, so its neutral button leaves the app with a view intent.
        tap(activity, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://photos.example/final", outside.getDataString());

        // Row 2 is PLAIN, whose dialog has nothing to open.
        assertEquals(View.GONE, tap(activity, 2).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheRowFromListAndStorage() {
        push(PLAIN);
        push(INSIDE);
        // Built through a controller rather than startMainActivity so the test can pause and
        // resume the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        openPage(activity, 7);

        // The negative button only asks for confirmation; nothing is deleted until the confirm
        // dialog's positive button is pressed.
        tap(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notifications_dialog_message_confirm_delete), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting INSIDE leaves only the older Rain delay row, both on screen and in storage.
        assertEquals(1, list(activity).getChildCount());
        assertEquals("Rain delay", text(list(activity), 0, R.id.notification_row_alert));
        assertEquals(1, Notification.listAll(Notification.class).size());

        // A push arrives while the app is away, and the list reloads before the user confirms.
        tap(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog for Rain delay is kept open across the pause, and OUTSIDE arrives
        // while the app is paused.
        controller.pause();
        push(OUTSIDE);
        controller.resume();
        // On resume the list reloads with OUTSIDE at row 0, yet confirming removes Rain delay, the
        // record the dialog was opened for, not whatever now sits at row 0.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Photos are up", Notification.listAll(Notification.class).get(0).getAlert());
        assertEquals(1, list(activity).getChildCount());

        tap(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Notification.listAll(Notification.class).size());
        // Deleting the last record brings the empty view back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notifications_empty_view).getVisibility());
    }

    /** Hands the app a push as Parse's push service does on a device, one minute after the last. */
    private void push(String json) {
        // Moving the main looper's clock forward a minute before each push gives the pushes of a
        // test distinct, ordered times.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json)
                .setPackage(app.getPackageName()));
        // Lets the receiver store the record and post the status-bar notification before the
        // caller checks either.
        idle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RecyclerView list(MainActivity activity) {
        // Goes through TestSupport.recycler, which lays the list out so its row views exist for
        // getChildAt.
        return TestSupport.recycler(activity, R.id.notifications_rv);
    }

    private static AlertDialog tap(MainActivity activity, int row) {
        list(activity).getChildAt(row).performClick();
        idle();
        // Returns the most recently shown dialog, which after the idle is the one the row click
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
