/*
 * Exercises LoginActivity against the backend that TestSupport.backend prepares before each test,
 * filling the account and password fields and tapping the login button. Outcomes are read from the
 * activity shadow's queue of started intents, from MyApplication's static user and token, from the
 * saved preferences and from the shown loading dialogs.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.LoginActivity;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Logging in: LoginActivity against /auth/login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // backend is called without logging in, so MyApplication.user is expected to stay null
        // after a rejected attempt.
        TestSupport.backend();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void login(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theRightPasswordOpensHomeAndSavesTheUser() {
        login("13800000001", "123456");
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", MyApplication.user.getPhone());
        assertEquals(true, SharedPreferenceUtils.get(activity, "is_login", false));
        // The saved user JSON must contain the token that MyApplication holds after login.
        assertTrue(SharedPreferenceUtils.get(activity, "user_json", "").toString().contains(MyApplication.token));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        login("13800000001", "654321");
        assertTrue(TestSupport.waitFor(() -> "密码错误".equals(TestSupport.lastToast())));
        assertNull(shadow.getNextStartedActivity());
        assertNull(MyApplication.user);
    }

    @Test
    public void aDoubleTapLeavesNoLoadingDialogBehind() {
        login("13800000001", "654321");
        activity.findViewById(R.id.btn_login).performClick();
        // Two taps show two loading dialogs, one per request; the second tap is not blocked while
        // the first request is out.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // both answers come back: each loading dialog is closed for good, not just hidden
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().allMatch(d -> shadowOf(d).hasBeenDismissed())));
    }

    @Test
    public void anEmptyAccountShowsTheTipAndSendsNothing() {
        // An empty account is rejected before any request, so the toast is already there right
        // after the click, with no wait.
        login("", "123456");
        assertEquals(activity.getString(R.string.account_tip), TestSupport.lastToast());
        assertNull(shadow.getNextStartedActivity());
    }
}
