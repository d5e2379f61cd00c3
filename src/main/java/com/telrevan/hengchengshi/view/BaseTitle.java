/*
 * Builds a reusable title bar by inflating the base_title layout into this RelativeLayout and
 * filling its center and right labels from the BaseTitle XML attributes. The back button, title
 * and right views stay in public fields. Chained setters change the labels or attach a back-click
 * callback after construction.
 */
package com.telrevan.hengchengshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;

public class BaseTitle extends RelativeLayout {
    public TextView mRight, mTitle;
    public ImageButton mBack;

    public BaseTitle(Context context) {
        this(context, null);
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent so it can be added below with explicit full-width, wrap-height
        // parameters.
        View view = View.inflate(context, R.layout.base_title, null);

        mBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mRight = (TextView) view.findViewById(R.id.tv_right);

        // When an attribute is absent, getString returns null and the isEmpty checks below keep
        // the layout's own text.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitle);
        if (typedArray != null) {
            String titleText = typedArray.getString(R.styleable.BaseTitle_center_text);
            String rightText = typedArray.getString(R.styleable.BaseTitle_right_text);

            if (!TextUtils.isEmpty(titleText)) {
                mTitle.setText(titleText);
            }

            if (!TextUtils.isEmpty(rightText)) {
                mRight.setText(rightText);
            }

            typedArray.recycle();
        }

        addView(view, layoutParams);
    }

    /**
     * Each setter returns this, so calls chain, as in setTitleText(title).setRightText(label).
     */
    public BaseTitle setTitleText(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
        return this;
    }

    public BaseTitle setRightText(String right) {
        if (mRight != null) {
            mRight.setText(right);
        }
        return this;
    }

    /**
     * Wraps the CallBack in a click listener that calls its onClick on each tap of the back
     * button, replacing any listener set before.
     */
    public BaseTitle setOnBackClickListener(final CallBack listener) {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
        return this;
    }

    public interface CallBack {
        public void onClick();
    }
}
