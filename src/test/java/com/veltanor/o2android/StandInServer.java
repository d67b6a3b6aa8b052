package com.veltanor.o2android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.veltanor.o2android.app.O2App;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server (stubs/server/server.py) on localhost:8042, where base_url points, for
 * one test; fresh state every time.
 */
public class StandInServer extends ExternalResource {

    /**
     * Must match base_url in the resources; start waits on the same port, 8042.
     */
    public static final String URL = "http://localhost:8042/";

    /**
     * With false, the test starts the server itself through start(); after still stops it.
     */
    private final boolean startNow;
    private Process process;

    public StandInServer() {
        this(true);
    }

    public StandInServer(boolean startNow) {
        this.startNow = startNow;
    }

    @Override
    protected void before() throws Exception {
        if (startNow) {
            start();
        }
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        // Does nothing if start was never called.
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void start() throws Exception {
        process = new ProcessBuilder("python3", "stubs/server/server.py")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls the port 200 times, 50 ms apart, about ten seconds in all, before giving up.
        for (int i = 0; i < 200; i++) {
            // The connection succeeds once the server listens, and it is closed at once.
            try (Socket socket = new Socket("localhost", 8042)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    /** Sends a request to the server's API and reads the answer as a JSON object. */
    public JSONObject request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An answer with status 400 or above makes getInputStream throw, so a failed request ends
        // the test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new user whose location is the given one and hands its token to the app. */
    public void signIn(int locationId) throws Exception {
        // A random username makes every run register a new user.
        String token = request("POST", "auth/register/?app_key=test",
                "{\"username\": \"" + UUID.randomUUID() + "\", \"password\": \"secret\"}").getString("auth_token");
        request("PUT", "mask/me/?auth_token=" + token, "{\"airlocation\": " + locationId + "}");
        O2App.setAuthToken(token);
        // The server's location and the stored id are set to match, as after a pick in
        // FindCityFragment.
        O2App.setLocationId(String.valueOf(locationId));
    }

    /**
     * Runs the main looper, where Volley answers, and its clock, until the condition holds (at most
     * about ten seconds).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms: about ten seconds. The real sleep gives Volley's network
        // threads time to post their answers.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Tests once more, so a timeout fails here with its own message rather than at a later
        // step.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What the host gives the app: the location permission and a last known fix. */
    public static void giveLocationFix(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is given only for the passive provider.
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
    }

    /** Runs the main looper until the activity starts another one, and hands on its intent. */
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent queued and get then takes it, so the next call waits for a new
        // one.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }
}
