/*
 * Holds one booking's fields as strings for the day list and formats them for display, with
 * pickup_date expected in "yyyy-MM-dd HH:mm:ss" form.
 */
package gr.cytaza.bemydriverdrivers;

import android.util.Log;

public class CalendarBookings {

  String id;
  String customer_name;
  String start_address;
  String end_address;
  String pickup_date;

  public CalendarBookings(String id, String customer_name, String  start_address, String end_address, String pickup_date){
    this.id = id;
    this.customer_name = customer_name;
    this.start_address = start_address;
    this.end_address = end_address;
    this.pickup_date = pickup_date;
  }

  public String getID() { return id; }

  public String getCustomerName(){
    return customer_name;
  }

  public String getStartAddress(){
    return start_address;
  }

  public String getEndAddress(){
    // Treats null, empty, a single space and the text "null" as no destination and returns "-",
    // which the adapter tests for.
    if(end_address != null && !end_address.isEmpty() && !end_address.equals("") && !end_address.equals(" ") && !end_address.equals("null")){
      Log.wtf("end_address", end_address);
      return end_address;
    }else
      return "-";
  }

  public String getPickupDate(){
    // The first ten characters, the yyyy-MM-dd part.
    return pickup_date.substring(0, 10);
  }

  public String getPickupTime(){
    // Characters 11 to 15, the HH:mm part without seconds; a shorter string throws.
    return pickup_date.substring(11, 16);
  }

}
