/*
 * Stand-in for a Google map icon: a drawable resource, decoded when the map is drawn.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    Bitmap load(Resources resources) {
        return BitmapFactory.decodeResource(resources, resourceId);
    }
}
