/*
 * Shows the people the current user can still add as friends, lets the user tick several and sends
 * one batch friend request for them. initViews wires the title buttons and finds the list view,
 * and initData must come after it because it attaches the adapter to that view before loadData
 * fetches candidates by the user's phone and class ids. Ticks reported by the adapter update
 * mSelectedList by indexing mFriendList, which only the load response fills. The confirm button
 * sends the selection through batchAddFriend, and the screen closes once the server reports status
 * 0.
 */
package com.telrevan.hengchengshi.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.AddFriendAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.base.adapter.RecycleViewDivider;
import com.telrevan.hengchengshi.bean.FriendHandle;
import com.telrevan.hengchengshi.bean.result.FriendHandleResult;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 * @className AddFriendActivity
 */
public class AddFriendActivity extends BaseActivity{
	
	private RecyclerView mRecyclerView;
	/**
	 * The same list object is handed to the adapter, so rows appear by adding to it and calling
	 * notifyDataSetChanged; adapter positions index into it.
	 */
	private List<FriendHandle> mFriendList;
	/**
	 * Ticked rows in the order they were ticked; unticking removes the row with
	 * List.remove(Object).
	 */
	private ArrayList<FriendHandle> mSelectedList;
	private AddFriendAdapter mAdapter;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
	}
	
	
	@Override
	public void initViews() {
		BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
		baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
			@Override
			public void onClick() {
				AddFriendActivity.this.finish();
			}
		});
		baseTitle.mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialog(AddFriendActivity.this, "是否确认添加?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The selection is checked only after the user confirms, so confirming
						// with nothing ticked just shows a hint and sends nothing.
						if (mSelectedList != null && mSelectedList.size() > 0) {
							batchAddFriend();
						}else {
							mToast.showToast("请选择好友");
						}
					}
				});
			}
		});
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
	}
	
	@Override
	public void initData() {
		mSelectedList = new ArrayList<>();
		mFriendList = new ArrayList<>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new AddFriendAdapter(mRecyclerView, mFriendList, R.layout.item_add_friend);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 1, Color.GRAY));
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
		loadData();
	}
	
	/**
	 * 加载待添加好友数据
	 */
	private void loadData(){
		// Builds a comma-separated id list across every entry of the user's data: teachers
		// (isteacher equal to 1) contribute getClasses, everyone else getClassid. Two entries with
		// ids 3 and 7 give "3,7"; with no entries the string is empty.
		StringBuffer classIds = new StringBuffer();
		for(int i = 0;i<mApplication.user.getData().size();i++) {
			if (i>0) {
				classIds.append(",");
			}
			if (mApplication.user.getIsteacher() == 1){
				classIds.append(mApplication.user.getData().get(i).getClasses());
			} else {
				classIds.append(mApplication.user.getData().get(i).getClassid());
			}
		}
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("username",mApplication.user.getPhone());
		params.put("classIds",classIds.toString());
		mRequestManager.requestPostByAsynWithForm(C.getCompletePath(C.Url.LOAD_ADD_FRIEND_LIST), getLocalClassName(), params, new IReqCallBack() {
			@Override
			public void onReqSuccess(String result) {
				FriendHandleResult friendHandleResult = GsonUtil.GsonToBean(result, FriendHandleResult.class);
				if (friendHandleResult.getStatus() == 0) {
					if (friendHandleResult.getData() != null && friendHandleResult.getData().size() > 0) {
						// Results are appended, not swapped in, and an empty data list leaves the
						// screen unchanged; a non-zero status shows the server's message instead.
						mFriendList.addAll(friendHandleResult.getData());
						mAdapter.notifyDataSetChanged();
					}
				}else {
					mToast.showToast(friendHandleResult.getMsg());
				}
			}

			// Failure and completion are ignored, so a failed load leaves the list empty with no
			// message.
			@Override
			public void onReqFailed(String errorMsg) {

			}

			@Override
			public void onFinish() {

			}
		});
	}
	
	/**
	 * 批量添加好友
	 */
	private void batchAddFriend(){
		StringBuffer stringBuffer = new StringBuffer();
		// Joins the ticked usernames with commas, so users a and b become "a,b", sent as
		// friend_usernames alongside the user's phone.
		for (int i=0;i<mSelectedList.size();i++){
			if (i>0) {
				stringBuffer.append(",");
			}
			stringBuffer.append(mSelectedList.get(i).getUsername());
		}
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("username",mApplication.user.getPhone());
		params.put("friend_usernames",stringBuffer.toString());
		mRequestManager.requestPostByAsynWithForm(C.getCompletePath(C.Url.BATCH_ADD_FRIEND), getLocalClassName(), params, new IReqCallBack() {
			@Override
			public void onReqSuccess(String result) {
				Result batchResult = GsonUtil.GsonToBean(result, Result.class);
				// Closes the screen only on status 0; otherwise the server message is shown and
				// the selection is kept for another try.
				if (batchResult.getStatus() == 0) {
					mToast.showToast("已发出好友请求,请等待对方验证");
					AddFriendActivity.this.finish();
				}else {
					mToast.showToast(batchResult.getMsg());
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
