/*
 * Exercises the app's start-up work, push handling and sharing under Robolectric. setUp resets the
 * backend and clears the foreground flag. Each test then calls initialise, which takes the
 * InitializeService intent the application queued and runs it, then waits for its effects. push
 * builds a custom-display push body, delivers it through PushAgent and runs
 * MyPushIntentService.onMessage by hand; appRunningInFront fakes a task list based on HomeActivity
 * and resumes it. The tests then read the started activities and notification 103 from the
 * shadows.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.telrevan.hengchengshi.activity.AttendDetailActivity;
import com.telrevan.hengchengshi.activity.DynamicDetailActivity;
import com.telrevan.hengchengshi.activity.H5Activity;
import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.LauncherActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.bean.Dynamic;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.service.InitializeService;
import com.telrevan.hengchengshi.service.MyPushIntentService;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.PushUtil;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.file.LocalFileStorageManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

/** The app's initialisation, push messages (in front, and with the app not running), sharing a page. */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // mIsAppForeground is static and would otherwise keep the value a previous test left.
        MyApplication.mIsAppForeground = false;
    }

    /** Runs the InitializeService that MyApplication started, to its end. */
    private void initialise() {
        // Robolectric only queues started services, so the service is taken from the queue and run
        // here.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(InitializeService.class.getName(), start.getComponent().getClassName());
        // The service is created and then given onStartCommand by hand with start id 1.
        Robolectric.buildService(InitializeService.class, start).create().get().onStartCommand(start, 0, 1);
        // Initialisation is done once three things hold: the push intent service class is
        // registered, the image cache folder exists, and the IM client has options (read by
        // reflection).
        assertTrue(TestSupport.waitFor(() -> PushAgent.getInstance(app).getPushIntentServiceClass() == MyPushIntentService.class
                && new File(LocalFileStorageManager.getCacheImgFilePath(app)).isDirectory() && ReflectionHelpers.getField(EMClient.getInstance(), "options") != null));
    }

    /** Hands a push body to the app as the push process does, and runs the service it starts. */
    private void push(String ticker, String custom) throws Exception {
        // The custom JSON is embedded as a JSON string through GsonString so its quotes are
        // escaped. The msg_id is "m" plus the ticker, for example "m3". The ticker doubles as the
        // message type in these tests: 3 opens attendance, 2 a system message, 9 a type the app
        // does not know.
        String body = "{\"msg_id\":\"m" + ticker + "\",\"display_type\":\"custom\",\"body\":{\"ticker\":\"" + ticker
                + "\",\"title\":\"新消息\",\"text\":\"点击查看\",\"custom\":" + GsonUtil.GsonString(custom) + "}}";
        // openPush switches push on for this test.
        PushUtil.openPush(app); // push switched on (an earlier test may have turned it off)
        // deliver gives back the intent it started, or null when nothing was started.
        Intent sent = PushAgent.getInstance(app).deliver(body);
        assertNotNull(sent);
        assertEquals(sent, shadowOf(app).getNextStartedService());
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class, sent).create().get();
        // onMessage is called directly, with the service itself as the context.
        service.onMessage(service, sent);
    }

    /** The app's task runs with HomeActivity resumed. */
    private ActivityController<HomeActivity> appRunningInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, HomeActivity.class);
        // A task based on HomeActivity makes the app look running to the code that reads the task
        // list.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        TestSupport.loginAs("13800000001");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Whatever HomeActivity started during setup is cleared, so later reads see only what the
        // push caused.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        return home;
    }

    @Test
    public void initialisationSetsUpImShareAndTheImageCache() {
        initialise();
        // The first entry of the WeChat config is its app id, set during initialisation.
        assertEquals("YOUR_WEIXIN_APP_ID", PlatformConfig.getConfig(SHARE_MEDIA.WEIXIN)[0]);
    }

    @Test
    public void pushInFrontOpensTheScreenOfItsType() throws Exception {
        initialise();
        ActivityController<HomeActivity> home = appRunningInFront();
        push("3", "{\"id\":\"5\",\"childname\":\"小明\",\"state\":1}");
        Intent attend = shadowOf(app).getNextStartedActivity();
        assertEquals(AttendDetailActivity.class.getName(), attend.getComponent().getClassName());
        // The attendance screen gets the push's record as the parcelable "attendInfo".
        assertNotNull(attend.getParcelableExtra("attendInfo"));
        // Each handled push raises the "noti_num" counter; this is the first.
        assertEquals(1, SharedPreferenceUtils.get(app, "noti_num", 0));
        // The push's msg_id "m3" is reported as clicked.
        assertTrue(UTrack.getInstance(app).clicked.contains("m3"));

        // a type the app does not know opens the message list
        push("9", "{}");
        assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Handling in front opens a screen and posts no notification 103.
        assertNull(shadowOf(notifications).getNotification(103));

        // with the app running but no screen resumed, the same push becomes a notification
        home.pause();
        push("3", "{\"id\":\"6\",\"childname\":\"小明\",\"state\":1}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The notification's PendingIntent keeps the intent it will start; here that is the
        // attendance screen.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(103).contentIntent).getSavedIntent();
        assertEquals(AttendDetailActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pushWithTheAppNotRunningNotifiesAndItsTapReachesHome() throws Exception {
        initialise();
        // The app is not running: mIsAppForeground is false and no task list was set.
        TestSupport.loginAs("13800000001");
        push("2", "{\"id\":\"7\",\"title\":\"放假通知\"}");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping goes through the launcher rather than straight to the detail.
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());

        // Granted so the launcher continues without a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LauncherActivity.class, tap).setup();
        // The launcher starts its next screen asynchronously, so the wait uses peek, which leaves
        // the intent in the queue.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent detail = null;
        // The queue is drained and the last H5Activity intent is kept, since HomeActivity may
        // start other screens too.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && H5Activity.class.getName().equals(i.getComponent().getClassName())) {
                detail = i;
            }
        }
        assertNotNull(detail);
        // The page url carries the push's id 7.
        assertTrue(detail.getStringExtra("url").endsWith("/sysmsg/detail?sysmsg_id=7"));
    }

    @Test
    public void sharingANewsPageReportsToTheToast() {
        initialise();
        TestSupport.loginAs("13800000001");
        Dynamic dynamic = GsonUtil.GsonToBean("{\"id\":1,\"title\":\"开学典礼\"}", Dynamic.class);
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent(app, DynamicDetailActivity.class).putExtra("dynamic", dynamic)).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.dynamic_content);
        // The detail text is loaded from the server, so the wait covers the HTTP answer.
        assertTrue(TestSupport.waitFor(() -> "开学典礼的详细报道。".equals(content.getText().toString())));

        detail.findViewById(R.id.btn_share).performClick();
        // Without the WeChat package installed, sharing ends in this toast.
        assertTrue(TestSupport.waitFor(() -> "您暂时没有安装此应用，请先安装此应用".equals(TestSupport.lastToast())));

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing com.tencent.mm in the package manager lets the second share go through.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        detail.findViewById(R.id.btn_share).performClick();
        // The expected text starts with a space.
        assertTrue(TestSupport.waitFor(() -> " 分享成功".equals(TestSupport.lastToast())));
    }
}
