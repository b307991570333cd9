/*
 * Supplies ViewPager pages from an array of Utils.LibraryObject, inflating pager_adapter_item for
 * each position and letting Utils.setupItem fill it. Since getItemPosition always returns
 * POSITION_NONE, each notifyDataSetChanged rebuilds every page, so a replaced LIBRARIES array is
 * shown.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalPagerAdapter extends PagerAdapter {

    /**
     * Public so the array can be swapped; call notifyDataSetChanged afterwards to redraw.
     */
    public Utils.LibraryObject[] LIBRARIES;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private boolean mIsTwoWay;

    public HorizontalPagerAdapter(Context context, boolean isTwoWay, Utils.LibraryObject[] libraryObject) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mIsTwoWay = isTwoWay;
        LIBRARIES = libraryObject;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In two-way mode the count is 6 at most, otherwise the array length. Either way it never
        // passes the array's length, and is 0 when the array is null.
        return (LIBRARIES != null ? !mIsTwoWay ? LIBRARIES.length : Math.min(6, LIBRARIES.length) : 0);
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view = mLayoutInflater.inflate(R.layout.pager_adapter_item, collection, false);
        Utils.setupItem(view, LIBRARIES[position]);
        collection.addView(view);
        // The tag makes a page findable by position; for example, position 3 gets
        // "calls_adapter_3".
        view.setTag("calls_adapter_" + position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, since instantiateItem returns the view itself.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
