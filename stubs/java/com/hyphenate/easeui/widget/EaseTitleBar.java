// Stand-in for the EaseUI kit's title bar: a back button, the title and a right-hand button.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out a blue bar of three white text views: a back label, a centred title that takes the free
 * width, and a right-hand label that stays hidden until setRightLayoutClickListener gives it text
 * and a listener.
 */
public class EaseTitleBar extends LinearLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public EaseTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x3F, 0x9B, 0xE8));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        leftView = text(context, "返回");
        titleView = text(context, "");
        titleView.setGravity(Gravity.CENTER);
        rightView = text(context, "");
        rightView.setVisibility(GONE);
        addView(leftView);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightView);
    }

    private static TextView text(Context context, String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setTextSize(17);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /** Shows the right-hand button with the given text and listener. */
    public void setRightLayoutClickListener(String text, OnClickListener listener) {
        rightView.setText(text);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(listener);
    }

    public TextView getRightView() {
        return rightView;
    }
}
