/*
 * Holds one booking as the strings the booking API returned. The constructor stores every value
 * unchanged. Most getters return their field as it is; only getEndAddress and getPickupDate change
 * what they return. getEndAddress puts a "-" placeholder in place of an empty address, and
 * getPickupDate reformats the server timestamp for display.
 */
package gr.cytaza.bemydriverdrivers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Bookings {
    String id;
    String customer_id;
    String driver_id;
    String region_id;
    String start_address;
    String end_address;
    String start_lat;
    String start_lng;
    String pickup_date;
    String start_date;
    String end_date;
    String hours;
    String duration;
    String distance;
    String cost;
    String status;
    String customer_name;
    String customer_mobile;
    String customer_email;
    String customer_avatar;
    String chat_count;
    String cancellation_reason;
    String countdown;


    /**
     * The arguments come in the same order as the fields. countdown is last, and BookingsActivity
     * passes "" for it.
     */
    public Bookings(String id, String customer_id, String driver_id, String region_id, String start_address, String end_address, String start_lat, String start_lng, String pickup_date, String start_date, String end_date, String hours, String duration, String distance, String cost, String status, String customer_name, String customer_mobile, String customer_email, String customer_avatar, String chat_count, String cancellation_reason, String countdown) {

        this.id = id;
        this.customer_id = customer_id;
        this.driver_id = driver_id;
        this.region_id = region_id;
        this.start_address = start_address;
        this.end_address = end_address;
        this.start_lat = start_lat;
        this.start_lng = start_lng;
        this.pickup_date = pickup_date;
        this.start_date = start_date;
        this.end_date = end_date;
        this.hours = hours;
        this.duration = duration;
        this.distance = distance;
        this.cost = cost;
        this.status = status;
        this.customer_name = customer_name;
        this.customer_mobile = customer_mobile;
        this.customer_email = customer_email;
        this.customer_avatar = customer_avatar;
        this.chat_count = chat_count;
        this.cancellation_reason = cancellation_reason;
        this.countdown = countdown;

    }
    public String getID() {
        return this.id;
    }
    public String getCustomerID() { return this.customer_id;    }
    public String getDriverID() { return this.driver_id;    }
    public String getRegionID() { return this.region_id;    }
    public String getStartAddress() { return this.start_address;    }
    public String getEndAddress() {
        // Treats null, an empty string, a single space and the literal text "null" as no end
        // address.
        if (end_address != null && !end_address.isEmpty() && !end_address.equals("") && !end_address.equals(" ") && !end_address.equals("null")){
        Log.wtf("end_address",end_address);
            return  this.end_address;
        }
        else {
            // BookingsAdapter compares against this "-" to decide what to show in the end address
            // field.
            return   "-";
        }
    }
    public String getStartlat() {
        return this.start_lat;
    }
    public String getStartlng() {
        return this.start_lng;
    }
    public String getPickupDate() {
        // The output pattern "dd-MM-yyyy HH:mm" is exactly 16 characters, so the substring keeps
        // all of it. If parsing fails, changeDateFormat returns null and this call throws
        // NullPointerException.
        String pickup_date_formatted = changeDateFormat(pickup_date);
        return pickup_date_formatted.substring(0,16);
    }
    public String getStartDate() { return this.start_date;    }
    public String getEndDate() { return this.end_date;    }
    public String getHours() { return this.hours;    }
    public String getDuration() { return this.duration;    }
    public String getDistance() { return this.distance;    }
    public String getCost() {
        return this.cost;


    }
    public String getStatus() {
        return this.status;
    }
    public String getCustomerName() {
        return this.customer_name;
    }
    public String getCustomerMobile() {
        return this.customer_mobile;
    }
    public String getCustomerEmail() {
        return this.customer_email;
    }
    public String getCustomerAvatar() {
        return this.customer_avatar;
    }
    public String getChatCount() { return this.chat_count; }
    public String getCountdown() { return this.countdown; }
    public String getCancellationReason() { return this.cancellation_reason; }


    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm" and drops the seconds. Both formats use
     * the default time zone, so the clock time does not shift. On a ParseException the trace is
     * printed and null is returned.
     */
    public  String changeDateFormat( String inputDate ){

        SimpleDateFormat inputFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        SimpleDateFormat outputFormat = new SimpleDateFormat( "dd-MM-yyyy HH:mm");

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse( inputDate );
            str = outputFormat.format( date );
        } catch ( ParseException pe ) { pe.printStackTrace();}

        return str;
    }
}
