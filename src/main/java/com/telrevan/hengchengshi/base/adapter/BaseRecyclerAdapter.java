/*
 * Binds a list to a RecyclerView using one item layout for every data row, and can put a single
 * header view at adapter position 0, which shifts every data row down by one. onBindViewHolder
 * turns the adapter position into a list index before calling the subclass's bindConvert. A scroll
 * listener added in the constructor tracks whether the list is moving and passes that flag along
 * on each bind.
 */
package com.telrevan.hengchengshi.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView通用适配器，可加一个头布局；bindConvert拿到的是数据下标
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;

    protected Context cxt;
    protected List<T> lists;
    private final int itemLayoutId;
    /**
     * True in any non-idle state, dragging or settling, and false again once the list comes to
     * rest.
     */
    private boolean isScrolling;
    private View mHeaderView;

    public BaseRecyclerAdapter(RecyclerView rv, List<T> lists, int itemLayoutId) {
        this.cxt = rv.getContext();
        this.lists = lists;
        this.itemLayoutId = itemLayoutId;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        // A second call replaces the header rather than adding another; the full refresh makes the
        // new row count take effect.
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and positions 1 onward are items; without one,
        // every position is an item.
        return position < getHeaderCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerViewHolder(mHeaderView);
        }
        return new RecyclerViewHolder(LayoutInflater.from(cxt).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // With a header, adapter position 3 binds lists.get(2); without one, it binds
        // lists.get(3).
        int index = position - getHeaderCount();
        bindConvert(holder, index, lists.get(index), isScrolling);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so only the header is shown, if there is one.
        return (lists == null ? 0 : lists.size()) + getHeaderCount();
    }

    public abstract void bindConvert(RecyclerViewHolder holder, int position, T item, boolean isScrolling);
}
