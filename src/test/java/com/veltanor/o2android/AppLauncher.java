package com.veltanor.o2android;

import static com.veltanor.o2android.StandInServer.giveLocationFix;
import static com.veltanor.o2android.StandInServer.idleUntil;
import static com.veltanor.o2android.StandInServer.nextStartedActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.o2android.activity.FindCityActivity;
import com.veltanor.o2android.activity.LanguageActivity;
import com.veltanor.o2android.activity.MainActivity;
import com.veltanor.o2android.activity.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Starts the app as its host would, outside the test run: the stand-in server on localhost:8042,
 * a fresh install with the location permission granted and a last known fix in Shanghai, then
 * StartActivity. It follows each activity that gets started (choosing English, and a city when
 * there is no location) and prints each screen's visible text. Run: npm ci && mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void launch() throws Exception {
        // Frames come only as the clock moves, so the start screen's endless pulse cannot keep
        // the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // Set before any activity is built, so the permission and the fix are there from the first
        // screen on.
        giveLocationFix(31.2, 121.5);

        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Ends only at MainActivity. Any other screen must start another activity, or
        // nextStartedActivity fails after about ten seconds.
        while (true) {
            if (activity instanceof MainActivity) {
                TextView temperature = activity.findViewById(R.id.temperature);
                // MainActivity's data comes from the server, so printing waits until the
                // temperature is filled in.
                idleUntil(() -> temperature.length() > 0);
            }
            // Two seconds of frames: the screen is laid out and its animations have run.
            for (int i = 0; i < 100; i++) {
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            print(activity);
            if (activity instanceof MainActivity) {
                return;
            } else if (activity instanceof LanguageActivity) {
                System.out.println("-> choosing English");
                ((ListView) activity.findViewById(R.id.language_list)).performItemClick(null, 0, 0);
            } else if (activity instanceof FindCityActivity) {
                System.out.println("-> typing \"Shang\" and picking the first suggestion");
                AutoCompleteTextView search = activity.findViewById(R.id.city_search);
                search.setText("Shang");
                // Suggestions come from the server through the adapter's filter; waits until at
                // least one is listed.
                idleUntil(() -> search.getAdapter().getCount() > 0);
                // Called directly with only a position, the one argument FindCityFragment reads.
                search.getOnItemClickListener().onItemClick(null, null, 0, 0);
            }
            Intent next = nextStartedActivity(activity);
            // Built from the started intent, so its extras, such as LAUNCH_ON_SELECTED, reach the
            // next screen.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printText(activity.getWindow().getDecorView());
    }

    private static void printText(View view) {
        // Hidden views are skipped together with their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
