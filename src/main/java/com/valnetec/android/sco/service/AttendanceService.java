/*
 * Works out the user's current attendance phase in the background and reminds them to sign in or
 * out. On creation it does one of two things. It rebuilds the sign times from per-user
 * SharedPreferences caches, or it starts a request chain: getSignInType picks the phase by the
 * clock, getSignInTime fetches today's sign times, and getLeaveDetail decides whether reminders
 * apply. Replies arrive as NetResult events on the main thread, and the chosen phase times are
 * written into ScoGlobal.userData, where SignEvent and the reply handler read them back.
 * IsNotification then schedules a one-shot timer whose task posts a notification and restarts the
 * chain.
 */
package com.valnetec.android.sco.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.AttendanceType;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LeaveDetails;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.SignTime;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-run state in instance fields shared by the handlers, and uses request codes to tell
 * its replies apart from others on the EventBus.
 */
public class AttendanceService extends Service {
    private String TAG = "AttendanceService";
    /**
     * Static, so the static GetSignInType can send requests without an instance; every request
     * from this class goes through this one client.
     */
    private static ApiService apiService = new ApiService();

    /**
     * Request codes tag each NetCommand so onEventMainThread can pick out this class's replies:
     * 900303 for the phase list, 900307 for sign times and 900306 for leaves.
     */
    private static int REQUEST_ATTENDANCE_TYPE = 900303;
    private NotificationManager mNotificationManager;
    /**
     * Replaced by scheduleAttendanceTask on every call, since a cancelled java.util.Timer refuses
     * new tasks.
     */
    Timer getAttendanceTimer = new Timer();

    private int REQUEST_ATTENDANCE_SIGNINTIME = 900307;
    /**
     * Static flag of the chosen phase; GetSignAmTime sends it, and it stays null until a phase
     * with a flag has been seen.
     */
    private static String phaseFlag;
    private SignTime signTime;

    /**
     * AmTimes and PmTimes are cached sign times with a space before the HH:mm:ss part. AmTime and
     * PmTime are the phase start and end as HH:mm:ss. AmsignTime and PmsignTime hold the signs
     * from the last SignTime built or received, and timeDate is today as yyyy-MM-dd.
     */
    private String AmTimes, PmTimes, AmTime, AmsignTime, PmTime, PmsignTime, nowTime, nowTimelocal, timeDate, pmt, amt, PmTimesd, isDate;
    private List<AttendanceType> type = null;
    private long resultTime = 0;
    private DateFormat dt, dfdd;
    private String DutyDuration, type1, datas;
    /**
     * Set true when the sign-out reminder is scheduled; while it stays true, IsNotification does
     * not schedule that reminder again, and the timer task reads it to choose its message.
     */
    boolean isWork = false;
    private static final int REQUEST_GETLEAVDDETAIL = 900306;
    private List<LeaveDetails> leaveDetails;
    /**
     * Public and static; cleared in onCreate and at the start of each leave reply, and set true
     * when a leave of today ends before the morning sign time, which makes IsNotification schedule
     * nothing.
     */
    public static boolean isRegister;
    private SharedPreferences settings;
    private String mapValue;
    private Map<String, Object> cmdMap;

