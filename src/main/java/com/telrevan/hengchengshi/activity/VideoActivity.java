/*
 * Drives a camera preview and a MediaRecorder from one button. The camera opens when the surface
 * appears, or on the first record tap, and is released when the surface goes. startRecord unlocks
 * the camera for the recorder and releaseRecorder locks it back. mRecording guards stopRecord, so
 * the tap, the ticker and onPause can all call it and only the first call does the work. A
 * successful stop returns the file and finishes; a too-short stop deletes the file and stays open
 * for another try.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.util.ToastUtil;

import java.io.File;

/**
 * 录制小视频: the camera preview with one record button. Recording stops on the second tap or by
 * itself after MAX_SECONDS; the clip's absolute path goes back to the caller as the "path" extra
 * with RESULT_OK.
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * The length cap in seconds, checked by mTicker and shown in the counter as n/10s.
     */
    private static final int MAX_SECONDS = 10;
    private SurfaceView mSurfaceView;
    private TextView mTime;
    private TextView mRecord;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private boolean mRecording;
    private int mSeconds;

    /**
     * Posted once a second while recording. For example, the tenth run shows 10/10s and calls
     * stopRecord instead of posting again, so a clip lasts about ten seconds at most.
     */
    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            mTime.setText(mSeconds + "/" + MAX_SECONDS + "s");
            if (mSeconds >= MAX_SECONDS) {
                stopRecord();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }

    @Override
    public void initViews() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mTime = (TextView) findViewById(R.id.tv_time);
        mRecord = (TextView) findViewById(R.id.btn_record);
        mSurfaceView.getHolder().addCallback(this);
        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    @Override
    public void initData() {
        mTime.setText("0/" + MAX_SECONDS + "s");
    }

    /**
     * Opens at most one camera: a call while a camera is open returns true at once, which is why
     * both surfaceCreated and startRecord can call it. Any failure releases what was opened and
     * returns false.
     */
    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open();
            // 90 degrees turns the preview for a portrait screen.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            ToastUtil.showToast("打开相机失败");
            return false;
        }
    }

    private void startRecord() {
        if (!openCamera()) {
            return;
        }
        // Each recording gets its own file under School/video on external storage, named by the
        // current time in milliseconds, as in VID_<millis>.mp4.
        File dir = new File(Environment.getExternalStorageDirectory() + "/School/video/");
        dir.mkdirs();
        mVideoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before MediaRecorder.setCamera. MediaRecorder also
            // requires the sources before the output format, the format before the encoders, and
            // prepare before start.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoSize(640, 480);
            // 1024 * 1024 gives 1,048,576 bits per second.
            mRecorder.setVideoEncodingBitRate(1024 * 1024);
            mRecorder.setOrientationHint(90);
            mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing here also relocks the camera, and mRecording stays false, so the next tap
            // starts over.
            releaseRecorder();
            ToastUtil.showToast("录制失败");
            return;
        }
        // The flag and the ticker are set only after start succeeds.
        mRecording = true;
        mSeconds = 0;
        mRecord.setText("停止");
        mHandler.postDelayed(mTicker, 1000);
    }

    private void stopRecord() {
        if (!mRecording) {
            return;
        }
        // Clearing the flag and the ticker first means any later call from the ticker, a tap or
        // onPause returns at the guard.
        mRecording = false;
        mHandler.removeCallbacks(mTicker);
        mRecord.setText("录制");
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet (a tap right after starting)
            releaseRecorder();
            mVideoFile.delete();
            ToastUtil.showToast("录制时间太短");
            return;
        }
        // On success the recorder is released before the path is returned with RESULT_OK and the
        // screen finishes.
        releaseRecorder();
        setResult(RESULT_OK, new Intent().putExtra("path", mVideoFile.getAbsolutePath()));
        finish();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            // Relocking gives the camera back to this activity after the recorder has used it.
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away, and surfaceCreated reopens it
        // when the surface returns.
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops the recording. If anything was recorded, this
        // returns the clip and finishes.
        if (mRecording) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder goes first, because releaseRecorder relocks the camera that releaseCamera
        // then frees.
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }
}
