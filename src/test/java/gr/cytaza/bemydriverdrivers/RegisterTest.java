/*
 * Exercises the sign-up form against the test server. openRegister starts the app, shows a new
 * RegisterActivity and keeps its view in form, and fill then writes into that view. Every test
 * calls openRegister first, because fill reads that field. The tests cover the terms link and
 * checkbox gating the sign-up button, the choice of language, a sign-up that stores the user's
 * details and leads to verification, failures for weak, mismatched or taken details, and an answer
 * that arrives after the screen is left.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;

public class RegisterTest extends WithServer {

    /**
     * Root view of the register screen under test. openRegister sets it, and fill and the tests
     * read it.
     */
    private View form;

    private RegisterActivity openRegister() {
        start();
        RegisterActivity register = show(new RegisterActivity());
        form = register.getView();
        return register;
    }

    /**
     * Writes fixed name, mobile and address values into every field, so each call replaces the
     * earlier entries and only the email and the two password fields vary between attempts.
     */
    private void fill(String email, String password, String again) {
        ((EditText) form.findViewById(R.id.input_firstname)).setText("Nina");
        ((EditText) form.findViewById(R.id.input_lastname)).setText("Roth");
        ((EditText) form.findViewById(R.id.input_email)).setText(email);
        ((EditText) form.findViewById(R.id.input_password)).setText(password);
        ((EditText) form.findViewById(R.id.input_reEnterPassword)).setText(again);
        ((EditText) form.findViewById(R.id.input_mobile_main)).setText("794445566");
        ((EditText) form.findViewById(R.id.input_address)).setText("Seestrasse 3, Zurich");
    }

    @Test
    public void newDriverSignsUpAndGoesToVerification() {
        RegisterActivity register = openRegister();
        form.findViewById(R.id.termslink).performClick();
        assertNotNull(dialog(R.string.code_terms_capital));

        // The sign-up button stays disabled until the terms checkbox is ticked.
        assertFalse(form.findViewById(R.id.btn_signup).isEnabled());
        form.findViewById(R.id.checkBox).performClick();
        assertTrue(form.findViewById(R.id.btn_signup).isEnabled());

        Spinner language = (Spinner) form.findViewById(R.id.input_language);
        // Finds French by its label text rather than a fixed position, so the order of languages
        // does not matter. With no match, the selection is left as it was.
        for (int i = 0; i < language.getCount(); i++) {
            if (language.getItemAtPosition(i).toString().equals(text(R.string.code_french))) {
                language.setSelection(i);
            }
        }
        // The host runs briefly so that the pending selection is handled before selected_language
        // is read. The test expects 2 for French.
        Host.run(Duration.ofMillis(100));
        assertEquals(Integer.valueOf(2), register.selected_language);

        fill("nina.roth@example.com", "Secret1", "Secret1");
        form.findViewById(R.id.btn_signup).performClick();
        waitForScreen(VerificationActivity.class);
        // After success, the email, the +41 prefix and an unverified mobile flag of "0" are
        // stored, and the server holds a verification code for the new user ID.
        assertEquals("nina.roth@example.com", prefs().getString("UserEmail", ""));
        assertEquals("+41", prefs().getString("UserMobilePrefix", ""));
        assertEquals("0", prefs().getString("UserMobileVerified", ""));
        assertNotNull(server.verificationCode(prefs().getString("UserID", "")));
    }

    @Test
    public void checksAndTakenEmailShowTheirFailures() {
        RegisterActivity register = openRegister();
        form.findViewById(R.id.checkBox).performClick();

        // The all-lowercase "secret" breaks the password rules, so the dialog cites the
        // requirements.
        fill("nina.roth@example.com", "secret", "secret");
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals(text(R.string.code_password_requirements), message(dialog(R.string.code_signup_failure)));

        // Two valid but different passwords give the mismatch message.
        fill("nina.roth@example.com", "Secret1", "Secret2");
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals(text(R.string.code_update_passwords_missmatch), message(dialog(R.string.code_signup_failure)));

        // ANNA's email already belongs to a driver on the test server. The sign-up is refused, the
        // form stays on screen and no UserID is stored.
        fill(ANNA, "Secret1", "Secret1");
        form.findViewById(R.id.btn_signup).performClick();
        // This check waits for the dialog because the refusal comes with the server's answer, not
        // from a check on the form.
        Host.waitFor(() -> text(R.string.code_info_required).equals(message(dialog(R.string.code_signup_failure))));
        assertTrue(screen() == register);
        assertFalse(prefs().contains("UserID"));
    }

    @Test
    public void spacesAroundThePasswordBreakTheRulesAndALateAnswerIsDropped() {
        openRegister();
        form.findViewById(R.id.checkBox).performClick();
        // The spaces around " Secret1 " are not trimmed away, so the password fails the rules just
        // as a space inside it does.
        fill("nina.roth@example.com", " Secret1 ", " Secret1 ");
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals(text(R.string.code_password_requirements), message(dialog(R.string.code_signup_failure)));

        fill("nina.roth@example.com", "Secret1", "Secret1");
        form.findViewById(R.id.btn_signup).performClick();
        // The screen is left right after a valid sign-up, and leaveAtOnce with 1500 covers the
        // answer that arrives after it is gone.
        leaveAtOnce(1500);
    }
}
