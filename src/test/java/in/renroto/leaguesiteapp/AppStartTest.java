/*
 * Checks that the test application is LeagueApplication and that a freshly built MainActivity
 * opens on About, with the drawer listing all eleven entries.
 */
package in.renroto.leaguesiteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheAboutPageWithTheDrawerListingEveryPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LeagueApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("About", activity.getSupportActionBar().getTitle());
        // The About page's root view is the container's first child, a TextView that holds the
        // about text.
        TextView page = (TextView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals(activity.getString(R.string.about_text), page.getText().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Eleven titles match positions 0 to 10 in the drawer fragment's switch; the last one
        // starts team registration.
        assertEquals(11, drawer.getAdapter().getCount());
        assertEquals("Team registration", drawer.getAdapter().getItem(10));
    }
}
