/*
 * Serializable description of an action on one resource: its id, a name that can be set
 * afterwards, and an operationType where the constants give 1 for delete and 2 for edit.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class ResourceOperation implements Serializable {
    public static final int RESOURCE_DELETE = 1;
    public static final int RESOURCE_EDIT   = 2;

    private String resId;
    private String resName;
    /**
     * Plain int; nothing here checks it against RESOURCE_DELETE or RESOURCE_EDIT, so any value
     * passes through.
     */
    private int operationType;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getOperationType() {
        return operationType;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public ResourceOperation(String resId, int operationType) {
        this.resId = resId;
        this.operationType = operationType;
    }
}
