/*
 * Binds one Dynamic per row of a list: image, title, brief, date and a collect mark, with views
 * reused through a ViewHolder in each row's tag. Every field is set on every bind, including the
 * default image and the mark's visibility, so a recycled row never shows the previous entry's
 * data. The list is held by reference and read on each call.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.Dynamic;
import com.telrevan.hengchengshi.util.DateUtils;

import java.util.List;

/**
 * 学校动态列表（首页、更多、我的收藏）：图片、标题、简介、日期与收藏标记。
 * 可能拿到 Application 的 Context，所以这里只做填充，不弹窗、不启动页面。
 */
public class IndexAdapter extends BaseAdapter {
    private List<Dynamic> mDynamicList;
    private Context mContext;

    public IndexAdapter(List<Dynamic> dynamicList, Context context) {
        mDynamicList = dynamicList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return mDynamicList.size();
    }

    @Override
    public Dynamic getItem(int position) {
        return mDynamicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dynamic dynamic = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_index, null);
            holder.image = (ImageView) convertView.findViewById(R.id.dynamic_image);
            holder.title = (TextView) convertView.findViewById(R.id.dynamic_title);
            holder.brief = (TextView) convertView.findViewById(R.id.dynamic_brief);
            holder.time = (TextView) convertView.findViewById(R.id.dynamic_time);
            holder.collect = (TextView) convertView.findViewById(R.id.dynamic_collect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a url, the image is fetched and cropped to 200 by 150; an empty url sets
        // banner_default explicitly.
        if (!TextUtils.isEmpty(dynamic.getImageurl())) {
            Picasso.with(mContext).load(dynamic.getImageurl()).placeholder(R.drawable.banner_default)
                    .error(R.drawable.banner_default).centerCrop().resize(200, 150).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.banner_default);
        }
        holder.title.setText(dynamic.getTitle());
        holder.brief.setText(dynamic.getBrief());
        // Only the date is shown here, as yyyy-MM-dd; an empty createtime gives an empty label.
        holder.time.setText(TextUtils.isEmpty(dynamic.getCreatetime()) ? ""
                : DateUtils.stampToDate(dynamic.getCreatetime(), "yyyy-MM-dd"));
        // The mark shows only for isCollect "1"; any other value, null included, hides it.
        holder.collect.setVisibility("1".equals(dynamic.getIsCollect()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView brief;
        TextView time;
        TextView collect;
    }
}
