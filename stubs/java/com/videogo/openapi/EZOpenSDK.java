/*
 * Stand-in for the EZVIZ (萤石) Open SDK's com.videogo.openapi.EZOpenSDK (the vendor SDK and its
 * cloud can't be had). It keeps the access token and makes players; the "cloud" a player asks is
 * the app's backend (setServerUrl), route /api/lapp/device/info.
 */
package com.videogo.openapi;

public class EZOpenSDK {
    private static EZOpenSDK sInstance;
    private String mServerUrl;
    private String mAccessToken;

    public static synchronized EZOpenSDK getInstance() {
        if (sInstance == null) {
            sInstance = new EZOpenSDK();
        }
        return sInstance;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    String getServerUrl() {
        return mServerUrl;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    /**
     * url: ezopen://host/serial/cameraNo.quality.live
     */
    public EZPlayer createPlayerWithUrl(String url) {
        String[] parts = url.replace("ezopen://", "").split("/");
        if (parts.length < 3) {
            return null;
        }
        int cameraNo;
        try {
            cameraNo = Integer.parseInt(parts[2].split("\\.")[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        return new EZPlayer(this, parts[1], cameraNo);
    }
}
