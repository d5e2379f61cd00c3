/*
 * Feeds a ListView with attendance records, one row per Attend showing the child name, a formatted
 * check-in time, a success or failure label and an icon. Row views are inflated once and their
 * child views are cached in a ViewHolder kept in the view tag, so recycled rows skip the lookups.
 * Every text field is written on each bind, including blanks, so reused rows never keep old
 * values. Taps on an icon go to the adapter itself and are passed on to an
 * InnerItemOnclickListener; the row position rides in the icon tag so the handler can tell which
 * record was tapped.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.Attend;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AttendAdapter extends BaseAdapter implements View.OnClickListener {

    private List<Attend> mList;
    private Context mContext;


    /**
     * Receives icon taps; must be set through setOnInnerItemOnClickListener before any icon is
     * tapped.
     */
    private InnerItemOnclickListener mListener;

    public AttendAdapter(Context context, List<Attend> list) {

        this.mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Attend attend = (Attend) getItem(position);
        ViewHolder holder = null;
        // Inflation and findViewById run only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_attend, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(attend.getChildname())) {
            holder.name.setText(attend.getChildname());
        } else {
            // Cleared explicitly so a recycled row does not show the previous record's name.
            holder.name.setText("");
        }

        if (!TextUtils.isEmpty(attend.getTime())) {
            // DateUtils.stampToDate turns the stored time stamp into a string in the given
            // pattern.
            holder.time.setText(DateUtils.stampToDate(attend.getTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            holder.time.setText("");
        }
        // State 0 means the check-in failed and 1 means it succeeded; any other value leaves the
        // label blank.
        switch (attend.getState()){
            case 0:
                holder.state.setText("签到失败");
                break;
            case 1:
                holder.state.setText("签到成功");
                break;
            default:
                holder.state.setText("");
        }
        String image = attend.getIconurl();
        if (!TextUtils.isEmpty(image)) {
            // indexOf matches the scheme anywhere in the string, not only as a prefix.
            if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(mContext)
                        .load(image)
                        .placeholder(R.drawable.app_icon_normal)
                        .centerInside()
                        .resize(200, 200)
                        .into(holder.icon);
            } else if (RegexpUtils.isNumber(image)) {
                // A string that RegexpUtils.isNumber accepts is parsed to an int and loaded as a
                // drawable resource id.
                Picasso.with(mContext)
                        .load(Integer.parseInt(image))
                        .placeholder(R.drawable.app_icon_normal)
                        .centerInside()
                        .resize(200, 200)
                        .into(holder.icon);
            } else {
                // Any other non-empty string is treated as a path on local storage.
                Picasso.with(mContext)
                        .load(new File(image))
                        .placeholder(R.drawable.app_icon_normal)
                        .centerInside()
                        .resize(200, 200)
                        .into(holder.icon);
            }

        } else {
            holder.icon.setImageResource(R.drawable.app_icon_normal);
        }

        // The adapter is the icon's click listener; the tag set next is the only link back to the
        // row.
        holder.icon.setOnClickListener(this);
        // The position is boxed to an Integer, so a handler reads it with (Integer) v.getTag().
        holder.icon.setTag(position);


        return convertView;
    }

    class ViewHolder {

        ImageView icon;
        TextView name;
        TextView state;
        TextView time;
    }

    // 自定义控件的自定义事件
    public interface InnerItemOnclickListener {
        public void itemClick(View v);


    }

    // 按钮点击事件对外的接口
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked icon unchanged; the row position is read from its tag.
        mListener.itemClick(v);
    }


}
