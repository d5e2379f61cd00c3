/*
 * Plays a live camera stream for one device through the EZPlayer SDK on a SurfaceView, with
 * play/stop, sound and fullscreen controls. initData reads the DeviceInfo passed by the caller and
 * routes player messages to handleUIMessage. onResume then starts playback, onStop or the back
 * key stops it, and onDestroy releases the player. startPlayer and stopPlayer share mStatus, which
 * decides what the play button does.
 * The surface callbacks keep the player attached to whichever SurfaceHolder is current.
 * Orientation changes swap between a portrait layout with a fixed-height display and a fullscreen
 * landscape one.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.base.handler.IHandler;
import com.telrevan.hengchengshi.bean.DeviceInfo;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.DisplayHelper;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

public class MonitorActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;
    private TextView mTextProgress;
    private ImageView mImagePlay;
    private ImageView mImageSound;
    private ImageView mImageFull;
    private LinearLayout mLayoutDisplay, mLayoutProgree;
    private TextView mDeviceName, mPortraitTitle;
    private RelativeLayout mLandScapeHead;
    private BaseTitle mBaseTitle;
    /**
     * Holds the last seen Configuration orientation. The activity starts out treated as portrait,
     * and any value other than ORIENTATION_PORTRAIT is handled as landscape.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Channel number passed to createPlayer along with the device serial.
     */
    private static final int CAMERA_NO = 1;
    /**
     * Playback state shared by startPlayer, stopPlayer and onClick: startPlayer sets 3, stopPlayer
     * sets 2, and both 1 and 3 count as playing.
     */
    private int mStatus = 0;
    private DeviceInfo mDeviceInfo;
    private LocalInfo mLocalInfo = null;
    private View mDecorView;
    /**
     * System UI flags captured at creation so portraitUI can restore them after landscape has
     * switched to fullscreen.
     */
    private int DEFAULT_UI_FLAG;
    /**
     * Created lazily on the first start and then reused across later stops and resumes; released
     * in onDestroy.
     */
    private EZPlayer mEZPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        DEFAULT_UI_FLAG = mDecorView.getSystemUiVisibility();
    }

    @Override
    public void initViews() {
        // Keeps the screen on while this window is shown, so a running stream is not cut off by
        // the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDecorView = getWindow().getDecorView();

        mBaseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mBaseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });

        mImagePlay = (ImageView) findViewById(R.id.iv_play);
        mImageSound = (ImageView) findViewById(R.id.iv_sound);
        mImageFull = (ImageView) findViewById(R.id.iv_full);
        mLayoutDisplay = (LinearLayout) findViewById(R.id.ll_display);
        mLayoutProgree = (LinearLayout) findViewById(R.id.ll_progress);
        mTextProgress = (TextView) findViewById(R.id.tv_progress);
        mLandScapeHead = (RelativeLayout) findViewById(R.id.rl_landscape_head);
        mDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mPortraitTitle = (TextView) findViewById(R.id.tv_portrait_head);

        mRealPlaySv = (SurfaceView) findViewById(R.id.surfaceView);
        mRealPlaySh = mRealPlaySv.getHolder();
        // Registers this activity for surface lifecycle events, so the player's render target
        // follows the surface as it is created and destroyed.
        mRealPlaySh.addCallback(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored so that the iv_full and iv_return branches in onClick know the current mode.
        mOrientation = newConfig.orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            portraitUI();
        } else { // 横屏
            landscapeUI();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be absent, which leaves mDeviceInfo null. startPlayer has a separate
            // branch for that case.
            mDeviceInfo = intent.getParcelableExtra("deviceInfo");
        }
        mLocalInfo = LocalInfo.getInstance();

        // Messages posted to the shared mHandler go to handleUIMessage. startPlayer also gives
        // this handler to the player.
        mHandler.setHandler(new IHandler() {
            @Override
            public void handleMessage(Message msg) {
                handleUIMessage(msg);
            }
        });

        if (mDeviceInfo != null) {
            mDeviceName.setText(mDeviceInfo.getName());
        }

        // Shows the icon for the stored sound flag. The player is told once playback succeeds.
        if (mLocalInfo.isSoundOpen()) {
            mImageSound.setImageResource(R.drawable.ezopen_vertical_preview_sound_selector);
        } else {
            mImageSound.setImageResource(R.drawable.ezopen_vertical_preview_sound_off_selector);
        }

        //禁音不可见
        if (mDeviceInfo != null && mDeviceInfo.getIsmute() == 1) {
            ((View) mImageSound.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is requested on every resume. startPlayer ignores the call when mStatus already
        // marks the stream as playing.
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here ends the stream whenever the screen leaves view. It sets mStatus to 2, so
        // the next onResume starts the stream again.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEZPlayer != null) {
            mEZPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopPlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                // 竖屏
                if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.iv_play:
                // Acts as a toggle driven by mStatus: any state other than 1 or 3 starts playback,
                // and otherwise playback stops.
                if(mStatus != 1 && mStatus != 3){
                    startPlayer();
                }else {
                    stopPlayer();
                }
                break;
            case R.id.iv_sound:
                onSoundBtnClick();
                break;
            case R.id.iv_full:
                // Only requests the new orientation. The layout itself is switched by
                // onConfigurationChanged, not here.
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    //竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    /**
     * 竖屏展示主要操作界面
     */
    public void portraitUI() {
        mBaseTitle.setVisibility(View.VISIBLE);
        mLandScapeHead.setVisibility(View.GONE);
        mPortraitTitle.setVisibility(View.VISIBLE);
        // Restores the flags saved in onCreate, which clears the fullscreen flag set by
        // landscapeUI.
        mDecorView.setSystemUiVisibility(DEFAULT_UI_FLAG);
        mImageFull.setImageResource(R.drawable.preview_enlarge_selector);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutDisplay.getLayoutParams();
        // In portrait the display area gets a fixed height of 290 dp, converted to pixels for the
        // current screen density.
        params.height = DisplayHelper.dpToPx(290);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mLayoutDisplay.setLayoutParams(params);
    }

    /**
     * 横屏显示主要播放界面
     */
    public void landscapeUI() {
        mBaseTitle.setVisibility(View.GONE);
        mLandScapeHead.setVisibility(View.VISIBLE);
        mPortraitTitle.setVisibility(View.GONE);
        // Hides the status bar while the screen is in landscape.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mImageFull.setImageResource(R.drawable.horizontal_fullscreen_button_selector);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutDisplay.getLayoutParams();
        // Lets the display area fill the whole screen in landscape.
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mLayoutDisplay.setLayoutParams(params);
    }

    // 调用SDK播放接口开始播放
    private void startPlayer() {
        // Does nothing when the stream is already playing (mStatus 1 or 3), so repeated resumes or
        // clicks do not start a second stream.
        if (mStatus != 1 && mStatus != 3) {
            // Without a network only a toast is shown, and mStatus keeps its old value.
            if (!ConnectionDetector.isNetworkAvailable(this)) {
                mToast.showToast("网络连接异常");
            } else {
                if(mDeviceInfo != null){
                    // The player is built once per activity from the device serial and CAMERA_NO,
                    // then reused after stops.
                    if(mEZPlayer==null){
                        mEZPlayer = MyApplication.getOpenSDK().createPlayer(mDeviceInfo.getSerial(), CAMERA_NO);
                    }
                    if (null == mEZPlayer || null == mDeviceInfo) {
                        return;
                    }
                    // The player reports progress through mHandler. It is given the current
                    // holder, which is null if the surface does not exist yet; surfaceCreated
                    // supplies it later.
                    mEZPlayer.setHandler(mHandler);
                    mEZPlayer.setSurfaceHold(mRealPlaySh);
                    mEZPlayer.startRealPlay();
                    mStatus = 3;
                }else {
                    // Without device info, a player is built once from a fixed stream URL instead,
                    // then reused after stops.
                    if(mEZPlayer==null){
                        mEZPlayer = MyApplication.getOpenSDK().createPlayerWithUrl("ezopen://open.ys7.com/097269938/1.hd.live");
                    }
                    if (null == mEZPlayer) {
                        return;
                    }
                    mEZPlayer.setHandler(mHandler);
                    mEZPlayer.setSurfaceHold(mRealPlaySh);
                    mEZPlayer.startRealPlay();
                    mStatus = 3;
                }

                // Shows the stop icon and the loading overlay. The overlay stays until a play
                // message from the player hides it.
                mImagePlay.setImageResource(R.drawable.play_stop_selector);
                mLayoutProgree.setVisibility(View.VISIBLE);
                // The progress text is random: Math.random()*80 lies from 0 up to just under 80,
                // the cast truncates it to 0–79, and adding 10 gives a percentage from 10 to 89.
                mTextProgress.setText(String.format("%d%%", (int) (Math.random() * 80) + 10));
            }
        }
    }

    private void stopPlayer() {
        // Status 2 marks the stream as stopped even when no player exists, so the next start
        // attempt goes ahead.
        mStatus = 2;
        if (mEZPlayer != null) {
            mEZPlayer.stopRealPlay();
        }
        mImagePlay.setImageResource(R.drawable.play_play_selector);
    }

    /**
     * 音频开关
     */
    private void onSoundBtnClick() {
        // 开启声音
        if (mLocalInfo.isSoundOpen()) {
            mLocalInfo.setSoundOpen(false);
            mImageSound.setImageResource(R.drawable.ezopen_vertical_preview_sound_off_selector);
            if (mEZPlayer != null) {
                mEZPlayer.closeSound();
            }
        } else {
            mLocalInfo.setSoundOpen(true);
            mImageSound.setImageResource(R.drawable.ezopen_vertical_preview_sound_selector);
            if (mEZPlayer != null) {
                mEZPlayer.openSound();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * 创建SurfaceView
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A player created before the surface existed receives the new holder here. mRealPlaySh is
        // kept for later startPlayer calls.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(holder);
        }
        mRealPlaySh = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mEZPlayer != null) {
            // Detaches the player from the destroyed surface. Clearing mRealPlaySh means a start
            // before the surface is recreated passes null.
            mEZPlayer.setSurfaceHold(null);
        }
        mRealPlaySh = null;
    }

    /**
     * 消息处理
     */
    private void handleUIMessage(Message msg) {
        // Only codes 102 and 103 are acted on, and both hide the loading overlay. All other
        // messages from the player are ignored.
        switch (msg.what) {
            case 102:
                //播放成功
                mLayoutProgree.setVisibility(View.GONE);
                if (mLocalInfo.isSoundOpen()) {
                    mEZPlayer.openSound();
                } else {
                    mEZPlayer.closeSound();
                }
                break;
            case 103:
                //播放失败
                if (msg.obj != null) {
                    // The failure payload is cast to ErrorInfo and its code is only logged. The
                    // user sees a generic toast either way.
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    LogUtil.debugLog(TAG, "handlePlayFail:" + errorInfo.errorCode);
                }

                mToast.showToast("播放失败");

                mLayoutProgree.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
