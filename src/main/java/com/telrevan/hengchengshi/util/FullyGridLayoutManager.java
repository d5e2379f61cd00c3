package com.telrevan.hengchengshi.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that lays out all of its rows, so a wrap_content RecyclerView grows to the full height of
 * its items inside a scrolling page; the page scrolls, not the grid.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Measures the children to size a wrap_content RecyclerView to every row.
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
