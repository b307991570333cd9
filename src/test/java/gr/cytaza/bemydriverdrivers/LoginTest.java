/*
 * Drives the sign-in screen against the API server. A verified driver reaches the dashboard with
 * the profile stored and a push interest set, and an unverified one goes to verification. A wrong
 * password stays silent, while a malformed answer or an unreachable server shows its failure
 * dialog. The forgot-password and sign-up links are checked last.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pusher.pushnotifications.PushNotifications;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;

public class LoginTest extends WithServer {

    @Test
    public void verifiedDriverReachesTheDashboardWithTheProfileStored() {
        assertTrue(signIn(ANNA, "Driver1") instanceof DashboardActivity);
        assertEquals("1", prefs().getString("UserID", ""));
        assertEquals("Anna", prefs().getString("UserFirstname", ""));
        assertEquals("2500", prefs().getString("UserPriceDay", ""));
        // The push interest ends with the stored user id 1.
        assertTrue(PushNotifications.getDeviceInterests().contains("bemydriverdrivers_1"));
    }

    @Test
    public void unverifiedDriverIsSentToVerification() {
        assertTrue(signIn(MARC, "Driver2") instanceof VerificationActivity);
        assertEquals("0", prefs().getString("UserMobileVerified", ""));
    }

    @Test
    public void rejectedSignInStaysWithoutMessage() {
        start();
        Fragment login = screen();
        submitSignIn(ANNA, "wrong");
        // The looper runs, then a real pause lets the answer arrive off the main thread, then the
        // looper runs again to handle it.
        Host.run(Duration.ofSeconds(1));
        Host.sleep(500);
        Host.run(Duration.ofSeconds(1));
        assertEquals(login, screen());
        assertFalse(prefs().contains("UserID"));
        assertNull(dialog(R.string.code_login_failure));
    }

    @Test
    public void malformedAnswerAndUnreachableServerShowTheirFailures() throws Exception {
        // Stopping the server frees the API's host and port. answerEverything then binds them and
        // answers every request with a JSON body holding only count.
        server.stop();
        HttpServer faulty = Host.answerEverything("{\"count\":\"1\"}");
        start();
        try {
            submitSignIn(ANNA, "Driver1");
            assertEquals(text(R.string.code_insert_correct_info), message(waitForDialog(R.string.code_login_failure)));
        } finally {
            faulty.stop(0);
        }
        // With the faulty server stopped, nothing listens on the API port, so the next sign-in
        // fails on the network.
        Host.run(Duration.ofSeconds(3));
        submitSignIn(ANNA, "Driver1");
        Host.waitFor(() -> text(R.string.code_error_network).equals(message(dialog(R.string.code_login_failure))));
        assertTrue(screen() instanceof LoginActivity);
        // A fresh API server is started so that server again holds a running instance.
        server = standin.api.ApiServer.start();
    }

    @Test
    public void forgotPasswordAndSignUpLinks() {
        start();
        screen().getView().findViewById(R.id.forgot_password).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(text(R.string.api_url) + "/password/reset", browser.getDataString());

        screen().getView().findViewById(R.id.link_signup).performClick();
        assertEquals(text(R.string.ClosedServicesAlertMessage), message(dialog(R.string.ClosedServicesAlert)));
    }
}
