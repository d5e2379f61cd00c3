/*
 * Feeds a list of Leave records to a ListView-style BaseAdapter, one row per entry, built from the
 * item_leave layout. getView inflates a row only when no recycled view is given and caches its
 * child views in a ViewHolder stored as the view tag. It then loads the icon with Picasso, fills
 * the name and the start and end times, and turns the state code into a label and colour. The
 * adapter keeps the list reference it was given, so changes to that list show up on the next
 * refresh.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.Leave;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.telrevan.hengchengshi.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LeaveAdapter extends BaseAdapter {
    private Context mContext;
    private List<Leave> mLeaveList;

    public LeaveAdapter(Context mContext, List<Leave> mLeaveList) {
        this.mContext = mContext;
        this.mLeaveList = mLeaveList;
    }

    @Override
    public int getCount() {
        return mLeaveList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeaveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Leave leave = mLeaveList.get(position);
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are looked up once; a recycled row gets its holder back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_leave, null);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
            holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still shows the previous item's values, so every branch below sets each
        // view, even when the data is empty.
        String image = leave.getIconurl();
        if (!TextUtils.isEmpty(image)) {
            if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(mContext)
                        .load(image)
                        .placeholder(R.drawable.app_icon_normal)
                        .centerInside()
                        .resize(200, 200)
                        .into(holder.icon);
            } else {
                // A string that RegexpUtils.isNumber accepts is parsed as an int and loaded as a
                // resource id, for example "2130837504".
                if (RegexpUtils.isNumber(image)) {
                    Picasso.with(mContext)
                            .load(Integer.parseInt(image))
                            .placeholder(R.drawable.app_icon_normal)
                            .centerInside()
                            .resize(200, 200)
                            .into(holder.icon);
                } else {
                    // Anything else is treated as a local file path.
                    Picasso.with(mContext)
                            .load(new File(image))
                            .placeholder(R.drawable.app_icon_normal)
                            .centerInside()
                            .resize(200, 200)
                            .into(holder.icon);
                }
            }
        } else {
            // Without this reset, an entry with no icon would show the recycled row's old image.
            holder.icon.setImageResource(R.drawable.app_icon_normal);
        }
        if (!TextUtils.isEmpty(leave.getApplyName())) {
            holder.name.setText(leave.getApplyName());
        } else {
            holder.name.setText("");
        }
        if (!TextUtils.isEmpty(leave.getStarttime())) {
            holder.start_time.setText("请假时间:" + leave.getStarttime());
        } else {
            holder.start_time.setText("");
        }
        if (!TextUtils.isEmpty(leave.getEndtime())) {
            holder.end_time.setText("结束时间:" + leave.getEndtime());
        } else {
            holder.end_time.setText("");
        }
        // The grey is reset on every bind because the "-1" case turns the text red, and a reused
        // row would otherwise stay red.
        holder.state.setTextColor(Color.rgb(102, 102, 102));
        // A missing state shows blank text, as unknown codes do.
        switch (leave.getState() == null ? "" : leave.getState()) {
            // The codes map to labels: "0" under review, "1" approved, "-1" rejected (shown in
            // red), "2" withdrawn.
            case "0":
                holder.state.setText("审核中");
                break;
            case "1":
                holder.state.setText("已通过");
                break;
            case "-1":
                holder.state.setText("已拒绝");
                holder.state.setTextColor(Color.RED);
                break;
            case "2":
                holder.state.setText("已撤销");
                break;
            default:
                holder.state.setText("");
                break;
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that rebinding skips findViewById.
     */
    class ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView state;
        TextView start_time;
        TextView end_time;
    }
}
