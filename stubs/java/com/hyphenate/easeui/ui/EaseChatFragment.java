// Stand-in for the EaseUI kit's chat screen (com.hyphenate.easeui.ui.EaseChatFragment): ease-im-kit 3.9.2
// is androidx-only and lacks this class. A plain support-v4 fragment with the title bar, the message
// list of the conversation and a text input that sends through the IM stand-in. Arguments "userId"
// (peer or group id) and "chatType" (1 single, 2 group).
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.List;

/**
 * Shows each message of the conversation as one plain text row "nickname: text", right-aligned for
 * the current user and red when sending failed, with no bubbles, avatars, images or voice.
 * onActivityCreated must read the arguments before setUpView. setUpView titles the screen with the
 * group name or, for a single chat, the nickname from getUserInfo, falling back to the id. It then
 * opens or creates the conversation and wires the send button. New messages are listened for only
 * between onResume and onPause. Each arrival, send or resume reloads the whole conversation, marks
 * it all read and scrolls to the last row.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {

    /** Called when the title bar's right-hand button is tapped. */
    public interface EaseChatFragmentHelper {
        void onEnterToChatDetails();
    }

    public EaseTitleBar titleBar;
    protected ListView listView;
    protected EditText inputView;
    protected Button sendButton;
    protected String toChatUsername;
    protected int chatType;
    protected EMConversation conversation;
    private ArrayAdapter<EMMessage> adapter;
    private EaseChatFragmentHelper chatFragmentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        titleBar = new EaseTitleBar(getActivity());
        root.addView(titleBar);
        listView = new ListView(getActivity());
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(getActivity());
        inputBar.setBackgroundColor(Color.WHITE);
        inputView = new EditText(getActivity());
        inputView.setHint("输入消息");
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(getActivity());
        sendButton.setText("发送");
        inputBar.addView(sendButton);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        setUpView();
    }

    protected void setUpView() {
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
        } else {
            titleBar.setTitle(nick(toChatUsername));
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == EaseConstant.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
                        : EMConversation.EMConversationType.Chat, true);
        adapter = new ArrayAdapter<EMMessage>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                EMMessage message = getItem(position);
                boolean mine = TextUtils.equals(message.getFrom(), EMClient.getInstance().getCurrentUser());
                view.setGravity(mine ? Gravity.END : Gravity.START);
                view.setPadding(24, 12, 24, 12);
                view.setTextColor(message.status() == EMMessage.Status.FAIL ? Color.RED : Color.BLACK);
                view.setText(nick(message.getFrom()) + ": " + message.getBody().getMessage());
                return view;
            }
        };
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                if (!TextUtils.isEmpty(content.trim())) {
                    sendTextMessage(content);
                    inputView.setText("");
                }
            }
        });
        refreshMessages();
    }

    public void setChatFragmentHelper(final EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    /** Adds the title bar's right-hand button, which calls the helper. */
    protected void setTitleRightButton(String text) {
        titleBar.setRightLayoutClickListener(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
            }
        });
    }

    /** The user shown for a user name; the app supplies nicknames by overriding this. */
    protected EaseUser getUserInfo(String username) {
        return new EaseUser(username);
    }

    private String nick(String username) {
        EaseUser user = getUserInfo(username);
        return user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : username;
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
    }

    protected void refreshMessages() {
        if (conversation == null || adapter == null) {
            return;
        }
        conversation.markAllMessagesAsRead();
        adapter.clear();
        adapter.addAll(conversation.getAllMessages());
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        refreshMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            });
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
