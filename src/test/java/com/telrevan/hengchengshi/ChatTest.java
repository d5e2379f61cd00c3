/*
 * Tests for the message tab, chat rooms, group screens and live contact events, run on the
 * Hyphenate IM classes on the test classpath. Each test starts signed in to both the app and the
 * IM as ME. The helper as() switches the IM session to another user, runs an action, and logs ME
 * back in. Screens are built with Robolectric, and RecyclerViews are measured and laid out on
 * demand to reach their rows. Picker results are handed back through receiveResult. Some tests
 * hold the EMCloud monitor while a screen starts or a result arrives. They then check through
 * BaseActivity's mHandler that a worker has posted a message before the UI thread handles it.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.telrevan.hengchengshi.activity.AddGroupMemberActivity;
import com.telrevan.hengchengshi.activity.ChatRoomActivity;
import com.telrevan.hengchengshi.activity.FriendHandleActivity;
import com.telrevan.hengchengshi.activity.GroupActivity;
import com.telrevan.hengchengshi.activity.GroupDetailActivity;
import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.LoginActivity;
import com.telrevan.hengchengshi.activity.ModifyGroupNameActivity;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.fragment.MessageFragment;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.view.BaseTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The message tab, chats and groups and the IM's live friend status, on the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * ME is the signed-in user throughout. PEER is a friend whose chats and groups are used.
     * TEACHER is a third user who becomes a friend or a group owner in some tests.
     */
    private static final String ME = "13800000001", PEER = "13800000002", TEACHER = "13900000001";

    @Before
    public void setUp() {
        TestSupport.loginAs(ME);
        // The IM helper is initialised with the application before the logout and login below use
        // it.
        ImHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ImHelper.getInstance().logout(true, null); // no contact names left from an earlier test
        imLogin(ME);
    }

    private static void imLogin(String user) {
        // The IM password equals the user id. Any login error raises an AssertionError carrying
        // the IM's message.
        ImHelper.getInstance().login(user, user, new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { throw new AssertionError(error); }
            public void onProgress(int progress, String status) { }
        });
    }

    /** Another user acts on their own device, then this device's user is back (and gets what waited). */
    private static void as(String user, Runnable action) {
        // The IM client itself is switched to user, so everything action sends comes from that
        // user. The order matters: run after the second login, it would act as ME.
        EMClient.getInstance().logout(true, null);
        imLogin(user);
        action.run();
        EMClient.getInstance().logout(true, null);
        imLogin(ME);
    }

    private static void send(String to, String text) {
        // The message is sent as whoever is logged in to the IM at the time, which is why as()
        // wraps these calls.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, to));
    }

    private static EMGroup group(String owner, String name, String... members) {
        // The group is made directly in EMCloud with empty strings and default options, so it
        // exists without going through any screen.
        return EMCloud.get().createGroup(owner, name, "", members, "", new EMGroupOptions());
    }

    private static View row(RecyclerView rv, int i) {
        // Measuring and laying out on every call binds items added since the last call.
        // findViewByPosition answers null for an item not laid out, which the waits on row(...)
        // rely on.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // A depth-first search in child order: the view itself, then each child's subtree. It
        // returns the first match, or null when the tree has none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ChatRoomActivity chat(String id, int chatType, String owner) {
        // chatType is 1 for a one-to-one chat and 2 for a group in these tests. groupOwner is null
        // for one-to-one chats.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", id).putExtra("chatType", chatType).putExtra("groupOwner", owner);
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
    }

    private static EaseChatFragment fragment(ChatRoomActivity room) {
        return (EaseChatFragment) room.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Sends a line in the chat and returns the line as the chat shows it. */
    private static String sendLine(ChatRoomActivity room, String text) {
        View root = fragment(room).getView();
        // The first EditText and the first Button in depth-first order are taken to be the input
        // and the send button.
        find(root, EditText.class).setText(text);
        find(root, Button.class).performClick();
        ListView lines = find(root, ListView.class);
        // A fresh view is built for the last item straight from the adapter, so the ListView never
        // needs a layout. That item view is expected to be a single TextView.
        return ((TextView) lines.getAdapter().getView(lines.getCount() - 1, null, lines)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits, without running the UI thread, until a worker of the screen has posted message what. */
    private static void posted(Activity screen, int what) throws Exception {
        // mHandler is private to BaseActivity, so it is read by reflection.
        Field field = BaseActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(screen);
        // Plain sleeping keeps the main looper from running, so a message that arrives stays
        // queued. The caller can then assert the state from before it is handled. The wait is
        // polled every 10 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(what) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(handler.hasMessages(what));
    }

    private static Intent resultOf(Activity activity) {
        // The picker finishes on its own after its work, so the test waits for that, then requires
        // RESULT_OK before returning the result intent.
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void messageTabShowsConversationsWithUnreadCountsAndOpensTheChat() {
        // The first message is sent before the home screen exists, so the conversation is already
        // there when the tab first loads.
        as(PEER, () -> send(ME, "你好"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MessageFragment tab = null;
        // The loop keeps the last MessageFragment found among the home screen's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                tab = (MessageFragment) f;
            }
        }
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
        assertTrue(TestSupport.waitFor(() -> row(list, 0) != null));
        assertEquals("你好", text(row(list, 0), R.id.tv_message));
        assertEquals("1", text(row(list, 0), R.id.tv_unread));

        as(PEER, () -> send(ME, "在吗")); // arrives while the tab is shown: the IM's broadcast refreshes it
        assertTrue(TestSupport.waitFor(() -> "2".equals(text(row(list, 0), R.id.tv_unread))));
        assertEquals("在吗", text(row(list, 0), R.id.tv_message));
        assertEquals("小刚爸爸", text(row(list, 0), R.id.tv_name));
        // The home screen's badge shows the total unread count, here the two messages from PEER.
        assertEquals("2", ((TextView) home.findViewById(R.id.message_count)).getText().toString());

        row(list, 0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PEER, started.getStringExtra("userId"));
    }

    @Test
    public void chatSendsAndItsTitleButtonStartsAGroupOrOpensTheDetails() {
        ChatRoomActivity room = chat(PEER, 1, null);
        sendLine(room, "明天见");
        // Passing false to getConversation asks for an existing conversation without creating one,
        // so a non-null result proves the send reached the IM.
        EMConversation c = EMClient.getInstance().chatManager().getConversation(PEER, EMConversation.EMConversationType.Chat, false);
        assertEquals("明天见", c.getLastMessage().getBody().getMessage());
        assertEquals(1, find(fragment(room).getView(), ListView.class).getAdapter().getCount());

        // In a one-to-one chat the title's right button starts the member picker for result code
        // 1001. It passes type "createGroup" and the peer's id under "groupId".
        fragment(room).titleBar.getRightView().performClick();
        ShadowActivity.IntentForResult create = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(1001, create.requestCode);
        assertEquals("createGroup", create.intent.getStringExtra("type"));
        assertEquals(PEER, create.intent.getStringExtra("groupId"));

        EMGroup g = group(ME, "周末活动", PEER);
        ChatRoomActivity groupRoom = chat(g.getGroupId(), 2, ME);
        // In a group chat the title is the group's name, and the same button opens the group
        // details with a plain start.
        assertEquals("周末活动", fragment(groupRoom).titleBar.getTitle());
        fragment(groupRoom).titleBar.getRightView().performClick();
        Intent detail = shadowOf(groupRoom).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(g.getGroupId(), detail.getStringExtra("groupId"));
        assertEquals("周末活动", detail.getStringExtra("groupName"));
    }

    @Test
    public void ownLinesAndOwnGroupCellCarryTheNickAfterTheFirstLoginAndALaterStart() {
        ImHelper.getInstance().logout(true, null); // the login screen makes the IM session
        // The app login is done through the screen with its password field, and the test waits
        // until the login starts its next screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(ME);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        EMGroup g = group(ME, "周末活动", PEER);
        // Two passes. The first runs right after the login. The second empties the contact map and
        // the current user name but keeps the IM session, to match a later process start.
        for (int start = 0; start < 2; start++) {
            if (start == 1) { // a later start: a new process's empty contact map, the IM session kept
                ImHelper.getInstance().getContactList().clear();
                ImHelper.getInstance().setCurrentUserName(null);
            }
            // Building the home screen starts a contact sync, and the test waits until PEER is
            // among the contacts.
            Robolectric.buildActivity(HomeActivity.class).setup(); // its first contacts sync lists classmates only
            assertTrue(TestSupport.waitFor(() -> ImHelper.getInstance().getContactList().containsKey(PEER)));
            // sendLine answers the line as shown, "nick: text". The prefix is ME's own nick in
            // both the one-to-one chat and the group chat.
            assertEquals("小明妈妈: 明天上午十点公园见", sendLine(chat(PEER, 1, null), "明天上午十点公园见"));
            assertEquals("小明妈妈: 好的", sendLine(chat(g.getGroupId(), 2, ME), "好的"));
            GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                    .putExtra("groupId", g.getGroupId()).putExtra("groupOwner", ME).putExtra("groupName", "周末活动"));
            RecyclerView grid = (RecyclerView) detail.findViewById(R.id.recyclerView);
            // The four grid cells are the owner, the one member, invite and remove, with the owner
            // first and shown by nick.
            assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 4));
            assertEquals("小明妈妈", text(row(grid, 0), R.id.member_nick));
        }
    }

    @Test
    public void groupListShowsTheJoinedGroupsAndOpensOnesChat() throws Exception {
        GroupActivity groups;
        synchronized (EMCloud.get()) { // the IM stand-in answers once the screen is up
            groups = open(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class));
        }
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.recyclerView);
        // Message 0 is posted by the worker but not yet handled, and the adapter is still empty.
        // That proves the list is filled only on the UI thread. waitFor then lets the message run.
        posted(groups, 0); // the fetched groups reach the shown list on the UI thread only
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("大一班", text(row(list, 0), R.id.tv_name));
        assertEquals("小二班", text(row(list, 1), R.id.tv_name));
        row(list, 0).performClick();
        Intent started = shadowOf(groups).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("chatType", 0));
        // The two seeded groups are owned by "server". The "userId" extra carries the group id,
        // which the group manager resolves to the first group's name.
        assertEquals("server", started.getStringExtra("groupOwner"));
        assertEquals("大一班", EMClient.getInstance().groupManager().getGroup(started.getStringExtra("userId")).getGroupName());
    }

    @Test
    public void creatingAGroupFromAChatNamesItAndOpensItsChat() {
        ChatRoomActivity room = chat(PEER, 1, null);
        fragment(room).titleBar.getRightView().performClick();
        ShadowActivity.IntentForResult create = shadowOf(room).getNextStartedActivityForResult();
        AddGroupMemberActivity picker = open(AddGroupMemberActivity.class, create.intent);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // The picker lists two friends to choose from for the new group.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2));
        ((BaseTitle) picker.findViewById(R.id.baseTitle)).mRight.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et_group_name);
        // Idling the main looper runs the dialog's layout, so the widths read below are real
        // values and not zero.
        shadowOf(Looper.getMainLooper()).idle();
        View ok = dialog.findViewById(R.id.ok), box = (View) name.getParent();
        // The name box is 80% of the screen width, computed with integer division first. For
        // example, a 480-pixel screen gives 480 / 10 * 8 = 384.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 10 * 8, box.getWidth());
        assertEquals(ok.getMeasuredWidth(), ok.getWidth()); // 确定 shows whole
        // Twenty-one characters, one past the limit. The toast refuses the name and the dialog
        // stays open for the second try.
        name.setText("一二三四五六七八九十一二三四五六七八九十一");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("群组名称不能大于20位", TestSupport.lastToast());
        name.setText("周末活动");
        dialog.findViewById(R.id.ok).performClick();

        Intent result = resultOf(picker);
        // The result carries GROUP_CREATE_SUCCESS under "resultCode" and the new group's id under
        // "groupId".
        assertEquals(ChatRoomActivity.GROUP_CREATE_SUCCESS, result.getIntExtra("resultCode", 0));
        EMGroup g = EMClient.getInstance().groupManager().getGroup(result.getStringExtra("groupId"));
        assertEquals("周末活动", g.getGroupName());
        assertEquals(ME, g.getOwner());
        // The member list holds PEER only: the owner ME is not counted among the members.
        assertEquals(Arrays.asList(PEER), g.getMembers());

        // Handing the picker's result to the chat room shows the success toast and opens the new
        // group's chat with chatType 2.
        shadowOf(room).receiveResult(create.intent, Activity.RESULT_OK, result);
        assertEquals("创建群成功", TestSupport.lastToast());
        Intent opened = shadowOf(room).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("chatType", 0));
        assertEquals(g.getGroupId(), opened.getStringExtra("userId"));
    }

    @Test
    public void ownerInvitesRemovesRenamesAndDissolves() throws Exception {
        EMGroup g = group(ME, "周末活动", PEER);
        GroupDetailActivity detail;
        synchronized (EMCloud.get()) { // the IM stand-in answers once the screen is up
            detail = open(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                    .putExtra("groupId", g.getGroupId()).putExtra("groupOwner", ME).putExtra("groupName", "周末活动"));
        }
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.recyclerView);
        posted(detail, 0); // fetched, invited and removed members reach the grid's list on the UI thread only
        // Before message 0 is handled the grid still has its initial three cells.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 4)); // owner, member, invite, remove
        assertEquals(ME, text(row(grid, 0), R.id.member_nick));

        // Cell 2 is the invite cell, which opens the picker for a result.
        row(grid, 2).performClick();
        ShadowActivity.IntentForResult invite = shadowOf(detail).getNextStartedActivityForResult();
        AddGroupMemberActivity picker = open(AddGroupMemberActivity.class, invite.intent);
        RecyclerView candidates = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // The only candidate is the friend who is not yet in the group.
        assertTrue(TestSupport.waitFor(() -> candidates.getAdapter().getItemCount() == 1)); // the friend not yet in it
        row(candidates, 0).performClick();
        ((BaseTitle) picker.findViewById(R.id.baseTitle)).mRight.performClick();
        Intent invited = resultOf(picker);
        // The monitor is held while the result arrives, so the IM call it starts waits until the
        // block ends.
        synchronized (EMCloud.get()) {
            shadowOf(detail).receiveResult(invite.intent, Activity.RESULT_OK, invited);
        }
        // Message 1 is the invite's message; the grid stays at four cells until the UI thread
        // handles it.
        posted(detail, 1);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(TestSupport.waitFor(() -> "邀请成功".equals(TestSupport.lastToast())));
        assertEquals(Arrays.asList(PEER, TEACHER), g.getMembers());

        // After the invite there are five cells: the owner, two members, invite and remove, so
        // remove sits at index 4.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 5));
        row(grid, 4).performClick();
        ShadowActivity.IntentForResult remove = shadowOf(detail).getNextStartedActivityForResult();
        picker = open(AddGroupMemberActivity.class, remove.intent);
        RecyclerView members = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // The remove picker lists the two members, PEER first.
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals(PEER, text(row(members, 0), R.id.tv_name));
        row(members, 0).performClick();
        ((BaseTitle) picker.findViewById(R.id.baseTitle)).mRight.performClick();
        Intent removed = resultOf(picker);
        // With five cells here, the shrunk grid has four, and its index cells - 2, that is 3, is
        // the remove cell checked below.
        int cells = grid.getAdapter().getItemCount();
        synchronized (EMCloud.get()) {
            shadowOf(detail).receiveResult(remove.intent, Activity.RESULT_OK, removed);
        }
        posted(detail, 2);
        assertEquals(cells, grid.getAdapter().getItemCount());
        // Tasks run one at a time and stop as soon as the count changes. That lands between the
        // list shrinking and the handling of message 2.
        while (grid.getAdapter().getItemCount() == cells && !shadowOf(Looper.getMainLooper()).isIdle()) { // up to the removal, before its message
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("移除", text(row(grid, cells - 2), R.id.member_word)); // a layout in between shows the shrunk list
        assertTrue(TestSupport.waitFor(() -> "踢出成功".equals(TestSupport.lastToast())));
        assertEquals(Arrays.asList(TEACHER), g.getMembers());

        ((View) detail.findViewById(R.id.group_name).getParent()).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(detail).getNextStartedActivityForResult();
        ModifyGroupNameActivity modify = open(ModifyGroupNameActivity.class, rename.intent);
        ((EditText) modify.findViewById(R.id.et_nick)).setText("周末爬山");
        ((BaseTitle) modify.findViewById(R.id.baseTitle)).mRight.performClick();
        // The rename result updates both the shown name and the IM group's name.
        shadowOf(detail).receiveResult(rename.intent, Activity.RESULT_OK, resultOf(modify));
        assertEquals("周末爬山", ((TextView) detail.findViewById(R.id.group_name)).getText().toString());
        assertEquals("周末爬山", g.getGroupName());

        assertEquals("删除并退出", ((Button) detail.findViewById(R.id.btn_exit)).getText().toString());
        // Launches left over from earlier steps are cleared, so the peek below sees only what the
        // exit starts.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.btn_exit).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(g.getGroupId(), back.getStringExtra("groupId"));
        // For the owner the exit dissolves the group, so the group manager no longer knows its id.
        assertNull(EMClient.getInstance().groupManager().getGroup(g.getGroupId()));
    }

    @Test
    public void aMemberCannotRenameButCanLeave() {
        // TEACHER owns this group, with ME and PEER as members.
        EMGroup g = group(TEACHER, "家长群", ME, PEER);
        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                .putExtra("groupId", g.getGroupId()).putExtra("groupOwner", TEACHER).putExtra("groupName", "家长群"));
        ((View) detail.findViewById(R.id.group_name).getParent()).performClick();
        assertEquals("只有群主才可以修改群名称", TestSupport.lastToast());
        // A member's tap on the name row only toasts and starts no rename screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        assertEquals("退出", ((Button) detail.findViewById(R.id.btn_exit)).getText().toString());
        detail.findViewById(R.id.btn_exit).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        // For a member the exit only removes ME, leaving PEER in the group.
        assertEquals(Arrays.asList(PEER), g.getMembers());
    }

    @Test
    public void imContactEventsReachTheOpenScreens() {
        FriendHandleActivity requests = open(FriendHandleActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendHandleActivity.class));
        RecyclerView list = (RecyclerView) requests.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2)); // header + the seeded request
        // TEACHER's request is made while ME is logged out. ME's login at the end of as() delivers
        // it, which adds a row and shows a toast.
        as(TEACHER, () -> {
            try {
                EMClient.getInstance().contactManager().addContact(ME, "");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertTrue(TestSupport.lastToast().endsWith("请求添加您为好友"));
        try {
            // ME asks TEACHER, and TEACHER accepts directly in EMCloud. The acceptance reaches ME
            // as a toast.
            EMClient.getInstance().contactManager().addContact(TEACHER, "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        as(TEACHER, () -> EMCloud.get().acceptInvitation(TEACHER, ME));
        assertTrue(TestSupport.waitFor(() -> TestSupport.lastToast().endsWith("已同意您的好友请求")));

        ChatRoomActivity withPeer = chat(PEER, 1, null);
        ChatRoomActivity withTeacher = chat(TEACHER, 1, null);
        // Deleting the friendship in EMCloud closes only the chat with TEACHER; the chat with PEER
        // stays open.
        EMCloud.get().deleteFriends(TEACHER, ME);
        assertTrue(TestSupport.waitFor(withTeacher::isFinishing));
        assertTrue(TestSupport.lastToast().endsWith("已和您解除好友关系"));
        assertFalse(withPeer.isFinishing());
    }
}
