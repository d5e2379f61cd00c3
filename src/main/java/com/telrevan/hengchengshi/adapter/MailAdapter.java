/*
 * Shows one row per Mail from a list the adapter holds by reference. The layout is inflated only
 * when the widget has no row to reuse, and the four TextViews are cached in a ViewHolder stored as
 * the row's tag. getCount, getItem and getView all read that same list, so after it changes the
 * caller must call notifyDataSetChanged before the rows follow.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.Mail;
import com.telrevan.hengchengshi.util.DateUtils;

import java.util.List;

/**
 * Adapter for the sent mails: sender, time, content and the school's reply if any.
 */
public class MailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Mail> mMailList;

    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes to it show up after
     * a refresh.
     */
    public MailAdapter(Context mContext, List<Mail> mMailList) {
        this.mContext = mContext;
        this.mMailList = mMailList;
    }

    @Override
    public int getCount() {
        return mMailList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a particular mail, once the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Mail mail = mMailList.get(position);
        // A null convertView means no recycled row is available; only then are views looked up,
        // and the holder set as the tag is what the else branch reads back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_mail, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mail.getNick());
        // Null or empty createtime leaves the time blank; setting "" keeps a recycled row from
        // showing the previous mail's time.
        if (!TextUtils.isEmpty(mail.getCreatetime())) {
            holder.time.setText(DateUtils.stampToDate(mail.getCreatetime(), "yyyy-MM-dd HH:mm"));
        } else {
            holder.time.setText("");
        }
        holder.content.setText(mail.getContent());
        // Null and empty reply both show 未回复; otherwise the reply is prefixed, e.g. "OK" becomes
        // 回复: OK.
        holder.state.setText(TextUtils.isEmpty(mail.getReply()) ? "未回复" : "回复: " + mail.getReply());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView time;
        TextView content;
        TextView state;
    }
}
