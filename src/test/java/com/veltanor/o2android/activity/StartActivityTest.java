/*
 * Covers StartActivity's first start. With the server up and a location fix, it registers, stores
 * the nearest location id, records that id on the server and opens the language screen. With the
 * server down it shows a retry button and an error toast. Once the server is started, a retry goes
 * on without a location. The rule is built with false and the server is started inside each test,
 * so the retry test can begin with it down. Paused frames keep the logo pulse from running on its
 * own.
 */
package com.veltanor.o2android.activity;

import static com.veltanor.o2android.StandInServer.giveLocationFix;
import static com.veltanor.o2android.StandInServer.idleUntil;
import static com.veltanor.o2android.StandInServer.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;

import com.veltanor.o2android.R;
import com.veltanor.o2android.StandInServer;
import com.veltanor.o2android.app.O2App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public StandInServer server = new StandInServer(false);

    @Before
    public void pauseFrames() {
        // Frames come only as the test moves the clock, so the logo's endless pulse cannot keep
        // the looper busy for ever.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void registersFindsTheNearestLocationAndAsksForTheLanguage() throws Exception {
        server.start();
        // The fix is given before setup so the start finds it. For these coordinates the nearest
        // location is id 2, both locally and on the server.
        giveLocationFix(39.9, 116.3);

        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        Intent next = nextStartedActivity(activity);

        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", O2App.getLocationId());
        assertEquals(2, server.request("GET", "mask/me/?auth_token=" + O2App.getAuthToken(), null)
                .getJSONObject("airlocation").getInt("id"));

        // Once the screen is gone the logo's pulse ends its 2 s cycle and does not start again.
        controller.pause().stop().destroy();
        // Three seconds covers a full 2 s pulse cycle. A count of zero then shows that no animator
        // was left running after destroy.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The animation handler lets go of an ended animation on the frame after.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void retryCarriesOnOnceTheServerIsUp() throws Exception {
        // The permission is granted but no fix is given and the server is not started. The first
        // attempt therefore fails: retry shows, the toast carries the unknown-error text and no
        // auth token is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        View retry = activity.findViewById(R.id.retry);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.unknown_error_retry), ShadowToast.getTextOfLatestToast());
        assertNull(O2App.getAuthToken());

        // The server must be up before the click, or the retry fails the same way.
        server.start();
        retry.performClick();
        Intent next = nextStartedActivity(activity);

        // No fix from the host: the start goes on without a location.
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        // Registration still stores a 36-character UID while the location id stays null.
        assertEquals(36, O2App.getUID().length());
        assertNull(O2App.getLocationId());
    }
}
