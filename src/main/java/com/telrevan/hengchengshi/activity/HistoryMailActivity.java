/*
 * Lists the school's mail history ten items at a time, with pull-to-refresh and load-more.
 * loadData posts a page request with the user's school id. On success, page 1 replaces the list
 * and later pages are appended to mMailList, which MailAdapter displays. mCurrentPage records the
 * last page that returned data, so a footer load asks for the one after it. Tapping a row opens
 * MailDetailActivity with that Mail.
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
import com.telrevan.hengchengshi.adapter.MailAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Mail;
import com.telrevan.hengchengshi.bean.result.MailResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;
import com.telrevan.hengchengshi.view.BaseTitle;

import java.util.ArrayList;
import java.util.List;

// 历史邮件
public class HistoryMailActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Page size, sent as the rows parameter.
     */
    private static final String ROWS = "10";

    private List<Mail> mMailList;
    private MailAdapter mMailAdapter;

    private ListView mListView;
    private AbPullToRefreshView mPullToRefreshView;

    /**
     * Last page that returned any mail; it starts at 1 to match the initial load.
     */
    private int mCurrentPage = 1;
    /**
     * True from a footer load until its reply (or failure) is in, so a second pull meanwhile does
     * not ask for the same page again.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_mail);
    }

    @Override
    public void initViews() {
        BaseTitle title = (BaseTitle) findViewById(R.id.baseTitle);
        title.setOnBackClickListener(new BaseTitle.CallBack() {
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

        mMailList = new ArrayList<>();
        mMailAdapter = new MailAdapter(this, mMailList);
        mListView.setAdapter(mMailAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(),MailDetailActivity.class);
                intent.putExtra("mailInfo", mMailList.get(position));
                startActivity(intent);
            }
        });

        loadData(1);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Requests the page after the last one that returned data. An empty page leaves
        // mCurrentPage unchanged, so the next pull asks for the same page again; after pages 1 and
        // 2, a pull asks for 3, and an empty page 3 leaves mCurrentPage at 2. A pull while that
        // request is still on its way asks for nothing.
        if (!mLoading) {
            mLoading = true;
            loadData(mCurrentPage + 1);
        }

        // The footer spinner is dismissed after a fixed 1000 ms, whenever the request actually
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);
    }


    public void loadData(final int page) {
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("page",String.valueOf(page));
        params.put("rows",ROWS);
        params.put("school_id",String.valueOf(mApplication.user.getSchoolId()));

        RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/mail/list"), getClass().getName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                MailResult mailResult = GsonUtil.GsonToBean(result, MailResult.class);
                if (mailResult.getStatus() == 0) {
                    if (mailResult.getData() != null && mailResult.getData().size() > 0) {
                        // The page counter and list change only when data came back, so an empty
                        // response, even for page 1, leaves the current list shown.
                        mCurrentPage = page;
                        // Page 1 replaces the list rather than appending to it, which is how a
                        // refresh drops stale mail.
                        if (page == 1){
                            mMailList.clear();
                        }
                        mMailList.addAll(mailResult.getData());
                        mMailAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero status shows the server's message.
                    mToast.showToast(mailResult.getMsg());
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
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Refresh always asks for page 1; mCurrentPage resets only if that page has mail.
        loadData(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }
}
