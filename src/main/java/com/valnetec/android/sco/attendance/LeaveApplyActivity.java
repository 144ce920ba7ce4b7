/*
 * Drives a form for filing a leave request, or a severe-weather request when the intent extra
 * isWeather is "1", and for reopening a saved request when isEdit is "1". On creation it asks the
 * server for the approval-organization rules. Picking an end time or editing the duration fields
 * reruns OrgList, which keeps the organizations whose day ranges contain the leave span and then
 * asks for their managers, whose names fill the approver picker. Photos, gallery images and
 * recordings are kept as paths in list and as LocalFile records in mFiles at matching indexes. On
 * commit the files are uploaded one at a time, and the leaveApply request goes out once the last
 * upload reply arrives, carrying the collected uuids. Network replies and picker results arrive as
 * EventBus events, so the activity registers in onCreate and unregisters in onDestroy; in "tab"
 * mode, pickers and back navigation go through the parent activities.
 */
package com.valnetec.android.sco.attendance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LeaveDetails;
import com.valnetec.android.sco.entity.LeaveOrgList;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.ManagementPersonnelList;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.manage.notice.LruCacheImgAdapter;
import com.valnetec.android.sco.notice.ObservableScrollView;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.MMAlert;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.PlayRecorderActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.SoundRecorderActivity;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements ScrollViewListener so the page's ObservableScrollView reports its scroll changes to
 * onScrollChanged.
 */
public class LeaveApplyActivity extends FragmentActivity implements ObservableScrollView.ScrollViewListener {

    /**
     * Request code of getLeaveDuration, sent by RequestTime.
     */
    private static final int REQUEST_LEAVE_DURATION = 304;
    /**
     * Request code of leaveApply; a reply with errno "0" shows a success toast and calls finish.
     */
    private static final int REQUEST_LEAVE_APPLY = 305;
    /**
     * Request code of getAttendanceLeaveOrgList; its reply fills myData, the rules that OrgList
     * filters.
     */
    private static final int REQUEST_LEAVE_ORG = 309;
    /**
     * 请假申请,查询主管的请求码
     */
    private static final int REQUEST_LEAVE_DIRECTOR = 1011;
    /**
     * 请假类型
     */
    private static final String[] spinner = {"休假", "病假", "公假", "事假", "其他"};
    /**
     * 天气类型
     */
    private static final String[] weather = {"小雨", "中雨", "大雨", "暴雨", "下雪", "大雾", "冰雹", "大风", "雷阵雨"};
    /**
     * 根据uuid上传对应文件
     */
    private static int REQUESTCODE_UPLOADFILE = 529;
    /**
     * Row holding the weather picker; shown in weather mode, or in edit mode when the saved type
     * is 恶劣天气.
     */
    private static LinearLayout weatherLL;
    /**
     * Which date field opened the shared DateTimePickerDialog: 1 for start, 2 for end, 0 before
     * any touch. The picker's result event does not say which field it belongs to, so this value
     * decides where the date goes.
     */
    private int isAB = 0;
    private String tag = "LeaveApplyActivity";
    private Boolean isTime = false;
    /**
     * True once a start exists, either picked or loaded in edit mode; RequestTime needs it before
     * asking for a duration.
     */
    private Boolean isTimeStart = false;
    /**
     * True once an end is accepted, a fixed duration has been validated, or edit mode has loaded
     * the request; validateHasGetMan and onClickCommit both require it.
     */
    private Boolean isTimeEnd = false;
    /**
     * Managers from the last getManagerList reply, sorted by CommonUtils before GetDirector
     * filters them.
     */
    List<ManagementPersonnelList> DirectorDatas;
    /**
     * 请假类型下拉框
     */
    private EditText leaveType;
    private AutoCompleteTextView selectDirector;
    private AutoCompleteTextView StartTime;
    private AutoCompleteTextView EndTime;
    /**
     * Day part of a fixed-length leave; OrgList reads it together with durationHH as days.hours.
     */
    private AutoCompleteTextView duration;
    /**
     * Hour part of a fixed-length leave; its text watcher caps it at 23.
     */
    private AutoCompleteTextView durationHH;
    private EditText director;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> weatherAdapter;
    private EditText weatherSpinner;
    /**
     * Names shown in the approver picker; after GetDirector or DirectorList, index i matches
     * lis.get(i).
     */
    List<String> directorList;
    /**
     * Approval organization ids whose day range contains the current leave span; OrgList builds it
     * and RequestDirectorList sends it.
     */
    List<String> orgList;
    /**
     * Paths of the attached files shown in the grid; index i matches mFiles.get(i) until uploads
     * start removing entries from mFiles.
     */
    List<String> list;
    List<ManagementPersonnelList> clist;
    /**
     * Approval rules from getAttendanceLeaveOrgList; null until that reply arrives, and while null
     * OrgList matches nothing.
     */
    List<LeaveOrgList> myData;
    LinearLayout allDate;
    /**
     * Values of the "isEdit" and "isWeather" intent extras; both must be present, because equals
     * is called on them without a null check.
     */
    String edit;
    String isWeather;
    Intent intent;
    Context context;
    String year;
    String month;
    String day;
    String hh;
    String startDay;
    String startHh;
    private String type;
    private String weatherType;
    /**
     * 多选弹框选中的值
     */
    List<String> vsd;
    Button commit;
    /**
     * Raw picker strings for start and end, sent as they are in the requests; in edit mode they
     * come from the saved details.
     */
    private String start;
    private String end;
    /**
     * Approver id sent as approveUserId; edit mode loads it, and onClickCommit replaces it with
     * the id whose name matches the approver field.
     */
    private String NameId;
    private ApiService apiService = new ApiService();
    private Dialog loadingDialog;
    /**
     * Fixed duty duration taken from the "DutyDuration" extra. Above zero, the form asks for days
     * and hours instead of an end time. Edit mode leaves it at "0".
     */
    String durations = "0";
    /**
     * 文件上传.object是手机文件,里面有手机文件的md5值和自己的uuid
     * 上传文件时传递给服务器.
     */
    private List<LocalFile> mFiles = new ArrayList<LocalFile>();
     /* ********************照相-预览模块**************************/
    List<String> uuid = new ArrayList<String>(); //上传附件的uuid
    /**
     * Grid holding one thumbnail per attached file in a single horizontally scrolling row;
     * setDatas sizes it.
     */
    private GridView mGridView;
    /**
     * Grid index of the item being previewed; list entry at this index is removed when the preview
     * returns RESULT_OK.
     */
    private int position;
    private Resources resources;
    private Bundle bundle;
    TextView krecord;
    private LruCacheImgAdapter imageAdapter;
    /**
     * 本地文件
     */
    private LocalFile mLocalFile;
    private HorizontalScrollView scrollView;
    private TextView photo;
    /**
     * 时间标题
     */
    TextView LeavetextTime;
    /**
     * 页面滚动视图
     */
    private ObservableScrollView scrollView1 = null;
    /**
     * Managers behind directorList, in the same order, so a chosen name can be mapped back to its
     * id in onClickCommit.
     */
    ArrayList<ManagementPersonnelList> lis = null;

