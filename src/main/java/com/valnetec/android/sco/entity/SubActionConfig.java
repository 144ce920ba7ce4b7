/*
 * Serializable description of one configurable property: its property and propertyName keys,
 * component type, current value, sort order, an isNull flag, an int isEdit flag and a
 * parentProperty key. componentConfig nests child SubActionConfig entries and starts empty, so
 * configs form a tree that serialises together with the root.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>子行为配置</b>
 * </p>
 *
 */
public class SubActionConfig implements Serializable {

    // 信息名
    private String property;

    private String propertyName;

    /**
     * Read through both getIsNull and isNull, which return this same field.
     */
    private boolean isNull;

    // 组件类型
    private String componentType;

    private String propertyValue;

    /**
     * Primitive int defaulting to 0; the class does no sorting itself.
     */
    private int sort;

    /**
     * Stored as a raw int: getIsEdit returns the number, and isEdit() turns it into a boolean.
     */
    private int isEdit;

    /**
     * Kept separately from the componentConfig nesting, and nothing here keeps the two consistent.
     */
    private String parentProperty;// 父property

    private List<SubActionConfig> componentConfig = new ArrayList<>();


    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public boolean getIsNull() {
        return isNull;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public List<SubActionConfig> getComponentConfig() {
        return componentConfig;
    }

    public void setComponentConfig(List<SubActionConfig> componentConfig) {
        this.componentConfig = componentConfig;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getParentProperty() {
        return parentProperty;
    }

    public void setParentProperty(String parentProperty) {
        this.parentProperty = parentProperty;
    }

    public boolean isNull() {
        return isNull;
    }

    public int getIsEdit() {
        return isEdit;
    }
    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }
    /**
     * Only the value 1 counts as editable, so 0, 2 or -1 all give false.
     */
    public boolean isEdit() {
        return isEdit == 1;
    }
}