    /**
     * Shared body for every scheduled reminder. It is never scheduled directly;
     * scheduleAttendanceTask wraps it, because one TimerTask object can be scheduled only once.
     */
    TimerTask getAttendanceTasks = new TimerTask() {
        @Override
        public void run() {
            Log.v(TAG, "====getAlertsTask======isRegister:" + isRegister);
            // isWork is true after the sign-out branch of IsNotification scheduled this run, so
            // the sign-out message goes out then and the five-minute sign-in message otherwise.
            if (isWork) {
                SendNotificationMessage("您已经下班，请及时签退！");
            } else {
                SendNotificationMessage("离上班时间还剩下5分钟，请尽快签到！");
            }
            // Cancelling the timer from inside its own task lets this run finish but drops
            // anything else queued on it; getAttendanceTask then restarts the request chain, which
            // ends in a fresh IsNotification.
            getAttendanceTimer.cancel();
            getAttendanceTask();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering before Init matters, because Init may send requests whose NetResult replies
        // reach onEventMainThread only once this subscriber is registered.
        EventBus.getDefault().register(this);
        Log.v(TAG, "====SendNotificationMessage======");
        // Init uses the user id as a preference key, so without a logged-in user nothing starts
        // and no request is sent; isRegister is cleared so an earlier leave result does not block
        // reminders.
        if ((ScoGlobal.userData != null) && StringUtils.isNotBlank(ScoGlobal.userData.getUserId())) {
            isRegister = false;
            Init();
        }
    }

    public void Init() {
        // Cleared so SignEvent does not carry over an afternoon value from an earlier run when
        // PmSignDatas chooses no phase.
        PmTimesd = null;
        settings = getSharedPreferences("isAttendance", MODE_PRIVATE);
        // Cache keyed by user id; a blank value skips straight to the phase cache below.
        mapValue = settings.getString(ScoGlobal.userData.getUserId(), "");
        if (StringUtils.isNotBlank(mapValue)) {
            JSONObject person = null;
            Log.e(TAG, "mapValue is ====" + mapValue);
            try {
                // Invalid JSON is only logged; person stays null and the cached times are left
                // unset.
                person = new JSONObject(mapValue);
            } catch (JSONException e) {
                Log.e(TAG, "mapValue is ===" + mapValue);
            }
            if (person != null) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                timeDate = df.format(new Date()).toString();
                isDate = getStringByJsonObject(person, "isdate");
                // Cached sign times count only on the day they were saved; when isdate is not
                // today's yyyy-MM-dd, AmTimes and PmTimes keep their current values, null on a
                // fresh instance.
                if (timeDate.equals(isDate)) {
                    AmTimes = getStringByJsonObject(person, "AmTimeLong");
                    PmTimes = getStringByJsonObject(person, "PmTimeLong");
                    Log.e(TAG, "==========PmTimes:" + PmTimes);
                }
            }
        }

        // Second per-user cache, with the phase list under "type" and the duty data under "data";
        // when usable, the times are rebuilt locally, otherwise the list is fetched from the
        // server.
        SharedPreferences preferenced = getSharedPreferences("type", MODE_PRIVATE);
        String mapValues = preferenced.getString(ScoGlobal.userData.getUserId(), "");
        if (StringUtils.isNotBlank(mapValues)) {
            JSONObject persons = null;
            try {
                persons = new JSONObject(mapValues);
            } catch (JSONException e) {
                Log.e(TAG, "mapValue is " + mapValues);
            }
            if (persons != null) {
                type1 = getStringByJsonObject(persons, "type");
                datas = getStringByJsonObject(persons, "data");
                // Android's org.json getString turns a JSON null into the text "null", which this
                // check screens out; a missing key gives null from getStringByJsonObject, and that
                // passes the check.
                if (!"null".equals(type1) && !"null".equals(datas)) {
                    Type types = new TypeToken<List<AttendanceType>>() {
                    }.getType();
                    List<AttendanceType> typed = GsonUtil.fromJson(type1, types);
                    // This cached path ends in the SignTime post from SignEvent; it sends no
                    // request and schedules no reminder from here.
                    TimeDiff(typed, datas);
                } else {
                    IsAttendance();
                }
            } else {
                IsAttendance();
            }
        } else {
            IsAttendance();
        }
    }

