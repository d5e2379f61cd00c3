/*
 * Binds each Circle post in a ListView row: author, time, text, like state, like names, comment
 * count, and either a video cover or a three-column image grid with a nested comment list. Row
 * listeners call the network methods in this class (like, comment, delete comment, delete post).
 * On a status-0 reply these methods change the shared dataList in place. Most then post a
 * REFRENSH_CIRCLE event; deleteDynamic calls notifyDataSetChanged itself. The comment and
 * delete-comment popups share one static PopupWindow field, so only the most recently created one
 * is reachable through hiddenpopupWindow.
 */
package com.telrevan.hengchengshi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.PlayerVideoActivity;
import com.telrevan.hengchengshi.activity.PreViewPictureActivity;
import com.telrevan.hengchengshi.bean.Circle;
import com.telrevan.hengchengshi.bean.Comment;
import com.telrevan.hengchengshi.bean.Event;
import com.telrevan.hengchengshi.bean.result.CommentResult;
import com.telrevan.hengchengshi.bean.result.FabulousResult;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.KeyBoardUtil;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CircleAdapter extends BaseAdapter
{
    public Context mContext;

    /**
     * Backing list passed in by the caller and held by reference; sendComment, deleteComment,
     * deleteDynamic and fabulousContent change it in place.
     */
    private List<Circle> dataList;
    private MyApplication mApplication;
    /**
     * Static, so the field is shared by every CircleAdapter instance. Each new popup overwrites
     * it, and each dismissal path sets it back to null.
     */
    static PopupWindow popupWindow;
    /**
     * Assigned by each showPopupWindowEdit call and read by sendComment, so sending always uses
     * the box from the most recently opened comment popup.
     */
    private EditText mCommentEdit;
    private ImageView mSendImage;
    /**
     * Static and assigned only in the constructor, so hiddenpopupWindow needs at least one adapter
     * to have been constructed before it runs.
     */
    static InputMethodManager imm;


    public CircleAdapter(List<Circle> data, Context context, MyApplication myApplication) {
        this.dataList = data;
        mContext = context;
        mApplication = myApplication;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes for every later row when deleteDynamic
        // removes a post.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Circle circle = dataList.get(position);
        ViewHolder viewHolder;
        // Views are looked up once per new row and cached in the tag. A recycled convertView
        // reuses its ViewHolder, so every bind below must overwrite all state it sets.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.circle_item, null);
            viewHolder.mIcon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mDeleteDynamic = (ImageView) convertView.findViewById(R.id.delete_dynamic);
            viewHolder.mImageRecycler = (RecyclerView) convertView.findViewById(R.id.image_recycler);
            viewHolder.mFabulous = (LinearLayout) convertView.findViewById(R.id.ll_fabulous);
            viewHolder.mFabulousImage = (ImageView) convertView.findViewById(R.id.iv_fabulous);
            viewHolder.mCommentImage = (ImageView) convertView.findViewById(R.id.iv_comment);
            viewHolder.mCommentComment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.mCommentContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.mVideoBg = (ImageView) convertView.findViewById(R.id.video_bg);
            viewHolder.mListView = (ListView) convertView.findViewById(R.id.comment_listView);
            viewHolder.mEnterVideo = (RelativeLayout) convertView.findViewById(R.id.video_enter);
            viewHolder.mCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            viewHolder.mCommentHead = (LinearLayout) convertView.findViewById(R.id.comment_head);
            viewHolder.mFabulousName = (TextView) convertView.findViewById(R.id.tv_fabulous_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text, like state and comment count are bound before the media branch. Every field set
        // here is reset on each bind so recycled rows do not keep old values.
        showInfo(circle, viewHolder);


        //视频解析
        if(!TextUtils.isEmpty(circle.getVideo())) {
            // A post with a video shows only the cover and play area and hides the image grid;
            // posts without a video do the reverse.
            viewHolder.mEnterVideo.setVisibility(View.VISIBLE);
            viewHolder.mImageRecycler.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(circle.getImageurl())) {
                // The cover is the first comma-separated entry of imageurl. For "a.jpg,b.jpg" the
                // cover is "a.jpg". For "," split drops the trailing empty strings and returns a
                // zero-length array, so the default drawable is used.
                if(circle.getImageurl().split(",").length > 0) {
                    String url = circle.getImageurl().split(",")[0];
                    if(!TextUtils.isEmpty(url)) {
                        Picasso.with(mContext)
                                .load(url)
                                .placeholder(R.drawable.dynamic_default)
                                .error(R.drawable.dynamic_default)
                                .centerCrop()
                                .resize(300,300)
                                .into(viewHolder.mVideoBg);
                    }
                } else {
                    viewHolder.mVideoBg.setImageResource(R.drawable.dynamic_default);
                }

            } else {
                viewHolder.mVideoBg.setImageResource(R.drawable.dynamic_default);
            }

        } else {
            viewHolder.mEnterVideo.setVisibility(View.GONE);
            viewHolder.mImageRecycler.setVisibility(View.VISIBLE);
            //动态图片
            viewHolder.mImageRecycler.setLayoutManager(new GridLayoutManager(mContext,3));

            ImageAdapter imageAdapter = null;
            if(!TextUtils.isEmpty(circle.getImageurl())) {
                imageAdapter = new ImageAdapter(mContext,circle.getImageurl().split(","));
            } else {
                imageAdapter = new ImageAdapter(mContext,new String[]{});
            }
            viewHolder.mImageRecycler.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The string is split again on click, so the preview gets the full image array
                    // and the tapped index. For example, the second of three images opens with
                    // position 1.
                    Intent intent = new Intent(mContext, PreViewPictureActivity.class);
                    intent.putExtra( "imageArray", circle.getImageurl().split(","));
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }

        //动态评论
        CommentAdapter commentAdapter = new CommentAdapter(circle.getComments(),mContext, circle.getId());
        // A fresh CommentAdapter is built for each bind from this post's comment list and id.
        viewHolder.mListView.setAdapter(commentAdapter);

        //点赞动态
        viewHolder.mFabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current like state. If isThumb is "0" it sends "1"
                // (like); for "1", null or any other value it sends "0" (unlike).
                fabulousContent(circle.getId(), TextUtils.equals("0", circle.getIsThumb()) ? "1" : "0");

            }
        });

        //评论
        viewHolder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty nick and phone make this a top-level comment: the hint reads "评论 :" and
                // sendComment omits the reply-target parameters.
                showPopupWindowEdit(circle.getId(), "", "");
            }
        });

        //播放视频
        viewHolder.mEnterVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw video string from the post is passed as "video_path" to the player
                // screen.
                Intent intent = new Intent(mContext, PlayerVideoActivity.class);
                intent.putExtra("video_path",circle.getVideo());
                mContext.startActivity(intent);
            }
        });

        //删除动态
        viewHolder.mDeleteDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires mContext to be an Activity. The post is deleted only after the
                // user confirms in the dialog.
                DialogUtil.showDialog((Activity) mContext, "确定要删除该动态吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteDynamic(circle.getId());
                    }
                });
            }
        });
         return convertView;
    }



    /**
     * Holds the views found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        protected CircleImageView mIcon;
        protected TextView mName,mTime, mCommentComment,mFabulousName;
        protected RecyclerView mImageRecycler;
        protected LinearLayout mFabulous,mCommentHead,mCommentLayout;
        protected ImageView mFabulousImage,mCommentImage,mVideoBg,mDeleteDynamic;
        protected TextView mCommentContent;
        protected ListView mListView;
        protected RelativeLayout mEnterVideo;


    }

    /**
     * Fills the text, avatar, like state and counts for one post. Every branch sets a value or a
     * visibility, so a recycled row shows nothing left over from the post it held before.
     */
    public void showInfo(Circle circle, ViewHolder viewHolder)
    {
        if(!TextUtils.isEmpty(circle.getSendusernick())) {
            viewHolder.mName.setText(circle.getSendusernick());
        } else {
            viewHolder.mName.setText("");
        }
        //显示删除按钮
        if(TextUtils.equals("1",circle.getIsMe())) {
            // The delete icon appears only when isMe is exactly "1".
            viewHolder.mDeleteDynamic.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDeleteDynamic.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(circle.getIconurl())) {
            Picasso.with(mContext)
                    .load(circle.getIconurl())
                    .placeholder(R.drawable.app_icon_normal)
                    .error(R.drawable.app_icon_normal)
                    .centerCrop()
                    .resize(100,100)
                    .into(viewHolder.mIcon);
        } else {
            // Cancelling first stops a Picasso load still pending for this recycled ImageView from
            // replacing the default icon later.
            Picasso.with(mContext).cancelRequest(viewHolder.mIcon);
            viewHolder.mIcon.setImageResource(R.drawable.app_icon_normal);
        }
        // createtime is formatted by DateUtils.stampToDate with the pattern shown.
        viewHolder.mTime.setText(DateUtils.stampToDate(circle.getCreatetime(), "yyyy年MM月dd日 HH:mm:ss"));
        viewHolder.mCommentContent.setText(circle.getContent());
        if(TextUtils.equals("1",circle.getIsThumb())) {
            viewHolder.mFabulousImage.setImageResource(R.drawable.fabulous_selected);
        } else {
            viewHolder.mFabulousImage.setImageResource(R.drawable.fabulous_normal);
        }
        //显示点赞用户的昵称，无点赞用户时隐藏该栏

        if(!TextUtils.isEmpty(circle.getThumbusers())) {
            viewHolder.mCommentHead.setVisibility(View.VISIBLE);
            viewHolder.mFabulousName.setText(circle.getThumbusers());
        } else {
            viewHolder.mCommentHead.setVisibility(View.GONE);
        }


        if(circle.getComments() != null) {
            // The count comes from the size of the local comment list, so it changes at once when
            // sendComment or deleteComment edits that list. For example, 3 comments show "3 评论",
            // and a null list shows "0 评论".
            viewHolder.mCommentComment.setText(circle.getComments().size()+ " 评论");
        } else {
            viewHolder.mCommentComment.setText("0 评论");
        }



    }

    /**
     *
     * 显示弹框
     * @param circle_id 动态id
     * @param nick 被评论人的昵称
     * @param phone 被评论人的手机号码
     */
    public void showPopupWindowEdit(final String circle_id, final String nick, final String phone)
    {

        // Each call inflates a new popup and replaces mCommentEdit, mSendImage and the static
        // popupWindow. Earlier popups are no longer reachable through these fields.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_comment,null);
        mCommentEdit = (EditText) contentView.findViewById(R.id.comment_editText);
        mSendImage = (ImageView) contentView.findViewById(R.id.send_comment);
        if(!TextUtils.isEmpty(nick)) {
            // A non-empty nick turns the box into a reply. For example, nick "Tom" gives the hint
            // "  回复 Tom :".
            mCommentEdit.setHint("  回复 "+ nick +" :");
        } else {
            mCommentEdit.setHint("  评论 :");
        }
        mSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send click passes on the same circle id and reply target this popup was
                // opened with.
                sendComment(circle_id, nick, phone, mCommentEdit);
            }
        });
        KeyBoardUtil.toggleKeybord(mCommentEdit);
        // The fourth argument makes the popup focusable, which lets the EditText take keyboard
        // input.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
