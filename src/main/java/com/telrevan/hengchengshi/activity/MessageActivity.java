/*
 * Shows three message lists (attendance, leave, system) as pages of a pager that cannot be swiped,
 * so pages change only when one of the three header tabs is tapped. Each tab has an underline view
 * that marks the current page. The lines list and the fragment list use the same index order (0,
 * 1, 2), so changePage moves the pager and picks the visible underline with one position. Users
 * whose getIsteacher() is 1 lose the attendance tab and start on the leave page. When a screen
 * started for a result returns RESULT_OK with LEAVE_REQUEST_CODE, the leave page reloads.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.FragAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.fragment.AttendMessageFragment;
import com.telrevan.hengchengshi.fragment.LeaveMessageFragment;
import com.telrevan.hengchengshi.fragment.SystemMessageFragment;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A screen started for a result must use this request code for its RESULT_OK return to reload
     * the leave page in onActivityResult.
     */
    public static final int LEAVE_REQUEST_CODE = 1000;
    private View mAttendLine,mLeaveLine,mSystemLine;
    private NoScrollViewPager mViewPager;
    /**
     * Kept as a field, unlike the other two fragments, because onActivityResult needs it after
     * initData has finished.
     */
    private LeaveMessageFragment mLeaveFragment;
    /**
     * Holds the underlines in tab order: attendance at 0, leave at 1, system at 2. This must match
     * the fragment order built in initData.
     */
    private List<View> lines = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    public void initViews() {
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mAttendLine = findViewById(R.id.attend_line);
        mLeaveLine = findViewById(R.id.leave_line);
        mSystemLine = findViewById(R.id.system_line);
        lines.add(mAttendLine);
        lines.add(mLeaveLine);
        lines.add(mSystemLine);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.attend_message).setOnClickListener(this);
        findViewById(R.id.leave_message).setOnClickListener(this);
        findViewById(R.id.system_message).setOnClickListener(this);
        // Teachers lose the attendance tab and its underline, so only the leave and system pages
        // can be reached by tapping.
        if(mApplication.user.getIsteacher()==1){
            mAttendLine.setVisibility(View.GONE);
            findViewById(R.id.attend_message).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Uses mViewPager, so it relies on initViews having run first.
        AttendMessageFragment attendFragment = new AttendMessageFragment();
        mLeaveFragment = new LeaveMessageFragment();
        SystemMessageFragment systemFragment = new SystemMessageFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(attendFragment);
        fragments.add(mLeaveFragment);
        fragments.add(systemFragment);
        FragAdapter fragAdapter = new FragAdapter(fragmentManager, fragments);
        mViewPager.setAdapter(fragAdapter);
        // Swiping is turned off so that page changes go only through changePage, which keeps the
        // underlines in step with the page.
        mViewPager.setScroll(false);
        // With three pages, a limit of 2 keeps every fragment alive once it is created, so
        // switching tabs never rebuilds a page.
        mViewPager.setOffscreenPageLimit(2);
        // The pager starts on item 0, so changePage(1) passes its guard, moves to the leave page
        // and shows only the leave underline.
        if(mApplication.user.getIsteacher()==1){
            changePage(1);
        }else {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.attend_message:
                changePage(0);
                break;
            case R.id.leave_message:
                changePage(1);
                break;
            case R.id.system_message:
                changePage(2);
                break;
        }
    }

    private void changePage(int position) {
        // Tapping the tab that is already shown does nothing, so underlines are redrawn only on a
        // real change.
        if(mViewPager.getCurrentItem() != position) {
            if(mViewPager != null) {
                mViewPager.setCurrentItem(position);
            }
            for (int i=0;i<lines.size();i++){
                if(position == i){
                    lines.get(i).setVisibility(View.VISIBLE);
                }else {
                    lines.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case LEAVE_REQUEST_CODE:
                    // Only the leave page is refreshed here; other request codes and results other
                    // than OK are ignored.
                    mLeaveFragment.loadData(1);
                    break;
            }
        }
    }
}
