package gr.cytaza.bemydriverdrivers;

import android.app.Application;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

/**
 * Stores the API settings from the settings resource in SecurePreferences before any screen
 * reads them.
 */
public class DriversApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApiHelper.setupContext(this);
        SecurePreferences.setValue(this, "api_url", getString(R.string.api_url));
        SecurePreferences.setValue(this, "api_username", getString(R.string.api_username));
        SecurePreferences.setValue(this, "api_password", getString(R.string.api_password));
        SecurePreferences.setValue(this, "api_project_email", getString(R.string.api_project_email));
    }
}
