/*
 * Covers the school mailbox and the feedback form: an empty submission must leave the screen open
 * with a toast, a filled one must finish it, and a sent mail must then head the history list.
 * openHistory reaches HistoryMailActivity through the title bar's right button and builds it from
 * the captured intent, while row reading and clicking reuse MessageTest's helpers.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevan.hengchengshi.activity.FeedBackActivity;
import com.telrevan.hengchengshi.activity.HistoryMailActivity;
import com.telrevan.hengchengshi.activity.MailBoxActivity;
import com.telrevan.hengchengshi.activity.MailDetailActivity;
import com.telrevan.hengchengshi.view.BaseTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mail to the school and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private static HistoryMailActivity openHistory(MailBoxActivity mailBox) {
        ((BaseTitle) mailBox.findViewById(R.id.baseTitle)).mRight.performClick();
        Intent intent = shadowOf(mailBox).getNextStartedActivity();
        assertEquals(HistoryMailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryMailActivity.class, intent).setup().get();
    }

    @Test
    public void aMailIsSentAndAnEmptyOneIsNot() {
        TestSupport.loginAs("13800000001");
        MailBoxActivity activity = Robolectric.buildActivity(MailBoxActivity.class).setup().get();
        // Submitting with the content field still empty.
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals("提交内容不能为空", TestSupport.lastToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_mail_content)).setText("午睡时间能否延长？");
        // The counter shows characters typed against a limit of 200; the nine-character text above
        // gives "9/200字".
        assertEquals("9/200字", ((TextView) activity.findViewById(R.id.comment_size)).getText().toString());
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals("提交成功", TestSupport.lastToast());

        // A new MailBoxActivity is built because the first one has finished.
        ListView list = openHistory(Robolectric.buildActivity(MailBoxActivity.class).setup().get()).findViewById(R.id.listView);
        // Two rows are expected: the mail just sent at row 0 ahead of the one already there.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("午睡时间能否延长？", MessageTest.rowText(list, 0, R.id.content));
    }

    @Test
    public void theHistoryOpensAMailWithItsReply() {
        TestSupport.loginAs("13800000001");
        HistoryMailActivity history = openHistory(Robolectric.buildActivity(MailBoxActivity.class).setup().get());
        ListView list = history.findViewById(R.id.listView);
        // This history holds a single mail, whose state column shows the reply behind a prefix.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("回复: 已收到，下学期起每天增加半小时。", MessageTest.rowText(list, 0, R.id.state));

        Intent intent = MessageTest.clickRow(history, list, 0);
        assertEquals(MailDetailActivity.class.getName(), intent.getComponent().getClassName());
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, intent).setup().get();
        assertEquals("希望增加户外活动时间。", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        // Only the start of the time is checked, which is written with year and month first.
        assertTrue(((TextView) detail.findViewById(R.id.time)).getText().toString().startsWith("2025年12月"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() {
        // Feedback is sent from a second account.
        TestSupport.loginAs("13800000002");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals("提交内容不能为空", TestSupport.lastToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_opinion)).setText("很好用");
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals("提交成功", TestSupport.lastToast());
    }
}
