// Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.MessageContent: the base of every message
// type. A custom type carries @io.rong.imlib.MessageTag, has a (byte[]) constructor that decodes
// what encode() wrote, and implements Parcelable's writeToParcel/describeContents.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    /** The sender's info, carried when RongIM.setMessageAttachedUserInfo(true). */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }
}
