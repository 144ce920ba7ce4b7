/*
 * Carries a tab request about the activity named at construction: whether to close or show its
 * tab, which activity to show, and a save flag checked when the tab finishes. The other flags
 * default to false and the strings to null until set.
 */
package com.valnetec.android.sco.entity;

/**
 * 判断TabValueStorage所设置的activity所对应的Tab是否关闭
 */
public class TabQueryEntity {
    /** 打开或关闭Tab*/
    private boolean isClose;
    /**设置该activity的Tab的可见状态*/
    private boolean isVisibility;
    /** 需要显示的activity名字*/
    private String  showActivityName;
    /** 当Tab是save后,finish时如果值是save那么就将对应的条目的保存颜色变成对应的背景色*/
    private String  tabFlag;
    /** Tab的activity的名字传递*/
    private String  activityName;

    /**
     * Defaults to "query"; setOptType replaces it to mark a different operation.
     */
    private String optType="query";

    /**
     * This is the only constructor, so every instance names its activity.
     */
    public TabQueryEntity(String activityName){
        this.activityName=activityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
    public boolean isClose() {
        return isClose;
    }
    public void setIsClose(boolean isClose) {
        this.isClose = isClose;
    }
    public boolean isVisibility() {
        return isVisibility;
    }
    public void setIsVisibility(boolean isVisibility) {
        this.isVisibility = isVisibility;
    }
    public String getShowActivityName() {
        return showActivityName;
    }
    public void setShowActivityName(String showActivityName) {
        this.showActivityName = showActivityName;
    }
    public String getTabFlag() {
        return tabFlag;
    }
    public void setTabFlag(String tabFlag) {
        this.tabFlag = tabFlag;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }
}