    /**
     * Registers with EventBus before anything else, because the rule reply requested below and all
     * picker and network results come back as events handled by the onEventMainThread methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_leave_apply);
        intent = getIntent();
        bundle = intent.getExtras();
        // In "tab" mode the screen runs nested in an activity group, so dialogs use the parent as
        // context and the date picker uses the grandparent's fragment manager.
        if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            context = getParent();
            FragmentActivity fragmentActivity = (FragmentActivity) this.getParent().getParent();
            fragmentManager = fragmentActivity.getSupportFragmentManager();
        } else {
            context = this;
            fragmentManager = getSupportFragmentManager();
        }
        edit = intent.getStringExtra("isEdit");
        isWeather = intent.getStringExtra("isWeather");
        // Asks for the approval rules early so that myData is filled before the user enters a
        // leave span.
        RequestOrgList();
        View title = findViewById(R.id.titlebars);
        Button record = (Button) title.findViewById(R.id.setting);
        krecord = (TextView) title.findViewById(R.id.title);
        record.setVisibility(View.GONE);
        krecord.setText(context.getResources().getString(R.string.Leave_apply));
        LeavetextTime = (TextView) findViewById(R.id.leave_text_time);
        list = new ArrayList<String>();
        scrollView1 = (ObservableScrollView) findViewById(R.id.leave_scrollView);
        scrollView1.setScrollViewListener(this);
        mGridView = (GridView) findViewById(R.id.leave_grid);
        // Tapping a thumbnail opens its preview or playback; i indexes both list and mFiles, so
        // the two must stay aligned.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                Log.v("MainActivity", "=========i:" + i);
                String path = list.get(i);
                position = i;
                LocalFile fileInfo = mFiles.get(i);
                clickImage(fileInfo);
                Log.v("MainActivity", fileInfo.getPath() + "=========path:" + path);
            }
        });
        // setInitDatas must bind the views before InitData attaches listeners to them.
        setInitDatas();
        InitData();
    }

    /**
     * Binds the form views and switches the layout: weather mode hides the leave types, a positive
     * duty duration swaps the end-time row for days and hours fields, and edit mode refills every
     * field from the LeaveDetails extra.
     */
    public void setInitDatas() {
        scrollView = (HorizontalScrollView) findViewById(R.id.leave_HscrollView);
        photo = (TextView) findViewById(R.id.leave_select_adjunct);
        StartTime = (AutoCompleteTextView) findViewById(R.id.leaveTime_Button);
        EndTime = (AutoCompleteTextView) findViewById(R.id.to_Button);
        director = (EditText) findViewById(R.id.leave_director);
        selectDirector = (AutoCompleteTextView) findViewById(R.id.select_director);
        // Not focusable, so the approver can only be set through the picker that InitData opens on
        // touch.
        selectDirector.setFocusable(false);
        leaveType = (EditText) findViewById(R.id.leaveType_spinner);
        weatherSpinner = (EditText) findViewById(R.id.weather_spinner);
        weatherLL = (LinearLayout) findViewById(R.id.weather_ll);
        LinearLayout ll = (LinearLayout) findViewById(R.id.EndDate_ll);
        allDate = (LinearLayout) findViewById(R.id.allDate);
        duration = (AutoCompleteTextView) findViewById(R.id.Text_Duration);
        durationHH = (AutoCompleteTextView) findViewById(R.id.hh_duration);
        commit = (Button) findViewById(R.id.leave_commit);
        LinearLayout linearLayout_leaveTypes = (LinearLayout) findViewById(R.id.linear_layout_leaveTypes);
        leaveType.setVisibility(View.VISIBLE);
        clist = new ArrayList<ManagementPersonnelList>();
        isTimeStart = false;
        isTimeEnd = false;
        // Weather mode changes the title and the time and remark labels; the second check below
        // hides the leave-type row and shows the weather row.
        if (isWeather.equals("1")) {
            LeavetextTime.setText("开始时间");
            krecord.setText(getResources().getString(R.string.attendance_weather_apply));
            TextView textView18 = (TextView) findViewById(R.id.textView18);
            textView18.setText("情况备注");
        }
        if (isWeather.equals("1")) {
            linearLayout_leaveTypes.setVisibility(View.GONE);
            weatherLL.setVisibility(View.VISIBLE);
            LeavetextTime.setText("开始时间 ");
        } else {
            weatherLL.setVisibility(View.GONE);
        }
        // Both pickers are attached even when their row is hidden.
        setDialogs(leaveType);
        setDialogs(weatherSpinner);
        // Edit mode: the "details" extra must hold a LeaveDetails whose times look like yyyy-MM-dd
        // HH:mm, since they are split on "-", " " and ":" and the parts are read by index.
        if (edit.equals("1")) {
            Bundle bundles = getIntent().getExtras();
            LeaveDetails lDetails = (LeaveDetails) bundles.getSerializable("details");
            Log.i(tag, "==========startTime:" + lDetails.getStartTime());
            String string = lDetails.getStartTime();
            String[] sp = string.split("-");
            String yeard = sp[0];
            String monthd = sp[1];
            String string2 = sp[2];
            String[] date = string2.split(" ");
            String dayd = date[0];
            String string3 = date[1];
            String[] split2 = string3.split(":");
            String hhd = split2[0];
            // Only the hour is shown, as year年month月day日hour时; the full string is kept in start
            // for the request.
            StartTime.setText(yeard + "年" + monthd + "月" + dayd + "日" + hhd + "时");
            start = lDetails.getStartTime();
            NameId = lDetails.getApproveUserId();
            // Edit mode takes the duty duration from the logged-in user's data instead of the
            // intent to choose between the duration fields and the end-time row.
            float f = Float.parseFloat(ScoGlobal.userData.getDutyDuration());
            if (f > 0) {
                // leaveLong is stored as "days,hours", the same shape RequestLeaveApply sends, so
                // "2,3" puts 2 in the days field and 3 in the hours field.
                String string1 = lDetails.getLeaveLong();
                String[] sp1 = string1.split(",");
                ll.setVisibility(View.GONE);
                allDate.setVisibility(View.VISIBLE);
                duration.setText(sp1[0]);
                durationHH.setText(sp1[1]);
            } else {
                String string1 = lDetails.getEndTime();
                String[] sp1 = string1.split("-");
                String year = sp1[0];
                String month = sp1[1];
                string2 = sp1[2];
                date = string2.split(" ");
                String day = date[0];
                string3 = date[1];
                split2 = string3.split(":");
                String hh = split2[0];
                EndTime.setText(year + "年" + month + "月" + day + "日" + hh + "时");
                end = lDetails.getEndTime();
            }
            director.setText(lDetails.getRemark());
            selectDirector.setText(lDetails.getApproveUserName());
            type = lDetails.getType();
            weatherType = lDetails.getWeather();
            Log.i(tag, "==========getWeather:" + lDetails.getWeather());
            // A saved severe-weather request shows the weather row, with its saved value already
            // held in weatherType.
            if (type.equals("恶劣天气")) {
                LeavetextTime.setText("        时间 ");
                weatherLL.setVisibility(View.VISIBLE);
            } else {
                weatherLL.setVisibility(View.GONE);
            }
            // Both times count as given, so the user can commit without picking them again.
            isTimeStart = true;
            isTimeEnd = true;
        } else {
            // New request: the "DutyDuration" extra must parse as a float; a value above zero
            // shows the days and hours fields instead of the end-time row.
            durations = intent.getStringExtra("DutyDuration");
            float f = Float.parseFloat(durations);
            if (f > 0) {
                ll.setVisibility(View.GONE);
                allDate.setVisibility(View.VISIBLE);
            }
        }
        // The title bar is hidden in tab mode, where the enclosing group provides its own.
        if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            findViewById(R.id.titlebars).setVisibility(View.GONE);
        }
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickHeaderImage();
            }
        });
    }


    /**
     * 利用公共方法设置统一的弹框
     *
     * @param textView :设置的文本框
     */
    public void setDialogs(final TextView textView) {
        // Opens on ACTION_UP and returns true for every event, so the field never takes focus or
        // shows a keyboard and its text only changes through the picker.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    List<String> showStrs = new ArrayList<String>();
                    switch (textView.getId()) {
                        case R.id.leaveType_spinner:
                            // The choices come from the fixed arrays; a view with any other id
                            // would get an empty list.
                            Collections.addAll(showStrs, spinner);
                            break;
                        case R.id.weather_spinner:
                            Collections.addAll(showStrs, weather);
                            break;
                    }
                    //创建选择实体
                    DialogEntity entity = new DialogEntity(context, showStrs);
                    // The current text is handed to the dialog entity as its result string, so the
                    // value already chosen goes along with the list.
                    entity.setResultStr(textView.getText().toString());
                    //创建为单选弹框
                    boolean isMultiChoice = false;
                    entity.setIsMultiChoice(isMultiChoice);
                    //创建弹框
                    DialogUtils.createNewSelectedDialog(entity, new WheelView.OnWheelViewOkClickListener() {
                        @Override
                        public void onClick(View v, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                            // The chosen value goes both into the field and into type or
                            // weatherType, which onClickCommit checks and RequestLeaveApply sends.
                            textView.setText(selectValue);
                            switch (textView.getId()) {
                                case R.id.leaveType_spinner:
                                    type = selectValue;
                                    break;
                                case R.id.weather_spinner:
                                    weatherType = selectValue;
                                    break;
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * 利用公共方法设置统一的弹框
     *
     * @param orgNames    list:设置选项
     * @param isMultis    ： 是否是多选
     * @param textViewDay : 设置的文本框
     */
    public void setDialogs(final List<String> orgNames, final boolean isMultis, final AutoCompleteTextView textViewDay) {
        // A null list, as directorList is before any manager reply has been handled, opens
        // nothing.
        if (orgNames != null) {
            //创建选择实体
            DialogEntity entity = new DialogEntity(context, orgNames);
            entity.setResultStr(textViewDay.getText().toString());
            entity.setIsMultiChoice(isMultis);
            entity.setIsSearchKey(true);
            //创建弹框
            DialogUtils.createNewSelectedDialog(entity, new WheelView.OnWheelViewOkClickListener() {
                @Override
                public void onClick(View v, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                    // Multi-choice joins the chosen values with "," into the field and keeps them
                    // in vsd; single choice writes only the one value.
                    if (isMultis) {
                        vsd = selectValues;
                        Log.i(tag, selectValues + ":selectValues==========vsd：" + vsd);
                        textViewDay.setText(CommonUtils.listToString(selectValues, ","));
                        List<String> vs = new ArrayList<String>();
                        for (int index : selectIndexs) {
                            vs.add(orgNames.get(index));
                        }
                    } else {
                        textViewDay.setText(selectValue);
                        Log.i(tag, selectValues + ":selectValues==========");
                    }

                }
            });
        }
    }

    //=================================照相-预览模块开始============================================
    public void onClickHeaderImage() {
        // Offers camera, gallery and recorder; the chosen index starts the matching activity with
        // request code 4, 1 or 2, the codes onActivityResult and the MsgBean handler expect.
        resources = getResources();
        MMAlert.showAlert(context, resources.getString(R.string.getPhoto),
                new String[]{resources.getString(R.string.take_photo),
                        resources.getString(R.string.get_from_local),"录音"}, resources
                        .getString(R.string.cancel), new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes to a fixed temp.jpg on external storage, which
                                // getBitmaps reads back; each capture overwrites that file.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                // In tab mode the grandparent starts the activity, so Android
                                // returns the result to the grandparent and not here; the MsgBean
                                // handler handles the same codes for that case.
                                if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
                                    getParent().getParent().startActivityForResult(intent, 4);
                                } else {
                                    startActivityForResult(intent, 4);
                                }
                                break;
                            case 1:
                                Intent intentA = new Intent(Intent.ACTION_PICK, null);
                                intentA.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
                                    getParent().getParent().startActivityForResult(intentA, 1);
                                } else {
                                    startActivityForResult(intentA, 1);
                                }
                                break;
                            case 2:
                                Intent intents = new Intent(LeaveApplyActivity.this, SoundRecorderActivity.class);
                                if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
                                    getParent().getParent().startActivityForResult(intents, 2);
                                } else {
                                    startActivityForResult(intents, 2);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 预览照片或播放录音
     *
     * @param fileInfo 本地文件
     */
    private void clickImage(LocalFile fileInfo) {
        // Kept so that a delete confirmed in the preview can remove this same record from mFiles.
        mLocalFile = fileInfo;
        switch (fileInfo.getFileType()) {
            case PHOTO:
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("path", fileInfo.getPath());
                // Both previews are allowed to delete, and request code 3 coming back with
                // RESULT_OK is treated as a delete.
                intent.putExtra("allow_delete", true);
                if (bundle != null
                        && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
                    getParent().getParent().startActivityForResult(intent, 3);
                } else {
                    startActivityForResult(intent, 3);
                }
                break;
            case RECORDER:
                Intent intents = new Intent(this, PlayRecorderActivity.class);
                intents.putExtra("path", fileInfo.getPath());
                intents.putExtra("allow_delete", true);
                if (bundle != null &&
                        "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
                    getParent().getParent().startActivityForResult(intents, 3);
                } else {
                    startActivityForResult(intents, 3);
                }
                break;
        }
    }

    //拍照、相册、录音及预览的返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, requestCode + "====onActivityResult====" + resultCode);
        // Codes: 4 camera, 3 preview closed, 1 gallery, 2 recorder. A preview that returns without
        // RESULT_OK keeps the file.
        if (resultCode == RESULT_OK && requestCode == 4) {//相机
            Log.i(tag, requestCode + "====resultCode====" + resultCode);
            getBitmaps();
        } else if (requestCode == 3) {//预览跳转
            if (resultCode == RESULT_OK) {
                // The record is removed by identity and the path by the saved index, then the grid
                // is rebuilt so the two lists stay aligned.
                mFiles.remove(mLocalFile);
                list.remove(position);
                Log.i(tag, "now mFiles.size = " + mFiles.size());
                setDatas();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) { //相册返回
            Log.i(tag, "从相册选择返回");
            // The picked Uri is turned into a file path; a null path ends handling with nothing
            // attached.
            Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
            String resultPath = getPickedPath(selectedImage);
            if (resultPath == null) {
                return;
            }
            // The picked image is decoded and saved again as JPEG to a new path before its MD5
            // is recorded.
            Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
            resultPath = BitmapUtils.getPath();
            BitmapUtils.saveBitmap2File(bitmap, Bitmap.CompressFormat.JPEG, new File(resultPath));
            // writeFileMD5TODB records the new copy before getMD5DB builds its LocalFile and
            // appends it to mFiles; list.add below then keeps both lists at the same length.
            LocalFileDao.writeFileMD5TODB(this, resultPath, true);
            LocalFile localFile = getMD5DB(resultPath);
            String uid = LocalFileDao.getUuidFromPath(resultPath);
            Log.i(tag, "===========newPath = " + localFile.getPath());
            list.add(resultPath);
            setDatas();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The recorder returns its saved file path under "result"; that file is attached as it
            // is, without being copied.
            String path = data.getStringExtra("result");
            LocalFile localFile = getMD5DB(path);
            String uid = LocalFileDao.getUuidFromPath(path);
            list.add(path);
            setDatas();
        }
    }

    //手机拍照返回上传预览第一步,将照片名字等格式转换,设置上传显示到GridView中
    public void getBitmaps() {
        Log.i(tag, "======拍照========");
        // Reads the temp.jpg the camera wrote, compresses it with a size of 1024 * 1024 =
        // 1,048,576 passed to BitmapUtils, and saves it under the path from BitmapUtils.getPath
        // rather than temp.jpg, which the next capture reuses.
        String Path = Environment.getExternalStorageDirectory() + "/temp.jpg";
        Log.i(tag, "===========newPath = " + Path);
        long size = 1024 * 1024;
        Bitmap bitmap = BitmapUtils.compressBitmap(Path, Bitmap.CompressFormat.JPEG, size);
        String resultPath = BitmapUtils.getPath();
        BitmapUtils.saveBitmap2File(bitmap, Bitmap.CompressFormat.JPEG, new File(resultPath));
        LocalFileDao.writeFileMD5TODB(this, resultPath, true);
        LocalFile localFile = getMD5DB(resultPath);
        String uid = LocalFileDao.getUuidFromPath(resultPath);
        Log.i(tag, "===========newPath = " + localFile.getPath());
        list.add(resultPath);
        setDatas();
    }

    //======================================预览照片模块=========================================

    public void onEventMainThread(MsgBean event) {
        // Mirrors onActivityResult for tab mode: msg "leaveCode" marks these events, getType holds
        // the request code as a string and getCode the result code. Only the camera branch runs
        // without checking for RESULT_OK.
        Log.i(tag, event.getCode() + "=====event:" + event.getType());
        if ("leaveCode".equals(event.getMsg())) {
            if (event.getType().equals("4")) {
                getBitmaps();
            } else if (event.getType().equals("3")) {
                if (Integer.parseInt(event.getCode()) == RESULT_OK) {
                    mFiles.remove(mLocalFile);
                    list.remove(position);
                    Log.i(tag, "now mFiles.size = " + mFiles.size());
                    setDatas();
                }
            } else if (event.getType().equals("1")) {
                Log.i(tag, "从相册选择返回");
                if (Integer.parseInt(event.getCode()) == RESULT_OK) {
                    // getData must hold the original result Intent; its own data is the picked
                    // image Uri.
                    Uri selectedImage = event.getData().getData(); // 获取系统返回的照片的Uri
                    String resultPath = getPickedPath(selectedImage);
                    if (resultPath == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
                    resultPath = BitmapUtils.getPath();
                    BitmapUtils.saveBitmap2File(bitmap, Bitmap.CompressFormat.JPEG, new File(resultPath));
                    LocalFileDao.writeFileMD5TODB(this, resultPath, true);
                    LocalFile localFile = getMD5DB(resultPath);
                    String uid = LocalFileDao.getUuidFromPath(resultPath);
                    Log.i(tag, "===========newPath = " + localFile.getPath());
                    list.add(resultPath);
                    setDatas();
                }
            } else if (event.getType().equals("2")) {
                if (Integer.parseInt(event.getCode()) == RESULT_OK) {
                    String path = event.getData().getStringExtra("result");
                    LocalFile localFile = getMD5DB(path);
                    String uid = LocalFileDao.getUuidFromPath(path);
                    list.add(path);
                    setDatas();
                }
            }
        }
    }

    /**
     * The file path of the image picked in the gallery, or null when the gallery gives none. The
     * cursor is released even when reading it fails.
     */
    private String getPickedPath(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A provider without the DATA column yields a column index of -1, and an empty cursor
            // makes moveToFirst false; both give null.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            return cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 生成本地文件信息(MD5和uuid)并加入文件列表
     */
    private LocalFile getMD5DB(String newPath) {
        // Builds the record for a file already on disk: the MD5 of its bytes, the uuid
        // LocalFileDao holds for that path, and upload flag "1". Appending it to mFiles here keeps
        // mFiles parallel to list, since every caller adds the same path to list right afterwards.
        LocalFile localFile = new LocalFile();
        localFile.setPath(newPath);
        localFile.setMd5(LocalFileDao.getFileMD5(new File(newPath)));
        localFile.setUuid(LocalFileDao.getUuidFromPath(newPath));
        localFile.setIsUpLoad("1");
        mFiles.add(localFile);
        return localFile;
    }

    /**
     * Rebuilds the one-row thumbnail strip from list, with one column per file, each 30dp wide
     * within 34dp of grid width per file. At density 2 with three files the grid is 3 * 34 * 2 =
     * 204 px wide and each column 60 px. The scroll view is hidden when list is empty, and a new
     * adapter is built on every call.
     */
    public void setDatas() {
        int length = 30;
        int size = list.size();
        if (size > 0) {
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density; // 屏幕分辨密度
        int gridviewWidth = (int) (size * 34 * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        mGridView.setLayoutParams(params); // 重点通过LayoutParams设置它的宽高
        mGridView.setColumnWidth(itemWidth); // 重点设置Item宽度
        mGridView.setHorizontalSpacing(1); // 重点设置Item之间的间距
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(size); // 重点设置列数，这里设置为Item的个数
        imageAdapter = new LruCacheImgAdapter(this, list, mGridView, false);
        mGridView.setAdapter(imageAdapter);
    }

    //========================= 将文件上传到服务器 ========================
    private void submitFile(int pos) {
        // Uploads the file at pos if one exists, adding its uuid first so that uuid holds it when
        // leaveApply is sent. onEventMainThread(NetResult) drives the chain. With files A and B: A
        // is sent; A's reply removes A and sends B; B's reply removes B, finds mFiles empty and
        // sends leaveApply with both uuids. A failed upload reply stops the chain.
        if (mFiles.size() > pos) {
            LocalFile localFile = mFiles.get(pos);
            uuid.add(localFile.getUuid());
            Map<String, String> cmdMap = new HashMap<String, String>();
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            cmdMap.put("_id", localFile.getUuid());
            Log.i(tag, "id = " + localFile.getUuid());
            Gson gson = new Gson();
            String json = GsonUtil.toJson(cmdMap);
            Log.i(tag, "Here json = " + json);
            NetFileCommand netCommand = new NetFileCommand(REQUESTCODE_UPLOADFILE, "uploadFile", json, localFile);
            ApiService apiService = new ApiService();
            apiService.execute(netCommand);
        }
    }

    /**
     * Does nothing until RequestLeaveApply has created the loading dialog; every reply with a
     * handled code calls it.
     */
    public void DismissDialog() {
        if (loadingDialog != null) {
            Log.v(tag, "===Dialog====dismiss==");
            loadingDialog.dismiss();
        }
    }

    /**
     * Fragment manager used by the date-time picker; onCreate takes it from this activity or, in
     * tab mode, from the grandparent.
     */
    FragmentManager fragmentManager;

    /**
     * Attaches the listeners. Edits to either duration field rerun OrgList and move the cursor to
     * the end. The approver field opens the picker once validateHasGetMan passes. Touching either
     * date field sets isAB and opens the date-time picker.
     */
    public void InitData() {
        duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(tag, duration.getText().toString() + ":hh=====1=onTextChanged====");

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(tag, duration.getText().toString() + ":hh==2====afterTextChanged====");
                OrgList();
                duration.setSelection(duration.getText().length());
            }
        });
        durationHH.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(tag, durationHH.getText().toString() + ":hh=====1=onTextChanged====");
                if (StringUtils.isNotBlank(durationHH.getText().toString())) {
                    // Values of 24 or more become 23; setting the text runs this watcher again,
                    // and it stops there because 23 is below the limit.
                    if (Integer.parseInt(durationHH.getText().toString()) >= 24) {
                        durationHH.setText("23");
                        Toast.makeText(context, "小时不能大于24", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(tag, durationHH.getText().toString() + ":hh==2====afterTextChanged====");
                OrgList();
                durationHH.setSelection(durationHH.getText().length());
            }

        });
        selectDirector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The approver list depends on the leave span, so the picker opens only after the
                // times or the duration have been entered.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && validateHasGetMan()) {
                    setDialogs(directorList, false, selectDirector);
                }
                return true;
            }
        });
        // TYPE_NULL keeps the keyboard from opening; the touch listeners return false, so the
        // normal touch handling still runs as well.
        StartTime.setInputType(InputType.TYPE_NULL);
        EndTime.setInputType(InputType.TYPE_NULL);
        StartTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Opens on ACTION_DOWN with the current time as the starting value; the chosen
                // date arrives as a DateTimePickerEntity event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isAB = 1;
                    new DateTimePickerDialog.Builder(fragmentManager)
                            .setInitialDate(new Date())
                            .setShowType("data_time")
                            .build()
                            .show();
                }
                return false;
            }
        });
        EndTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isAB = 2;
                    new DateTimePickerDialog.Builder(fragmentManager)
                            .setInitialDate(new Date())
                            .setShowType("data_time")
                            .build()
                            .show();
                }
                return false;
            }
        });
    }

    /**
     * 验证是否获取到主管
     */
    public boolean validateHasGetMan() {
        // In fixed-duration mode it requires days or hours plus a start text, and then marks the
        // end as given; in every mode it then requires start and isTimeEnd. Each failure shows a
        // toast and returns false.
        boolean isValid = false;
        float f = Float.parseFloat(durations);
        if (f > 0) {
            if (StringUtils.isBlank(duration.getText().toString()) && StringUtils.isBlank(durationHH.getText().toString())) {
                isTimeEnd = false;
                Toast.makeText(context, "请填写请假时长", Toast.LENGTH_SHORT).show();
                return isValid;
            }
            if (StringUtils.isNotBlank(StartTime.getText().toString())) {
                isTimeEnd = true;
                isTime = false;
            } else {
                Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return isValid;
            }
        }
        if (StringUtils.isNotBlank(start) && isTimeEnd) {
            isValid = true;
        } else {
            Toast.makeText(context, "开始时间或结束时间不能为空", Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Turns the leave span into one number, keeps the org id of each rule whose bounds contain it,
     * and asks for managers when at least one id matched.
     */
    public void OrgList() {
        try {
            double dates = 0;
            // Fixed duration: days and hours are joined as a decimal, so 2 days 3 hours gives 2.3
            // and 2 days 12 hours gives 2.12; hours alone, such as 5, gives ".5", which is 0.5.
            if (allDate.getVisibility() == View.VISIBLE) {
                String du = duration.getText().toString();
                String hh = durationHH.getText().toString();
                if (StringUtils.isNotBlank(du) || StringUtils.isNotBlank(hh)) {
                    if (StringUtils.isNotBlank(hh)) {
                        dates = Double.parseDouble(du + "." + hh);
                    } else {
                        dates = Double.parseDouble(du);
                    }
                }
                Log.i(tag, du + ":day=====固定时长=====hour:" + hh + "===========dates:" + dates);
            } else {
                // Range: the leftover hours are written after the point in the same way. For an
                // end 29 hours after the start, diff is 104,400,000 ms, days is 1, hours is 5 and
                // dates is 1.5. parse reads only the leading yyyy-MM-dd HH:mm of each string.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                Date parse1 = df.parse(start);
                Date parse2 = df.parse(end);
                long diff = parse2.getTime() - parse1.getTime();//这样得到的差值 是毫秒级别
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff / (1000 * 60 * 60)) - (days * 24);
                long minutes = (diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
                long totalHours = diff / (1000 * 60 * 60);
                dates = Double.parseDouble(days + "." + hours);
                Log.i(tag, days + ":day====范围======hour:" + hours + "===========dates:" + dates);
            }
            orgList = new ArrayList<String>();
            // smallDays is the lower bound tested with largeOperator (> or >=); largeDays is the
            // upper bound tested with smallOperator (< or <=); a blank operator leaves that side
            // open. A rule of >= 1 and < 3 takes 1 and 1.5 but not 3. Any other pair of operators
            // matches nothing.
            if (myData != null) {
                for (LeaveOrgList m : myData) {
                    String largeOperator = m.getLargeOperator();//请假时长运算符
                    String smallDays = m.getSmallDays();//请假时长天数
                    String smallOperator = m.getSmallOperator();//请假时长运算符
                    String largeDays = m.getLargeDays();//请假时长天数
                    Log.i(tag, "====1======largeOperator:" + largeOperator + "======1=====smallDays:" + smallDays);
                    Log.i(tag, "=====2=====smallOperator:" + smallOperator + "======2=====largeDays:" + largeDays);
                    if (">".equals(largeOperator) && "<".equals(smallOperator)) {
                        Log.i(tag, smallDays + ":smallDays====1======largeDays:" + largeDays);
                        if (Double.parseDouble(smallDays) < dates && Double.parseDouble(largeDays) > dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====1======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if (">=".equals(largeOperator) && "<".equals(smallOperator)) {
                        Log.i(tag, smallDays + ":smallDays====2======largeDays:" + largeDays);
                        if (Double.parseDouble(smallDays) <= dates && Double.parseDouble(largeDays) > dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====2======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if (">".equals(largeOperator) && "<=".equals(smallOperator)) {
                        Log.i(tag, smallDays + ":smallDays====3======largeDays:" + largeDays);
                        if (Double.parseDouble(smallDays) < dates && Double.parseDouble(largeDays) >= dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====3======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if (">=".equals(largeOperator) && "<=".equals(smallOperator)) {
                        Log.i(tag, smallDays + ":smallDays====4======largeDays:" + largeDays);
                        if (Double.parseDouble(smallDays) <= dates && Double.parseDouble(largeDays) >= dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====4======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if (">".equals(largeOperator) && !StringUtils.isNotBlank(smallOperator)) {
                        if (Double.parseDouble(smallDays) < dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====5======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if (">=".equals(largeOperator) && !StringUtils.isNotBlank(smallOperator)) {
                        if (Double.parseDouble(smallDays) <= dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====5======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if ("<".equals(smallOperator) && !StringUtils.isNotBlank(largeOperator)) {
                        if (Double.parseDouble(largeDays) > dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====6======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    } else if ("<=".equals(smallOperator) && !StringUtils.isNotBlank(largeOperator)) {
                        if (Double.parseDouble(largeDays) >= dates) {
                            orgList.add(m.getApproveOrgId());
                            Log.i(tag, "====6======ApproveOrgId:" + m.getApproveOrgId());
                        }
                    }
                }
            }
            Log.i(tag, "==========orgList:" + orgList + "===========dates:" + dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i(tag, "==========orgList:" + orgList.size());
        // Without a match no request is sent, so the picker keeps whatever managers it already
        // had.
        if (orgList.size() > 0) {
            RequestDirectorList();
        }
    }

    /**
     * Rebuilds directorList and lis from DirectorDatas, leaving out the logged-in user so nobody
     * can choose themselves as approver; both lists keep the same order.
     */
    public void GetDirector() {
        directorList = new ArrayList<String>();
        lis = new ArrayList<ManagementPersonnelList>();
        if (DirectorDatas != null) {
            for (ManagementPersonnelList mp : DirectorDatas) {
                if (!mp.get_id().equals(ScoGlobal.userData.getUserId())){
                    directorList.add(mp.getName());
                    lis.add(mp);
                    Log.i(tag, mp.getName() + ":Name==========");
                }
            }
        }
    }


    /**
     * Splits getDateStr, shaped yyyy-MM-dd HH:mm:ss as dfdd parses it, into year, month, day and
     * hour, then applies it to the field that isAB names.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        Log.i(tag, "==onEventMainThread=1=====date:" + dateTimePickerEntity.getDateStr());
        if (StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())) {
            Log.i(tag, "==onEventMainThread======date:" + dateTimePickerEntity.getDateStr());
            String st = dateTimePickerEntity.getDateStr();
            String[] sp = st.split("-");
            SimpleDateFormat dfdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            year = sp[0];
            month = sp[1];
            String str = sp[2];
            String[] date = str.split(" ");
            day = date[0];
            String times = date[1];
            String[] split = times.split(":");
            hh = split[0];
            // A start is stored without being checked against an end already chosen.
            if (isAB == 1) {
                start = dateTimePickerEntity.getDateStr();
                startDay = day;
                startHh = hh;
                StartTime.setText(year + "年" + month + "月" + day + "日" + hh + "时");
                isTime = true;
                isTimeStart = true;
                Log.i(tag, start + "==1===EndTime====" + end + "=====isTime:" + isTime);
            } else if (isAB == 2) {
                // An end needs a start to compare against.
                if (StringUtils.isBlank(start)) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    long startTIme = dfdd.parse(start).getTime();
                    long endTime = dfdd.parse(dateTimePickerEntity.getDateStr()).getTime();
                    // An end equal to the start is accepted; an accepted end reruns OrgList and
                    // marks the end as given.
                    if (endTime >= startTIme) {
                        end = dateTimePickerEntity.getDateStr();
                        EndTime.setText(year + "年" + month + "月" + day + "日" + hh + "时");
                        if (StringUtils.isNotBlank(StartTime.getText().toString())) {
                            OrgList();
                            isTimeEnd = true;
                            isTime = false;
                        } else {
                            Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "截止时间不能小于开始时间！请重新选择", Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Applies the reported position only when the event comes from the page's own scroll view.
        if (scrollView == scrollView1) {
            scrollView1.scrollTo(x, y);
        }
    }

    /**
     * Asks for the approval rules of the user's organization; the reply fills myData.
     */
    public void RequestOrgList() {
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
        String json = GsonUtil.toJson(cmdMap);
        Log.i(tag, "======RequestOrgList=======json:" + json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_LEAVE_ORG, "getAttendanceLeaveOrgList", json);
        apiService.execute(netCommand);
    }

    public void RequestDirectorList() {
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        Log.i(tag, "======RequestDirectorList==11=====orgList:" + orgList.toString());
        // The matching ids go out as one comma list: an orgList of [a, b] prints as "[a, b]" and
        // becomes "a,b". Spaces inside an id are removed as well.
        String org = orgList.toString().replace("[", "").replace("]", "").replace(" ", "");
        Log.i(tag, "======RequestDirectorList==22=====orgList:" + org);
        cmdMap.put("organizationId", org);
        String json = GsonUtil.toJson(cmdMap);
        Log.i(tag, "======RequestDirectorList=======json:" + json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_LEAVE_DIRECTOR, "getManagerList", json);
        apiService.execute(netCommand);
    }

    /**
     * Asks the server for the leave duration only when both the start and the end are marked as
     * given.
     */
    public void RequestTime() {
        Log.i(tag, isTimeStart + "=====RequestTime==1==" + isTimeStart);
        Log.i(tag, start + "=====RequestTime==2==" + end);
        if (isTimeStart) {
            if (isTimeEnd) {
                Map<String, Object> cmdMap = new HashMap<String, Object>();
                cmdMap.put("userId", ScoGlobal.userData.getUserId());
                cmdMap.put("startTime", start);
                cmdMap.put("endTime", end);
                String json = GsonUtil.toJson(cmdMap);
                NetCommand netCommand = new NetCommand(REQUEST_LEAVE_DURATION, "getLeaveDuration", json);
                apiService.execute(netCommand);
            }
        }

    }

    /**
     * Shows the loading dialog, then builds the leaveApply body. Weather mode sends the fixed type
     * 恶劣天气 together with the chosen weather; otherwise the chosen leave type is sent.
     */
    public void RequestLeaveApply() {
        final String displayMessage = getString(R.string.isSubmit);
        loadingDialog = Loading.CreateLoadingDialog(context, displayMessage);
        loadingDialog.show();
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("leaveUserId", ScoGlobal.userData.getUserId());
        cmdMap.put("leaveUserName", ScoGlobal.userData.getName());
        if (isWeather.equals("1")) {
            cmdMap.put("type", "恶劣天气");
        } else {
            cmdMap.put("type", type);
        }
        cmdMap.put("startTime", start);
        cmdMap.put("endTime", end);
        // Blank duration fields are set to "0" on screen first, so leaveLong always has the
        // "days,hours" shape, for example "0,0".
        if (!StringUtils.isNotBlank(duration.getText().toString())) {
            duration.setText("0");
        }
        if (!StringUtils.isNotBlank(durationHH.getText().toString())) {
            durationHH.setText("0");
        }
        cmdMap.put("leaveLong", duration.getText().toString() + "," + durationHH.getText().toString());
        cmdMap.put("remark", director.getText().toString());

        cmdMap.put("approveUserId", NameId);
        cmdMap.put("approveUserName", selectDirector.getText().toString());
        // Every application is sent with approveState "2" and the uuids that submitFile collected.
        cmdMap.put("approveState", "2");
        cmdMap.put("attachments", uuid);
        if (isWeather.equals("1")) {
            cmdMap.put("weather", weatherType);
        }
        String json = GsonUtil.toJson(cmdMap);
        Log.i(tag, "=======RequestLeaveApply======json:" + json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_LEAVE_APPLY, "leaveApply", json);
        apiService.execute(netCommand);
    }


    /**
     * Handles replies for the director, apply, rule and upload codes, dismissing the loading
     * dialog first. A reply is read only when its resultCode differs from RESULT_OK; then errno
     * "0" means success and any other errno shows a failure toast.
     */
    public void onEventMainThread(NetResult result) {
        Log.i(tag, "----onEventMainThread--------" + result.requestCode);
        if (result.requestCode == REQUEST_LEAVE_DIRECTOR
                || result.requestCode == REQUEST_LEAVE_APPLY
                || result.requestCode == REQUEST_LEAVE_ORG
                || result.requestCode == REQUESTCODE_UPLOADFILE) {
            /**
             * 关闭dialog
             */
            DismissDialog();
            if (result.resultCode != RESULT_OK) {
                Gson gson = new Gson();
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                Log.i(tag, jsonResponse.getErrno() + "-----jsonResponse------" + result.data.toString());
                if (!jsonResponse.getErrno().equals("0")) {
                    Log.i(tag, "----请求失败！--------");
                    Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(tag, "----------list:" + jsonResponse.getData());
                    if (result.requestCode == REQUEST_LEAVE_DIRECTOR) {
                        Log.i(tag, "----------list:" + jsonResponse.getData());
                        Gson gsons = new Gson();
                        // The TypeToken gives Gson the List element type it needs to build
                        // ManagementPersonnelList objects.
                        Type type = new TypeToken<List<ManagementPersonnelList>>() {
                        }.getType();
                        DirectorDatas = gsons.fromJson(jsonResponse.getData().toString(), type);
                        CommonUtils.sortManagementPersonnelList(DirectorDatas);
                        GetDirector();
                    }
                    if (result.requestCode == REQUEST_LEAVE_ORG) {
                        Gson gsons = new Gson();
                        Type type = new TypeToken<List<LeaveOrgList>>() {
                        }.getType();
                        // From now on OrgList can match rules.
                        myData = gsons.fromJson(jsonResponse.getData().toString(), type);
                    }
                    if (result.requestCode == REQUEST_LEAVE_APPLY) {
                        isTimeStart = false;
                        isTimeEnd = false;
                        Toast.makeText(this, "申请请假提交成功！", Toast.LENGTH_SHORT).show();
                        finish();
                        Log.i(tag, "===申请请假提交成功！==========");
                    }
                    if (result.requestCode == REQUESTCODE_UPLOADFILE) {
                        Log.i(tag, "===========mFiles==size:" + mFiles.size());
                        // The reply belongs to mFiles.get(0), which is dropped here; submitFile(0)
                        // then sends the next file if there is one, and an empty list means every
                        // upload is done.
                        if (mFiles.size() > 0) {
                            mFiles.remove(0);
                            submitFile(0);
                            if (mFiles.size() == 0) {
                                RequestLeaveApply();
                            }
                        } else {
                            // With no files left, only the grid is redrawn.
                            setDatas();
                        }
                    }

                }
            }
        }
    }

    /**
     * Rebuilds directorList from the managers in lis whose name contains name; an empty name keeps
     * them all. lis is not changed, so indexes in the result can differ from those in lis.
     */
    public List<String> SearchDirector(String name) {
        Log.i(tag, "==========names:" + name);
        ArrayList<ManagementPersonnelList> aList = new ArrayList<>();
        directorList = new ArrayList<String>();
        for (int i = 0; i < lis.size(); i++) {
            ManagementPersonnelList bean = lis.get(i);
            Log.i(tag, name + "==========name:" + bean.getName());
            if (bean.getName() != null && bean.getName().contains(name)) {
                aList.add(bean);
                directorList.add(bean.getName());
                Log.i(tag, "==========name:" + bean.getName());
            }
        }
        return directorList;
    }

    /**
     * Replaces lis and directorList with myDatas, in order, without leaving out the current user
     * as GetDirector does.
     */
    public void DirectorList(List<ManagementPersonnelList> myDatas) {
        Log.i(tag, "------DirectorList----");
        lis = new ArrayList<>();
        directorList = new ArrayList<String>();
        for (ManagementPersonnelList myData : myDatas) {
            lis.add(myData);
            directorList.add(myData.getName());
            Log.i(tag, myData.get_id() + ":id------DirectorList----name:" + myData.getName());
        }
    }


    /**
     * Checks the chosen type or weather, maps the approver name to its id, checks the fixed
     * duration, then starts the upload chain or sends the request directly. If two managers share
     * a name the loop keeps the last one's id; if no name matches, NameId keeps its earlier value.
     */
    public void onClickCommit(View v) {
        Log.i(tag, "==InitData==========director:" + director.getText());
        Log.i(tag, "==InitData==========Selectdirector:" + selectDirector.getText());
        Log.i(tag, "==InitData===1=======NameId:" + NameId);
        if (isWeather.equals("1")){
            if ((StringUtils.isBlank(weatherType))) {
                Toast.makeText(context, "请选择天气情况", Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            if ((StringUtils.isBlank(type))) {
                Toast.makeText(context, "请选择请假类别", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (lis != null && StringUtils.isNotBlank(selectDirector.getText().toString())) {
            for (int i = 0; i < lis.size(); i++) {
                /* 根据选择的名字取得主管id*/
                if (lis.get(i).getName().equals(selectDirector.getText().toString())) {
                    NameId = lis.get(i).get_id();
                }
            }
        } else {
            Toast.makeText(context, "请填写主管", Toast.LENGTH_SHORT).show();
        }
        Log.i(tag, "==InitData===2=======NameId:" + NameId);
            // In fixed-duration mode the end-time row is hidden, so a filled duration together
            // with a start counts as the end being given.
            float f = Float.parseFloat(durations);
            if (f>0) {
                if (StringUtils.isBlank(duration.getText().toString()) && StringUtils.isBlank(durationHH.getText().toString())) {
                    isTimeEnd = false;
                    Toast.makeText(context, "请填写请假时长", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isNotBlank(StartTime.getText().toString())) {
                    isTimeEnd = true;
                    isTime = false;
                } else {
                    Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
                }
                Log.i(tag, durationHH.getText() + ":hh==InitData==========day:" + duration.getText() + "======isTimeEnd:" + isTimeEnd);

            }
            Log.i(tag, start+"=start==RequestLeaveApply===end="+ end +"=====isTimeStart:"+isTimeStart+"======isTimeEnd:"+isTimeEnd+"========NameId="+NameId);
        // With files, the apply request goes out once the last upload has ended, so
        // "attachments" carries every uuid.
        if (StringUtils.isNotBlank(start) && isTimeEnd && StringUtils.isNotBlank(NameId)) {
            /**
             * 先上传附件,再用uuid提交请假申请
             */
            if (mFiles.size() > 0) {
                // Upload first; the apply request follows from the last upload reply.
                submitFile(0);
            } else {
                RequestLeaveApply();
            }
        } else if (!(StringUtils.isNotBlank(NameId))) {
            Toast.makeText(context, "请填写主管", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "开始时间或结束时间不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish is overridden below, so in tab mode this goes back through the activity group.
     */
    public void onClickReturn(View v) {
        finish();
    }

    /**
     * Unregisters from EventBus to pair with onCreate, then drops the file lists and the image
     * cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mFiles.clear();
        list.clear();
        if (imageAdapter != null) {
            imageAdapter.clearAllCache();
            imageAdapter = null;
        }
        System.gc();
    }

    /**
     * In tab mode, back goes through the MyTabActivityGroup stored in the extras instead of the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        if (bundle != null && "tab"
                .equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            MyTabActivityGroup mGroup = (MyTabActivityGroup) bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
            mGroup.back();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * In tab mode the activity does not finish itself; the group's back is called instead, and
     * that includes the finish after a successful application.
     */
    @Override
    public void finish() {
        if (bundle != null && "tab"
                .equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            MyTabActivityGroup mGroup = (MyTabActivityGroup) bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
            mGroup.back();
        } else {
            super.finish();
        }
    }
}
