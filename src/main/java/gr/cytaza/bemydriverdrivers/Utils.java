package gr.cytaza.bemydriverdrivers;

import android.view.View;
import android.widget.TextView;

/**
 * Fills the pages of HorizontalPagerAdapter.
 */
public class Utils {

    /**
     * One page of the pager: the title it shows.
     */
    public static class LibraryObject {
        private final String title;

        public LibraryObject(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static void setupItem(View view, LibraryObject libraryObject) {
        ((TextView) view.findViewById(R.id.txt_item)).setText(libraryObject.getTitle());
    }
}
