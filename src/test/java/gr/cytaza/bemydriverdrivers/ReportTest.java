/*
 * Sends problem reports from the report screen to the test server. openReport signs in, opens the
 * report item from the drawer, types the problem and presses send, then returns the screen. The
 * tests check the text the server receives, the failure dialog for a blank report, and that the
 * dashboard does not take over once the driver has left.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

public class ReportTest extends WithServer {

    private ReportActivity openReport(String problem) {
        signIn(ANNA, "Driver1");
        openDrawerItem(R.id.nav_report);
        ReportActivity report = waitForScreen(ReportActivity.class);
        ((EditText) report.getView().findViewById(R.id.input_problem)).setText(problem);
        report.getView().findViewById(R.id.btn_send_report).performClick();
        return report;
    }

    @Test
    public void theReportReachesTheServerAndTheDashboardFollows() throws Exception {
        openReport("No signal\nat the airport");
        assertEquals(text(R.string.code_report_thankyou), message(waitForDialog(R.string.code_send_report_success)));
        // The server keeps the reports it received. The newline in the typed text arrives as <br
        // />, together with customer ID "1" and the project email from resources.
        JSONObject received = server.reports().get(0);
        assertEquals("No signal<br />at the airport", received.getString("message"));
        assertEquals("1", received.getString("customer_id"));
        assertEquals(text(R.string.api_project_email), received.getString("email"));
        // After four more seconds the screen moves on to the dashboard.
        Host.run(Duration.ofSeconds(4));
        waitForScreen(DashboardActivity.class);
    }

    @Test
    public void anAnswerOtherThanOneShowsTheFailure() {
        // A report of only spaces is answered with something other than 1. The failure dialog
        // shows, the screen stays, and the server stores nothing.
        ReportActivity report = openReport("  ");
        waitForDialog(R.string.code_send_report_failure);
        Host.run(Duration.ofSeconds(4));
        assertSame(report, screen());
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void leavingRightAfterSendingStaysWhereTheDriverWent() {
        openReport("No signal");
        leaveAtOnce(1500);
        // A second report is sent from a new screen after the first one was left.
        ReportActivity report = show(new ReportActivity());
        ((EditText) report.getView().findViewById(R.id.input_problem)).setText("No signal");
        report.getView().findViewById(R.id.btn_send_report).performClick();
        waitForDialog(R.string.code_send_report_success);
        // Leaving again and running 4500 must leave a plain Fragment on screen, not a dashboard.
        leaveAtOnce(4500);
        assertEquals(Fragment.class, screen().getClass());
    }
}
