/*
 * Lets the user pick friends for a chat group in one of three modes chosen by the "type" intent
 * extra: creating a group, inviting into an existing one, or removing members. Rows come from the
 * server in the first two modes and from the "memberList" extra in the third, and adapter ticks
 * add to or remove from mSelectedList. In create mode the confirm button asks for a group name and
 * then creates the group through the Hyphenate client on a new thread; in the other modes it
 * returns the selection as "selectedMembers". Either way the caller gets the outcome in a
 * RESULT_OK intent.
 */
package com.telrevan.hengchengshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.AddFriendAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.base.adapter.RecycleViewDivider;
import com.telrevan.hengchengshi.bean.FriendHandle;
import com.telrevan.hengchengshi.bean.result.FriendHandleResult;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友
 * @className AddGroupMemberActivity
 */

public class AddGroupMemberActivity extends BaseActivity{
	
	private BaseTitle mBaseTitle;
	private RecyclerView mRecyclerView;
	private List<FriendHandle> mFriendList;
	private ArrayList<FriendHandle> mSelectedList;
	private AddFriendAdapter mAdapter;
	private String mType;
	private String mGroupId;
	private String mGroupOwner;
	/**
	 * Set only in the createGroup case; it decides whether confirming opens the name dialog or
	 * returns the selection.
	 */
	private boolean isCreateGroup;
	

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
	}

	@Override
	public void initViews() {
		mBaseTitle = (BaseTitle) findViewById(R.id.baseTitle);
		mBaseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
			@Override
			public void onClick() {
				AddGroupMemberActivity.this.finish();
			}
		});
		mBaseTitle.mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedList != null && mSelectedList.size() > 0){
					if (isCreateGroup) {
						inputGroupName();
					}else {
						// Invitation and removal both end here: the ticked rows go back as a
						// parcelable list and the caller acts on them.
						setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedMembers",mSelectedList));
						AddGroupMemberActivity.this.finish();
					}
				}else {
					mToast.showToast("请选择好友");
				}
			}
		});
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		mGroupId = intent.getStringExtra("groupId");
		mSelectedList = new ArrayList<>();
		mFriendList = new ArrayList<>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new AddFriendAdapter(mRecyclerView, mFriendList, R.layout.item_add_friend);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 1, Color.GRAY));
		mAdapter.UnavailableUser(mGroupId);
		mAdapter.setCheckItemListener(new AddFriendAdapter.CheckItemListener() {
			@Override
			public void onItemCheck(int position, boolean isCheck) {
				if (isCheck) {
					mSelectedList.add(mFriendList.get(position));
				}else {
					mSelectedList.remove(mFriendList.get(position));
				}
			}
		});
		// The type extra must be present, since a switch on a null String throws
		// NullPointerException; a value matching no case loads nothing.
		switch (mType){
			case "createGroup":
				isCreateGroup = true;
				mBaseTitle.setTitleText("邀请好友");
				loadFriendList(0);
				break;
			case "invitation":
				mBaseTitle.setTitleText("邀请好友");
				loadFriendList(1);
				break;
			case "remove":
				mBaseTitle.setTitleText("移除好友");
				ArrayList<EaseUser> memberList = intent.getParcelableArrayListExtra("memberList");
				// Removal works on the members passed in by the caller: the first entry is dropped
				// before listing, and each remaining member becomes a row built from its avatar,
				// nickname and username.
				if (memberList != null && memberList.size() > 0) {
					memberList.remove(0);
				}
				if (memberList != null) {
					for (EaseUser easeUser : memberList) {
						mFriendList.add(new FriendHandle(easeUser.getAvatar(),easeUser.getNickname(),easeUser.getUsername(),"0"));
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
		}

	}

	/**
	 *
	 * @param type  0创建群组时获取可添加好友列表  1加载群内成员
	 */
	private void loadFriendList(int type){
		// Picks the endpoint by type: 0 asks for friends who can join a new group, 1 for the
		// friends tied to the existing group, and any other value for the plain friend list.
		String url = "";
		switch (type){
			case 0:
				url = C.getCompletePath(C.Url.CREATE_GROUP_LOAD_FRIEND);
				break;
			case 1:
				url = C.getCompletePath(C.Url.LOAD_FRIEND_BY_GROUP);
				break;
			default:
				url = C.getCompletePath(C.Url.LOAD_FRIEND_LIST);
				break;
		}
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("username",mApplication.user.getPhone());
		// The group id is sent under both groupid and friendusername; when it is empty neither is
		// sent and the request carries only the user's phone.
		if (!TextUtils.isEmpty(mGroupId)){
			params.put("groupid",mGroupId);
			params.put("friendusername",mGroupId);
		}
		mRequestManager.requestPostByAsynWithForm(url, getLocalClassName(), params, new IReqCallBack() {
			@Override
			public void onReqSuccess(String result) {
				FriendHandleResult friendResult = GsonUtil.GsonToBean(result, FriendHandleResult.class);
				if (friendResult.getStatus() == 0) {
					if (friendResult.getData() != null && friendResult.getData().size() > 0) {
						mFriendList.addAll(friendResult.getData());
						// In create mode a row whose username equals the groupId extra starts
						// ticked and selected, so that person joins without the user ticking them;
						// a null group id matches nothing. The loop covers the whole of
						// mFriendList after the append.
						if (type == 0){
							for (FriendHandle friendHandle : mFriendList){
								if (friendHandle.getUsername().equals(mGroupId)) {
									friendHandle.setChecked(true);
									mSelectedList.add(friendHandle);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}else {
						mToast.showToast("当前班级的好友都已在本群");
						AddGroupMemberActivity.this.finish();
					}
				}else {
					mToast.showToast(friendResult.getMsg());
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * 创建群组
	 * @param selectedList  所选成员
	 * @param groupName   当前群组名称
	 */
	private void createGroup(final ArrayList<FriendHandle> selectedList, final String groupName) {
		// 弹出进度条
		DialogUtil.showLoadingDialog(this,"正在创建群组...");
		// 服务器创建群组
		new Thread(new Runnable() {
			public void run() {
				// The Hyphenate createGroup call is synchronous and throws HyphenateException on
				// failure, so it runs on this new thread. Members are the ticked usernames in tick
				// order.
				String[] members = new String[selectedList.size()];
				for (int i=0;i<selectedList.size();i++) {
					members[i] = selectedList.get(i).getUsername();
				}
				int resultCode = -1;
				String groupId = "";
				String groupOwner = "";
				String desc = "";
				try {
					EMGroupOptions option = new EMGroupOptions();
					// The group holds up to 200 members, invitees join without confirming and
					// anyone may join; the invite reason is the current user id, the
					// invite_join_group text and the group name run together.
					option.maxUsers = 200;
					option.inviteNeedConfirm = false;
					String reason = getString(R.string.invite_join_group);
					reason = EMClient.getInstance().getCurrentUser() + reason + groupName;
					option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
					EMGroup  group = EMClient.getInstance().groupManager().createGroup(groupName, desc, members, reason, option);
					resultCode = ChatRoomActivity.GROUP_CREATE_SUCCESS;
					groupId = group.getGroupId();
					groupOwner = group.getOwner();
				} catch (HyphenateException e) {
					resultCode = ChatRoomActivity.GROUP_CREATE_FAILD;
				} finally {
					Intent intent = new Intent();
					intent.putExtra("resultCode",resultCode);
					intent.putExtra("groupId",groupId);
					intent.putExtra("groupOwner",groupOwner);
					AddGroupMemberActivity.this.setResult(RESULT_OK,intent);
					AddGroupMemberActivity.this.finish();
				}
			}
		}).start();
	}

	/**
	 * 弹出新建群组框
	 */
	private void inputGroupName() {
		final Dialog mDialog = new Dialog(this, R.style.customDialog);
		mDialog.setCanceledOnTouchOutside(false);
		View layout = View.inflate(getApplicationContext(), R.layout.dialog_input, null);
		DisplayMetrics screenMetrics = AppManager.getScreenMetrics(getApplicationContext());
		mDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Sets the dialog width to 80% of the screen, dividing first in integers: 1080 pixels
		// gives 1080 / 10 * 8 = 864, and 1085 also gives 864.
		p.width = screenMetrics.widthPixels / 10 * 8;
		dialogWindow.setAttributes(p);
		mDialog.show();
		final EditText groupName=(EditText)layout.findViewById(R.id.et_group_name);
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = groupName.getText().toString();
				// Accepts names of 1 to 20 characters; only then is the dialog dismissed and
				// creation started with the current selection.
				if (TextUtils.isEmpty(string)){
					mToast.showToast("群组名称不能为空");
				}else if (string.length()> 20){
					mToast.showToast("群组名称不能大于20位");
				}else {
					mDialog.dismiss();
					createGroup(mSelectedList,string);
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the loading dialog opened by createGroup; the finish() after creation leads here,
		// as does leaving the screen for any other reason.
		DialogUtil.hideLoadingDialog();
	}
}
