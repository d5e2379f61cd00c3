/*
 * Tests for the circle tab of the home screen. They sign in by phone, build HomeActivity, find its
 * CircleFragment and wait until its ListView adapter holds the expected number of posts. Rows are
 * built fresh with adapter.getView rather than laid out, so each read reflects the adapter's
 * current Circle items. Comment input and delete confirmation go through the latest popup window
 * or dialog, and tests wait for the model or the toast to change. The last tests post an avatar
 * and a new post with OkHttp, or build the picture gallery directly.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.PreViewPictureActivity;
import com.telrevan.hengchengshi.bean.Circle;
import com.telrevan.hengchengshi.bean.Comment;
import com.telrevan.hengchengshi.bean.Event;
import com.telrevan.hengchengshi.fragment.CircleFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The circle tab of HomeActivity against the backend stand-in (seed: post 2 by 王老师 with 3 pictures, post 1 by 小刚爸爸 with 2 comments, liked by 王老师). */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * Set by showCircle and read by post and row, so showCircle must run before either of them.
     */
    private HomeActivity home;
    private ListView list;

    private void openCircle(String phone) {
        TestSupport.loginAs(phone);
        // The seed holds two posts before any test changes it.
        showCircle(2);
    }

    private void showCircle(int posts) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CircleFragment circle = null;
        // The loop keeps the last CircleFragment among the home screen's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                circle = (CircleFragment) f;
            }
        }
        list = (ListView) circle.getView().findViewById(R.id.listView);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == posts));
    }

    private Circle post(int row) {
        return (Circle) list.getAdapter().getItem(row);
    }

    private View row(int row) {
        // A null convertView makes the adapter inflate a new view on each call. A view taken
        // before an action does not show its effect, which is why tests call row again.
        return list.getAdapter().getView(row, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void send(String content) {
        // The comment popup must already be open; the text is typed into it and its send button is
        // tapped.
        PopupWindow window = popup();
        ((EditText) window.getContentView().findViewById(R.id.comment_editText)).setText(content);
        window.getContentView().findViewById(R.id.send_comment).performClick();
    }

    private static void click(View v) {
        // performClick answers true only when a click listener ran, so a tap on a view without one
        // fails at once.
        assertTrue(v.performClick());
    }

    private static int shownRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFeedShowsAuthorsTextPicturesLikesAndComments() {
        openCircle("13800000001");
        // Row 0 is the post with three pictures. Its delete button is hidden because the signed-in
        // user did not write it.
        View pictures = row(0);
        assertEquals("王老师", text(pictures, R.id.tv_name));
        assertEquals("大一班手工课作品展示", text(pictures, R.id.tv_content));
        // The time is formatted as date plus a whole hour, with minutes and seconds fixed at 00.
        // The pattern allows a three-day window of days.
        assertTrue(text(pictures, R.id.tv_time).matches("2025年12月1[5-7]日 \\d\\d:00:00"));
        assertEquals(3, ((RecyclerView) pictures.findViewById(R.id.image_recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, pictures.findViewById(R.id.delete_dynamic).getVisibility());

        View comments = row(1);
        assertEquals("2 评论", text(comments, R.id.tv_comment));
        assertEquals("王老师", text(comments, R.id.tv_fabulous_name));
        ListAdapter commentList = ((ListView) comments.findViewById(R.id.comment_listView)).getAdapter();
        // Comment 1 is a reply. It shows a sender, a recipient, and the content with a leading ":
        // ".
        View reply = commentList.getView(1, null, list);
        assertEquals("小刚爸爸", text(reply, R.id.tv_send_nick));
        assertEquals("王老师", text(reply, R.id.tv_to_nick));
        assertEquals(": 谢谢王老师", text(reply, R.id.tv_comment_content));
    }

    @Test
    public void likeAndUnlike() {
        openCircle("13800000001");
        click(row(1).findViewById(R.id.ll_fabulous));
        // After the like, isThumb turns to "1" and the signed-in user's nick is appended to the
        // comma-separated liker names. The unlike takes both back.
        assertTrue(TestSupport.waitFor(() -> "1".equals(post(1).getIsThumb())));
        assertEquals("点赞成功", TestSupport.lastToast());
        assertEquals("王老师,小明妈妈", post(1).getThumbusers());
        ImageView icon = (ImageView) row(1).findViewById(R.id.iv_fabulous);
        assertEquals(R.drawable.fabulous_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(row(1).findViewById(R.id.ll_fabulous));
        assertTrue(TestSupport.waitFor(() -> "0".equals(post(1).getIsThumb())));
        assertEquals("取消点赞成功", TestSupport.lastToast());
        assertEquals("王老师", post(1).getThumbusers());
    }

    @Test
    public void commentReplyAndDeleteOwnComment() {
        openCircle("13800000001");
        click(row(1).findViewById(R.id.ll_comment));
        send("加油！");
        // The new comment makes three, which the row's counter text also shows.
        assertTrue(TestSupport.waitFor(() -> post(1).getComments().size() == 3));
        assertEquals("评论成功", TestSupport.lastToast());
        assertEquals("3 评论", text(row(1), R.id.tv_comment));

        // reply to the sender (Event 4) of 王老师's comment, and to the recipient (Event 5) of the reply
        ListAdapter comments = ((ListView) row(1).findViewById(R.id.comment_listView)).getAdapter();
        // Tapping the reply's recipient opens the popup with a hint naming that person. Tapping
        // the first comment's sender then makes the sender the target instead.
        click(comments.getView(1, null, list).findViewById(R.id.tv_to_nick));
        assertEquals("  回复 王老师 :", ((EditText) popup().getContentView().findViewById(R.id.comment_editText)).getHint().toString());
        click(comments.getView(0, null, list).findViewById(R.id.tv_send_nick));
        send("谢谢老师");
        assertTrue(TestSupport.waitFor(() -> post(1).getComments().size() == 4));
        Comment reply = post(1).getComments().get(3);
        assertEquals("王老师", reply.getTousernick());
        // The reply's recipient is the first comment's sender, stored with that sender's phone
        // number.
        assertEquals("13900000001", reply.getTouserphone());

        // a tap on one's own comment offers to delete it (Event 6)
        comments = ((ListView) row(1).findViewById(R.id.comment_listView)).getAdapter();
        // Index 3 is the reply just added by the signed-in user, and a tap on it offers the delete
        // button.
        click(comments.getView(3, null, list).findViewById(R.id.tv_comment_content));
        click(popup().getContentView().findViewById(R.id.btn_delete));
        assertTrue(TestSupport.waitFor(() -> post(1).getComments().size() == 3));
        assertEquals("删除评论成功", TestSupport.lastToast());
    }

    @Test
    public void deletingSomeoneElsesCommentIsRefused() {
        openCircle("13800000002");
        Comment teachers = post(1).getComments().get(0);
        // The delete event is posted directly, with another user's comment and the post id in arg,
        // so the popup opens anyway. The backend refuses and the count stays at two.
        Event event = new Event(teachers, C.EventBus.DELETE_REPLY);
        event.arg = post(1).getId();
        EventBus.getDefault().post(event);
        click(popup().getContentView().findViewById(R.id.btn_delete));
        assertTrue(TestSupport.waitFor(() -> "删除失败".equals(TestSupport.lastToast())));
        assertEquals(2, post(1).getComments().size());
    }

    @Test
    public void deleteOwnPost() {
        // This user wrote post 1, so its delete button is visible.
        openCircle("13800000002");
        View mine = row(1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_dynamic).getVisibility());
        click(mine.findViewById(R.id.delete_dynamic));
        // The confirmation dialog's ok button makes the delete go through, and the list drops to
        // one post.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("删除成功", TestSupport.lastToast());
    }

    @Test
    public void aPictureOpensInTheSwipeGallery() {
        openCircle("13800000001");
        RecyclerView grid = (RecyclerView) row(0).findViewById(R.id.image_recycler);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The nested picture grid is never laid out, so a holder is created and bound by hand at
        // position 2. Its first child receives the tap.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 2);
        click(((ViewGroup) holder.itemView).getChildAt(0));

        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreViewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("position", -1));
        // The gallery gets the post's comma-separated imageurl split into an array, together with
        // the tapped position.
        assertEquals(post(0).getImageurl().split(",")[2], preview.getStringArrayExtra("imageArray")[2]);
        PreViewPictureActivity gallery = Robolectric.buildActivity(PreViewPictureActivity.class, preview).setup().get();
        // The slider is the first child of the gallery's layout and opens at the passed position.
        SliderLayout slider = (SliderLayout) ((ViewGroup) gallery.findViewById(R.id.relativeLayout)).getChildAt(0);
        assertEquals(2, slider.getCurrentPosition());
        assertEquals(preview.getStringArrayExtra("imageArray")[2], slider.getCurrentSlider().getUrl());
    }

    /** The teacher takes a new avatar (/auth/icon) and posts once more, so the top post carries it. */
    private static void postWithAvatar() throws IOException {
        // loginAs answers the session, whose token both requests below send.
        String token = TestSupport.loginAs("13900000001").getToken();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40-by-40 RGB image is encoded as PNG in memory to serve as the avatar upload.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        OkHttpClient http = new OkHttpClient();
        // The avatar is uploaded as multipart form data, and the response is closed without being
        // read.
        http.newCall(new Request.Builder().url(C.getCompletePath("/auth/icon")).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token).addFormDataPart("icon", "me.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build()).build()).execute().close();
        // The form post adds a third post by the same author, which then comes first in the list.
        http.newCall(new Request.Builder().url(C.getCompletePath("/circle/publish"))
                .post(new FormBody.Builder().add("token", token).add("content", "新头像").build()).build()).execute().close();
    }

    @Test
    public void aRecycledRowShowsTheDefaultAvatarForAnAuthorWithout() throws IOException {
        postWithAvatar();
        showCircle(3);
        View row = row(0);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        // The wait ends once the avatar has loaded over the default icon.
        assertTrue(TestSupport.waitForPictures(() -> shownRes(icon) != R.drawable.app_icon_normal));
        // Row 0's view is reused as convertView for post 2. Its icon must go back to the default
        // image rather than keep the loaded avatar.
        list.getAdapter().getView(2, row, list);
        assertEquals(R.drawable.app_icon_normal, shownRes(icon));
    }

    private static SliderLayout gallery(String... images) {
        // No "position" extra is given here, so the gallery starts at its default position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreViewPictureActivity.class).putExtra("imageArray", images);
        PreViewPictureActivity gallery = Robolectric.buildActivity(PreViewPictureActivity.class, intent).setup().get();
        return (SliderLayout) ((ViewGroup) gallery.findViewById(R.id.relativeLayout)).getChildAt(0);
    }

    @Test
    public void theGalleryShowsSecureAddressesAndDrawableIds() {
        TestSupport.backend();
        // The service address is rewritten from http to https; the slider must keep such an
        // address as it is.
        String secure = C.Url.SERVICE_PATH.replace("http://", "https://") + "/files/craft_1.png";
        assertEquals(secure, gallery(secure).getCurrentSlider().getUrl());
        // A drawable id passed as a decimal string must still give the slide an image, which
        // waitForPictures polls for.
        ImageView slide = (ImageView) gallery(String.valueOf(R.drawable.dynamic_default)).findViewById(R.id.daimajia_slider_image);
        assertTrue(TestSupport.waitForPictures(() -> slide.getDrawable() != null));
    }
}
