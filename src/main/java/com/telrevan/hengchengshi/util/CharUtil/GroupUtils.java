/*
 * Static helpers over the Hyphenate group manager handle group administration: roles and
 * ownership, membership, joining and leaving, group details, and member and group lists. Each
 * helper reaches the SDK through EMClient.getInstance().groupManager() on the caller's thread.
 * Where a call can throw HyphenateException, the public helpers catch it and print its stack
 * trace; void helpers then return as if nothing failed, and list helpers return null. The private
 * createGroup instead lets the exception propagate. getGroupAllMember pages through members with a
 * server cursor, and setOnGroupListener registers a listener that logs each group event under TAG.
 */
package com.telrevan.hengchengshi.util.CharUtil;

import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:聊天群组的工具类:
 */
public class GroupUtils {
    /**
     * Log tag for every message written by the group change listener.
     */
    private static final String TAG="GroupUtils";

    /**
     * 添加管理员
     * @param groupId 群组ID
     * @param admin 要添加的管理员环信id
     */
    public static void addAdmin(String groupId,String admin){
        try {
            // Gives admin the administrator role in groupId; failure shows only in the printed
            // stack trace.
            EMClient.getInstance().groupManager().addGroupAdmin(groupId, admin);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转让群主
     * @param groupId 群ID
     * @param newOwner 新群主环信id
     */
    public static void changeGroupCustom(String groupId,String newOwner){
        try {
            // Transfers ownership of groupId to newOwner through changeOwner.
            EMClient.getInstance().groupManager().changeOwner(groupId,newOwner);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除管理员
     * @param groupId 群ID
     * @param admin 要移除的管理员id
     */
    public static void removeAdmin(String groupId,String admin){
        try {
            // Takes the administrator role away from admin in groupId through removeGroupAdmin.
            EMClient.getInstance().groupManager().removeGroupAdmin(groupId, admin);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建群组  此方法依赖EMGroupOptions
     * @param groupName  群组名称
     * @param desc       群组描述信息
     * @param allMembers 群组初始成员，如果只有自己传null即可
     * @param reason     邀请成员加入的验证消息
     */
    private void createGroup(String groupName,String desc,String[] allMembers,String reason) throws HyphenateException {
        // The options cap the new group at 200 members and use the private style in which ordinary
        // members may invite others; unlike the public helpers, a HyphenateException here reaches
        // the caller.
        EMGroupOptions option=new EMGroupOptions();
        option.maxUsers = 200;
        option.style=EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
        EMClient.getInstance().groupManager().createGroup(groupName,desc,allMembers,reason,option);
    }

    /**
     * 往群组里面添加人
     * @param groupId  群组id
     * @param newmembers 需要添加的新成员
     */
    public static void addGroupMember(String groupId,String[] newmembers){
        try {
            // Adds the users directly through addUsersToGroup with no message; the overload below
            // sends invitations instead.
            EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 邀请群组成员
     * @param groupId    群组id
     * @param newmembers 新成员名单
     * @param reason     邀请信息
     */
    public static void addGroupMember(String groupId,String[] newmembers,String reason){
        try {
            // Shares its name with the overload above but calls inviteUser, so the users receive
            // an invitation carrying reason rather than being added outright.
            EMClient.getInstance().groupManager().inviteUser(groupId, newmembers,reason);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除群成员
     * @param groupId  群组ID
     * @param userName 需要删除的用户id
     */
    public static void removeGroupMember(String groupId,String userName){
        try {
            // Removes one user per call; removing several means calling this once for each name.
            EMClient.getInstance().groupManager().removeUserFromGroup(groupId, userName);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 加入群组   只有该群是公开群才可以
     * @param groupid  群组ID
     */
    public static void joinGroup(String groupid){
        try {
            // Joins directly with no message; the overload below sends an application through
            // applyJoinToGroup instead.
            EMClient.getInstance().groupManager().joinGroup(groupid);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 申请加入群组
     * @param groupid 群ID
     * @param reason 申请信息
     */
    public static void joinGroup(String groupid,String reason){
        try {
            // Sends a join application carrying reason rather than joining outright.
            EMClient.getInstance().groupManager().applyJoinToGroup(groupid,reason);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 退出群组
     * @param groupId 群ID
     */
    public static void exitGroup(String groupId){
        try {
            // Leaves groupId as the logged-in user through leaveGroup.
            EMClient.getInstance().groupManager().leaveGroup(groupId);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     *  解散群组（只有群主可以）
     * @param groupId 群ID
     */
    public static void destoryGroup(String groupId){

        try {
            // Destroys the group through destroyGroup; failure, such as a caller who is not the
            // owner, only prints the stack trace.
            EMClient.getInstance().groupManager().destroyGroup(groupId);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取需要登录用户所在群组的所有成员。
     * 此方法需要传入群组id，请异步操作 分页请求  大群推荐使用该方法
     * 请求失败时返回null
     */
    public static List<String> getGroupAllMember(String groupId){
        // The empty cursor requests the first page; later pages use the cursor returned with the
        // previous page.
        final String cursor="";
        // Page size for each fetch, also used below to detect the last page.
        final int pagesize=20;
        List<String> memberList=new ArrayList<>();
        try {
            EMCursorResult<String> result=null;
            // Worked example with 45 members: the first fetch returns 20 names and a cursor, the
            // second 20 and a cursor, the third 5. Because 5 is not 20, the loop stops with 45
            // names. The loop also stops as soon as a returned cursor is empty, even after a full
            // page.
            do {
                // result is null only on the first pass, which picks the starting cursor; after
                // that, the previous page's cursor drives the next fetch.
                if(result !=null){
                    result =EMClient.getInstance().groupManager().fetchGroupMembers(groupId,result.getCursor(),pagesize);
                }else{
                    result =EMClient.getInstance().groupManager().fetchGroupMembers(groupId,cursor,pagesize);
                }
                // Pages are appended in fetch order, so memberList follows the server's page
                // order.
                memberList.addAll(result.getData());
            }
            while (!TextUtils.isEmpty(result.getCursor()) && result.getData().size()==pagesize);
        } catch (HyphenateException e) {
            e.printStackTrace();
            // A failure on any page discards the members gathered from earlier pages and returns
            // null rather than a partial list.
            return null;
        }
        return memberList;
    }

    /**
     * 从服务器获取加入的群：
     * 此方法依赖EMGroup
     */
    public static List<EMGroup> getGroupListFromService(){
        // Stays null when getJoinedGroupsFromServer throws.
        List<EMGroup> grouplist=null;
        try {
            grouplist= EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return grouplist;
    }


    /**
     * 获取本地的群列表
     */
    public static List<EMGroup> getGroupListFromLocal(){
        List<EMGroup> grouplist;
        // No HyphenateException can arise here, so there is no try block and the list from
        // getAllGroups is returned as is.
        grouplist=EMClient.getInstance().groupManager().getAllGroups();
        return grouplist;
    }

    /**
     * 获取公开群列表
     * @param pagesize 每页数量
     * @param cursor   分页游标
     */
    public static List<EMGroupInfo> getPublicGroupListFromService(int pagesize,String cursor){
        List<EMGroupInfo> groupList=null;
        try {
            // pagesize and cursor are passed straight to the server query.
            EMCursorResult<EMGroupInfo> info=EMClient.getInstance().groupManager().getPublicGroupsFromServer(pagesize,cursor);
            // Only the page data is returned; the cursor in info for the following page is dropped
            // here.
            groupList=info.getData();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return groupList;
    }

    /**
     * 修改群名称
     * @param groupId   群组id
     * @param groupName 群名称
     */
    public static void modifyGroupName(String groupId,String groupName){
        try {
            // Renames groupId through changeGroupName; failure shows only in the printed stack
            // trace.
            EMClient.getInstance().groupManager().changeGroupName(groupId, groupName );
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群描述
     * @param groupId   群组id
     * @param description 群描述
     */
    public static void modifyGroupDescription(String groupId,String description){
        try {
            // Replaces the group's description through changeGroupDescription, with the same
            // failure handling as the rename above.
            EMClient.getInstance().groupManager().changeGroupDescription(groupId,description);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取群组的信息
     * @param groupId  群组id
     */
    public static void getGroupInfo(String groupId){

        EMGroup emGroup=EMClient.getInstance().groupManager().getGroup(groupId);
        String owner=emGroup.getOwner();
        List<String> member=emGroup.getMembers();
        List<String> admin=emGroup.getAdminList();
    }


    /**
     * 群组事件监听回调
     */
    public static void setOnGroupListener(){
        // Uses add rather than set, so each call registers one more listener beside earlier ones;
        // calling this twice makes every group event log twice.
        EMClient.getInstance().groupManager().addGroupChangeListener(
                new EMGroupChangeListener() {

                    // Every callback below writes one fixed debug line under TAG and ignores its
                    // arguments, such as groupId, so nothing else reacts to these events from
                    // here.
                    @Override
                    public void onInvitationReceived(String groupId, String groupName,String inviter, String reason) {
                        // 接收到群组加入邀请
                        Log.d(TAG,"接收到群组加入邀请");

                    }

                    @Override
                    public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason) {
                        // 用户申请加入群
                        Log.d(TAG,"用户申请加入群");
                    }

                    @Override
                    public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
                        // 加群申请被同意
                        Log.d(TAG,"加群申请被同意");
                    }

                    @Override
                    public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
                        // 加群申请被拒绝
                        Log.d(TAG,"加群申请被拒绝");
                    }

                    @Override
                    public void onInvitationAccepted(String groupId, String inviter, String reason) {
                        // 群组邀请被同意
                        Log.d(TAG,"群组邀请被同意");
                    }

                    @Override
                    public void onInvitationDeclined(String groupId, String invitee, String reason) {
                        // 群组邀请被拒绝
                        Log.d(TAG,"群组邀请被拒绝");
                    }

                    @Override
                    public void onUserRemoved(String groupId, String groupName) {
                        //某一个成员被踢出群
                        Log.d(TAG,"onUserRemoved");
                    }

                    @Override
                    public void onGroupDestroyed(String groupId, String groupName) {
                        //群组被解散
                        Log.d(TAG,"onGroupDestroyed");
                    }

                    @Override
                    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
                        //接收邀请时自动加入到群组的通知
                        Log.d(TAG,"接收邀请时自动加入到群组的通知");
                    }

                    // Mute changes arrive as a list of user IDs plus an expiry value; this
                    // callback logs neither.
                    @Override
                    public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
                        //成员禁言的通知
                        Log.d(TAG,"成员禁言的通知");
                    }

                    @Override
                    public void onMuteListRemoved(String groupId, List<String> mutes) {
                        //成员从禁言列表里移除通知
                        Log.d(TAG,"成员从禁言列表里移除通知");
                    }

                    @Override
                    public void onAdminAdded(String groupId, String administrator) {
                        //增加管理员的通知
                        Log.d(TAG,"增加管理员的通知");
                    }

                    @Override
                    public void onAdminRemoved(String groupId, String administrator) {
                        //管理员移除的通知
                        Log.d(TAG,"管理员移除的通知");
                    }

                    // Both the new and the old owner IDs are delivered but not logged.
                    @Override
                    public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
                        //群所有者变动通知
                        Log.d(TAG,"群所有者变动通知");
                    }

                    @Override
                    public void onMemberJoined(String groupId, String member) {
                        //群组加入新成员通知
                        Log.d(TAG,"群组加入新成员通知");
                    }

                    @Override
                    public void onMemberExited(String groupId, String member) {
                        //群成员退出通知
                        Log.d(TAG,"群成员退出通知");
                    }

                    @Override
                    public void onAnnouncementChanged(String groupId, String announcement) {
                        //群公告变动通知
                        Log.d(TAG,"群公告变动通知");
                    }

                    // sharedFile carries the added file's details, while the deletion callback
                    // below receives only the file's ID.
                    @Override
                    public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
                        //增加共享文件的通知
                        Log.d(TAG,"增加共享文件的通知");
                    }

                    @Override
                    public void onSharedFileDeleted(String groupId, String fileId) {
                        //群共享文件删除通知
                        Log.d(TAG,"群共享文件删除通知");
                    }
                }
        );
    }


}
