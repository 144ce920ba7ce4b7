/*
 * Requests one day's attendance summary and per-category person lists through ApiService. Replies
 * arrive from EventBus on a background thread; they are stored, and an AttendanceListener is told
 * the outcome. A summary reply sets the expected and attended counts and the category list, and
 * clears the cached person lists and the bar scale. A detail reply stores one category's people,
 * merged per user and keyed by the category name in the reply. getWidthOfRect scales each
 * category's count to a bar width against the largest count. registerEventBus must be called for
 * replies to reach onEventBackgroundThread.
 */
package com.valnetec.android.sco.manage.attendance;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.OsUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class AttendanceDataSore {
    /**
     * Only replies tagged with these two codes are handled; onEventBackgroundThread returns early
     * for any other code.
     */
    public static final int REQUEST_GET_SOMEDAY_ATTENDANCE = 45635553;
    public static final int REQUEST_GET_DETAIL = 689656958;
    private int numberShould;
    private int numberAttended;
    private List<AttendanceType> attendanceTypeList;
    private final String TAG = "AttendanceDataSore";
    /**
     * Largest category count, computed lazily; each summary reply resets it to 0 so the next width
     * call recomputes it.
     */
    private int maxNumber;
    /**
     * Computed once from the screen on first use and never reset.
     */
    private int maxWidth;
    /**
     * A no-op default, so the listener is never null when replies are reported.
     */
    private AttendanceListener listener = new AttendanceListener() {
        @Override
        public void onNetFailed() {
        }

        @Override
        public void onRequestFailed(int requestCode, String errnoMsg) {

        }

        @Override
        public void onRequestSuccess(int requestCode) {

        }
    };

    public void setListener(AttendanceListener listener) {
        // Passing null restores a no-op listener instead of storing null.
        this.listener = (listener == null) ? new AttendanceListener() {
            @Override
            public void onNetFailed() {
            }

            @Override
            public void onRequestFailed(int requestCode, String errnoMsg) {

            }

            @Override
            public void onRequestSuccess(int requestCode) {

            }
        } : listener;
    }

    /**
     * Person lists cached per category name; written from the EventBus background thread and read
     * through the getters, and emptied by each summary reply.
     */
    private Map<String, List<PersonBase>> attendanceDetail = new ConcurrentHashMap<>();

    /**
     * number is an index into attendanceTypeList, so a summary must be loaded first. Width = count
     * / maxNumber * maxWidth, truncated and at least 1; for counts 4, 10 and 0 with maxWidth 300,
     * this gives 120, 300 and 1. If every count is 0, the float division yields NaN, which casts
     * to 0 and so also returns 1.
     */
    public int getWidthOfRect(int number, Context context) {
        if (maxWidth <= 0)
            generateMaxWidth(context);
        if (maxNumber <= 0)
            generateMaxNumber();
        int newWidth = (int) ((float) attendanceTypeList.get(number).getNumber() / maxNumber * maxWidth);
        return newWidth > 0 ? newWidth : 1;
    }

    private void generateMaxNumber() {
        for (AttendanceType attendanceType : attendanceTypeList) {
            if (attendanceType.getNumber() > maxNumber) {
                maxNumber = attendanceType.getNumber();
            }
        }
    }

    private void generateMaxWidth(Context context) {
        // Half the screen width minus 100 dp converted to pixels.
        maxWidth = (int) (OsUtil.getScreenWidth(context) / 2 - OsUtil.dp2px(context, 100));
    }

    public void sendGetSomedayAttendanceNetRequest(String date) {
        JsonObject jsonObject = getJsonObject(date);
        // This overload always uses the user's own organization.
        jsonObject.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());
        Log.v(TAG, "json is " + jsonObject.toString());
        new ApiService().execute(new NetCommand(REQUEST_GET_SOMEDAY_ATTENDANCE, "getSomedayAttendance", jsonObject.toString()));
    }

    public void sendGetSomedayAttendanceNetRequest(String date, String organizationId) {
        JsonObject jsonObject = getJsonObject(date);
        if (StringUtils.isNotBlank(organizationId)) {
            jsonObject.addProperty("organizationId", organizationId);
        } else {
            jsonObject.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());
        }
        Log.v(TAG, "json is " + jsonObject.toString());
        new ApiService().execute(new NetCommand(REQUEST_GET_SOMEDAY_ATTENDANCE, "getSomedayAttendance", jsonObject.toString()));
    }

    public void sendGetSomedayAttendanceDetailNetReqeust(String date, String typeName, String organizationId) {
        JsonObject jsonObject = getJsonObject(date);
        // typeName selects which category's people the server returns.
        jsonObject.addProperty("typeName", typeName);
        if (StringUtils.isNotBlank(organizationId)) {
            jsonObject.addProperty("organizationId", organizationId);
        } else {
            jsonObject.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());
        }
        Log.v(TAG, "json is " + jsonObject.toString());
        new ApiService().execute(new NetCommand(REQUEST_GET_DETAIL, "getSomedayAttendanceDetail", jsonObject.toString()));
    }

    @NonNull
    private JsonObject getJsonObject(String date) {
        // Fields shared by every request: device imei, user and company ids, and the day queried.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", ScoGlobal.imei);
        jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        jsonObject.addProperty("date", date);
        return jsonObject;
    }

    public void onEventBackgroundThread(NetResult result) {
        if (result.requestCode != REQUEST_GET_SOMEDAY_ATTENDANCE
                && result.requestCode != REQUEST_GET_DETAIL)
            return;
        // A result code of -1 is reported as a network failure, and the body is not parsed.
        if (result.resultCode == -1) {
            listener.onNetFailed();
            return;
        }
        JsonResponse response = GsonUtil.fromJson((String) result.data, JsonResponse.class);
        // Any errno other than "0" is passed to the listener as the error text.
        if (!"0".equals(response.getErrno())) {
            listener.onRequestFailed(result.requestCode, response.getErrno());
            return;
        }
        JsonObject data = response.getData().getAsJsonObject();
        switch (result.requestCode) {
            case REQUEST_GET_SOMEDAY_ATTENDANCE:
                numberShould = data.get("numberShould").getAsInt();
                numberAttended = data.get("numberAttended").getAsInt();
                Type type = new TypeToken<List<AttendanceType>>() {
                }.getType();
                this.attendanceTypeList = GsonUtil.fromJson(data.get("detail").getAsJsonArray(), type);
                // Clearing the cache makes isPersonListNeedNet true for every category, so detail
                // lists are refetched for the new summary; resetting maxNumber makes widths
                // rescale.
                attendanceDetail.clear();
                maxNumber = 0;
                break;
            case REQUEST_GET_DETAIL:
                Type tmpType = new TypeToken<List<PersonBase>>() {
                }.getType();
                // The cache key comes from the reply, not the request, so a reply without a
                // typeName is dropped and the listener is not told.
                String typeName = data.get("typeName").getAsString();
                if (TextUtils.isEmpty(typeName)) {
                    Log.e(TAG, "typeName is null");
                    return;
                }
                List<PersonBase> tmpList = GsonUtil.fromJson(data.get("detail").getAsJsonArray(), tmpType);
                // No break here: this case falls into default, which only breaks, so both cases
                // reach onRequestSuccess.
                attendanceDetail.put(typeName, duplicateRemove(typeName, tmpList));
            default:
                break;
        }
        listener.onRequestSuccess(result.requestCode);
    }

    /**
     * Merges entries that share a userId into the first one seen, joining their time and type
     * texts with newlines. For one specific category name the time text is a start -- end range,
     * and an empty type is replaced by the weather field; for two other names it is the single
     * formatted time; for all others the time is left as received.
     */
    private List<PersonBase> duplicateRemove(String typeName, List<PersonBase> originalList) {
        Map<String, PersonBase> personMap = new HashMap<>();
        for (PersonBase personBase : originalList) {
            if (personMap.containsKey(personBase.getUserId())) {
                PersonBase person = personMap.get(personBase.getUserId());
                if ("\u8bf7\u5047".equals(typeName)) {
                    person.setTime(person.getTime() + "\n" + getLeaveTime(personBase));
                    if (TextUtils.isEmpty(personBase.getType())) {
                        personBase.setType(personBase.getWeather());
                    }
                } else if ("\u8fdf\u5230".equals(typeName) || "\u65e9\u9000".equals(typeName)) {
                    person.setTime(person.getTime() + "\n" + getLateTime(personBase));
                }
                person.setType(person.getType() + "\n" + personBase.getType());
            } else {
                if ("\u8bf7\u5047".equals(typeName)) {
                    personBase.setTime(getLeaveTime(personBase));
                    if (TextUtils.isEmpty(personBase.getType())) {
                        personBase.setType(personBase.getWeather());
                    }
                } else if ("\u8fdf\u5230".equals(typeName) || "\u65e9\u9000".equals(typeName)) {
                    personBase.setTime(getLateTime(personBase));
                }
                personMap.put(personBase.getUserId(), personBase);
            }
        }
        // Order comes from the HashMap, not from the server's list.
        return new ArrayList<>(personMap.values());
    }

    private String getLeaveTime(PersonBase personBase) {
        return dateFormatChanged(personBase.getStartTime()) + " -- " + dateFormatChanged(personBase.getEndTime());
    }

    private String getLateTime(PersonBase personBase) {
        return dateFormatChanged(personBase.getTime());
    }

    /**
     * Parses with ScoGlobal.TIMESTAMP_FMT and reformats as month-day hour:minute; if parsing
     * fails, the input is logged and null is returned.
     */
    private String dateFormatChanged(String dateFirst) {
        Date date;
        try {
            date = ScoGlobal.TIMESTAMP_FMT.parse(dateFirst);
        } catch (Exception e) {
            Log.e(TAG, "dateChanged error: " + dateFirst);
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(date);
    }

    public void registerEventBus() {
        // Registration lets EventBus deliver NetResult events to onEventBackgroundThread; pair it
        // with unRegisterEventBus.
        EventBus.getDefault().register(this);
    }

    public void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Getter
     */
    public int getNumberShould() {
        return numberShould;
    }

    public int getNumberAttended() {
        return numberAttended;
    }

    public List<AttendanceType> getAttendanceTypeList() {
        // Null until the first summary reply arrives.
        return attendanceTypeList;
    }

    public List<PersonBase> getPersonListByTypeName(@NonNull String typeName) {
        return attendanceDetail.get(typeName);
    }

    public boolean isPersonListNeedNet(@NonNull String typeName) {
        // True while no list is cached for the category: either before its detail reply, or after
        // a summary reply has cleared the cache.
        List<PersonBase> tmpList = getPersonListByTypeName(typeName);
        if (tmpList == null) {
            return true;
        }
        return false;
    }

    public int getPersonSizeByTypeName(@NonNull String typeName) {
        List<PersonBase> tmpList = getPersonListByTypeName(typeName);
        // Returns 0 when the category has not been fetched yet.
        return (tmpList == null ? 0 : tmpList.size());
    }

    /**
     * Callbacks are invoked from onEventBackgroundThread, so they run on the EventBus background
     * thread.
     */
    interface AttendanceListener {
        void onNetFailed();

        void onRequestFailed(int requestCode, String errno);

        void onRequestSuccess(int requestCode);
    }
}
