/*
 * Draws one cell per chosen LocalMedia plus a trailing add cell, using the same item layout for
 * both and switching the content in onBindViewHolder. setList shares the list by reference, so the
 * owner must notify the adapter after changing it; the adapter itself never edits the list. Taps
 * go out through three listeners: one for the add cell, one for a picture and one for delete.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The publish grid: the chosen pictures (compressed copy when there is one), each with a delete
 * icon, followed by an "add" cell while fewer than selectMax are chosen. Deleting is left to the
 * OnDeleteListener, which changes the shared list and notifies.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty, so before setList the grid shows only the add cell.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * The cap on pictures; once it is reached, the add cell disappears.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mOnItemClickListener;
    private IssueAdapter.OnDeleteListener mOnDeleteListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOnAddPicClickListener = listener;
    }

    public void setList(List<LocalMedia> list) {
        // Keeps the caller's list itself and does not notify.
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnDeleteListener(IssueAdapter.OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, with selectMax 9, three pictures give 4 cells (the fourth is the add cell)
        // and nine pictures give 9 cells with no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last picture is the add cell; when the list is full, no
        // position reaches it.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_issue, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.issue);
            holder.word.setText("添加");
            ((View) holder.delete.getParent()).setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // The compressed copy is shown when the picture was compressed; otherwise the original
        // path is used.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.dynamic_default)
                    .error(R.drawable.dynamic_default).resize(300, 300).centerCrop().into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.dynamic_default);
        }
        // The text is cleared and the delete container shown again because this holder may last
        // have been the add cell.
        holder.word.setText("");
        ((View) holder.delete.getParent()).setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteListener != null) {
                    // Passes the position captured at bind time. Removal and notification are the
                    // listener's job, and without a listener the tap does nothing.
                    mOnDeleteListener.onDeleteImage(position);
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;
        TextView word;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.issue_image);
            delete = (ImageView) view.findViewById(R.id.img_delete);
            word = (TextView) view.findViewById(R.id.issue_word);
        }
    }
}
