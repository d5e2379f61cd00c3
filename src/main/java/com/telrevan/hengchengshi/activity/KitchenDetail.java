/*
 * Shows one kitchen entry in two passes. The copy from the "kitchen" extra is drawn at once; then
 * a form POST with its id fetches the full entry, which replaces mKitchen and is drawn again
 * through the same showKitchen. The views from initViews must exist before initData, which draws
 * immediately.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Kitchen;
import com.telrevan.hengchengshi.bean.result.KitchenDetailResult;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

/**
 * 开放厨房详情：先显示列表传来的 "kitchen"，再用 /kicthen/detail 取回的全文替换
 */
public class KitchenDetail extends BaseActivity {
    private Kitchen mKitchen;
    private ImageView mImage;
    private TextView mTitle, mTime, mContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_detail);
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mImage = (ImageView) findViewById(R.id.kitchen_image);
        mTitle = (TextView) findViewById(R.id.kitchen_title);
        mTime = (TextView) findViewById(R.id.kitchen_time);
        mContent = (TextView) findViewById(R.id.kitchen_content);
    }

    @Override
    public void initData() {
        // Every later line dereferences this, so the caller must always supply the "kitchen"
        // extra.
        mKitchen = getIntent().getParcelableExtra("kitchen");
        showKitchen();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("kitchen_id", String.valueOf(mKitchen.getId()));
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath(C.Url.KITCHEN_DETAIL), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                KitchenDetailResult kitchenResult = GsonUtil.GsonToBean(result, KitchenDetailResult.class);
                // The reply replaces the entry only with status 0 and non-null data. Any other
                // reply toasts the server's msg, and a failed request silently leaves the first
                // draw in place.
                if (kitchenResult.getStatus() == 0 && kitchenResult.getData() != null) {
                    mKitchen = kitchenResult.getData();
                    showKitchen();
                } else {
                    mToast.showToast(kitchenResult.getMsg());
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

    private void showKitchen() {
        mTitle.setText(mKitchen.getTitle());
        // An empty createtime gives an empty label; any other value is formatted by DateUtils as
        // yyyy-MM-dd HH:mm.
        mTime.setText(TextUtils.isEmpty(mKitchen.getCreatetime()) ? ""
                : DateUtils.stampToDate(mKitchen.getCreatetime(), "yyyy-MM-dd HH:mm"));
        // Content falls back to the brief when it is empty.
        mContent.setText(TextUtils.isEmpty(mKitchen.getContent()) ? mKitchen.getBrief() : mKitchen.getContent());
        if (!TextUtils.isEmpty(mKitchen.getImageurl())) {
            Picasso.with(this).load(mKitchen.getImageurl()).placeholder(R.drawable.kitchen_default)
                    .error(R.drawable.kitchen_default).into(mImage);
        } else {
            // Resetting to kitchen_default on an empty url means a second draw never keeps an
            // image loaded for the earlier copy.
            mImage.setImageResource(R.drawable.kitchen_default);
        }
    }
}
