/*
 * Tests FindCityFragment.CityAdapter's filtering against the server. Blank text gives no rows, and
 * results are cached per query. A cached query still answers after the server stops, while a new
 * one gives nothing. A result from an older Filter that finishes after a newer one does not
 * replace the newer one's rows or constraint.
 */
package com.veltanor.o2android.fragment;

import static com.veltanor.o2android.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.veltanor.o2android.R;
import com.veltanor.o2android.StandInServer;
import com.veltanor.o2android.model.LocationResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The base library's auto-complete rules, through the city search's own adapter. */
@RunWith(RobolectricTestRunner.class)
public class CityAdapterTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final FindCityFragment.CityAdapter adapter =
            new FindCityFragment.CityAdapter(RuntimeEnvironment.getApplication());

    /**
     * Filter.filter works in the background and reports through the listener. The one-element
     * array lets the lambda set a flag, which idleUntil then polls.
     */
    private static void filter(Filter filter, String text) throws InterruptedException {
        boolean[] done = new boolean[1];
        filter.filter(text, count -> done[0] = true);
        idleUntil(() -> done[0]);
    }

    @Test
    public void blankQueriesFetchNothingAndRepeatedOnesComeFromTheCache() throws Exception {
        server.signIn(1);
        Filter filter = adapter.getFilter();
        filter(filter, "  ");
        assertEquals(0, adapter.getCount());

        filter(filter, "sh");
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.isCacheHit("sh"));
        View row = adapter.getView(0, null, null);
        assertEquals("Shanghai", ((TextView) row.findViewById(R.id.city)).getText().toString());

        // With the server stopped, bei yields no rows and no cache entry. Sh still yields two rows
        // from its earlier fetch.
        server.stop();
        filter(filter, "bei");
        assertEquals(0, adapter.getCount());
        assertFalse(adapter.isCacheHit("bei"));
        filter(filter, "sh");
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void aLateResultOfAnOlderFilterIsDropped() throws Exception {
        server.signIn(1);
        Filter older = adapter.getFilter();
        // The 2 ms pause separates the two getFilter calls in time. The older filter then finishes
        // last, yet the newer filter's single bei row with id 2 remains.
        Thread.sleep(2);
        Filter newer = adapter.getFilter();
        filter(newer, "bei");
        filter(older, "sh");
        assertEquals(1, adapter.getCount());
        assertEquals("bei", adapter.getCurrentConstraint());
        assertEquals(2, ((LocationResult) adapter.getItem(0)).id);
    }
}
