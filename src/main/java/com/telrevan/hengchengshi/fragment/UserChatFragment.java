/*
 * Chat screen built on EaseUI's chat fragment. It registers itself as the fragment helper so that
 * the title bar's right button calls onEnterToChatDetails. Names and avatars are looked up in
 * ImHelper's contact map before falling back to the library's default.
 */
package com.telrevan.hengchengshi.fragment;

import android.content.Intent;

import com.telrevan.hengchengshi.activity.AddGroupMemberActivity;
import com.telrevan.hengchengshi.activity.ChatRoomActivity;
import com.telrevan.hengchengshi.util.ImHelper;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 聊天界面：群聊时标题栏右键进入群详情，单聊时右键以当前好友为首个成员发起建群
 */
public class UserChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

    @Override
    protected void setUpView() {
        super.setUpView();
        // The helper is registered after super.setUpView has run, and the button label is chosen
        // from chatType.
        setChatFragmentHelper(this);
        setTitleRightButton(chatType == EaseConstant.CHATTYPE_GROUP ? "群详情" : "发起群聊");
    }

    @Override
    protected EaseUser getUserInfo(String username) {
        // Contacts known to ImHelper take precedence; usernames it does not know fall back to
        // EaseUI's own lookup.
        EaseUser user = ImHelper.getInstance().getContactList().get(username);
        return user != null ? user : super.getUserInfo(username);
    }

    @Override
    public void onEnterToChatDetails() {
        // The group branch requires the hosting activity to be ChatRoomActivity, since
        // getActivity() is cast to it.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            ((ChatRoomActivity) getActivity()).goGroupDetail();
        } else {
            // 经Activity启动，请求码1001才能原样回到ChatRoomActivity.onActivityResult
            Intent intent = new Intent(getActivity(), AddGroupMemberActivity.class);
            intent.putExtra("type", "createGroup");
            // In a single chat toChatUsername is the peer, passed under the "groupId" key as the
            // seed member of the new group.
            intent.putExtra("groupId", toChatUsername);
            getActivity().startActivityForResult(intent, 1001);
        }
    }
}
