/*
 * Exercises the account form reached from the drawer. It must show the stored profile, save edits
 * into the shared preferences and return to the dashboard, and refuse to send when a password
 * rule, a password mismatch or an empty price fails. It must also carry a picked and rotated
 * avatar with the save, and fall back to a placeholder image. Most tests start through
 * openAccount, which signs in as ANNA and waits for EditUserActivity. Failing cases then run the
 * main looper for a while and check that the screen and the stored first name stay as they were.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;


import org.junit.Test;

public class EditUserTest extends WithServer {

    private EditUserActivity openAccount() {
        signIn(ANNA, "Driver1");
        openDrawerItem(R.id.nav_account);
        return waitForScreen(EditUserActivity.class);
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void formShowsTheProfileAndSaveStoresTheAnswer() {
        View form = openAccount().getView();
        assertEquals("Anna", ((EditText) form.findViewById(R.id.edit_firstname)).getText().toString());
        // Prices show with one decimal while the preferences hold them times 100, so a stored 2500
        // appears here as 25.0.
        assertEquals("25.0", ((EditText) form.findViewById(R.id.edit_price_day)).getText().toString());
        assertEquals("30.0", ((EditText) form.findViewById(R.id.edit_price_night)).getText().toString());
        assertFalse(((Switch) form.findViewById(R.id.edit_vacation)).isChecked());

        type(form, R.id.edit_firstname, "Anne");
        type(form, R.id.edit_price_day, "30.5");
        ((Switch) form.findViewById(R.id.edit_vacation)).setChecked(true);
        form.findViewById(R.id.btn_edit_user).performClick();
        waitForScreen(DashboardActivity.class);
        assertEquals("Anne", prefs().getString("UserFirstname", ""));
        // The typed 30.5 is stored as 3050, the price times 100, and the checked vacation switch
        // is stored as "1".
        assertEquals("3050", prefs().getString("UserPriceDay", ""));
        assertEquals("1", prefs().getString("UserVacation", ""));
    }

    @Test
    public void passwordRulesAndMismatchStopTheSave() {
        EditUserActivity account = openAccount();
        View form = account.getView();
        type(form, R.id.edit_firstname, "Changed");
        type(form, R.id.edit_password, "abc");
        type(form, R.id.edit_password_again, "abc");
        form.findViewById(R.id.btn_edit_user).performClick();
        // A three-letter lowercase password breaks the password rules. This failure uses the
        // sign-up failure title, not the update one.
        assertEquals(text(R.string.code_password_requirements), message(dialog(R.string.code_signup_failure)));

        type(form, R.id.edit_password, "Abc123");
        type(form, R.id.edit_password_again, "Abc124");
        form.findViewById(R.id.btn_edit_user).performClick();
        assertEquals(text(R.string.code_update_passwords_missmatch), message(dialog(R.string.code_update_info_fail)));

        // Three seconds of looper time give a request, had one been sent, room to answer and move
        // to the dashboard. Staying on the same fragment with the old name shows that nothing was
        // saved.
        Host.run(java.time.Duration.ofSeconds(3));
        assertTrue(screen() == account);
        assertEquals("Anna", prefs().getString("UserFirstname", ""));
    }

    @Test
    public void pickedAndRotatedAvatarIsSentWithTheSave() {
        EditUserActivity account = openAccount();
        View form = account.getView();
        form.findViewById(R.id.edit_avatar).performClick();
        // The avatar tap starts a chooser for a result. Handing that chooser a content URI loads
        // the image into theB64string.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(account.theB64string);

        assertEquals(View.VISIBLE, form.findViewById(R.id.rotate).getVisibility());
        form.findViewById(R.id.rotate).performClick();
        assertEquals(90f, form.findViewById(R.id.edit_avatar).getRotation(), 0);
        // Picking another image resets the rotation from 90 back to 0 degrees.
        form.findViewById(R.id.edit_avatar).performClick();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(0f, form.findViewById(R.id.edit_avatar).getRotation(), 0);

        form.findViewById(R.id.btn_edit_user).performClick();
        waitForScreen(DashboardActivity.class);
        // After the save, the stored avatar name begins with avatar_driver_1_ and no update
        // failure dialog shows.
        assertTrue(prefs().getString("UserAvatar", "").startsWith("avatar_driver_1_"));
        assertNull(dialog(R.string.code_update_info_fail));
    }

    @Test
    public void anEmptyPriceIsAskedForAndNothingIsSent() {
        EditUserActivity account = openAccount();
        View form = account.getView();
        type(form, R.id.edit_firstname, "Anne");
        // An empty night price alone is enough to stop the save with the info-required message.
        type(form, R.id.edit_price_night, "");
        form.findViewById(R.id.btn_edit_user).performClick();
        assertEquals(text(R.string.code_info_required), message(dialog(R.string.code_update_info_fail)));
        Host.run(java.time.Duration.ofSeconds(1));
        assertTrue(screen() == account);
        assertEquals("Anna", prefs().getString("UserFirstname", ""));

        // With the price filled in again, the save goes ahead.
        type(form, R.id.edit_price_night, "30");
        form.findViewById(R.id.btn_edit_user).performClick();
        leaveAtOnce(1500);
    }

    @Test
    public void withoutAStoredAvatarThePlaceholderShows() {
        signIn(ANNA, "Driver1");
        // Emptying the stored avatar before the fragment is created makes it use the avataredit
        // drawable as the avatar background.
        prefs().edit().putString("UserAvatar", "").commit();
        View form = show(new EditUserActivity()).getView();
        BitmapDrawable avatar = (BitmapDrawable) form.findViewById(R.id.edit_avatar).getBackground();
        assertEquals(R.drawable.avataredit, shadowOf(avatar.getBitmap()).getCreatedFromResId());
    }
}
