/*
 * Binds FriendHandle rows for a RecyclerView selection list, showing each nick, a check icon and
 * an avatar. Tapping a row flips its checked flag, swaps the check image in place and reports the
 * row index and new state to a CheckItemListener. The row whose username matches the stored userId
 * cannot be toggled; UnavailableUser sets that id and should be called before the user starts
 * tapping. The avatar comes from a URL, a numeric resource id or a local file path, with a default
 * image when the string is empty.
 */
package com.telrevan.hengchengshi.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.adapter.BaseRecyclerAdapter;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.bean.FriendHandle;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AddFriendAdapter extends BaseRecyclerAdapter {

    /**
     * Id of the user whose row stays locked; keeps its initial value until UnavailableUser
     * receives a non-empty id.
     */
    private String userId = "";

    public AddFriendAdapter(RecyclerView recyclerView, List lists, int itemLayoutId) {
        super(recyclerView, lists, itemLayoutId);
    }

    public CheckItemListener getCheckItemListener() {
        return checkItemListener;
    }

    public void setCheckItemListener(CheckItemListener checkItemListener) {
        this.checkItemListener = checkItemListener;
    }

    /**
     * 选中某一项
     */
    public interface CheckItemListener {
        void onItemCheck(int item, boolean checked);
    }

    private CheckItemListener checkItemListener;

    @Override
    public void bindConvert(RecyclerViewHolder helper, int position, Object o, boolean isScrolling) {
        final FriendHandle friendHandle = (FriendHandle) lists.get(position);
        // Position is copied into a final local so the click listener below can report it.
        final int index = position;
        helper.setText(R.id.tv_name, friendHandle.getNick());
        final ImageView iv_check = (ImageView) helper.getView(R.id.iv_check);
        if (friendHandle.isChecked()) {
            iv_check.setImageResource(R.drawable.sel);
        } else {
            iv_check.setImageResource(R.drawable.shape);
        }

        // The listener is set again on every bind because holders are reused, so each closure
        // refers to the item currently shown.
        helper.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 本人不可切换选中状态
                if (!TextUtils.equals(userId, friendHandle.getUsername())) {
                    // The image is swapped directly rather than rebinding the row, then the flag
                    // is flipped; e.g. an unchecked item shows sel, becomes checked and the
                    // listener gets (index, true).
                    if (friendHandle.isChecked()) {
                        iv_check.setImageResource(R.drawable.shape);
                    } else {
                        iv_check.setImageResource(R.drawable.sel);
                    }
                    friendHandle.setChecked(!friendHandle.isChecked());
                    // Expects a listener to have been set through setCheckItemListener before any
                    // row is tapped.
                    checkItemListener.onItemCheck(index, friendHandle.isChecked());
                }

            }
        });

        String image = friendHandle.getImageurl();
        if (!TextUtils.isEmpty(image)) {
            // indexOf matches the scheme anywhere in the string, not only as a prefix.
            if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(cxt)
                        .load(image)
                        .placeholder(R.drawable.baby_icon)
                        .centerInside()
                        .resize(200, 200)
                        .into(((ImageView) helper.getView(R.id.user_icon)));
            } else if (RegexpUtils.isNumber(image)) {
                // A string that RegexpUtils.isNumber accepts is parsed to an int and loaded as a
                // drawable resource id.
                Picasso.with(cxt)
                        .load(Integer.parseInt(image))
                        .placeholder(R.drawable.baby_icon)
                        .centerInside()
                        .resize(200, 200)
                        .into(((ImageView) helper.getView(R.id.user_icon)));
            } else {
                // Any other non-empty string is treated as a path on local storage.
                Picasso.with(cxt)
                        .load(new File(image))
                        .placeholder(R.drawable.baby_icon)
                        .centerInside()
                        .resize(200, 200)
                        .into(((ImageView) helper.getView(R.id.user_icon)));
            }

        } else {
            helper.setBitmapImage(R.id.user_icon, R.drawable.baby_icon);
        }

    }


    /**
     * 无法勾选本人
     */
    public void UnavailableUser(String userId) {
        // Null or empty ids are ignored, so an earlier id stays in effect.
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
    }
}
