/*
 * A single-field holder whose fromView string is set and read back unchanged.
 */
package com.valnetec.android.sco.entity;

public class TextViewOnFocusEntity {
    /** eventbus 传递需要输入光标所在的输入框*/
    private String fromView;

    public String getFromView() {
        return fromView;
    }

    public void setFromView(String fromView) {
        this.fromView = fromView;
    }
}
