/*
 * Plain stand-in for the place picker of Google Play services; its builder holds nothing.
 */
package com.google.android.gms.location.places.ui;

public final class PlacePicker {
    private PlacePicker() {
    }

    public static class IntentBuilder {
        public IntentBuilder() {
        }
    }
}
