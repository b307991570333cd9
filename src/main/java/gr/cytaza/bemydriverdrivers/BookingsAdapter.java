/*
 * Binds BookingsActivity's list of Bookings to a ListView. Each row shows the customer, pickup
 * date, driver cost, distance, duration, the first part of each address and an animated status
 * icon. Tapping a row opens SingleBookingActivity, with the booking's fields copied into a Bundle.
 * For statuses 1, 2, 3 and 5 the chat icon opens ChatActivity. A positive chat count shakes the
 * icon and then swaps it for the highlighted image.
 */
package gr.cytaza.bemydriverdrivers;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifTextView;

public class BookingsAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the list it is given, so changes the fragment
     * makes to its list show up here.
     */
    private List<Bookings> bookings = new ArrayList<>();
    private BookingsActivity activity;

    public BookingsAdapter(List<Bookings> bookings, BookingsActivity activity) {
        this.bookings = bookings;
        this.activity =activity;
    }

    @Override
    public int getCount() {
        return bookings.size();
    }

    @Override
    public Object getItem(int position) {
        return bookings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, since bookings carry string ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, and the listeners and delayed icon change below
        // belong to that row alone.
        final View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookings_adapter_item, parent, false);
        final Bookings item = bookings.get(position);
        result.findViewById(R.id.the_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transaction goes through the fragment's FragmentManager, so the new screen
                // replaces it in the same content area.
                FragmentTransaction fr = activity.getFragmentManager().beginTransaction();
                fr.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                SingleBookingActivity bookingFragment = new SingleBookingActivity();
                Bundle data = new Bundle();
                data.putString("BookingID", item.getID());
                data.putString("StartAddress", item.getStartAddress());
                // May be the "-" placeholder from getEndAddress.
                data.putString("EndAddress", item.getEndAddress());

                // PickupDate is passed already formatted as "dd-MM-yyyy HH:mm". The start
                // coordinates are not passed.
                data.putString("PickupDate", item.getPickupDate());
                data.putString("StartDate", item.getStartDate());
                data.putString("EndDate", item.getEndDate());
                data.putString("Hours", item.getHours());
                data.putString("Duration", item.getDuration());
                data.putString("Distance", item.getDistance());
                data.putString("Cost", item.getCost());
                data.putString("Status", item.getStatus());
                data.putString("CustomerName", item.getCustomerName());
                data.putString("CustomerMobile", item.getCustomerMobile());
                data.putString("CustomerEmail", item.getCustomerEmail());
                data.putString("CustomerAvatar", item.getCustomerAvatar());
                data.putString("ChatCount", item.getChatCount());
                data.putString("CancellationReason", item.getCancellationReason());
                bookingFragment.setArguments(data);
                fr.replace(R.id.content_fragment, bookingFragment);
                fr.commit();
            }
        });

        String customer_name = item.getCustomerName();
        TextView customer_name_tv = (TextView) result.findViewById(R.id.customer_name);
        customer_name_tv.setText(customer_name);

        String startdate = item.getPickupDate();
        TextView startdate_tv = (TextView) result.findViewById(R.id.date);
        startdate_tv.setText(startdate);

        // Cost is stored in hundredths: "1250" becomes 12.5 and is shown as "12.50 CHF". A
        // non-numeric cost throws here. When cost is zero or less, the cost view keeps its layout
        // text.
        Float cost = Float.parseFloat(item.getCost()) / 100;
        // Formatting uses the default locale, so the decimal separator can be a comma.
        String cost_str = String.format("%.2f", cost);
        if (cost > 0) {
            TextView cost_tv = (TextView) result.findViewById(R.id.cost);
            cost_tv.setText(cost_str + " CHF");
        }

        TextView distance_tv = (TextView) result.findViewById(R.id.distance);
        distance_tv.setText(item.getDistance() + " Km");

        TextView duration_tv = (TextView) result.findViewById(R.id.duration);
        duration_tv.setText(item.getDuration() + " h");


        TextView address_tv = (TextView) result.findViewById(R.id.address);
        // Only the text before the first comma is shown, so "Main St 1, Town" shows as "Main St
        // 1".
        address_tv.setText(item.getStartAddress().split("\\,")[0]);
        if (!item.getEndAddress().equals("-")) {
            TextView end_address_tv = (TextView) result.findViewById(R.id.end_address);
            end_address_tv.setText(item.getEndAddress().split("\\,")[0]);
        }else { TextView end_address_tv = (TextView) result.findViewById(R.id.end_address);
            end_address_tv.setText("-");
        }

        String status = item.getStatus();

        GifDrawable gifFromResource = null;
        // "4" picks the cancelled GIF, "7" the completed one, and every other status the active
        // one. If loading fails, gifFromResource stays null and the background is set to null.
        if (status.equals("4")) {

            try {
                gifFromResource = new GifDrawable(result.getContext().getResources(), R.drawable.status_cancelled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (status.equals("7")) {
            try {
                gifFromResource = new GifDrawable(result.getContext().getResources(), R.drawable.status_completed);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            try {
                gifFromResource = new GifDrawable(result.getContext().getResources(), R.drawable.status_active);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        GifTextView the_icon_tv = (GifTextView) result.findViewById(R.id.Status_icon);

        the_icon_tv.setBackground(gifFromResource);

        final ImageView booking_chat = (ImageView) result.findViewById(R.id.booking_chat);

        // Only these statuses get a click listener, so for any other status the chat icon does
        // nothing when tapped.
        if(item.getStatus().equals("1") || item.getStatus().equals("2") || item.getStatus().equals("3") || item.getStatus().equals("5"))
        {
            booking_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fr = activity.getFragmentManager().beginTransaction();
                    fr.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    ChatActivity chatFragment = new ChatActivity();
                    Bundle data = new Bundle();
                    data.putString("BookingID", item.getID());
                    chatFragment.setArguments(data);
                    fr.replace(R.id.content_fragment, chatFragment);
                    fr.commit();
                }
            });
        }
            // The chat count is checked for every status and must be a numeric string, or parseInt
            // throws.
            if (Integer.parseInt(item.getChatCount()) > 0) {
                // shake the chat icon, then switch it to the highlighted one
                ObjectAnimator.ofFloat(booking_chat, "translationX", 0, 21, -21, 18, -18, 15, -15, 15, -15, 10, -10, 8, -8, 4, -4, 2, -2, 0).setDuration(2000).start();
                // The Handler runs on the thread calling getView. The swap happens at 2500 ms,
                // which is 500 ms after the 2000 ms shake ends.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        booking_chat.setImageDrawable(ContextCompat.getDrawable(result.getContext(), R.drawable.chat_icon_orange));
                    }
                }, 2500);
            }

        return result;
    }
}
