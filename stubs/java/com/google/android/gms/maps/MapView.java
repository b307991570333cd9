/*
 * Plain stand-in for the Google map view, a renderer that can't be had here. It draws the map's
 * polylines and markers on a grey ground, in a flat projection around the camera target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends View {
    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDA));
    }

    /**
     * Linear in degrees around the camera target, unlike the real map's Mercator projection.
     */
    private float[] project(LatLng point) {
        double scale = 256 * Math.pow(2, map.camera.zoom) / 360 * getResources().getDisplayMetrics().density;
        return new float[]{
                (float) (getWidth() / 2.0 + (point.longitude - map.camera.target.longitude) * scale),
                (float) (getHeight() / 2.0 - (point.latitude - map.camera.target.latitude) * scale)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.polylines) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                float[] xy = project(point);
                if (path.isEmpty()) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : map.markers) {
            Bitmap icon = marker.getIcon(getResources());
            // A marker without an icon isn't drawn, whereas the real map shows its default marker.
            if (icon != null) {
                float[] xy = project(marker.getPosition());
                canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight(), null);
            }
        }
    }
}
