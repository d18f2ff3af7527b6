/*
 * Builds MainActivity under Robolectric with StandInServers running and can tap one drawer entry
 * first. It then gives background work about a second to finish. After that it prints the action
 * bar title, every drawer entry and a text dump of the page container. If the tap started another
 * activity, that activity is built from the captured intent and its content is printed as well.
 * The servers stop in the finally block whether or not a step throws.
 */
package in.renroto.leaguesiteapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import in.renroto.stubs.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host, the stand-in servers running, and prints the
 * screen. -Dpage=N first taps drawer entry N (0 is About).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServers servers = new StandInServers();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
            // Integer.getInteger reads a JVM system property, so the page is passed as -Dpage; a
            // missing or non-numeric value gives 0.
            int page = Integer.getInteger("page", 0);
            // Page 0 already shows from the drawer fragment's onCreate, so no tap is made for it.
            if (page != 0) {
                drawer.performItemClick(null, page, page);
            }
            // Fifty rounds of running queued main-looper tasks with a 20 ms sleep between them
            // (about one second) let results posted from other threads reach the screen.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("=== " + activity.getSupportActionBar().getTitle() + " ===");
            System.out.println("Drawer:");
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                System.out.println("  " + i + ". " + drawer.getAdapter().getItem(i));
            }
            System.out.println("Page:");
            print(activity.findViewById(R.id.container));
            // For example, page 10 starts the registration activity instead of replacing the
            // container, and that activity is printed here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("=== " + started.getTitle() + " (" + next.getComponent().getShortClassName() + ") ===");
                print(started.findViewById(android.R.id.content));
            }
        } finally {
            servers.stop();
        }
    }

    private static void print(View view) {
        // Returning here skips the hidden view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView and TableRow are ViewGroups too, so their checks must come before the generic
        // ViewGroup branch, or their children would be walked instead.
        if (view instanceof WebView) {
            System.out.println("  [web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A field with no text prints its hint in square brackets.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof TableRow) {
            StringBuilder row = new StringBuilder(" ");
            for (int i = 0; i < ((TableRow) view).getChildCount(); i++) {
                // Each cell is cast to TextView, so a row that holds any other kind of view throws
                // here.
                row.append(" | ").append(((TextView) ((TableRow) view).getChildAt(i)).getText());
            }
            System.out.println(row);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
