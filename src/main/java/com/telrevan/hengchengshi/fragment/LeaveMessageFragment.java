/*
 * Shows the user's leave requests in a pull-to-refresh list, ten per page, asked for by phone
 * number and teacher flag. initData loads page 1, a header pull reloads page 1 and a footer pull
 * asks for mCurrentPage + 1. mLoading blocks a footer pull while an earlier one is pending.
 * Replies replace the list on page 1 and append on later pages. Tapping a row opens its detail
 * screen through the host activity.
 */
package com.telrevan.hengchengshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.LeaveDetailActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.adapter.LeaveAdapter;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.bean.Leave;
import com.telrevan.hengchengshi.bean.result.LeaveResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMessageFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private ListView mListView;
    private AbPullToRefreshView mPullToRefreshView;
    /**
     * Backs the adapter and is changed in place; row clicks read from it by position.
     */
    private List<Leave> mLeaveList;
    private LeaveAdapter mLeaveAdapter;
    /**
     * Last page that returned rows; an empty page 4 leaves it at 3, so the next footer pull asks
     * for 4 again.
     */
    private int mCurrentPage = 1;
    /**
     * True from a footer load until its reply (or failure) is in, so a second pull meanwhile does
     * not ask for the same page again.
     */
    private boolean mLoading;
    private static final String ROWS = "10";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_message;
    }

    @Override
    protected void initView(View view,Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefresh);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    @Override
    protected void initData() {
        mLeaveList = new ArrayList<Leave>();
        mLeaveAdapter = new LeaveAdapter(mActivity, mLeaveList);
        // The adapter is attached before loadData(1) runs, since the reply fills mLeaveList and
        // notifies it.
        mListView.setAdapter(mLeaveAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, LeaveDetailActivity.class);
                intent.putExtra("leaveInfo", mLeaveList.get(position));
                // Started from the activity with LEAVE_REQUEST_CODE, so the activity, not this
                // fragment, receives the result.
                mActivity.startActivityForResult(intent, MessageActivity.LEAVE_REQUEST_CODE);
            }
        });
        loadData(1);
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 加载请假消息
     */
    public void loadData(final int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", ROWS);
        // phone and isteacher are sent together to choose whose leave requests come back;
        // isteacher goes as the string of its value.
        params.put("phone", mApplication.user.getPhone());
        params.put("isteacher", String.valueOf(mApplication.user.getIsteacher()));
        RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/attence/list"), getClass().getName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LeaveResult leaveResult = GsonUtil.GsonToBean(result, LeaveResult.class);
                if (leaveResult.getStatus() == 0) {
                    // A null or empty reply leaves both the list and mCurrentPage as they were.
                    if (leaveResult.getData() != null && leaveResult.getData().size() > 0) {
                        mCurrentPage = page;
                        // Page 1 clears first, so a refresh shows exactly the new first page, for
                        // example 10 rows rather than 10 added to the old ones.
                        if (page == 1) {
                            mLeaveList.clear();
                        }
                        mLeaveList.addAll(leaveResult.getData());
                        mLeaveAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero status only shows the server's message; the list is kept.
                    mToast.showToast(leaveResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                // Clears the footer guard; header refreshes also reach this callback even though
                // they never set the flag.
                mLoading = false;
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // A pull while the last page is still on its way asks for nothing.
        if (!mLoading) {
            mLoading = true;
            loadData(mCurrentPage + 1);
        }
        // Closes the footer spinner after one second, independent of the reply.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Page 1 is asked for again without checking mLoading.
        loadData(1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }
}