    /**
     * Reads dutyDuration from the cached data into both the field and ScoGlobal.userData, defaults
     * it to "0", then runs the afternoon pass before the morning pass.
     */
    public void TimeDiff(List<AttendanceType> type, String json) {
        if (StringUtils.isNotBlank(json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                ScoGlobal.userData.setDutyDuration(jsonObject.getString("dutyDuration"));
                DutyDuration = jsonObject.getString("dutyDuration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A blank or absent value becomes "0", which the passes below read as no duty duration, so
        // they go on to pick a phase; Float.parseFloat there needs numeric text.
        if (StringUtils.isBlank(DutyDuration)) {
            DutyDuration = "0";
        }
        // PmSignDatas must run first, because it sets PmTimesd, which SignEvent reads when
        // AmSignDatas posts the result.
        PmSignDatas(type);
        AmSignDatas(type);
    }

    /**
     * Walks the phases in list order and stops at the first flagged phase whose end is not before
     * the morning time. That phase's times go to ScoGlobal.userData, and SignEvent posts the
     * result. Nothing happens when DutyDuration is above zero.
     */
    public void AmSignDatas(List<AttendanceType> type) {
        if (Float.parseFloat(DutyDuration) <= 0) {
            if (type != null) {
                for (AttendanceType work : type) {
                    Log.v(TAG, work.getPhaseName() + ":getPhaseName====PhaseWork=======getPhaseFlag:" + work.getPhaseFlag());
                    Log.v(TAG, work.getOnWorkDate() + ":OnWorkDate====PhaseWork=======OffWorkDate:" + work.getOffWorkDate());
                    // Phases without a flag only copy their times into ScoGlobal.userData and
                    // never end the loop, so a later phase overwrites them.
                    if (StringUtils.isNotBlank(work.getPhaseFlag())) {
                        SimpleDateFormat ds = new SimpleDateFormat("HH:mm:ss");
                        // The cached morning time is used when present; otherwise the current
                        // clock time is compared, and AmTimes is nulled so SignEvent reports no
                        // morning sign.
                        if (StringUtils.isNotBlank(AmTimes) && !AmTimes.equals("0")) {
                            amt = AmTimes.split(" ")[1];
                        } else {
                            amt = ds.format(new Date()).toString();
                            AmTimes = null;
                        }
                        try {
                            Log.v(TAG, pmt + ":Nowtime====PhaseWork=======OffWorkDate:" + work.getOffWorkDate() + "======OnWorkDate" + work.getOnWorkDate());
                            // With the HH:mm:ss pattern every parse lands on the same base day, so
                            // the differences compare times of day only. Example: amt 09:15:00 in
                            // a phase 08:30:00–12:00:00 gives resultTime −2h45m and on −45m, which
                            // takes the first branch. At 13:00:00, resultTime is +1h, no branch
                            // matches, and the loop moves on.
                            resultTime = ds.parse(amt).getTime() - ds.parse(work.getOffWorkDate()).getTime();
                            long on = ds.parse(work.getOnWorkDate()).getTime() - ds.parse(amt).getTime();
                            // Called before the checks, so even when no phase matches, phaseFlag
                            // and the stored times hold the last flagged phase examined.
                            IsPhase(work);
                            Log.v(TAG, resultTime + ":resultTime====PhaseWork=======" + AmTimes);
                            if ((resultTime <= 0) && (on <= 0)) {
                                IsPhase(work);
                                SignEvent(AmTimes);
                                Log.v(TAG, signTime.getNowTime() + "--------00----AmSignTime:" + signTime.getAmSignTime());
                                break;
                            } else if (on > 0) {
                                IsPhase(work);
                                SignEvent(AmTimes);
                                Log.v(TAG, signTime.getNowTime() + "--------11----AmSignTime:" + signTime.getAmSignTime());
                                break;
                            } else if ((resultTime > 0) && (on > 0)) {
                                IsPhase(work);
                                SignEvent(AmTimes);
                                Log.v(TAG, signTime.getNowTime() + "--------22----AmSignTime:" + signTime.getAmSignTime());
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        WorkData(work);
                    }
                }
            }
        }
    }

    /**
     * Does the same walk as AmSignDatas but for the afternoon time: it stops at the first flagged
     * phase whose end is not before that time. It copies PmTimes into PmTimesd, which stays null
     * if no phase is chosen, and posts nothing itself.
     */
    public void PmSignDatas(List<AttendanceType> type) {
        if (Float.parseFloat(DutyDuration) <= 0) {
            if (type != null) {
                for (AttendanceType work : type) {
                    Log.v(TAG, PmTimes + ":PmTimes====PhaseWork=======getPhaseFlag:" + work.getPhaseFlag());
                    if (StringUtils.isNotBlank(work.getPhaseFlag())) {
                        SimpleDateFormat ds = new SimpleDateFormat("HH:mm:ss");
                        if (StringUtils.isNotBlank(PmTimes) && !PmTimes.equals("0")) {
                            pmt = PmTimes.split(" ")[1];
                        } else {
                            pmt = ds.format(new Date()).toString();
                            PmTimes = null;
                        }
                        try {
                            // Example: pmt 17:30:00 in a phase 13:00:00–18:00:00 gives resultTime
                            // +4h30m and ons +30m, which takes the first branch.
                            resultTime = ds.parse(pmt).getTime() - ds.parse(work.getOnWorkDate()).getTime();
                            long ons = ds.parse(work.getOffWorkDate()).getTime() - ds.parse(pmt).getTime();
                            IsPhase(work);
                            if ((resultTime >= 0) && (ons >= 0)) {
                                PmTimesd = PmTimes;
                                Log.v(TAG, work.getPhaseName() + ":PhaseName===11====PmTimesd:" + PmTimesd);
                                break;
                            } else if (ons >= 0) {
                                PmTimesd = PmTimes;
                                Log.v(TAG, work.getPhaseName() + ":PhaseName==22=====PmTimesd:" + PmTimesd);
                                break;
                            } else if ((resultTime < 0) && (ons < 0)) {
                                PmTimesd = PmTimes;
                                Log.v(TAG, work.getPhaseName() + ":PhaseName==33=====PmTimesd:" + PmTimesd);
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        WorkData(work);
                    }
                }
            }
        }
    }

    /**
     * Builds the SignTime from the given morning sign, PmTimesd, DutyDuration and the phase times
     * last written to ScoGlobal.userData. It keeps copies in the fields IsNotification reads and
     * posts the result on the EventBus, stamped with the current time.
     */
    public void SignEvent(String am) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = df.format(new Date()).toString();
        signTime = new SignTime();
        signTime.setAmSignTime(am);
        signTime.setPmSignTime(PmTimesd);
        signTime.setDutyDuration(DutyDuration);
        signTime.setNowTime(time);
        signTime.setOffWorkDate(ScoGlobal.userData.getOffWorkDate());
        signTime.setOnWorkDate(ScoGlobal.userData.getOnWorkDate());
        AmTime = signTime.getOnWorkDate();
        PmTime = signTime.getOffWorkDate();
        AmsignTime = signTime.getAmSignTime();
        Log.v(TAG, AmTime + ":AmTime==========PmTime:" + PmTime + "======NowTime:" + signTime.getNowTime());
        Log.v(TAG, AmsignTime + ":AmsignTime==========PmsignTime:" + signTime.getPmSignTime());
        EventBus.getDefault().post(signTime);
    }

    /**
     * Returns null instead of throwing when the key is missing, so callers must allow for null;
     * non-string values come back as their text.
     */
    private String getStringByJsonObject(JSONObject jsonObject, String name) {
        String result = null;
        try {
            result = jsonObject.getString(name);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Static entry point, so code without an instance can start the request chain; it does the
     * same as getAttendanceTask.
     */
    public static void IsAttendance() {
        GetSignInType();
    }

    public void getAttendanceTask() {
        Log.v(TAG, "====getAttendanceTask======");
        GetSignInType();
    }

    /**
     * Posts under the fixed id 0, so each new reminder replaces the last one; tapping it opens
     * CancleNotification, and FLAG_AUTO_CANCEL clears it.
     */
    public void SendNotificationMessage(String text) {
        Log.v(TAG, "==========message:" + text);
        CharSequence tickerText = "考勤签到通知";
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) getSystemService(ns);
        Notification notifications = new Notification();
        notifications.icon = R.mipmap.ic_launcher;
        notifications.tickerText = text;
        notifications.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this, CancleNotification.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same request before making
        // this one.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notifications.setLatestEventInfo(this, tickerText, text, pIntent);
        mNotificationManager.notify(0, notifications);
    }

    /**
     * Second step of the chain: asks for today's sign times of the phase held in phaseFlag, which
     * may be null. It also refreshes timeDate, which IsNotification uses to date the phase times.
     */
    public void GetSignAmTime() {
        dfdd = new SimpleDateFormat("yyyy-MM-dd");
        timeDate = dfdd.format(new Date()).toString();
        cmdMap = new HashMap<>();
        if (ScoGlobal.userData != null) {
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        }
        cmdMap.put("phaseFlag", phaseFlag);
        cmdMap.put("date", timeDate);
        String json = GsonUtil.toJson(cmdMap);
        NetCommand netCommand = new NetCommand(REQUEST_ATTENDANCE_SIGNINTIME, "getSignInTime",
                json);
        apiService.execute(netCommand);
    }

    /**
     * Third step of the chain: asks for today's leave records, whose reply sets isRegister before
     * IsNotification runs.
     */
    public void RequestLeaveDeatils() {
        dfdd = new SimpleDateFormat("yyyy-MM-dd");
        timeDate = dfdd.format(new Date()).toString();
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        if (ScoGlobal.userData != null) {
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        }
        cmdMap.put("date", timeDate);
        String json = GsonUtil.toJson(cmdMap);
        Log.v("CalendarsActivity", "======RequestDirectorList=======json:" + json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_GETLEAVDDETAIL, "getLeaveDetail", json);
        apiService.execute(netCommand);
    }

    /**
     * Receives every NetResult on the EventBus and acts only on the three codes of this class; a
     * resultCode of -1 or an errno other than "0" ends the chain for that reply. A phase-list
     * reply leads to GetSignAmTime, a sign-time reply to RequestLeaveDeatils, and a leave reply to
     * IsNotification.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUEST_ATTENDANCE_SIGNINTIME ||
                result.requestCode == REQUEST_GETLEAVDDETAIL ||
                result.requestCode == REQUEST_ATTENDANCE_TYPE) {
            if (result.resultCode != -1) {
                String json = (String) result.data;
                JsonResponse jsonResponse = GsonUtil.fromJson(json, JsonResponse.class);
                if ((jsonResponse != null) && jsonResponse.getErrno().equals("0")) {
                    if (result.requestCode == REQUEST_ATTENDANCE_SIGNINTIME) {
                        Log.v(TAG, phaseFlag + ":phaseFlag----GetInitSign----44----" + result.requestCode);
                        // The duty duration and phase times set next override whatever the reply
                        // held for them, so the posted SignTime carries local phase state.
                        signTime = GsonUtil.fromJson(jsonResponse.getData(), SignTime.class);
                        Log.v(TAG, signTime.getNowTime() + "----GetInitSign----44----AmSignTime:" + signTime.getAmSignTime());
                        AmsignTime = signTime.getAmSignTime();
                        PmsignTime = signTime.getPmSignTime();
                        nowTime = signTime.getNowTime();
                        signTime.setDutyDuration(DutyDuration);
                        signTime.setOffWorkDate(ScoGlobal.userData.getOffWorkDate());
                        signTime.setOnWorkDate(ScoGlobal.userData.getOnWorkDate());
                        AmTime = signTime.getOnWorkDate();
                        PmTime = signTime.getOffWorkDate();
                        Log.v(TAG, "----GetInitSign----55----" + signTime.getDutyDuration());
                        EventBus.getDefault().post(signTime);
                        RequestLeaveDeatils();
                    }

                    Gson gson = new Gson();
                    if (result.requestCode == REQUEST_GETLEAVDDETAIL) {
                        Log.v(TAG, result.requestCode + "----请求成功！---11-----cmd:" + jsonResponse.getData().toString());
                        Type type = new TypeToken<List<LeaveDetails>>() {
                        }.getType();
                        leaveDetails = gson.fromJson(jsonResponse.getData().toString(), type);
                        // The flag is worked out over all of today's leaves (false without any),
                        // then IsNotification runs once for the reply.
                        isRegister = false;
                        if (leaveDetails != null) {
                            for (int i = 0; i < leaveDetails.size(); i++) {
                                String end = leaveDetails.get(i).getEndTime();
                                try {
                                    dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    nowTimelocal = dt.format(new Date()).toString();
                                    if (StringUtils.isNotBlank(AmsignTime) && StringUtils.isNotBlank(end)) {
                                        // Example: a leave ending at 08:00:00 and a morning sign
                                        // at 08:05:00 on the same day make the sign later, so
                                        // isRegister turns true. A blank time, or one that fails
                                        // to parse, leaves the flag as it is.
                                        if (dt.parse(AmsignTime).getTime() > dt.parse(end).getTime()) {
                                            isRegister = true;
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        IsNotification();
                    }

                    if (result.requestCode == REQUEST_ATTENDANCE_TYPE) {
                        Type types = new TypeToken<List<AttendanceType>>() {
                        }.getType();
                        // The phase list comes from the data part of the reply, while dutyDuration
                        // is read from the top level of the raw reply text.
                        type = GsonUtil.fromJson(jsonResponse.getData(), types);
                        JSONObject jsonObject = null;
                        try {
                            String json1 = (String) result.data;
                            jsonObject = new JSONObject(json1);
                            // If dutyDuration is absent, the exception is printed and DutyDuration
                            // keeps its earlier value.
                            ScoGlobal.userData.setDutyDuration(jsonObject.getString("dutyDuration"));
                            DutyDuration = jsonObject.getString("dutyDuration");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Makes the same choice as AmSignDatas, but by the current clock time;
                        // only phaseFlag and the stored phase times change, and nothing is posted
                        // here.
                        if (Float.parseFloat(DutyDuration) <= 0) {
                            if (type != null) {
                                for (AttendanceType work : type) {
                                    if (StringUtils.isNotBlank(work.getPhaseFlag())) {
                                        SimpleDateFormat ds = new SimpleDateFormat("HH:mm:ss");
                                        String Nowtime = ds.format(new Date()).toString();
                                        try {
                                            Log.v(TAG, work.getOnWorkDate() + ":tOnWorkDate====Phase" + "======Nowtime:" + Nowtime + "=======OffWorkDate:" + work.getOffWorkDate());
                                            long resultTime = ds.parse(Nowtime).getTime() - ds.parse(work.getOffWorkDate()).getTime();
                                            long on = ds.parse(work.getOnWorkDate()).getTime() - ds.parse(Nowtime).getTime();
                                            // Set before the checks, so when no phase matches, the
                                            // last flagged phase is the one GetSignAmTime sends.
                                            phaseFlag = work.getPhaseFlag();
                                            if ((resultTime <= 0) && (on <= 0)) {
                                                IsPhase(work);
                                                Log.v(TAG, "==IsPhase===1====");
                                                break;
                                            } else if (on > 0) {
                                                IsPhase(work);
                                                Log.v(TAG, "==IsPhase===2====");
                                                break;
                                            } else if ((resultTime > 0) && (on > 0)) {
                                                IsPhase(work);
                                                Log.v(TAG, "==IsPhase===3====");
                                                break;
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        WorkData(work);
                                    }
                                }
                            }
                        }
                        // Runs whether or not a phase was chosen, carrying the chain on to the
                        // sign-time request.
                        GetSignAmTime();
                    }
                }
            }
        }
    }

    /**
     * Marks the given phase as current: its flag goes to the static phaseFlag and its times to
     * ScoGlobal.userData.
     */
    public void IsPhase(AttendanceType work) {
        Log.v(TAG, work.getPhaseFlag() + "=====IsPhase====" + work.getPhaseName());
        phaseFlag = work.getPhaseFlag();
        WorkData(work);
    }

    /**
     * Overwrites the global on and off times; SignEvent and the sign-time reply read them back
     * into AmTime and PmTime.
     */
    public void WorkData(AttendanceType work) {
        ScoGlobal.userData.setOnWorkDate(work.getOnWorkDate());
        ScoGlobal.userData.setOffWorkDate(work.getOffWorkDate());
    }

    /**
     * Schedules at most one pending reminder from the fields filled by the reply chain. It sets a
     * sign-in reminder when no morning sign exists and the start is more than 5 minutes away, or a
     * sign-out reminder when no afternoon sign exists and the end has passed. A true isRegister
     * suppresses both.
     */
    public void IsNotification() {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        nowTimelocal = dt.format(new Date()).toString();
        if (!isRegister) {
            if (!StringUtils.isNotBlank(AmsignTime)) {
                try {
                    // AmTime and PmTime are the phase's "HH:mm:ss" times, taken on today (timeDate).
                    // If a parse fails, the error is logged, and no reminder is scheduled.
                    long resultTime = dt.parse(timeDate + " " + AmTime).getTime() - dt.parse(nowTimelocal).getTime();
                    // A start that is 5 minutes away or less, or already past, schedules nothing.
                    if (resultTime > 5 * 60 * 1000) {
                        isWork = false;
                        // The task runs once, 5 minutes before the start.
                        // Example: start in 20 minutes gives 1,200,000 − 300,000 = 900,000 ms.
                        scheduleAttendanceTask(resultTime - (5 * 60 * 1000));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // When both branches schedule, the second call cancels the first, so only the sign-out
            // reminder stays pending.
            if (!StringUtils.isNotBlank(PmsignTime)) {
                try {
                    // Example: an end of 18:00:00 and a current time of 18:10:00 give 600,000 ms,
                    // which is over zero.
                    long resultTime = dt.parse(nowTimelocal).getTime() - dt.parse(timeDate + " " + PmTime).getTime();
                    if (resultTime > 0 && !isWork) {
                        isWork = true;
                        // The task runs once, at once. isWork stays true, so the reply chain the
                        // task starts over does not schedule it again.
                        scheduleAttendanceTask(0);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A cancelled Timer takes no new tasks, and a TimerTask can be scheduled only once, so each
     * call makes a fresh Timer and a fresh wrapper around getAttendanceTasks. Any reminder still
     * pending is dropped.
     */
    private void scheduleAttendanceTask(long delay) {
        getAttendanceTimer.cancel();
        getAttendanceTimer = new Timer();
        getAttendanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread.
                getAttendanceTasks.run();
            }
        }, delay);
    }

    /**
     * First step of the chain: asks for the phase list of the user's company; with no logged-in
     * user, nothing is sent and the chain does not start.
     */
    public static void GetSignInType() {
        if (ScoGlobal.userData != null) {
            Map<String, Object> cmdMap = new HashMap<String, Object>();
            cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            String json = GsonUtil.toJson(cmdMap);
            Log.v("Attendance", "=======GetSignInType=====json:" + json.toString());
            NetCommand netCommand = new NetCommand(REQUEST_ATTENDANCE_TYPE, "getSignInType",
                    json);
            apiService.execute(netCommand);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops a pending reminder from firing after the service is gone, and
        // unregistering stops further replies from reaching this instance.
        getAttendanceTimer.cancel();
        Log.i(TAG, "服务:onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding is not supported.
        return null;
    }

    /**
     * Inner, non-static class, so it can reach the service's mNotificationManager; it clears the
     * id-0 notification that SendNotificationMessage posts.
     */
    class CancleNotification extends FragmentActivity {
        @Override
        public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
            super.onCreate(savedInstanceState, persistentState);
            // mNotificationManager is set only once SendNotificationMessage has run.
            mNotificationManager.cancel(0);
        }
    }
}
