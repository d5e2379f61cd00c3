/*
 * Lets the user write a post of up to 200 characters and attach either up to six images or one
 * short recorded video, then uploads the text and files in a single multipart POST. A bottom popup
 * offers gallery, camera or video; each choice first asks for runtime permissions through
 * AndPermission under its own request code, and the shared listener sends granted codes to the
 * gallery, the camera or the recorder. Their results come back through onActivityResult into
 * mImageList, which backs the image grid and is also the upload list. In video mode that list
 * holds only the compressed thumbnail, while mSelectVideoPath holds the clip itself. initViews and
 * initData must have run before any click, since they create the views, the list, the adapter and
 * the popup.
 */
package com.telrevan.hengchengshi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.GridImageAdapter;
import com.telrevan.hengchengshi.adapter.IssueAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.BitmapUtil;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.FullyGridLayoutManager;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IssueDynamicActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Shared with GridImageAdapter through setList, so code here changes the list and then calls
     * notifyDataSetChanged to redraw the grid; the publish step reads the same list.
     */
    private List<LocalMedia> mImageList;
    /**
     * Request code for the system camera intent, matched in onActivityResult.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Request code for VideoActivity, which returns the recorded clip path as the "path" extra.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 3025;
    private PopupWindow mPopupWindow;
    private View mRootView;
    /**
     * Target file the camera app writes into; set by openCamera and read back when
     * CAMERA_WITH_DATA returns.
     */
    private File currentPhotoFile;
    private RecyclerView mRecyclerView;
    private GridImageAdapter mAdapter;
    private EditText mIssueContent;
    private TextView mCommentSize;
    private ImageView mVideoImage;
    private RelativeLayout mVideoBg;
    /**
     * Non-empty only while a recorded video is attached; empty or null means the post is in image
     * mode.
     */
    private String mSelectVideoPath;

    /**
     * Shared permission callback for all three popup choices: 200 is video recording, 300 is the
     * camera and 400 is the gallery.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 200) {
                // Any type other than 0 opens the video recorder.
                doPickPhotoAction(1);
            } else if (requestCode == 300) {
                doPickPhotoAction(0);
            } else if (requestCode == 400) {
                openAlbum();
            }
        }

        // A plain denial does nothing; only when the user has denied permanently does it show the
        // library's settings dialog, under the request code plus one (201, 301, 401).
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                if (AndPermission.hasAlwaysDeniedPermission(IssueDynamicActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(IssueDynamicActivity.this, 201).show();
                }
            } else if (requestCode == 300) {
                if (AndPermission.hasAlwaysDeniedPermission(IssueDynamicActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(IssueDynamicActivity.this, 301).show();
                }
            } else if (requestCode == 400) {
                if (AndPermission.hasAlwaysDeniedPermission(IssueDynamicActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(IssueDynamicActivity.this, 401).show();
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_dynamic);

    }


    @Override
    public void initViews() {

        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });

        mRootView = findViewById(R.id.rootView);
        mCommentSize = (TextView) findViewById(R.id.comment_size);
        mVideoImage = (ImageView) findViewById(R.id.video_image);
        mVideoBg = (RelativeLayout) findViewById(R.id.rl_video_bg);
        mIssueContent = (EditText) findViewById(R.id.issue_content);
        findViewById(R.id.video_delete).setOnClickListener(this);
        findViewById(R.id.btn_issue).setOnClickListener(this);
        mVideoBg.setOnClickListener(this);
        // Every edit updates the character counter in onTextChanged.
        mIssueContent.addTextChangedListener(this);

    }

    @Override
    public void initData() {
        // Created before the adapter so the adapter and this activity share one list instance.
        mImageList = new ArrayList<>();
        initPopupWindow();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Four columns, matching the gallery's imageSpanCount(4).
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new GridImageAdapter(getApplicationContext(), new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {

                if (mPopupWindow != null) {
                    // Dims the activity window to 0.7 alpha while the popup is showing; the
                    // popup's dismiss listener sets it back to 1.0.
                    mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                }

            }
        });
        mAdapter.setList(mImageList);
        // Six is the same cap as the gallery's maxSelectNum and the loop in onActivityResult.
        mAdapter.setSelectMax(6);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Builds the preview paths, preferring the compressed path; for example [A
                // compressed to A2, B not compressed] gives [A2, B], opened at the tapped
                // position.
                if (mImageList != null && mImageList.size() > 0) {
                    String[] imageArray = new String[mImageList.size()];
                    for (int i = 0; i < mImageList.size(); i++) {
                        if (mImageList.get(i).isCompressed()) {
                            imageArray[i] = mImageList.get(i).getCompressPath();
                        } else {
                            imageArray[i] = mImageList.get(i).getPath();

                        }
                    }
                    Intent intent = new Intent(getApplicationContext(), PreViewPictureActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("imageArray", imageArray);
                    startActivity(intent);
                }
            }
        });

        mAdapter.setOnDeleteListener(new IssueAdapter.OnDeleteListener() {
            @Override
            public void onDeleteImage(final int position) {

                // Removal waits for the confirmation dialog, so the list may have changed by then.
                DialogUtil.showDialog(IssueDynamicActivity.this, "确定要删除该图片吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The bounds check covers a list that shrank in the meantime, for example
                        // one cleared by choosing a video.
                        if (position < mImageList.size()) {
                            mImageList.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                });

            }
        });

    }

    /**
     * Builds the media chooser popup; all four of its buttons are routed to this activity's
     * onClick.
     */
    public void initPopupWindow() {

        View contentView = View.inflate(this, R.layout.popup_select_media, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focusable plus outside-touchable means a tap outside the popup dismisses it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Runs on every dismissal, whether by a choice, cancel or an outside tap, so the dimming
        // from onAddPicClick is always undone.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        contentView.findViewById(R.id.choose_album).setOnClickListener(this);
        contentView.findViewById(R.id.choose_cam).setOnClickListener(this);
        contentView.findViewById(R.id.choose_video).setOnClickListener(this);
        contentView.findViewById(R.id.choose_cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Each popup choice dismisses the popup first, which restores the window alpha before any
        // permission dialog appears.
        switch (v.getId()) {
            case R.id.choose_album:

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                // The gallery needs only storage write access, because the picker saves its
                // compressed copies under getPath().
                String[] albumPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                AndPermission.with(IssueDynamicActivity.this)
                        .requestCode(400)
                        .permission(albumPermission)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                // Shown when the system wants a rationale; resume continues the
                                // permission request and cancel ends it, which then reaches the
                                // listener's onFailed.
                                new AlertDialog.Builder(IssueDynamicActivity.this)
                                        .setTitle("\"蜻蜓视界\"需要使用写入SD卡的权限,您是否允许?")
                                        .setMessage("具体包括:写入SD卡的权限.")
                                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 这里一定要调用它
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 取消也要调用它。
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .callback(listener)
                        .start();
                break;


            case R.id.choose_cancel:

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.choose_cam:

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                // The camera needs storage access as well, because the photo is written to
                // external storage.
                String[] cameraPermissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                AndPermission.with(IssueDynamicActivity.this)
                        .requestCode(300)
                        .permission(cameraPermissions)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(final int requestCode, final Rationale rationale) {
                                new AlertDialog.Builder(IssueDynamicActivity.this)
                                        .setTitle("\"蜻蜓视界\"需要使用打开相机的权限,您是否允许?")
                                        .setMessage("具体包括:写入SD卡、打开相机的权限.")
                                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 这里一定要调用它
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 取消也要调用它。
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .callback(listener)
                        .start();

                break;
            case R.id.choose_video:

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                // Recording needs the microphone, the camera and storage.
                String[] videoPermissions = new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                AndPermission.with(IssueDynamicActivity.this)
                        .requestCode(200)
                        .permission(videoPermissions)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(final int requestCode, final Rationale rationale) {
                                new AlertDialog.Builder(IssueDynamicActivity.this)
                                        .setTitle("\"蜻蜓视界\"需要使用录像的权限,您是否允许?")
                                        .setMessage("具体包括:写入SD卡、打开相机、使用麦克风的权限.")
                                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 这里一定要调用它
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 取消也要调用它。
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .callback(listener)
                        .start();

                break;

            case R.id.btn_issue:

                // Validates the input and uploads it; see IssueDynamic.
                IssueDynamic();
                break;

            case R.id.rl_video_bg:

                // Preview opens only while a video is attached.
                if (!TextUtils.isEmpty(mSelectVideoPath)) {
                    Intent intent = new Intent(this, PlayerVideoActivity.class);
                    intent.putExtra("video_path", mSelectVideoPath);
                    startActivity(intent);
                }
                break;

            case R.id.video_delete:
                // Confirming clears mImageList, which in video mode holds only the thumbnail, and
                // empties mSelectVideoPath so no clip is uploaded, then shows the image grid
                // again.
                DialogUtil.showDialog(this, "确定要删除该视频吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mImageList.clear();
                        mSelectVideoPath = "";
                        mVideoBg.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                });
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {

        // Any result other than RESULT_OK is ignored, so backing out of the camera, gallery or
        // recorder leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(mIntent);
                    // Adds picks only up to six images in total; for example, with four already
                    // present and five picked, only the first two are added.
                    for (LocalMedia localMedia : selectList) {
                        if (mImageList.size() >= 6) {
                            break;
                        }
                        mImageList.add(localMedia);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                //拍照返回
                case CAMERA_WITH_DATA:
                    // The photo is downsampled by getSmallBitmap, then written out by
                    // compressImage, and the returned path is wrapped as a JPEG LocalMedia entry.
                    if (currentPhotoFile != null) {
                        String outPath = null;
                        Bitmap smallBitmap = BitmapUtil.getSmallBitmap(currentPhotoFile
                                .getPath());
                        outPath = BitmapUtil.compressImage(smallBitmap, true);
                        mImageList.add(new LocalMedia(outPath, 0, 1, "image/jpeg"));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case REQUEST_VIDEO_CAPTURE:

                    // VideoActivity returns the clip location under the "path" extra; an empty
                    // value means nothing was recorded.
                    String path = mIntent.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        // The duration is in milliseconds, so the 11000 limit accepts, for
                        // example, 10500 and rejects 12000 with a toast.
                        Integer duration = Integer.valueOf(getDuration(path));
                        if (duration < 11000) {//上传的视频长度不能超过10秒
                            Bitmap videoThumbnail = getVideoThumbnail(path);
                            // If no thumbnail could be taken, the clip is dropped and the current
                            // images stay.
                            if (videoThumbnail != null) {
                                // Video mode replaces any images: the grid is cleared and hidden,
                                // and the thumbnail is shown in the video panel.
                                mImageList.clear();
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setVisibility(View.GONE);
                                mVideoImage.setImageBitmap(videoThumbnail);
                                mVideoBg.setVisibility(View.VISIBLE);
                                // The compressed thumbnail goes into mImageList, so the upload
                                // sends it as file 0 ahead of the clip.
                                mImageList.add(new LocalMedia(BitmapUtil.compressImage(videoThumbnail, true), 0, 1, "image/jpeg"));
                                mSelectVideoPath = path;
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "只支持上传10秒中之内的视频", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }


        }

    }


    /**
     * 打开相册
     */
    public void openAlbum() {

        // Opens a multi-select image picker that accepts one to six images; it compresses them
        // asynchronously into getPath() and returns them under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(6)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(false)//同步true或异步false 压缩
                .compressSavePath(getPath())//压缩图片保存地址
                .glideOverride(160, 160)// glide 加载宽高
                .isGif(true)// 是否显示gif图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 自定义压缩存储地址
     */
    private String getPath() {
        // Uses a fixed folder under the external storage root, with a trailing slash.
        String path = Environment.getExternalStorageDirectory() + "/School/image/";
        File file = new File(path);
        // mkdirs returns false when the folder already exists, and the path is returned in either
        // case.
        if (file.mkdirs()) {

        }
        return path;
    }


    /**
     * Reads the clip's duration metadata, a string in milliseconds that the caller parses into a
     * number.
     */
    public static String getDuration(String dataSource) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(dataSource);
        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retr.release();
        } catch (Exception ex) { // release() declares IOException from API 29
            ex.printStackTrace();
        }
        return time;
    }


    /**
     * Any failure while reading the file is logged and yields null, which the caller treats as no
     * usable video.
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With no time argument, the retriever picks a representative frame.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs in finally, so the retriever is freed whether or not a frame was
                // read.
                retriever.release();
            } catch (Exception ex) { // release() declares IOException from API 29
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * Type 0 opens the camera and any other value opens the video recorder; both need mounted
     * external storage because they write there, and without it only a toast appears.
     */
    private void doPickPhotoAction(int type) {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            if (type == 0)
                openCamera();
            else
                startActivityForResult(new Intent(this, VideoActivity.class), REQUEST_VIDEO_CAPTURE);

        } else {
            ToastUtil.showToast("没有可用的存储卡");
        }

    }

    /* 打开相机拍照 */
    protected void openCamera() {
        try {
            // Photos are saved directly in the external storage root.
            File tempFile = Environment.getExternalStorageDirectory();
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            // The file name joins a random 0 to 999 with the current millis; for example, 42 and
            // 1500000000000 give "421500000000000.jpg".
            currentPhotoFile = new File(tempFile.getPath() + File.separator +
                    new Random().nextInt(1000) + System.currentTimeMillis() + ".jpg");

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24, passing a file URI to another app throws FileUriExposedException, so a
            // FileProvider content URI is used there and a plain file URI on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.telrevan.hengchengshi.provider", currentPhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
            }
            // Launches only if some app can handle the capture intent; otherwise nothing happens
            // and currentPhotoFile is left unused.
            if (intent.resolveActivity(getPackageManager()) != null) {

                startActivityForResult(intent, CAMERA_WITH_DATA);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure while preparing the capture is reported as a camera permission
            // problem.
            ToastUtil.showToast("请在手机设置中开启相机权限");
        }
    }

    /**
     * Checks the input in order (empty text, more than 200 characters, more than six images),
     * showing a toast and returning at the first failure, then posts the fields and files.
     */
    private void IssueDynamic() {

        final String content = mIssueContent.getText().toString();

        if (TextUtils.isEmpty(content)) {
            mIssueContent.requestFocus();
            ToastUtil.showToast("动态内容不能为空");
            return;
        }

        if (content.length() > 200) {
            mIssueContent.requestFocus();
            ToastUtil.showToast("动态内容字数不能大于200字");
            return;
        }


        if (mImageList != null && mImageList.size() > 6) {
            ToastUtil.showToast("图片数量不能大于6张");
            return;
        }

        // The loading dialog stays up until the callback's onFinish hides it.
        DialogUtil.showLoadingDialog(this, "正在发布...");

        ArrayMap<String, String> params = new ArrayMap<>();
        // School id and nick come from the global MyApplication.user.
        params.put("school_id", String.valueOf(MyApplication.user.getSchoolId()));
        params.put("nick", MyApplication.user.getNick());
        params.put("content", content);

        // Files are keyed by position: images use 0 to n-1, and a video, if present, takes key n.
        // For example, in video mode the thumbnail is 0 and the clip is 1.
        SparseArray<String> fileList = new SparseArray<>();

        for (int i = 0; i < mImageList.size(); i++) {
            // Uploads the compressed copy when the picker produced one, the same choice the
            // preview makes.
            if (mImageList.get(i).isCompressed()) {
                fileList.put(i, mImageList.get(i).getCompressPath());
            } else {
                fileList.put(i, mImageList.get(i).getPath());
            }
        }

        if (!TextUtils.isEmpty(mSelectVideoPath)) {
            fileList.put(mImageList.size(), mSelectVideoPath);
        }

        // Sends everything as multipart form parts under the field name "files" to
        // /circle/publish, tagged with this activity's local class name.
        mRequestManager.requestPostFiles(C.getCompletePath("/circle/publish"), getLocalClassName(), params, fileList, "files", new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result issueResult = GsonUtil.GsonToBean(result, Result.class);
                // Status 0 means success: the caller receives RESULT_OK and this screen closes;
                // any other status shows a failure toast and keeps the draft.
                if (issueResult.getStatus() == 0) {
                    ToastUtil.showToast("发布成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast("发布失败");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {
                // Runs after both the success and the failure path, so the loading dialog never
                // stays open.
                DialogUtil.hideLoadingDialog();
            }
        });


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length against the limit; for example "hello" shows "5/200字". The
        // limit itself is enforced only on publish.
        mCommentSize.setText(s.toString().length() + "/200字");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
