/*
 * Drives the contact screens under Robolectric against the in-process backend from TestSupport,
 * logging in as ME and then checking both the rendered views and the friendships and requests that
 * ContactsPart stores. Each test builds its activity with setup() and polls with
 * TestSupport.waitFor until the loads that run apart from the test settle, and only then reads
 * counts or rows. The helpers below do the view plumbing: recycler finds the list, row forces a
 * layout so holders exist, nextStarted takes recorded activity starts, and shown reads the badge.
 * post sends a form request as another user, standing for a change made from that user's own
 * phone.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telrevan.hengchengshi.activity.AddFriendActivity;
import com.telrevan.hengchengshi.activity.ChatRoomActivity;
import com.telrevan.hengchengshi.activity.ContactListActivity;
import com.telrevan.hengchengshi.activity.FamilyActivity;
import com.telrevan.hengchengshi.activity.FriendDetailActivity;
import com.telrevan.hengchengshi.activity.FriendHandleActivity;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.IM.ContactItemView;
import com.telrevan.hengchengshi.view.IM.LetterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import backend.Backend;
import backend.ContactsPart;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Friends list, class contacts, friend requests, bulk add and live status, against the
 * backend replacement. Seed: 13800000001 is friends with 13800000002 (小刚爸爸) and 13900000001
 * (王老师), and 13800000003 (李雷妈妈) asks to befriend 13800000001; 13800000004 (韩梅梅爸爸) shares class 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The logged-in account in every test here, and the id that the ContactsPart queries and
     * requests are made against.
     */
    private static final String ME = "13800000001";

    /**
     * Built from TestSupport.backend() on each call, so the assertions read the same stored
     * friendships and requests that the screens change.
     */
    private ContactsPart contacts() {
        return ContactsPart.of(TestSupport.backend());
    }

    /**
     * Takes the oldest activity start the application has recorded, so successive calls return
     * successive starts in order, and null once none are left.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView recycler(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    /**
     * A RecyclerView creates its holders only during layout, so the list is measured and laid out
     * at 480 by 2000 pixels before a holder is asked for; without that,
     * findViewHolderForAdapterPosition returns null and .itemView throws. Only positions that fit
     * in that height can be fetched.
     */
    private static View row(RecyclerView rv, int adapterPosition) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    @Test
    public void friendsListSortsJumpsOpensChatAndDeletes() {
        ContactsPart contacts = contacts();
        TestSupport.loginAs(ME);
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        ListView list = (ListView) family.findViewById(R.id.listView);
        ContactItemView badge = (ContactItemView) family.findViewById(R.id.civ_apply_or_notify);
        // header at position 0, then 王老师 (W) and 小刚爸爸 (X), and the pending request's badge
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 3 && shown(badge)));
        // Position 0 is the header, so the first friend sits at 1; the order follows the header
        // letters W and X, not the characters of the nicks.
        assertEquals("王老师", ((Person) list.getItemAtPosition(1)).getNick());
        assertEquals("X", ((Person) list.getItemAtPosition(2)).getHeaderWord());

        // the letter bar jumps to the row of 小刚爸爸 (one list of one row height shows just that row)
        list.getLayoutParams().height = 40;
        // The new 40-pixel height takes effect only after a layout request; at full height all
        // three rows fit, and the first visible position would stay 0 whatever the jump did.
        list.requestLayout();
        LetterView letters = (LetterView) family.findViewById(R.id.letterView);
        // The touch point is worked out from the bar's height, so the test waits for layout; a
        // zero height would put every touch at the top.
        TestSupport.waitFor(() -> letters.getHeight() > 0);
        // Aims at the middle of the 24th of 27 equal slots along the bar, the spot the assertion
        // below expects to scroll the list to 小刚爸爸's row.
        float y = letters.getHeight() * (23.5f / 27);
        // A single ACTION_DOWN at x 5 inside the bar is enough to trigger the jump.
        letters.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertTrue(TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 2));
        // Restores a tall list so all three rows are children again; the click and long press
        // below pick views by child index, which matches adapter position only while row 0 is on
        // screen.
        list.getLayoutParams().height = 2000;
        list.requestLayout();
        TestSupport.waitFor(() -> list.getChildCount() == 3);

        // a row opens the chat with that friend
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chat = nextStarted();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13900000001", chat.getStringExtra("userId"));

        // a long press deletes 小刚爸爸
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        // The long press opens a popup window, not a dialog, so its delete view is reached through
        // the latest popup; the count dropping to 2 and the stored friendship both show that the
        // delete reached the server.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 2));
        assertFalse(contacts.areFriends(ME, "13800000002"));
    }

    @Test
    public void manyFriendsWithDigitNicksSortLetteredFirstInBothLists() {
        Backend b = TestSupport.backend();
        ContactsPart contacts = ContactsPart.of(b);
        TestSupport.loginAs(ME);
        // 32 more parents of class 1, all friends, every other one with a nick that starts with a digit
        for (int i = 0; i < 32; i++) {
            // Each new user is a deep copy of a seeded class-1 parent, so it keeps the same class
            // fields and only the phone and nick change; the phones run from 13700000010 to
            // 13700000041.
            JsonObject user = b.userByPhone("13800000002").deepCopy();
            user.addProperty("phone", "137000000" + (10 + i));
            // Even i get a purely numeric nick (0, 2, … 30) and odd i get a1, a3, … a31, so 16 of
            // each.
            user.addProperty("nick", i % 2 == 0 ? String.valueOf(i) : "a" + i);
            b.users.add(user);
            contacts.addFriendship(ME, "137000000" + (10 + i));
        }
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        ListView list = (ListView) family.findViewById(R.id.listView);
        // 35 is the header plus the 2 seeded friends plus the 32 added ones.
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 35));
        // Lettered nicks come first: the 16 "a" nicks take positions 1 to 16, 王老师 and 小刚爸爸 take 17
        // and 18, and the 16 digit nicks, grouped under #, fill 19 to 34.
        assertEquals("a1", ((Person) list.getItemAtPosition(1)).getNick());
        assertEquals("小刚爸爸", ((Person) list.getItemAtPosition(18)).getNick());
        assertEquals("#", ((Person) list.getItemAtPosition(19)).getHeaderWord());
        assertEquals("#", ((Person) list.getItemAtPosition(34)).getHeaderWord());

        // The class contact list has no header and also holds class members who aren't friends, so
        // it has 36 rows: the 32 added users plus the four seeded class contacts.
        RecyclerView rv = recycler(Robolectric.buildActivity(ContactListActivity.class).setup().get());
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 36));
        // Row 0 is a1, so the lettered-before-# order holds in this list too.
        assertEquals("a1", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void picturesGivenAsResourceNumbersShowInTheRequestAddAndContactLists() {
        Backend b = TestSupport.backend();
        TestSupport.loginAs(ME);
        // bundled pictures, a different one per list, as Picasso keeps what it has shown
        b.userByPhone("13800000003").addProperty("imageurl", String.valueOf(R.drawable.banner_default));
        b.userByPhone("13800000004").addProperty("imageurl", String.valueOf(R.drawable.dynamic_default));
        b.userByPhone("13800000002").addProperty("imageurl", String.valueOf(R.drawable.issue));
        RecyclerView requests = recycler(Robolectric.buildActivity(FriendHandleActivity.class).setup().get());
        // Two rows, the header and the single pending request, so row 1 is 李雷妈妈.
        assertTrue(TestSupport.waitFor(() -> requests.getAdapter().getItemCount() == 2));
        assertTrue(TestSupport.waitForPictures(() -> shows(row(requests, 1), R.id.civ_icon))); // 李雷妈妈
        RecyclerView addList = recycler(Robolectric.buildActivity(AddFriendActivity.class).setup().get());
        // The add list has no header; its two rows are the class contacts who aren't friends yet,
        // 李雷妈妈 and 韩梅梅爸爸.
        assertTrue(TestSupport.waitFor(() -> addList.getAdapter().getItemCount() == 2));
        assertTrue(TestSupport.waitForPictures(() -> shows(row(addList, 1), R.id.user_icon))); // 韩梅梅爸爸
        RecyclerView contactList = recycler(Robolectric.buildActivity(ContactListActivity.class).setup().get());
        // Four rows in H, L, W, X order put 小刚爸爸 at index 3.
        assertTrue(TestSupport.waitFor(() -> contactList.getAdapter().getItemCount() == 4));
        assertTrue(TestSupport.waitForPictures(() -> shows(row(contactList, 3), R.id.civ_icon))); // 小刚爸爸
    }

    /** The row's image holds the loaded picture, not the placeholder it starts with. */
    private static boolean shows(View row, int id) {
        ImageView icon = (ImageView) row.findViewById(id);
        // A null drawable counts as not shown, and so does one still made from baby_icon.
        return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.baby_icon;
    }

    @Test
    public void classContactOpensDetailThatChatsOrSendsRequest() {
        ContactsPart contacts = contacts();
        TestSupport.loginAs(ME);
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView rv = recycler(list);
        // classes 1 and 2: 韩梅梅爸爸 (H), 李雷妈妈 (L), 王老师 (W), 小刚爸爸 (X)
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4));
        // Row 1 is 李雷妈妈, who isn't a friend, so her detail offers 添加好友; pressing it stores a
        // request from ME and finishes the screen.
        row(rv, 1).performClick();
        Intent detail = nextStarted();
        assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Robolectric records starts without launching them, so the recorded intent is fed to a
        // freshly built activity.
        FriendDetailActivity stranger = Robolectric.buildActivity(FriendDetailActivity.class, detail).setup().get();
        Button add = (Button) stranger.findViewById(R.id.btn_add);
        assertEquals("添加好友", add.getText().toString());
        add.performClick();
        assertTrue(TestSupport.waitFor(stranger::isFinishing));
        assertNotNull(contacts.pending(ME, "13800000003"));

        // Row 2 is 王老师, already a friend, so the same button reads 发消息 and starts a chat carrying
        // her phone as userId.
        row(rv, 2).performClick();
        FriendDetailActivity friend = Robolectric.buildActivity(FriendDetailActivity.class, nextStarted()).setup().get();
        Button chat = (Button) friend.findViewById(R.id.btn_add);
        assertEquals("发消息", chat.getText().toString());
        chat.performClick();
        assertEquals("13900000001", nextStarted().getExtras().getString("userId"));
    }

    @Test
    public void acceptingARequestMakesAFriendAndALongPressRejectsOne() {
        ContactsPart contacts = contacts();
        TestSupport.loginAs(ME);
        // 韩梅梅爸爸 asks as well
        contacts.requests.add(0, new ContactsPart.Request("13800000004", ME));
        FriendHandleActivity handle = Robolectric.buildActivity(FriendHandleActivity.class).setup().get();
        RecyclerView rv = recycler(handle);
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3));

        // accept 李雷妈妈 (row 2 after the header and 韩梅梅爸爸)
        TextView state = (TextView) row(rv, 2).findViewById(R.id.tv_state);
        assertEquals("同意", state.getText().toString());
        state.performClick();
        // The row is fetched again inside the wait, so the check sees whichever holder is bound
        // after the adapter refreshes.
        assertTrue(TestSupport.waitFor(() -> "已处理".equals(((TextView) row(rv, 2).findViewById(R.id.tv_state)).getText().toString())));
        assertTrue(contacts.areFriends(ME, "13800000003"));
        // Accepting also appends the new friend to the end of the logged-in user's cached contact
        // list.
        assertEquals("13800000003", MyApplication.user.getContacts().get(MyApplication.user.getContacts().size() - 1).getUsername());

        // reject 韩梅梅爸爸 by a long press
        row(rv, 1).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        // The accepted row stays, marked 已处理, so after the reject the count is the header plus
        // that row; pending takes the sender first, then the receiver.
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2));
        assertEquals(null, contacts.pending("13800000004", ME));

        // back to the friends list, which reloads with the new friend
        handle.onBackPressed();
        // A fresh friends list has the header plus three friends now that 李雷妈妈 is one.
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        ListView list = (ListView) family.findViewById(R.id.listView);
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 4));
    }

    @Test
    public void acceptingAWithdrawnRequestShowsTheServerMessageAndAddsNoContact() {
        ContactsPart contacts = contacts();
        TestSupport.loginAs(ME);
        // The cached contact count is taken first, to show that a failed accept adds nothing to
        // it.
        int before = MyApplication.user.getContacts().size();
        FriendHandleActivity handle = Robolectric.buildActivity(FriendHandleActivity.class).setup().get();
        RecyclerView rv = recycler(handle);
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // The request is withdrawn after the list has loaded, so the row still offers 同意 and the
        // accept reaches the server for a request that no longer exists.
        assertTrue(contacts.withdraw("13800000003", ME));
        row(rv, 1).findViewById(R.id.tv_state).performClick();
        // The toast carries the server's message, and the row is left unhandled with its 同意 label.
        assertTrue(TestSupport.waitFor(() -> "该好友请求已撤回".equals(TestSupport.lastToast())));
        assertEquals(before, MyApplication.user.getContacts().size());
        assertEquals("同意", ((TextView) row(rv, 1).findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void addFriendsInBulk() {
        ContactsPart contacts = contacts();
        TestSupport.loginAs(ME);
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        RecyclerView rv = recycler(add);
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2));
        BaseTitle title = (BaseTitle) add.findViewById(R.id.baseTitle);

        // Confirming with nothing selected only shows the 请选择好友 toast; no request is sent and the
        // screen stays open.
        title.mRight.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("请选择好友", TestSupport.lastToast());

        // Selects both offered contacts before confirming, so one confirm stores a request to each
        // and finishes the screen.
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        title.mRight.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(TestSupport.waitFor(add::isFinishing));
        assertEquals("已发出好友请求,请等待对方验证", TestSupport.lastToast());
        assertNotNull(contacts.pending(ME, "13800000003"));
        assertNotNull(contacts.pending(ME, "13800000004"));
    }

    @Test
    public void liveStatusReachesTheFriendsList() throws Exception {
        ContactsPart contacts = contacts();
        TestSupport.loginAs(ME);
        // The live changes below reach the list only through the IM session this login opens, so
        // init, initHandler and login all run before the activity is built.
        ImHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ImHelper.getInstance().initHandler(RuntimeEnvironment.getApplication().getMainLooper());
        // A one-element array lets the anonymous callback set a flag that the lambda below reads,
        // since captured locals have to be effectively final.
        final boolean[] in = {false};
        ImHelper.getInstance().login(ME, "123456", new EMCallBack() {
            public void onSuccess() { in[0] = true; }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
        assertTrue(TestSupport.waitFor(() -> in[0]));
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        ListView list = (ListView) family.findViewById(R.id.listView);
        ContactItemView badge = (ContactItemView) family.findViewById(R.id.civ_apply_or_notify);
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 3));
        // Hides the badge the seeded request lit, so the next check shows that a new request
        // turned it on.
        badge.hideUnreadMsgView();

        // 韩梅梅爸爸 asks from his phone: the badge lights up
        post("/comm/addbatch", "13800000004", "friend_usernames", ME);
        assertTrue(TestSupport.waitFor(() -> shown(badge)));
        // 王老师 ends the friendship from hers: the row goes
        post("/comm/del", "13900000001", "friend_username", ME);
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 2));
        // 李雷妈妈 accepts a request of mine: she joins the list
        contacts.requests.add(new ContactsPart.Request(ME, "13800000003"));
        post("/comm/pass", "13800000003", "friend_username", ME);
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 3));
        // Signs the shared IM client out again once the test is done.
        EMClient.getInstance().logout(true, null);
    }

    private static boolean shown(ContactItemView badge) {
        return badge.findViewById(R.id.contact_item_unread).getVisibility() == View.VISIBLE;
    }

    /**
     * Calls the backend over HTTP as another user, sending that user's phone as username along
     * with one extra field, and requires a body containing "status":0; try-with-resources closes
     * the response.
     */
    private static void post(String path, String user, String key, String value) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(C.getCompletePath(path))
                .post(new FormBody.Builder().add("username", user).add(key, value).build()).build()).execute()) {
            assertTrue(r.body().string().contains("\"status\":0"));
        }
    }
}
