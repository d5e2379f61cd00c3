/*
 * Sends asynchronous POST requests through one shared OkHttp client, either as URL-encoded forms
 * or as multipart uploads. Each request gets the appId and token fields, read from MyApplication
 * at the time it is sent. enqueue runs the call on OkHttp's threads and reads the whole body as a
 * string. deliver then posts the outcome to the main looper, where exactly one of onReqSuccess or
 * onReqFailed runs, followed by onFinish.
 */
package com.telrevan.hengchengshi.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.telrevan.hengchengshi.global.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求管理（OkHttp），每个请求附带当前用户的appId和token
 */
public class RequestManager {
    private static RequestManager mInstance;
    private static Context mContext;
    private final OkHttpClient mOkHttpClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private RequestManager() {
        // Connecting times out after 10 s, and reading and writing after 20 s each; a timeout
        // reaches the caller through onFailure.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static synchronized RequestManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    /**
     * 表单方式异步post
     */
    public void requestPostByAsynWithForm(String url, String tag, ArrayMap<String, String> params, IReqCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        // The null check on params sits in the loop condition, so a null map adds nothing; null
        // values are sent as empty strings.
        for (int i = 0; params != null && i < params.size(); i++) {
            builder.add(params.keyAt(i), params.valueAt(i) == null ? "" : params.valueAt(i));
        }
        // appId and token are added after the caller's params, so a caller key with the same name
        // is sent twice rather than replaced.
        builder.add("appId", identity(MyApplication.appId)).add("token", identity(MyApplication.token));
        // The tag string is attached to the Request, where it can later identify this call.
        enqueue(new Request.Builder().url(url).tag(tag).post(builder.build()).build(), callBack);
    }

    /**
     * 带文件的multipart异步post，files中的文件都以fileKey为字段名
     */
    public void requestPostFiles(String url, String tag, ArrayMap<String, String> params, SparseArray<String> files, String fileKey, IReqCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; params != null && i < params.size(); i++) {
            builder.addFormDataPart(params.keyAt(i), params.valueAt(i) == null ? "" : params.valueAt(i));
        }
        builder.addFormDataPart("appId", identity(MyApplication.appId)).addFormDataPart("token", identity(MyApplication.token));
        // Each path in files becomes its own part named fileKey, carrying the file's own name: two
        // paths give two fileKey parts. The SparseArray keys are not used.
        for (int i = 0; files != null && i < files.size(); i++) {
            File file = new File(files.valueAt(i));
            // The file is not checked here; its bytes are read only when OkHttp writes the body.
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        enqueue(new Request.Builder().url(url).tag(tag).post(builder.build()).build(), callBack);
    }

    /**
     * A null appId or token is sent as an empty string, because the form builders do not accept
     * null values.
     */
    private static String identity(String value) {
        return value == null ? "" : value;
    }

    private void enqueue(Request request, final IReqCallBack callBack) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException's detail is dropped, and the callback gets a fixed
                // connection-failure message.
                deliver(false, "网络连接失败", callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's background thread, before the switch
                // to the main thread.
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    deliver(true, body, callBack);
                } else {
                    // Statuses outside 2xx become failures carrying the code; for example, a 500
                    // reply gives the message with 500 appended. The body is discarded.
                    deliver(false, "服务器错误:" + response.code(), callBack);
                }
            }
        });
    }

    private void deliver(final boolean success, final String result, final IReqCallBack callBack) {
        // Posting to a Handler on the main looper lets every callback method touch views directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is accepted: the request still runs and its result is dropped.
                if (callBack == null) {
                    return;
                }
                try {
                    if (success) {
                        callBack.onReqSuccess(result);
                    } else {
                        callBack.onReqFailed(result);
                    }
                } finally {
                    // The finally block runs onFinish even when the result method throws; that
                    // exception still propagates on the main thread afterwards.
                    callBack.onFinish();
                }
            }
        });
    }
}
