/*
 * Tests the message centre's three tabs and the screens their rows open, plus the attendance
 * detail and the picture screen it leads to. The helpers openMessages, list, rowText and clickRow
 * are package-visible and reused by LeaveTest and MailTest; list finds a tab's ListView by
 * fragment type among the fragments the activity's manager holds. decide drives a leave decision
 * end to end: it starts the detail for a result, taps a button, waits for the detail to finish and
 * feeds its result code back into MessageActivity, so the list can refresh. Picture checks rely on
 * Picasso putting a BitmapDrawable into the ImageView once a picture loads.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevan.hengchengshi.activity.AttendDetailActivity;
import com.telrevan.hengchengshi.activity.H5Activity;
import com.telrevan.hengchengshi.activity.LeaveDetailActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.activity.PictureDisplayActivity;
import com.telrevan.hengchengshi.adapter.AttendAdapter;
import com.telrevan.hengchengshi.adapter.LeaveAdapter;
import com.telrevan.hengchengshi.bean.Attend;
import com.telrevan.hengchengshi.bean.Leave;
import com.telrevan.hengchengshi.fragment.AttendMessageFragment;
import com.telrevan.hengchengshi.fragment.LeaveMessageFragment;
import com.telrevan.hengchengshi.fragment.SystemMessageFragment;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The message centre: attendance, leave and system messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    static MessageActivity openMessages(String phone) {
        TestSupport.loginAs(phone);
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    /**
     * An AssertionError naming the tab is thrown when no fragment of that type is held; the
     * fragment's view must already exist.
     */
    static ListView list(MessageActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError(tab.getSimpleName());
    }

    static String rowText(ListView list, int position, int id) {
        // A fresh row view is built from the adapter on each call rather than read off the screen,
        // so it reflects the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static Intent clickRow(Activity activity, ListView list, int position) {
        // The built row view is passed so click listeners get a real view; the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens row `row` of the leave list, taps `button` on the detail and hands the result back to the list. */
    private static LeaveDetailActivity decide(MessageActivity activity, ListView list, int row, int button, String toast) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The row must start the detail with startActivityForResult; a plain start leaves request
        // null.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        LeaveDetailActivity detail = start(LeaveDetailActivity.class, request.intent);
        detail.findViewById(button).performClick();
        assertTrue(TestSupport.waitFor(detail::isFinishing));
        assertEquals(toast, TestSupport.lastToast());
        // The result is delivered with the original intent and no data, so only the detail's
        // result code reaches the activity.
        shadowOf(activity).receiveResult(request.intent, shadowOf(detail).getResultCode(), null);
        return detail;
    }

    /** Whether Picasso has put a loaded picture (not the shape placeholder) into the view. */
    private static boolean loaded(View view, int id) {
        return ((ImageView) view.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /** The attendance detail as a push opens it, for a check-in with this icon string. */
    private static AttendDetailActivity attendDetail(String icon) {
        // An Attend with only child name, state 1 and the icon is built from JSON and passed as
        // the attendInfo extra.
        Attend attend = GsonUtil.GsonToBean("{\"childname\":\"小明\",\"state\":1,\"iconurl\":\"" + icon + "\"}", Attend.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendDetailActivity.class).putExtra("attendInfo", attend);
        return Robolectric.buildActivity(AttendDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aParentHasThreeTabsATeacherNoAttendanceTab() {
        MessageActivity parent = openMessages("13800000001");
        ViewPager pager = parent.findViewById(R.id.viewPager);
        // A parent starts on tab 0; tapping the system message tab moves the pager to page 2.
        assertEquals(0, pager.getCurrentItem());
        parent.findViewById(R.id.system_message).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, parent.findViewById(R.id.attend_line).getVisibility());

        MessageActivity teacher = openMessages("13900000001");
        assertEquals(View.GONE, teacher.findViewById(R.id.attend_message).getVisibility());
        // For a teacher the attendance tab is hidden and the pager starts on page 1.
        assertEquals(1, ((ViewPager) teacher.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void attendanceOfAllChildrenOpensTheDetailAndItsPicture() {
        MessageActivity activity = openMessages("13800000001");
        ListView list = list(activity, AttendMessageFragment.class);
        // both children's cards reach the server
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        // Row 0 is the other child, so the child opened below sits at position 1.
        assertEquals("小红", rowText(list, 0, R.id.name));

        AttendDetailActivity detail = start(AttendDetailActivity.class, clickRow(activity, list, 1));
        assertEquals("宝宝名称: 小明", text(detail, R.id.baby_name));
        // State 1 is shown as a successful check-in.
        assertEquals("宝宝状态: 签到成功", text(detail, R.id.baby_state));
        assertTrue(text(detail, R.id.sign_time).startsWith("签到时间: 2025-12-"));
        detail.findViewById(R.id.icon).performClick();
        Intent picture = shadowOf(detail).getNextStartedActivity();
        // The picture screen receives the icon address, which begins with the server's base URL.
        assertTrue(start(PictureDisplayActivity.class, picture).getIntent().getStringExtra("picInfo").startsWith(C.Url.SERVICE_PATH));
    }

    @Test
    public void aParentRevokesAPendingRequestOnlyOnce() {
        MessageActivity activity = openMessages("13800000001");
        ListView list = list(activity, LeaveMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("审核中", rowText(list, 0, R.id.state));
        LeaveDetailActivity detail = decide(activity, list, 0, R.id.btn_revoke, "撤销成功");
        // A parent's detail hides the teacher's section.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_teacher).getVisibility());
        assertTrue(TestSupport.waitFor(() -> "已撤销".equals(rowText(list, 0, R.id.state))));

        // the same request again, no longer pending: the server's message, the screen stays
        LeaveDetailActivity stale = start(LeaveDetailActivity.class, detail.getIntent());
        stale.findViewById(R.id.btn_revoke).performClick();
        assertTrue(TestSupport.waitFor(() -> "申请已处理，不能撤销".equals(TestSupport.lastToast())));
        assertFalse(stale.isFinishing());
    }

    @Test
    public void aTeacherApprovesAndRefuses() {
        MessageActivity activity = openMessages("13900000001");
        ListView list = list(activity, LeaveMessageFragment.class);
        // The teacher sees three requests; row 0 is refused and row 1 approved, each checked after
        // the list refreshes.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        LeaveDetailActivity detail = decide(activity, list, 0, R.id.btn_refuse, "申请已拒绝");
        assertEquals(View.GONE, detail.findViewById(R.id.btn_revoke).getVisibility());
        assertTrue(TestSupport.waitFor(() -> "已拒绝".equals(rowText(list, 0, R.id.state))));
        decide(activity, list, 1, R.id.btn_agree, "申请已同意");
        assertTrue(TestSupport.waitFor(() -> "已通过".equals(rowText(list, 1, R.id.state))));
    }

    @Test
    public void aSystemMessageOpensItsPage() throws Exception {
        MessageActivity activity = openMessages("13800000002");
        ListView list = list(activity, SystemMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("元旦放假通知", rowText(list, 0, R.id.title));

        H5Activity page = start(H5Activity.class, clickRow(activity, list, 0));
        String url = page.getIntent().getStringExtra("url");
        // The row opens the detail page for sysmsg_id 2, the id of the first row.
        assertEquals(C.Url.SERVICE_PATH + "/sysmsg/detail?sysmsg_id=2", url);
        // The page is fetched directly with OkHttp to check the served body; try-with-resources
        // closes the response.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.body().string().contains("元旦放假三天"));
        }
    }

    @Test
    public void theAttendanceDetailShowsAPictureFromTheDeviceOrTheAppOrNone() throws Exception {
        TestSupport.loginAs("13800000001");
        AttendDetailActivity none = attendDetail("");
        assertEquals("宝宝名称: 小明", text(none, R.id.baby_name));
        // An empty icon string leaves the placeholder in place, not a bitmap.
        assertFalse(loaded(none.getWindow().getDecorView(), R.id.iv_pic));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gate.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG written to the app's files directory gives a picture saved on the
            // device, passed by its absolute path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View saved = attendDetail(file.getAbsolutePath()).getWindow().getDecorView();
        assertTrue(TestSupport.waitForPictures(() -> loaded(saved, R.id.icon) && loaded(saved, R.id.iv_pic)));
        // The icon string may also be a drawable resource id in decimal, loaded from the app's own
        // resources.
        View bundled = attendDetail(String.valueOf(R.drawable.issue)).getWindow().getDecorView();
        assertTrue(TestSupport.waitForPictures(() -> loaded(bundled, R.id.icon) && loaded(bundled, R.id.iv_pic)));
    }

    @Test
    public void listRowsShowABundledPictureAndALeaveWithoutState() {
        Context context = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(context);
        // The banner_default resource id is the icon string, loaded by an adapter row rather than
        // the detail.
        Attend attend = GsonUtil.GsonToBean("{\"iconurl\":\"" + R.drawable.banner_default + "\",\"state\":1}", Attend.class);
        View row = new AttendAdapter(context, Collections.singletonList(attend)).getView(0, null, parent);
        assertTrue(TestSupport.waitForPictures(() -> loaded(row, R.id.icon)));

        // A leave with no state field gives an empty state text rather than a label.
        Leave leave = GsonUtil.GsonToBean("{\"applyName\":\"小明\",\"starttime\":\"2027-01-05 08:00\"}", Leave.class);
        View leaveRow = new LeaveAdapter(context, Collections.singletonList(leave)).getView(0, null, parent);
        assertEquals("小明", ((TextView) leaveRow.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) leaveRow.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void aPictureAtASecureAddressIsFetchedFromTheWeb() {
        TestSupport.backend();
        // The base URL's scheme is switched from http to https.
        String secure = C.Url.SERVICE_PATH.replace("http://", "https://") + "/files/attend.png";
        // Picasso's log names each request it is given.
        Picasso picasso = Picasso.with(RuntimeEnvironment.getApplication());
        // Logging is switched on so the request reaches ShadowLog, and off again in finally
        // because Picasso.with returns the shared instance later tests use.
        picasso.setLoggingEnabled(true);
        try {
            Robolectric.buildActivity(PictureDisplayActivity.class, new Intent().putExtra("picInfo", secure)).setup();
        } finally {
            picasso.setLoggingEnabled(false);
        }
        // Only the hand-off to Picasso is checked: the log must name a request for the https
        // address; nothing waits for a download.
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(log -> log.msg.contains("Request{" + secure)));
    }
}
