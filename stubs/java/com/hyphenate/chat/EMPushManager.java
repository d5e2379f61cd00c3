// Stand-in for the Hyphenate IM SDK push manager: keeps the nickname that offline pushes would show.
package com.hyphenate.chat;

public class EMPushManager {
    private final EMClient client;

    EMPushManager(EMClient client) {
        this.client = client;
    }

    public boolean updatePushNickname(String nickname) {
        String user = client.getCurrentUser();
        if (user == null || nickname == null) {
            return false;
        }
        EMCloud.get().setPushNickname(user, nickname);
        return true;
    }
}
