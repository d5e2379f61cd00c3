/*
 * Feeds a ListView of kitchen entries; each row shows a picture, a title, a time and a brief text.
 * getView inflates item_kitchen only when no view is recycled, and caches its four child views in
 * a ViewHolder tag. It then fills them from the Kitchen at that position. Empty fields are written
 * as an empty string or the default picture, so recycled rows never show another entry's values.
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
import com.telrevan.hengchengshi.bean.Kitchen;
import com.telrevan.hengchengshi.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class KitchenAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Kitchen> mKitchenList;

    public KitchenAdapter(Context context, List<Kitchen> kitchens){
		mContext = context;
		mKitchenList = kitchens;
	}

	@Override
	public int getCount() {
		return mKitchenList.size();
	}

	@Override
	public Kitchen getItem(int position) {
		// Returns Kitchen rather than Object, which lets getView read the fields without a cast.
		return mKitchenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Kitchen kitchen = getItem(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with a null root, so the layout params on the XML root element
			// are not applied here.
			convertView = View.inflate(mContext, R.layout.item_kitchen, null);
			holder.image = (ImageView) convertView.findViewById(R.id.kitchen_image);
			holder.title = (TextView) convertView.findViewById(R.id.kitchen_title);
			holder.time = (TextView) convertView.findViewById(R.id.kitchen_time);
			holder.content = (TextView) convertView.findViewById(R.id.kitchen_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        if(!TextUtils.isEmpty(kitchen.getImageurl())){
            // centerCrop with resize(500, 200) fills a wide 5:2 frame and crops the picture's
            // overflow; the default picture covers both loading and error.
            Picasso.with(mContext).load(kitchen.getImageurl()).placeholder(R.drawable.kitchen_default)
                    .error(R.drawable.kitchen_default).centerCrop().resize(500,200).into(holder.image);
        }else{
            holder.image.setImageResource(R.drawable.kitchen_default);
        }
        if(!TextUtils.isEmpty(kitchen.getTitle())){
            holder.title.setText(kitchen.getTitle());
        }else{
            holder.title.setText("");
        }
        if(!TextUtils.isEmpty(kitchen.getCreatetime())){
            // createtime is passed as a raw string to DateUtils.stampToDate with the pattern
            // HH:mm, so only hours and minutes are shown.
            holder.time.setText(DateUtils.stampToDate(kitchen.getCreatetime(), "HH:mm"));
        }else{
            holder.time.setText("");
        }
        if(!TextUtils.isEmpty(kitchen.getBrief())){
            // The brief is shown as given, or cleared when empty so a recycled row drops the
            // previous entry's text.
            holder.content.setText(kitchen.getBrief());
        }else{
            holder.content.setText("");
        }

		return convertView;
	}

	class ViewHolder{
		ImageView image;
		TextView title;
		TextView time;
		TextView content;
	}

}
