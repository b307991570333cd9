/*
 * Fetches articles of one category from the API, caches the JSON reply in default shared
 * preferences, then rebuilds a list of Newsletter objects from that cache and hands it to a
 * NewsletterAdapter on the list view. onCreateView warns when no network is up and, on OK, swaps
 * in the dashboard, yet it still starts the request. The Volley callbacks run after the view has
 * been returned, so each first dismisses the progress dialog and then checks isAdded before
 * touching the fragment. showNewsletter reads only the stored NewsletterTable entry, so the
 * network step must write or remove that entry before the list is built.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsletterActivity extends MyFragment {
    /**
     * Last parsed reply, replaced on each showNewsletter call.
     */
    JSONObject newsletter_json;
    /**
     * Shared with the adapter by reference; showNewsletter clears and refills this same object.
     */
    List<Newsletter> newsletter = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_newsletter, container, false);



        // No return follows the alert, so getNewsletter below still runs while offline.
        if (!isNetworkAvailable()){
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setPositiveButton(getResources().getString(R.string.code_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideMenuItems();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    fragmentTransaction.replace(R.id.content_fragment, new DashboardActivity());
                    fragmentTransaction.commit();
                }
            });
            AlertDialog alert1 = alert.create();
            alert1.setTitle(getResources().getString(R.string.code_connection_error));
            alert1.setMessage(getResources().getString(R.string.code_need_internet_to_see_calls));
            alert1.setIcon(R.drawable.nowifi);
            alert1.show();
        }

        getNewsletter(view);
        return view;
    }

    /**
     * Posts a JSON body with category_id 2 and Basic auth headers. Both callbacks dismiss the
     * progress dialog, and success passes v on to showNewsletter.
     */
    public void getNewsletter(final View v){
        final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

        String url = SecurePreferences.getStringValue(getContext(), "api_url","")+"/api/articles";
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("category_id", 2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        // The reply can arrive after the fragment is detached, when getContext is
                        // null, so nothing further runs.
                        if (!isAdded()) return;
                        try {
                            // A count of "0" removes the cache so showNewsletter finds no entry;
                            // any other count stores the whole reply. If count is missing,
                            // getString throws, the cache is left as it was and the list is still
                            // rebuilt from it.
                            if (!response.getString("count").toString().equals("0")) {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("NewsletterTable", response.toString());
                                editor.apply();
                            }else{
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.remove("NewsletterTable");
                                editor.commit();

                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure above, showing whatever is cached.
                        showNewsletter(v);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                error.printStackTrace();
                if (isAdded()) showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                // Rebuilt on each request from the stored credentials as username:password.
                // NO_WRAP keeps the Base64 text free of line breaks, which are not allowed in a
                // header value.
                String auth = "Basic " + Base64.encodeToString((SecurePreferences.getStringValue(getContext(), "api_username","")+":"+SecurePreferences.getStringValue(getContext(), "api_password","")).getBytes(), Base64.NO_WRAP);

                params.put("Content-Type", "application/json");
                params.put("Authorization", auth);

                return params;
            }
        };
        // Uses the shared queue from ApiHelper with Volley's default retry policy, unlike the
        // payments request.
        RequestQueue requestQueue = ApiHelper.requestQueue();
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Rebuilds the list from the cached reply. With no entry the default "0" is not a JSON object,
     * so the constructor throws, the catch logs it and the list view keeps its old adapter or
     * none.
     */
    public void showNewsletter(View view){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String defaultValue = "0";
        String json = sharedPref.getString("NewsletterTable", defaultValue);
        try{
            newsletter_json = new JSONObject(json);
            // count drives the loop, so it must not exceed the length of articles. With count "3"
            // and only two articles, index 2 throws and no adapter is set, leaving the list half
            // refilled.
            int size = Integer.parseInt(newsletter_json.getString("count"));
            newsletter.clear();
            for (int i = 0; i < size; i++){

                // Each field is a required key; a missing one throws and skips the adapter step.
                String id = newsletter_json.getJSONArray("articles").getJSONObject(i).getString("id");
                String category_id = newsletter_json.getJSONArray("articles").getJSONObject(i).getString("category_id");
                String title = newsletter_json.getJSONArray("articles").getJSONObject(i).getString("title");
                String text = newsletter_json.getJSONArray("articles").getJSONObject(i).getString("text");
                String image = newsletter_json.getJSONArray("articles").getJSONObject(i).getString("image");
                String date = newsletter_json.getJSONArray("articles").getJSONObject(i).getString("created_at");


                Newsletter news = new Newsletter(id, category_id, title, text, image, date);



                newsletter.add(news);
            }
            ListView newsletter_list = (ListView) view.findViewById(R.id.newsletter_list);

            newsletter_list.setAdapter(new NewsletterAdapter(newsletter, this));
        }catch(Exception e){
            e.printStackTrace();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("CallsTable");
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * getActiveNetworkInfo gives null and the result is false.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
