/*
 * Holds one picker result posted on EventBus: the formatted start string, the end string for date
 * ranges, and the Date. A cancel posts an instance with all three null.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * 日期选择结果，由选择对话框通过EventBus发出
 */
public class DateTimePickerEntity {
    private String dateStr;
    private String endDateStr; // date_between的结束日期
    private Date date;

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
