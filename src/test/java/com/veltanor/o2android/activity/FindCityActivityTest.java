/*
 * Drives FindCityActivity against the local test server. A signed-in user at location 1 searches
 * "bei" and picks the single suggestion. The test then checks that id 2 is stored on the device
 * and on the server, and that MainActivity is started.
 */
package com.veltanor.o2android.activity;

import static com.veltanor.o2android.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.veltanor.o2android.R;
import com.veltanor.o2android.StandInServer;
import com.veltanor.o2android.app.O2App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindCityActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void pickingASuggestionStoresTheCityAndOpensTheMainScreen() throws Exception {
        // A fresh user starts at location 1, so the change to 2 can be observed.
        server.signIn(1);
        // This extra makes the fragment open MainActivity after saving the choice.
        Intent intent = new Intent().putExtra(FindCityActivity.LAUNCH_ON_SELECTED, true);
        // Turning the screen brings back the one search fragment, not a second on top of it.
        FindCityActivity activity = Robolectric.buildActivity(FindCityActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        AutoCompleteTextView search = activity.findViewById(R.id.city_search);

        search.setText("bei");
        // Volley answers on the main looper, so idleUntil keeps running it until the server's
        // single match for "bei" is listed.
        idleUntil(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The activity finishes only after the PUT succeeds, so this waits for the whole round
        // trip.
        idleUntil(activity::isFinishing);

        assertEquals("2", O2App.getLocationId());
        // The value is read back from the server to confirm the PUT itself was applied, not just
        // the local copy.
        assertEquals(2, server.request("GET", "mask/me/?auth_token=" + O2App.getAuthToken(), null)
                .getJSONObject("airlocation").getInt("id"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
