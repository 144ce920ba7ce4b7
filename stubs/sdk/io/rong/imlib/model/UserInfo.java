// Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.UserInfo: a user's id, name and portrait.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Unlike RongCloud's UserInfo, which implements Parcelable, this stub is a plain class.
 */
public class UserInfo {

    private String id;
    private String name;
    private Uri portraitUri;

    public UserInfo(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return id;
    }

    public void setUserId(String userId) {
        this.id = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri uri) {
        this.portraitUri = uri;
    }

    @Override
    public String toString() {
        return "UserInfo{" + id + ", " + name + ", " + portraitUri + "}";
    }
}
