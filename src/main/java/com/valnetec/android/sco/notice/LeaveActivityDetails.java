/*
 * Shows one leave request fetched from the server by its id, and lets the user reopen it in the
 * leave form when the edit button is visible. onCreate reads the id, title, date and user from the
 * launching intent, sends a request through ApiService tagged with REQUESTCODE_LEAVE_DETAIL, and
 * looks up the views. The reply arrives as a NetResult through EventBus in onEventMainThread,
 * which either fills the views or falls back to AnnouncementActivity. The parsed LeaveDetails is
 * kept in a field so the edit button can pass it to LeaveApplyActivity. Bus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.valnetec.android.sco.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.attendance.LeaveApplyActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LeaveDetails;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LeaveActivityDetails extends FragmentActivity implements
        ObservableScrollView.ScrollViewListener {

    /**
     * Set only after a successful reply; the edit handler serializes this same object into the
     * form's intent.
     */
    LeaveDetails leaveDetails;
    private String id;
    private TextView type, statTime, endTime, remark, approve, title, createUser,
            dates, weather;
    private Button edit;
    private String titles;
    private String date;
    private String user;

    /**
     * Tags the outgoing command so onEventMainThread can ignore NetResults that belong to other
     * requests on the shared bus.
     */
    private int REQUESTCODE_LEAVE_DETAIL = 0x134; // 308
    private ApiService apiService = new ApiService();
    private LinearLayout explain;
    private LinearLayout isWeather;
    private View viewEnd, viewWeather;
    private ObservableScrollView scrollView1 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before GetLeaveDetails sends the request, so a reply posted on the bus has a
        // subscriber to reach.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_leave_details);

        TextView krecord = (TextView) findViewById(R.id.title_announcement)
                .findViewById(R.id.title);
        krecord.setText(getResources().getString(R.string.notice_detail));

        Intent intent = getIntent();
        id = intent.getStringExtra("leaveId");
        titles = intent.getStringExtra("title");
        date = intent.getStringExtra("date");
        user = intent.getStringExtra("user");

        // The request goes out before the views below are looked up; onEventMainThread writes to
        // those fields, so they must be assigned by the time the reply is handled.
        GetLeaveDetails();

        scrollView1 = (ObservableScrollView) findViewById(R.id.view2);
        scrollView1.setScrollViewListener(this);
        type = (TextView) findViewById(R.id.details_Leave_types);
        statTime = (TextView) findViewById(R.id.details_Start_Leaves);
        endTime = (TextView) findViewById(R.id.details_End_Leaves);
        remark = (TextView) findViewById(R.id.details_Leave_remark);
        approve = (TextView) findViewById(R.id.details_Leave_approve);
        edit = (Button) findViewById(R.id.details_leave_edit);
        title = (TextView) findViewById(R.id.details_leave_title);
        dates = (TextView) findViewById(R.id.details_leave_adate);
        createUser = (TextView) findViewById(R.id.details_leave_name);
        isWeather = (LinearLayout) findViewById(R.id.details_Leaves_is_weather);
        viewWeather = findViewById(R.id.leave_View_weather);
        viewEnd = findViewById(R.id.leave_View_End);
        weather = (TextView) findViewById(R.id.details_Leaves_weather);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isEdit", "1");
                // The weather text is only set for the weather leave type, so non-blank text is
                // what marks the request as a weather leave for the form.
                if (StringUtils.isNotBlank(weather.getText().toString())) {
                    intent.putExtra("isWeather", "1");
                } else {
                    intent.putExtra("isWeather", "0");
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("details", leaveDetails);
                intent.putExtras(bundle);
                intent.setClass(LeaveActivityDetails.this, LeaveApplyActivity.class);
                startActivity(intent);
                // This screen closes after starting the form, so it does not stay on the back
                // stack.
                finish();
            }
        });
    }

    public void onClickReturn(View v) {
        finish();
    }

    public void GetLeaveDetails() {
        Map<String, Object> cmdMap = new HashMap<String, Object>();

        cmdMap.put("leaveId", id);
        // The map becomes a one-key JSON object, e.g. {"leaveId":"42"} for id 42, which is sent as
        // the command payload.
        String json = GsonUtil.toJson(cmdMap);
        Log.d("TAG", "Here query json = " + json);
        NetCommand netCommand = new NetCommand(REQUESTCODE_LEAVE_DETAIL, "getIdLeaveDetail",
                json);
        apiService.execute(netCommand);

    }

    /**
     * EventBus calls this for every posted NetResult, on the main thread, so views can be updated
     * directly; hence the request-code check.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_LEAVE_DETAIL) {
            // A result code of -1 means the request failed; the screen opens the announcement list
            // and closes itself.
            if (result.resultCode == -1) {
                Intent intent = new Intent(this, AnnouncementActivity.class);
                startActivity(intent);
                finish();
                Log.v("zhqq", "----请求失败-------");
            } else {
                Gson gson = new Gson();
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data,
                        JsonResponse.class);
                // An errno of "0" means success; any other value takes the same fallback as a
                // failed request.
                if (!jsonResponse.getErrno().equals("0")) {
                    Intent intent = new Intent(this, AnnouncementActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (result.requestCode == REQUESTCODE_LEAVE_DETAIL) {
                        leaveDetails = gson.fromJson(jsonResponse.getData(), LeaveDetails.class);
                        type.setText(leaveDetails.getType());
                        statTime.setText(leaveDetails.getStartTime());
                        // When the user's duty duration is positive the third field shows the
                        // leave length; otherwise it shows the end time.
                        if (Float.parseFloat(ScoGlobal.userData.getDutyDuration()) > 0) {
                            // The length has the form "days,hours": "2,3" splits to ed[0]="2",
                            // ed[1]="3" and shows days and hours; ",4" gives an empty ed[0] and
                            // shows hours only.
                            if (leaveDetails.getLeaveLong().contains(",")) {
                                String[] ed = leaveDetails.getLeaveLong().split(",");
                                if (StringUtils.isNotBlank(ed[0])) {
                                    endTime.setText("共请假" + ed[0] + "天" + ed[1] + "小时");
                                } else if ("".equals(ed[0]) || ed[0] == null) {
                                    endTime.setText("共请假" + ed[1] + "小时");
                                } else {
                                    endTime.setText("共请假" + ed[0] + "天" + ed[1] + "小时");
                                }
                            } else {
                                // A value without a comma is shown unchanged.
                                endTime.setText(leaveDetails.getLeaveLong());
                            }

                        } else {
                            endTime.setText(leaveDetails.getEndTime());
                        }
                        remark.setText(leaveDetails.getRemark());
                        approve.setText(leaveDetails.getApproveRemark());
                        createUser.setText(user);
                        dates.setText(date);

                        // The weather row and its view appear only when the type equals this
                        // literal; for any other type they are hidden and the weather text is not
                        // set here.
                        if (leaveDetails.getType().equals("恶劣天气")) {
                            isWeather.setVisibility(View.VISIBLE);
                            viewWeather.setVisibility(View.VISIBLE);
                            weather.setText(leaveDetails.getWeather());
                        } else {
                            isWeather.setVisibility(View.GONE);
                            viewWeather.setVisibility(View.GONE);
                        }
                        // State "3" shows the edit button and viewEnd, state "1" hides them; any
                        // other state leaves the title and their visibility as the layout set
                        // them.
                        if (leaveDetails.getApproveState().equals("3")) {
                            title.setText("审批不通过");
                            edit.setVisibility(View.VISIBLE);
                            viewEnd.setVisibility(View.VISIBLE);
                        } else if (leaveDetails.getApproveState().equals("1")) {
                            title.setText("审批通过");
                            edit.setVisibility(View.GONE);
                            viewEnd.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no further NetResult is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Only events from this screen's own scroll view are handled, and it is scrolled to the
        // reported position.
        if (scrollView == scrollView1) {
            scrollView1.scrollTo(x, y);
        }
    }

}
