/*
 * Lists system messages ten per page, with pull-down reloading page 1 and pull-up asking for the
 * next page, and opens a tapped message's detail page in H5Activity. loadData sends the page
 * request and, when the reply has rows, records the page, replaces or appends to the list and
 * refreshes the adapter. The mLoading flag set by onFooterLoad is cleared in the request's
 * onFinish, so only one footer request is issued at a time.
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
import com.telrevan.hengchengshi.activity.H5Activity;
import com.telrevan.hengchengshi.adapter.SystemAdapter;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.bean.result.SystemResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Sent as-is as the rows form field.
	 */
	private static final String ROWS = "10";
	private ListView mListView;
	private AbPullToRefreshView mPullToRefreshView;
	private SystemAdapter mSystemAdapter;
	private List<com.telrevan.hengchengshi.bean.System> mSystemList;
	/**
	 * Last page that came back with rows; onFooterLoad requests the one after it.
	 */
	private int     mCurrentPage = 1;
	/**
	 * True from a footer load until its reply (or failure) is in, so a second pull meanwhile does
	 * not ask for the same page again.
	 */
	private boolean mLoading;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_message;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		mListView = (ListView) view.findViewById(R.id.listView);
		mPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(true);
	}

	@Override
	protected void initData() {
		mSystemList = new ArrayList<>();
		mSystemAdapter = new SystemAdapter(mActivity,mSystemList);
		mListView.setAdapter(mSystemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(mActivity,H5Activity.class);
				mIntent.putExtra("title","消息详情");
				// No header view is added here, so position indexes mSystemList directly: position
				// 0 opens the first message, e.g. id 12 gives "...?sysmsg_id=12".
				mIntent.putExtra("url", C.getCompletePath("/sysmsg/detail")+"?"+"sysmsg_id="+mSystemList.get(position).getId());
				startActivity(mIntent);
			}
		});
		// Loads the first page on creation; mLoading stays false because only onFooterLoad sets
		// it.
		loadData(1);
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * 请求数据
	 */
	private void loadData(final int currentPage) {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("page",String.valueOf(currentPage));
		params.put("rows",ROWS);
		RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/sysmsg/list"), this.getClass().getName(), params, new IReqCallBack() {
			@Override
			public void onReqSuccess(String result) {
				SystemResult systemResult = GsonUtil.GsonToBean(result, SystemResult.class);
				if(systemResult.getStatus() == 0){
					if(systemResult.getData()!=null&&systemResult.getData().size()>0){
						// A pull-up after page 1 asks for page 2; if it returns rows mCurrentPage
						// becomes 2, and if it is empty mCurrentPage stays 1 and the next pull
						// asks for page 2 again.
						mCurrentPage = currentPage;
						// Only a non-empty page 1 clears the list, so an empty refresh leaves the
						// old messages shown.
						if(currentPage==1){
							mSystemList.clear();
						}
						mSystemList.addAll(systemResult.getData());
						mSystemAdapter.notifyDataSetChanged();
					}
				}else{
					// A non-zero status shows the server message.
					mToast.showToast(systemResult.getMsg());
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				// A network failure shows the error text as a toast.
				mToast.showToast(errorMsg);
			}

			@Override
			public void onFinish() {
				// Runs for refresh requests too, so a refresh answer also clears the flag.
				mLoading = false;
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Requests the page after the last one that returned data; a pull while that request is
		// still on its way asks for nothing.
		if (!mLoading) {
			mLoading = true;
			loadData(mCurrentPage+1);
		}
		// The spinner closes after a fixed 1000 ms, even if the guard skipped the request or the
		// reply is still pending.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Refresh neither checks nor sets mLoading.
		loadData(1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
}
