/*
 * Carries a command notice made of a name and a data string, encoded as a UTF-8 JSON object and
 * decoded by the byte constructor. The NONE tag keeps it out of stored history. The Parcel methods
 * copy name and data in the same order in which createFromParcel reads them.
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
 * 命令通知消息：不显示、不计未读，name 为命令名，data 为命令数据（如通讯录、群组有变化）
 */
@MessageTag(value = "app:CmdNtf", flag = MessageTag.NONE)
public class DemoCommandNotificationMessage extends MessageContent {
    private static final String TAG = "DemoCommandNtf";

    private String name;
    private String data;

    public DemoCommandNotificationMessage(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public DemoCommandNotificationMessage(byte[] bytes) {
        super(bytes);
        // If the bytes are not valid JSON, the error is logged and both fields stay null, so
        // callers of getName and getData must handle null.
        try {
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            name = json.optString("name", null);
            data = json.optString("data", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "decode failed", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null name or data is left out of the JSON, because org.json removes null-valued
            // keys, and it decodes back as null.
            json.put("name", name);
            json.put("data", data);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "encode failed", e);
            // When encoding fails, the method returns zero bytes rather than throwing.
            return new byte[0];
        }
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(data);
    }

    public static final Parcelable.Creator<DemoCommandNotificationMessage> CREATOR = new Parcelable.Creator<DemoCommandNotificationMessage>() {
        @Override
        public DemoCommandNotificationMessage createFromParcel(Parcel source) {
            // The arguments are read left to right, name first, which matches writeToParcel.
            return new DemoCommandNotificationMessage(source.readString(), source.readString());
        }

        @Override
        public DemoCommandNotificationMessage[] newArray(int size) {
            return new DemoCommandNotificationMessage[size];
        }
    };
}