//防止虚拟软键盘被弹出菜单遮住
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
//点击其他地方消失

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //计算popView的高
        contentView.measure(0, 0);
        // Anchored to the bottom-left of the window with zero offsets.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT,0,0);

    }

    /**
     * 删除评论的提示框
     * @param circleId 动态id
     * @param commentId 评论id
     */
    public void showPopupWindowDelete(final String circleId, final int commentId)
    {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_select_delete_comment,null);

        // Overwrites the shared static popupWindow, so a comment popup opened earlier is no longer
        // tracked by hiddenpopupWindow.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
//防止虚拟软键盘被弹出菜单遮住
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
//点击其他地方消失

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the host Activity to 70% opacity while the popup shows. mContext must be an
        // Activity for this cast.
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = 0.7f;
        ((Activity)mContext).getWindow().setAttributes(lp);

        // Restoring alpha to 1 in the dismiss listener covers every way the popup closes: either
        // button, an outside touch, or hiddenpopupWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置透明度
                WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity)mContext).getWindow().setAttributes(lp);
            }
        });

        contentView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is asynchronous, so the popup closes at once and the list
                // changes later, when the reply arrives.
                deleteComment(circleId, commentId);

                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * 隐藏弹出框和软键盘
     *
     */
    public static void hiddenpopupWindow()
    {
        // Static so code outside the adapter can close the current popup; it does nothing when no
        // popup is showing.
        if (popupWindow != null&&popupWindow.isShowing()) {
            if(imm.isActive()) {
                // The keyboard is hidden with the popup's window token before dismiss, while that
                // window still exists.
                imm.hideSoftInputFromWindow(popupWindow.getContentView().getWindowToken(),0);
            }
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 发表评论
     * @param circleId 动态id
     * @param nick 被评论人昵称
     * @param phone 被评论人手机号码
     * @param editText 评论输入框
     */
    public void sendComment(final String circleId, final String nick, final String phone, EditText editText)
    {
        // The text is read from mCommentEdit, the box created by the last showPopupWindowEdit
        // call.
        final String content = mCommentEdit.getText().toString();
        if(TextUtils.isEmpty(content)) {
            mCommentEdit.requestFocus();
            ToastUtil.showToast("请输入内容");
            return;
        }
        // Up to 60 characters are accepted; a 61-character comment is rejected without any
        // request.
        if(content.length() > 60) {
            mCommentEdit.requestFocus();
            ToastUtil.showToast("评论字数不能超过60");
            return;
        }

        // The box is cleared and the popup dismissed only once the server has taken the comment,
        // so a failed request leaves the text in the box.
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("circle_id", circleId);
        param.put("sendusernick", MyApplication.user.getNick());
        param.put("content", content);
        // The reply-target fields are sent only when non-empty, so top-level comments carry only
        // circle_id, sendusernick and content.
        if(!TextUtils.isEmpty(nick)) {
            param.put("tousernick", nick);
        }
        if(!TextUtils.isEmpty(phone)) {
            param.put("touserphone", phone);
        }
        RequestManager.getInstance()
                .requestPostByAsynWithForm(C.getCompletePath("/circle/comment"),
                        getClass().getName(), param, new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        CommentResult commentResult = GsonUtil.GsonToBean(result, CommentResult.class);
                        // Only status 0 counts as success; any other status shows the failure
                        // toast and leaves the text in the box.
                        if(commentResult.getStatus() ==0) {
                            ToastUtil.showToast("评论成功");
                            mCommentEdit.setText("");
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                            //刷新当前列表
                            if(commentResult.getData() != null) {
                                // The returned Comment is added to every post with a matching id.
                                // One REFRENSH_CIRCLE event is posted per match, and this method
                                // does not call notifyDataSetChanged itself.
                                for(Circle circle: dataList) {
                                    if(TextUtils.equals(circle.getId(),circleId)) {

                                        //把新评论加入当前记录
                                        if(circle.getComments() == null) {
                                            circle.setComments(new ArrayList<Comment>());
                                        }

                                        circle.getComments().add(commentResult.getData());

                                        EventBus.getDefault().post(new Event(null, C.EventBus.REFRENSH_CIRCLE));

                                    }
                                }
                            }

                        } else {
                            ToastUtil.showToast("评论失败");
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        ToastUtil.showToast("评论失败");
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 删除评论
     * @param circleId 动态id
     * @param commentId 评论id
     */
    public void deleteComment(final String circleId, final int commentId)
    {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The request carries only the comment id; circleId is used only to find the local post to
        // change.
        params.put("comment_id", String.valueOf(commentId));
        RequestManager.getInstance()
                .requestPostByAsynWithForm(C.getCompletePath("/circle/delcomment"),
                        getClass().getName(), params, new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        Result deleteResult = GsonUtil.GsonToBean(result, Result.class);
                        if(deleteResult.getStatus() == 0) {
                            ToastUtil.showToast("删除评论成功");
                            Comment tempComment = null;
                            // Matches are collected during the loop and removed afterwards,
                            // because removing from a list while a for-each loop runs over it
                            // throws ConcurrentModificationException. If ids repeat, the last
                            // matching comment wins.
                            for(Circle circle: dataList) {
                                if(TextUtils.equals(circle.getId(),circleId)) {
                                    for(Comment comment: circle.getComments()) {
                                        if(comment.getId() == commentId) {
                                            tempComment = comment;
                                        }
                                    }

                                    if(tempComment != null) {
                                        circle.getComments().remove(tempComment);
                                    }
                                }
                            }
                            // REFRENSH_CIRCLE is posted once after a status-0 result, even if no
                            // matching comment was found.
                            EventBus.getDefault().post(new Event(null, C.EventBus.REFRENSH_CIRCLE));
                        } else {
                            ToastUtil.showToast("删除失败");
                        }
                    }

                    // A network failure leaves the list unchanged and shows no message.
                    @Override
                    public void onReqFailed(String errorMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 删除动态
     * @param circleId 动态id
     */
    public void deleteDynamic(final String circleId)
    {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("circle_id",circleId);
        RequestManager.getInstance()
                .requestPostByAsynWithForm(C.getCompletePath("/circle/delcircle"),
                        getClass().getName(), params, new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        // On status 0 the post is removed from dataList, and the list redraws
                        // through notifyDataSetChanged rather than through an event.
                        Result dynamicResult = GsonUtil.GsonToBean(result, Result.class);
                        if(dynamicResult.getStatus() == 0) {
                            ToastUtil.showToast("删除成功");
                            Circle tempCircle = null;
                            for(Circle circle: dataList) {
                                if(TextUtils.equals(circle.getId(),circleId)) {
                                    tempCircle = circle;
                                }
                            }
                            // As in deleteComment, the match is removed after the loop ends. If no
                            // post matches, nothing changes and no redraw happens.
                            if(tempCircle != null) {
                                dataList.remove(tempCircle);
                                notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero status shows the server's msg text.
                            ToastUtil.showToast(dynamicResult.getMsg());
                        }
                    }
                    @Override
                    public void onReqFailed(String errorMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 点赞动态
     * @param circle_id 动态id
     * @param type 是否是点赞
     */
    private void fabulousContent(final String circle_id, final String type) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("circle_id",circle_id);
        // The current user's nick comes from the static MyApplication.user, which must be set
        // before any like is sent.
        params.put("nick",MyApplication.user.getNick());
        params.put("type",type);
        RequestManager.getInstance()
                .requestPostByAsynWithForm(C.getCompletePath("/circle/thumb"),
                        getClass().getName(), params, new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        FabulousResult fabulousResult = GsonUtil.GsonToBean(result, FabulousResult.class);
                        if(fabulousResult.getStatus() == 0) {
                            for(Circle circle: dataList) {
                                if(TextUtils.equals(circle_id,circle.getId())) {
                                    // The like count and the names are taken from the server reply
                                    // rather than worked out locally. isThumb is set to the sent
                                    // type, so the next tap sends the opposite value.
                                    circle.setThumbs(fabulousResult.getData().getThumbs());
                                    //更新所有的点赞的人
                                    circle.setThumbusers(fabulousResult.getData().getThumbusers());
                                    circle.setIsThumb(type);
                                    EventBus.getDefault().post(new Event(null, C.EventBus.REFRENSH_CIRCLE));
                                }
                            }
                            // The toast follows the requested type, so "0" reports a removed like.
                            if(TextUtils.equals("1",type)) {
                                ToastUtil.showToast("点赞成功");
                            } else {
                                ToastUtil.showToast("取消点赞成功");
                            }
                        } else {
                            ToastUtil.showToast(fabulousResult.getMsg());
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

}
