/*
 * Runs MainActivity with a signed-in server and checks the air quality screen. That covers its
 * texts, the mask warning icon and the filter gauge, and a reload when the location changes
 * between pause and resume. It also covers menu navigation to the filter screen, the toolbar
 * popping a pushed fragment, the footer's shop link, and replacing a filter. Data arrives
 * asynchronously, so each step waits with idleUntil for a visible text or fragment before
 * asserting. The filter gauge's private fields are read by reflection and compared exactly.
 */
package com.veltanor.o2android.activity;

import static com.veltanor.o2android.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.veltanor.o2android.R;
import com.veltanor.o2android.StandInServer;
import com.veltanor.o2android.app.O2App;
import com.veltanor.o2android.fragment.AQIFragment;
import com.veltanor.o2android.fragment.ReplaceFragment;
import com.veltanor.o2android.view.FilterView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The filter view's level and how far its arc has been animated. */
    private static float filterViewField(MainActivity activity, String name) throws Exception {
        // getDeclaredField finds only fields declared on FilterView itself. Any numeric type is
        // accepted and widened to float.
        Field field = FilterView.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(activity.findViewById(R.id.filter))).floatValue();
    }

    private static Fragment current(MainActivity activity) {
        // Returns whatever fragment now fills the container, or null before the first one is
        // added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void chooseMenuItem(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, position, position);
    }

    @Test
    public void showsTheAirQualityAndNavigates() throws Exception {
        server.signIn(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The other texts are asserted only after the AQI value shows, because they load with it.
        idleUntil(() -> text(activity, R.id.center_text).equals("152"));
        assertEquals("Shanghai", text(activity, R.id.small_text));
        assertEquals("18 °C", text(activity, R.id.temperature));
        assertEquals("Cloudy", text(activity, R.id.weather));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wear_mask_warning_icon).getVisibility());
        // The gauge level of 35 matches the "35%" used level that the filter screen shows in the
        // other test. An anim of 1 means the arc has run to its end.
        assertEquals(35f, filterViewField(activity, "percentage"), 0f);
        assertEquals(1f, filterViewField(activity, "anim"), 0f);

        // At the threshold itself there is no warning; a new city gives a new screen on resume.
        server.request("PUT", "mask/me/?auth_token=" + O2App.getAuthToken(), "{\"airlocation\": 5}");
        // The server record and the app's stored id are both changed, so the resume reloads for
        // location 5. That location shows 100.
        O2App.setLocationId("5");
        controller.pause().resume();
        idleUntil(() -> text(activity, R.id.center_text).equals("100"));
        assertEquals(View.GONE, activity.findViewById(R.id.wear_mask_warning_icon).getVisibility());

        // Row 2 opens ReplaceFragment. It sets the title to Filter and leaves row 2 checked in the
        // list.
        chooseMenuItem(activity, 2);
        idleUntil(() -> current(activity) instanceof ReplaceFragment);
        assertEquals("Filter", activity.getActionBar().getTitle());
        assertEquals(2, ((ListView) activity.findViewById(R.id.menu_list)).getCheckedItemPosition());

        // push puts AQIFragment over the filter screen. Clicking the toolbar's first child brings
        // ReplaceFragment back with an empty back stack, so the push added exactly one entry.
        activity.push(new AQIFragment());
        idleUntil(() -> current(activity) instanceof AQIFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getChildAt(0).performClick();
        idleUntil(() -> current(activity) instanceof ReplaceFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The footer starts an activity whose data string is the shop URL.
        activity.findViewById(R.id.menu_footer).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.BUY_URL, shop.getDataString());
    }

    @Test
    public void replacingTheFilterShowsTheNewOne() throws Exception {
        server.signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseMenuItem(activity, 2);
        // The filter screen shows the current filter's used level and the word used.
        idleUntil(() -> text(activity, R.id.center_text).equals("35%"));
        assertEquals("used", text(activity, R.id.small_text));

        // Replacing returns to the AQI screen with the gauge at 100. The server's first mask then
        // holds a current filter whose status is new, so both the screen and the stored record are
        // checked.
        activity.findViewById(R.id.replace).performClick();
        idleUntil(() -> current(activity) instanceof AQIFragment);
        idleUntil(() -> text(activity, R.id.center_text).equals("152"));
        assertEquals(100f, filterViewField(activity, "percentage"), 0f);
        JSONObject filter = server.request("GET", "mask/me/?auth_token=" + O2App.getAuthToken(), null)
                .getJSONArray("masks").getJSONObject(0).getJSONObject("current_filter");
        assertEquals("new", filter.getString("status"));
    }
}
