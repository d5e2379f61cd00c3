/*
 * Fills each row with a letter header, an avatar and a nickname from a Person list. Each row
 * decides on its header by comparing its own header word with the previous row's. Views are reused
 * through a ViewHolder kept in each row's tag.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.Person;

import java.util.List;

/**
 * 好友列表：按首字母分组，每组第一行显示字母，另有头像和昵称。列表必须已按首字母排序
 */
public class CharAdapter extends BaseAdapter {

    private Context mContext;
    private List<Person> mList;

    public CharAdapter(Context context, List<Person> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_char, parent, false);
            holder = new ViewHolder();
            holder.tvWord = (TextView) convertView.findViewById(R.id.tv_word);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.civ_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Person person = mList.get(position);
        // 同组（首字母相同）只在第一行显示字母
        if (position > 0 && TextUtils.equals(person.getHeaderWord(), mList.get(position - 1).getHeaderWord())) {
            holder.tvWord.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled row may still be hidden from
            // its last use.
            holder.tvWord.setVisibility(View.VISIBLE);
        }
        // The letter is set on every row, hidden or not. For example, header words A, A, B show A
        // on row 0, nothing on row 1 and B on row 2.
        holder.tvWord.setText(person.getHeaderWord());
        holder.tvName.setText(person.getNick());
        String image = person.getImageurl();
        // Only values starting with http are loaded, which takes https as well. Empty or other
        // values get the default icon, which also replaces any avatar left on a recycled row.
        if (!TextUtils.isEmpty(image) && image.startsWith("http")) {
            Picasso.with(mContext).load(image).placeholder(R.drawable.baby_icon).centerInside().resize(200, 200).into(holder.ivIcon);
        } else {
            holder.ivIcon.setImageResource(R.drawable.baby_icon);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvWord;
        ImageView ivIcon;
        TextView tvName;
    }
}
