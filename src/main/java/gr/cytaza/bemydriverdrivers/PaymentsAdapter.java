/*
 * Builds one row per Payments item showing its date, its amount converted from cents to a
 * two-decimal CHF figure, and its Stripe payment ID.
 */
package gr.cytaza.bemydriverdrivers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentsAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the fragment's list, which the fragment refills in place.
     */
    private List<Payments> payments = new ArrayList<>();
    private PaymentsActivity activity;

    public PaymentsAdapter(List<Payments> payments, PaymentsActivity activity){
        this.payments = payments;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int position) {
        return payments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is ignored.
        View payment_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payments_adapter_item, parent, false);
        Payments pymt = payments.get(position);

        // amount is stored in cents
        Float amount = Float.valueOf(pymt.getPaymentAmount());
        // Divides by 100 as a float: 1250 becomes 12.5 and is formatted as "12.50 CHF". The amount
        // must parse as a number, or Float.valueOf throws above. String.format uses the device's
        // default locale, so the decimal separator may be a comma.
        float finalfloat = amount/ 100f;
        String money = String.format("%.2f", Float.valueOf(finalfloat));


        TextView payment_date = (TextView) payment_view.findViewById(R.id.date);
        payment_date.setText(pymt.getPaymentDate());

        TextView payment_amount = (TextView) payment_view.findViewById(R.id.amount);
        payment_amount.setText(money+" CHF");

        TextView payment_stripe = (TextView) payment_view.findViewById(R.id.stripe_id);
        payment_stripe.setText(pymt.getPaymentStripeID());

        return payment_view;
    }
}
