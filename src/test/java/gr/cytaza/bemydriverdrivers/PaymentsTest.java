/*
 * Drives the payments screen for a signed-in driver. The completed payments are listed with
 * amount, Stripe ID and date. Offline, a notice appears and its button leads back to the
 * dashboard. When one screen is left before its answer and the server is then stopped, a second
 * screen must raise exactly one connection notice.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class PaymentsTest extends WithServer {

    @Test
    public void listsTheCompletedPaymentsInFrancs() {
        signIn(ANNA, "Driver1");
        openDrawerItem(R.id.nav_payments);
        // The list is read only once it has an adapter, because the count below has nothing to
        // count before that.
        final ListView list = (ListView) waitForScreen(PaymentsActivity.class).getView().findViewById(R.id.payments_list);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("125.50 CHF", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals("pi_anna_0001", ((TextView) row.findViewById(R.id.stripe_id)).getText().toString());
        // Only the date's length, 19 characters, is fixed here, not its value.
        assertEquals(19, ((TextView) row.findViewById(R.id.date)).getText().length());
    }

    @Test
    public void offlineTheNoticeLeadsBackToTheDashboard() {
        signIn(ANNA, "Driver1");
        // Clearing the active network makes the device look offline before the payments item is
        // opened.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openDrawerItem(R.id.nav_payments);
        AlertDialog notice = dialog(R.string.code_connection_error);
        assertEquals(text(R.string.code_need_internet_to_see_payments), message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForScreen(DashboardActivity.class);
    }

    @Test
    public void aLateAnswerIsDroppedAndAFailureIsSaid() {
        signIn(ANNA, "Driver1");
        // The first screen is left before its request returns. With the server stopped, the second
        // screen must give exactly one notice, so the late answer to the first adds none.
        leaveBeforeTheAnswer(new PaymentsActivity());
        server.stop();
        show(new PaymentsActivity());
        Host.waitFor(() -> connectionNotices() == 1);
    }
}
