/*
 * Tests mobile verification for MARC, whose sign-in lands on the verification screen. The code the
 * server issued for user 2 verifies the mobile, sets UserMobileVerified to "1" and opens the
 * dashboard. A wrong code shows the failure, keeps the screen and leaves the flag at "0".
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Test;

public class VerificationTest extends WithServer {

    /**
     * Types the code into the screen's field and presses verify.
     */
    private void enter(Fragment screen, String code) {
        ((EditText) screen.getView().findViewById(R.id.input_code)).setText(code);
        screen.getView().findViewById(R.id.btn_verify).performClick();
    }

    @Test
    public void rightCodeVerifiesTheMobileAndOpensTheDashboard() {
        Fragment verification = signIn(MARC, "Driver2");
        enter(verification, server.verificationCode("2"));
        waitForScreen(DashboardActivity.class);
        assertEquals("1", prefs().getString("UserMobileVerified", ""));
    }

    @Test
    public void wrongCodeShowsTheFailureAndStays() {
        Fragment verification = signIn(MARC, "Driver2");
        enter(verification, "wrong");
        assertEquals(text(R.string.code_verification_wrong_code), message(waitForDialog(R.string.code_verification_failure)));
        assertSame(verification, screen());
        assertEquals("0", prefs().getString("UserMobileVerified", ""));
    }
}
