/*
 * Shows the user's collected dynamic posts as a paged list with pull-to-refresh and load-more.
 * loadCollectionList posts a page number and row count to the collects endpoint and merges each
 * successful page into mDynamicList. The IndexAdapter and a UserCollectionReceiver share that
 * list, so a collection-state broadcast edits the same list the screen shows. A header refresh
 * reloads page 1, a footer load requests the page after mCurrentPage, and tapping an item opens
 * its detail screen.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.IndexAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Dynamic;
import com.telrevan.hengchengshi.bean.result.DynamicResult;
import com.telrevan.hengchengshi.receiver.UserCollectionReceiver;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;
import com.telrevan.hengchengshi.view.BaseTitle;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private ListView mListView;
    private List<Dynamic> mDynamicList;
    private IndexAdapter mAdapter;
    /**
     * Last page that returned data. Only a non-empty response advances it; sending a request does
     * not.
     */
    private int mCurrentPage = 1;
    /**
     * Page size, sent as "rows" with every request.
     */
    private static final int ROW = 10;
    private AbPullToRefreshView mPullToRefreshView;
    private UserCollectionReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefresh);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    @Override
    public void initData() {
        loadCollectionList(1);

        mDynamicList = new ArrayList<>();
        // 设置adapter
        mAdapter = new IndexAdapter(mDynamicList, getApplicationContext());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), DynamicDetailActivity.class);
                // The position indexes the shared list the adapter draws from. The item is handed
                // over as a Parcelable.
                intent.putExtra("dynamic", mDynamicList.get(position));
                startActivity(intent);
            }
        });

        // 注册receiver
        mReceiver = new UserCollectionReceiver(mDynamicList, mAdapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.collection_state_refrensh");
        registerReceiver(mReceiver, intentFilter);
    }

    // 分页加载收藏文章
    private void loadCollectionList(final int page) {
        ArrayMap<String, String> mDynamicIndexParams = new ArrayMap<>();
        mDynamicIndexParams.put("page", String.valueOf(page));
        mDynamicIndexParams.put("rows", String.valueOf(ROW));
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/dynamic/collects"), getLocalClassName(), mDynamicIndexParams, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                DynamicResult dynamicResult = GsonUtil.GsonToBean(result, DynamicResult.class);
                if (dynamicResult.getStatus() == 0) {
                    if (dynamicResult.getData() != null && dynamicResult.getData().size() > 0) {
                        // An empty or null page changes nothing, so mCurrentPage stays where it
                        // was. For example, on page 3 a footer load asks for page 4; if page 4 is
                        // empty, the next footer load asks for 4 again.
                        mCurrentPage = page;
                        // This is equivalent to mCurrentPage == 1: a first-page response replaces
                        // the list, and later pages append to it.
                        if (TextUtils.equals("1", mCurrentPage + "")) {
                            mDynamicList.clear();
                        }
                        mDynamicList.addAll(dynamicResult.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero status shows the server message and keeps the current list.
                    // Request failures below do nothing.
                    mToast.showToast(dynamicResult.getMsg());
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
    public void onFooterLoad(AbPullToRefreshView view) {
        // The spinner closes after a fixed second, regardless of when or whether the request
        // returns.
        loadCollectionList(mCurrentPage + 1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止加载
                mPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Refetches page 1. Its response clears the list before adding, so old items are replaced
        // only when page 1 returns data.
        loadCollectionList(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止加载
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initData never registered the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
