/*
 * Checks that the sign-up form and the account form accept and reject the same passwords by
 * running one table of cases through both isValidPassword methods.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {

    @Test
    public void signUpAndAccountFormsShareThePasswordRules() {
        // Each row pairs a password with its expected verdict. "Abc1" passes, while a missing
        // capital, small letter or digit fails, and so do a space and empty input.
        Object[][] cases = {{"Abc1", true}, {"abC1", true}, {"Abc", false}, {"abc1", false}, {"ABC1", false},
                {"Abcd", false}, {"Ab1 x", false}, {"", false}};
        RegisterActivity register = new RegisterActivity();
        EditUserActivity account = new EditUserActivity();
        for (Object[] c : cases) {
            // The password is the assertion message, so a failing row names itself.
            assertEquals(String.valueOf(c[0]), c[1], register.isValidPassword((String) c[0]));
            assertEquals(String.valueOf(c[0]), c[1], account.isValidPassword((String) c[0]));
        }
    }
}
