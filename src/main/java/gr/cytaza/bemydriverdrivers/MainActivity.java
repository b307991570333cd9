/*
 * The single activity: it places each screen as a fragment in content_fragment and lets the
 * navigation drawer swap them. onCreate wires the drawer toggle to the action bar and, on a first
 * start only, picks the first screen from the UserID in default SharedPreferences. showFragment
 * replaces the fragment with the same four animations each time it is called. Drawer taps map menu
 * ids to new screen instances, and logout is handed to whichever MyFragment is showing.
 */
package gr.cytaza.bemydriverdrivers;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Hosts every screen in content_fragment and the drawer that moves between them. Signed out it
 * shows LoginActivity, signed in DashboardActivity.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as fields so onNavigationItemSelected can close the drawer and onOptionsItemSelected
     * can pass taps to the toggle.
     */
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added, so the toggle's icon matches whether the drawer is
        // currently open or closed.
        toggle.syncState();

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // Skipped on re-creation, when the fragment manager restores the screen that was shown;
        // replacing it here would lose that screen.
        if (savedInstanceState == null) {
            // A stored UserID of "0", or none at all, means signed out.
            String UserID = PreferenceManager.getDefaultSharedPreferences(this).getString("UserID", "0");
            showFragment(UserID.equals("0") ? new LoginActivity() : new DashboardActivity());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Customers, statistics and guide have no screen, so they only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            showFragment(new DashboardActivity());
        } else if (id == R.id.nav_account) {
            showFragment(new EditUserActivity());
        } else if (id == R.id.nav_bookings) {
            showFragment(new BookingsActivity());
        } else if (id == R.id.nav_calendar) {
            showFragment(new CalendarActivity());
        } else if (id == R.id.nav_payments) {
            showFragment(new PaymentsActivity());
        } else if (id == R.id.nav_newsletter) {
            showFragment(new NewsletterActivity());
        } else if (id == R.id.nav_report) {
            showFragment(new ReportActivity());
        } else if (id == R.id.nav_logout) {
            ((MyFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment)).logout();
        }
        // Runs for every item, including those without a screen. Returning true marks the tapped
        // item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // replace removes the current fragment, and the transaction is not added to the back
        // stack, so Back does not return to it.
        transaction.replace(R.id.content_fragment, fragment);
        // commit only schedules the change; the new screen appears once the main looper runs it.
        transaction.commit();
    }
}
