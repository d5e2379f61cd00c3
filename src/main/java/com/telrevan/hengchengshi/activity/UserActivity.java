/*
 * Shows the signed-in user's profile and lets them change the avatar with the camera or the photo
 * gallery. Tapping the avatar opens a bottom popup that dims the window; its album and camera
 * entries first request runtime permissions through AndPermission, and the shared listener maps
 * request code 400 to the gallery and 300 to the camera. The chosen picture returns in
 * onActivityResult, is compressed through BitmapUtil and handed to modifyIcon, which uploads it as
 * a multipart post. On success the in-memory user, its stored JSON copy and the stored head-image
 * URL are all updated.
 */
package com.telrevan.hengchengshi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.result.IconResult;
import com.telrevan.hengchengshi.util.BitmapUtil;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.file.FileUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class UserActivity extends BaseActivity implements View.OnClickListener{
    private CircleImageView mUserIcon;
    private TextView mNick;
    private TextView mSex;
    private TextView mPhone;
    private PopupWindow mPopupWindow;
    private LinearLayout mRootView;
    /**
     * Target file for the camera capture; it is set in doTakePhoto before the camera starts and
     * read back when CAMERA_WITH_DATA returns, so its path is kept in the saved state in case the
     * screen is recreated meanwhile.
     */
    private File currentPhotoFile;

    //照相
    private static final int CAMERA_WITH_DATA = 3023;
    //相册
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Compressed output path of the last gallery pick, which is the path passed to modifyIcon.
     */
    private String mSelectImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        if (savedInstanceState != null && savedInstanceState.getString("currentPhotoFile") != null) {
            currentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPhotoFile != null) {
            outState.putString("currentPhotoFile", currentPhotoFile.getPath());
        }
    }

    @Override
    public void initViews() {
        BaseTitle mTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mUserIcon = (CircleImageView) findViewById(R.id.user_icon);
        mNick = (TextView) findViewById(R.id.nick);
        mSex = (TextView) findViewById(R.id.sex);
        mPhone = (TextView) findViewById(R.id.phone);
        mRootView = (LinearLayout) findViewById(R.id.root);

        mUserIcon.setOnClickListener(this);
        mNick.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The popup is built here, before the avatar is normally tapped; onClick still checks it
        // for null before showing it.
        initPopupWindow();

        if(!TextUtils.isEmpty(mApplication.user.getImageurl())){
            // Loads the remote avatar as a 100x100 centre-cropped image, showing the app icon
            // while loading and on error; with an empty URL the layout's default image stays.
            Picasso.with(this).load(mApplication.user.getImageurl())
                    .placeholder(R.drawable.app_icon_normal)
                    .error(R.drawable.app_icon_normal)
                    .centerCrop()
                    .resize(100,100)
                    .into(mUserIcon);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so a nick changed in ModifyNickActivity shows up
        // without reloading the whole page.
        if(mApplication.user != null){
            mNick.setText(mApplication.user.getNick());
            mSex.setText(mApplication.user.getSex());
            mPhone.setText(mApplication.user.getPhone());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks are ignored entirely; only RESULT_OK reaches the upload path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    // The camera writes to the EXTRA_OUTPUT file, so the path comes from
                    // currentPhotoFile; the image is first downscaled by getSmallBitmap, then
                    // compressed to a new file whose path is uploaded.
                    if (currentPhotoFile != null) {
                        Bitmap smallBitmap = BitmapUtil.getSmallBitmap(currentPhotoFile.getPath());
                        String outPath = BitmapUtil.compressImage(smallBitmap, true);
                        modifyIcon(outPath);
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    if (data != null) {
                        Uri uri = data.getData();
                        try (InputStream in = getContentResolver().openInputStream(uri)) {
                            // The gallery returns a content URI, so the image is read through the
                            // content resolver; if the stream cannot be opened, only a stack trace
                            // is printed and no upload happens.
                            mSelectImage = BitmapUtil.compressImage(BitmapFactory.decodeStream(in), true);
                            modifyIcon(mSelectImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.user_icon:
                if (mPopupWindow != null) {
                    mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM,0,0);
                    // Dims the whole window to 70% opacity while the popup shows; the dismiss
                    // listener set in initPopupWindow restores it to fully opaque.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                }

                break;
            case R.id.nick:
                startActivity(ModifyNickActivity.class,null);
                break;
            case R.id.choose_album:

                // Album, camera and cancel are the popup's own buttons, which initPopupWindow
                // routes to this same handler; each closes the popup first, which also restores
                // the window alpha.
                if(mPopupWindow != null)
                    mPopupWindow.dismiss();

                String[] imgPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 400 must match the listener branch that opens the gallery; only
                // storage write access is asked for here.
                AndPermission.with(this)
                        .requestCode(400)
                        .permission(imgPermission)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                new AlertDialog.Builder(UserActivity.this)
                                        .setTitle("\"蜻蜓视界\"需要使用写入SD卡的权限,您是否允许?")
                                        .setMessage("具体包括:写入SD卡的权限.")
                                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 这里一定要调用resume() 或者cancel().
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();// 停止申请.
                                            }
                                        })
                                        .show();
                            }
                        })
                        .callback(listener)
                        .start();
                break;
            case R.id.choose_cam:

                if(mPopupWindow != null)
                    mPopupWindow.dismiss();

                String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 300 ties this camera-and-storage request to the listener branch
                // that calls doPickPhotoAction.
                AndPermission.with(this)
                        .requestCode(300)
                        .permission(cameraPermissions)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                new AlertDialog.Builder(UserActivity.this)
                                        .setTitle("\"蜻蜓视界\"需要使用打开相机的权限,您是否允许?")
                                        .setMessage("具体包括:写入SD卡、打开相机的权限.")
                                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .callback(listener)
                        .start();
                break;
            case R.id.choose_cancel:
                if(mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Receives the outcome of both permission requests; the code chosen at request time decides
     * whether the camera or the gallery opens.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (requestCode == 300) {
                doPickPhotoAction();
            }else if(requestCode == 400){
                openAlbum();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 300) {
                // When a permission was denied permanently, asking again cannot show a prompt, so
                // the library's settings dialog is shown instead, with 301 or 401 as its own
                // request code; an ordinary denial does nothing.
                if (AndPermission.hasAlwaysDeniedPermission(UserActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(UserActivity.this, 301).show();
                }
            }else if(requestCode == 400){
                if (AndPermission.hasAlwaysDeniedPermission(UserActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(UserActivity.this, 401).show();
                }
            }
        }
    };


    public void modifyIcon(final String iconPath) {
        // The upload sends one file at index 0 under the form field "icon", plus the user's phone
        // and school id as text parameters.
        SparseArray<String> files = new SparseArray<>();
        files.put(0, iconPath);

        ArrayMap<String, String> params = new ArrayMap<>();

        params.put("phone",mApplication.user.getPhone());
        params.put("school_id", String.valueOf(mApplication.user.getSchoolId()));

        mRequestManager.requestPostFiles(C.getCompletePath("/auth/icon"),
                getLocalClassName(), params, files, "icon",new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                IconResult iconResult = GsonUtil.GsonToBean(result, IconResult.class);
                // Status 0 means success; the local file is shown at once rather than reloading
                // the avatar from the returned URL.
                if(iconResult.getStatus() == 0){
                    mUserIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));

                    // The new URL goes into the in-memory user, into its serialized "user_json"
                    // copy, and separately under "user_head_img", so all three stay in step.
                    mApplication.user.setImageurl(iconResult.getData().getImageurl());
                    SharedPreferenceUtils.put(getApplication(),"user_json",GsonUtil.GsonString(mApplication.user));

                    SharedPreferenceUtils.put(getApplicationContext(), "user_head_img", mApplication.user.getImageurl());

                    mToast.showToast("修改头像成功");
                }else{
                    mToast.showToast(iconResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast("修改头像失败");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 存储卡可用时调用照相
     */
    private void doPickPhotoAction() {
        // 选择照相
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The capture file lives under FileUtil.getSDPath, so the camera is started only when
            // external storage is mounted.
            doTakePhoto();
        } else {
            mToast.showToast("没有可用的存储卡");
        }
    }

    /**
     * 创建临时图片,调用系统照相机
     */
    protected void doTakePhoto() {
        try {
            // 保存照片临时文件
            String fileName = "album_" + new Random().nextInt(1000) + "-"
                    + System.currentTimeMillis() + ".png";
            // The name joins a random number below 1000 with the current time in milliseconds, for
            // example album_42-<millis>.png, so two captures in the same millisecond collide only
            // when their random parts also match.
            currentPhotoFile = new File(FileUtil.getSDPath(getApplicationContext()), fileName);

            Intent imageCaptureIntent = new Intent();
            imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.addCategory(Intent.CATEGORY_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this,
                        "com.telrevan.hengchengshi.provider", currentPhotoFile);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(currentPhotoFile));
            }

            startActivityForResult(imageCaptureIntent, CAMERA_WITH_DATA);
        } catch (Exception e) {
            // Any failure, including no app handling the capture intent, ends in the same toast.
            mToast.showToast("未找到系统相机程序");
        }
    }

    //popupwindow监听等初始化
    public void initPopupWindow(){
        View contentView = View.inflate(this, R.layout.popup_select_picture, null);
        // The last argument makes the popup focusable, so it receives touches and the Back press.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击外部可消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        //设置可以获得焦点
        mPopupWindow.setFocusable(true);
        //设置可以触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);
        // Restoring alpha here covers every way the popup closes: its buttons, an outside touch or
        // Back.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        contentView.findViewById(R.id.choose_album).setOnClickListener(this);
        contentView.findViewById(R.id.choose_cam).setOnClickListener(this);
        contentView.findViewById(R.id.choose_cancel).setOnClickListener(this);
    }

    //打开相册
    private void openAlbum() {
        try {
            final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            photoPickerIntent.setType("image/*");
            // The picked image is handled by the PHOTO_PICKED_WITH_DATA branch of
            // onActivityResult.
            startActivityForResult(photoPickerIntent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            mToast.showToast("没有找到照片");
        }
    }
}
