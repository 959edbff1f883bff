/*
 * Wraps the friends list from a response under the JSON key friends. The list stays null, not
 * empty, when the key is absent, so callers check it before iterating.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMFriendsResponse implements Serializable {

    @SerializedName("friends")
    @Expose
    private List<SMFriend> friends = null;

    public SMFriendsResponse() {
    }

    public List<SMFriend> getFriends() {
        return friends;
    }

    public void setFriends(List<SMFriend> friends) {
        this.friends = friends;
    }

    @Override
    public String toString() {
        return "SMFriendsResponse{" +
                "friends=" + friends +
                '}';
    }
}
