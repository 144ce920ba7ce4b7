/*
 * Carries an accepted-friend-request notice between devices. encode writes friendId and message as
 * a UTF-8 JSON object and the byte constructor reads it back. The Parcel methods copy the same two
 * fields in a fixed order. The ISPERSISTED tag keeps these messages in stored history.
 */
package com.valnetec.android.sco.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 联系人通知消息：对方已同意好友请求，friendId 为对方用户 id，message 为提示文字
 */
@MessageTag(value = "app:AgreedFriendRequest", flag = MessageTag.ISPERSISTED)
public class DeAgreedFriendRequestMessage extends MessageContent {
    private static final String TAG = "DeAgreedFriendRequest";

    private String friendId;
    private String message;

    public DeAgreedFriendRequestMessage(String friendId, String message) {
        this.friendId = friendId;
        this.message = message;
    }

    public DeAgreedFriendRequestMessage(byte[] bytes) {
        super(bytes);
        try {
            // On a decode error both fields stay null, and the display provider then shows its
            // default text.
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            // optString with a null fallback returns null when the key is absent, not an empty
            // string.
            friendId = json.optString("friendId", null);
            message = json.optString("message", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "decode failed", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null field is simply left out and
            // decodes back to null.
            json.put("friendId", friendId);
            json.put("message", message);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "encode failed", e);
            // When encoding fails, an empty array is returned instead of an exception being
            // thrown.
            return new byte[0];
        }
    }

    public String getFriendId() {
        return friendId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which reads friendId first and then
        // message; Java evaluates the two readString arguments left to right.
        dest.writeString(friendId);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<DeAgreedFriendRequestMessage> CREATOR = new Parcelable.Creator<DeAgreedFriendRequestMessage>() {
        @Override
        public DeAgreedFriendRequestMessage createFromParcel(Parcel source) {
            return new DeAgreedFriendRequestMessage(source.readString(), source.readString());
        }

        @Override
        public DeAgreedFriendRequestMessage[] newArray(int size) {
            return new DeAgreedFriendRequestMessage[size];
        }
    };
}
