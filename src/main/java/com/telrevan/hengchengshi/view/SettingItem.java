/*
 * Lays out a settings row by inflating setting_item into this RelativeLayout. It shows a title and
 * a value text, taken from the SettingItem XML attributes item_title and item_value. After
 * construction, only the value can change, through setDescription.
 */
package com.telrevan.hengchengshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;

public class SettingItem extends RelativeLayout {
    private TextView mTitle, mDescription;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so only the attributes in attrs style this
        // view.
        super(context, attrs, 0);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(context, R.layout.setting_item, null);

        mTitle = (TextView) view.findViewById(R.id.title);
        mDescription = (TextView) view.findViewById(R.id.description);

        // Missing attributes give null strings, which the isEmpty checks skip so the layout's own
        // text shows.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItem);
        if (typedArray != null) {
            String leftText = typedArray.getString(R.styleable.SettingItem_item_title);
            String description = typedArray.getString(R.styleable.SettingItem_item_value);

            if (!TextUtils.isEmpty(leftText)) {
                mTitle.setText(leftText);
            }

            if (!TextUtils.isEmpty(description)) {
                mDescription.setText(description);
            }

            typedArray.recycle();
        }
        addView(view, layoutParams);
    }

    /**
     * Null or empty values are ignored, so the previous description stays and this method cannot
     * clear the text.
     */
    public void setDescription(String description){
        if(!TextUtils.isEmpty(description)){
            mDescription.setText(description);
        }
    }
}
