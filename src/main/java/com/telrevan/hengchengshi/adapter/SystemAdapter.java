/*
 * Shows one row per system message from a list held by reference, inflating item_system only when
 * there is no row to reuse. It caches the title, time and content views in a ViewHolder kept as
 * the row's tag, and fills them from the message at each position.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.util.DateUtils;

import java.util.List;

/**
 * Adapter for the system messages: title, time and the start of the content of each message.
 */
public class SystemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The element type is fully qualified because the simple name System would clash with
     * java.lang.System.
     */
    private List<com.telrevan.hengchengshi.bean.System> mSystemList;

    public SystemAdapter(Context mContext, List<com.telrevan.hengchengshi.bean.System> mSystemList) {
        this.mContext = mContext;
        this.mSystemList = mSystemList;
    }

    @Override
    public int getCount() {
        return mSystemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSystemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        com.telrevan.hengchengshi.bean.System system = mSystemList.get(position);
        // Only a fresh row is inflated and has its views looked up; a reused row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_system, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(system.getTitle());
        // A missing timestamp clears the field instead of leaving a recycled row's old time in
        // place.
        if (!TextUtils.isEmpty(system.getCreatetime())) {
            holder.time.setText(DateUtils.stampToDate(system.getCreatetime(), "yyyy-MM-dd HH:mm"));
        } else {
            holder.time.setText("");
        }
        holder.content.setText(system.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
    }
}
