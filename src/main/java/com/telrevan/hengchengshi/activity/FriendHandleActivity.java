/*
 * Shows the user's incoming friend requests and lets them accept or delete one, keeping the list
 * in step with the server and with local broadcasts. loadData fills mFriendHandleList from the
 * handlefriends endpoint. The adapter renders that same list, so every change to it is followed by
 * notifyDataSetChanged. Accepting a request asks the server and, on success, stores the requester
 * as a contact locally and in the IM contact map and marks the row. A local broadcast
 * receiver adds, removes or marks rows as other users act, and is unregistered in onDestroy.
 */
package com.telrevan.hengchengshi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.FriendHandleAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.FriendHandle;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.bean.result.FriendHandleResult;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.PinYinUtils;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain: 好友请求
 */
public class FriendHandleActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener {

    private AbPullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FriendHandleAdapter mAdapter;
    /**
     * Backing list shared with mAdapter: rows are replaced, appended, removed or changed in place,
     * and the adapter is notified after each change.
     */
    private List<FriendHandle> mFriendHandleList;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only after the server confirms an accept. Both back paths read it to return RESULT_OK
     * with an isRefrensh extra; without an accept no result is set.
     */
    private boolean isRefrensh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_handle);
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                // The title's back button does not go through onBackPressed, so the same result
                // logic is repeated here.
                if (isRefrensh) {
                    setResult(RESULT_OK, new Intent().putExtra("isRefrensh", true));
                }
                FriendHandleActivity.this.finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefresh);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);
        // Only pull-down refresh is offered, since the request list is always loaded whole with no
        // paging.
        mPullToRefreshView.setLoadMoreEnable(false);
    }

    @Override
    public void initData() {
        mFriendHandleList = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        View headView = View.inflate(getApplicationContext(), R.layout.friend_handle_head, null);
        headView.findViewById(R.id.ll_add_friend).setOnClickListener(this);
        mAdapter = new FriendHandleAdapter(mRecyclerView, mFriendHandleList, R.layout.item_friend_handle);
        mAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
        // Registered after the list and adapter exist, because every receiver branch changes the
        // list and notifies the adapter.
        registerBroadcastReceiver();

        mAdapter.setOnItemClickListener(new FriendHandleAdapter.OnItemClickListener() {
            @Override
            public void onLongListener(final int position, View view) {
                View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_delete, null);
                TextView textView = ((TextView) contentView.findViewById(R.id.delete));
                textView.setText("删除该请求");
                final PopupWindow popWnd = new PopupWindow(getApplicationContext());
                popWnd.setContentView(contentView);
                popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // setOutsideTouchable only dismisses the window when a background is set, hence
                // the empty BitmapDrawable.
                popWnd.setBackgroundDrawable(new BitmapDrawable());
                popWnd.setOutsideTouchable(true);
                // The popup starts at half the screen width. For the last visible row it is lifted
                // to 20 px below the row's top (y offset -height + 20) so it stays on screen.
                // Otherwise it sits 20 px above the row's bottom edge.
                if (mLayoutManager.findLastVisibleItemPosition() == position)
                    popWnd.showAsDropDown(view, AppManager.getScreenMetrics(getApplicationContext()).widthPixels/2, -view.getHeight() + 20);
                else
                    popWnd.showAsDropDown(view, AppManager.getScreenMetrics(getApplicationContext()).widthPixels/2, -20);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popWnd.dismiss();
                        // The position captured at the long press picks the row in
                        // mFriendHandleList.
                        deleteFriend(position);
                    }
                });
            }

            @Override
            public void agreeApply(final int position) {
                final FriendHandle friendHandle = mFriendHandleList.get(position);
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("username", MyApplication.user.getPhone());
                params.put("friend_username", friendHandle.getUsername());
                // The server takes the current user's phone as username and the requester's
                // username as friend_username.
                RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/comm/pass"),
                        getClass().getName(), params, new IReqCallBack() {
                            @Override
                            public void onReqSuccess(String result) {
                                Result agreeResult = GsonUtil.GsonToBean(result, Result.class);
                                // Status 0 counts as success. The row stays in the list with state
                                // "1" rather than being removed; any other status shows the
                                // server's msg.
                                if (agreeResult.getStatus() == 0) {
                                    saveFriendInfo(friendHandle);
                                    isRefrensh = true;
                                    friendHandle.setState("1");
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(agreeResult.getMsg());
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
        });
    }

    @Override
    public void onBackPressed() {
        if (isRefrensh) {
            setResult(RESULT_OK, new Intent().putExtra("isRefrensh", true));
        }
        super.onBackPressed();
    }

    /**
     * Builds a contact from the request row. The nick's full pinyin is its sort key and its
     * upper-cased first letter is the index letter, so a pinyin of "zhang" gives "Z". substring(0,
     * 1) needs a non-empty pinyin, so an empty one throws StringIndexOutOfBoundsException. The
     * same user goes into the IM contact map keyed by username.
     */
    private void saveFriendInfo(FriendHandle friendHandle) {
        String pinyin = PinYinUtils.getPinyin(friendHandle.getNick());
        String Fpinyin = pinyin.substring(0, 1).toUpperCase();
        MyApplication.user.getContacts().add(new Person(friendHandle.getNick(), pinyin, Fpinyin, friendHandle.getImageurl(), friendHandle.getUsername(), "1"));
        //把好友信息添加到联系人列表
        EaseUser addEaseUser = new EaseUser(friendHandle.getUsername());
        addEaseUser.setAvatar(friendHandle.getImageurl());
        addEaseUser.setNickname(friendHandle.getNick());
        ImHelper.getInstance().mContactList.put(friendHandle.getUsername(), addEaseUser);
        // The whole user object, now including the new contact, is re-serialised to the user_json
        // preference so the contact survives a restart.
        SharedPreferenceUtils.put(getApplicationContext(), "user_json", GsonUtil.GsonString(MyApplication.user));
    }

    /**
     * Asks the server to drop the request and, only on status 0, removes that row, wherever the
     * list has moved it meanwhile.
     */
    private void deleteFriend(final int index) {
        final FriendHandle friendHandle = mFriendHandleList.get(index);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("username", mApplication.user.getPhone());
        params.put("friend_username", friendHandle.getUsername());
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/delhandle"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result deleteResult = GsonUtil.GsonToBean(result, Result.class);
                if (deleteResult.getStatus() == 0) {
                    mFriendHandleList.remove(friendHandle);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mToast.showToast(deleteResult.getMsg());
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
     * Fetches all pending requests for the current user's phone.
     */
    private void loadData() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("username", mApplication.user.getPhone());

        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/handlefriends"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                FriendHandleResult friendHandleResult = GsonUtil.GsonToBean(result, FriendHandleResult.class);
                if (friendHandleResult.getStatus() == 0) {
                    // The list is replaced by what comes back; a null or empty data list clears it.
                    mFriendHandleList.clear();
                    if (friendHandleResult.getData() != null && friendHandleResult.getData().size() > 0) {
                        mFriendHandleList.addAll(friendHandleResult.getData());
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mToast.showToast(friendHandleResult.getMsg());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_friend:
                startActivity(AddFriendActivity.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        loadData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_new_notify");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the other user's nick, username and imageUrl. The
                // intent's filter action is not checked; the action extra alone picks the change.
                final String nick = intent.getStringExtra("nick");
                final String username = intent.getStringExtra("username");
                final String iamgeUrl = intent.getStringExtra("imageUrl");
                // A switch on a null String throws NullPointerException, so every broadcast that
                // matches the filter must carry an action extra.
                switch (intent.getStringExtra("action")) {
                    case "action_add":
                        // Duplicate guard: a request from a username already listed is dropped
                        // without a toast.
                        for (FriendHandle friendHandle : mFriendHandleList) {
                            if (friendHandle.getUsername().equals(username)) {
                                return;
                            }
                        }
                        // New requests start in state "0" and are appended at the end of the list.
                        mFriendHandleList.add(new FriendHandle(iamgeUrl, nick, username, "0"));
                        mAdapter.notifyDataSetChanged();
                        mToast.showToast(nick + "请求添加您为好友");
                        break;
                    case "action_delete":
                        FriendHandle temp = null;
                        // Only the last matching row is kept. It is removed after the loop so the
                        // list is not changed while being iterated.
                        for (FriendHandle friendHandle : mFriendHandleList) {
                            if (TextUtils.equals(friendHandle.getUsername(), username)) {
                                temp = friendHandle;
                            }
                        }
                        if (temp != null) {
                            mFriendHandleList.remove(temp);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The toast is shown even when no row matched.
                        mToast.showToast(nick + "已和您解除好友关系");
                        break;
                    case "action_pass":
                        // Every row with that username is marked "1", and the adapter is notified
                        // even if none matched.
                        for (FriendHandle friendHandle : mFriendHandleList) {
                            if (TextUtils.equals(friendHandle.getUsername(), username)) {
                                friendHandle.setState("1");
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mToast.showToast(nick + "已同意您的好友请求");
                        break;
                    default:
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against teardown before initData has registered the receiver.
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

}
