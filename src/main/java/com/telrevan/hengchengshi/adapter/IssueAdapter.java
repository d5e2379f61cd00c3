/*
 * Backs a grid of picked media for a post, with at most six cells. The chosen pictures come first;
 * while fewer than six are chosen, one extra cell follows them showing a fixed image. getView
 * reuses recycled cells through a ViewHolder tag and loads each picture with Picasso. Taps on a
 * cell's delete button go to OnDeleteListener with the cell's position. The delete button is
 * hidden on the extra cell, and the listener must be set before any delete button is tapped.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class IssueAdapter extends BaseAdapter {

    private List<LocalMedia> datas;
    private LayoutInflater inflater;
    private OnDeleteListener onDeleteListener;
    private Context context;


    public OnDeleteListener getOnDeleteListener() {
        return onDeleteListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public IssueAdapter(Context context, List<LocalMedia> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fewer than six items add one cell after them: 2 items give 3 cells, and the last one is
        // position 2. At six or more the count is capped at 6, so only the first six items show
        // and no extra cell appears.
        if(datas.size() < 6){
            return datas.size() + 1;
        }else{
            return 6;
        }
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when nothing is recycled. Recycled rows get their holder back
        // from the tag instead of repeating findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_issue, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.issue_image);
            holder.imageDelete = (ImageView) convertView.findViewById(R.id.img_delete);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The extra cell is the one at index datas.size(), right after the last picture.
        if(position == datas.size()){
            // A picture load still pending for this recycled cell would cover the add icon later.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.issue));
            holder.imageDelete.setVisibility(View.GONE);
            if(position >= 6){
                holder.image.setVisibility(View.GONE);
            }
        }else{
            String image;
            // A compressed item is shown from its compressed path; any other item is shown from
            // its original path.
            if (datas.get(position).isCompressed()) {
                image = datas.get(position).getCompressPath();
            } else {
                image = datas.get(position).getPath();
            }
            if(!TextUtils.isEmpty(image)){
                if(image.indexOf("http://") != -1 || image.indexOf("https://") != -1){
                    Picasso.with(context).load(image).placeholder(R.drawable.dynamic_default)
                            .error(R.drawable.dynamic_default).resize(500,500).centerInside().into(holder.image);
                }else if(RegexpUtils.isNumber(image)){
                    Picasso.with(context).load(Integer.parseInt(image)).placeholder(R.drawable.dynamic_default)
                            .error(R.drawable.dynamic_default).resize(500,500).centerInside().into(holder.image);
                }else{
                    Picasso.with(context).load(new File(image)).placeholder(R.drawable.dynamic_default).resize(500,500)
                            .centerInside().into(holder.image);
                }

            }else{
                // Even the default image goes through Picasso, which replaces any load still
                // pending for this recycled cell.
                Picasso.with(context).load(R.drawable.dynamic_default).into(holder.image);
            }

            // This restores the delete button, which the extra cell hides if this view was last
            // used there.
            holder.imageDelete.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so the button reports the position this view is
        // showing now.
        holder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteListener.onDeleteImage(position);
            }
        });
        return convertView;
    }

    public interface OnDeleteListener {
        void onDeleteImage(int position);
    }

    public class ViewHolder{
        public ImageView image;
        public ImageView imageDelete;
    }


}
