/*
 * Binds Comment rows and turns taps into Events on the default EventBus. The adapter never changes
 * its own list; replies and deletes are left to the subscribers. Each row's three click listeners
 * are rebuilt on every bind around that row's final Comment, so a recycled row reports the comment
 * it now shows. post stamps every Event with the post id given to the constructor.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.Comment;
import com.telrevan.hengchengshi.bean.Event;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments of one circle post as "sender 回复 recipient: content". A tap on the sender
 * replies to the sender (REPLY_COMMENT), on the recipient replies to the recipient (REPLY_TOUSER),
 * on the content deletes one's own comment (DELETE_REPLY) or else replies to its sender
 * (REPLY_COMMENT); each Event carries the Comment and, in arg, the post id.
 */
public class CommentAdapter extends BaseAdapter {
    private List<Comment> mComments;
    private Context mContext;
    private String mCircleId;

    public CommentAdapter(List<Comment> comments, Context context, String circleId) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        mComments = comments != null ? comments : new ArrayList<Comment>();
        mContext = context;
        mCircleId = circleId;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_comment, null);
            holder.sendNick = (TextView) convertView.findViewById(R.id.tv_send_nick);
            holder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.toNick = (TextView) convertView.findViewById(R.id.tv_to_nick);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = mComments.get(position);
        holder.sendNick.setText(comment.getSendusernick());
        // Without a recipient, the reply word and the recipient name are hidden so the row reads
        // as sender: content. Both branches set visibility because rows are recycled.
        if (!TextUtils.isEmpty(comment.getTousernick())) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.toNick.setVisibility(View.VISIBLE);
            holder.toNick.setText(comment.getTousernick());
        } else {
            holder.reply.setVisibility(View.GONE);
            holder.toNick.setVisibility(View.GONE);
        }
        // The colon is added here; for example, content hi shows as ": hi" after the names.
        holder.content.setText(": " + comment.getContent());

        holder.sendNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(comment, C.EventBus.REPLY_COMMENT);
            }
        });
        holder.toNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(comment, C.EventBus.REPLY_TOUSER);
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMe decides between deleting and replying when the content is tapped.
                post(comment, comment.isMe() ? C.EventBus.DELETE_REPLY : C.EventBus.REPLY_COMMENT);
            }
        });
        return convertView;
    }

    private void post(Comment comment, int tag) {
        Event event = new Event(comment, tag);
        // arg carries the post id so that subscribers know which post the comment belongs to.
        event.arg = mCircleId;
        EventBus.getDefault().post(event);
    }

    static class ViewHolder {
        TextView sendNick, reply, toNick, content;
    }
}
