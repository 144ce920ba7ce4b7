/*
 * Returns the logged-in user's data, restoring it from private preferences only when the shared
 * ScoGlobal.userData field is empty, so later calls reuse the cached object.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.UserData;

public class BaseUtils {

    /**
     * 取得当前登录用户信息，内存中没有时从登录设置中恢复
     */
    public static UserData getUserData(Context context) {
        if (ScoGlobal.userData == null) {
            SharedPreferences loginSetting = context.getSharedPreferences(
                    "loginSetting", Context.MODE_PRIVATE);
            String userDataStr = loginSetting.getString("userData", "");
            ScoGlobal.userData = GsonUtil.fromJson(
                    userDataStr, UserData.class);
            if (ScoGlobal.userData != null) {
                // The password is kept under its own key rather than inside the JSON, so it is
                // copied onto the restored object here; "error" is used when no password is
                // stored.
                ScoGlobal.userData.setPassword(loginSetting.getString("password", "error"));
            }
        }
        return ScoGlobal.userData;
    }
}
