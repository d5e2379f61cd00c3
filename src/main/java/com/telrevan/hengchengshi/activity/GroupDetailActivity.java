/*
 * Shows a chat group's name and member grid and lets the user invite, remove, rename or leave.
 * initData reads the group id, owner and name from the launching intent, works out owner and
 * class-group status, puts the owner into mMemberList and starts a background fetch of the other
 * members. Every IM call runs on its own thread and reports back by posting a numbered message to
 * mHandler, whose handler changes the member list, refreshes the adapter or shows a toast. The same
 * mMemberList instance is shared with GroupMemberAdapter, so it is changed on the UI thread only and
 * edits to it show after notifyDataSetChanged. Invite, remove and rename results come back through
 * onActivityResult with the request codes below.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.GroupMemberAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.base.handler.IHandler;
import com.telrevan.hengchengshi.bean.FriendHandle;
import com.telrevan.hengchengshi.bean.result.FriendHandleResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends BaseActivity {

	private RecyclerView mRecyclerView;
	private TextView mGroupName;
	private Button mExitGroup;

	/**
	 * Group id used for every IM call and passed to the member and rename screens.
	 */
	private String mGroupId;
	/**
	 * Owner id from the intent; it is compared with the current user's phone to decide ownership,
	 * and the literal "server" marks a class group.
	 */
	private String mGroupOwner;
	private GroupMemberAdapter mAdapter;

	/**
	 * Owner status picks the exit action (destroy versus leave) and is passed to the adapter.
	 */
	private boolean isOwner = false;
    /**
     * True when the owner is "server"; the exit button is then hidden and the flag is handed to
     * the adapter.
     */
    private boolean isClassGroup = false;

	/**
	 * Backing list shared with mAdapter; the owner entry is added first, and fetched, invited or
	 * removed members change it afterwards, on the UI thread.
	 */
	private ArrayList<EaseUser> mMemberList;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these.
	 */
	private static final int INVITATION_MEMBER = 10002;
	private static final int REMOVE_MEMBER = 10003;
	private static final int MODIFY_GROUP_NAME = 10004;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
	}

	@Override
	public void initViews() {
		BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
		baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
			@Override
			public void onClick() {
				finish();
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mGroupName = (TextView) findViewById(R.id.group_name);
		mExitGroup = (Button) findViewById(R.id.btn_exit);
	}

	@Override
	public void initData() {
		// A missing groupName extra leaves the layout's default title text.
		mGroupId = getIntent().getStringExtra("groupId");
		mGroupOwner = getIntent().getStringExtra("groupOwner");
		String groupName = getIntent().getStringExtra("groupName");

        isClassGroup = TextUtils.equals("server",mGroupOwner);

		if (!TextUtils.isEmpty(groupName)) {
			mGroupName.setText(groupName);
		}

		// 判断用户身份（群主/群成员）
		if(TextUtils.equals(mApplication.user.getPhone(), mGroupOwner)) {
		    mExitGroup.setText("删除并退出");
		    isOwner = true;
		} else {
		    mExitGroup.setText("退出");
		    isOwner = false;
		}

		// Class groups are not offered the exit action at all.
		if (isClassGroup){
            mExitGroup.setVisibility(View.GONE);
        }else {
            mExitGroup.setVisibility(View.VISIBLE);
        }

		mMemberList = new ArrayList<>();
		// If the owner is not in the local contacts, a placeholder is built with the default
		// avatar resource id as a string and the id as nickname.
		Map<String,EaseUser> contactList = ImHelper.getInstance().getContactList();
		EaseUser easeUser = contactList.get(mGroupOwner);
		if (easeUser != null) {
			mMemberList.add(easeUser);
		}else {
			easeUser = new EaseUser(mGroupOwner);
			easeUser.setAvatar(String.valueOf(R.drawable.ease_default_avatar));
			easeUser.setNickname(mGroupOwner);
			mMemberList.add(easeUser);
		}

		// Five member cells per row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 5);
		mRecyclerView.setLayoutManager(gridLayoutManager);

        // Each avatar gets a fifth of the screen width less 40 px; on a 1080 px wide screen that
        // is 1080 / 5 - 40 = 176.
        int imageWidth = mAppManager.getScreenMetrics(getApplicationContext()).widthPixels / 5 - 40;
        mAdapter = new GroupMemberAdapter(mRecyclerView, mMemberList, R.layout.item_group_member, imageWidth, isOwner,isClassGroup);
		mRecyclerView.setAdapter(mAdapter);

		// Started after the adapter is set, so message 0 has an adapter to refresh.
		loadMemberList();

		// Worker threads in this class report through these codes: 0 list loaded, 1 invite done (both
		// carry the members to add), 2 removal done, 3 group left or destroyed, 4 IM failure.
		mHandler.setHandler(new IHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                    case 0:
                        mMemberList.addAll((List<EaseUser>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        mToast.showToast("邀请成功");
                        mMemberList.addAll((List<EaseUser>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        mToast.showToast("踢出成功");
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // After leaving or destroying, goes back to GroupActivity with CLEAR_TOP
                        // so activities above it are closed, passes the group id and finishes this
                        // screen.
                        Intent intent = new Intent(getApplicationContext(),GroupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("groupId", mGroupId);
                        startActivity(intent);
                        finish();
                        break;
                    case 4:
                        mToast.showToast("操作失败,请稍后重试");
                        break;

                }
			}
		});

		mAdapter.setOnItemClick(new GroupMemberAdapter.OnItemClick() {
			@Override
			public void onClick(int index, View view) {
				// Positions past the members are action cells: an index equal to the member count
				// opens the invite picker, and the next index opens the remove picker with the
				// current list. With 6 members, index 6 invites and index 7 removes.
				if (index == mMemberList.size()) {
					Intent intent = new Intent(getApplicationContext(), AddGroupMemberActivity.class);
					intent.putExtra("type", "invitation");
					intent.putExtra("groupId", mGroupId);
					startActivityForResult(intent, INVITATION_MEMBER);
				} else if (index == mMemberList.size() + 1) {
					Intent intent = new Intent(getApplicationContext(), AddGroupMemberActivity.class);
					intent.putExtra("type", "remove");
					intent.putParcelableArrayListExtra("memberList", mMemberList);
					startActivityForResult(intent, REMOVE_MEMBER);
				}
			}
		});
	}

	/**
	 * Runs on a new thread because fetchGroupMembers blocks; on any exception message 4 tells the
	 * user, and the grid keeps the owner alone.
	 */
	private void loadMemberList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> memberList = new ArrayList<>();
					EMCursorResult<String> result = null;
					// Paging stops when the cursor is empty or a page comes back short; for 230
					// members the pages are 100, 100 and 30, and the loop ends after the third.
					do {
						// The first call passes an empty cursor; later calls continue from the
						// previous result's cursor, 100 ids per page.
						result = EMClient.getInstance().groupManager().fetchGroupMembers(mGroupId, result != null? result.getCursor() : "", 100);
						memberList.addAll(result.getData());
					} while(!TextUtils.isEmpty(result.getCursor()) && result.getData().size() == 100);

					EaseUser easeUser;
					List<EaseUser> members = new ArrayList<>();
					Map<String,EaseUser> contactList = ImHelper.getInstance().getContactList();
					// Known contacts are reused; unknown ids get the same placeholder as the
					// owner.
					for (String member : memberList) {
						easeUser = contactList.get(member);
						if (easeUser != null) {
							members.add(easeUser);
						}else {
							easeUser = new EaseUser(member);
							easeUser.setAvatar(String.valueOf(R.drawable.ease_default_avatar));
							easeUser.setNickname(member);
							members.add(easeUser);
						}
					}
					mHandler.obtainMessage(0, members).sendToTarget();
				} catch (Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case INVITATION_MEMBER:
					invitationMember(data);
					break;
				case REMOVE_MEMBER:
					removeMember(data);
					break;
				case MODIFY_GROUP_NAME:
					modifyGroupName(data);
					break;
			}
		}
	}

    /**
     * 邀请成员
     */
    private void invitationMember(final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The picker returns FriendHandle entries under "selectedMembers"; only their
                    // usernames go to the server.
                    ArrayList<FriendHandle> list = data.getParcelableArrayListExtra("selectedMembers");
                    String[] selecteds = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        selecteds[i] = list.get(i).getUsername();
                    }

                    EMClient.getInstance().groupManager().addUsersToGroup(mGroupId, selecteds);  // 需异步处理

					EaseUser easeUser;
					List<EaseUser> members = new ArrayList<>();
                    // Local entries are added only after addUsersToGroup returns without throwing,
                    // using the picker's avatar URL and nick.
                    for (FriendHandle friend : list) {
						easeUser = new EaseUser(friend.getUsername());
						easeUser.setAvatar(friend.getImageurl());
						easeUser.setNickname(friend.getNick());
						members.add(easeUser);
                    }

                    mHandler.obtainMessage(1, members).sendToTarget();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * 移除群成员
     */
    private void removeMember(final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<FriendHandle> list = data.getParcelableArrayListExtra("selectedMembers");
                    String[] selecteds = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        selecteds[i] = list.get(i).getUsername();
                    }

                    // Members are removed one request at a time; if a later request throws, those
                    // already removed stay removed on the server and in mMemberList, and message 4
                    // is sent instead of 2.
                    for (final String userName : selecteds){
						EMClient.getInstance().groupManager().removeUserFromGroup(mGroupId, userName);

						// 本地群成员数据同步, on the UI thread, and the grid is told at once
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								EaseUser temp = null;
								// Scans the whole list and keeps the last entry whose username
								// matches; ids with no local entry are skipped.
								for (EaseUser easeUser : mMemberList){
									if ( TextUtils.equals(userName, easeUser.getUsername())){
										temp = easeUser;
									}
								}
								if (temp != null){
									mMemberList.remove(temp);
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					}

                    mHandler.sendEmptyMessage(2);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Only the title is updated here; an empty name from the rename screen keeps the current
     * title.
     */
    private void modifyGroupName(Intent data) {
		String groupName = data.getStringExtra("groupName");
		if (!TextUtils.isEmpty(groupName)) {
			mGroupName.setText(groupName);
		}
	}

	/**
     * 退出群聊
     */
    public void onExit(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Owners destroy the whole group; other members only leave it.
                    if (isOwner) {
                        EMClient.getInstance().groupManager().destroyGroup(mGroupId);
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(mGroupId);
                    }

                    mHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
            }
        }).start();
    }

    /**
     * 修改群名称
     */
    public void onModifyGroupName(View view) {

        // Only the owner gets the rename screen; its result arrives under MODIFY_GROUP_NAME.
        if (isOwner) {
            Intent intent = new Intent(getApplicationContext(), ModifyGroupNameActivity.class);
            intent.putExtra("groupId", mGroupId);
            startActivityForResult(intent, MODIFY_GROUP_NAME);
        } else {
            mToast.showToast("只有群主才可以修改群名称");
        }
    }

	/**
	 * 获取可以邀请的成员
	 */
    private void invitationMember() {

		ArrayMap<String,String> params = new ArrayMap<>();
		params.put("username",mApplication.user.getPhone());
		params.put("groupid",mGroupId);
		mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/groupusers"), getLocalClassName(), params, new IReqCallBack() {

			@Override
			public void onReqSuccess(String result) {
				FriendHandleResult friendResult = GsonUtil.GsonToBean(result, FriendHandleResult.class);
				if (friendResult.getStatus() == 0) {
					if (friendResult.getData() != null && friendResult.getData().size() > 0){
						Intent intent = new Intent(getApplicationContext(), AddGroupMemberActivity.class);
						intent.putExtra("type", "invitation");
						intent.putExtra("groupId", mGroupId);
						startActivityForResult(intent, INVITATION_MEMBER);
					} else {
						mToast.showToast("当前班级的好友都已在本群");
					}

				} else {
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

}
