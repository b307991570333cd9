/*
 * Drives a full start of the app in a Robolectric test and saves screenshots. start runs the API
 * server and Host's providers around run, and stops the server even when run fails. run builds
 * SplashScreen, lets 5 s of main-looper time pass, then starts MainActivity from the intent the
 * splash launched and waits for its first screen. When both email and password properties are
 * given and that screen is the sign-in form, it fills the form and taps its button. Each step uses
 * the settle and screenshot helpers, and shots numbers the files in order.
 */
package gr.cytaza.bemydriverdrivers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.api.ApiServer;

/**
 * Starts the stand-in API server and the app under Robolectric from SplashScreen, as the README's
 * start command, and writes a PNG of each screen it reaches under target/screens. With -Demail=... -Dpassword=... it signs in
 * through the sign-in screen's own button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-hdpi")
public class AppStart {
    /**
     * Counts the screenshots taken so far. The prefix keeps the PNG files in the order taken, such
     * as 01-splash.png then 02-LoginActivity.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        Host.createProviders();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        screenshot(splash, "splash");
        // Advances the looper 5 s in fake time so the splash screen's delayed start of
        // MainActivity has happened before it is read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The intent the splash started, so MainActivity is built with the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment screen = settle(main, null);
        screenshot(main, screen.getClass().getSimpleName());

        String email = System.getProperty("email");
        String password = System.getProperty("password");
        // Only the sign-in screen has these fields; any other first screen skips the sign-in.
        if (email != null && password != null && screen instanceof LoginActivity) {
            View view = screen.getView();
            ((EditText) view.findViewById(R.id.input_email)).setText(email);
            ((EditText) view.findViewById(R.id.input_password)).setText(password);
            view.findViewById(R.id.btn_login).performClick();
            // Passing the sign-in screen makes settle wait until a different screen replaces it.
            screen = settle(main, screen);
            screenshot(main, screen.getClass().getSimpleName());
        }
    }

    /**
     * Runs the main looper until the shown screen differs from the one given, or 10 s pass (a
     * rejected sign-in stays), then 3 s more so its answers arrive.
     */
    private Fragment settle(MainActivity main, Fragment before) {
        // A wall-clock deadline of 10 s.
        long end = System.currentTimeMillis() + 10000;
        Fragment now = null;
        // now == before compares instances, so a new instance of the same class also ends the
        // wait.
        while ((now == null || now == before) && System.currentTimeMillis() < end) {
            Host.run(Duration.ofMillis(100));
            Host.sleep(50);
            now = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        }
        // Thirty rounds of 100 ms looper time plus a 50 ms sleep give the shown screen time to
        // receive its own answers.
        for (int i = 0; i < 30; i++) {
            Host.run(Duration.ofMillis(100));
            Host.sleep(50);
        }
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private void screenshot(Activity activity, String name) throws IOException {
        // Idles first, so pending layout and drawing work is done before the decor view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's size, which the w360dp-h1000dp-hdpi qualifiers fix.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // shots is incremented first, so numbering starts at 01.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
