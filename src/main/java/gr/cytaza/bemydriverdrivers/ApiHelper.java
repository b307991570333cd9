/*
 * Keeps one Volley request queue and the context it was built from in static fields, and turns a
 * duration in seconds into localized text. setupContext has to run before requestQueue() is
 * called, because until then the queue field is null.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ApiHelper {

    private static Context theContext;
    private static RequestQueue requestQueue;

    /**
     * Each call replaces both static fields with the given context and a newly built queue.
     */
    public static void setupContext(Context context) {

        theContext = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The app's one request queue, made with the application context at start, so its worker
     * threads are started once and serve every screen.
     */
    public static RequestQueue requestQueue() {
        return requestQueue;
    }


    /**
     * Duration is in seconds and is rounded up to whole minutes; for example 3601 s gives
     * ceil(60.02) = 61 minutes, which reads as the one-hour-and text plus 1 plus the singular
     * minute string.
     */
    public static String DurationToText (Context context, Integer Duration)
    {
        // Any part of a minute counts as a full minute, so 61 s becomes 2. 0 s stays 0 and takes
        // the plural branch below.
        Integer the_minutes =     Double.valueOf(Math.ceil(Duration / 60.0)).intValue();
        if (the_minutes < 60)
            if (the_minutes == 1)
                return the_minutes + context.getResources().getString(R.string.code_minute);
            else
                return the_minutes + context.getResources().getString(R.string.code_minutes);
        else {
            // From 60 to 119 minutes the output uses the fixed one-hour strings instead of a
            // number of hours.
            if (the_minutes < 120)
                if (the_minutes % 60 == 0)
                    return context.getResources().getString(R.string.code_1_hour);
                else {
                    if (the_minutes % 60 == 1)
                        return context.getResources().getString(R.string.code_1_hour_and) + the_minutes % 60 + context.getResources().getString(R.string.code_minute);
                    else
                        return context.getResources().getString(R.string.code_1_hour_and) + the_minutes % 60 + context.getResources().getString(R.string.code_minutes);
                }
            else
            {
                // From 120 minutes up, the hours come from integer division (Math.floor of an int
                // changes nothing): 125 gives 2 plus the hours-and text, 5, and the plural minutes
                // string.
                if (the_minutes % 60 == 0)
                    return (int) Math.floor(the_minutes / 60) + context.getResources().getString(R.string.code_hours);
                else {
                    if (the_minutes % 60 == 1)
                        return (int) Math.floor(the_minutes / 60) + context.getResources().getString(R.string.code_hours_and) +  the_minutes % 60 + context.getResources().getString(R.string.code_minute);
                    else
                        return (int) Math.floor(the_minutes / 60) + context.getResources().getString(R.string.code_hours_and) +  the_minutes % 60 + context.getResources().getString(R.string.code_minutes);
                }
            }
        }

    }
}
