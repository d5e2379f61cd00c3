// Stand-in for the Hyphenate IM SDK (hyphenate-chat 3.x) callback of asynchronous calls.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
