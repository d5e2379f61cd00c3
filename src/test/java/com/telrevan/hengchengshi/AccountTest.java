/*
 * Robolectric tests that drive the account screens by clicking views. They check the outcome
 * through toasts, started intents, stored preferences and the test backend, which they reach over
 * OkHttp. The helpers chain screens: open clicks a view, checks which activity it launched, and
 * builds that activity from the intent. toast polls TestSupport until the expected message
 * appears, because requests finish asynchronously. Most tests log in through TestSupport first.
 * loginStatus checks the server side directly by logging in with a given password.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.*;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telrevan.hengchengshi.activity.*;
import com.telrevan.hengchengshi.bean.result.*;
import com.telrevan.hengchengshi.global.*;
import com.telrevan.hengchengshi.util.*;
import com.telrevan.hengchengshi.util.file.FileUtil;
import com.telrevan.hengchengshi.view.*;
import com.umeng.message.PushAgent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import java.io.*;
import java.time.Duration;
import backend.*;
import okhttp3.*;

/** The account: reset and change the password, nick, avatar, my child, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * An IM callback that fails the test, by throwing AssertionError, if login reports an error.
     */
    static final EMCallBack IM_DONE = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String error) {
            throw new AssertionError(error);
        }

        public void onProgress(int progress, String status) {
        }
    };

    private static int loginStatus(String phone, String password) throws Exception {
        // Posts the phone and the MD5 of the password to the login endpoint and returns the result
        // status. The tests below expect 0 for the right password and 1 for a wrong one.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(C.getCompletePath(C.Url.USER_LOGIN)).post(new FormBody.Builder()
                .add("phone", phone).add("password", MD5Util.getMD5(password)).build()).build()).execute()) {
            return GsonUtil.GsonToBean(r.body().string(), Result.class).getStatus();
        }
    }

    /** Clicks `id` on `from` and starts the activity of `type` that it opened. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each click can be checked only
        // once.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, with the intent that
        // was actually sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String row(Activity a, int id) {
        // Each settings or info row is a container whose value sits in its own description
        // TextView.
        return ((TextView) a.findViewById(id).findViewById(R.id.description)).getText().toString();
    }

    private static boolean toast(String text) {
        // Returns false if the toast never matches within the waitFor limit, so the assertTrue
        // calls fail instead of hanging.
        return TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
        // The backend is fetched before any request so its recorded codes can be read later.
        Backend backend = TestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPasswordViewActivity forget = open(login, R.id.forgetton_password, ForgetPasswordViewActivity.class);
        text(forget, R.id.et_account, "13800000002");
        forget.findViewById(R.id.btn_code).performClick();
        assertTrue(toast("验证码发送成功"));
        // The code button stays disabled during the resend countdown. Idling 61 s shows the
        // countdown ends before then.
        assertFalse(forget.findViewById(R.id.btn_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(forget.findViewById(R.id.btn_code).isEnabled());

        String code = backend.part(AccountPart.class).codes.get("13800000002");
        text(forget, R.id.et_newPassword, "abcdef1");
        // Picks a code that is certain to differ from the real one. If the real code is 000000 it
        // sends 111111, otherwise it sends 000000.
        text(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toast("验证码错误"));
        text(forget, R.id.et_code, code);
        forget.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestSupport.waitFor(forget::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        // Both logins check the server: the new password works and the old one no longer does.
        assertEquals(0, loginStatus("13800000002", "abcdef1"));
        assertEquals(1, loginStatus("13800000002", "123456"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        TestSupport.loginAs("13800000001");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals(48, settings.findViewById(R.id.modify_password).getHeight()); // the row's full 48dp (mdpi)
        ModifyPassActivity modify = open(settings, R.id.modify_password, ModifyPassActivity.class);
        // The old password entered here is wrong, so the change must be refused with a toast.
        text(modify, R.id.et_prePassword, "1234567");
        text(modify, R.id.et_newPassword, "654321");
        text(modify, R.id.et_confirm_password, "654321");
        modify.findViewById(R.id.btn_modify).performClick();
        assertTrue(toast("原密码错误"));
        text(modify, R.id.et_prePassword, "123456");
        modify.findViewById(R.id.btn_modify).performClick();
        assertTrue(TestSupport.waitFor(modify::isFinishing));
        // Logs in with the new password to prove the server stored it.
        assertEquals(0, loginStatus("13800000001", "654321"));
    }

    @Test
    public void theNickIsChangedAndShownOnTheProfile() {
        TestSupport.loginAs("13800000001");
        ActivityController<UserActivity> profile = Robolectric.buildActivity(UserActivity.class).setup();
        ModifyNickActivity modify = open(profile.get(), R.id.nick, ModifyNickActivity.class);
        // The save action is the title bar's right-hand text view, not a view found by id.
        TextView save = ((BaseTitle) modify.findViewById(R.id.baseTitle)).mRight;
        save.performClick();
        // An empty nick is rejected before any request, so the toast is checked at once without
        // waiting.
        assertEquals("昵称不能为空", TestSupport.lastToast());
        text(modify, R.id.et_nick, "小明的妈妈");
        save.performClick();
        assertTrue(TestSupport.waitFor(modify::isFinishing));
        // The saved nick must also reach the cached user JSON in preferences.
        assertTrue(SharedPreferenceUtils.get(modify, "user_json", "").toString().contains("小明的妈妈"));
        // Pausing and resuming makes the profile re-read the user and show the new nick.
        profile.pause().resume();
        assertEquals("小明的妈妈", ((TextView) profile.get().findViewById(R.id.nick)).getText().toString());
    }

    @Test
    public void anAvatarFromTheAlbumIsUploadedAndSaved() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.loginAs("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.user_icon).performClick();
        // The avatar choice opens a popup window, so the album entry is found through the latest
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_album).performClick();
        Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(user.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns a file Uri to a 40x40 JPEG, as an album picker would, which triggers the upload.
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(toast("修改头像成功"));
        String url = MyApplication.user.getImageurl();
        // The app's user, the backend record and the stored JSON must all hold the same new URL.
        assertEquals(url, backend.userByPhone("13800000001").get("imageurl").getAsString());
        assertTrue(SharedPreferenceUtils.get(user, "user_json", "").toString().contains(url));
        // Fetching the URL checks that the uploaded image is actually served.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(r.body().bytes().length > 0);
        }
    }

    @Test
    public void aCameraPhotoIsUploadedThoughTheScreenWasRecreatedMeanwhile() throws Exception {
        TestSupport.loginAs("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class).setup();
        user.get().findViewById(R.id.user_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_cam).performClick();
        Intent capture = shadowOf(user.get()).getNextStartedActivityForResult().intent;
        // The camera writes to the EXTRA_OUTPUT Uri. The test writes a PNG itself under that name
        // in the app's SD path.
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getSDPath(user.get()), output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        user.recreate(); // e.g. turned while the camera app was open
        // The result goes to the recreated instance with null data, because a camera result comes
        // only through the output file.
        shadowOf(user.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(toast("修改头像成功"));
    }

    @Test
    public void myChildShowsTheFirstChildAndThePopupSwitches() {
        TestSupport.loginAs("13800000001");
        MyApplication.user.getData().remove(1); // the second child was linked after this login
        MyChildActivity child = Robolectric.buildActivity(MyChildActivity.class).setup().get();
        // The child rows fill in asynchronously, so the first assertion waits.
        assertTrue(TestSupport.waitFor(() -> "小明".equals(row(child, R.id.name))));
        assertEquals("大一班", row(child, R.id.classInfo));
        child.findViewById(R.id.tv_child).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lsvMore)).performItemClick(null, 1, 1);
        assertEquals("小红", row(child, R.id.name));
        assertEquals("小二班", row(child, R.id.classInfo));
    }

    @Test
    public void settingsSwitchPushClearTheCacheAndLogOut() throws Exception {
        TestSupport.loginAs("13800000001");
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // The alias and IM login are set up so that logging out can be shown to clear them.
        push.addAlias("13800000001", "phone", null);
        EMClient.getInstance().login("13800000001", "13800000001", IM_DONE);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4 KB in the cache directory makes the reported cache size non-zero.
            out.write(new byte[4096]);
        }
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals("1.0", row(settings, R.id.current_version));
        // The size label must not start with 0 while the file exists.
        assertFalse(row(settings, R.id.clear_cache).startsWith("0"));

        ((Switch) settings.findViewById(R.id.push_switch)).setChecked(false);
        // Switching off must disable push and also store is_push as false.
        assertFalse(push.isEnabled());
        assertEquals(false, SharedPreferenceUtils.get(settings, "is_push", true));

        settings.findViewById(R.id.clear_cache).performClick();
        // Clearing the cache needs confirmation in a dialog, and the file must then be gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", TestSupport.lastToast());

        settings.findViewById(R.id.btn_exit).performClick();
        // Logging out is also confirmed through a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Logging out clears the login flag, the push alias and the IM user, and returns to the
        // login screen.
        assertEquals(false, SharedPreferenceUtils.get(settings, "is_login", false));
        assertNull(push.getAlias("phone"));
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
