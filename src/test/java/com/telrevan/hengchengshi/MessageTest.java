package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevan.hengchengshi.activity.AttendDetailActivity;
import com.telrevan.hengchengshi.activity.H5Activity;
import com.telrevan.hengchengshi.activity.LeaveDetailActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.activity.PictureDisplayActivity;
import com.telrevan.hengchengshi.fragment.AttendMessageFragment;
import com.telrevan.hengchengshi.fragment.LeaveMessageFragment;
import com.telrevan.hengchengshi.fragment.SystemMessageFragment;
import com.telrevan.hengchengshi.view.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The message centre: attendance, leave and system messages (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    static MessageActivity openMessages(String phone) {
        TestSupport.loginAs(phone);
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    static ListView list(MessageActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent clickRow(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aParentHasThreeTabsATeacherNoAttendanceTab() {
        MessageActivity parent = openMessages("13800000001");
        NoScrollViewPager pager = parent.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, parent.findViewById(R.id.attend_message).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        parent.findViewById(R.id.system_message).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, parent.findViewById(R.id.system_line).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.attend_line).getVisibility());

        MessageActivity teacher = openMessages("13900000001");
        assertEquals(View.GONE, teacher.findViewById(R.id.attend_message).getVisibility());
        assertEquals(1, ((NoScrollViewPager) teacher.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void attendanceOfAllChildrenOpensTheDetailAndItsPicture() {
        MessageActivity activity = openMessages("13800000001");
        ListView list = list(activity, AttendMessageFragment.class);
        // both children's cards reach the server
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("小红", rowText(list, 0, R.id.name));
        assertEquals("小明", rowText(list, 1, R.id.name));

        Intent detail = clickRow(activity, list, 1);
        assertEquals(AttendDetailActivity.class.getName(), detail.getComponent().getClassName());
        AttendDetailActivity screen = Robolectric.buildActivity(AttendDetailActivity.class, detail).setup().get();
        assertEquals("宝宝名称: 小明", ((TextView) screen.findViewById(R.id.baby_name)).getText().toString());
        assertEquals("宝宝状态: 签到成功", ((TextView) screen.findViewById(R.id.baby_state)).getText().toString());
        assertEquals("恒城实验幼儿园", ((TextView) screen.findViewById(R.id.school_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.sign_time)).getText().toString().startsWith("签到时间: 2025-12-"));

        screen.findViewById(R.id.icon).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureDisplayActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("picInfo").startsWith(TestSupport.backend().url().substring(0, 17)));
    }

    @Test
    public void aParentRevokesAPendingRequestOnlyOnce() {
        MessageActivity activity = openMessages("13800000001");
        ListView list = list(activity, LeaveMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("审核中", rowText(list, 0, R.id.state));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MessageActivity.LEAVE_REQUEST_CODE, request.requestCode);
        LeaveDetailActivity detail = Robolectric.buildActivity(LeaveDetailActivity.class, request.intent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_revoke).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_teacher).getVisibility());
        detail.findViewById(R.id.btn_revoke).performClick();
        assertTrue(TestSupport.waitFor(detail::isFinishing));
        assertEquals("撤销成功", TestSupport.lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(TestSupport.waitFor(() -> "已撤销".equals(rowText(list, 0, R.id.state))));

        // the same request again, now no longer pending: the server's message, the screen stays
        LeaveDetailActivity stale = Robolectric.buildActivity(LeaveDetailActivity.class, request.intent).setup().get();
        stale.findViewById(R.id.btn_revoke).performClick();
        assertTrue(TestSupport.waitFor(() -> "申请已处理，不能撤销".equals(TestSupport.lastToast())));
        assertTrue(!stale.isFinishing());
    }

    @Test
    public void aTeacherApprovesAndRefuses() {
        MessageActivity activity = openMessages("13900000001");
        ListView list = list(activity, LeaveMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        String[] expected = {"已拒绝", "已通过"};
        int[] button = {R.id.btn_refuse, R.id.btn_agree};
        String[] toast = {"申请已拒绝", "申请已同意"};
        for (int i = 0; i < 2; i++) {
            final int row = i;
            assertEquals("审核中", rowText(list, row, R.id.state));
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            LeaveDetailActivity detail = Robolectric.buildActivity(LeaveDetailActivity.class, request.intent).setup().get();
            assertEquals(View.GONE, detail.findViewById(R.id.btn_revoke).getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_teacher).getVisibility());
            detail.findViewById(button[i]).performClick();
            assertTrue(TestSupport.waitFor(detail::isFinishing));
            assertEquals(toast[i], TestSupport.lastToast());
            shadowOf(activity).receiveResult(request.intent, shadowOf(detail).getResultCode(), null);
            assertTrue(TestSupport.waitFor(() -> expected[row].equals(rowText(list, row, R.id.state))));
        }
    }

    @Test
    public void aSystemMessageOpensItsPage() throws Exception {
        MessageActivity activity = openMessages("13800000002");
        ListView list = list(activity, SystemMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("元旦放假通知", rowText(list, 0, R.id.title));

        Intent page = clickRow(activity, list, 0);
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("消息详情", page.getStringExtra("title"));
        String url = page.getStringExtra("url");
        assertEquals(C.Url.SERVICE_PATH + "/sysmsg/detail?sysmsg_id=2", url);
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.body().string().contains("元旦放假三天"));
        }
        Robolectric.buildActivity(H5Activity.class, page).setup();
    }
}
