/*
 * Draws the 27 index labels in equal bands stacked down the view, with the selected label
 * coloured, and maps touches to a band. Finger touches and setTouchIndex both set mTouchIndex, so
 * the highlight follows either the finger or the list. Only touches notify the listener, and only
 * when the band changes.
 */
package com.telrevan.hengchengshi.view.IM;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧字母索引条：A-Z和#，触摸某个字母时高亮并回调
 */
public class LetterView extends View {

    private static final String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no label is highlighted.
     */
    private int mTouchIndex = -1;
    private onWordsChangeListener listener;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 12 sp to pixels with scaledDensity, so the labels follow the user's font scale.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / WORDS.length;
        for (int i = 0; i < WORDS.length; i++) {
            mPaint.setColor(i == mTouchIndex ? Color.parseColor("#2A9CF0") : Color.GRAY);
            // Places the baseline so the glyphs are centred in their band. ascent is negative, so
            // subtracting half of (descent + ascent) moves the text down. With a height of 540,
            // each band is 20 px and band 2 is centred at 50.
            float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(WORDS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a height of 540, y = 115 gives 115 / 540 * 27 = 5.75, which truncates to 5,
                // so "F". A y slightly above the top truncates to 0 as well. Values at 27 or more
                // are rejected below.
                int index = (int) (event.getY() / getHeight() * WORDS.length);
                if (index >= 0 && index < WORDS.length && index != mTouchIndex) {
                    mTouchIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.wordsChange(WORDS[index]);
                    }
                }
                // Returns true for every action, so this view keeps the whole gesture.
                return true;
            default:
                return true;
        }
    }

    /**
     * 高亮某个字母（列表滚动时同步）
     */
    public void setTouchIndex(String word) {
        // A word that is not in WORDS leaves the current highlight unchanged.
        for (int i = 0; i < WORDS.length; i++) {
            if (WORDS[i].equals(word)) {
                if (mTouchIndex != i) {
                    mTouchIndex = i;
                    invalidate();
                }
                return;
            }
        }
    }

    public void setOnWordsChangeListener(onWordsChangeListener listener) {
        this.listener = listener;
    }

    public interface onWordsChangeListener {
        void wordsChange(String words);
    }
}
