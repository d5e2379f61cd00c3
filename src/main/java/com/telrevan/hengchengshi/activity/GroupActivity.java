/*
 * Lists the chat groups the user has joined and opens a group chat when a row is tapped. loadData
 * fetches the groups from the Hyphenate server on a worker thread and sends them in a message; the
 * handler set in initData appends them to mGroupList and notifies the adapter.
 * onNewIntent removes one group by its groupId extra without reloading the list.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.GroupAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.base.handler.IHandler;
import com.telrevan.hengchengshi.bean.Group;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain: 群聊列表
 */
public class GroupActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Read by the adapter and changed on the UI thread only: loadData's rows are appended when the
     * handler message arrives.
     */
    private List<Group> mGroupList;
    private GroupAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String groupId = intent.getStringExtra("groupId");
        // A missing or empty groupId leaves the list untouched. Otherwise the last matching group
        // is removed after the loop, so the list is not changed while being iterated.
        if (!TextUtils.isEmpty(groupId)) {
            Group temp = null;
            for (Group group : mGroupList) {
                if (group.getGroupid().equals(groupId)) {
                    temp = group;
                }
            }
            if (temp != null) {
                mGroupList.remove(temp);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                GroupActivity.this.finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        mGroupList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GroupAdapter(mRecyclerView, mGroupList, R.layout.item_group);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(new GroupAdapter.OnItemClick() {
            @Override
            public void OnClick(int position, View view) {
                Intent intent = new Intent(getApplicationContext(), ChatRoomActivity.class);
                intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                // The group id is passed under the userId key, together with the group's owner.
                intent.putExtra("userId", mGroupList.get(position).getGroupid());
                intent.putExtra("groupOwner", mGroupList.get(position).getOwner());
                startActivity(intent);
            }
        });

        loadData();
        // Message 0 carries the fetched groups; message 1 tells that the fetch failed.
        mHandler.setHandler(new IHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mToast.showToast("获取群组失败,请稍后重试");
                    return;
                }
                mGroupList.addAll((List<Group>) msg.obj);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * getJoinedGroupsFromServer blocks on the network, hence the separate thread. Rows are
     * appended, not replaced, so a second call adds the same groups again. An empty result sends
     * no message, and a HyphenateException sends message 1, leaving the list as it was.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //从服务器获取已加入的群组
                    List<EMGroup> grouplist = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    //需异步处理
                    if (grouplist != null && grouplist.size() > 0) {
                        List<Group> groups = new ArrayList<>();
                        for (EMGroup group : grouplist) {
                            groups.add(new Group(group.getGroupName(), group.getGroupId(), group.getOwner()));
                        }
                        mHandler.obtainMessage(0, groups).sendToTarget();
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
}
