/*
 * Builds the sign-up form and, on submit, checks the password locally, then posts the entered
 * details as JSON to the API's user/add endpoint through the shared Volley queue. The terms
 * checkbox controls the submit button through itemClicked. The language spinner, set up by
 * populateSpinner, writes the chosen ID into selected_language, which the submit handler reads
 * when it builds the body. On success, the returned user is copied into the default
 * SharedPreferences and the fragment is replaced by the verification screen. Each failure shows a
 * dialog that a Handler closes after a fixed delay.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hbb20.CountryCodePicker;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends MyFragment {

    /**
     * itemClicked sets this button's enabled state and background from the terms checkbox.
     */
    Button registerButton;
    CheckBox terms_checkbox;
    /**
     * Holds the language ID 0 to 3 set by the spinner listener. It is null until the spinner
     * reports a selection, and its string form is sent as "language".
     */
    Integer selected_language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View Signup = inflater.inflate(R.layout.activity_register, container, false);

        terms_checkbox = (CheckBox) Signup.findViewById(R.id.checkBox);

        registerButton = (Button) Signup.findViewById(R.id.btn_signup);


        // Every click re-reads the checked state, so the button always matches the box after a
        // toggle.
        terms_checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClicked(v);
            }
        });

        final TextView termslink = (TextView) Signup.findViewById(R.id.termslink);
        termslink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // The hosting activity is needed as the dialog context, because a fragment is not
                // itself a Context.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // getActivity() used instead "this"

                builder.setPositiveButton(getResources().getString(R.string.code_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setTitle(getResources().getString(R.string.code_terms_capital));
                // Html.fromHtml renders the markup held in the terms string resource. Because
                // setCancelable(false) is set below, only the OK button closes the dialog.
                dialog.setMessage(Html.fromHtml(getResources().getString(R.string.terms)));
                dialog.setIcon(R.drawable.termsside);
                dialog.setCancelable(false);
                dialog.show();


            }
        });


        final Spinner spinner = (Spinner) Signup.findViewById(R.id.input_language);
        // populateSpinner looks up the same spinner again by ID and installs its adapter and
        // selection listener.
        populateSpinner(Signup);


        final TextView loginLink = (TextView) Signup.findViewById(R.id.link_login);
        loginLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideMenuItems();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                // Replaces the content container with a new login fragment, without adding it to
                // the back stack.
                fragmentTransaction.replace(R.id.content_fragment,new LoginActivity());
                fragmentTransaction.commit();
            }
        });


        final EditText input_firstname = (EditText) Signup.findViewById(R.id.input_firstname);
        final EditText input_lastname = (EditText) Signup.findViewById(R.id.input_lastname);
        final EditText input_email = (EditText) Signup.findViewById(R.id.input_email);
        final EditText input_password = (EditText) Signup.findViewById(R.id.input_password);
        final EditText input_reenter_password = (EditText) Signup.findViewById(R.id.input_reEnterPassword);


        final CountryCodePicker input_mobile_prefix = (CountryCodePicker) Signup.findViewById(R.id.input_mobile_prefix);
        // Preselects the country with name code "CH". The user may pick another country, and the
        // picker's current dial code and name code are both read only when the request body is
        // built.
        input_mobile_prefix.setCountryForNameCode("CH");
        final EditText input_mobile_main = (EditText) Signup.findViewById(R.id.input_mobile_main);

        final EditText input_address = (EditText) Signup.findViewById(R.id.input_address);


        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in this order: password strength, then match with the re-entered
                // password, then network. All of them, and the request body, use the text as typed.
                if (!isValidPassword(input_password.getText().toString())) {

                    // Dialogs created with Builder.create keep the default cancel behaviour. The
                    // Handler is made on the main thread inside onClick, so it closes the dialog
                    // there after 2600 ms for a weak password or 1600 ms for a mismatch.
                    final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle(getResources().getString(R.string.code_signup_failure));
                    dialog.setMessage(getResources().getString(R.string.code_password_requirements));
                    dialog.setIcon(R.drawable.user_not_found);
                    dialog.show();

                    Handler handler = new Handler();
                    final Runnable dismisspassword = new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    };
                    handler.postDelayed(dismisspassword, 2600);
                } else if (!Objects.equals(input_password.getText().toString(), input_reenter_password.getText().toString()) || isEditTextEmpty(input_password)) {
                    final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle(getResources().getString(R.string.code_signup_failure));
                    dialog.setMessage(getResources().getString(R.string.code_update_passwords_missmatch));
                    dialog.setIcon(R.drawable.user_not_found);
                    dialog.show();

                    Handler handler = new Handler();
                    final Runnable dismisspassword = new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    };
                    handler.postDelayed(dismisspassword, 1600);
                } else {
                    // With no connected network the click does nothing and shows no message.
                    if (isNetworkAvailable()) {

                        // Both callbacks dismiss this progress dialog first, before their isAdded
                        // check, so it closes even if the fragment has been detached.
                        final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

                        String urlPath = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/user/add";

                        final JSONObject jsonBody = new JSONObject();

                        // An exception while filling the body is only printed. The request is
                        // still sent with whatever fields were added before it.
                        try {

                            jsonBody.put("firstname", input_firstname.getText().toString());
                            jsonBody.put("lastname", input_lastname.getText().toString());
                            jsonBody.put("email", input_email.getText().toString());
                            jsonBody.put("password", input_password.getText().toString());
                            jsonBody.put("mobile_main", input_mobile_main.getText().toString());
                            jsonBody.put("mobile_prefix", input_mobile_prefix.getSelectedCountryCodeWithPlus().toString());
                            jsonBody.put("mobile_name_code", input_mobile_prefix.getSelectedCountryNameCode().toString());
                            jsonBody.put("address", input_address.getText().toString());
                            // The spinner ID is sent as text, so choosing the German entry sends
                            // "3" and the "-" entry sends "0".
                            jsonBody.put("language", selected_language.toString());
                            jsonBody.put("user_group", "2");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Our Own HttpRequest Object
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlPath, jsonBody, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                progress.dismiss();
                                if (!isAdded()) return;

                                Log.wtf("RESPONSE", response.toString());

                                try {

                                    // A count other than "0" means the user was created. Fields of
                                    // the first entry in users are stored under the User* keys in
                                    // the default SharedPreferences.
                                    if (!response.getString("count").toString().equals("0")){

                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                        editor.putString("UserID", response.getJSONArray("users").getJSONObject(0).getString("id").toString());
                                        editor.putString("UserFirstname", response.getJSONArray("users").getJSONObject(0).getString("first_name"));
                                        editor.putString("UserLastname", response.getJSONArray("users").getJSONObject(0).getString("last_name"));
                                        editor.putString("UserStripeId", response.getJSONArray("users").getJSONObject(0).getString("stripe_customer_id"));
                                        editor.putString("UserEmail", response.getJSONArray("users").getJSONObject(0).getString("email"));
                                        editor.putString("UserMobileMain", response.getJSONArray("users").getJSONObject(0).getString("mobile_main"));
                                        editor.putString("UserMobilePrefix", response.getJSONArray("users").getJSONObject(0).getString("mobile_prefix"));
                                        editor.putString("UserMobileNameCode", response.getJSONArray("users").getJSONObject(0).getString("mobile_name_code"));
                                        editor.putString("UserAddress", response.getJSONArray("users").getJSONObject(0).getString("address"));
                                        editor.putString("UserPostcode", response.getJSONArray("users").getJSONObject(0).getString("postcode"));
                                        editor.putString("UserCity", response.getJSONArray("users").getJSONObject(0).getString("city"));
                                        editor.putString("UserPriceDay", response.getJSONArray("users").getJSONObject(0).getString("price_per_hour"));
                                        editor.putString("UserPriceNight", response.getJSONArray("users").getJSONObject(0).getString("price_per_hour_night"));
                                        editor.putString("UserVacation", response.getJSONArray("users").getJSONObject(0).getString("vacation_mode"));
                                        editor.putString("UserDisability", response.getJSONArray("users").getJSONObject(0).getString("disabled"));
                                        editor.putString("UserMobileVerified", response.getJSONArray("users").getJSONObject(0).getString("mobile_verified").toString());
                                        editor.putString("UserPaymentVerified", response.getJSONArray("users").getJSONObject(0).getString("payment_verified").toString());
                                        editor.putString("UserAvatar", response.getJSONArray("users").getJSONObject(0).getString("avatar").toString());
                                        // apply writes asynchronously. If any getString above
                                        // throws first, apply is never reached and none of these
                                        // edits are stored.
                                        editor.apply();

                                        hideMenuItems();

                                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        fragmentTransaction.replace(R.id.content_fragment,new VerificationActivity());
                                        fragmentTransaction.commit();
                                    } else {
                                        final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                        dialog.setTitle(getResources().getString(R.string.code_signup_failure));
                                        dialog.setMessage(getResources().getString(R.string.code_info_required));
                                        dialog.setIcon(R.drawable.nowifi);
                                        dialog.show();

                                        Handler handler = new Handler();
                                        final Runnable dismisspassword = new Runnable() {
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        };
                                        handler.postDelayed(dismisspassword, 2000);
                                    }
                                }

                                catch (Exception e) {

                                    final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                    dialog.setTitle(getResources().getString(R.string.code_signup_failure));
                                    dialog.setMessage(getResources().getString(R.string.code_error_network));
                                    dialog.setIcon(R.drawable.user_not_found);
                                    dialog.show();

                                    Handler handler = new Handler();
                                    final Runnable dismisspassword = new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    };
                                    handler.postDelayed(dismisspassword, 2000);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress.dismiss();
                                if (!isAdded()) return;
                                final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                dialog.setTitle(getResources().getString(R.string.code_signup_failure));
                                dialog.setMessage(getResources().getString(R.string.code_error_network));
                                dialog.setIcon(R.drawable.user_not_found);
                                dialog.show();

                                Handler handler = new Handler();
                                final Runnable dismisspassword = new Runnable() {
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                };
                                handler.postDelayed(dismisspassword, 3000);
                                error.printStackTrace();
                            }
                        }) {


                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<String, String>();

                                String username = SecurePreferences.getStringValue(getContext(), "api_username", "");
                                String password = SecurePreferences.getStringValue(getContext(), "api_password", "");

                                String base = username + ":" + password;
                                String base64 = "Basic " + Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
                                headers.put("Content-Type", "application/json");
                                headers.put("Authorization", base64);
                                return headers;
                            }
                        };
                        // Uses a 20-second timeout and no retries. A retry would resend the same
                        // sign-up body.
                        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        RequestQueue requestQueue = ApiHelper.requestQueue();
                        requestQueue.add(jsonRequest);
                    }
                }
            }
        });

        return Signup;

    }


    /**
     * Fills the language spinner with four entries wrapped as StringWithTag, so each item carries
     * its language ID as the tag. The "-" entry has ID 0.
     */
    public void populateSpinner(View Register) {

        // Double-brace initialisation creates an anonymous HashMap subclass. The getResources
        // calls need the fragment to be attached when this runs.
        final HashMap mLanguages = new HashMap<Integer, String>(){{
            put(0, "-");
            put(1, getResources().getString(R.string.code_english));
            put(2, getResources().getString(R.string.code_french));
            put(3, getResources().getString(R.string.code_german));
        }};

        final Spinner spinner = (Spinner) Register.findViewById(R.id.input_language);

        // Wrap our HashMap of (id, name) pairs in a list of StringWithTag
        // objects.
        List<StringWithTag> items = new ArrayList<StringWithTag>();
        // Items follow HashMap iteration order, which this code does not control, rather than the
        // order of the put calls.
        for (Object o : mLanguages.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            Integer languageId = (Integer) pair.getKey();
            String languageName = (String) pair.getValue();
            StringWithTag s = new StringWithTag(languageName, languageId);
            items.add(s);
        }

        ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<StringWithTag>(getActivity(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v,
                                               int position, long id) {
                        // Maps the chosen row back to its ID through the tag, and looks up the
                        // name only for logging. Android's Spinner also reports its initial
                        // selection, which sets selected_language before the user touches it.
                        StringWithTag s = (StringWithTag) parent.getItemAtPosition(position);
                        Integer theID = (Integer) s.tag;
                        String theName = (String) mLanguages.get(theID);
                        Log.wtf("SPINNER ID", String.valueOf(theID));
                        Log.wtf("SPINNER LABEL", theName);
                        selected_language = theID;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


    }



    /**
     * Trims before measuring, so a field holding only spaces counts as empty.
     */
    private boolean isEditTextEmpty(EditText editText) {
        if (editText.getText().toString().trim().length() > 0)
            return false;
        else
            return true;
    }


    /**
     * For example, "Abc1" matches, "abc1" fails with no capital, "Ab 1x" fails on the space, and
     * "Ab1" is too short. The pattern is compiled again on every call.
     */
    public boolean isValidPassword(final String password) {
        // ^                 # start-of-string
        // (?=.*[0-9])       # a digit must occur at least once
        // (?=.*[a-z])       # a lower case letter must occur at least once
        // (?=.*[A-Z])       # an upper case letter must occur at least once
        // (?=\\S+$)         # no whitespace allowed in the entire string
        // .{4,}             # anything, at least four places though
        // $                # end-of-string
        Pattern pattern;
        Matcher matcher;

        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";


        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }


    /**
     * Runs on each checkbox click. When unchecked, it disables the button and paints it a fixed
     * hex colour. When checked, it enables the button with the app's main colour resource.
     */
    public void itemClicked(View v) {

        //code to check if this checkbox is checked!

        if (!terms_checkbox.isChecked()) {
            registerButton.setEnabled(false);
            registerButton.setBackgroundColor(Color.parseColor("#d9d9d9"));
        } else {
            registerButton.setEnabled(true);
            registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.appMainColor));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
