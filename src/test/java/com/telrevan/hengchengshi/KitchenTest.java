/*
 * Drives the kitchen list and detail screens under Robolectric, polling with TestSupport.waitFor
 * because the list's pages arrive asynchronously. setUp logs in and builds a fresh KitchenActivity
 * for each test, keeping its list and pull-to-refresh view in fields so the tests can call the
 * footer-load and header-refresh callbacks directly. One test pages to the end and refreshes back
 * to the first page; the other clicks a row and builds the detail screen from the intent it
 * starts.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;
import com.telrevan.hengchengshi.activity.*;
import com.telrevan.hengchengshi.bean.Kitchen;
import com.telrevan.hengchengshi.util.*;
import com.telrevan.hengchengshi.view.AbListView.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The open kitchen: KitchenActivity against /kicthen/list, KitchenDetail against /kicthen/detail. */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {
    private KitchenActivity activity;
    private ListView list;
    private AbPullToRefreshView pull;

    @Before
    public void setUp() {
        TestSupport.loginAs("13800000001");
        // setup() runs the activity through create, start and resume, so the first page is already
        // requested when a test begins.
        activity = Robolectric.buildActivity(KitchenActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        pull = (AbPullToRefreshView) activity.findViewById(R.id.pullRefresh);
    }

    @Test
    public void pagesAppendUntilTheShortLastPageAndRefreshStartsOver() {
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 10));
        Kitchen first = (Kitchen) list.getAdapter().getItem(0);
        assertEquals("番茄炒蛋", first.getTitle());
        TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.kitchen_time);
        // The row's time must equal the item's createtime formatted by DateUtils with "HH:mm", so
        // a change to the adapter's format must keep this pattern.
        assertEquals(DateUtils.stampToDate(first.getCreatetime(), "HH:mm"), time.getText().toString());

        activity.onFooterLoad(pull);
        // a second pull while page 2 is on its way asks for nothing more
        activity.onFooterLoad(pull);
        // 13 is the first page of 10 plus a short second page of 3; if the duplicate footer load
        // were honoured, the count would pass 13.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 13));
        // page 3 is empty: nothing more is added
        activity.onFooterLoad(pull);
        // An empty third page changes nothing there is to poll for, so the test waits 1.5 seconds,
        // ignores waitFor's result and then checks that the count stayed at 13.
        long answered = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(13, list.getAdapter().getCount());

        activity.onHeaderRefresh(pull);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 10));
    }

    @Test
    public void aRowOpensItsDetail() {
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 10));
        // Position 2 is passed as both the position and the id, selecting the third item.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KitchenDetail.class.getName(), intent.getComponent().getClassName());

        KitchenDetail detail = Robolectric.buildActivity(KitchenDetail.class, intent).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.kitchen_content);
        assertTrue(TestSupport.waitFor(() -> content.getText().toString().equals("土豆烧牛肉：食材新鲜，少油少盐。")));
        assertEquals("土豆烧牛肉", ((TextView) detail.findViewById(R.id.kitchen_title)).getText().toString());
    }
}
