package gr.cytaza.bemydriverdrivers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.api.ApiServer;

/**
 * Runs each test against a freshly seeded stand-in API server, with the app started in
 * MainActivity as the host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    static final String ANNA = "anna.keller@example.com", MARC = "marc.weber@example.com", LEA = "lea.meier@example.com";

    ApiServer server;
    MainActivity main;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        Host.createProviders();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /** Signs in through the sign-in screen's own fields and button. */
    Fragment signIn(String email, String password) {
        start();
        final Fragment login = screen();
        submitSignIn(email, password);
        Host.waitFor(() -> screen() != login);
        return screen();
    }

    /** Types into the shown sign-in screen and presses its button. */
    void submitSignIn(String email, String password) {
        View view = screen().getView();
        ((EditText) view.findViewById(R.id.input_email)).setText(email);
        ((EditText) view.findViewById(R.id.input_password)).setText(password);
        view.findViewById(R.id.btn_login).performClick();
    }

    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    <T extends Fragment> T waitForScreen(final Class<T> type) {
        Host.waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    /** Picks a drawer item as a tap on it does. */
    void openDrawerItem(int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        Host.run(java.time.Duration.ofMillis(100));
    }

    /** Places a screen in the host as the code's own transactions do. */
    <T extends Fragment> T show(T fragment) {
        main.showFragment(fragment);
        Host.run(java.time.Duration.ofMillis(100));
        return fragment;
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /** The latest alert dialog shown with this title, or null. */
    AlertDialog dialog(int titleId) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && text(titleId).contentEquals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    AlertDialog waitForDialog(final int titleId) {
        Host.waitFor(() -> dialog(titleId) != null);
        return dialog(titleId);
    }

    String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** How many notices that a request failed were shown. */
    int connectionNotices() {
        int notices = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && text(R.string.code_error_network).equals(message((AlertDialog) dialog))) {
                notices++;
            }
        }
        return notices;
    }

    /** Shows the screen and leaves it before its answers arrive, then lets them arrive. */
    void leaveBeforeTheAnswer(Fragment fragment) {
        main.showFragment(fragment);
        main.getSupportFragmentManager().executePendingTransactions();
        leaveAtOnce(1500);
    }

    /** Leaves the shown screen for another at once, then runs the main looper for this long. */
    void leaveAtOnce(long ms) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, new Fragment()).commitNow();
        Host.runFor(ms);
    }
}
