/*
 * Stand-in for the secure storage library, which no registry serves. It keeps the values in a
 * private preferences file of the app, without encryption.
 */
package de.adorsys.android.securestoragelibrary;

import android.content.Context;

public final class SecurePreferences {
    private static final String FILE = "secure_preferences";

    private SecurePreferences() {
    }

    public static void setValue(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
