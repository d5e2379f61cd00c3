/*
 * Shows the user's camera devices in a two-column grid and opens MonitorActivity for a tapped
 * device. initData connects the RecyclerView to an adapter over mDeviceList, then loadData posts
 * the user's school and class ids to /device/list. On success the response's access token is
 * handed to the SDK and the devices are appended to the shared list, which the adapter then
 * redraws. Taps read that same list by position.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.DeviceAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.DeviceInfo;
import com.telrevan.hengchengshi.bean.result.DeviceInfoResult;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

import java.util.ArrayList;
import java.util.List;

public class MonitorListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private DeviceAdapter mDeviceAdapter;
    private List<DeviceInfo> mDeviceList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_list);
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

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        // The adapter holds this list, so loadData appends to it rather than replacing it.
        mDeviceList = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager =
                new GridLayoutManager(getApplicationContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        mDeviceAdapter = new DeviceAdapter(mRecyclerView, mDeviceList, R.layout.item_device);
        mRecyclerView.setAdapter(mDeviceAdapter);
        mDeviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                DeviceInfo deviceInfo = mDeviceList.get(position);

                // Devices flagged unusable (isuse 0) or outside their allowed time (istimeuse 0)
                // get a toast and never open the player.
                if (deviceInfo.getIsuse() == 0) {
                    mToast.showToast("设备不可用");
                    return;
                }

                if (deviceInfo.getIstimeuse() == 0) {
                    mToast.showToast("当前时间段不可用");
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), MonitorActivity.class);
                // The DeviceInfo is passed as a Parcelable extra under the key that
                // MonitorActivity reads.
                intent.putExtra("deviceInfo", deviceInfo);
                startActivity(intent);
            }
        });

        loadData();
    }

    private void loadData() {
        ArrayMap<String, String> params = new ArrayMap<>();
        StringBuffer classIds = new StringBuffer();

        // Builds a comma-separated list with one id per entry in the user's data: two entries with
        // ids 3 and 7 give "3,7". Teachers contribute getClasses values and others getClassid. An
        // empty data list sends an empty string.
        for (int i = 0; i < mApplication.user.getData().size(); i++) {
            if (i > 0) {
                classIds.append(",");
            }

            if (mApplication.user.getIsteacher() == 1) {
                classIds.append(mApplication.user.getData().get(i).getClasses());
            } else {
                classIds.append(mApplication.user.getData().get(i).getClassid());
            }
        }

        params.put("school_id", String.valueOf(mApplication.user.getSchoolId()));
        params.put("classIds", classIds.toString());

        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/device/list"), this.getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                DeviceInfoResult devieResult = GsonUtil.GsonToBean(result, DeviceInfoResult.class);

                // Status 0 means success. The token is stored on the shared SDK instance, so
                // players that MonitorActivity creates later use it.
                if (devieResult.getStatus() == 0) {
                    String accessToken = devieResult.getData().getAccessToken();
                    MyApplication.getOpenSDK().setAccessToken(accessToken);
                    List<DeviceInfo> deviceList = devieResult.getData().getList();

                    // Results are appended to whatever the list already holds. A missing or empty
                    // list leaves the grid unchanged.
                    if (deviceList != null && deviceList.size() > 0) {
                        mDeviceList.addAll(deviceList);
                        mDeviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other status shows the server's message; a failed request shows its error
                    // below.
                    mToast.showToast(devieResult.getMsg());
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

}
