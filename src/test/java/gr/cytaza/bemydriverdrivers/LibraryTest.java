/*
 * Unit checks of helpers shared by the screens: chart label formatting, the horizontal pager
 * adapter, turning seconds into duration text, darkening a colour, and downloading an image into
 * an ImageView. Only the image download talks to the API server, and that test runs the main
 * looper until the view changes.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LibraryTest extends WithServer {

    @Test
    public void valueFormatterLabels() {
        MyValueFormatter formatter = new MyValueFormatter(" km");
        // An anonymous AxisBase stands for an axis that is not an XAxis.
        AxisBase yAxis = new AxisBase() {
        };
        assertEquals("1,234.6 km", formatter.getFormattedValue(1234.56f));
        // Values format with thousands grouping and one decimal. On an XAxis the suffix is
        // dropped; on other axes it is kept only for values above zero, as the 0 and -3.5 cases
        // show.
        assertEquals("1,234.6", formatter.getAxisLabel(1234.56f, new XAxis()));
        assertEquals("12.0 km", formatter.getAxisLabel(12f, yAxis));
        assertEquals("0.0", formatter.getAxisLabel(0f, yAxis));
        assertEquals("-3.5", formatter.getAxisLabel(-3.5f, yAxis));
    }

    @Test
    public void pagerPagesAreFilledByUtils() {
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        Utils.LibraryObject[] pages = {new Utils.LibraryObject("First"), new Utils.LibraryObject("Second")};
        HorizontalPagerAdapter adapter = new HorizontalPagerAdapter(RuntimeEnvironment.getApplication(), false, pages);
        assertEquals(2, adapter.getCount());
        // A null page array gives a count of zero.
        assertEquals(0, new HorizontalPagerAdapter(RuntimeEnvironment.getApplication(), true, null).getCount());
        HorizontalPagerAdapter twoWay = new HorizontalPagerAdapter(RuntimeEnvironment.getApplication(), true, pages);
        assertEquals(2, twoWay.getCount());
        twoWay.instantiateItem(pager, twoWay.getCount() - 1);
        // The pager is emptied so that the later destroyItem check starts from the one page added
        // next.
        pager.removeAllViews();

        View page = (View) adapter.instantiateItem(pager, 1);
        assertEquals("Second", ((TextView) page.findViewById(R.id.txt_item)).getText().toString());
        // The page at position 1 is tagged with that position.
        assertEquals("calls_adapter_1", page.getTag());
        assertTrue(adapter.isViewFromObject(page, page));
        adapter.destroyItem(pager, 1, page);
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void durationTextAtItsBoundaries() {
        // Seconds round up to whole minutes (61 gives 2 minutes), and 3600 switches to hours.
        // Minutes are appended only when some are left over, with singular words for exactly one.
        Object[][] cases = {{0, "0 minutes"}, {60, "1 minute"}, {61, "2 minutes"}, {3540, "59 minutes"},
                {3600, "1 hour"}, {3660, "1 hour and 1 minute"}, {3720, "1 hour and 2 minutes"}, {7200, "2 hours"},
                {7260, "2 hours and 1 minute"}, {9000, "2 hours and 30 minutes"}};
        for (Object[] c : cases) {
            assertEquals(String.valueOf(c[0]), c[1], ApiHelper.DurationToText(RuntimeEnvironment.getApplication(), (Integer) c[0]));
        }
    }

    @Test
    public void darkerColorScalesTheChannels() {
        // Channels 128, 64 and 32 halve to 64, 32 and 16, with alpha scaled by 1. Scaling alpha by
        // 0.5 turns 255 into 127, and negative factors give 0 in every channel.
        assertEquals(Color.argb(255, 64, 32, 16), MyFragment.darkerColor(0xFF804020, 0.5f, 1f));
        assertEquals(Color.argb(127, 128, 64, 32), MyFragment.darkerColor(0xFF804020, 1f, 0.5f));
        assertEquals(Color.argb(0, 0, 0, 0), MyFragment.darkerColor(0xFF804020, -1f, -1f));
    }

    @Test
    public void downloadImageTaskShowsTheImageOrClearsTheView() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        new MyFragment.DownloadImageTask(image).execute(text(R.string.api_url) + "/img/avatars/avatar_101.png");
        Host.waitFor(() -> image.getDrawable() != null);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // A missing image leaves a drawable whose bitmap is null, rather than no drawable at all.
        new MyFragment.DownloadImageTask(image).execute(text(R.string.api_url) + "/img/avatars/missing.png");
        Host.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() == null);
    }
}
