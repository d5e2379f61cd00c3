/*
 * Shows the circle feed of the user's school in a pull-to-refresh list, ten posts per page, and
 * reacts to comment events from EventBus. loadCircleList posts the page number as a string. On
 * success it replaces the list for page "1" or appends otherwise, and updates mCurrentPage. Header
 * pulls reload page 1 and footer pulls ask for the next page. Events arrive only between onStart
 * and onStop, where the fragment registers and unregisters. They open reply or delete popups on
 * the adapter or redraw the list.
 */
package com.telrevan.hengchengshi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.adapter.CircleAdapter;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.bean.Circle;
import com.telrevan.hengchengshi.bean.Comment;
import com.telrevan.hengchengshi.bean.Event;
import com.telrevan.hengchengshi.bean.result.CircleResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;
import com.telrevan.hengchengshi.view.BaseTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * description: 圈子Fragment
 * Fragment showing the school's circle feed with paging and comment popups driven by EventBus.
 */
public class CircleFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private ListView listView;
    private List<Circle> mCircleList;
    private CircleAdapter mDynamicAdapter;
    private AbPullToRefreshView pullToRefreshView;
    /**
     * Last accepted page; turned into a string for each request and parsed back from that string
     * in the reply.
     */
    private int mCurrentPage = 1;
    private static final String ROWS = "10";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        BaseTitle baseTitle = (BaseTitle) view.findViewById(R.id.baseTitle);
        // The back button is hidden, and the right button calls the host, which must be a
        // HomeActivity or the cast fails.
        baseTitle.mBack.setVisibility(View.GONE);
        baseTitle.mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mActivity).openIssueDynamic();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        pullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefresh);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);
        pullToRefreshView.setPullRefreshEnable(true);
        pullToRefreshView.setLoadMoreEnable(true);
    }

    @Override
    protected void initData() {
        mCircleList = new ArrayList<Circle>();
        mDynamicAdapter = new CircleAdapter(mCircleList, mActivity, mApplication);
        listView.setAdapter(mDynamicAdapter);
        // The adapter and list must exist before this first load, since its reply writes into
        // them.
        loadCircleList(String.valueOf(mCurrentPage));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; EventBus refuses a second register of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    /**
     * event.arg is passed unchanged to the adapter's popups; for the first three tags
     * event.getObj() must be a Comment.
     */
    @Subscribe
    public void onEvent(Event event) {

        // REPLY_COMMENT and REPLY_TOUSER reply to the sender or the recipient of a comment,
        // DELETE_REPLY deletes a comment, and REFRENSH_CIRCLE redraws the list.
        switch (event.getTag()) {
            case C.EventBus.REPLY_COMMENT:
                String sendNick = ((Comment) event.getObj()).getSendusernick();
                // When the named user is the current user, an empty name is passed instead but the
                // phone still is, so replying to oneself shows no name.
                if (!TextUtils.equals(sendNick, mApplication.user.getNick())) {
                    mDynamicAdapter.showPopupWindowEdit(event.arg, sendNick, ((Comment) event.getObj()).getSenduserphone());
                } else {
                    mDynamicAdapter.showPopupWindowEdit(event.arg, "", ((Comment) event.getObj()).getSenduserphone());
                }
                break;
            case C.EventBus.REPLY_TOUSER:
                String toNick = ((Comment) event.getObj()).getTousernick();
                if (!TextUtils.equals(toNick, mApplication.user.getNick())) {
                    mDynamicAdapter.showPopupWindowEdit(event.arg, toNick, ((Comment) event.getObj()).getTouserphone());
                } else {
                    mDynamicAdapter.showPopupWindowEdit(event.arg, "", ((Comment) event.getObj()).getTouserphone());
                }
                break;
            case C.EventBus.DELETE_REPLY:
                // Deletion is keyed by the comment's numeric id.
                int id = ((Comment) event.getObj()).getId();
                mDynamicAdapter.showPopupWindowDelete(event.arg, id);
                break;
            case C.EventBus.REFRENSH_CIRCLE://刷新Dynamic列表
                // Redraws from the list already held; nothing is fetched.
                mDynamicAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载圈子列表
     *
     * @param currentPage
     */
    public void loadCircleList(final String currentPage) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("school_id", String.valueOf(mApplication.user.getSchoolId()));
        params.put("page", currentPage);
        params.put("rows", ROWS);
        RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/circle/all"), getClass().getName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                CircleResult circleResult = GsonUtil.GsonToBean(result, CircleResult.class);
                // Status 0 is treated as success; otherwise the server's message is toasted.
                if (circleResult.getStatus() == 0) {
                    // An empty non-null page is still accepted (page "1" then empties the list),
                    // but only page "1" or a page with items moves mCurrentPage.
                    if (circleResult.getData() != null) {
                        // The page is compared as text, so only the exact string "1" clears the
                        // list.
                        if (TextUtils.equals("1", currentPage)) {
                            mCircleList.clear();
                        }
                        mCircleList.addAll(circleResult.getData());
                        mDynamicAdapter.notifyDataSetChanged();
                        if (circleResult.getData().size() > 0 || TextUtils.equals("1", currentPage)) {
                            // Integer.valueOf parses the string that was sent; after page 3
                            // returns no posts, mCurrentPage stays 2 and the next footer pull asks
                            // for "3" again.
                            mCurrentPage = Integer.valueOf(currentPage);
                        }
                    }
                } else {
                    mToast.showToast(circleResult.getMsg());
                }
            }

            // Request failures are not reported to the user here.
            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Only logs; loading starts in initData instead.
        Log.e("Team", "CircleFragment");
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Each footer pull sends a request, with no check for one still pending.
        loadCircleList(String.valueOf(mCurrentPage + 1));
        // The footer spinner closes after one second regardless of the reply.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Reloads page "1", which clears the list once a successful reply arrives.
        loadCircleList(String.valueOf(1));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);

    }
}
