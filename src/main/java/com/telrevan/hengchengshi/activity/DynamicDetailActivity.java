/*
 * Fills the detail screen from the Dynamic passed in the intent, then asks the detail endpoint for
 * the full entry and redraws with it, so the screen has content before the reply arrives. mDynamic
 * is the one shared copy: showDynamic reads it, the detail reply replaces it, and the collect
 * reply changes its isCollect. The views looked up in initViews must exist before initData runs,
 * because showDynamic writes to them straight away. A tap on the collect button sends the opposite
 * of the current state and, on success, updates the label and broadcasts the new state with the
 * entry id.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Dynamic;
import com.telrevan.hengchengshi.bean.result.DynamicDetailResult;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.receiver.ReceiverUtil;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ShareUtils;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 动态详情：显示 "dynamic" 条目（/dynamic/detail 取全文），可收藏/取消收藏（/dynamic/opera）并分享。
 * 收藏状态变化通过广播告诉各个动态列表。
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private Dynamic mDynamic;
    private TextView mTitle, mTime, mContent, mCollect;
    private ImageView mImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.dynamic_title);
        mTime = (TextView) findViewById(R.id.dynamic_time);
        mContent = (TextView) findViewById(R.id.dynamic_content);
        mImage = (ImageView) findViewById(R.id.dynamic_image);
        mCollect = (TextView) findViewById(R.id.btn_collect);
        mCollect.setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Read from the "dynamic" extra. Everything below dereferences it, so the caller must
        // always supply it.
        mDynamic = getIntent().getParcelableExtra("dynamic");
        showDynamic();
        loadDetail();
    }

    private void showDynamic() {
        mTitle.setText(mDynamic.getTitle());
        // An empty createtime gives an empty label instead of passing an empty value to
        // DateUtils.stampToDate.
        mTime.setText(TextUtils.isEmpty(mDynamic.getCreatetime()) ? ""
                : DateUtils.stampToDate(mDynamic.getCreatetime(), "yyyy-MM-dd HH:mm"));
        // When content is empty the brief is shown instead.
        mContent.setText(TextUtils.isEmpty(mDynamic.getContent()) ? mDynamic.getBrief() : mDynamic.getContent());
        // With no url the image view is left as it is, so a later redraw never clears an image
        // that an earlier draw loaded.
        if (!TextUtils.isEmpty(mDynamic.getImageurl())) {
            Picasso.with(this).load(mDynamic.getImageurl()).placeholder(R.drawable.banner_default)
                    .error(R.drawable.banner_default).into(mImage);
        }
        // isCollect "1" means collected, and the button then offers to undo it; any other value,
        // null included, shows the plain collect label.
        mCollect.setText("1".equals(mDynamic.getIsCollect()) ? "取消收藏" : "收藏");
    }

    private void loadDetail() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dynamic_id", String.valueOf(mDynamic.getId()));
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath(C.Url.DYNAMIC_DETAIL), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                DynamicDetailResult detailResult = GsonUtil.GsonToBean(result, DynamicDetailResult.class);
                // Only status 0 with non-null data replaces the entry. Any other reply toasts the
                // server's msg and keeps the intent's copy on screen, and a failed request shows
                // nothing.
                if (detailResult.getStatus() == 0 && detailResult.getData() != null) {
                    mDynamic = detailResult.getData();
                    showDynamic();
                } else {
                    mToast.showToast(detailResult.getMsg());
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
     * 收藏或取消收藏（state 1 收藏，0 取消）
     */
    private void collect() {
        // The requested state is the opposite of the current one: "1" becomes "0", and anything
        // else becomes "1". It is final so that the callback applies exactly the value that was
        // sent.
        final String state = "1".equals(mDynamic.getIsCollect()) ? "0" : "1";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dynamic_id", String.valueOf(mDynamic.getId()));
        params.put("state", state);
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath(C.Url.DYNAMIC_COLECTION), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result opera = GsonUtil.GsonToBean(result, Result.class);
                // Local state, label and broadcast change only on status 0; the server's msg is
                // toasted either way.
                if (opera.getStatus() == 0) {
                    mDynamic.setIsCollect(state);
                    mCollect.setText("1".equals(state) ? "取消收藏" : "收藏");
                    // The broadcast carries the entry id and the new state so that other screens
                    // listing this entry can update their collect mark.
                    ReceiverUtil.sendUserOperationBroadCast(C.Receiver.COLLECTION_STATE, mDynamic.getId(), state, getApplicationContext());
                }
                mToast.showToast(opera.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast("操作失败");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_collect:
                collect();
                break;
            case R.id.btn_share:
                // Shares a link built from the detail path plus the id, with the entry's image url
                // and the app icon, to the WEIXIN target. For example, id 42 gives <detail
                // path>?dynamic_id=42.
                ShareUtils.shareWeb(this, C.getCompletePath(C.Url.DYNAMIC_DETAIL) + "?dynamic_id=" + mDynamic.getId(),
                        mDynamic.getImageurl(), R.drawable.app_icon_normal, SHARE_MEDIA.WEIXIN);
                break;
        }
    }
}
