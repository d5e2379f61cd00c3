/*
 * Static helpers over the Hyphenate contact manager send, accept and decline friend invitations,
 * fetch the contact list from the server, and read the current user's IDs on other platforms. Each
 * helper calls EMClient.getInstance().contactManager() directly on the caller's thread. Each
 * catches HyphenateException by printing its stack trace, so the void helpers return normally on
 * failure and the list helpers return null. A private method registers a listener that only logs
 * contact events under TAG.
 */
package com.telrevan.hengchengshi.util.CharUtil;

import android.util.Log;

import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 好友操作
 *
 */

public class FriendUtils {
    /**
     * Log tag for the debug lines written by the contact callbacks in friendListener.
     */
    private static final String TAG="FriendUtils";

    /**
     * 添加好友--向指定的用户发送好友邀请
     * @param userName 邀请加入的好友用户环信id
     * @param reason   邀请信息
     */
    public static void addFriend(String userName,String reason){

        try {
            // userName receives the invitation with reason as its message; a failure shows only in
            // the printed stack trace, and the caller gets nothing to check.
            EMClient.getInstance().contactManager().addContact(userName,reason);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同意好友请求
     * @param userName  同意好友请求的用户环信id
     */
    public static void acceptRequest(String userName){
        try {
            // Accepts a pending invitation from userName; declineInvitation below is the rejecting
            // counterpart and reports failure the same way.
            EMClient.getInstance().contactManager().acceptInvitation(userName);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 拒绝好友请求
     * @param userName 拒绝同意好友的用户环信id
     */
    public static void refuseRequest(String userName){
        try {
            EMClient.getInstance().contactManager().declineInvitation(userName);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有联系人和详细资料
     * @return 所有联系人
     */
    public static List<String> loadFriendList(){
        // Stays null if the server call throws, so callers must check for null as well as for an
        // empty list.
        List<String> userNames = null;
        try {
            userNames = EMClient.getInstance().contactManager().getAllContactsFromServer();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return userNames;
    }

    //好友监听
    private void friendListener(){
        // Uses set, so this listener replaces any contact listener registered before it. The
        // method is private, and nothing calls it.
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            // Each callback only writes a debug log with the user ID; no state is kept or passed
            // on.
            @Override
            public void onContactAdded(String userName) {
                //增加了联系人时回调此方法
                Log.d(TAG,"增加了联系人的回调:"+userName);
            }

            @Override
            public void onContactDeleted(String userName) {
                //被删除时回调此方法
                Log.d(TAG,"被删除时的回调:"+userName);
            }

            @Override
            public void onContactInvited(String from, String reason) {
                //收到好友邀请
                Log.d(TAG,"收到好友邀请的回调:"+from);
            }

            @Override
            public void onFriendRequestAccepted(String userName) {
                //好友请求被同意
                Log.d(TAG,"好友请求被同意的回调:"+userName);
            }

            @Override
            public void onFriendRequestDeclined(String userName) {
                //好友请求被拒绝
                Log.d(TAG,"好友请求被拒绝的回调:"+userName);
            }
        });

    }

    /**
     * 获取当前用户在其它平台登录的id
     */
    public static List<String> getOnOtherPlatformId(){
        // Left null when getSelfIdsOnOtherPlatform throws; otherwise holds the list the SDK
        // returns.
        List<String> others=null;
        try {
            others = EMClient.getInstance().contactManager().getSelfIdsOnOtherPlatform();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return others;
    }
}
