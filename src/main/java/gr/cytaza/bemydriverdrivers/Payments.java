/*
 * Holds one completed payment as strings, filled by PaymentsActivity from the server's payments
 * array and shown by PaymentsAdapter.
 */
package gr.cytaza.bemydriverdrivers;

public class Payments {
    String payment_id;
    String payment_date;
    /**
     * Whole cents as text; PaymentsAdapter divides this by 100 for display.
     */
    String payment_amount;
    String payment_stripe_id;

    public Payments(String id, String date, String amount, String stripe_id) {
        this.payment_id    = id;
        this.payment_date  = date;
        this.payment_amount   = amount;
        this.payment_stripe_id = stripe_id;
    }


    public String getPaymentID() {
        return payment_id;
    }

    public String getPaymentDate() {
        return payment_date;
    }

    public String getPaymentAmount() {
        return payment_amount;
    }

    public String getPaymentStripeID() {
        return payment_stripe_id;
    }
}
