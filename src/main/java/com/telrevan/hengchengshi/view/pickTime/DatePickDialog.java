/*
 * Fills five NumberPickers from its layout in onCreate, each starting at the current time, with
 * this dialog as their change listener. Changing the year or month resizes the day range to fit
 * that month. Every change reports the composed Date to the change listener. Sure dismisses the
 * dialog and then reports the same Date to the sure listener. The year limit is read only in
 * onCreate, so it must be set before the dialog is first shown.
 */
package com.telrevan.hengchengshi.view.pickTime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.view.pickTime.bean.DateType;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框: year, month, day, hour and minute wheels starting at now; the years offered
 * run from this year for the year limit. Sure hands the picked time to the OnSureLisener.
 */
public class DatePickDialog extends Dialog implements NumberPicker.OnValueChangeListener {
    /**
     * Number of years offered, counting the current one. The default of 10 allows this year
     * through nine years later.
     */
    private int mYearLimit = 10;
    private DateType mType = DateType.TYPE_YMDHM;
    private OnChangeLisener mOnChangeLisener;
    private OnSureLisener mOnSureLisener;
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

    public DatePickDialog(Context context) {
        super(context, R.style.customDialog);
    }

    public void setYearLimt(int yearLimit) {
        mYearLimit = yearLimit;
    }

    public void setType(DateType type) {
        mType = type;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        mOnChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        mOnSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_pick);
        Calendar now = Calendar.getInstance();
        // The range is this year through this year + mYearLimit - 1. A limit of 1 allows only the
        // current year.
        mYear = initPicker(R.id.np_year, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + mYearLimit - 1,
                now.get(Calendar.YEAR));
        mMonth = initPicker(R.id.np_month, 1, 12, now.get(Calendar.MONTH) + 1);
        // The first day range fits the current month. onValueChange resizes it later.
        mDay = initPicker(R.id.np_day, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        mHour = initPicker(R.id.np_hour, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        mMinute = initPicker(R.id.np_minute, 0, 59, now.get(Calendar.MINUTE));
        if (mType != DateType.TYPE_YMDHM) {
            mHour.setVisibility(View.GONE);
            mMinute.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the listener can show another dialog.
                dismiss();
                if (mOnSureLisener != null) {
                    mOnSureLisener.onSure(getSelectDate());
                }
            }
        });
    }

    /**
     * Sets the range before the value. NumberPicker clamps the value to the range that is current
     * at the moment it is set.
     */
    private NumberPicker initPicker(int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == mYear || picker == mMonth) {
            Calendar month = Calendar.getInstance();
            // Clearing the calendar and using day 1 makes getActualMaximum depend only on the
            // chosen year and month, not on today's day. A leap-year February gives 29.
            month.clear();
            month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
            // NumberPicker clamps a day that is now too large. For example, day 31 becomes 30 when
            // switching to April.
            mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        if (mOnChangeLisener != null) {
            mOnChangeLisener.onChanged(getSelectDate());
        }
    }

    /**
     * 当前选中的时间
     */
    private Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the Date holds only the picked fields.
        calendar.clear();
        // Calendar months run from 0, while the month picker shows 1 to 12, hence the -1.
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
        if (mType == DateType.TYPE_YMDHM) {
            calendar.set(Calendar.HOUR_OF_DAY, mHour.getValue());
            calendar.set(Calendar.MINUTE, mMinute.getValue());
        }
        return calendar.getTime();
    }
}
