/*
 * Shows one child's attendance for the current month as marks on a calendar. initData first calls
 * initChildInfo, which picks the first child and builds the child-picker popup. It then limits the
 * calendar to this month and, once a child is chosen, calls loadAttendInfo, which posts the child's
 * card number and rebuilds the decorators from the reply. Picking another child in the popup replaces
 * mCurrentChildren and reloads the marks. mLeaveList and mAbsenceList are filled by the request
 * callback and copied into new EventDecorators on each reload.
 */
package com.telrevan.hengchengshi.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.AttendInfo;
import com.telrevan.hengchengshi.bean.Children;
import com.telrevan.hengchengshi.bean.result.AttendInfoResult;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.ListViewAdaptWidth;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class RecordActivity extends BaseActivity implements OnDateSelectedListener, View.OnClickListener {
    //请假记录
    MaterialCalendarView mcv;
    private TextView mChildName;
    private ImageView mChildSelected;
    /**
     * A single instance that is added again after every removeDecorators call, so today's
     * highlight survives each reload.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    Drawable mDayDrawable;
    private Children mCurrentChildren;

    //弹窗显示
    private PopupWindow mPopupWindow;
    private ListViewAdaptWidth mPopupList;
    private List<String> mPopuDatas;
    /**
     * Its year and month are also used to build every marked day, so all marks fall in the current
     * month.
     */
    private CalendarDay mToday;

    /**
     * Both lists are cleared and refilled on every successful reply with status 0.
     */
    private ArrayList<CalendarDay> mLeaveList=new ArrayList<>();
    private ArrayList<CalendarDay> mAbsenceList=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
    }

    @Override
    public void initViews() {
        mcv = (MaterialCalendarView) findViewById(R.id.calendarView);
        mChildName = (TextView) findViewById(R.id.tv_child);
        mChildSelected= (ImageView) findViewById(R.id.iv_child);

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_leave).setOnClickListener(this);
        mChildName.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must run before loadAttendInfo at the end of this method, because that request reads
        // mCurrentChildren's card; with no child chosen (a teacher, or no children) nothing is
        // loaded until one is picked.
        initChildInfo();
        mToday= CalendarDay.today();
        // 日历显示
        mcv.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        mcv.setSelectedDate(new Date());
        // Taps do not change the selection; onDateSelected is empty.
        mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        // The range runs from day 1 to the last day of the current month. This library's months
        // are zero-based, so +1 gives the 1–12 value that getMonthCount expects. For example,
        // February of a leap year has getMonth() = 1, and getMonthCount(year, 2) returns 29, so
        // the range is days 1 to 29.
        mcv.state().edit().setFirstDayOfWeek(Calendar.MONDAY).setMinimumDate(CalendarDay.from(mToday.getYear(), mToday.getMonth(), 1))
                .setMaximumDate(CalendarDay.from(mToday.getYear(), mToday.getMonth(), getMonthCount(mToday.getYear(), mToday.getMonth() + 1)))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        mcv.setHeaderTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_Header);
        mcv.setDateTextAppearance(R.style.CustomTextAppearance);
        mcv.setWeekDayTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_WeekDay);

        // The title shows the year and the month in the "yyyy年MM月" pattern instead of the default
        // header text.
        mcv.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                return DateUtils.formatDateTime(day.getDate(),"yyyy年MM月");
            }
        });
        mcv.setOnDateChangedListener(this);

        mcv.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            }
        });
        // At first only today is decorated; leave and absence marks are added once the reply
        // arrives.
        mcv.addDecorators(oneDayDecorator);
        if (mCurrentChildren != null) {
            loadAttendInfo();
        }
    }

    private void initChildInfo() {
        // The picker is set up only when getIsteacher() is 0 and the child list is not null. With
        // two or more children the first is chosen and the name stays tappable. With exactly one
        // child the name and arrow are hidden. With none, a toast is shown.
        if (mApplication.user.getIsteacher()==0&&mApplication.user.getData()!=null) {
            if (mApplication.user.getData().size()>1){
                changeChildInfo(mApplication.user.getData().get(0),false);
            }
            else if (mApplication.user.getData().size()>0) {
                changeChildInfo(mApplication.user.getData().get(0),true);
            }else {
                mToast.showToast("获取孩子信息失败");
            }
        }
        // Popup entries follow the order of user.getData(), so a popup position is also an index
        // into that list.
        mPopuDatas = new ArrayList<>();
        if (mApplication.user.getData() != null) {
            for (Children children : mApplication.user.getData()) {
                mPopuDatas.add(children.getNick());
            }
        }
        initPopupWindow();
    }

    private void loadAttendInfo() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The current child's card is sent as "cno"; the server replies with that child's
        // attendance dates.
        params.put("cno", mCurrentChildren.getCard());
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/attence/datelist"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                AttendInfoResult attendInfoResult = GsonUtil.GsonToBean(result, AttendInfoResult.class);
                // A status of 0 means success; any other status shows the server's message.
                if (attendInfoResult.getStatus() == 0) {
                    mLeaveList.clear();
                    mAbsenceList.clear();
                    if (attendInfoResult.getData()!=null&&attendInfoResult.getData().size()>0){
                        for (AttendInfo attendInfo : attendInfoResult.getData()) {
                            // Only split[2], the day part of a year-month-day string, is used. For
                            // example "07" becomes 7, and the year and month come from mToday.
                            String[] split = attendInfo.getDate().split("-");
                            // 状态2为请假，1和3为缺勤
                            if (attendInfo.getState() == 2) {
                                // State 2 goes to the leave list and states 1 and 3 go to the
                                // absence list. Any other state is not marked.
                                mLeaveList.add(CalendarDay.from(mToday.getYear(),mToday.getMonth(),Integer.valueOf(split[2])));
                            } else if (attendInfo.getState() == 1||attendInfo.getState() == 3){
                                mAbsenceList.add(CalendarDay.from(mToday.getYear(),mToday.getMonth(),Integer.valueOf(split[2])));
                            }
                        }

                        // 清除上一个孩子的标记
                        mcv.removeDecorators();
                        // removeDecorators drops today's decorator too, so it is added back first.
                        mcv.addDecorators(oneDayDecorator);
                        // Leave days get red_big_shape and absence days get green_big_shape, each
                        // with white text.
                        mcv.addDecorators(new EventDecorator(getResources().getDrawable(R.drawable.red_big_shape),mLeaveList),
                                new EventDecorator(getResources().getDrawable(R.drawable.green_big_shape),mAbsenceList));
                    }else {
                        // An empty reply still clears the previous child's marks and keeps only
                        // today's highlight.
                        mcv.removeDecorators();
                        mcv.addDecorators(oneDayDecorator);
                    }
                } else {
                    mToast.showToast(attendInfoResult.getMsg());
                    mcv.removeDecorators();
                    mcv.addDecorators(oneDayDecorator);
                }
            }


            // On failure the error is shown, and the previous child's marks are cleared as for an
            // empty reply.
            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
                mcv.removeDecorators();
                mcv.addDecorators(oneDayDecorator);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 获取某个月的天数
     */
    private int getMonthCount(int year, int month) {
        // Expects a month from 1 to 12; any other value falls through to default and returns 0.
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            // February's length depends on isLeapYear.
            case 2:

                if (isLeapYear(year)) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            default:
                break;
        }
        return day;
    }

    /**
     * 判断当前年份是否为闰年
     */

    public boolean isLeapYear(int year) {
        // && binds tighter than ||, so a year is a leap year if it divides by 400, or if it
        // divides by 4 but not by 100. For example, 1900 gives false and 2000 gives true.
        return ((year % 400 == 0) || (year % 100 != 0) && (year % 4 == 0));
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
    }


    @Override
    public void onClick(View v) {
        // The three clickable views registered in initViews are told apart by their id.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_child:
                if (mPopupWindow != null) {
                    // The popup opens as a drop-down directly under the child's name.
                    mPopupWindow.showAsDropDown(mChildName,0,0);
                }
                break;
            case R.id.btn_leave:
                // With no child chosen there is nobody to ask leave for.
                if (mCurrentChildren == null) {
                    mToast.showToast("获取孩子信息失败");
                    break;
                }
                Intent intent=new Intent(this,LeaveActivity.class);
                // LeaveActivity receives the child that is currently shown.
                intent.putExtra("childInfo", mCurrentChildren);
                startActivity(intent);
                break;
        }
    }

    /**
     * 更改孩子信息
     *
     * @param child 孩子信息
     * @param isSingle 是否只有一个孩子
     */

    public void changeChildInfo(Children child,boolean isSingle) {
        // With only one child there is nothing to choose, so the name and the picker arrow are
        // hidden.
        if (isSingle){
            mChildName.setVisibility(View.GONE);
            mChildSelected.setVisibility(View.GONE);
        }else {
            mChildName.setVisibility(View.VISIBLE);
            mChildSelected.setVisibility(View.VISIBLE);
        }

        mChildName.setText(child.getNick());
        // This is the child that later loadAttendInfo calls and the leave button use.
        mCurrentChildren = child;
    }

    /**
     * 初始化PopupWindow
     */
    public void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow, null);
        // Focusable popup with a background drawable and outside touch enabled, so a tap outside
        // it dismisses it.
        mPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupList = (ListViewAdaptWidth) contentView.findViewById(R.id.lsvMore);
        mPopupList.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, mPopuDatas));
        mPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChildName.setText(mPopuDatas.get(position));
                // The position indexes user.getData() directly, which works because mPopuDatas was
                // built in the same order.
                changeChildInfo(mApplication.user.getData().get(position),false);
                // Runs after changeChildInfo so that the request sends the newly chosen child's
                // card.
                loadAttendInfo();
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * Decorate several days with a background drawable and white text
     */
    public class EventDecorator implements DayViewDecorator {

        private Drawable drawable;
        private HashSet<CalendarDay> dates;

        public EventDecorator(Drawable drawable, Collection<CalendarDay> dates) {
            this.drawable = drawable;
            // Copies the dates into a HashSet, so shouldDecorate is a set lookup and later clear()
            // calls on mLeaveList or mAbsenceList do not change this decorator.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Applied only to the days that shouldDecorate accepted.
            view.setSelectionDrawable(drawable);
            view.addSpan(new ForegroundColorSpan(Color.WHITE));
        }
    }

    /**
     * Highlight Saturdays and Sundays
     */
    public class HighlightWeekendsDecorator implements DayViewDecorator {

        /**
         * One Calendar is reused; shouldDecorate overwrites it through copyTo on every call.
         */
        private final Calendar calendar = Calendar.getInstance();
        private final int color = Color.parseColor("#00ff00");
        private final Drawable highlightDrawable = new ColorDrawable(color);

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            day.copyTo(calendar);
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(highlightDrawable);
        }
    }

    /**
     * Decorate a day with the current-day drawable and black text
     */
    public class OneDayDecorator implements DayViewDecorator {

        /**
         * Set to the day the decorator was created and changed only by setDate.
         */
        private CalendarDay date = CalendarDay.today();

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return date != null && day.equals(date);
        }

        @Override
        public void decorate(DayViewFacade view) {
             // Loads the drawable again on each decorate call and keeps the latest one in the
             // activity's mDayDrawable field.
             mDayDrawable = getResources().getDrawable(R.drawable.calendar_current);
            view.setSelectionDrawable(mDayDrawable);
            view.addSpan(new ForegroundColorSpan(Color.BLACK));
        }

        /**
         * We're changing the internals, so make sure to call {@link MaterialCalendarView#invalidateDecorators()}
         */
        public void setDate(Date date) {
            this.date = CalendarDay.from(date);
        }
    }



    /**
     * 设置自定义日历背景
     *
     */
    public class MySelectorDecorator implements DayViewDecorator {
        private final Drawable drawable;
        private final Calendar calendar;

        public MySelectorDecorator(Activity context, Calendar calendar) {
            drawable = context.getResources().getDrawable(R.drawable.user_head_bg);
            this.calendar = calendar;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {

            // Matches only the day that falls on the same date as the Calendar given to the
            // constructor.
            return DateUtils.isSameDay(day.getCalendar(), calendar);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setSelectionDrawable(drawable);
        }
    }
}
