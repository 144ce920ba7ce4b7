/*
 * Holds one person's entry for attendance views: id, name, avatar reference, type, time, start and
 * end times and weather, all strings. Only type and time have setters, so callers can relabel an
 * entry after it is loaded while the other fields keep their loaded values.
 */
package com.valnetec.android.sco.manage.attendance;

public class PersonBase {
    private String userId;
    private String name;
    private String headAnnex;
    private String type;
    private String time;
    private String startTime;
    private String endTime;
    private String weather;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHeadAnnex() {
        return headAnnex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getWeather() {
        return weather;
    }
}
