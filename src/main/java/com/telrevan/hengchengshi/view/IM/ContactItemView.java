/*
 * Inflates a fixed row layout into itself and fills the row's icon and name from the
 * contactItemImage and contactItemName XML attributes. Callers then only toggle the unread badge,
 * which stays in the layout either way.
 */
package com.telrevan.hengchengshi.view.IM;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;

/**
 * 通讯录头部的一行：图标、名称和未读红点
 */
public class ContactItemView extends LinearLayout {

    private TextView unreadMsgView;

    public ContactItemView(Context context) {
        this(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.contact_item_view, this);
        ImageView avatar = (ImageView) findViewById(R.id.contact_item_avatar);
        TextView name = (TextView) findViewById(R.id.contact_item_name);
        unreadMsgView = (TextView) findViewById(R.id.contact_item_unread);

        // When the view is built from code, attrs is null. Both reads then return null, so the
        // layout's own icon is kept and the name is set empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactItemView);
        Drawable image = ta.getDrawable(R.styleable.ContactItemView_contactItemImage);
        String text = ta.getString(R.styleable.ContactItemView_contactItemName);
        // The drawable and string are already read out, so the TypedArray can be recycled before
        // they are used.
        ta.recycle();
        if (image != null) {
            avatar.setImageDrawable(image);
        }
        name.setText(text);
    }

    public void showUnreadMsgView() {
        unreadMsgView.setVisibility(View.VISIBLE);
    }

    public void hideUnreadMsgView() {
        // INVISIBLE keeps the badge's space, so the row does not shift when the badge is toggled.
        unreadMsgView.setVisibility(View.INVISIBLE);
    }
}
