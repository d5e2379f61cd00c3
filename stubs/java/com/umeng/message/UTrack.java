// Stand-in for the Umeng push SDK (com.umeng.message.UTrack): alias callback and click/dismiss
// statistics, kept in process.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static UTrack sInstance;

    /** msg_id of the messages tracked as clicked / dismissed, in order. */
    public final List<String> clicked = new ArrayList<>();
    public final List<String> dismissed = new ArrayList<>();

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg.msg_id);
    }

    public synchronized void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg.msg_id);
    }
}
