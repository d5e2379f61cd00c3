/*
 * Binds each device entry in a RecyclerView to a row with a picture and a name, and reports taps
 * on a row to a listener set by the owner. The base adapter supplies the context, the list and the
 * layout, and calls bindConvert for each row. This class only fills the row and attaches the click
 * handler. The listener must be set before the first tap, because the handler calls it directly.
 */
package com.telrevan.hengchengshi.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.adapter.BaseRecyclerAdapter;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.bean.DeviceInfo;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DeviceAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public DeviceAdapter(RecyclerView rv, List lists, int itemLayoutId) {
        super(rv, lists, itemLayoutId);
    }

    @Override
    public void bindConvert(final RecyclerViewHolder holder, final int position, Object data, boolean isScrolling) {
        final DeviceInfo deviceInfo = (DeviceInfo) data;

        String image = deviceInfo.getImageurl();
        if (!TextUtils.isEmpty(image)) {
            if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(cxt).load(image).placeholder(R.drawable.monitor_test).centerInside().resize(300, 300)
                        .into((ImageView) holder.getView(R.id.monitor_image));
            } else if (RegexpUtils.isNumber(image)) {
                Picasso.with(cxt).load(Integer.parseInt(image)).placeholder(R.drawable.monitor_test).centerInside().resize(300, 300)
                        .into((ImageView) holder.getView(R.id.monitor_image));
            } else {
                Picasso.with(cxt).load(new File(image)).placeholder(R.drawable.monitor_test).centerInside().resize(300, 300)
                        .into((ImageView) holder.getView(R.id.monitor_image));
            }
        } else {
            holder.setBitmapImage(R.id.monitor_image, R.drawable.monitor_test);
        }

        // An empty name shows a fixed fallback label, so a recycled row never keeps an earlier
        // device's name.
        if (!TextUtils.isEmpty(deviceInfo.getName())) {
            holder.setText(R.id.monitor_name, deviceInfo.getName());
        }else {
            holder.setText(R.id.monitor_name, "未知设备");
        }

        // The handler captures the position at bind time, so rows must be rebound after the list
        // changes for taps to report the right entry.
        holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(position, v);
            }
        });

    }

    public interface OnItemClickListener {
        void onClick(int position, View view);
    }


}
