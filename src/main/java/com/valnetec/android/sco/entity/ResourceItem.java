/*
 * Holds the view references for one resource list row: public TextView fields and one CheckBox,
 * assigned and read directly, with no methods of its own.
 */
package com.valnetec.android.sco.entity;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 资源列表Item布局对象
 */
public class ResourceItem {


    /** 编号*/
    public TextView resourceTitle;
    /**资源类型*/
    public TextView resourceType;
    /**资源类型名称*/
    public TextView resourceTypeName;

    public CheckBox checkBox;
    /**
     * 工单名称
     */
    public TextView resourceCreateName;
    /**
     * 工单状态
     */
    public TextView resourceState;
    public TextView resourceUserName;
    public TextView resourceCreateDate;
    public TextView resourceStartDate;
    public TextView resourceEnddDate;
    public TextView resourceFinishdDate;
    public TextView resourceTimeOut;
}
