/*
 * Bean for table subaction holding a key, index, input type and required flag as Strings, plus a
 * @Transient list of SubActionConfig entries. The two lookups scan configParams in list order and
 * return the first entry whose propertyName or property equals the argument, or null when none
 * does.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * <b>子行为</b>
 * </p>
 *
 */
@Table(name = "subaction")
public class SubAction implements Serializable {

    /**
     * 主键
     */
    @Id
    private String _id;

    /**
     * 序号
     */
    private String index;

    /**
     * 录入方式
     */
    private String inputType;

    /**
     * 是否为必填项
     */
    private String isRequired;

    @Transient
    private List<SubActionConfig> configParams = new ArrayList<>();


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public List<SubActionConfig> getConfigParams() {
        return configParams;
    }

    public void setConfigParams(List<SubActionConfig> configParams) {
        this.configParams = configParams;
    }

    /**
     * Every entry must have a non-null propertyName, since it is dereferenced before comparing; a
     * null argument matches nothing and gives null.
     */
    public SubActionConfig getSubActionConfigByPropertyName(String propertyName) {
        SubActionConfig config = null;
        for (SubActionConfig c : configParams) {
            if (c.getPropertyName().equals(propertyName)) {
                config = c;
                break;
            }
        }
        return config;
    }

    /**
     * Entries with a blank property are skipped before comparing, so they never match; a null or
     * whitespace-only argument therefore returns null.
     */
    public SubActionConfig getSubActionConfigByProperty(String property) {
        SubActionConfig config = null;
        for (SubActionConfig c : configParams) {
            if (StringUtils.isNotBlank(c.getProperty())
                    && c.getProperty().equals(property)) {
                config = c;
                break;
            }
        }
        return config;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(String isRequired) {
        this.isRequired = isRequired;
    }
}
