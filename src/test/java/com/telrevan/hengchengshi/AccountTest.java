package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.telrevan.hengchengshi.activity.ForgetPasswordViewActivity;
import com.telrevan.hengchengshi.activity.LoginActivity;
import com.telrevan.hengchengshi.activity.ModifyNickActivity;
import com.telrevan.hengchengshi.activity.ModifyPassActivity;
import com.telrevan.hengchengshi.activity.MyChildActivity;
import com.telrevan.hengchengshi.activity.SystemSettingActivity;
import com.telrevan.hengchengshi.activity.UserActivity;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.MD5Util;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.AccountPart;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The account: reset and change the password, nick, avatar, my child, settings (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(C.getCompletePath(C.Url.USER_LOGIN)).post(new FormBody.Builder()
                .add("phone", phone).add("password", MD5Util.getMD5(password)).build()).build()).execute()) {
            return GsonUtil.GsonToBean(r.body().string(), Result.class).getStatus();
        }
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
        Backend backend = TestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetton_password).performClick();
        ForgetPasswordViewActivity forget = open(login, ForgetPasswordViewActivity.class);

        text(forget, R.id.et_account, "13800000002");
        Button send = (Button) forget.findViewById(R.id.btn_code);
        send.performClick();
        assertTrue(TestSupport.waitFor(() -> "验证码发送成功".equals(TestSupport.lastToast())));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());

        String code = backend.part(AccountPart.class).codes.get("13800000002");
        text(forget, R.id.et_newPassword, "abcdef1");
        text(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.lastToast())));

        text(forget, R.id.et_code, code);
        forget.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestSupport.waitFor(forget::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, loginStatus("13800000002", "abcdef1"));
        assertEquals(1, loginStatus("13800000002", "123456"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        TestSupport.loginAs("13800000001");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.modify_password).performClick();
        ModifyPassActivity modify = open(settings, ModifyPassActivity.class);

        text(modify, R.id.et_prePassword, "1234567");
        text(modify, R.id.et_newPassword, "654321");
        text(modify, R.id.et_confirm_password, "654321");
        modify.findViewById(R.id.btn_modify).performClick();
        assertTrue(TestSupport.waitFor(() -> "原密码错误".equals(TestSupport.lastToast())));
        assertFalse(modify.isFinishing());

        text(modify, R.id.et_prePassword, "123456");
        modify.findViewById(R.id.btn_modify).performClick();
        assertTrue(TestSupport.waitFor(modify::isFinishing));
        assertEquals(0, loginStatus("13800000001", "654321"));
    }

    @Test
    public void theNickIsChangedAndShownOnTheProfile() {
        TestSupport.loginAs("13800000001");
        ActivityController<UserActivity> profile = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = profile.get();
        user.findViewById(R.id.nick).performClick();
        ModifyNickActivity modify = open(user, ModifyNickActivity.class);
        BaseTitle title = (BaseTitle) modify.findViewById(R.id.baseTitle);

        title.mRight.performClick();
        assertEquals("昵称不能为空", TestSupport.lastToast());

        text(modify, R.id.et_nick, "小明的妈妈");
        title.mRight.performClick();
        assertTrue(TestSupport.waitFor(modify::isFinishing));
        assertEquals("小明的妈妈", MyApplication.user.getNick());
        assertTrue(SharedPreferenceUtils.get(modify, "user_json", "").toString().contains("小明的妈妈"));
        profile.pause().resume();
        assertEquals("小明的妈妈", ((TextView) user.findViewById(R.id.nick)).getText().toString());
    }

    @Test
    public void anAvatarFromTheAlbumIsUploadedAndSaved() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.loginAs("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.user_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.choose_album).performClick();
        Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(TestSupport.waitFor(() -> "修改头像成功".equals(TestSupport.lastToast())));

        String url = MyApplication.user.getImageurl();
        assertTrue(url.startsWith(backend.url() + "/files/"));
        assertEquals(url, backend.userByPhone("13800000001").get("imageurl").getAsString());
        assertTrue(SharedPreferenceUtils.get(user, "user_json", "").toString().contains(url));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(r.body().bytes().length > 0);
        }
    }

    @Test
    public void myChildShowsTheFirstChildAndThePopupSwitches() {
        TestSupport.loginAs("13800000001");
        MyChildActivity child = Robolectric.buildActivity(MyChildActivity.class).setup().get();
        TextView name = (TextView) child.findViewById(R.id.name).findViewById(R.id.description);
        TextView classInfo = (TextView) child.findViewById(R.id.classInfo).findViewById(R.id.description);
        assertTrue(TestSupport.waitFor(() -> "小明".equals(name.getText().toString())));
        assertEquals("大一班", classInfo.getText().toString());
        assertEquals(View.VISIBLE, child.findViewById(R.id.tv_child).getVisibility());

        child.findViewById(R.id.tv_child).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lsvMore);
        list.performItemClick(null, 1, 1);
        assertEquals("小红", name.getText().toString());
        assertEquals("小二班", classInfo.getText().toString());
        assertEquals("母亲", ((TextView) child.findViewById(R.id.relation).findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void settingsSwitchPushClearTheCacheAndLogOut() throws Exception {
        TestSupport.loginAs("13800000001");
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        push.addAlias("13800000001", "phone", null);
        EMClient.getInstance().login("13800000001", "13800000001", IM_DONE);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        TextView version = (TextView) settings.findViewById(R.id.current_version).findViewById(R.id.description);
        TextView cache = (TextView) settings.findViewById(R.id.clear_cache).findViewById(R.id.description);
        assertEquals("1.0", version.getText().toString());
        assertFalse(cache.getText().toString().startsWith("0"));

        Switch pushSwitch = (Switch) settings.findViewById(R.id.push_switch);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.setChecked(false);
        assertFalse(push.isEnabled());
        assertEquals(false, SharedPreferenceUtils.get(settings, "is_push", true));

        settings.findViewById(R.id.clear_cache).performClick();
        confirmDialog();
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", TestSupport.lastToast());

        settings.findViewById(R.id.btn_exit).performClick();
        confirmDialog();
        assertEquals(false, SharedPreferenceUtils.get(settings, "is_login", false));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(push.getAlias("phone"));
        assertNull(EMClient.getInstance().getCurrentUser());
    }
}
