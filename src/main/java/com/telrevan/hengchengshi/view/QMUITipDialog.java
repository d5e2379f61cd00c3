/*
 * A dialog whose Builder lays out its content in code. create() stacks an optional spinner above
 * optional white text inside a dark, rounded, padded box and sets that box as the dialog's
 * content. Touching outside the dialog does not close it.
 */
package com.telrevan.hengchengshi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;

/**
 * 提示框：加载中图标加提示文字
 */
public class QMUITipDialog extends Dialog {
    public static final int ICON_TYPE_NOTHING = 0;
    /**
     * Only ICON_TYPE_LOADING adds a spinner. Any other value behaves like ICON_TYPE_NOTHING.
     */
    public static final int ICON_TYPE_LOADING = 1;

    public QMUITipDialog(Context context) {
        super(context, R.style.customDialog);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context mContext;
        private int mIconType = ICON_TYPE_NOTHING;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            // Each create() call builds a new dialog and new views, so one Builder can produce
            // several dialogs.
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            // Converts 20 dp to pixels. At density 2 this gives 40 px of padding and a corner
            // radius of 20 px.
            int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC000000);
            background.setCornerRadius(padding / 2f);
            content.setBackground(background);
            if (mIconType == ICON_TYPE_LOADING) {
                content.addView(new ProgressBar(mContext));
            }
            // A null or empty tip adds no text. With no icon and no text, the dialog shows only
            // the padded box.
            if (mTipWord != null && mTipWord.length() > 0) {
                TextView tip = new TextView(mContext);
                tip.setTextColor(Color.WHITE);
                tip.setText(mTipWord);
                content.addView(tip);
            }
            dialog.setContentView(content);
            return dialog;
        }
    }
}
