// Stand-in for the Umeng push SDK (com.umeng.message): result callback of PushAgent.enable/disable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
