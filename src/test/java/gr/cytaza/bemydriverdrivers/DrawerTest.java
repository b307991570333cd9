/*
 * Checks the navigation drawer: which menu items show before and after sign-in, that each listed
 * item opens its screen and checks only its own entry, and that logging out or signing in with a
 * disabled profile returns to the sign-in screen with the account items hidden. Each check reads
 * the menu again through menu() instead of keeping one reference.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;

import com.pusher.pushnotifications.PushNotifications;

import org.junit.Test;

public class DrawerTest extends WithServer {
    /**
     * These items must be hidden on the sign-in screen and shown once a driver has signed in. The
     * newsletter item is not among them because it shows in both states.
     */
    private static final int[] ACCOUNT_ITEMS = {R.id.nav_dashboard, R.id.nav_account, R.id.nav_bookings, R.id.nav_calendar,
            R.id.nav_payments, R.id.nav_customers, R.id.nav_statistics, R.id.nav_guide, R.id.nav_logout};

    private Menu menu() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void accountItemsFollowTheSignIn() {
        start();
        assertTrue(screen() instanceof LoginActivity);
        for (int id : ACCOUNT_ITEMS) {
            assertFalse(menu().findItem(id).isVisible());
        }
        assertTrue(menu().findItem(R.id.nav_newsletter).isVisible());

        submitSignIn(ANNA, "Driver1");
        waitForScreen(DashboardActivity.class);
        TextView name = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_fullname);
        // The header name is filled in asynchronously, so the main looper runs until it reads the
        // profile's full name before the items are checked.
        Host.waitFor(() -> "Anna Keller".contentEquals(name.getText()));
        for (int id : ACCOUNT_ITEMS) {
            assertTrue(menu().findItem(id).isVisible());
        }
    }

    @Test
    public void eachItemOpensItsScreenAndIsChecked() {
        signIn(ANNA, "Driver1");
        // Each row holds the menu item id, the screen it must open and the index of the one menu
        // entry that must then be checked. The report row has -1, so none of the first ten entries
        // may be checked.
        Object[][] items = {
                {R.id.nav_account, EditUserActivity.class, 1}, {R.id.nav_bookings, BookingsActivity.class, 2},
                {R.id.nav_calendar, CalendarActivity.class, 3}, {R.id.nav_payments, PaymentsActivity.class, 4},
                {R.id.nav_newsletter, NewsletterActivity.class, 7}, {R.id.nav_report, ReportActivity.class, -1},
                {R.id.nav_dashboard, DashboardActivity.class, 0}};
        // Volley starts one network thread per request queue. An unchanged count after all the
        // switches shows that no screen left a new queue running.
        long threads = Host.requestThreads();
        for (Object[] item : items) {
            openDrawerItem((Integer) item[0]);
            @SuppressWarnings("unchecked")
            Fragment shown = waitForScreen((Class<Fragment>) item[1]);
            int index = (Integer) item[2];
            for (int i = 0; i < 10; i++) {
                assertEquals(shown.getClass().getSimpleName() + " item " + i, i == index, menu().getItem(i).isChecked());
            }
        }
        assertEquals(threads, Host.requestThreads());
    }

    @Test
    public void logoutClearsTheUserAndShowsTheSignIn() {
        signIn(ANNA, "Driver1");
        openDrawerItem(R.id.nav_logout);
        waitForScreen(LoginActivity.class);
        assertFalse(prefs().contains("UserID"));
        assertFalse(prefs().contains("UserEmail"));
        assertTrue(PushNotifications.getDeviceInterests().isEmpty());
        assertFalse(menu().findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void disabledProfileIsSignedOut() {
        signIn(LEA, "Driver3");
        // Signing in as LEA ends back on the sign-in screen, with no push interests kept.
        waitForScreen(LoginActivity.class);
        assertTrue(PushNotifications.getDeviceInterests().isEmpty());
        assertFalse(menu().findItem(R.id.nav_logout).isVisible());
    }
}
