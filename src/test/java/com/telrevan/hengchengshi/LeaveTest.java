package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.telrevan.hengchengshi.activity.LeaveActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.activity.RecordActivity;
import com.telrevan.hengchengshi.bean.result.LeaveResult;
import com.telrevan.hengchengshi.fragment.LeaveMessageFragment;
import com.telrevan.hengchengshi.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The attendance calendar and applying for leave (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @SuppressWarnings("unchecked")
    private static List<CalendarDay> marks(RecordActivity activity, String field) throws Exception {
        Field f = RecordActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (List<CalendarDay>) f.get(activity);
    }

    private static CalendarDay day(Calendar c) {
        return CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static CalendarDay thisMonth(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day(c);
    }

    /** Opens the picker from the row and confirms the time (the picker starts at now when time is null). */
    private static void pick(LeaveActivity activity, int row, Calendar time) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (time != null) {
            int[] ids = {R.id.np_year, R.id.np_month, R.id.np_day, R.id.np_hour, R.id.np_minute};
            int[] values = {time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                    time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
            for (int i = 0; i < ids.length; i++) {
                ((NumberPicker) dialog.findViewById(ids[i])).setValue(values[i]);
            }
        }
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    private static RecordActivity openRecord(String phone) {
        TestSupport.loginAs(phone);
        return Robolectric.buildActivity(RecordActivity.class).setup().get();
    }

    private static LeaveActivity openLeave(RecordActivity record) {
        record.findViewById(R.id.btn_leave).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        assertEquals(LeaveActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LeaveActivity.class, intent).setup().get();
    }

    @Test
    public void theCalendarMarksTheChildsDaysAndSwitchesChild() throws Exception {
        RecordActivity activity = openRecord("13800000001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_child).getVisibility());
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return marks(activity, "mAbsenceList").contains(thisMonth(3));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));

        activity.findViewById(R.id.tv_child).performClick();
        ListView children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lsvMore);
        assertEquals(2, children.getAdapter().getCount());
        children.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return marks(activity, "mAbsenceList").contains(thisMonth(5));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertFalse(marks(activity, "mAbsenceList").contains(thisMonth(3)));
    }

    @Test
    public void anAppliedLeaveShowsInTheMessageCentreAndOnTheCalendar() throws Exception {
        RecordActivity record = openRecord("13800000001");
        LeaveActivity leave = openLeave(record);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 2);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        pick(leave, R.id.rl_start_time, start);
        pick(leave, R.id.rl_end_time, end);
        ((EditText) leave.findViewById(R.id.leave_reason)).setText("发烧");
        leave.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestSupport.waitFor(leave::isFinishing));
        assertEquals("申请成功", TestSupport.lastToast());

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = MessageTest.list(messages, LeaveMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("小明", MessageTest.rowText(list, 0, R.id.name));
        assertEquals("审核中", MessageTest.rowText(list, 0, R.id.state));
        assertEquals("请假时间:" + com.telrevan.hengchengshi.util.DateUtils.formatDateTime(start.getTime(), "yyyy-MM-dd HH:mm"),
                MessageTest.rowText(list, 0, R.id.start_time));

        if (start.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            RecordActivity again = Robolectric.buildActivity(RecordActivity.class).setup().get();
            assertTrue(TestSupport.waitFor(() -> {
                try {
                    return marks(again, "mLeaveList").contains(day(start));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
        }
    }

    @Test
    public void theFormChecksShowTheirMessageAndSendNothing() throws Exception {
        LeaveActivity leave = openLeave(openRecord("13800000001"));
        leave.findViewById(R.id.btn_commit).performClick();
        assertEquals("开始时间不能为空", TestSupport.lastToast());

        pick(leave, R.id.rl_start_time, null);
        leave.findViewById(R.id.btn_commit).performClick();
        assertEquals("开始时间不能晚于当前时间", TestSupport.lastToast());

        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        pick(leave, R.id.rl_start_time, start);
        leave.findViewById(R.id.btn_commit).performClick();
        assertEquals("结束时间不能为空", TestSupport.lastToast());

        pick(leave, R.id.rl_end_time, null);
        leave.findViewById(R.id.btn_commit).performClick();
        assertEquals("结束时间不能早于开始时间", TestSupport.lastToast());

        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        pick(leave, R.id.rl_end_time, end);
        leave.findViewById(R.id.btn_commit).performClick();
        assertEquals("请假理由不能为空", TestSupport.lastToast());

        TestSupport.waitFor(() -> false == leave.isFinishing() && TestSupport.lastToast() != null);
        assertFalse(leave.isFinishing());
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(C.getCompletePath(C.Url.LEAVE_MESSAGE))
                .post(new FormBody.Builder().add("phone", "13800000001").add("isteacher", "0").build()).build()).execute()) {
            assertEquals(1, GsonUtil.GsonToBean(response.body().string(), LeaveResult.class).getData().size());
        }
    }
}
