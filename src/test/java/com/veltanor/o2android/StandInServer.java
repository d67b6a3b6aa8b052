package com.veltanor.o2android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server (stubs/server/server.py) on localhost:8042, where base_url points, for
 * one test; fresh state every time.
 */
public class StandInServer extends ExternalResource {

    public static final String URL = "http://localhost:8042/";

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
        // Frames come only as the tests move the clock, so the start screen's endless pulse
        // cannot keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        if (startNow) {
            start();
        }
    }

    @Override
    protected void after() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void start() throws Exception {
        process = new ProcessBuilder("python3", "stubs/server/server.py")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("localhost", 8042)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    /** GETs a path of the server's API and reads the answer as a JSON object. */
    public JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * Runs the main looper, where Volley answers, and its clock, until the condition holds (at most
     * about ten seconds).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
