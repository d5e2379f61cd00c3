/*
 * Shows each group as a row with a fixed default icon and its name, and passes taps to an
 * OnItemClick set by the owner. The base adapter calls bindConvert for every row.
 */
package com.telrevan.hengchengshi.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.adapter.BaseRecyclerAdapter;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.bean.Group;

import java.util.List;

public class GroupAdapter extends BaseRecyclerAdapter {

    private OnItemClick onItemClick;

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }


    public GroupAdapter(RecyclerView rv, List lists, int itemLayoutId) {
        super(rv, lists, itemLayoutId);
    }

    @Override
    public void bindConvert(RecyclerViewHolder holder, final int position, Object data, boolean isScrolling) {
        Group group = (Group) data;
        // Every row gets the same drawable, so no image loading happens here.
        holder.setBitmapImage(R.id.civ_icon, R.drawable.group_default);
        if (!TextUtils.isEmpty(group.getGroupname())) {
            holder.setText(R.id.tv_name, group.getGroupname());
        } else {
            // An empty string is set instead of skipping the call, which clears a name left on a
            // recycled row.
            holder.setText(R.id.tv_name, "");
        }

        holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and passed back with the tapped view.
                onItemClick.OnClick(position, v);
            }
        });

    }


    public interface OnItemClick {
        void OnClick(int position, View view);
    }


}
