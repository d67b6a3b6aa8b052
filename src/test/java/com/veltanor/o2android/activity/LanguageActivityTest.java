/*
 * Drives LanguageActivity under Robolectric by clicking a row of its language list, then checks
 * what the choice leads to. Opened from the main screen's menu, a choice only finishes the screen,
 * and the main screen comes back as a new instance with Chinese labels. Opened with an empty
 * intent, it goes on to the city search with the launch-on-selected flag. The shared choose helper
 * builds the screen, clicks a row and requires the screen to finish, so each test only inspects
 * what was started afterwards.
 */
package com.veltanor.o2android.activity;

import static com.veltanor.o2android.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.o2android.R;
import com.veltanor.o2android.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * setup() runs create, start and resume, so the list exists before the click. performItemClick
     * with a null view uses the position as both position and id. Any choice must finish the
     * screen, or the assertion fails here.
     */
    private static LanguageActivity choose(Intent intent, int position) {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ((ListView) language.findViewById(R.id.language_list)).performItemClick(null, position, position);
        assertTrue(language.isFinishing());
        return language;
    }

    @Test
    public void chineseFromTheSettingsTranslatesTheMainScreen() throws Exception {
        server.signIn(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        ((ListView) before.findViewById(R.id.menu_list)).performItemClick(null, 4, 4);
        Intent settings = shadowOf(before).getNextStartedActivity();
        // The main screen is paused and stopped so it sits in the background while the language
        // screen is in front.
        main.pause().stop();

        LanguageActivity language = choose(settings, 1);
        // From the settings, a choice only finishes and starts no further screen.
        assertNull(shadowOf(language).getNextStartedActivity());

        main.restart().start().resume();
        // The controller must hold a different instance from before. Reading the labels earlier
        // would check the screen created before the language changed.
        idleUntil(() -> main.get() != before);
        Activity recreated = main.get();
        assertEquals("口罩", ((ListView) recreated.findViewById(R.id.menu_list)).getItemAtPosition(1));
        assertEquals("购买滤芯", ((TextView) recreated.findViewById(R.id.menu_text)).getText().toString());
    }

    @Test
    public void firstStartGoesOnToTheCitySearch() {
        // An empty intent counts as the first start. Row 0 is chosen.
        LanguageActivity language = choose(new Intent(), 0);
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(FindCityActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to false here, so the assertion fails if the flag is left off.
        assertTrue(next.getBooleanExtra(FindCityActivity.LAUNCH_ON_SELECTED, false));
    }
}
