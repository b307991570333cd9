/*
 * Stand-in for the GIF drawable library, whose native decoder does not load on the JVM. It shows
 * the first frame of the GIF resource through Android's own decoder.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }
}
