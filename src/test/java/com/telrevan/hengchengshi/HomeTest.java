/*
 * Builds HomeActivity under Robolectric after TestSupport.loginAs, and checks the tabs each role
 * gets, the school tab's banners and paged news, collecting a news item, the collection list, the
 * update download, IM contact sync with the unread badge, and push routing. Recorded starts aren't
 * launched: started() drains the activity's start queue up to the wanted class, and the test
 * builds that activity from the intent itself. Work that runs apart from the test is awaited by
 * polling TestSupport.waitFor, and pause uses the same loop just to let time pass. One test
 * registers this instance on the default EventBus, so tearDown unregisters it after each test.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.daimajia.slider.library.SliderLayout;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.umeng.message.PushAgent;
import com.telrevan.hengchengshi.activity.*;
import com.telrevan.hengchengshi.adapter.*;
import com.telrevan.hengchengshi.bean.Dynamic;
import com.telrevan.hengchengshi.bean.Event;
import com.telrevan.hengchengshi.fragment.*;
import com.telrevan.hengchengshi.global.*;
import com.telrevan.hengchengshi.util.*;
import com.telrevan.hengchengshi.view.AbListView.*;
import com.telrevan.hengchengshi.view.*;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.io.*;
import java.util.ArrayList;
import java.util.List;
import backend.*;
import okhttp3.*;

/** Home and the school tab: tabs, banners, news, collections, update check, contacts, push routing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Events received while registered; only the banner test registers and reads them.
     */
    private final List<Event> events = new ArrayList<>();

    /**
     * EventBus calls this for each posted Event once the instance is registered.
     */
    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // Checking first means tests that never registered skip the unregister, and the instance
        // never stays subscribed into the next test.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A null intent gives a normal start; the push test passes type and content extras instead.
     */
    private static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Reads a tab's fragment straight from the pager's adapter; for a parent, index 0 is the
     * school tab and index 3 holds my_collection.
     */
    private static Fragment page(HomeActivity home, int index) {
        return ((FragAdapter) ((NoScrollViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(index);
    }

    /** The next activity started from `from` of that class (others started meanwhile are skipped). */
    private static Intent started(Activity from, Class<?> type) {
        // Each call takes an intent off the queue, so skipped starts are lost and a later search
        // sees only the starts after the match.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // waitFor's result is ignored here: the loop only has to run until the time is up.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aParentHasFourTabsATeacherThreeAndNoUpdateDialogWhenCurrent() {
        TestSupport.loginAs("13800000001");
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // Push is turned off and the saved is_push flag set to false first, so the isEnabled check
        // shows that building Home left push off.
        push.disable(null);
        SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "is_push", false);
        HomeActivity parent = home(null);
        assertFalse(push.isEnabled());
        NoScrollViewPager pager = (NoScrollViewPager) parent.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // The user area moves the pager to tab 3, and back returns to tab 0 instead of closing the
        // screen.
        parent.findViewById(R.id.rl_user).performClick();
        assertEquals(3, pager.getCurrentItem());
        parent.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // Gives the version check 1.5 seconds to open a dialog; none appears while the backend's
        // version is current.
        pause(1500);
        assertNull(ShadowDialog.getLatestDialog());

        TestSupport.loginAs("13900000001");
        // A teacher gets no school entry and three tabs, with the message tab first.
        HomeActivity teacher = home(null);
        assertEquals(View.GONE, teacher.findViewById(R.id.rl_school).getVisibility());
        assertEquals(3, ((NoScrollViewPager) teacher.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(page(teacher, 0) instanceof MessageFragment);
    }

    @Test
    public void theSchoolTabShowsBannersAndPagedNewsAndOpensTheShortcuts() {
        TestSupport.loginAs("13800000001");
        HomeActivity home = home(null);
        SchoolFragment school = (SchoolFragment) page(home, 0);
        ListView list = (ListView) school.getView().findViewById(R.id.listView);
        AbPullToRefreshView pull = (AbPullToRefreshView) school.getView().findViewById(R.id.pullRefresh);
        // Adapter row 0 is the header holding the slider slot and the shortcut buttons; it is
        // built once and reused below.
        View head = list.getAdapter().getView(0, null, list);
        RelativeLayout slot = (RelativeLayout) head.findViewById(R.id.relativeLayout);
        // 11 rows are the header plus a first page of 10 news items, and the slot must hold its
        // slider.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 11 && slot.getChildCount() == 1));
        // the seed's banners have no imageurl: the slide shows the bundled default picture
        ImageView slide = (ImageView) slot.getChildAt(0).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
        assertTrue(TestSupport.waitFor(() -> slide.getDrawable() != null));

        ((SliderLayout) slot.getChildAt(0)).getCurrentSlider().getView().performClick();
        Intent banner = started(home, H5Activity.class);
        assertTrue(banner.getStringExtra("url").endsWith("/banner/detail?banner_id=1"));
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, banner).setup().get();
        assertEquals(banner.getStringExtra("url"), shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());

        // The footer load adds the two remaining items (13 rows), and a header refresh goes back
        // to the first page only.
        school.onFooterLoad(pull);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 13));
        school.onHeaderRefresh(pull);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 11));

        // a banner failure posts the Event with tag 3 and leaves an empty slider
        EventBus.getDefault().register(this);
        // Changing the school id before the refresh drives the banner load down its failure path,
        // as the event check below requires.
        MyApplication.user.setSchoolId("99");
        school.onHeaderRefresh(pull);
        // The slider is held before the failure, so the identity check shows the slot was refilled
        // with a new, empty one.
        View before = slot.getChildAt(0);
        assertTrue(TestSupport.waitFor(() -> events.stream().anyMatch(e -> e.getTag() == C.EventBus.BANNER_FAILED)));
        assertNotSame(before, slot.getChildAt(0));

        // The header shortcuts start the kitchen screen and the full news list.
        head.findViewById(R.id.kitchen).performClick();
        started(home, KitchenActivity.class);
        head.findViewById(R.id.load_more).performClick();
        started(home, SchoolDynamicActivity.class);
    }

    @Test
    public void aNewsItemOpensItsDetailWhichCollectsIt() {
        TestSupport.loginAs("13800000001");
        HomeActivity home = home(null);
        ListView list = (ListView) page(home, 0).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 11));
        // Position 1 is the first news item, since 0 is the header.
        list.performItemClick(null, 1, 1);
        Intent intent = started(home, DynamicDetailActivity.class);

        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.dynamic_content);
        assertTrue(TestSupport.waitFor(() -> "开学典礼的详细报道。".equals(content.getText().toString())));
        detail.findViewById(R.id.btn_collect).performClick();
        assertTrue(TestSupport.waitFor(() -> "收藏成功".equals(TestSupport.lastToast())));
        // the broadcast reached the school list
        Dynamic first = (Dynamic) list.getAdapter().getItem(1);
        assertTrue(TestSupport.waitFor(() -> "1".equals(first.getIsCollect())));
    }

    @Test
    public void myCollectionsOpenFromTheMeTabAndPage() throws Exception {
        TestSupport.loginAs("13800000001");
        OkHttpClient http = new OkHttpClient();
        // Collects news items 1 to 11 through the HTTP endpoint with the logged-in token, one more
        // than fits on a page.
        for (int id = 1; id <= 11; id++) {
            http.newCall(new Request.Builder().url(C.getCompletePath(C.Url.DYNAMIC_COLECTION)).post(new FormBody.Builder()
                    .add("dynamic_id", String.valueOf(id)).add("state", "1").add("token", MyApplication.token).build()).build()).execute().close();
        }
        HomeActivity home = home(null);
        page(home, 3).getView().findViewById(R.id.my_collection).performClick();
        CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class, started(home, CollectionActivity.class)).setup().get();
        ListView list = (ListView) collections.findViewById(R.id.listView);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        // The last one collected, id 11, comes first; the footer load then fetches the 11th item.
        assertEquals(11, ((Dynamic) list.getAdapter().getItem(0)).getId());
        collections.onFooterLoad((AbPullToRefreshView) collections.findViewById(R.id.pullRefresh));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 11));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        SchoolPart school = TestSupport.backend().part(SchoolPart.class);
        TestSupport.loginAs("13800000001");
        // Raising the backend's latest version makes Home open the update dialog on start.
        school.setLatestVersion("1.1");
        HomeActivity home = home(null);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();

        // The wait uses peek, so the install intent is still queued to be taken on the next line.
        assertTrue(TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction())));
        Intent install = shadowOf(home).getNextStartedActivity();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog has already been dismissed by the time the installer is started.
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Exactly one APK is saved in the app's external files directory, and the install URI ends
        // with its name.
        File[] saved = home.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith("hengchengshi.apk"));
        assertEquals(1, saved.length);
        assertTrue(install.getData().toString().endsWith(saved[0].getName()));
    }

    @Test
    public void contactsAreSyncedAndTheBadgeCountsUnreadMessages() throws Exception {
        TestSupport.loginAs("13800000001");
        ImHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ImHelper.getInstance().initHandler(Looper.getMainLooper());
        HomeActivity home = home(null);
        // Building Home syncs the server friend list into the IM helper's contacts.
        assertTrue(TestSupport.waitFor(() -> ImHelper.getInstance().getContactList().containsKey("13800000002")));

        // Sends as 13800000002 and then logs back in as 13800000001, so the message arrives as
        // unread and the badge counts it.
        EMClient.getInstance().login("13800000002", "13800000002", AccountTest.IM_DONE);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好", "13800000001"));
        EMClient.getInstance().logout(true, null);
        EMClient.getInstance().login("13800000001", "13800000001", AccountTest.IM_DONE);
        TextView badge = (TextView) home.findViewById(R.id.message_count);
        assertTrue(TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void aPushOpensTheScreenOfItsType() {
        TestSupport.loginAs("13800000001");
        // Each row pairs a push type and its JSON content with the screen Home has to open; type 2
        // carries an id that ends up in the detail address, and type 9 goes to the message screen.
        Object[][] pushes = {{"1", "{}", LeaveDetailActivity.class}, {"2", "{\"id\":5}", H5Activity.class},
                {"3", "{}", AttendDetailActivity.class}, {"9", "{}", MessageActivity.class}};
        for (Object[] push : pushes) {
            HomeActivity home = home(new Intent().putExtra("type", (String) push[0]).putExtra("content", (String) push[1]));
            Intent opened = started(home, (Class<?>) push[2]);
            // Only type 2 checks a URL; for the other types the left side of the || is already
            // true.
            assertTrue(!"2".equals(push[0]) || opened.getStringExtra("url").endsWith("/sysmsg/detail?sysmsg_id=5"));
        }
    }
}
