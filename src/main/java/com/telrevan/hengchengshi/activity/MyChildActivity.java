/*
 * Shows the details of the user's children and lets the user switch between them through a
 * dropdown. initData builds the popup over mPopuDatas, then loadData posts the user id and teacher
 * flag to /auth/child. On success the first child fills the setting rows, and every child's nick
 * is added to mPopuDatas, the list the popup's adapter shows. Tapping the name opens the popup.
 * Choosing an entry refills the rows from the user's stored data at that position.
 */
package com.telrevan.hengchengshi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Children;
import com.telrevan.hengchengshi.bean.result.ChildResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.ListViewAdaptWidth;
import com.telrevan.hengchengshi.view.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class MyChildActivity extends BaseActivity implements View.OnClickListener {

    private TextView mChildName;
    private ImageView mChildSelected;
    private SettingItem mName, mSex, mSchool, mClassInfo, mRelation;
    /**
     * Nicknames shown in the popup. The ArrayAdapter is built over this same list before the list
     * is filled.
     */
    private List<String> mPopuDatas;
    private List<Children> mChildList;
    private PopupWindow mPopupWindow;
    private ListViewAdaptWidth mPopupList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_child);
    }

    @Override
    public void initViews() {
        mChildName = (TextView) findViewById(R.id.tv_child);
        mChildSelected = (ImageView) findViewById(R.id.iv_child);
        mName = (SettingItem) findViewById(R.id.name);
        mSex = (SettingItem) findViewById(R.id.sex);
        mSchool = (SettingItem) findViewById(R.id.school);
        mClassInfo = (SettingItem) findViewById(R.id.classInfo);
        mRelation = (SettingItem) findViewById(R.id.relation);

        findViewById(R.id.ib_back).setOnClickListener(this);
        mChildName.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mPopuDatas = new ArrayList<>();

        initPopupWindow();

        loadData();
    }

    private void loadData() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Both values come from the logged-in user kept on mApplication.
        params.put("user_id", String.valueOf(mApplication.user.getId()));
        params.put("isteacher", String.valueOf(mApplication.user.getIsteacher()));

        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/auth/child"), this.getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                ChildResult childResult = GsonUtil.GsonToBean(result, ChildResult.class);

                if (childResult.getStatus() == 0) {

                    if (childResult.getData() != null && childResult.getData().size() > 0) {
                        // The first child is always shown. The size only decides whether the name
                        // header and selector arrow stay visible.
                        if (childResult.getData().size() > 1) {
                            changeChildInfo(childResult.getData().get(0), false);
                        } else {
                            changeChildInfo(childResult.getData().get(0), true);
                        }

                        // Nicks are added in response order, so each popup position matches an
                        // index in this response, which is kept for the popup.
                        mChildList = childResult.getData();
                        for (Children child : childResult.getData()) {
                            mPopuDatas.add(child.getNick());
                        }
                    }
                } else {
                    // A non-zero status shows the server message; a request failure shows its own.
                    mToast.showToast(childResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * 修改数据 如果只有一个孩子则隐藏标题和选择状态
     */
    public void changeChildInfo(Children child, boolean isSingle) {
        if (isSingle) {
            mChildName.setVisibility(View.GONE);
            mChildSelected.setVisibility(View.GONE);
        } else {
            mChildName.setVisibility(View.VISIBLE);
            mChildSelected.setVisibility(View.VISIBLE);
        }

        // The header and the name row both show the nick. The other rows take the sex, relation,
        // school and class text as returned.
        mChildName.setText(child.getNick());
        mName.setDescription(child.getNick());
        mSex.setDescription(child.getSex());
        mRelation.setDescription(child.getRelation());
        mSchool.setDescription(child.getSchoolname());
        mClassInfo.setDescription(child.getClassname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_child:
                if (mPopupWindow != null) {
                    // Drops the popup below the name, offset 20 pixels downward.
                    mPopupWindow.showAsDropDown(mChildName, 0, 20);
                }
                break;
        }
    }

    public void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(
                R.layout.popupwindow, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#F8F8F8")));
        // Focusable, and with outside touch enabled, so a tap elsewhere dismisses the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupList = (ListViewAdaptWidth) contentView
                .findViewById(R.id.lsvMore);
        mPopupList.setAdapter(new ArrayAdapter<>(this,
                R.layout.simple_list_item, mPopuDatas));
        mPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mChildName.setText(mPopuDatas.get(position));
                // The chosen row index is applied to the list loaded from /auth/child. isSingle is
                // false here, so the switcher stays visible.
                changeChildInfo(mChildList.get(position), false);
                mPopupWindow.dismiss();
            }
        });
    }
}
