/*
 * Tests for the camera list and the live player, run under Robolectric. Each test signs in a
 * parent, builds the device list and waits for its three tiles. It lays the grid out so tiles can
 * be tapped, then reads the started intent. That intent builds MonitorActivity. The test then
 * checks its play, sound and full-screen controls through the drawable resource each icon came
 * from and through the requested orientation. Other tests start the player with an unknown serial
 * or with no extra and wait for the failure toast, or rewrite a backend part's devices through
 * reflection.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telrevan.hengchengshi.activity.MonitorActivity;
import com.telrevan.hengchengshi.activity.MonitorListActivity;
import com.telrevan.hengchengshi.bean.DeviceInfo;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;
import backend.Part;

/** The camera list and the live player, against the backend and the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** The device grid of the signed-in user, loaded and laid out. */
    private static RecyclerView deviceGrid(MonitorListActivity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The parent signed in by tapDevice has exactly three devices, so waitFor polls until the
        // asynchronous load fills the adapter. A user with any other count would fail this check.
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3));
        // Robolectric does not lay views out by itself. Without this measure and layout no view
        // holders are bound, and findViewHolderForAdapterPosition answers null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The devices of a parent with children in classes 1 and 2: taps the tile at position, answers what it started. */
    private static Intent tapDevice(int position) {
        // The login must come before the activity is built, because the list loads the devices of
        // whoever is signed in when it starts.
        TestSupport.loginAs("13800000001");
        MonitorListActivity list = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
        deviceGrid(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity answers null when the tap started nothing, which is how a refused
        // device shows up here.
        return shadowOf(list).getNextStartedActivity();
    }

    private static void rotate(ActivityController<MonitorActivity> controller, int orientation) {
        // The current configuration is copied so that only the orientation differs;
        // configurationChange then delivers it to the activity the way a real rotation would.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void theListOpensUsableDevicesOnly() {
        // Tile 2 is an unusable device: the tap starts nothing and only toasts.
        assertEquals(null, tapDevice(2));
        assertEquals("设备不可用", TestSupport.lastToast());
        Intent intent = tapDevice(0);
        assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen DeviceInfo travels as a parcelable under "deviceInfo", the same key the other
        // tests use to start the player directly.
        assertEquals("D10001", ((DeviceInfo) intent.getParcelableExtra("deviceInfo")).getSerial());
    }

    @Test
    public void theLiveViewPlaysStopsMutesAndGoesFullScreen() {
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class, tapDevice(0)).setup();
        MonitorActivity activity = controller.get();
        View progress = activity.findViewById(R.id.ll_progress);
        // The progress view hides once playback has either started or failed. Checking that the
        // last toast is not the failure text tells the two apart.
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() == View.GONE));
        assertNotEquals("播放失败", TestSupport.lastToast());

        ImageView play = activity.findViewById(R.id.iv_play);
        play.performClick();
        // The first tap pauses playback and the icon becomes the play selector; the second tap
        // resumes it and the icon goes back to the stop selector.
        assertEquals(R.drawable.play_play_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.play_stop_selector, shadowOf(play.getDrawable()).getCreatedFromResId());

        ImageView sound = activity.findViewById(R.id.iv_sound);
        // The starting mute state is not asserted, so only a change of icon is checked.
        int before = shadowOf(sound.getDrawable()).getCreatedFromResId();
        sound.performClick();
        assertNotEquals(before, shadowOf(sound.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.iv_full).performClick();
        // The full-screen tap only requests landscape. The layout switches only when the
        // configuration change arrives, which is why rotate follows.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_landscape_head).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.baseTitle).getVisibility());
        // The return button in the landscape header requests portrait again, and the title bar
        // comes back only after the portrait configuration is delivered.
        activity.findViewById(R.id.iv_return).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.baseTitle).getVisibility());

        // Back from portrait closes the player rather than leaving full screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceTheListDidNotGiveFailsToPlay() {
        // The tap is used only for its login and list load; its intent is dropped, so the serial
        // below was never returned by the list.
        tapDevice(0);
        DeviceInfo unknown = GsonUtil.GsonToBean("{\"name\":\"门口\",\"serial\":\"D99999\",\"isuse\":1,\"istimeuse\":1}", DeviceInfo.class);
        MonitorActivity activity = Robolectric.buildActivity(MonitorActivity.class, new Intent().putExtra("deviceInfo", unknown)).setup().get();
        // The failure is reported asynchronously, so the test polls for the toast instead of
        // checking right after setup.
        assertTrue(TestSupport.waitFor(() -> "播放失败".equals(TestSupport.lastToast())));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
    }

    @Test
    public void withoutDeviceInfoTheFixedStreamIsPlayedAgainOnEachResume() {
        TestSupport.backend();
        // The intent carries no deviceInfo extra, so the activity has no device from the list to
        // play.
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class).setup();
        // The stand-in's cloud does not know the fixed stream's device, so each play ends in the failure toast.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1 && "播放失败".equals(TestSupport.lastToast())));
        // A full pause-to-resume cycle. The toast count rising from 1 to exactly 2 shows that
        // resume starts one new play attempt, not only creation.
        controller.pause().stop().restart().start().resume();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2 && "播放失败".equals(TestSupport.lastToast())));
        controller.pause().stop().destroy();
    }

    @Test
    public void aDeviceImageGivenAsAResourceIdIsShown() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.loginAs("13800000001");
        // The camera part keeps its devices to itself; the first one gets a drawable id as its image.
        Part cameras = backend.part(Class.forName("backend.MailCameraPart").asSubclass(Part.class));
        Field devices = cameras.getClass().getDeclaredField("devices");
        devices.setAccessible(true);
        ((JsonArray) devices.get(cameras)).get(0).getAsJsonObject().addProperty("imageurl", String.valueOf(R.drawable.banner_default));

        RecyclerView rv = deviceGrid(Robolectric.buildActivity(MonitorListActivity.class).setup().get());
        ImageView image = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.monitor_image);
        // waitForPictures polls until the tile no longer shows the monitor_test placeholder, that
        // is, until the image load has finished.
        assertTrue(TestSupport.waitForPictures(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.monitor_test));
        // A BitmapDrawable with a bitmap shows that the id was loaded as a resource image.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
