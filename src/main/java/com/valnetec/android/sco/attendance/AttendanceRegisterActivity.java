/*
 * Runs an attendance sign-in screen that records on-work and off-work (or duty) sign-ins with the
 * user's location, either online or queued for later. Start-up paints cached per-user state from
 * the "isAttendance" preferences. A getSignInType reply then feeds PhaseWork, which picks the
 * current phase and requests getSignInTime, and GetInitSign uses that reply to redraw the buttons
 * and rewrite the cache. Location fixes arrive over EventBus and are reverse-geocoded into
 * addressName, which the scope checks use before HttpPosts sends signIn. A one-second TimeThread
 * rereads the cache and posts messages to mHandler, which refreshes the clock, buttons and
 * duration.
 */
package com.valnetec.android.sco.attendance;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.GDShowPositionActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.Attendance;
import com.valnetec.android.sco.entity.AttendanceType;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.SignInScope;
import com.valnetec.android.sco.entity.SignTime;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.ServiceUtils;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.UuidUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤签到界面
 */
public class AttendanceRegisterActivity extends GDShowPositionActivity implements View.OnClickListener , GeocodeSearch.OnGeocodeSearchListener{

    /**
     * Elapsed on-duty time as an "HH:mm:ss" string, saved under "alLongTime". amSignIn and
     * OfflinePmSign read its hour field and compare it with DutyDuration.
     */
    private String LongTime;
    /**
     * Cached sign-in time read back from "AmTimeLong". ShowScope parses it as "yyyy-MM-dd
     * HH:mm:ss", so it must keep that form.
     */
    private String AmTimes;
    /**
     * Cached sign-out time read back from "PmTimeLong". AmSign and WorkData write it back
     * unchanged.
     */
    private String PmTimes;
    /**
     * Raw JSON string stored under the user id in the "isAttendance" preferences. It is empty when
     * nothing has been saved yet.
     */
    private String mapValue;
    /**
     * Pair flag for the day, also saved as "uuid". When nothing is stored it is today's
     * "yyyy-MM-dd" date with the dashes removed, so a date in that form becomes "yyyyMMdd".
     */
    private String UUID;
    /**
     * AMsign carries the regular on/off sign action. Its text and enabled state are rewritten by
     * InitSign, GetInitSign, ShowDuration and every mHandler tick.
     */
    Button AMsign;
    /**
     * PMsign carries the duty (watch) sign action. It goes through the same state matrix as
     * AMsign, keyed on isWatch.
     */
    Button PMsign;
    Button AppLeave;
    Button weather;
    TextView address;
    TextView time;
    TextView duration;
    TextView provisionsOffTime;
    TextView provisionsTimes;
    TextView phaseTime;
    /**
     * Scheduled on-work and off-work times as shown to the user. Either may be a range: Initdata
     * turns "a,b" into "a-b", and onClickSign splits on "-".
     */
    String onworkTime;
    String offworkTime;
    /**
     * Parsed signIn reply. AmSign and PmSign choose their toast from its duty state, where "0" and
     * "1" select different messages.
     */
    Attendance attendance;

    /**
     * Preferences holding the cached sign state. They are opened again on every getSharedData
     * call.
     */
    private SharedPreferences settings;
    /**
     * Last getSignInTime reply. It holds the server's sign-in, sign-out and current times, and
     * mHandler checks it for null before using the server time.
     */
    private SignTime signTime;
    /**
     * Payload of the most recent signIn request. OffLineData adds a "time" entry to it and queues
     * it, so HttpPosts must have run before a REQUEST_ATTENDANCE failure is handled.
     */
    Map<String, Object> cmdMap;
    /**
     * State to be saved as JSON under the user id. Each NetResult starts a new map, which AmSign,
     * PmSign or their offline versions fill before it is committed.
     */
    Map<String,Object> map;
    private GeocodeSearch geocoderSearch;
    /**
     * Coordinates of the fix last passed to searchGeoCoder. They are used for the signIn "coords"
     * value and for the scope checks, and stay 0 until a fix arrives.
     */
    double longitudes;
    double latitudes;
    /**
     * isAm and isPm hold the strings "true" and "false", not booleans. A blank value is normalised
     * to "false" in InitSign and in TimeThread.
     */
    private String isAm;//判断用户是否上班签到
    private String isPm;//判断用户是否下班签到
    private String isDate;//本地保存的签到日期
    private String NowAmTime;//上斑签到时间
    private String NowAmTimes;//上斑签到时间天
    private String bNow;
    /**
     * Work type read from the cache: 0 selects the regular button flow, 1 the duty flow, and any
     * other value enables both buttons.
     */
    private int isWatch;//判断用户是否值班
    /**
     * Work type of the current click: amSignIn sets 0 and pmSignIn sets 1. It is sent as
     * "workType" and saved as "isWatch" after a sign.
     */
    private int Watch;//判断用户是否值班
    String timeDate;//时间天
    String timed;//当前时间
    String timeDates;//当前日期时间
    private String nowTimeDate;//当前时间天
    private String phaseName;//阶段名字
    private String sPhaseName;//阶段名字
    private String phaseFlag;//阶段名字编号
    /**
     * Required duty length in hours, as a decimal string. A value above 0 switches the screen to
     * duty-duration mode. Because Float.parseFloat reads it in many places, blank values are
     * replaced with "0" before several of those reads.
     */
    String DutyDuration = "0";
    private int isWork = 0;//上班签到还是下班签到 1是上班，2是下班
    private Dialog loadingDialog;
    /**
     * Set when the getSignInTime request fails or returns an error. PhaseWork then does not
     * request sign times again, and WorkData writes phase state to the cache itself.
     */
    private boolean signTimeUnavailable ;
    /**
     * Date part of AmsignTime, compared by TimeThread with today's date to decide whether the live
     * duration is shown.
     */
    String getdate = "0";

    private  Bundle bundle;
    private List<SignInScope> signInScope;//签到范围集合
    /**
     * The value "1" means sign-ins must pass signInScope(). PhaseWork sets it from the
     * getSignInType reply.
     */
    private String isScope; //判断签到是否有范围
    /**
     * Request codes that tag outgoing NetCommands. onEventMainThread(NetResult) uses them to tell
     * the replies apart and ignores any other code.
     */
    private static int REQUEST_ATTENDANCE = 300;
    private int REQUEST_ATTENDANCE_TYPE = 303;
    private int REQUEST_ATTENDANCE_SIGNINTIME = 307;
    private int REQUEST_ATTENDANCE_SCOPE = 3017;
    /**
     * Holds two different differences in milliseconds. PhaseWork stores now minus a phase's off
     * time, and GetInitSign stores the device clock minus the server's current time. The last
     * value written is the one later subtracted by ShowDuration, GetInitSign and mHandler. For
     * example, a device clock at 10:00:05 against a server time of 10:00:00 gives 5000.
     */
    private long resultTime = 0;
    /**
     * The string "0" means not signed; otherwise the value is a server time in "yyyy-MM-dd
     * HH:mm:ss" form. GetInitSign also turns a blank server value into "0".
     */
    private String AmsignTime = "0";
    private String PmsignTime = "0";
    /**
     * Times packed as HHmmss integers: "08:30:00" becomes 83000. onClickSign and OffLineData set
     * them, and the offline sign methods compare Am against Pm.
     */
    int Am = 0;
    int Pm = 0;
    private List<AttendanceType> type =null;
    private ApiService apiService = new ApiService();
    /**
     * Background ticker. isThread keeps its loop running, and onDestroy clears it to stop the
     * loop.
     */
    TimeThread timeThread = null;
    boolean isThread = false;
    /**
     * Ensures only the first location, from onResume or from an EventBus event, is
     * reverse-geocoded on this screen.
     */
    boolean isGetLocation = false;

