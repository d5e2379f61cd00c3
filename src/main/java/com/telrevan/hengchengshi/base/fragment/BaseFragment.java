/*
 * Caches the host activity, the application and the shared helpers when attached. It then inflates
 * getLayoutId and runs initView and initData in that order. lazyLoad fires once the view exists
 * and the fragment is marked visible, whichever of the two comes last.
 */
package com.telrevan.hengchengshi.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.RequestManager;

/**
 * Fragment基类：创建视图后依次调用initView、initData，可见时调用lazyLoad
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected MyApplication mApplication;
    protected ToastUtil mToast;
    protected RequestManager mRequestManager;
    /**
     * Set only after initView and initData have run; it keeps a visibility hint that arrives
     * before onCreateView from calling lazyLoad too early.
     */
    private boolean isViewCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mApplication = (MyApplication) mActivity.getApplication();
        mToast = ToastUtil.getInstance(context);
        mRequestManager = RequestManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        initData();
        isViewCreated = true;
        // Covers a fragment that was already marked visible before its view was built.
        if (getUserVisibleHint()) {
            lazyLoad();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing limits this to the first time, so lazyLoad runs again each time the fragment
        // becomes visible while its view exists.
        if (isVisibleToUser && isViewCreated) {
            lazyLoad();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void lazyLoad();
}
