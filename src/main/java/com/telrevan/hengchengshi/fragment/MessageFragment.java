/*
 * Shows the IM client's conversations that have at least one message, newest first, and opens
 * ChatRoomActivity when one is tapped. refresh rebuilds mConversationList in place. The adapter
 * holds that same list instance, so clearing it, refilling it and then notifying is all it takes
 * to update the screen. refresh runs from initData, lazyLoad and onResume. Display names come from
 * the group manager or ImHelper's contact map, with the raw conversation id as the fallback.
 */
package com.telrevan.hengchengshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.ChatRoomActivity;
import com.telrevan.hengchengshi.base.adapter.BaseRecyclerAdapter;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.ImHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息：会话列表，显示最后一条消息与未读数，点击进入聊天
 */
public class MessageFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    /**
     * The adapter is built over this exact instance, so refresh must change its contents and never
     * assign a new list.
     */
    private List<EMConversation> mConversationList = new ArrayList<>();
    private ConversationAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ConversationAdapter(mRecyclerView, mConversationList);
        mRecyclerView.setAdapter(mAdapter);
        // Loads conversations at once instead of waiting for lazyLoad or onResume.
        refresh();
    }

    @Override
    protected void lazyLoad() {
        refresh();
    }

    /**
     * The list is read again on every resume, since conversations can change while another screen
     * is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 重新读取会话，按最后一条消息时间倒序
     */
    public void refresh() {
        mConversationList.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without a last message are skipped, because both the comparator and
            // bindConvert call methods on getLastMessage().
            if (conversation.getLastMessage() != null) {
                mConversationList.add(conversation);
            }
        }
        // The arguments are swapped (b before a) to sort in descending order: times 200 and 100
        // put 200 first. Long.compare avoids the overflow that a long subtraction cast to int
        // could hit.
        Collections.sort(mConversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        // mAdapter is only created in initData. If refresh runs before that, the list is still
        // rebuilt, and the adapter shows it once it exists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openChat(EMConversation conversation) {
        Intent intent = new Intent(mActivity, ChatRoomActivity.class);
        // The conversation id is passed as userId for both single and group chats.
        intent.putExtra("userId", conversation.conversationId());
        // Only group chats add chatType and groupOwner; single chats leave both extras out.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
            intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
            // groupOwner is "" when getGroup returns null for this id.
            intent.putExtra("groupOwner", group != null ? group.getOwner() : "");
        }
        startActivity(intent);
    }

    private class ConversationAdapter extends BaseRecyclerAdapter<EMConversation> {
        ConversationAdapter(RecyclerView rv, List<EMConversation> list) {
            super(rv, list, R.layout.item_conversation);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, final EMConversation item, boolean isScrolling) {
            // Starts from the conversation id and replaces it with the group name or the contact's
            // nickname when one is found, so unknown peers show their raw id.
            String name = item.conversationId();
            if (item.getType() == EMConversation.EMConversationType.GroupChat) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(name);
                if (group != null) {
                    name = group.getGroupName();
                }
                holder.setBitmapImage(R.id.civ_icon, R.drawable.group_default);
            } else {
                // ImHelper's contact map is keyed by IM username, which for a single chat is also
                // the conversation id.
                EaseUser user = ImHelper.getInstance().getContactList().get(name);
                if (user != null && user.getNickname() != null) {
                    name = user.getNickname();
                }
                holder.setBitmapImage(R.id.civ_icon, R.drawable.ease_default_avatar);
            }
            EMMessage last = item.getLastMessage();
            holder.setText(R.id.tv_name, name);
            holder.setText(R.id.tv_message, last.getBody().getMessage());
            holder.setText(R.id.tv_time, DateUtils.formatDateTime(new Date(last.getMsgTime()), "MM-dd HH:mm"));
            int unread = item.getUnreadMsgCount();
            holder.setText(R.id.tv_unread, String.valueOf(unread));
            // The badge is hidden at zero unread, so it only ever shows counts of 1 or more.
            holder.getView(R.id.tv_unread).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind because recycled rows get new items; item is
            // final, so each listener captures its own row's conversation.
            holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(item);
                }
            });
        }
    }
}
