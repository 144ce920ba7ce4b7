/*
 * Read-only pair of a type name and an int count, with no setters or constructor arguments.
 */
package com.valnetec.android.sco.manage.attendance;

/**
 * 某日一种考勤类别及其人数（与entity.AttendanceType不同）
 */
public class AttendanceType {
    private String typeName;
    private int number;

    public String getTypeName() {
        return typeName;
    }

    public int getNumber() {
        return number;
    }
}
