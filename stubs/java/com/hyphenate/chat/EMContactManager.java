// Stand-in for the Hyphenate IM SDK contact manager: friend invitations and contacts of the
// logged-in user in the in-process EMCloud, and the contact listener.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private final EMClient client;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void addContact(String toAddUsername, String reason) throws HyphenateException {
        String user = client.user();
        if (user.equals(toAddUsername)) {
            throw new HyphenateException(204, "can not add yourself");
        }
        EMCloud.get().invite(user, toAddUsername, reason);
    }

    public void acceptInvitation(String username) throws HyphenateException {
        EMCloud.get().acceptInvitation(client.user(), username);
    }

    public void declineInvitation(String username) throws HyphenateException {
        EMCloud.get().declineInvitation(client.user(), username);
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        return EMCloud.get().contactsOf(client.user());
    }

    /** The same account signed in on other devices: this in-process IM has only this one. */
    public List<String> getSelfIdsOnOtherPlatform() throws HyphenateException {
        client.user();
        return new ArrayList<>();
    }

    public void setContactListener(EMContactListener listener) {
        client.contactListener = listener;
    }
}
