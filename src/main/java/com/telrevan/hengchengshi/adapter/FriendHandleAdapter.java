/*
 * Fills the rows of a friend-request list with an avatar, a nickname and a state label, and sends
 * user actions back through one listener. For state "0" the label works as a green button that
 * calls agreeApply with the row's position. For state "1" it becomes a grey label with no click
 * handler. A long press anywhere on the row calls onLongListener with the position and the view.
 * The listener must be set before the user can tap, because both handlers call it directly.
 */
package com.telrevan.hengchengshi.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.adapter.BaseRecyclerAdapter;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.bean.FriendHandle;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FriendHandleAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FriendHandleAdapter(RecyclerView rv, List lists, int itemLayoutId) {
        super(rv, lists, itemLayoutId);
    }

    @Override
    public void bindConvert(RecyclerViewHolder holder, final int position, Object data, boolean isScrolling) {
        // The entry is read from the base class's lists by position, not from the data argument.
        final FriendHandle friendHandle = (FriendHandle) lists.get(position);

        String image = friendHandle.getImageurl();
        if (!TextUtils.isEmpty(image)) {
            if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(cxt).load(image).placeholder(R.drawable.baby_icon).centerInside().resize(200, 200)
                        .into((ImageView) holder.getView(R.id.civ_icon));
            } else if (RegexpUtils.isNumber(image)) {
                Picasso.with(cxt).load(Integer.parseInt(image)).placeholder(R.drawable.baby_icon).centerInside().resize(200, 200)
                        .into((ImageView) holder.getView(R.id.civ_icon));
            } else {
                Picasso.with(cxt).load(new File(image)).placeholder(R.drawable.baby_icon).centerInside().resize(200, 200)
                        .into((ImageView) holder.getView(R.id.civ_icon));
            }
        } else {
            holder.setBitmapImage(R.id.civ_icon, R.drawable.baby_icon);
        }
        holder.setText(R.id.tv_name, friendHandle.getNick());
        TextView stateTv = (TextView) holder.getView(R.id.tv_state);
        // The state is matched as a string, so it must equal "0" or "1" exactly for the label to
        // be restyled.
        switch (friendHandle.getState()) {
            case "0":
                stateTv.setText("同意");
                stateTv.setBackgroundResource(R.drawable.friend_state_handle);
                stateTv.setTextColor(cxt.getResources().getColor(R.color.green_light));
                stateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.agreeApply(position);
                    }
                });
                break;
            case "1":
                stateTv.setText("已处理");
                stateTv.setBackgroundResource(R.drawable.friend_state_normal);
                stateTv.setTextColor(Color.GRAY);
                // Clearing the listener matters because rows are recycled: a view last bound to a
                // pending request would otherwise still call agreeApply when tapped.
                stateTv.setOnClickListener(null);
                break;
        }

        holder.getCurrentView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemClickListener.onLongListener(position, v);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

    }

    public interface OnItemClickListener {
        void agreeApply(int position);

        void onLongListener(int position, View view);
    }


}
