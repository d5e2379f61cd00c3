/*
 * Drives publishing from the circle tab under Robolectric. The setup logs in, grants storage,
 * camera and audio permissions, builds HomeActivity, takes the CircleFragment's feed list and taps
 * its right title button, then builds IssueDynamicActivity from the intent Home started for a
 * result. The helpers share the fields home, feed, issueIntent and issue, so they work only after
 * openPublishScreen has run. Each test fills the publish screen by tapping grid cells and popup
 * choices. It builds the screens those taps start from the captured intents and hands their
 * results back with returnResult, because Robolectric does not route results between separately
 * built activities. It then publishes and checks the new top post through publishedPost.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.IssueDynamicActivity;
import com.telrevan.hengchengshi.activity.PlayerVideoActivity;
import com.telrevan.hengchengshi.activity.VideoActivity;
import com.telrevan.hengchengshi.bean.Circle;
import com.telrevan.hengchengshi.fragment.CircleFragment;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Publishing from the circle tab (HomeActivity → IssueDynamicActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private HomeActivity home;
    private ListView feed;
    /**
     * Kept so publishedPost can hand the publish screen's result back against the very intent
     * HomeActivity started it with.
     */
    private Intent issueIntent;
    private IssueDynamicActivity issue;

    @Before
    public void openPublishScreen() {
        // loginAs resets the backend to its seed before logging in, which is why the feed is
        // expected to hold exactly two posts below.
        TestSupport.loginAs("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The tests write pictures and clips under external storage, so it is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Only the CircleFragment sets feed; if none is attached, feed stays null and the wait
        // below throws a NullPointerException instead of returning false.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                feed = (ListView) f.getView().findViewById(R.id.listView);
                f.getView().findViewById(R.id.tv_right).performClick();
            }
        }
        // The feed fills from an HTTP answer that reaches the app through the main looper, hence
        // the wait rather than a direct check.
        assertTrue(TestSupport.waitFor(() -> feed.getAdapter().getCount() == 2));
        // This pops the intent off the shadow's queue, so later reads of started activities see
        // only what the publish screen starts.
        issueIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        issue = Robolectric.buildActivity(IssueDynamicActivity.class, issueIntent).setup().get();
    }

    /** Taps the grid cell at position (the last one is "add"), or its delete icon. */
    private void tapCell(int position, int id) {
        RecyclerView grid = (RecyclerView) issue.findViewById(R.id.recycler);
        // A fresh holder is created and bound off-screen rather than taken from the laid-out grid,
        // so any position can be tapped whether or not it is visible.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(position));
        grid.getAdapter().bindViewHolder(holder, position);
        // performClick returns true only when a click listener is attached, so this fails if
        // binding did not set one on that view.
        assertTrue(holder.itemView.findViewById(id).performClick());
    }

    private int gridCount() {
        // The count includes the trailing add cell, so three chosen pictures give 4.
        return ((RecyclerView) issue.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    private void choose(int id) {
        // The last cell is always the add cell; tapping it opens a popup whose button id picks
        // album, camera or video.
        tapCell(gridCount() - 1, R.id.issue_image);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Hands the result of the screen started for it back to the activity that started it. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        // The result code and intent are read from the finished screen's shadow and delivered to
        // the starter's onActivityResult with the request code that belongs to the started intent.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void publish(String text) {
        ((EditText) issue.findViewById(R.id.issue_content)).setText(text);
        issue.findViewById(R.id.btn_issue).performClick();
    }

    /** After a successful publish, HomeActivity gets RESULT_OK and reloads the feed; returns the new top post. */
    private Circle publishedPost() {
        // The screen finishes only after the server has answered the upload, so the looper is run
        // until then.
        assertTrue(TestSupport.waitFor(() -> issue.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());
        returnResult(issue, home, issueIntent);
        // HomeActivity reloads on RESULT_OK, which takes the seeded two posts to 3.
        assertTrue(TestSupport.waitFor(() -> feed.getAdapter().getCount() == 3));
        return (Circle) feed.getAdapter().getItem(0);
    }

    /**
     * Seeding the Random with size makes the noise repeatable, so the same size always writes the
     * same file.
     */
    private static void writePng(File file, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "png", file);
    }

    @Test
    public void publishTextWithPicturesFromTheGalleryAndCamera() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        writePng(new File(pictures, "big.png"), 400);
        writePng(new File(pictures, "small.png"), 20);
        writePng(new File(pictures, "third.png"), 30);

        choose(R.id.choose_album);
        Intent pickerIntent = shadowOf(issue).getNextStartedActivityForResult().intent;
        // The album choice has to open the picture selector screen and no other.
        assertEquals(PictureSelectorActivity.class.getName(), pickerIntent.getComponent().getClassName());
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickerIntent).setup().get();
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        // All three pictures written above must show in the picker.
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        // button1 confirms the selection and finishes the picker with its result.
        picker.findViewById(android.R.id.button1).performClick();
        assertTrue(TestSupport.waitFor(() -> picker.isFinishing()));
        returnResult(picker, issue, pickerIntent);
        // Three pictures plus the add cell.
        assertEquals(4, gridCount());

        // one more taken with the camera app, which writes the photo to the file behind the content uri it is handed
        // (<external-path name="external" path="."/>)
        ResolveInfo camera = new ResolveInfo();
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the package manager reports
        // a camera app to the publish screen.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(issue.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choose(R.id.choose_cam);
        Intent capture = shadowOf(issue).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The first segment is the name of the external-path entry, so the uri comes from the
        // FileProvider.
        assertEquals("external", output.getPathSegments().get(0));
        // Only the last segment is used, so the copy lands directly in the external storage root,
        // which matches path "." when the file sits there.
        Files.copy(new File(pictures, "big.png").toPath(), new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()).toPath());
        // Camera apps that were given EXTRA_OUTPUT answer with no data, so null is passed.
        shadowOf(issue).receiveResult(capture, Activity.RESULT_OK, null);
        // Four pictures plus the add cell.
        assertEquals(5, gridCount());

        // remove two pictures again
        for (int i = 0; i < 2; i++) {
            // Deleting cell 0 moves the next picture into position 0, so the same position is
            // tapped twice; each delete waits for the confirm dialog's ok.
            tapCell(0, R.id.img_delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        }
        // Two pictures are left, plus the add cell.
        assertEquals(3, gridCount());

        publish("春游照片");
        Circle post = publishedPost();
        assertEquals("春游照片", post.getContent());
        // The nickname comes from the account loginAs used.
        assertEquals("小明妈妈", post.getSendusernick());
        // Image urls arrive comma-separated, one for each of the two remaining pictures.
        assertEquals(2, post.getImageurl().split(",").length);
        assertTrue(post.getImageurl().startsWith(C.Url.SERVICE_PATH + "/files/"));
    }

    @Test
    public void publishARecordedVideoAndPlayIt() throws Exception {
        choose(R.id.choose_video);
        Intent recordIntent = shadowOf(issue).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), recordIntent.getComponent().getClassName());
        VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, recordIntent).setup().get();
        recorder.findViewById(R.id.btn_record).performClick();
        // This advances the main looper's clock by 11 s, past the 10 s limit the recorder
        // enforces.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue("recording stops by itself after 10 s", recorder.isFinishing());
        assertEquals("10/10s", ((TextView) recorder.findViewById(R.id.tv_time)).getText().toString());
        // The recorder hands the clip's file path back under the "path" extra.
        String clip = shadowOf(recorder).getResultIntent().getStringExtra("path");

        // what the camera would have written
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The file is given 2048 zero bytes so it exists and is not empty; no real camera
            // writes it.
            out.write(new byte[2048]);
        }
        // The shadow retriever answers only for paths registered here, so the duration and frame
        // are tied to this clip.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        returnResult(recorder, issue, recordIntent);
        assertEquals(View.VISIBLE, issue.findViewById(R.id.rl_video_bg).getVisibility());

        publish("小视频");
        Circle post = publishedPost();
        assertTrue(post.getVideo().endsWith(".mp4"));
        // Exactly one image url comes with the video post.
        assertEquals(1, post.getImageurl().split(",").length);

        // The row is built straight from the adapter, so no layout of the list is needed.
        View row = feed.getAdapter().getView(0, null, feed);
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_enter).getVisibility());
        row.findViewById(R.id.video_enter).performClick();
        // The play screen is started from HomeActivity, so it is read from Home's shadow.
        Intent play = shadowOf(home).getNextStartedActivity();
        PlayerVideoActivity player = Robolectric.buildActivity(PlayerVideoActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(post.getVideo(), shadowOf(video).getVideoURIString());
    }

    @Test
    public void aPostWithoutTextIsRefused() {
        // An empty text must be refused before any request is made.
        publish("");
        assertEquals("动态内容不能为空", TestSupport.lastToast());
        // Pending work is run so that a wrongly accepted post would have finished the screen or
        // grown the feed by now.
        ShadowLooper.idleMainLooper();
        assertFalse(issue.isFinishing());
        assertEquals(2, feed.getAdapter().getCount());
    }
}
