// Stand-in for the Umeng share SDK (com.umeng.socialize.common.QueuedWork): whether the SDK runs
// its work on a thread pool (the stand-in always reports in process, so this is only kept).
package com.umeng.socialize.common;

public class QueuedWork {
    public static boolean isUseThreadPool = true;
}
