package gr.cytaza.bemydriverdrivers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android host does and Robolectric leaves out: it creates the manifest's content
 * provider, and runs the main looper while answers from the stand-in API server arrive.
 */
final class Host {
    private Host() {
    }

    /** Android creates the app's content providers at start; Robolectric only when asked. */
    static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            run(Duration.ofMillis(50));
            sleep(20);
        }
    }

    /** Runs the main looper for this many real milliseconds, letting answers arrive meanwhile. */
    static void runFor(long ms) {
        final long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper for the given time, letting answers arrive meanwhile. */
    static void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A server on the API's port that gives every request the same answer, as a faulty API would. */
    static HttpServer answerEverything(final String json) throws IOException {
        URI api = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Asks the API server directly, as another client of it would. */
    static JSONObject api(String path) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.api_url) + path).openConnection();
        String credentials = app.getString(R.string.api_username) + ":" + app.getString(R.string.api_password);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Live Volley network threads: every request queue starts its own. */
    static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
