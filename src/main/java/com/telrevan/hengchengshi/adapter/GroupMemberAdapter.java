/*
 * Lays out group members as a grid of avatar tiles, optionally followed by one or two action
 * tiles. getItemCount decides how many tiles exist from isClassGroup and isOwner. onBindViewHolder
 * tells member tiles from action tiles by comparing the position with lists.size(). Every tile's
 * icon is forced to size by size pixels, and each tile's tap goes to OnItemClick with its
 * position. The receiver must therefore compare that position with the list size to know which
 * kind of tile was tapped.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.hyphenate.easeui.domain.EaseUser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    public List<EaseUser> lists;
    private int itemLayoutId;
    public Context cxt;
    private OnItemClick onItemClick;
    /**
     * Edge length in pixels applied to the icon of every tile.
     */
    private int size;
    private boolean isOwner;
    private boolean isClassGroup;

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public GroupMemberAdapter(RecyclerView mRecyclerView, List lists, int itemLayoutId, int size, boolean isOwner, boolean isClassGroup) {
        this.lists = lists;
        this.itemLayoutId = itemLayoutId;
        this.cxt = mRecyclerView.getContext();
        this.size = size;
        this.isOwner = isOwner;
        this.isClassGroup = isClassGroup;
    }

    @Override
    public int getItemCount() {
        if (isClassGroup) {
            return lists.size();
        } else {
            // For a non-class group, an empty list gives 1 tile; otherwise the count is the
            // members plus 2 for an owner or plus 1 for others. With 3 members an owner sees 5
            // tiles (0 to 2 are members, 3 and 4 are action tiles), and a non-owner sees 4.
            return (lists == null || lists.size() < 1)?1:(isOwner)?lists.size()+2:lists.size()+1;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(cxt).inflate(itemLayoutId, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {


        // Position lists.size() is the first tile after the members, and lists.size()+1 is the
        // second. A class group's count stops at lists.size(), so neither tile is reached there.
        if(position == lists.size()){
            holder.setBitmapImage(R.id.member_icon, R.drawable.issue_member);
            holder.setText(R.id.member_word, "添加");
            holder.getView(R.id.member_nick).setVisibility(View.GONE);
        }else if(position == lists.size()+1){
            holder.setBitmapImage(R.id.member_icon, R.drawable.remove_member);
            holder.setText(R.id.member_word, "移除");
            holder.getView(R.id.member_nick).setVisibility(View.GONE);
        }else{

            // Member tiles restore the nick view and blank the word text that an action tile may
            // have left on this recycled holder.
            holder.getView(R.id.member_nick).setVisibility(View.VISIBLE);
            holder.setText(R.id.member_word, "");

            EaseUser user = lists.get(position);
            String image = user.getAvatar();
            String nick = user.getNickname();

            // The avatar source follows the same test as the other adapters: URL, then int
            // resource id, then file path, each fit inside 200 by 200.
            if(!TextUtils.isEmpty(image)) {
                if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                    Picasso.with(cxt).load(image).placeholder(R.drawable.em_default_avatar).centerInside().resize(200, 200)
                            .into((ImageView) holder.getView(R.id.member_icon));
                } else if (RegexpUtils.isNumber(image)) {
                    Picasso.with(cxt).load(Integer.parseInt(image)).placeholder(R.drawable.em_default_avatar).centerInside().resize(200, 200)
                            .into((ImageView) holder.getView(R.id.member_icon));
                } else {
                    Picasso.with(cxt).load(new File(image)).placeholder(R.drawable.em_default_avatar).centerInside().resize(200, 200)
                            .into((ImageView) holder.getView(R.id.member_icon));
                }
            }else{
                holder.setBitmapImage(R.id.member_icon, R.drawable.em_default_avatar);
            }
            if(!TextUtils.isEmpty(nick)){
                holder.setText(R.id.member_nick, nick);
            }else{
                holder.setText(R.id.member_nick, "");
            }
        }

        ImageView photo = (ImageView) holder.getView(R.id.member_icon);
        // New FrameLayout params replace the icon's existing ones, so the icon is expected to sit
        // directly in a FrameLayout; the params type must match its parent.
        FrameLayout.LayoutParams mParams= new FrameLayout.LayoutParams(size,
                size);// 自定义宽高
        photo.setLayoutParams(mParams);

        holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClick(position,v );
            }
        });

    }


    public interface OnItemClick {
        void onClick(int position, View view);
    }
}
