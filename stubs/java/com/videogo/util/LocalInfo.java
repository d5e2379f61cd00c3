/*
 * Stand-in for the EZVIZ (萤石) Open SDK's com.videogo.util.LocalInfo: the SDK's local settings,
 * here only the sound switch, kept for the life of the process.
 */
package com.videogo.util;

public class LocalInfo {
    private static LocalInfo sInstance;
    private boolean mSoundOpen = true;

    public static synchronized LocalInfo getInstance() {
        if (sInstance == null) {
            sInstance = new LocalInfo();
        }
        return sInstance;
    }

    public boolean isSoundOpen() {
        return mSoundOpen;
    }

    public void setSoundOpen(boolean soundOpen) {
        mSoundOpen = soundOpen;
    }
}
