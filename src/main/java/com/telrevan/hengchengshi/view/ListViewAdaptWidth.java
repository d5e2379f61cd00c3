/*
 * Before the normal measure pass, builds every adapter row once, measures it unconstrained, and
 * then fixes the list's width to the widest row plus horizontal padding.
 */
package com.telrevan.hengchengshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 宽度随最宽一项变化的 ListView（用于弹出的下拉列表）
 */
public class ListViewAdaptWidth extends ListView {

    public ListViewAdaptWidth(Context context) {
        super(context);
    }

    public ListViewAdaptWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Builds a fresh row each time with no convertView, only to measure it, so the
                // cost grows with the item count.
                View item = adapter.getView(i, null, this);
                item.measure(spec, spec);
                width = Math.max(width, item.getMeasuredWidth());
            }
        }
        // With no adapter, or only zero-width rows, the parent's width spec is used unchanged. For
        // example, rows of 120 and 180 px with 8 px padding on each side give an exact width of
        // 196.
        if (width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
