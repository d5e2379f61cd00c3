/*
 * Lays out a row by inflating user_item into this RelativeLayout and filling its icon and text
 * from the UserItem XML attributes item_icon and item_value. No setters exist, so the content is
 * fixed once construction has read the attributes.
 */
package com.telrevan.hengchengshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;

public class UserItem extends RelativeLayout {
    private ImageView mIcon;
    private TextView mDescription;

    public UserItem(Context context) {
        this(context, null);
    }

    public UserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Full width and wrapped height, so the row stretches across its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(context, R.layout.user_item, null);

        mIcon = (ImageView) view.findViewById(R.id.icon);
        mDescription = (TextView) view.findViewById(R.id.description);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserItem);
        if (typedArray != null) {
            // getDrawable returns null when item_icon is not set, and then the layout's own image
            // is kept.
            Drawable bitmap = typedArray.getDrawable(R.styleable.UserItem_item_icon);
            String description = typedArray.getString(R.styleable.UserItem_item_value);

            if (bitmap != null) {
                mIcon.setImageDrawable(bitmap);
            }

            if (!TextUtils.isEmpty(description)) {
                mDescription.setText(description);
            }
            // Recycled only after both values are read, since the array must not be used once
            // recycled.
            typedArray.recycle();
        }

        addView(view, layoutParams);
    }

}
