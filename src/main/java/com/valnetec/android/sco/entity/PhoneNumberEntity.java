/*
 * Entity for table phone_number_entity that keeps the contact list in two forms: userList, marked
 * @Transient, and userListStr, the same list as JSON. Each getter fills its own form from the
 * other on demand through GsonUtil, so callers get the list from an object that holds only JSON,
 * and JSON from one that holds only the list.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * <b>联系人信息</b>
 * </p>
 *
 */
@Table(name = "phone_number_entity")
public class PhoneNumberEntity implements Serializable {

    private String type;

    @Transient
    private List<UserData> userList = new ArrayList<>(); // 联系人列表

    private String userListStr;

    private String userId;

    private String optType; // 操作类型

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parses only when the list is empty and the JSON is not blank; after that the parsed list is
     * kept, and later changes to userListStr are not picked up.
     */
    public List<UserData> getUserList() {
        if(userList.isEmpty() && StringUtils.isNotBlank(userListStr)){
            Type myType = new TypeToken<List<UserData>>(){}.getType();
            userList = GsonUtil.fromJson(userListStr, myType);
        }
        return userList;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

    public String getUserListStr() {
        // Serialises only while userListStr is blank, so once the JSON is set it is not rebuilt
        // when the list changes.
        if(StringUtils.isBlank(userListStr) && !userList.isEmpty()){
            userListStr = GsonUtil.toJson(userList);
        }
        return userListStr;
    }

    public void setUserListStr(String userListStr) {
        this.userListStr = userListStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }
}
