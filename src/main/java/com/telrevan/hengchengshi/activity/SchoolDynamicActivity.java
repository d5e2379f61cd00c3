/*
 * Shows a paged list of school news items for the user's school, with pull-down refresh and
 * pull-up loading of more items. loadDynamic(page) posts the school id, page and row count. On
 * success it replaces the list for page 1 or appends to it for later pages, then notifies
 * IndexAdapter, which shares the same list. A UserCollectionReceiver is registered in initData and
 * unregistered in onDestroy; it holds the same list and adapter and updates items when their
 * collection state changes.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

public class SchoolDynamicActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private ListView mListView;
    /**
     * Changed only in the success callback, so a failed load keeps the old value. For example,
     * after page 2 loads, currentPage is 2 and the next pull-up asks for page 3.
     */
    private int currentPage = 1;
    private List<Dynamic> mDynamicList;
    private IndexAdapter mIndexAdapter;
    private AbPullToRefreshView mPullToRefreshView;
    private UserCollectionReceiver mReceiver;
    /**
     * Number of items requested per page.
     */
    private static final int ROW = 10;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_dynamic);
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
        mDynamicList = new ArrayList<>();
        // The adapter and the receiver both hold this list object, so it must be changed in place
        // with clear and addAll, never replaced.
        mIndexAdapter = new IndexAdapter(mDynamicList, getApplicationContext());
        mListView.setAdapter(mIndexAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= mDynamicList.size()) {
                    Intent intent = new Intent(getApplicationContext(), DynamicDetailActivity.class);
                    // The detail screen receives the tapped item as a Parcelable extra.
                    intent.putExtra("dynamic", mDynamicList.get(position));
                    startActivity(intent);
                }
            }
        });
        // 收藏和未收藏状态更改
        mReceiver = new UserCollectionReceiver(mDynamicList, mIndexAdapter);
        IntentFilter filter = new IntentFilter();
        // The receiver fires only for broadcasts that carry exactly this action string.
        filter.addAction("android.intent.action.collection_state_refrensh");
        registerReceiver(mReceiver, filter);
        loadDynamic(1);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        loadDynamic(currentPage+1);
        // The footer spinner is hidden after a fixed 1000 ms, whether or not the request has
        // finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Requesting page 1 makes a successful reply replace the list instead of appending to it.
        loadDynamic(1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }


    /**
     * 加载指定页的动态
     *
     * @param page 页码
     */

    public void loadDynamic(final int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("school_id", String.valueOf(mApplication.user.getSchoolId()));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(ROW));
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/dynamic/list"), getClass().getName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                DynamicResult dynamicResult = GsonUtil.GsonToBean(result, DynamicResult.class);
                if (dynamicResult.getStatus() == 0) {
                    // Set before the data is checked, so an empty page still advances it. For
                    // example, if page 3 comes back empty, currentPage becomes 3 and the next
                    // pull-up asks for page 4.
                    currentPage = page;
                    if (dynamicResult.getData() != null && dynamicResult.getData().size() > 0) {
                        // Page 1 clears the old items only when it returns data, so an empty
                        // refresh leaves the old list on screen.
                        if (currentPage == 1) {
                            mDynamicList.clear();
                        }
                        mDynamicList.addAll(dynamicResult.getData());
                        mIndexAdapter.notifyDataSetChanged();
                    }
                } else {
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
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is assigned only in initData, so the null check avoids unregistering a
        // receiver that was never registered.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }
}
