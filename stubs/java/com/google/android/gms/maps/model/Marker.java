/*
 * Stand-in for a marker on the Google map. Removing it takes it off the map that keeps it.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable onChange;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Bitmap getIcon(Resources resources) {
        return options.icon == null ? null : options.icon.load(resources);
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
