/*
 * Checks the path, picks the source type by the path's prefix and starts playback at once,
 * stopping it in onDestroy. A playback error becomes a toast while the screen stays open.
 */
package com.telrevan.hengchengshi.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.util.ToastUtil;

/**
 * 视频播放界面: plays the "video_path" extra, a remote url (circle feed) or a local file (the
 * clip just recorded), in a VideoView with the standard controls.
 */
public class PlayerVideoActivity extends BaseActivity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_video);
    }

    @Override
    public void initViews() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        findViewById(R.id.video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        String path = getIntent().getStringExtra("video_path");
        // A missing or empty extra toasts and finishes. The return keeps the rest from running on
        // a closing screen.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast("视频地址为空");
            finish();
            return;
        }
        mVideoView.setMediaController(new MediaController(this));
        if (path.startsWith("http://") || path.startsWith("https://")) {
            mVideoView.setVideoURI(Uri.parse(path));
        } else {
            mVideoView.setVideoPath(path);
        }
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToast("视频播放失败");
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and does not report completion.
                return true;
            }
        });
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases playback before the activity is torn down.
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
