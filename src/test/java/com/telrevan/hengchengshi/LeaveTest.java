/*
 * Checks the attendance calendar in RecordActivity and the leave form in LeaveActivity. marked
 * reads the calendar's private leave and absence lists by reflection, pick drives the date-time
 * dialog that a form row opens, and commit taps submit and returns the latest toast, so a test can
 * step through each validation message in turn. openLeave reaches the form the way a user does,
 * through the calendar's leave button and the intent it starts. The tests cover switching child, a
 * failed fetch, an application that then shows in the message centre, and accounts whose leave
 * button opens nothing.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.telrevan.hengchengshi.activity.LeaveActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.activity.RecordActivity;
import com.telrevan.hengchengshi.bean.User;
import com.telrevan.hengchengshi.fragment.LeaveMessageFragment;
import com.telrevan.hengchengshi.global.MyApplication;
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

/** The attendance calendar and applying for leave. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /** Whether the calendar marks the day (of this month when c is null) in its leave or absence list. */
    private static boolean marked(RecordActivity activity, String list, Calendar c, int dayOfMonth) {
        // With c null, the day is taken in the current month and year; the time fields of now are
        // kept, but only year, month and day are compared below.
        if (c == null) {
            c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        try {
            // The field is looked up by the name passed in, so renaming mLeaveList or mAbsenceList
            // in RecordActivity fails here with an AssertionError at run time, not at compile
            // time.
            Field f = RecordActivity.class.getDeclaredField(list);
            f.setAccessible(true);
            // CalendarDay.from is given Calendar's zero-based month, e.g. the fifth of a March
            // becomes from(year, 2, 5); contains relies on CalendarDay equality.
            return ((List<?>) f.get(activity)).contains(CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the picker from the row and confirms the time (the picker's own start, now, when time is null). */
    private static void pick(LeaveActivity activity, int row, Calendar time) {
        activity.findViewById(row).performClick();
        // The row click's dialog is taken as the latest one shown, so rows must be picked one at a
        // time.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ids and fields are parallel arrays: picker ids[i] is set from calendar field fields[i].
        int[] ids = {R.id.np_year, R.id.np_month, R.id.np_day, R.id.np_hour, R.id.np_minute};
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        // The month picker is set to the Calendar month plus one, as added at index 1; with time
        // null the loop never runs and the dialog's starting values are confirmed.
        for (int i = 0; time != null && i < ids.length; i++) {
            ((NumberPicker) dialog.findViewById(ids[i])).setValue(time.get(fields[i]) + (i == 1 ? 1 : 0));
        }
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    private static Calendar fromNow(int field, int amount) {
        Calendar c = Calendar.getInstance();
        // add carries over field boundaries, e.g. 62 minutes ahead moves into the next hour, and a
        // day ahead may cross into the next month.
        c.add(field, amount);
        return c;
    }

    private static LeaveActivity openLeave() {
        TestSupport.loginAs("13800000001");
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.btn_leave).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        assertEquals(LeaveActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LeaveActivity.class, intent).setup().get();
    }

    private static String commit(LeaveActivity activity) {
        activity.findViewById(R.id.btn_commit).performClick();
        // Whatever toast was shown last is returned, so a click that shows no toast would return
        // an earlier one.
        return TestSupport.lastToast();
    }

    @Test
    public void theCalendarMarksTheChildsDaysAndSwitchesChild() {
        TestSupport.loginAs("13800000001");
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // For the first child, day 3 of this month is in the absence list.
        assertTrue(TestSupport.waitFor(() -> marked(activity, "mAbsenceList", null, 3)));

        activity.findViewById(R.id.tv_child).performClick();
        ListView children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lsvMore);
        assertEquals(2, children.getAdapter().getCount());
        // Selecting the second of the two children reloads the calendar; day 5 marked and day 3
        // cleared show the old list is replaced, not added to.
        children.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> marked(activity, "mAbsenceList", null, 5)));
        assertFalse(marked(activity, "mAbsenceList", null, 3));

        // a failed request for the next child leaves only today's mark, not the last child's
        C.Url.SERVICE_PATH += "/gone";
        activity.findViewById(R.id.tv_child).performClick();
        children.performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitFor(() -> "服务器错误:404".equals(TestSupport.lastToast())));
        try {
            Field decorators = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
            decorators.setAccessible(true);
            // After the failed request the calendar holds a single decorator.
            assertEquals(1, ((List<?>) decorators.get(activity.findViewById(R.id.calendarView))).size());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anAppliedLeaveShowsInTheMessageCentreAndOnTheCalendar() {
        LeaveActivity leave = openLeave();
        // The start lies two minutes ahead so it is not yet past when commit checks it; the end is
        // an hour after it.
        Calendar start = fromNow(Calendar.MINUTE, 2);
        pick(leave, R.id.rl_start_time, start);
        pick(leave, R.id.rl_end_time, fromNow(Calendar.MINUTE, 62));
        ((EditText) leave.findViewById(R.id.leave_reason)).setText("发烧");
        commit(leave);
        // The form finishes itself on success, and the toast is read once it has.
        assertTrue(TestSupport.waitFor(leave::isFinishing));
        assertEquals("申请成功", TestSupport.lastToast());

        ListView list = MessageTest.list(Robolectric.buildActivity(MessageActivity.class).setup().get(), LeaveMessageFragment.class);
        // The message list then holds two rows, with the new, still pending application at row 0.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("小明", MessageTest.rowText(list, 0, R.id.name));
        assertEquals("审核中", MessageTest.rowText(list, 0, R.id.state));

        // the calendar shows this month only
        if (start.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
            // start is passed as the Calendar, so the dayOfMonth argument of 0 is never used.
            assertTrue(TestSupport.waitFor(() -> marked(record, "mLeaveList", start, 0)));
        }
    }

    @Test
    public void theFormChecksShowTheirMessageAndSendNothing() {
        LeaveActivity leave = openLeave();
        assertEquals("开始时间不能为空", commit(leave));
        // Confirming the dialog's starting value gives a start the second check rejects; a start a
        // day ahead then passes.
        pick(leave, R.id.rl_start_time, null);
        assertEquals("开始时间不能晚于当前时间", commit(leave));
        pick(leave, R.id.rl_start_time, fromNow(Calendar.DAY_OF_MONTH, 1));
        assertEquals("结束时间不能为空", commit(leave));
        // An end confirmed at the dialog's starting value lies before the start a day ahead, so
        // the end-before-start check fires.
        pick(leave, R.id.rl_end_time, null);
        assertEquals("结束时间不能早于开始时间", commit(leave));
        pick(leave, R.id.rl_end_time, fromNow(Calendar.DAY_OF_MONTH, 2));
        assertEquals("请假理由不能为空", commit(leave));

        // The wait's result is ignored: it leaves time for any request to finish the activity, and
        // the form still being open shows that the failed check sent nothing.
        TestSupport.waitFor(() -> leave.isFinishing());
        assertFalse(leave.isFinishing());
        assertEquals("请假理由不能为空", TestSupport.lastToast());
    }

    @Test
    public void aTeacherOrAUserWithoutChildrenOpensTheCalendar() {
        // For this teacher account the leave button starts no activity.
        TestSupport.loginAs("13900000001");
        RecordActivity teacher = Robolectric.buildActivity(RecordActivity.class).setup().get();
        teacher.findViewById(R.id.btn_leave).performClick();
        assertNull(shadowOf(teacher).getNextStartedActivity());

        // MyApplication.user is set directly from JSON with isteacher 0 and no children, bypassing
        // loginAs; the leave button starts nothing for it either.
        MyApplication.user = GsonUtil.GsonToBean("{\"phone\":\"13800000001\",\"isteacher\":0,\"schoolId\":1}", User.class);
        RecordActivity childless = Robolectric.buildActivity(RecordActivity.class).setup().get();
        childless.findViewById(R.id.btn_leave).performClick();
        assertNull(shadowOf(childless).getNextStartedActivity());
    }
}
