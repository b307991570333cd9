/*
 * Shows a driver's profile form filled from default SharedPreferences, lets the driver change it
 * and pick an avatar, and posts the result as JSON to the API's user edit endpoint. onCreateView
 * builds the form and wires the update button. showFileChooser and onActivityResult pick, scale
 * and Base64-encode an image into theB64string, which the update click later adds to the body.
 * Prices move between stored cents and shown units, and the vacation field tracks the switch. On
 * success the server's copy of the user replaces the stored profile, and the fragment moves on to
 * DashboardActivity or VerificationActivity depending on mobile_verified.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hbb20.CountryCodePicker;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserActivity extends MyFragment {

    /**
     * Request code for the image chooser; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    Integer selected_language;
    /**
     * Content URI of the last picked image.
     */
    Uri filePath;
    EditText imagename;
    ImageView edit_avatar, rotate;
    /**
     * Base64 JPEG of the current avatar with line breaks removed; ConvertImage holds the same
     * string. It stays null until a picture is picked, so the update click sends "avatar" only
     * after a pick in this view.
     */
    String theB64string = null;
    String ConvertImage = null;
    /**
     * Avatar bitmap after scaling to 400×400; each tap on rotate replaces it with a copy turned 90
     * degrees.
     */
    private Bitmap bitmap;
    /**
     * 1 when vacation mode is on, 0 when off; it is sent as the string "1" or "0".
     */
    int vacation = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_edituser, container, false);

        /*
         * Get Identity
         */
        SharedPreferences userDetails = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to "0" when no user is stored; the value ends the edit URL path, e.g.
        // "/api/user/edit/42".
        String UserID = userDetails.getString("UserID", "0");

        final EditText edit_firstname = (EditText) v.findViewById(R.id.edit_firstname);
        final EditText edit_lastname = (EditText) v.findViewById(R.id.edit_lastname);
        final CountryCodePicker edit_mobile_prefix = (CountryCodePicker) v.findViewById(R.id.edit_mobile_prefix);
        final EditText edit_mobile_main = (EditText) v.findViewById(R.id.edit_mobile_main);
        final EditText edit_address = (EditText) v.findViewById(R.id.edit_address);
        final EditText edit_postcode = (EditText) v.findViewById(R.id.edit_postcode);
        final EditText edit_city = (EditText) v.findViewById(R.id.edit_city);
        final EditText edit_price_day = (EditText) v.findViewById(R.id.edit_price_day);
        final EditText edit_price_night = (EditText) v.findViewById(R.id.edit_price_night);
        Switch edit_vacation = (Switch) v.findViewById(R.id.edit_vacation);
        final EditText edit_email = (EditText) v.findViewById(R.id.edit_email);
        final EditText edit_password = (EditText) v.findViewById(R.id.edit_password);
        final EditText edit_password_again = (EditText) v.findViewById(R.id.edit_password_again);
        edit_avatar = (ImageView) v.findViewById(R.id.edit_avatar);
        imagename = (EditText) v.findViewById(R.id.imagename);
        // The rotate control is made visible and given its listener only after a picture is
        // picked.
        rotate = (ImageView) v.findViewById(R.id.rotate);

        /*
         * Bring local variables with data
         */
        final String web_link_url = SecurePreferences.getStringValue(getContext(), "api_url", "");
        TextView web_link = (TextView) v.findViewById(R.id.web_link);
        web_link.setText(web_link_url);
        web_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                browserIntent.addCategory("android.intent.category.BROWSABLE");
                // The link opens the API base URL in any app that handles a browsable VIEW intent.
                browserIntent.setData(Uri.parse(web_link_url));
                startActivity(browserIntent);
            }
        });

        edit_firstname.setText(userDetails.getString("UserFirstname", ""));
        edit_lastname.setText(userDetails.getString("UserLastname", ""));
        edit_mobile_main.setText(userDetails.getString("UserMobileMain", ""));

        // "-" marks that no country is stored, in which case the picker falls back to "CH".
        String UserMobileNameCode = userDetails.getString("UserMobileNameCode", "-");
        if (!UserMobileNameCode.equals("-")) {
            Log.wtf("UserMobileNameCode", UserMobileNameCode);
            edit_mobile_prefix.setCountryForNameCode(UserMobileNameCode);
        } else {
            edit_mobile_prefix.setCountryForNameCode("CH");
        }

        edit_address.setText(userDetails.getString("UserAddress", ""));
        edit_postcode.setText(userDetails.getString("UserPostcode", ""));
        edit_city.setText(userDetails.getString("UserCity", ""));

        /*
         * The value in Internal store is in cents
         * while on UI the needed value is in credits
         * so a division is made by 100
         */
        Float price_per_hour_float = Float.parseFloat(userDetails.getString("UserPriceDay", "")) / 100;
        // Float.toString keeps at least one decimal, so 1250 cents shows as "12.5" and 1200 cents
        // as "12.0".
        String price_per_hour_string = price_per_hour_float.toString();
        edit_price_day.setText(price_per_hour_string);

        /*
         * The value in Internal store is in cents
         * while on UI the needed value is in credits
         * so a division is made by 100
         */
        Float price_per_hour_float_night = Float.parseFloat(userDetails.getString("UserPriceNight", "")) / 100;
        String price_per_hour_string_night = price_per_hour_float_night.toString();
        edit_price_night.setText(price_per_hour_string_night);


        String vacation_mode_string = userDetails.getString("UserVacation", "");
        // Only the exact string "1" turns the switch on; any other stored value leaves it off with
        // vacation at 0.
        if (vacation_mode_string.equals("1")) {
            // No listener exists yet at this point, so checking the switch here does not flip
            // vacation; vacation is set to 1 directly instead.
            edit_vacation.setOnCheckedChangeListener(null);
            edit_vacation.setChecked(true);

            vacation = 1;
        }
        // The listener ignores isChecked and just flips vacation. It still stays in step with the
        // switch because both start matched, off with 0 or on with 1, and each change fires once.
        edit_vacation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (vacation == 0) {
                    vacation = 1;
                } else {
                    vacation = 0;
                }
            }
        });

        edit_email.setText(userDetails.getString("UserEmail", ""));

        /*
         * Get Avatar
         */
        String UserAvatar = userDetails.getString("UserAvatar", "");

        // Both fields start with the same placeholder, so an untouched form passes the format and
        // match checks and the placeholder string is what goes into "password".
        edit_password.setText("******");
        edit_password_again.setText("******");

        if (UserAvatar == null || UserAvatar.isEmpty()) {
            // With no stored avatar name, the avataredit drawable is shown as the background.
            edit_avatar.setBackgroundResource(R.drawable.avataredit);
        } else {

            String api_url = SecurePreferences.getStringValue(getContext(), "api_url", "");
            // The URL is the API base, then "/img/avatars/", then the stored file name; the target
            // ImageView is handed to DownloadImageTask.
            new DownloadImageTask(edit_avatar)
                    .execute(api_url + "/img/avatars/" + UserAvatar);

        }

        edit_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });

        /*
         * Handler for the update button
         */
        View.OnClickListener updateBtn;
        Button editBtn = (Button) v.findViewById(R.id.btn_edit_user);
        editBtn.setOnClickListener(updateBtn = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /*
                 * Check app compatibility via password rules
                 */
                if (((!isValidPassword(edit_password.getText().toString()))) && !(edit_password.getText().toString().equals("******"))) {

                    final AlertDialog alertDialogPasswordIncompatible = new AlertDialog.Builder(EditUserActivity.this.getActivity()).create();
                    alertDialogPasswordIncompatible.setTitle(getResources().getString(R.string.code_signup_failure));
                    alertDialogPasswordIncompatible.setMessage(getResources().getString(R.string.code_password_requirements));
                    alertDialogPasswordIncompatible.setIcon(R.drawable.user_not_found);
                    alertDialogPasswordIncompatible.show();

                    // Each notice closes itself after a delay posted through a Handler on the
                    // current thread, here 2600 ms.
                    final Handler handlerPasswordIncompatible = new Handler();
                    handlerPasswordIncompatible.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertDialogPasswordIncompatible.dismiss();
                        }
                    }, 2600);

                } else if (!Objects.equals(edit_password.getText().toString(), edit_password_again.getText().toString())) {

                    final AlertDialog alertDialogPasswordMismatch = new AlertDialog.Builder(EditUserActivity.this.getActivity()).create();
                    alertDialogPasswordMismatch.setTitle(getResources().getString(R.string.code_update_info_fail));
                    alertDialogPasswordMismatch.setMessage(getResources().getString(R.string.code_update_passwords_missmatch));
                    alertDialogPasswordMismatch.setIcon(R.drawable.user_not_found);
                    alertDialogPasswordMismatch.show();

                    final Handler handlerPasswordMismatch = new Handler();
                    handlerPasswordMismatch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertDialogPasswordMismatch.dismiss();
                        }
                    }, 1600);

                } else {

                    // Without an active connection the click ends here and shows no message.
                    if (isNetworkAvailable()) {

                        /*
                         * Progress
                         */
                        final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

                        /*
                         * API url
                         */
                        String api_url = SecurePreferences.getStringValue(getContext(), "api_url", "");
                        String url = api_url + "/api/user/edit/" + UserID;

                        /*
                         * JSON
                         */
                        JSONObject jsonBody =  new JSONObject();
                        try {
                            jsonBody.put("first_name", edit_firstname.getText().toString());
                            jsonBody.put("last_name", edit_lastname.getText().toString());
                            jsonBody.put("password", edit_password.getText().toString());
                            jsonBody.put("mobile_main", edit_mobile_main.getText().toString());
                            jsonBody.put("mobile_prefix", edit_mobile_prefix.getSelectedCountryCodeWithPlus().toString());
                            // The picker gives the dialling code with its plus sign and the
                            // country name code, such as "CH"; the form restores the country from
                            // that name code on the next load.
                            jsonBody.put("mobile_name_code", edit_mobile_prefix.getSelectedCountryNameCode().toString());
                            jsonBody.put("address", edit_address.getText().toString());
                            jsonBody.put("postcode", edit_postcode.getText().toString());
                            jsonBody.put("city", edit_city.getText().toString());
                            /*
                             * Multiply value with 100 since
                             * input is in credits and API needs the value in cents.
                             */
                            jsonBody.put("price_per_hour", Math.round(Float.parseFloat(edit_price_day.getText().toString()) * 100));
                            // As with the day price, "8.75" becomes 875; Math.round turns the
                            // float product into a whole int.
                            jsonBody.put("price_per_hour_night", Math.round(Float.parseFloat(edit_price_night.getText().toString()) * 100));
                            // vacation is sent as a string, not a number.
                            jsonBody.put("vacation_mode", String.valueOf(vacation));
                            jsonBody.put("email", edit_email.getText().toString());

                            if (theB64string != null) {
                                jsonBody.put("avatar", theB64string.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            // An empty or unreadable price sends nothing; the driver is asked to
                            // fill it in.
                            progress.dismiss();
                            showNotice(R.string.code_update_info_fail, R.string.code_info_required, R.drawable.user_not_found);
                            return;
                        }

                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                /*
                                 * Dismiss Progress
                                 */
                                progress.dismiss();
                                // The fragment may have been detached while the request was
                                // pending. Both getResources and getFragmentManager need it
                                // attached, so the handler stops once the progress dialog is
                                // closed.
                                if (!isAdded()) return;

                                try {

                                    /*
                                     * If local result was OK then prepare fragment
                                     */
                                    String apiIdentity = (response.getJSONArray("users").getJSONObject(0).getString("id").toString());

                                    // An id of "0" leaves the stored data and the screen
                                    // unchanged.
                                    if (!"0".equals(apiIdentity)) {

                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // Every value is read from the reply, not the form, so
                                        // local data takes the server's values. The prices are
                                        // stored as returned and divided by 100 on the next load,
                                        // so they are taken as cents.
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
                                        // apply updates the in-memory preferences at once and
                                        // writes to disk later, so the next fragment already reads
                                        // the new values.
                                        editor.apply();


                                        // Any mobile_verified value other than "0" leads to the
                                        // dashboard; "0" leads to verification.
                                        if (!response.getJSONArray("users").getJSONObject(0).getString("mobile_verified").toString().equals("0")) {

                                            hideMenuItems();

                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                            // replace removes this fragment from content_fragment,
                                            // and the transaction is not added to the back stack.
                                            fragmentTransaction.replace(R.id.content_fragment, new DashboardActivity());
                                            fragmentTransaction.commit();

                                        } else {

                                            hideMenuItems();

                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                            fragmentTransaction.replace(R.id.content_fragment, new VerificationActivity());
                                            fragmentTransaction.commit();

                                        }


                                    }

                                } catch (JSONException e) {

                                    // A reply of the wrong shape is shown as the
                                    // missing-information notice for 1600 ms.
                                    final AlertDialog alertDialogUpdateFail = new AlertDialog.Builder(EditUserActivity.this.getActivity()).create();
                                    alertDialogUpdateFail.setTitle(getResources().getString(R.string.code_update_info_fail));
                                    alertDialogUpdateFail.setMessage(getResources().getString(R.string.code_info_required));
                                    alertDialogUpdateFail.setIcon(R.drawable.user_not_found);
                                    alertDialogUpdateFail.show();

                                    final Handler handlerUpdateFail = new Handler();
                                    handlerUpdateFail.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            alertDialogUpdateFail.dismiss();
                                        }
                                    }, 1600);

                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                /*
                                 * Dismiss Progress
                                 */
                                progress.dismiss();
                                if (!isAdded()) return;

                                // Any Volley failure, including a timeout or a non-2xx status,
                                // shows the network notice for 3000 ms.
                                final AlertDialog alertDialogUpdateFail = new AlertDialog.Builder(EditUserActivity.this.getActivity()).create();
                                alertDialogUpdateFail.setTitle(getResources().getString(R.string.code_update_info_fail));
                                alertDialogUpdateFail.setMessage(getResources().getString(R.string.code_error_network));
                                alertDialogUpdateFail.setIcon(R.drawable.user_not_found);
                                alertDialogUpdateFail.show();

                                final Handler handlerUpdateFail = new Handler();
                                handlerUpdateFail.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialogUpdateFail.dismiss();
                                    }
                                }, 3000);

                                error.printStackTrace();
                            }
                        }) {

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {

                                // Credentials are read from SecurePreferences on every request as
                                // "username:password". NO_WRAP keeps the Base64 on one line, as a
                                // header value needs; for example, "a:b" encodes to "YTpi".
                                String creds = String.format("%s:%s", SecurePreferences.getStringValue(getContext(), "api_username", ""), SecurePreferences.getStringValue(getContext(), "api_password", ""));
                                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

                                Map<String, String> params = new HashMap<>();
                                params.put("Content-Type", "application/json");
                                params.put("Authorization", auth);

                                return params;
                            }
                        };
                        // A 20 s timeout with zero retries, so the edit is posted at most once;
                        // the backoff multiplier has no effect without retries.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                                20000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        ApiHelper.requestQueue().add(jsonObjectRequest);

                    }
                }
            }
        });

        return v;
    }


    /*
     * Check if an EditText is empty
     */
    private boolean isEditTextEmpty(EditText etText) {
        // Whitespace-only text counts as empty because of the trim; for example, "  " has length 0
        // after trimming.
        if (etText.getText().toString().trim().length() > 0)
            return false;
        else
            return true;
    }


    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");

        intent.putExtra("scale", true);

        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lists apps that can return image content; the pick comes back to
        // onActivityResult with PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results without a URI are ignored, leaving the current avatar and
        // theB64string as they were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            filePath = data.getData();

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // Scales to exactly 400×400 whatever the source aspect ratio, so a non-square
                // picture is stretched; the false flag turns off filtering.
                bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
                edit_avatar.setImageBitmap(bitmap);
                // A new pick starts unturned, as its bitmap does.
                edit_avatar.setRotation(0);

                File fdelete = new File(filePath.getPath());

                // Reads back the bitmap just set on the view, which is the scaled 400×400 one.
                bitmap = ((BitmapDrawable) edit_avatar.getDrawable()).getBitmap();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compressed as JPEG at full quality 100 before encoding.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output; the next line removes them
                // so the JSON string holds one continuous value.
                ConvertImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                ConvertImage = ConvertImage.replaceAll("(?:\\r\\n|\\n\\r|\\n|\\r)", "");
                theB64string = ConvertImage;

                rotate.setVisibility(View.VISIBLE);
                // Each pick installs a new listener in place of the old one. Each tap turns the
                // view and the encoded bitmap by 90 degrees together, so the preview and the
                // upload stay aligned. After four taps both are back where they started.
                rotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /* Rotate profile avatar */
                        edit_avatar.setRotation(edit_avatar.getRotation() + 90);

                        /* Rotate preview avatar */
                        bitmap = RotateBitmap(bitmap);

                        /* Prepare rotated avatar */
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // Same encoding and line-break removal as for a fresh pick.
                        ConvertImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        ConvertImage = ConvertImage.replaceAll("(?:\\r\\n|\\n\\r|\\n|\\r)", "");
                        theB64string = ConvertImage;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                // If reading the picked image fails, the shown avatar and theB64string keep their
                // prior values and a notice is shown.
                showNotice(R.string.code_update_info_fail, R.string.code_image_unreadable, R.drawable.user_not_found);
            }
        }
    }

    /**
     * Returns a new bitmap turned 90 degrees clockwise with filtering on. Width and height swap,
     * so a 400×300 source gives 300×400, and a 400×400 one stays 400×400.
     */
    public static Bitmap RotateBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /*
     * Some basic rules for password compability :
     * - at least 4 characters
     * - 1 digit
     * - 1 uppercase
     * - 1 lowercase
     * - no whitespace
     */
    public boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        // Each lookahead scans the whole string: at least one digit, one lowercase and one
        // uppercase letter. \S+$ anchored at the start forbids whitespace anywhere, and .{4,} sets
        // the minimum length. "Ab1c" passes, "ab1c" fails for lack of an uppercase letter, and "Ab
        // 1c" fails on the space. The ranges are ASCII only, so "É" does not count as uppercase.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }


    /**
     * These lifecycle overrides only forward to the superclass.
     */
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
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts here as
        // offline.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnected();

    }
}