    /**
     * Starts the location service before setup so that a fix may already be in
     * GDLocationService.mAMapLocation by onResume. The intent extras are read before
     * InitAttendanceR because the tab-mode checks there depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_register);
        startService(new Intent(this,GDLocationService.class));
        bundle = getIntent().getExtras();
        signTimeUnavailable =false;
        InitAttendanceR();
    }

    private void InitAttendanceR() {
        // Registers with EventBus first so that both onEventMainThread overloads receive location
        // fixes and network results. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        View title=findViewById(R.id.titlebars);
        Button record=(Button)title.findViewById(R.id.setting);
        TextView krecord=(TextView)title.findViewById(R.id.title);
        record.setVisibility(View.VISIBLE);
        krecord.setText(getResources().getString(R.string.title_krecord));
        record.setText(getResources().getString(R.string.title_record));

        AMsign=(Button)findViewById(R.id.am_sign);
        PMsign=(Button)findViewById(R.id.pm_sign);
        AppLeave=(Button)findViewById(R.id.Leave_apply);
        weather=(Button)findViewById(R.id.Leave_applys_weather);
        ImageView imageFinsh = (ImageView)findViewById(R.id.imageView_finsh);
        imageFinsh.setOnClickListener(this);
        weather.setOnClickListener(this);//一周值班
        AppLeave.setOnClickListener(this);//请假
        PMsign.setOnClickListener(this); //下班签到（值班签到）
        AMsign.setOnClickListener(this); //上班签到（值班签到）

        address = (TextView) findViewById(R.id.address_text);
        time =(TextView)findViewById(R.id.times);
        phaseTime = (TextView)findViewById(R.id.provisions_phase);
        provisionsTimes = (TextView)findViewById(R.id.provisions_times);
        provisionsOffTime =(TextView)findViewById(R.id.provisions_time);
        duration = (TextView)findViewById(R.id.provisions_duration) ;
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);


        // timeDate is today's device date as "yyyy-MM-dd". It is compared with the cached "isdate"
        // to decide whether cached sign state belongs to today, and with the date part of
        // AmsignTime.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        timeDate = df.format(new Date()).toString();
        DutyDuration = ScoGlobal.userData.getDutyDuration();
        onworkTime = ScoGlobal.userData.getOnWorkDate();
        offworkTime = ScoGlobal.userData.getOffWorkDate();
        //当前日期时间
        DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        timeDates= dfs.format(new Date()).toString();
        //当前时间天
        nowTimeDate = timeDate;
        phaseTime.setVisibility(View.GONE);

        // GetSignInType only sends an asynchronous request, so InitSign paints the cached state
        // and starts the ticker before any server data arrives.
        GetSignInType();
        InitSign();

        // In duty mode the required hours and any recorded sign times are shown. Otherwise the
        // scheduled on/off times are shown.
        if (Float.parseFloat(DutyDuration)>0){
            //守班时间
            phaseTime.setVisibility(View.GONE);
            provisionsTimes.setText(getResources().getString(R.string.attendance_time_duration)+
                    DutyDuration+getResources().getString(R.string.attendance_HH));
            SetTimes();

        }else{
            //上下班时间
            Initdata();
        }//守班&&上下班时间

        // When this screen is opened from a tab, the title bar is hidden and the history button is
        // shown in its place.
        if(bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){//是从tab页面点击进来的
            findViewById(R.id.titlebars).setVisibility(View.GONE);//去掉标题栏区域
            findView(R.id.btn_attendance_history).setVisibility(View.VISIBLE);
            findView(R.id.btn_attendance_history).setOnClickListener(this);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Geocodes a fix the location service already holds, at most once. A later EventBus fix is
        // then ignored because isGetLocation is already true.
        if (!isGetLocation && GDLocationService.mAMapLocation!=null){
            isGetLocation = true;
            searchGeoCoder(GDLocationService.mAMapLocation);
        }
    }

    /**
     * Loads cached state for the current user. The fields are filled only when the stored "isdate"
     * equals today, so an older entry leaves the previous values in place. A missing key becomes
     * null, and malformed JSON is logged with the fields left untouched. Both the main thread and
     * TimeThread call this.
     */
    public void getSharedData() {
        //签到状态
        settings = getSharedPreferences("isAttendance", MODE_PRIVATE);
        mapValue = settings.getString(ScoGlobal.userData.getUserId(), "");
        if (StringUtils.isNotBlank(mapValue)) {
            JSONObject person = null;

            try {
                person = new JSONObject(mapValue);
            } catch (JSONException e) {
                Log.e("Attendance", "mapValue is " + mapValue);
            }

            if (person != null) {

                isDate = getStringByJsonObject(person, "isdate");
                if (timeDate.equals(isDate)){
                    isAm = getStringByJsonObject(person, "isAm");
                    UUID = getStringByJsonObject(person, "uuid");
                    AmTimes = getStringByJsonObject(person, "AmTimeLong");
                    PmTimes = getStringByJsonObject(person, "PmTimeLong");
                    isPm = getStringByJsonObject(person, "isPm");
                    LongTime = getStringByJsonObject(person, "alLongTime");
                    sPhaseName = getStringByJsonObject(person, "sPhaseName");
                    // "isWatch" is parsed only when present, so an entry without it keeps the
                    // earlier isWatch value, 0 by default.
                    if (StringUtils.isNotBlank(getStringByJsonObject(person, "isWatch"))){
                        isWatch = Integer.parseInt(getStringByJsonObject(person, "isWatch"));
                    }
                }

            }
        }
    }
    /**
     * 设置签到状态栏状态和背景以及画面数值
     * */
    public void InitSign(){
        // Cached state must be loaded before the blank checks and the button matrix below, which
        // read isAm, isPm and isWatch.
        getSharedData();
        // With no stored pair flag, today's date is used, for example "yyyy-MM-dd" becomes
        // "yyyyMMdd".
        if (!StringUtils.isNotBlank(UUID)){
            UUID = timeDate.replace("-","");
            Log.v("Attendance","====UUID:"+UUID);
        }
        Log.v("Attendance",isAm+":isAm====1=====isPm:"+isPm+"===========isWatch:"+isWatch);
        if (StringUtils.isNotBlank(isAm)){
            // If the user has not signed in today, the flag is reset to today's date so the new
            // on/off pair does not reuse an older one.
            if (isAm.equals("false")){
                UUID = timeDate.replace("-","");
            }
            Log.v("Attendance","====UUID:"+UUID);
            Log.v("Attendance",timeDate+":now====isDate:"+isDate);
        }else{
            isAm = "false";
        }
        if (!StringUtils.isNotBlank(isPm)){
            isPm = "false";
        }

            if (Float.parseFloat(DutyDuration)>0){//守班时间大于0
                phaseTime.setVisibility(View.GONE);
            }

            // isWatch 0 uses AMsign as an on/off toggle and keeps PMsign mostly disabled; 1 does
            // the reverse with PMsign; any other value enables both. With isAm "false" and isPm
            // "true", no branch matches and the buttons keep their current state.
            if (isWatch == 0){
                if (isAm.equals("true")&&isPm.equals("true")){
                    AMsign.setBackgroundResource(R.drawable.background_hint_button);
                    AMsign.setEnabled(false);
                    AMsign.setText("下班签到");
                    PMsign.setBackgroundResource(R.drawable.background_hint_button);
                    PMsign.setEnabled(false);
                    PMsign.setText("上班值班签到");
                }else if (isAm.equals("false")&&isPm.equals("false")){
                    AMsign.setBackgroundResource(R.drawable.background_hint_button);
                    AMsign.setEnabled(true);
                    AMsign.setText("上班签到");
                    PMsign.setBackgroundResource(R.drawable.background_ok_button);
                    PMsign.setEnabled(true);
                    PMsign.setText("上班值班签到");
                }else if (isAm.equals("true")&&isPm.equals("false")){
                    AMsign.setEnabled(true);
                    AMsign.setText("下班签到");
                    AMsign.setBackgroundResource(R.drawable.background_ok_button);
                    PMsign.setBackgroundResource(R.drawable.background_hint_button);
                    PMsign.setEnabled(false);
                    PMsign.setText("上班值班签到");
                }
            }else if (isWatch == 1){
                if (isAm.equals("true")&&isPm.equals("true")){
                    PMsign.setBackgroundResource(R.drawable.background_hint_button);
                    PMsign.setEnabled(false);
                    PMsign.setText("下班值班签到");
                    AMsign.setBackgroundResource(R.drawable.background_hint_button);
                    AMsign.setEnabled(false);
                    AMsign.setText("上班签到");
                }else if (isAm.equals("false")&&isPm.equals("false")){
                    PMsign.setBackgroundResource(R.drawable.background_hint_button);
                    PMsign.setEnabled(true);
                    PMsign.setText("上班值班签到");
                    AMsign.setBackgroundResource(R.drawable.background_ok_button);
                    AMsign.setEnabled(true);
                    AMsign.setText("上班签到");
                }else if (isAm.equals("true")&&isPm.equals("false")){
                    PMsign.setEnabled(true);
                    PMsign.setText("下班值班签到");
                    PMsign.setBackgroundResource(R.drawable.background_ok_button);
                    AMsign.setBackgroundResource(R.drawable.background_hint_button);
                    AMsign.setEnabled(false);
                    AMsign.setText("上班签到");
                }
            }else{
                AMsign.setBackgroundResource(R.drawable.background_ok_button);
                AMsign.setEnabled(true);
                AMsign.setText("上班签到");
                PMsign.setBackgroundResource(R.drawable.background_ok_button);
                PMsign.setEnabled(true);
                PMsign.setText("上班值班签到");
            }

        // The flag is set before the thread starts so that its loop runs. The null check makes
        // repeated InitSign calls keep a single ticker.
        isThread = true;
        if (timeThread==null){
            timeThread = new TimeThread();
            timeThread.start();
        }

    }
    /**
     *读取字段，不存在时返回null
     * */
    private String getStringByJsonObject(JSONObject jsonObject, String name) {
        String result = null;

        try {
            result = jsonObject.getString(name);
        } catch (JSONException e) {

        }

        return result;
    }
    /**
     *显示上下班时间
     * */
    public void SetTimes(){
        //最后显示上下班时间
        if (AmsignTime.equals("0")&&PmsignTime.equals("0")){
            // Before server times arrive, a same-day cached sign-in is shown using the cached
            // AmTimes and LongTime.
            if (isAm.equals("true")&&timeDate.equals(isDate)){
                provisionsOffTime.setVisibility(View.VISIBLE);
                duration.setVisibility(View.VISIBLE);
                provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register)+AmTimes);
                duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
            }else {
                provisionsOffTime.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);}
        }else if (!AmsignTime.equals("0")&&PmsignTime.equals("0")){
            /**上班已签到**/
            provisionsOffTime.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register)+AmsignTime);
            duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
        }else if (!AmsignTime.equals("0")&&!PmsignTime.equals("0")){
            /**上班日签到就是下班签到**/
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The duration is the difference in milliseconds formatted as a GMT time of day.
                // For example, 08:00:00 to 17:30:15 is 34215000 ms, which prints as "09:30:15". A
                // span of 24 hours or more wraps, because only HH:mm:ss is printed.
                if   (df.parse(AmsignTime).getTime() <   df.parse(PmsignTime).getTime()){
                    long results = df.parse(PmsignTime).getTime()-df.parse(AmsignTime).getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date dt = new Date(results);
                    LongTime = sdf.format(dt);
                    Log.v("Attendance","=====s======时长差:"+LongTime);
                    provisionsOffTime.setVisibility(View.VISIBLE);
                    duration.setVisibility(View.VISIBLE);
                    provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                    duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
                }else{
                    duration.setVisibility(View.GONE);
                    provisionsOffTime.setVisibility(View.VISIBLE);
                    provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            provisionsOffTime.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
        }

    }
    /**
     *显示上下班时间
     * */
    public void Initdata(){
        //上班时间
        Log.v("Attendance", onworkTime+":开门时间=========="+"offworkTime："+offworkTime);
        // Server times may use a comma between range ends. "08:00,08:30" becomes "08:00-08:30" for
        // display and so that onClickSign can split on "-".
        if (offworkTime.contains(",")){
            offworkTime = offworkTime.replace(",","-");
        }
        if (onworkTime.contains(",")){
            onworkTime = onworkTime.replace(",","-");
        }
        Log.v("Attendance", onworkTime+":开门时间=========="+"offworkTime："+offworkTime);
        //最后显示上下班时间
        provisionsOffTime.setVisibility(View.VISIBLE);
        provisionsTimes.setVisibility(View.VISIBLE);
        provisionsOffTime.setText(getResources().getString(R.string.attendance_pm_times)+offworkTime);
        provisionsTimes.setText(getResources().getString(R.string.attendance_am_times)+onworkTime);
        duration.setVisibility(View.GONE);
    }
    /**
     * 头部设置按键方法
     * @param view
     */
    public void onClickSetting(View view){
        gotoCalendarsActivity();
    }
    /**
     * 到日历界面
     */
    private void gotoCalendarsActivity() {
        // The history calendar opens only while SubmitLocalDataService.netState is true. It is
        // given the current month as "yyyy-MM" and the user id.
        if (SubmitLocalDataService.netState){
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
            String dateString = formatter.format(currentTime);
            Intent intent = new Intent();
            intent.putExtra("date", dateString);
            intent.putExtra("userID", ScoGlobal.userData.getUserId());
            intent.setClass(this, CalendarsActivitys.class);
            startActivity(intent);
        }else{
            Toast.makeText(AttendanceRegisterActivity.this,"请在有网络的情况下进行查看！",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 头部返回按键方法
     * @param view
     */
    public void onClickReturn(View view){
        finish();
    }

    public void DialogRemind(String remind){
        Context context ;
        // In tab mode the dialog is built on the parent activity; otherwise on this one.
        // Confirming it is the only path from these prompts to HttpPosts, and because cancel
        // passes null, cancelling sends nothing.
        if(bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){//是从tab页面点击进来的
            context = getParent();
        }else{
            context = this;
        }
        DialogUtils.createAlertDialog(context ,""+ getResources().getString(R.string.prompt), remind , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpPosts();
            }
        }, null);

    }
    /**
     *  上班签到
     * */
    public void amSignIn(){
        // Marks the request as regular work, so "workType" 0 is sent and saved.
        Watch = 0;
        // Once signed in, this click signs out. Normal mode goes through onClickSign for the
        // schedule prompt. Duty mode compares the hour field of LongTime with DutyDuration:
        // "07:59:59" against "8" shows the early-leave dialog, while "08:00:00" posts at once. In
        // duty mode with a blank LongTime, nothing happens.
        if (isAm.equals("true")){
            Log.v("Attendance","=====b=====当前时间timed："+timed);
            isWork = 2;
            if (Float.parseFloat(DutyDuration)==0){//非守班&&非一周值班
                onClickSign();
            }else if (Float.parseFloat(DutyDuration)>0&&StringUtils.isNotBlank(LongTime)){
                String[] ds = LongTime.split(":");
                String ahh = ds[0];
                if (Float.parseFloat(ahh)>=Float.parseFloat(DutyDuration)){
                    HttpPosts();//已满守班时长
                }else {
                    DialogRemind(getResources().getString(R.string.attendance_long_early_no));
                }
                Log.v("Attendance","=====1========ahh:"+ahh);
            }
        }else{//上班
            // A duty-mode sign-in posts at once with no confirmation. A normal-mode sign-in goes
            // through the schedule comparison and a dialog.
            isWork = 1;
            if (Float.parseFloat(DutyDuration)==0){
                onClickSign();
            }else if (Float.parseFloat(DutyDuration)>0){
                HttpPosts();
            }
        }
    }

    /**
     *  值班签到
     * */
    public void pmSignIn(){
        // Duty sign-ins always ask for confirmation. isAm decides between sign-in (1) and sign-out
        // (2), and Watch 1 is sent as "workType".
        Watch = 1;
        if (isAm.equals("true")){
            isWork=2;//一周值班
            DialogRemind("值班下班签到！");
        }else {
            isWork=1;
            DialogRemind("值班上班签到！");
        }
    }
    /**
     * 签到和请假的按键方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The click time is captured as "HH:mm:ss" because onClickSign compares it with the
        // schedule.
        DateFormat dfs = new SimpleDateFormat("HH:mm:ss");
        timed = dfs.format(new Date()).toString();
        switch (v.getId()) {
            case R.id.imageView_finsh:
                finish();
                break;
            case R.id.am_sign://上班签到（值班签到）
                Log.v("Attendance",signInScope+"===a=======isScope："+isScope);
                // The scope is enforced only when isScope is "1". If the scope list has not
                // arrived yet, the click does nothing at all, with no toast.
                if ("1".equals(isScope)){//判断有范围
                    if (signInScope!=null){
                        boolean isSign = signInScope();
                        if (isSign){
                            amSignIn();
                        }else {
                            Toast.makeText(context,"不在考勤签到范围内！",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    amSignIn();
                }
                break;
            case R.id.pm_sign://下班签到（值班签到）
                Log.v("Attendance","=====b=====当前时间timed："+timed);
                // The duty button uses the same scope gate as the regular one before pmSignIn.
                if ("1".equals(isScope)){//判断有范围
                    if (signInScope!=null){
                        boolean isSign = signInScope();
                        if (isSign){

                            pmSignIn();
                        }else{
                            Toast.makeText(context,"不在考勤签到范围内！",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    pmSignIn();
                }
                break;
            // The leave and weekly-duty screens are the same activity and differ only in the
            // "isWeather" extra, "0" or "1".
            case R.id.Leave_apply:
                Intent intent  = new Intent();
                intent.putExtra("isEdit","0");
                intent.putExtra("isWeather","0");
                intent.putExtra("DutyDuration",DutyDuration);
                intent.setClass(AttendanceRegisterActivity.this , LeaveApplyActivity.class);
                // Inside a tab group, any running LeaveApplyActivity is destroyed and a new one is
                // started and swapped in as the group's content. A new instance therefore receives
                // the current extras.
                if(bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){//是从tab页面点击进来的
                    intent.putExtras(bundle);
                    MyTabActivityGroup group = (MyTabActivityGroup) bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
                    group.getLocalActivityManager().destroyActivity(LeaveApplyActivity.class.getName(), true);
                    final Window w = group.getLocalActivityManager().startActivity(LeaveApplyActivity.class.getName(),intent);
                    final View v1 = w.getDecorView();
                    group.replaceContentView(v1);
                }else{
                    startActivity(intent);
                }
                break;
            case R.id.Leave_applys_weather:
                Intent intents  = new Intent();
                intents.putExtra("isEdit","0");
                intents.putExtra("isWeather","1");
                intents.putExtra("DutyDuration",DutyDuration);
                intents.setClass(AttendanceRegisterActivity.this , LeaveApplyActivity.class);
                if(bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){//是从tab页面点击进来的
                    intents.putExtras(bundle);
                    MyTabActivityGroup group = (MyTabActivityGroup) bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
                    group.getLocalActivityManager().destroyActivity(LeaveApplyActivity.class.getName(), true);
                    final Window w = group.getLocalActivityManager().startActivity(LeaveApplyActivity.class.getName(), intents);
                    final View v1 = w.getDecorView();
                    group.replaceContentView(v1);
                }else{
                    startActivity(intents);
                }
                break;
            case R.id.btn_attendance_history:
                gotoCalendarsActivity();
                break;
        }
    }

    /**
     * Tells the base activity that this screen needs location.
     */
    @Override
    protected boolean getNeedLocation() {
        return true;
    }

    /**
     * Asks the base activity for high-accuracy location mode.
     */
    @Override
    public AMapLocationClientOption.AMapLocationMode setLocationStatus() {
        return AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
    }
    /**
     * Receives fixes posted on EventBus. Only the first fix, before isGetLocation is set, is
     * geocoded.
     */
    public void onEventMainThread(AMapLocation aMapLocation) {
        Log.i("Attendance","==========aMapLocation:"+aMapLocation);
        if (!isGetLocation){
            if (aMapLocation!=null){
                isGetLocation = true;
            }
            searchGeoCoder(aMapLocation);
        }
    }
    /**
     * 根据AMapLocation逆向获得地址
     * @param aMapLocation
     */
    private void searchGeoCoder( AMapLocation aMapLocation) {
        // The coordinates are stored before the query because the signIn request and the scope
        // checks read these fields. The query covers a 200 m radius with the "autonavi" coordinate
        // type, and its answer arrives in onRegeocodeSearched.
        longitudes = aMapLocation.getLongitude();
        latitudes = aMapLocation.getLatitude();

        LatLonPoint latLonPoint = new LatLonPoint(latitudes,longitudes);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint,200,"autonavi");
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * 请求签到接口
     */
    public void HttpPosts(){
        // The loading dialog is dismissed in onEventMainThread when the REQUEST_ATTENDANCE reply
        // arrives, whether that reply is a success, an error or a failure.
        if(bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){//是从tab页面点击进来的
            loadingDialog=Loading.CreateLoadingDialogNoAnimation(getParent(),getString(R.string.isSubmit));
        }else{//当前页时独立的或者是从非tab点击过来的
            loadingDialog = Loading.CreateLoadingDialogNoAnimation(this,getString(R.string.isSubmit));
        }
        loadingDialog.show();
        cmdMap = new HashMap<String, Object>();
        // Each request gets a new id from UuidUtils.
        cmdMap.put("_id", UuidUtils.getId());//编号
        cmdMap.put("terminalId","");//移动标识
        cmdMap.put("userId",ScoGlobal.userData.getUserId());//用户编号
        cmdMap.put("userName", ScoGlobal.userData.getUserName());//用户名
        cmdMap.put("comapnyId",ScoGlobal.userData.getCompanyId());//公司编号
        cmdMap.put("ip","");
        // Coordinates are sent as "longitude,latitude", which is "0.0,0.0" if no fix has been
        // received.
        cmdMap.put("coords",longitudes+","+latitudes);
        cmdMap.put("dutyType", isWork+"");//判断上班还是下班
        cmdMap.put("address",addressName);//地址信息
        cmdMap.put("remark", ScoGlobal.userData.getRemarks());//备注
        cmdMap.put("annex","");//附件
        // The pair flag is always rebuilt from today's date, so a sign-in and sign-out on the same
        // day send the same "pairFlag".
        UUID = timeDate.replace("-","");
        cmdMap.put("pairFlag", UUID);
        // phaseFlag comes from IsPhase and stays null if no phase has been chosen.
        cmdMap.put("phaseFlag", phaseFlag);
        cmdMap.put("workType", Watch);
        String json = GsonUtil.toJson(cmdMap);
        Log.v("Attendance", UUID + "====签到请求==========json:" + json.toString());
        NetCommand netCommand=new NetCommand(REQUEST_ATTENDANCE,"signIn",json);
        // The call is asynchronous, and the reply comes back as a NetResult with
        // REQUEST_ATTENDANCE.
        apiService.execute(netCommand);

    }

    /**
     * @param point 需要验证的点坐标
     * @param APoints 地图描点
     * */
    public boolean isOutsidePolygon(LatLng point, List<LatLng> APoints){
        // Even-odd ray casting along the latitude axis. For each edge whose longitude range
        // contains the point, min inclusive and max exclusive so a shared vertex counts once, the
        // edge's latitude at that longitude is found and counted if it lies above the point.
        // Example: a unit square with a point at 0.5,0.5 has crossings at latitude 0 and 1, and
        // only 1 is above, so the count is 1, which is odd, and the method returns false (inside).
        // An empty list returns true.
        int nCross = 0;
        for(int i=0; i<APoints.size(); i++){
            LatLng p1 = APoints.get(i);
            // The modulo joins the last vertex back to the first, which closes the polygon.
            LatLng p2 = APoints.get((i + 1) % APoints.size());
            // Edges of constant longitude run parallel to the ray and cannot cross it. Skipping
            // them also avoids dividing by zero below.
            if (p1.longitude == p2.longitude){
                continue;
            }
            if (point.longitude < Math.min(p1.longitude, p2.longitude))  //point 的经度小于当前线段的最小值
                continue;
            if (point.longitude >= Math.max(p1.longitude, p2.longitude))   // point的经度大于当前线段的最大值
                continue;
            double x = (point.longitude - p1.longitude) * (p2.latitude - p1.latitude)/ (p2.longitude - p1.longitude) + p1.latitude;
            if (x > point.latitude)
                nCross++;
        }
        Log.i("Attendance",(nCross % 2)+"=============nCross:"+((nCross % 2)==0));
        // 单边交点为偶数，点在多边形之外
        return (nCross % 2 == 0);
    }
    /**
     *获取考勤类型
     * */
    public void GetSignInType(){
        // No request is sent without a company id. No type reply then arrives, and PhaseWork and
        // GetSignAmTime are not started.
        if (StringUtils.isNotBlank(ScoGlobal.userData.getCompanyId())){
            Map<String,Object> cmdMap = new HashMap<String, Object>();
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
            String json = GsonUtil.toJson(cmdMap);
            Log.v("Attendance", "=======GetSignInType=====json:" + json.toString());
            NetCommand netCommand=new NetCommand(REQUEST_ATTENDANCE_TYPE,"getSignInType",json);
            apiService.execute(netCommand);
        }
    }
    /**
     *获取考勤范围
     * */
    public void GetSignInScope(){
        // Called from PhaseWork only when isScope is "1". The reply fills signInScope.
        Map<String,Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        String json = GsonUtil.toJson(cmdMap);
        Log.v("Attendance", "=======GetSignInType=====json:" + json.toString());
        NetCommand netCommand=new NetCommand(REQUEST_ATTENDANCE_SCOPE,"getScopeSignIn",json);
        apiService.execute(netCommand);
    }
    /**
     *获取当前用户上下班签到时间
     * */
    public void GetSignAmTime(){

        // The server needs the chosen phaseFlag and the device date. That is why PhaseWork sends
        // this request only after choosing a phase.
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("phaseFlag", phaseFlag);
        cmdMap.put("date", timeDate);
        String json = GsonUtil.toJson(cmdMap);
        NetCommand netCommand=new NetCommand(REQUEST_ATTENDANCE_SIGNINTIME,"getSignInTime",json);
        apiService.execute(netCommand);
    }

    /**
     * 获取http返回数据
     * @param result
     */
    public void onEventMainThread(NetResult result) {
        // The device time at the moment of the reply, full and date-only. AmSign, PmSign and the
        // offline versions save it as the sign time and date.
        DateFormat dfdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        NowAmTime = dfdd.format(new Date()).toString();
        DateFormat dfds = new SimpleDateFormat("yyyy-MM-dd");
        NowAmTimes = dfds.format(new Date()).toString();
        Log.v("Attendance","----onEventMainThread--------"+result.requestCode);
        // EventBus delivers every NetResult to this subscriber, so replies to other screens'
        // requests are filtered out here.
        if (result.requestCode==REQUEST_ATTENDANCE_SCOPE||result.requestCode==REQUEST_ATTENDANCE||result.requestCode==REQUEST_ATTENDANCE_TYPE
                ||result.requestCode==REQUEST_ATTENDANCE_SIGNINTIME){
            if (result.requestCode == REQUEST_ATTENDANCE){
                loadingDialog.dismiss();
            }
            if (!StringUtils.isNotBlank(DutyDuration)){
                DutyDuration = "0";
            }
            // A new map for each reply, so state saved after a sign holds only what the sign
            // methods put into it.
            map = new HashMap<String,Object>();
            Map<String,Object> maps = new HashMap<String,Object>();
            SharedPreferences sharedPreferences = getSharedPreferences("isAttendance", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //请求失败
            if(result.resultCode==-1){
                if (result.requestCode==REQUEST_ATTENDANCE){
                    OffLineData(result, editor);
                    afterSignSuccess();
                }else if (result.requestCode==REQUEST_ATTENDANCE_TYPE){
                    OffLineType();
                }else if (result.requestCode == REQUEST_ATTENDANCE_SIGNINTIME){
                    signTimeUnavailable = true;
                    OffLineType();
                }
            }else{
                Gson gson = new Gson();
                // A reply with an errno other than "0" is handled like a network failure, and a
                // toast is shown for any of the four request codes.
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if(!jsonResponse.getErrno().equals("0")) {
                    Toast.makeText(this, "签到异常，数据已保存到本地", Toast.LENGTH_SHORT).show();
                    if (result.requestCode==REQUEST_ATTENDANCE){
                        OffLineData(result, editor);
                        afterSignSuccess();
                    }else if (result.requestCode==REQUEST_ATTENDANCE_TYPE){
                        OffLineType();
                    }else if (result.requestCode == REQUEST_ATTENDANCE_SIGNINTIME){
                        signTimeUnavailable = true;
                        OffLineType();
                    }
                }else{
                    // A sign-time reply clears the unavailable flag. GetInitSign runs only when
                    // the server supplied a current time, because it uses that time to compute the
                    // clock offset.
                    if (result.requestCode == REQUEST_ATTENDANCE_SIGNINTIME){
                        signTimeUnavailable = false;
                        signTime = GsonUtil.fromJson(jsonResponse.getData(), SignTime.class);
                        Log.v("Attendance",signTime.getNowTime()+"----GetInitSign----44----AmSignTime:"+signTime.getAmSignTime());
                        if (StringUtils.isNotBlank(signTime.getNowTime())){
                            nowTimeDate = signTime.getNowTime();
                            GetInitSign();
                        }
                    }
                    if (result.requestCode==REQUEST_ATTENDANCE_TYPE){
                        Type types = new TypeToken<List<AttendanceType>>() {}.getType();
                        type = GsonUtil.fromJson(jsonResponse.getData(), types);

                        //本地储存
                        SharedPreferences sharedPreferences1 = getSharedPreferences("type", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                        maps.put("type", jsonResponse.getData().toString());
                        maps.put("data", result.data+"");
                        String jsons = GsonUtil.toJson(maps);
                        editor1.putString(ScoGlobal.userData.getUserId(), jsons);
                        editor1.commit();


                        PhaseWork(type,result.data+"");

                    }
                    // Sign-in success starts the heartbeat service and sign-out success cancels
                    // it. The map is saved first, then sign times are requested again so that
                    // GetInitSign can match the server.
                    if (result.requestCode==REQUEST_ATTENDANCE) {
                        attendance = GsonUtil.fromJson(jsonResponse.getData(), Attendance.class);
                        //本地储存

                        if (isWork == 1){
                            //上班签到
                            AmSign();
                            String json = GsonUtil.toJson(map);
                            editor.putString(ScoGlobal.userData.getUserId(), json);
                            editor.commit();
                            ServiceUtils.invokeHeartBeatDataService(this);
                        }else{
                            //下班签到
                            PmSign();
                            String json = GsonUtil.toJson(map);
                            editor.putString(ScoGlobal.userData.getUserId(), json);
                            editor.commit();
                            ServiceUtils.cancleHeartBeatDataService(this);

                        }
                        GetSignAmTime();
                        if (Float.parseFloat(DutyDuration)<=0){
                            Initdata();
                        }
                        afterSignSuccess();
                    }//签到
                    // The scope list arrives after PhaseWork requested it. Until then, scoped
                    // clicks do nothing.
                    if (result.requestCode==REQUEST_ATTENDANCE_SCOPE){
                        Type types = new TypeToken<List<SignInScope>>() {}.getType();
                        signInScope = GsonUtil.fromJson(jsonResponse.getData(), types);
                    }

                }
            }
        }
    }
    /**
     *判断签到范围
     * */
    public boolean signInScope(){
        // Returns true if any configured scope matches. An "administrative" region matches when
        // addressName contains every name in it: an entry holding the names A and B is parsed as
        // ["A","B"] and needs both. A "custom" scope with a "lng,lat" center matches within its
        // radius in metres. Without a center, its "lng,lat" coords form a polygon for
        // isOutsidePolygon.
        boolean sc = false;
        for (int k=0;k<signInScope.size();k++){
            if ("administrative".equals(signInScope.get(k).getType())){//类型是行政区范围
                for(int i = 0;i<signInScope.get(k).getRegions().size();i++){
                    int total = 0;
                    // Until reverse geocoding succeeds, addressName is null and administrative
                    // scopes never match.
                    if (StringUtils.isNotBlank(addressName)){
                        try {
                            JSONArray regionNames = new JSONArray("["+signInScope.get(k).getRegions().get(i)+"]");
                            for (int j=0;j<regionNames.length();j++){
                                if (addressName.contains(regionNames.get(j).toString())){
                                    total+=1;
                                }
                            }
                            if (total==regionNames.length()){
                                sc = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }
                    }
            }else if("custom".equals(signInScope.get(k).getType())){//类型是自定义范围
                 if (StringUtils.isNotBlank(signInScope.get(k).getCenter())){
                     String[] center = signInScope.get(k).getCenter().split(",");
                     if (StringUtils.isNotBlank(signInScope.get(k).getCenter())&&signInScope.get(k).getCenter().contains(",")){
                         // The center is stored as "longitude,latitude", so index 1 is the
                         // latitude passed to gps2m.
                         float di = gps2m(latitudes,longitudes,Double.parseDouble(center[1]),Double.parseDouble(center[0]));
                         if (di<=Float.parseFloat(signInScope.get(k).getRadius())){
                             sc = true;
                         }
                     }
                 }else{
                     LatLng latLng = new LatLng(latitudes , longitudes);
                     List<LatLng> latLngs = new ArrayList<LatLng>();
                     if ( signInScope.get(k).getCoords()!=null){
                         Log.i("Attendance","=========signInScope.size="+signInScope.get(k).getCoords().size());
                         for (int i=0;i<signInScope.get(k).getCoords().size();i++){
                             // Points without a comma are skipped. Each remaining "lng,lat" string
                             // becomes a LatLng(latitude, longitude).
                             if (StringUtils.isNotBlank(signInScope.get(k).getCoords().get(i))&&signInScope.get(k).getCoords().get(i).contains(",")){
                                 Log.i("Attendance","=========signInScope.coords="+signInScope.get(k).getCoords().get(i));
                                 String[] coods = signInScope.get(k).getCoords().get(i).split(",");
                                 LatLng latLng1 = new LatLng( Double.parseDouble(coods[1]),Double.parseDouble(coods[0]));
                                 latLngs.add(latLng1);//添加
                             }
                         }//多坐标点
                         if (!isOutsidePolygon(latLng,latLngs)){//在多边形内
                             sc = true;
                         }
                     }

                 }
            }
        }//判断范围
        return sc;
    }
    /**
     *根据经纬度计算两点之间的距离
     * */
    private float gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Returns the straight-line distance in metres between the two points, using AMapUtils.
        LatLng startLatLng = new LatLng(lat_a,lng_a);
        LatLng endLatLng = new LatLng(lat_b,lng_b);
        float distanced = AMapUtils.calculateLineDistance(startLatLng,endLatLng);
        Log.i("Attendance","==============results:"+distanced);
        return distanced;
    }
    /**
     * Called after a sign-in reply, whether it was sent, queued offline or rejected by the server.
     * It is empty here, so a subclass can override it.
     */
    protected void afterSignSuccess(){}
    /**
     *离线时获取考勤类型
     * */
    public void OffLineType(){
        // Rebuilds the type list from the cache written on the last successful type reply. With no
        // cache, nothing runs, so neither PhaseWork nor a sign-time request follows.
        SharedPreferences preferences = getSharedPreferences("type", MODE_PRIVATE);
        String mapValues = preferences.getString(ScoGlobal.userData.getUserId(), "");
        if (StringUtils.isNotBlank(mapValues)) {
            JSONObject person = null;
            try {
                person = new JSONObject(mapValues);
            } catch (JSONException e) {
                Log.e("Attendance", "mapValue is " + mapValues);
            }

            if (person != null){
                String type1 = getStringByJsonObject(person,"type");
                String data1 = getStringByJsonObject(person,"data");
                Log.v("Attendance",type1+"====PhaseWork====-1===json:"+data1);
                Type types = new TypeToken<List<AttendanceType>>() {}.getType();
                type = GsonUtil.fromJson(type1, types);
                PhaseWork(type,data1);
            }
        }
    }
    /**
     *离线时保存数据
     * */
    public void OffLineData(NetResult result,SharedPreferences.Editor editor){
        // The offline sign time is the last location fix's time if there is one, otherwise the
        // device clock. bNow packs it as HHmmss, so 08:45:10 becomes "084510" and Pm becomes
        // 84510.
        long GDtime = 0;
        if (GDLocationService.mAMapLocation !=null){
            GDtime = GDLocationService.mAMapLocation.getTime();
        }
        Date date;
        if (GDtime==0){
            date = new Date();
        }else{
            date = new Date(GDtime);
        }
        DateFormat dfd = new SimpleDateFormat("HH:mm:ss");
        bNow = dfd.format(date).toString().replace(":","");
        //储存数据
        cmdMap.put("time",date);//发送时间
        // The same "signIn" command, now with "time", is stored through WaitSubmitDataDao. The
        // local state is then updated as for an online reply, including starting or cancelling the
        // heartbeat service.
        if(cmdMap.containsKey("dutyType")&&result.requestCode==REQUEST_ATTENDANCE){
            Log.i(AttendanceRegisterActivity.class.getName(),"offline====签到请求==========json:"+ GsonUtil.toJson(cmdMap));
            NetCommand netCommand=new NetCommand(REQUEST_ATTENDANCE,"signIn",GsonUtil.toJson(cmdMap));
            WaitSubmitDataDao waitSubmitDataDao =new WaitSubmitDataDao(this);
            waitSubmitDataDao.insertWaitSubmitData(netCommand);
            Pm = Integer.parseInt(bNow);
            if (isWork == 1){
                //上班签到
                OfflineAmSign();
                String json = GsonUtil.toJson(map);
                editor.putString(ScoGlobal.userData.getUserId(), json);
                editor.commit();
                ServiceUtils.invokeHeartBeatDataService(this);

            }else if (isWork == 2){
                //下班签到
                OfflinePmSign();
                String json = GsonUtil.toJson(map);
                editor.putString(ScoGlobal.userData.getUserId(), json);
                editor.commit();
                ServiceUtils.cancleHeartBeatDataService(this);

            }
            if (Float.parseFloat(DutyDuration)<=0){
                Initdata();
            }
        }
    }
    /**
     *获取完考勤类型后执行的操作
     * */
    public void PhaseWork(List<AttendanceType> type,String json){
        // The raw reply supplies "dutyDuration", copied into the global user data, and "isScope",
        // which starts a scope fetch when it is "1". If the JSON cannot be parsed, the earlier
        // values are kept.
        Log.v("Attendance","====PhaseWork=======json:"+json);
        if (StringUtils.isNotBlank(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                ScoGlobal.userData.setDutyDuration(jsonObject.getString("dutyDuration"));
                DutyDuration = jsonObject.getString("dutyDuration");
                isScope =jsonObject.getString("isScope");
                Log.v("Attendance","====PhaseWork=======isScope:"+isScope);
                if ("1".equals(isScope)){
                    GetSignInScope();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isNotBlank(DutyDuration)){
            DutyDuration = "0";
        }
        // Normal mode walks the phases in list order, comparing "HH:mm:ss" times within one day.
        // It stops at the first phase now inside, or at the first phase not yet started. A phase
        // already ended is kept as the candidate, so if every phase has ended the last one stays
        // applied. Example: with phases 08:00:00–12:00:00 and 13:00:00–17:00:00, at 12:30:00 the
        // first is kept as the candidate, and the second has on equal to +30 minutes, so it is
        // chosen.
        if (Float.parseFloat(DutyDuration)<=0 && type!=null){
            AttendanceType works = null;
            String offTime =null;
            for (AttendanceType work : type) {
                Log.v("Attendance",work.getPhaseName()+":getPhaseName====PhaseWork=======getPhaseFlag:"+work.getPhaseFlag());
                if (StringUtils.isNotBlank(work.getPhaseFlag())){
                    SimpleDateFormat ds = new SimpleDateFormat("HH:mm:ss");
                    String Nowtime = ds.format(new Date()).toString();
                    try {
                        Log.v("Attendance",Nowtime+":Nowtime====PhaseWork=======OffWorkDate:"+work.getOffWorkDate());
                        // resultTime is now minus this phase's off time, and on is this phase's on
                        // time minus now. A positive on means the phase has not started.
                        resultTime =  ds.parse(Nowtime).getTime()-ds.parse(work.getOffWorkDate()).getTime();
                        long on =  ds.parse(work.getOnWorkDate()).getTime()-ds.parse(Nowtime).getTime();
                        IsPhase(work);
                        WorkData(work ,false);
                        if (!StringUtils.isNotBlank(offTime)){
                            offTime =  work.getOffWorkDate();//阶段
                        }

                        Log.v("Attendance",offTime+":offTime=======isAm:"+isAm+"=======getOnWorkDate:"+work.getOnWorkDate());
                        long off = ds.parse(offTime).getTime()-ds.parse(Nowtime).getTime();
                        Log.v("Attendance",resultTime+":resultTime=========on:"+on+"========off:"+off);
                        Log.v("Attendance",sPhaseName+":sPhaseName=========phaseName:"+phaseName);
                        // Case for a user signed in but not out, whose saved phase name equals
                        // phaseName and who has an earlier candidate whose off time has passed
                        // while this phase has not begun. The earlier candidate is applied again
                        // and the loop stops.
                        if(on>0&&off<0&&"true".equals(isAm)&&"false".equals(isPm)&&StringUtils.isNotBlank(sPhaseName)&&phaseName.equals(sPhaseName)&&works!=null){
                            IsPhase(works);
                            WorkData(works ,true);
                            break;
                        }if (resultTime <=0&&on<=0){
                            works = work;//阶段
                            offTime =  work.getOffWorkDate();//阶段
                            WorkData(work ,false);
                            break;
                        }else if (on>0){
                            works = work;//阶段
                            offTime =  work.getOffWorkDate();//阶段
                            WorkData(work ,false);
                            break;
                        }else if (resultTime>0&&on>0){
                            works = work;//阶段
                            offTime =  work.getOffWorkDate();//阶段
                            WorkData(work ,false);
                            break;
                        }else{
                            offTime =  work.getOffWorkDate();//阶段
                            works = work;//阶段
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }else{
                    offTime =  work.getOffWorkDate();//阶段
                    works = work;//阶段
                    WorkData(work ,false);
                }
            }
        }

        // Sign times are requested only after a phase is chosen, because the request sends
        // phaseFlag. This is skipped after a sign-time failure, whose handler itself leads back
        // here through OffLineType.
        if (!signTimeUnavailable){
            GetSignAmTime();
        }

    }
    /**
     *获取当前时间阶段
     * */
    public void IsPhase(AttendanceType work){
        // Sets the phase later sent as "phaseFlag" and saved as "sPhaseName". The label is shown
        // only for a non-blank name.
        phaseFlag = work.getPhaseFlag();
        phaseName = work.getPhaseName();
        if (StringUtils.isNotBlank(phaseName)){
            phaseTime.setVisibility(View.VISIBLE);
            phaseTime.setText("阶段名称：" + phaseName);
        }
        Log.v("Attendance",phaseName+"====PhaseWork=======");

    }
    /**
     *保存当前阶段的上下班时间
     * */
    public void WorkData(AttendanceType work ,boolean isWork){
        // Copies the phase's on and off times into the global user data. When server sign times
        // are unavailable and the phase differs from the saved one, the cached state is rewritten.
        // With isWork true, the current flags are kept; otherwise both are reset to "false", so a
        // new phase starts unsigned. This isWork parameter hides the field of the same name.
        ScoGlobal.userData.setOnWorkDate(work.getOnWorkDate());//上班时间
        ScoGlobal.userData.setOffWorkDate(work.getOffWorkDate());
        if (signTimeUnavailable&&StringUtils.isNotBlank(work.getPhaseFlag())&&!phaseName.equals(sPhaseName)){
            map = new HashMap<String,Object>();
            SharedPreferences sharedPreferences = getSharedPreferences("isAttendance", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            map.put("sPhaseName", phaseName);
            if (isWork){
                //沿用已有签到状态
                if ("true".equals(isPm)){
                    map.put("isPm","true");
                }else{
                    map.put("isPm","false");
                }
                if ("true".equals(isAm)){
                    map.put("isAm",isAm);
                }else{
                    map.put("isAm","false");
                }
            }else{
                map.put("isPm","false");
                map.put("isAm","false");
            }
            //判断状态
            map.put("isWatch", isWatch+"");
            map.put("uuid",UUID);
            map.put("AmTimeLong", NowAmTime);
            map.put("PmTimeLong",PmTimes);
            map.put("isdate",NowAmTimes);
            String json = GsonUtil.toJson(map);
            editor.putString(ScoGlobal.userData.getUserId(), json);
            editor.commit();
        }
        // In normal mode the schedule text follows the applied phase.
        if (Float.parseFloat(DutyDuration)<=0){
            onworkTime = work.getOnWorkDate();//上班时间
            offworkTime = work.getOffWorkDate();//下班时间
            Initdata();
        }
    }
    /**
     *初始化综合数据方法
     * */
    public void GetInitSign(){
        // Reconciles the screen with the server. Blank server times become "0", and resultTime
        // becomes the device clock minus the server time. Duty mode redraws the buttons and
        // durations. Normal mode also writes the derived flags back to the cache with today's
        // date, so the server state replaces the cached state.
        SimpleDateFormat ds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Nowtime = ds.format(new Date()).toString();
        AmsignTime = signTime.getAmSignTime();
        PmsignTime = signTime.getPmSignTime();
        // Loads the cached isWatch, which picks the branch below.
        getSharedData();
        Log.v("Attendance", isWatch+":isWatch==="+"www" +"=======");
        Log.v("Attendance", AmsignTime+":AmsignTime==========PmsignTime:"+PmsignTime+"========nowTime:"+signTime.getNowTime());
        try {
            if (StringUtils.isNotBlank(signTime.getNowTime())){
                resultTime =  ds.parse(Nowtime).getTime()-ds.parse(signTime.getNowTime()).getTime();
                Log.v("Attendance",Nowtime+"========resultTime:"+resultTime+"==============getTime:"+signTime.getNowTime());
            }

        if (!StringUtils.isNotBlank(AmsignTime)){
            AmsignTime = "0";
        }
        if (!StringUtils.isNotBlank(PmsignTime)){
            PmsignTime = "0";
        }

            if (Float.parseFloat(DutyDuration)>0){//守班时间大于0
                SetTimes();//设置签到时间和状态
                if (isWatch == 0){
                    if (!PmsignTime.equals("0")&&!AmsignTime.equals("0")){
                        //签到以后，下班后上班
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setEnabled(false);
                        AMsign.setText("下班签到");
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("上班值班签到");
                        // The completed duty length is sign-out minus sign-in, printed as an
                        // HH:mm:ss time of day. It is hidden when sign-out is not later.
                        if (dfdd.parse(AmsignTime).getTime() <   dfdd.parse(PmsignTime).getTime()){
                            long results = dfdd.parse(PmsignTime).getTime()-dfdd.parse(AmsignTime).getTime();
                            Log.v("Attendance",results+":result======"+dfdd.parse(Nowtime).getTime()+"=====result======"+dfdd.parse(AmsignTime).getTime());
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            Date dt = new Date(results);
                            LongTime = sdf.format(dt);
                            Log.v("Attendance","=====s======时长差:"+LongTime);
                            provisionsOffTime.setVisibility(View.VISIBLE);
                            duration.setVisibility(View.VISIBLE);
                            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                            duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
                        }else{
                            duration.setVisibility(View.GONE);
                            provisionsOffTime.setVisibility(View.VISIBLE);
                            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                        }

                    }else if (PmsignTime.equals("0")&&AmsignTime.equals("0")){
                        //上班日首次登陆界面
                        AMsign.setEnabled(true);
                        AMsign.setText("上班签到");
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setEnabled(true);
                        PMsign.setText("上班值班签到");
                    }else if (!AmsignTime.equals("0")){
                        //已经签到，但是还没有下班
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                        AMsign.setEnabled(true);
                        AMsign.setText("下班签到");
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("上班值班签到");

                        // The live duration measures elapsed time on the server clock. Example: a
                        // sign-in at 08:00:00, device time 10:00:05 and offset 5000 give 7200000
                        // ms, printed as "02:00:00".
                        long results = dfdd.parse(Nowtime).getTime()-resultTime-dfdd.parse(AmsignTime).getTime();
                        Log.v("Attendance", results+":result======"+dfdd.parse(Nowtime).getTime()+"=====result======"+dfdd.parse(AmsignTime).getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Date dt = new Date(results);
                        LongTime = sdf.format(dt);
                        Log.v("Attendance","=====s======时长差:"+LongTime);
                        provisionsOffTime.setVisibility(View.VISIBLE);
                        duration.setVisibility(View.VISIBLE);
                        provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                        duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
                    }else if (!PmsignTime.equals("0")){
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setEnabled(false);
                        AMsign.setText("下班签到");
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("上班值班签到");
                    }
                }else if (isWatch == 1){
                    if (!PmsignTime.equals("0")&&!AmsignTime.equals("0")){
                        //签到以后，下班后上班
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("下班值班签到");
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setEnabled(false);
                        AMsign.setText("上班签到");
                        if (dfdd.parse(AmsignTime).getTime() <   dfdd.parse(PmsignTime).getTime()){
                            long results = dfdd.parse(PmsignTime).getTime()-dfdd.parse(AmsignTime).getTime();
                            Log.v("Attendance",results+":result======"+dfdd.parse(Nowtime).getTime()+"=====result======"+dfdd.parse(AmsignTime).getTime());
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            Date dt = new Date(results);
                            LongTime = sdf.format(dt);
                            Log.v("Attendance","=====s======时长差:"+LongTime);
                            provisionsOffTime.setVisibility(View.VISIBLE);
                            duration.setVisibility(View.VISIBLE);
                            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                            duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
                        }else{
                            duration.setVisibility(View.GONE);
                            provisionsOffTime.setVisibility(View.VISIBLE);
                            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                        }

                    }else if (PmsignTime.equals("0")&&AmsignTime.equals("0")){
                        //上班日首次登陆界面
                        PMsign.setEnabled(true);
                        PMsign.setText("上班值班签到");
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                        AMsign.setEnabled(true);
                        AMsign.setText("上班签到");
                    }else if (!AmsignTime.equals("0")){
                        //已经签到，但是还没有下班
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setEnabled(true);
                        PMsign.setText("下班值班签到");
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setEnabled(false);
                        AMsign.setText("上班签到");

                        long results = dfdd.parse(Nowtime).getTime()-resultTime-dfdd.parse(AmsignTime).getTime();
                        Log.v("Attendance", results+":result======"+dfdd.parse(Nowtime).getTime()+"=====result======"+dfdd.parse(AmsignTime).getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Date dt = new Date(results);
                        LongTime = sdf.format(dt);
                        Log.v("Attendance","=====s======时长差:"+LongTime);
                        provisionsOffTime.setVisibility(View.VISIBLE);
                        duration.setVisibility(View.VISIBLE);
                        provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                        duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
                    }else if (!PmsignTime.equals("0")){
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("下班值班签到");
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setEnabled(false);
                        AMsign.setText("上班签到");
                    }
                }else{
                    AMsign.setBackgroundResource(R.drawable.background_ok_button);
                    AMsign.setEnabled(true);
                    AMsign.setText("上班签到");
                    PMsign.setBackgroundResource(R.drawable.background_ok_button);
                    PMsign.setEnabled(true);
                    PMsign.setText("上班值班签到");
                }
            }else{//考勤
                // A new map is built so the cache holds exactly the flags derived from the server
                // times plus the current phase and pair flag.
                map = new HashMap<String,Object>();
                SharedPreferences sharedPreferences = getSharedPreferences("isAttendance", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isWatch == 0){
                    if (!AmsignTime.equals("0")&&!PmsignTime.equals("0")){
                        //签到以后，下班后上班
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setText("下班签到");
                        AMsign.setEnabled(false);
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("上班值班签到");
                        map.put("isAm","true");
                        map.put("isPm","true");
                    }else if (AmsignTime.equals("0")&&PmsignTime.equals("0")){
                        //上班日首次登陆界面
                        AMsign.setEnabled(true);
                        AMsign.setText("上班签到");
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setEnabled(true);
                        PMsign.setText("上班值班签到");
                        map.put("isAm","false");
                        map.put("isPm","false");
                    }else if (!AmsignTime.equals("0")){
                        //已经签到，但是还没有下班
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setText("下班签到");
                        AMsign.setEnabled(false);
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("上班值班签到");

                        map.put("isAm","true");
                        map.put("isPm","false");
                    }
                }else if (isWatch == 1){
                    if (!AmsignTime.equals("0")&&!PmsignTime.equals("0")){
                        //签到以后，下班后上班
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setText("下班值班签到");
                        PMsign.setEnabled(false);
                        AMsign.setEnabled(false);
                        AMsign.setText("上班签到");
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);

                        map.put("isAm","true");
                        map.put("isPm","true");
                    }else if (AmsignTime.equals("0")&&PmsignTime.equals("0")){
                        //上班日首次登陆界面
                        PMsign.setEnabled(true);
                        PMsign.setText("上班值班签到");
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        AMsign.setEnabled(true);
                        AMsign.setText("上班签到");
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);

                        map.put("isAm","false");
                        map.put("isPm","false");
                    }else if (!AmsignTime.equals("0")){
                        //已经签到，但是还没有下班
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setText("下班值班签到");
                        PMsign.setEnabled(false);
                        AMsign.setEnabled(false);
                        AMsign.setText("上班签到");
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);

                        map.put("isAm","true");
                        map.put("isPm","false");
                    }

                }else{
                    //考勤
                    map.put("isAm","false");
                    map.put("isPm","false");
                    AMsign.setBackgroundResource(R.drawable.background_ok_button);
                    AMsign.setEnabled(true);
                    AMsign.setText("上班签到");
                    PMsign.setBackgroundResource(R.drawable.background_ok_button);
                    PMsign.setEnabled(true);
                    PMsign.setText("上班值班签到");
                }

                map.put("sPhaseName", phaseName);
                map.put("isWatch", isWatch+"");
                map.put("uuid", UUID);
                map.put("AmTimeLong",AmsignTime);
                map.put("PmTimeLong",PmsignTime);
                map.put("alLongTime",LongTime);
                map.put("isdate",timeDate);
                String json = GsonUtil.toJson(map);
                Log.v("Attendance",PmsignTime+":PmsignTime====GetInitSign==========map:"+json);
                editor.putString(ScoGlobal.userData.getUserId(), json);
                editor.commit();
                // After reconciling, the scheduled times of the chosen phase are shown again.
                Initdata();
            }//考勤
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     *上班签到方法
     * */
    public void AmSign(){
        // Saves the sign-in state. In normal mode the toast depends on the server duty state. In
        // duty mode the sign-in time is shown, and an alarm is set for the end of the duty length.
        // The reply time becomes "AmTimeLong", and "PmTimeLong" keeps its cached value.
        map.put("isPm","false");//固定值不变；
        map.put("isAm","true");
        if (Float.parseFloat(DutyDuration)<=0){//非守班
            if (attendance.getDutyState().equals("0")) {

                Toast.makeText(this, R.string.attendance_sign_late, Toast.LENGTH_SHORT).show();

            } else if (attendance.getDutyState().equals("1")) {

                Toast.makeText(this, R.string.attendance_sign_OnWork_success, Toast.LENGTH_SHORT).show();

            }
        }else {
            duration.setVisibility(View.VISIBLE);
            provisionsOffTime.setVisibility(View.VISIBLE);
            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + NowAmTime);
            Toast.makeText(this, R.string.attendance_sign_OnWork_success, Toast.LENGTH_SHORT).show();
        }
        map.put("sPhaseName", phaseName);
        map.put("isWatch", Watch+"");//判断状态
        map.put("uuid", UUID);
        map.put("AmTimeLong",NowAmTime);
        map.put("PmTimeLong",PmTimes);
        map.put("isdate",NowAmTimes);
        Log.v("Attendance", "========isWatch:" + isWatch);

        // Normalises a blank value before the parse below.
        if (!StringUtils.isNotBlank(DutyDuration)){
            DutyDuration = "0";
        }
        if (Float.parseFloat(DutyDuration)>0){//守班时间大于0
            SendNotification();
        }
    }
    /**
     *下班签到方法
     * */
    public void PmSign(){
        // Saves the sign-out state with both flags "true". The cached sign-in time is kept, and
        // the reply time becomes "PmTimeLong". The toast depends on the server duty state, with
        // different messages in duty mode.
        map.put("sPhaseName", phaseName);
        map.put("isAm","true");//固定值不变；
        map.put("isWatch", Watch+"");//判断状态
        map.put("isPm","true");
        map.put("alLongTime",LongTime);
        map.put("AmTimeLong",AmTimes);
        map.put("PmTimeLong",NowAmTime);
        map.put("isdate",NowAmTimes);
        if (Float.parseFloat(DutyDuration)<=0){//非守班
            if (attendance.getDutyState().equals("0")) {

                Toast.makeText(this, R.string.attendance_sign_early, Toast.LENGTH_SHORT).show();

            } else if (attendance.getDutyState().equals("1")) {

                Toast.makeText(this, R.string.attendance_sign_OffWork_success, Toast.LENGTH_SHORT).show();

            }
        }else {
            if (attendance.getDutyState().equals("0")) {
                Toast.makeText(this, R.string.attendance_long_early, Toast.LENGTH_SHORT).show();
            } else if (attendance.getDutyState().equals("1")) {
                Toast.makeText(this, R.string.attendance_sign_OffWork_success, Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     *离线上班签到方法
     * */
    public void OfflineAmSign(){
        // Same state as AmSign, but the toast comes from the local time comparison. Am is the
        // deadline from onClickSign, and Pm is the HHmmss of the sign time. For example, 83000
        // minus 84510 is negative, which picks the first message.
        map.put("isPm","false");//固定值不变；
        map.put("isAm","true");

        if (Float.parseFloat(DutyDuration)<=0){//非守班
            if ((Am - Pm) < 0) {
                Toast.makeText(this, R.string.prompt_message_am_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.attendance_sign_am_success, Toast.LENGTH_SHORT).show();
            }
        }else {
            duration.setVisibility(View.VISIBLE);
            provisionsOffTime.setVisibility(View.VISIBLE);
            provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + NowAmTime);
            Toast.makeText(this, R.string.attendance_sign_am_success, Toast.LENGTH_SHORT).show();
        }
        map.put("sPhaseName", phaseName);
        map.put("isWatch", Watch+"");//判断状态
        map.put("uuid", UUID);
        map.put("AmTimeLong",NowAmTime);
        map.put("PmTimeLong",PmTimes);
        map.put("isdate",NowAmTimes);
        Log.v("Attendance", isWatch + ":isWatch=======NowAmTime：" + NowAmTime);

        if (Float.parseFloat(DutyDuration)>0){//守班时间大于0
            SendNotification();
        }
    }
    /**
     *离线下班签到方法
     * */
    public void OfflinePmSign(){
        // Same state as PmSign. In normal mode, a positive Am minus Pm means the sign time is
        // before the scheduled end. In duty mode, the hour field of LongTime is compared with
        // DutyDuration, and a blank LongTime counts as success.
        map.put("sPhaseName", phaseName);
        map.put("isAm","true");//固定值不变；
        map.put("isWatch", Watch+"");//判断状态
        map.put("isPm","true");
        map.put("alLongTime",LongTime);
        map.put("AmTimeLong",AmTimes);
        map.put("PmTimeLong",NowAmTime);
        map.put("isdate",NowAmTimes);
        if (Float.parseFloat(DutyDuration)<=0){//非守班
            if ((Am-Pm) > 0){
                Toast.makeText(AttendanceRegisterActivity.this, R.string.prompt_message_pm_success, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(AttendanceRegisterActivity.this, R.string.attendance_sign_pm_success, Toast.LENGTH_SHORT).show();

            }
        }else {
            if (StringUtils.isNotBlank(LongTime)){
                String[] ds = LongTime.split(":");
                String ahh = ds[0];
                if (Float.parseFloat(ahh)>=Float.parseFloat(DutyDuration)){
                    Toast.makeText(AttendanceRegisterActivity.this, R.string.attendance_sign_OffWork_success, Toast.LENGTH_SHORT).show();
                }else {

                    Toast.makeText(AttendanceRegisterActivity.this, R.string.attendance_long_early, Toast.LENGTH_SHORT).show();
                }
                Log.v("Attendance","=====1========ahh:"+ahh);
            }else{
                Toast.makeText(AttendanceRegisterActivity.this, R.string.attendance_sign_OffWork_success, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     *发送守班到时提醒
     * */
    public void SendNotification(){
        // Fires AlarmReceivers after DutyDuration hours. The int cast applies to the product, so
        // "7.5" gives 7.5 × 3600 = 27000 seconds.
        Intent intent = new Intent(this, AlarmReceivers.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        //系统当前时间
        calendar.setTimeInMillis(System.currentTimeMillis());
        //守班时长（小时）之后执行
        calendar.add(Calendar.SECOND, (int) (Float.parseFloat(DutyDuration)*60*60));
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code produce the same PendingIntent, so a later sign-in
        // replaces the pending alarm rather than adding a second one.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        Log.v("Attendance","SendNotification====UUID:"+UUID);

    }
    /**
     *签到方法
     * */
    public void onClickSign(){
        // For a sign-in, the end of an on-work range is the deadline. For example,
        // "08:00:00-08:30:00" becomes 83000, and a click at 08:45:10 (84510) gives a negative
        // difference, so the first prompt is shown. Either way the user must confirm through
        // DialogRemind.
        if (isWork==1&&StringUtils.isNotBlank(onworkTime)){
            String up;
            if (onworkTime.contains("-")){
                String[] workAll = onworkTime.split("-");
                up = workAll[1];
            }else{
                up = onworkTime;
            }
            Log.v("Attendance","====up======当前时间："+up);
            String a = up.replace(":","");
            String b = timed.replace(":","");
            Am = Integer.parseInt(a) ;
            Pm = Integer.parseInt(b);
            Log.v("Attendance", Am + ":Am==a========当前时间：" + Pm);
            if ((Am - Pm) < 0) {
                String reminds =  getResources().getString(R.string.prompt_message_am);
                DialogRemind(reminds);
            } else {
                String reminds =  getResources().getString(R.string.attendance_sign_am);//上斑
                DialogRemind(reminds);
            }
        }else if (isWork==2&&StringUtils.isNotBlank(offworkTime)){
            String ups ;
            if (offworkTime.contains("-")){
                ups = offworkTime.split("-")[0];
            }else{
                ups = offworkTime;
            }
            String a = ups.replace(":","");
            String b = timed.replace(":","");
            Am = Integer.parseInt(a) ;
            Pm = Integer.parseInt(b);
            Log.v("Attendance", Am + ":Am====b======当前时间：" + Pm);
            if ((Am - Pm) > 0){
                String remind = "";
                remind+= getResources().getString(R.string.prompt_message_pm);//下班时间
                DialogRemind(remind);
            }else{
                String remind = "";
                remind+= getResources().getString(R.string.attendance_sign_pm);//下班时间
                DialogRemind(remind);
            }
        }
    }
    /**
     *计算守班时间
     * */
    public void ShowDuration(){
        // Run on the main thread each second through message 2 in duty mode. It repaints the
        // button for the current isWatch from the server sign times, then the live duration,
        // adjusted by the server offset.
        Log.v("Attendance",  "===========AmsignTime:"+AmsignTime);
        SimpleDateFormat dfdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Nowtime = dfdd.format(new Date()).toString();
        if (StringUtils.isNotBlank(AmsignTime)&&StringUtils.isNotBlank(PmsignTime)&&!AmsignTime.equals("0")&&!PmsignTime.equals("0")){
            if (isWatch == 0){
                AMsign.setBackgroundResource(R.drawable.background_hint_button);
                AMsign.setEnabled(false);
                AMsign.setText("下班签到");
            }else if (isWatch == 1){
                PMsign.setBackgroundResource(R.drawable.background_hint_button);
                PMsign.setEnabled(false);
                PMsign.setText("下班值班签到");
            }
        }else if (StringUtils.isNotBlank(AmsignTime)&&!AmsignTime.equals("0")&&(!StringUtils.isNotBlank(PmsignTime)
                ||PmsignTime.equals("0"))){
            if (isWatch == 0){
                AMsign.setBackgroundResource(R.drawable.background_ok_button);
                AMsign.setEnabled(true);
                AMsign.setText("下班签到");
            }else if (isWatch == 1){
                PMsign.setBackgroundResource(R.drawable.background_ok_button);
                PMsign.setEnabled(true);
                PMsign.setText("下班值班签到");
            }

        }else  if (StringUtils.isNotBlank(PmsignTime)&&!PmsignTime.equals("0")){
            if (isWatch == 0){
                AMsign.setBackgroundResource(R.drawable.background_hint_button);
                AMsign.setEnabled(false);
                AMsign.setText("下班签到");
            }else if (isWatch == 1){
                PMsign.setBackgroundResource(R.drawable.background_hint_button);
                PMsign.setEnabled(false);
                PMsign.setText("下班值班签到");
            }

        }
        Log.v("Attendance",PmsignTime+":PmsignTime======1====="+"AmsignTime:"+AmsignTime);
        try {
            Log.v("Attendance","=====2======AmsignTime:"+dfdd.parse(AmsignTime).getTime());
            // The live duration is now - resultTime - the in-sign time. A "0" AmsignTime fails to
            // parse, and the exception is logged with the views left as they were.
            if   (dfdd.parse(AmsignTime).getTime() >0&&PmsignTime.equals("0")){
                long result = dfdd.parse(Nowtime).getTime()-resultTime-dfdd.parse(AmsignTime).getTime();
                Log.v("Attendance", result+":result======"+dfdd.parse(Nowtime).getTime()+"=====result======"+dfdd.parse(AmsignTime).getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date dt = new Date(result);
                LongTime = sdf.format(dt);
                Log.v("Attendance","===========时长差:"+LongTime);
                provisionsOffTime.setVisibility(View.VISIBLE);
                duration.setVisibility(View.VISIBLE);
                provisionsOffTime.setText(getResources().getString(R.string.attendance_time_register) + AmsignTime);
                duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
            }else{
                duration.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.v("Attendance","===========时长差:"+e.toString());
        }

    }
    /**
     *计算上班签到后经过的时长
     * */
    public void ShowScope(){
        // Run through message 3. It shows the time since the cached sign-in, using the device
        // clock with no server offset, and changes only the duration text.
        SimpleDateFormat dfdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Nowtime = dfdd.format(new Date()).toString();
        try {
            if (StringUtils.isNotBlank(AmTimes)){
                long result = dfdd.parse(Nowtime).getTime() -dfdd.parse(AmTimes).getTime();
                Log.v("Attendance", dfdd.parse(Nowtime).getTime()+"=====result======"+dfdd.parse(AmTimes).getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date dt = new Date(result);
                LongTime = sdf.format(dt);
                Log.v("Attendance","===========时长差:"+LongTime);
                duration.setText(getResources().getString(R.string.attendance_Onwok_duration) + LongTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        Log.v("Attendance","======44====-----onRegeocodeSearched----------");
        // Only result code 0 updates the address, which gets a resource suffix. Any other result
        // leaves addressName as it was, which is null before the first success.
        if (i == 0) {
            if (regeocodeResult != null&&regeocodeResult.getRegeocodeAddress()!=null&&regeocodeResult.getRegeocodeAddress().getFormatAddress()!=null) {
                 addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress()
                        + getResources().getString(R.string.attendance_sign_address);
                address.setText(addressName);
            }
        }
    }


    /**
     * Reverse-geocoded address. It is sent as "address" and matched against administrative scope
     * names.
     */
    String addressName=null;
    /**
     * Only reverse geocoding is requested, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Main-thread target for TimeThread's messages. When the cache is from today, every message
     * first repaints the active button from isAm, isPm and isWatch, which overrides states drawn
     * elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(timeDate.equals(isDate)){
                if(isWatch==0){
                    if(isAm.equals("true")&&isPm.equals("true")){
                        AMsign.setBackgroundResource(R.drawable.background_hint_button);
                        AMsign.setEnabled(false);
                        AMsign.setText("下班签到");
                    }else if(isAm.equals("false")&&isPm.equals("false")){
                        AMsign.setText("上班签到");
                        AMsign.setEnabled(true);
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                    }else if(isAm.equals("true")&&isPm.equals("false")){
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                        AMsign.setEnabled(true);
                        AMsign.setText("下班签到");
                    }
                }else if(isWatch==1){
                    if(isAm.equals("true")&&isPm.equals("true")){
                        PMsign.setBackgroundResource(R.drawable.background_hint_button);
                        PMsign.setEnabled(false);
                        PMsign.setText("下班值班签到");
                    }else if(isAm.equals("false")&&isPm.equals("false")){
                        PMsign.setText("上班值班签到");
                        PMsign.setEnabled(true);
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                    }else if(isAm.equals("true")&&isPm.equals("false")){
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setEnabled(true);
                        PMsign.setText("下班值班签到");
                    }
                }else{
                        AMsign.setBackgroundResource(R.drawable.background_ok_button);
                        AMsign.setEnabled(true);
                        AMsign.setText("上班签到");
                        PMsign.setBackgroundResource(R.drawable.background_ok_button);
                        PMsign.setEnabled(true);
                        PMsign.setText("上班值班签到");
                }
            }

            // Message 1 refreshes the clock. If resultTime is positive, meaning the device is
            // ahead, it is subtracted and the result shown in a fixed GMT+08 zone; otherwise the
            // device time is shown in the default zone. Example: device 10:00:05 with an offset of
            // 5000 shows 10:00:00.
            if (msg.what == 1){
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String Times =null;
                if (signTime!=null){
                    if (StringUtils.isNotBlank(signTime.getNowTime())){
                        try {
                            long result = df.parse(df.format(new Date()).toString()).getTime()-resultTime;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                            Date dt = new Date(result);
                            Times = sdf.format(dt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (resultTime>0){
                            time.setText(getResources().getString(R.string.attendance_times)+Times);
                        }else{
                            time.setText(getResources().getString(R.string.attendance_times) + df.format(new Date()).toString());
                        }

                    }else{
                        time.setText(getResources().getString(R.string.attendance_times) + df.format(new Date()).toString());
                    }
                }else{
                    time.setText(getResources().getString(R.string.attendance_times) + df.format(new Date()).toString());
                }

            }else if (msg.what == 2){
                ShowDuration();
            }else if (msg.what == 3){
                ShowScope();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Clears the loop flag before interrupting, so the thread's sleep ends and the while test
        // exits. Unregistering stops further EventBus callbacks.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeThread!=null){
            isThread = false;
            timeThread.interrupt();
            timeThread = null;
        }
    }


    /**
     * Each second, on a background thread, it rereads the cache, normalises the flags and picks
     * the messages. In duty mode with a sign-in dated today from the server and no sign-out, it
     * sends clock and live duration. In duty mode with a cached sign-in from today and no
     * sign-out, it sends clock and cached elapsed time. Otherwise it sends only the clock.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            while (isThread) {
                try {
                    getSharedData();
                    if (!StringUtils.isNotBlank(isAm)){
                        Log.v("Attendance","===isAm=====false=");
                        isAm = "false";
                    }if (!StringUtils.isNotBlank(isPm)){
                        Log.v("Attendance","===isPm=====false=");
                        isPm = "false";
                    }
                    if (!"0".equals(AmsignTime)){
                        // AmsignTime is "yyyy-MM-dd HH:mm:ss", so the part before the space is its
                        // date.
                        String[] date = AmsignTime.split(" ");
                        getdate = date[0];
                    }
                    if (timeDate.equals(getdate)&&Float.parseFloat(DutyDuration)>0
                            &&StringUtils.isNotBlank(AmsignTime)&&
                            !AmsignTime.equals("0")&&PmsignTime.equals("0")){
                        mHandler.sendEmptyMessage(1);
                        mHandler.sendEmptyMessage(2);
                    }else if(Float.parseFloat(DutyDuration)>0&&isAm.equals("true")&&isPm.equals("false")&&timeDate.equals(isDate)){
                        mHandler.sendEmptyMessage(1);
                        mHandler.sendEmptyMessage(3);
                    }else{
                        mHandler.sendEmptyMessage(1);

                    }

                    // The one-second sleep sets the refresh rate. An interrupt from onDestroy
                    // lands in the catch block, and the loop then ends because isThread is false.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("Attendance", "IOException=" + e, e);
                }
            }
        }
    }

}
