package com.telrevan.hengchengshi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.telrevan.hengchengshi.bean.User;
import com.telrevan.hengchengshi.bean.result.UserReult;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.MD5Util;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Shared by the tests: one backend stand-in per JVM, reset for each test, and waiting for HTTP answers. */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    /** Starts the backend once, resets it to its seed and points the app at it. */
    public static synchronized Backend backend() {
        try {
            if (backend == null) {
                backend = Backend.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.reset();
        C.Url.SERVICE_PATH = backend.url();
        forgetFileProviderRoots();
        MyApplication.user = null;
        MyApplication.appId = null;
        MyApplication.token = null;
        return backend;
    }

    /** FileProvider keeps the roots it read first in a static cache, but each test has its own storage folders. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through /auth/login and keeps the user as LoginActivity.saveData does. */
    public static User loginAs(String phone) {
        backend();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(C.getCompletePath(C.Url.USER_LOGIN))
                .post(new FormBody.Builder().add("phone", phone).add("password", MD5Util.getMD5("123456")).build()).build()).execute()) {
            User user = GsonUtil.GsonToBean(response.body().string(), UserReult.class).getData().get(0);
            MyApplication.user = user;
            MyApplication.appId = user.getAppId();
            MyApplication.token = user.getToken();
            SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "user_json", GsonUtil.GsonString(user));
            SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "is_login", true);
            return user;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers reach the app through it); false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Like waitFor, but the main looper's clock moves on too: Picasso hands finished pictures over in timed batches. */
    public static boolean waitForPictures(BooleanSupplier condition) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The text of the toast shown last, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
