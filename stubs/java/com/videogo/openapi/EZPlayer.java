/*
 * Stand-in for the EZVIZ (萤石) Open SDK's com.videogo.openapi.EZPlayer. startRealPlay asks the
 * cloud (the backend's /api/lapp/device/info) on a worker thread whether the access token may
 * play the device serial and camera, and then sends the handler 102 (MSG_REALPLAY_PLAY_SUCCESS)
 * or 103 (MSG_REALPLAY_PLAY_FAIL, obj = ErrorInfo) as the SDK does. No video is decoded.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videogo.errorlayer.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    /** Error codes of the stand-in: the cloud refused, or could not be reached. */
    public static final int ERROR_DEVICE_REFUSED = 400002;
    public static final int ERROR_NETWORK = 400003;

    private final EZOpenSDK mSdk;
    private final String mSerial;
    private final int mCameraNo;
    private Handler mHandler;
    private SurfaceHolder mSurfaceHolder;
    private boolean mSoundOpen;
    /** Bumped by each start and stop, so a late answer for a stopped play is dropped. */
    private volatile int mSession;

    EZPlayer(EZOpenSDK sdk, String serial, int cameraNo) {
        mSdk = sdk;
        mSerial = serial;
        mCameraNo = cameraNo;
    }

    public boolean setHandler(Handler handler) {
        mHandler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        return true;
    }

    public boolean startRealPlay() {
        final int session = ++mSession;
        final String server = mSdk.getServerUrl();
        final String token = mSdk.getAccessToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorInfo error = null;
                try {
                    JsonObject answer = ask(server, token);
                    if (answer.get("status").getAsInt() != 0) {
                        error = new ErrorInfo(ERROR_DEVICE_REFUSED, answer.get("msg").getAsString());
                    }
                } catch (Exception e) {
                    error = new ErrorInfo(ERROR_NETWORK, String.valueOf(e));
                }
                if (session != mSession || mHandler == null) {
                    return;
                }
                if (error == null) {
                    mHandler.sendEmptyMessage(MSG_REALPLAY_PLAY_SUCCESS);
                } else {
                    mHandler.obtainMessage(MSG_REALPLAY_PLAY_FAIL, error).sendToTarget();
                }
            }
        }).start();
        return true;
    }

    private JsonObject ask(String server, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/api/lapp/device/info").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        String body = "accessToken=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")
                + "&deviceSerial=" + URLEncoder.encode(mSerial == null ? "" : mSerial, "UTF-8")
                + "&channelNo=" + mCameraNo;
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return new JsonParser().parse(buf.toString("UTF-8")).getAsJsonObject();
    }

    public boolean stopRealPlay() {
        mSession++;
        return true;
    }

    /** Ends the player for good: a late answer is dropped and the handler and surface are let go. */
    public void release() {
        mSession++;
        mHandler = null;
        mSurfaceHolder = null;
    }

    public boolean openSound() {
        mSoundOpen = true;
        return true;
    }

    public boolean closeSound() {
        mSoundOpen = false;
        return true;
    }
}
