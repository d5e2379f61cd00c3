/*
 * Shows a school's kitchen entries in a pull-to-refresh list, fetched ten rows per page from the
 * "/kicthen/list" endpoint and opened in KitchenDetail when tapped. initViews must run before
 * initData, because initData attaches the adapter to the ListView that initViews looks up. Pulling
 * the header reloads page 1 and pulling the footer asks for the page after mCurrentPage. Every
 * reply goes through loadData's callback, which owns mKitcheList and mCurrentPage.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.KitchenAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Kitchen;
import com.telrevan.hengchengshi.bean.result.KitchenResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;
import com.telrevan.hengchengshi.view.BaseTitle;

import java.util.ArrayList;
import java.util.List;

public class KitchenActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {

    private ListView mListView;
    private AbPullToRefreshView mPullToRefreshView;
    /**
     * Backing list shared with mKitchenAdapter: loadData changes this same instance in place, so
     * the adapter only needs notifyDataSetChanged.
     */
    private List<Kitchen> mKitcheList;
    private KitchenAdapter mKitchenAdapter;
    /**
     * Last page that actually returned rows, so the next footer load asks for this plus one.
     */
    private int mCurrentPage = 1;
    /**
     * True from a footer load until its reply (or failure) is in, so a second pull meanwhile does
     * not ask for the same page again.
     */
    private boolean mLoading;
    /**
     * Page size sent as the "rows" form field, already a String because the form takes only string
     * values.
     */
    private static final String ROWS = "10";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen);
    }

    @Override
    public void initViews() {
        BaseTitle mTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                KitchenActivity.this.finish();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefresh);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);
        mPullToRefreshView.setLoadMoreEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards taps while nothing has loaded yet.
                if (mKitcheList.size() > 0) {
                    //显示明细
                    Intent intent = new Intent(getApplicationContext(), KitchenDetail.class);
                    intent.putExtra("kitchen", mKitcheList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        mKitcheList = new ArrayList<>();
        mKitchenAdapter = new KitchenAdapter(getApplicationContext(), mKitcheList);
        mListView.setAdapter(mKitchenAdapter);
        //加载数据
        loadData(1);
    }

    /**
     * 加载数据
     */
    private void loadData(final int pageIndex) {
        // Form fields are school_id from the logged-in user, the requested page, and the fixed row
        // count.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("school_id", String.valueOf(mApplication.user.getSchoolId()));
        params.put("page", String.valueOf(pageIndex));
        params.put("rows", ROWS);
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/kicthen/list"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                KitchenResult kitchenResult = GsonUtil.GsonToBean(result, KitchenResult.class);
                if (kitchenResult.getStatus() == 0) {
                    // An empty or null data array changes nothing, so mCurrentPage stays put. For
                    // example, with mCurrentPage 2 a footer load asks for page 3; ten rows make it
                    // 3 and are appended, but no rows leave it at 2.
                    if (kitchenResult.getData() != null && kitchenResult.getData().size() > 0) {
                        //列表更新
                        mCurrentPage = pageIndex;
                        // Page 1 replaces the list (header refresh or first load); any later page
                        // is appended below what is shown.
                        if (mCurrentPage == 1) {
                            mKitcheList.clear();
                        }
                        mKitcheList.addAll(kitchenResult.getData());
                        mKitchenAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero status shows the server's message, and the current list stays as
                    // it was.
                    mToast.showToast(kitchenResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                mLoading = false;
            }
        });
    }


    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The request is asynchronous, so the footer indicator is hidden on a fixed one-second
        // timer, whether or not the reply has arrived. A pull while the last page is still on its
        // way asks for nothing.
        if (!mLoading) {
            mLoading = true;
            loadData(mCurrentPage + 1);
        }
        //延迟1s刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The old rows stay on screen until page 1 returns with data; they are cleared only then,
        // inside loadData.
        loadData(1);
        //延迟1s刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }
}
