/*
 * Shows attendance records for every card of the user's children in a pull-to-refresh list, ten
 * rows per page. initData fills page 1, a header pull reloads page 1 and a footer pull asks for
 * mCurrentPage + 1. Every reply goes through loadData, which replaces the list on page 1 and
 * appends on later pages. mLoading blocks a footer pull while an earlier request is pending, and
 * onFinish clears it. Tapping a row opens its detail, and tapping a row's icon opens its picture.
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
import com.telrevan.hengchengshi.activity.AttendDetailActivity;
import com.telrevan.hengchengshi.activity.PictureDisplayActivity;
import com.telrevan.hengchengshi.adapter.AttendAdapter;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.bean.Attend;
import com.telrevan.hengchengshi.bean.Children;
import com.telrevan.hengchengshi.bean.result.AttendResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class AttendMessageFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, AttendAdapter.InnerItemOnclickListener {

    private ListView mListView;
    private AbPullToRefreshView mPullToRefreshView;
    /**
     * Backs the adapter and is changed in place, so notifyDataSetChanged is enough to redraw; row
     * clicks index into it by position.
     */
    private List<Attend> mAttendList;
    private AttendAdapter mAdapter;
    /**
     * Last page that returned rows; an empty reply leaves it alone, so after page 3 comes back
     * empty it stays 2 and the next footer pull asks for 3 again.
     */
    private int mCurrentPage = 1;
    /**
     * True from a footer load until its reply (or failure) is in, so a second pull meanwhile does
     * not ask for the same page again.
     */
    private boolean mLoading;
    /**
     * Page size, sent as a form string with each request.
     */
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
        mAttendList = new ArrayList<Attend>();
        mAdapter = new AttendAdapter(getContext(), mAttendList);
        // The list and adapter are created here, before loadData(1), because the reply callback
        // writes into both.
        mListView.setAdapter(mAdapter);
        mAdapter.setOnInnerItemOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, AttendDetailActivity.class);
                intent.putExtra("attendInfo", mAttendList.get(position));
                mActivity.startActivity(intent);
            }
        });
        loadData(1);
    }

    @Override
    protected void lazyLoad() {

    }


    private void loadData(final int page) {
        StringBuffer stringBuffer = new StringBuffer();
        // Card numbers are joined with ",", so two cards "A1" and "B2" are sent as "A1,B2".
        for (Children children : mApplication.user.getData()) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append(children.getCard());
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("rows", ROWS);
        params.put("cnos", stringBuffer.toString());
        RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/attence/infolist"), getClass().getName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                AttendResult attendMessageResult = GsonUtil.GsonToBean(result, AttendResult.class);
                // Status 0 is handled as success; any other status only shows the server's
                // message.
                if (attendMessageResult.getStatus() == 0) {
                    // A null or empty page changes nothing, so a header refresh that returns no
                    // rows keeps the old rows on screen.
                    if (attendMessageResult.getData() != null && attendMessageResult.getData().size() > 0) {
                        mCurrentPage = page;
                        // Page 1 replaces the list and later pages append, so a second page of 10
                        // after the first gives 20 rows.
                        if (page == 1) {
                            mAttendList.clear();
                        }
                        mAttendList.addAll(attendMessageResult.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mToast.showToast(attendMessageResult.getMsg());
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
        // A pull while the last page is still on its way asks for nothing.
        if (!mLoading) {
            mLoading = true;
            loadData(mCurrentPage + 1);
        }
        // The footer spinner is closed after a fixed second, whether or not the reply has arrived.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Reloads from page 1 without checking or setting mLoading.
        loadData(1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }

    @Override
    public void itemClick(View v) {
        // The clicked view's tag must hold its row position as an Integer, or this cast fails.
        int position = (Integer) v.getTag();
        // Only the icon id is handled; clicks on other inner views do nothing.
        switch (v.getId()) {
            case R.id.icon:
                Intent intent = new Intent();
                intent.putExtra("picInfo", mAttendList.get(position).getIconurl());
                intent.setClass(mActivity, PictureDisplayActivity.class);
                mActivity.startActivity(intent);
                break;
        }

    }
}
