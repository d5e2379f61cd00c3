/*
 * Result subclass whose data is a Device, which bundles an access token with a list of DeviceInfo
 * entries.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.DeviceInfo;

import java.util.List;

public class DeviceInfoResult extends Result {

    private Device data;

    public Device getData() {
        return data;
    }

    public void setData(Device data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each Device instance is tied to an enclosing DeviceInfoResult.
     */
    public class Device {
        private String accessToken;
        private  List<DeviceInfo> list;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public List<DeviceInfo> getList() {
            return list;
        }

        public void setList(List<DeviceInfo> list) {
            this.list = list;
        }
    }
}
