/*
 * Shows one leave request and either lets the user approve or reject it or shows the recorded
 * outcome. Details come as JSON in the RESOURCE_INTENT_KEY extra, or, when that is blank, are
 * fetched by leaveId through "getIdLeaveDetail". Requests go through ApiService, and replies
 * return through EventBus to onEventMainThread(NetResult), where the request code chooses between
 * finishing after an approval and filling the screen via initView. When the FROM_TYPE extra is
 * "tab", dialogs use the parent activity as context, the title and bottom bars collapse to zero
 * height, and finish and back are routed to the MyTabActivityGroup carried in the bundle.
 */
package com.valnetec.android.sco.attendance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.ApproveRecord;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LeaveDetails;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AttendanceApproveActivity extends BaseActivity {
    /**
     * The two request codes let onEventMainThread tell an approval reply from a details reply.
     */
    private final static int REQUESTCODE_LEAVE_APPROVE = 1546;
    private int REQUESTCODE_LEAVE_DETAIL = 308;
    private static final String TAG = AttendanceApproveActivity.class.getName();
    private String leaveId;
    private LeaveDetails leaveDetails;
    /**
     * True only when the details have approve state "2" and no TYPE_INTENT_KEY extra is present;
     * it decides whether submit sends an approval or opens the reapply screen.
     */
    private boolean needApporve = false;
    private ApiService apiService = new ApiService();
    // 0 = not chosen, 1 = approved, 3 = rejected
    private int approveResult= 0;
    private EditText remark;
    private EditText result;
    /**
     * The intent extras, which may be null; every "tab" check tests for null first.
     */
    Bundle bundle;
    /**
     * Shown before each request and dismissed when the matching reply arrives.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_approve);
        // Registers before any request is sent so the reply event can be delivered.
        EventBus.getDefault().register(this);
        initViewData();
        // leaveDetails is set only when the intent carried it as JSON; otherwise initView runs
        // later from the details reply.
        if (leaveDetails == null) {
            GetLeaveDetails();
        } else {
            initView();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initViewData() {
        Intent intent = getIntent();
        bundle = intent.getExtras();
        leaveId = intent.getStringExtra("leaveId");
        // TypeToken supplies the Type object GsonUtil needs to turn the JSON extra into
        // LeaveDetails.
        Type type = new TypeToken<LeaveDetails>() {
        }.getType();
        if (StringUtils.isNotBlank(intent.getStringExtra(RequestConstant.RESOURCE_INTENT_KEY))) {
            leaveDetails = (LeaveDetails) GsonUtil.fromJson(intent.getStringExtra(RequestConstant.RESOURCE_INTENT_KEY), type);
        }
    }

    private void initView() {
        // Only approve state "2" turns on approval mode; any non-blank TYPE_INTENT_KEY extra then
        // switches it back to read-only.
        if (leaveDetails.getApproveState().equals("2")) {
            needApporve = true;
        } else {
            needApporve = false;
        }

        if (StringUtils.isNotBlank(getIntent().getStringExtra(RequestConstant.TYPE_INTENT_KEY)))
            needApporve = false;
        String title;
        if (needApporve) {
            title = "请假审批";
        } else {
            title="审批详情";
        }
        initTextView(R.id.title,title);
        initTextView(R.id.tv_leave_user, leaveDetails.getLeaveUserName());
        initTextView(R.id.tv_leave_org, leaveDetails.getOrgName());
        initTextView(R.id.tv_leave_type, leaveDetails.getType());
        initTextView(R.id.tv_leave_time_start, leaveDetails.getStartTime());
        // The end-time row is filled only when leaveLong is exactly "0,0"; any other value, blank
        // included, hides the row.
        if (StringUtils.isNotBlank(leaveDetails.getLeaveLong())&&leaveDetails.getLeaveLong().equals("0,0")) {
            initTextView(R.id.tv_leave_time_end, leaveDetails.getEndTime());
        } else {
            findView(R.id.ll_leave_time_end).setVisibility(View.GONE);
        }
        initTextView(R.id.tv_leave_duration, leaveDetails.getDuration() + "小时");
        initTextView(R.id.tv_leave_remark, leaveDetails.getRemark());
        // The weather row is made visible only for the weather leave type, though its text is
        // filled in either way.
        if (leaveDetails.getType().equals("恶劣天气")){
            findView(R.id.ll_weather).setVisibility(View.VISIBLE);
        }
        initTextView(R.id.tv_weather, leaveDetails.getWeather());
        result = (EditText) findView(R.id.et_apporve_result);
        remark = (EditText) findView(R.id.et_approve_remark);
        // Approval mode shows submit and turns the result field into a picker. Read-only mode
        // makes both fields non-focusable and fills them from the first approval record, if there
        // is one.
        if (needApporve) {
            findView(R.id.submit).setVisibility(View.VISIBLE);
            initSpinner(result);
        } else {
            EditText approveRemark = (EditText) findView(R.id.et_approve_remark);
            approveRemark.setFocusable(false);
            EditText approveResult = (EditText) findView(R.id.et_apporve_result);
            approveResult.setFocusable(false);
            if (!leaveDetails.getApproveRecords().isEmpty()) {
                ApproveRecord approveRecord =  leaveDetails.getApproveRecords().get(0);
                if (StringUtils.isBlank(approveRecord.getRemark())) {
                    // A blank remark is shown as two spaces instead of being left empty.
                    approveRemark.setText("  ");
                } else {
                    approveRemark.setText(approveRecord.getRemark());
                }
                // Result 1 shows the approved text; 3 shows the rejected text and turns submit
                // into a reapply button, which stays hidden in tab mode; any other value leaves
                // the field empty.
                switch (approveRecord.getResult()) {
                    case 1:
                        approveResult.setText("批准");
                        break;
                    case 3:
                        approveResult.setText("不批准");
                        Button button = (Button) findView(R.id.submit);
                        button.setVisibility(View.VISIBLE);
                        button.setText("重新申请");
                        if (bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
                            button.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        BottomBarUtils.setBottomBarUtils(this, null, null, null);
        // In tab mode the title bar and bottom bar are collapsed by setting their heights to 0.
        if (bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
            RelativeLayout.LayoutParams titlelayoutParams = (RelativeLayout.LayoutParams) findView(R.id.title_bar).getLayoutParams();
            titlelayoutParams.height=0;
            findView(R.id.title_bar).setLayoutParams(titlelayoutParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findView(R.id.ll_bottom).getLayoutParams();
            layoutParams.height=0;
            findView(R.id.ll_bottom).setLayoutParams(layoutParams);
        }
    }

    /**
     * Makes the result field act as a picker: a tap opens a wheel dialog with the two choices,
     * preselected from approveResult. A pick sets approveResult to 1 or 3 and writes the text into
     * the field. Returning true consumes every touch, so the field never handles the touch itself.
     */
    private void initSpinner(final EditText result) {
        result.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opening only on ACTION_UP means one tap opens one dialog rather than one per
                // touch event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    List<String> itemList = new ArrayList<>();
                    itemList.add("批准");
                    itemList.add("不批准");
                    Context context;
                    if (bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
                        // Inside the tab group the parent activity is used as the dialog's
                        // context.
                        context = getParent();
                    }else {
                        context=AttendanceApproveActivity.this;
                    }
                    DialogEntity dialogEntity = new DialogEntity(context, itemList);
                    switch (approveResult) {
                        case 1:
                            dialogEntity.setResultStr("批准");
                            break;
                        case 3:
                            dialogEntity.setResultStr("不批准");
                            break;
                        default:
                            break;
                    }
                    DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                        @Override
                        public void onClick(View view, int position, String selectValue, List<Integer> searchSelectedIndexList, List<String> textValueList) {

                            switch (selectValue) {
                                case "批准":
                                    approveResult = 1;
                                    break;
                                case "不批准":
                                    approveResult = 3;
                                    break;
                                default:
                                    break;
                            }
                            result.setText(selectValue);
                        }
                    });

                }
                return true;
            }
        });
    }

    /**
     * In approval mode this submits the decision. Otherwise it opens LeaveApplyActivity with
     * isEdit "1", isWeather "1" for the weather type or "0" otherwise, and the details as a
     * serializable extra, then finishes this screen.
     */
    public void onSubmit(View view) {
        if (needApporve) {
            submitData();
        } else {
            Intent intent = new Intent();
            intent.putExtra("isEdit","1");
            if (leaveDetails.getType().equals("恶劣天气")){
                intent.putExtra("isWeather","1");
            }else {
                intent.putExtra("isWeather","0");
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("details",leaveDetails);
            intent.putExtras(bundle);
            intent.setClass(this, LeaveApplyActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Blank values are shown as a single space.
     */
    public void initTextView(int id, String value) {
        TextView view = (TextView) findView(id);
        view.setText(StringUtils.isBlank(value) ? " " : value);
    }

    private void submitData() {

        // 0 means no choice was picked yet, so only a toast is shown and nothing is sent.
        if (approveResult == 0) {
            showToast("审批意见不能为空！");
        } else {
            Context context;
            if (bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
                context = getParent();
            }else {
                context= this;
            }
            loadingDialog = Loading.CreateLoadingDialog(context, getString(R.string.isSubmit));
            loadingDialog.show();
            // Sends the current user's ids and name, the leave _id, result as the integer 1 or 3,
            // and the remark text.
            Map<String, Object> cmdMap = new HashMap<>();
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            cmdMap.put("userName", ScoGlobal.userData.getUserName());
            cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
            cmdMap.put("orgId", ScoGlobal.userData.getOrganizationId());
            cmdMap.put("leaveId", leaveDetails.get_id());
            cmdMap.put("result", approveResult);
            cmdMap.put("remark", getText(remark));
            String json = GsonUtil.toJson(cmdMap);
            Log.i(TAG, json);
            apiService.execute(new NetCommand(REQUESTCODE_LEAVE_APPROVE, "leaveApprove", json));
        }
    }

    /**
     * Ignores replies with other request codes. A resultCode of -1 shows the timeout toast;
     * otherwise the data string is parsed as JsonResponse and any errno other than "0" shows a
     * failure toast. On success, an approval reply closes the screen and a details reply parses
     * the data into leaveDetails and calls initView.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_LEAVE_APPROVE || result.requestCode == REQUESTCODE_LEAVE_DETAIL) {
            loadingDialog.dismiss();
            if (result.resultCode == -1) {
                showToast("连接超时，请检查网络");
            } else {
                Gson gson = new Gson();
                JsonResponse jsonResponse =
                        GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (!jsonResponse.getErrno().equals("0")) {
                    showToast("数据提交失败，请联系管理员");
                } else {
                    if (result.requestCode == REQUESTCODE_LEAVE_APPROVE) {
                        showToast(getString(R.string.submit_sucess));
                        // Posted to every registered subscriber before this screen finishes.
                        CloseActivityEntity closeActivityEntity = new CloseActivityEntity(3);
                        EventBus.getDefault().post(closeActivityEntity);
                        showToast("提交成功");
                        finish();
                    }
                    if (result.requestCode == REQUESTCODE_LEAVE_DETAIL) {
                        leaveDetails = gson.fromJson(jsonResponse.getData(), LeaveDetails
                                .class);
                        initView();
                    }
                }
            }
        }

    }

    public void onClickReturn(View view) {
        finish();
    }


    /**
     * Stops receiving events when the posted activity name matches this class; the screen itself
     * stays open.
     */
    public void onEventMainThread(CloseActivityEntity result) {
        if (this.getClass().getName().equals(result.getActivityName())) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Unregisters first, then in tab mode calls back on the group carried in the bundle instead of
     * finishing the activity directly.
     */
    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            MyTabActivityGroup group = (MyTabActivityGroup) bundle.getSerializable(RequestConstant
                    .GROUP_ENTITY_INTENT_KEY);
            group.back();
        } else {
            super.finish();
        }

    }

    /**
     * Back takes the same route as finish: the tab group's back in tab mode, the default behavior
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            MyTabActivityGroup group = (MyTabActivityGroup) bundle.getSerializable(RequestConstant
                    .GROUP_ENTITY_INTENT_KEY);
            group.back();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a loading dialog and requests the details for leaveId; the reply arrives in
     * onEventMainThread under REQUESTCODE_LEAVE_DETAIL.
     */
    public void GetLeaveDetails() {
        Context context;
        if (bundle!=null&&"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
            context = getParent();
        }else {
            context = this;
        }
        loadingDialog = Loading.CreateLoadingDialog(context, getString(R.string.loading));
        loadingDialog.show();
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("leaveId", leaveId);
        String json = GsonUtil.toJson(cmdMap);
        Log.i(TAG, "Here query json = " + json);

        NetCommand netCommand = new NetCommand(REQUESTCODE_LEAVE_DETAIL, "getIdLeaveDetail", json);
        apiService.execute(netCommand);
    }
}
