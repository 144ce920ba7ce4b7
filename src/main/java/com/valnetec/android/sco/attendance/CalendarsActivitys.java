/*
 * Shows a month calendar of one user's attendance records; tapping a day can open a dialog with
 * that day's sign-in phases and, for leave days, its leave details. Requests go out through
 * ApiService tagged with REQUEST_GETSIGNRECORD or REQUEST_GETLEAVDDETAIL. Their replies come back
 * as NetResult events on the main thread through EventBus, and the handler either draws the
 * calendar or opens the dialog. The fields year, month, data, dateF, phaseSign, am, pm, isPhase
 * and leaveDetails carry state from a tap to the later reply. When the extras mark the screen as
 * opened from a tab, dialogs use the parent activity and closing returns through the tab group.
 */
package com.valnetec.android.sco.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LeaveDetails;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.AttendancePhase;
import com.valnetec.android.sco.utils.CalendarUtil;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarsActivitys extends FragmentActivity implements View.OnClickListener {

	private KCalendar calendar;
	/**
	 * Raw JSON of the last successful record reply; each day tap parses it again as a list of
	 * CalendarUtil.
	 */
	private String data;
	private String dateF;
	private List<AttendancePhase> phaseSign;
	private String am = null;
	private String pm = null;
	int year;
	int month;
	/**
	 * When true, a leave-detail reply opens dialog mode 4 (leave plus phases) instead of mode 1.
	 */
	private boolean isPhase;
	int months;
	FragmentManager fragmentManager;
	/**
	 * Both codes tag outgoing commands so onEventMainThread can ignore replies meant for other
	 * subscribers.
	 */
	private static final int REQUEST_GETSIGNRECORD = 3010;
	private static final int REQUEST_GETLEAVDDETAIL = 3060;
	private JSONObject jos;
	private List<LeaveDetails> leaveDetails;
	private Dialog progressDialog;
	private TextView popupwindowcalendarmonth;
	private String leave = null;
	private Bundle bundle;
	String userId;
	private int isMonth = 0;
	private ApiService apiService = new ApiService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		// Registered before the first request is sent, so its reply can reach onEventMainThread.
		EventBus.getDefault().register(this);
		bundle = getIntent().getExtras();
		fragmentManager = this.getSupportFragmentManager();
		popupwindowcalendarmonth = (TextView) findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);
		popupwindowcalendarmonth.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Expected as "yyyy-MM". If it is missing or malformed, the split or parse throws, and the
		// catch logs the error and skips both init and the request.
		String date = this.getIntent().getStringExtra("date");
		userId = this.getIntent().getStringExtra("userID");
		isPhase = false;
		try {
			String[] sp = date.split("-");
			year = Integer.parseInt(sp[0]);
			month = Integer.parseInt(sp[1]);
			calendar.init(year, month);
			popupwindowcalendarmonth.setText(
					year + getResources().getString(R.string.year) + month);

			Log.v("CalendarsActivity", "----------yyyy-MM:" + date);
			CalendarPost(date, userId);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CalendarsActivity", "IOException=" + e, e);
		}
		View title = findViewById(R.id.titlebars);
		Button returns = (Button) title.findViewById(R.id.btn_return);
		Button record = (Button) title.findViewById(R.id.setting);
		TextView krecord = (TextView) title.findViewById(R.id.title);
		record.setVisibility(View.GONE);
		krecord.setText(getResources().getString(R.string.title_record));
		returns.setTextColor(getResources().getColor(R.color.white));
		popupwindowcalendarmonth.setOnClickListener(this);
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, String dateFormat) {
				// Takes the month between the first and last hyphen of a "yyyy-MM-dd" string, e.g.
				// "05" gives 5, to compare with the displayed month.
				int months = Integer
						.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
				String[] sp = dateFormat.split("-");
				year = Integer.parseInt(sp[0]);
				month = Integer.parseInt(sp[1]);
				Log.v("CalendarsActivity", dateFormat + ":dateFormat======month:" + months);
				// a day of the previous month was clicked: load that month
				if (calendar.getCalendarMonth() - months == 1 || calendar.getCalendarMonth() - months == -11) {
					isMonth = 1;
					try {
						// year and month were just taken from the tapped date, so the request and
						// the later redraw target the adjacent month. The month is not
						// zero-padded, so May is sent as "-5".
						CalendarPost(year + "-" + month, userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.v("CalendarsActivity", "===-----lastMonth上一月------===month:" + months);
				// a day of the next month was clicked: load that month
				} else if (months - calendar.getCalendarMonth() == 1 || months - calendar.getCalendarMonth() == -11) {
					isMonth = 2;
					try {
						CalendarPost(year + "-" + month, userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.v("CalendarsActivity", "==---nextMonth下一月-----====month:" + months);
				} else {
					Log.v("CalendarsActivity", "==----查看选中日期dateFormat--====month:" + months);
					// Kept for the dialog header, because the dialog may open only later, when the
					// leave reply arrives.
					dateF = dateFormat;
					Gson gson = new Gson();
					Type type = new TypeToken<List<CalendarUtil>>() {
					}.getType();
					List<CalendarUtil> MyData = gson.fromJson(data, type);
					if (data != null) {
						for (CalendarUtil util : MyData) {
							String dateTime = util.getDate();
							if (dateFormat.toString() != null && dateTime != null
									&& dateFormat.toString().equals(dateTime)) {
								Log.v("CalendarsActivity", "==----查看选中日期--====date:" + dateTime);
								// 存储日期数据
								phaseSign = util.getAttResultItems();
								am = null;
								pm = null;
								// am and pm end up as the last non-blank on and off times among
								// the phases, or stay null. Either one being non-null means the
								// day has at least one recorded time.
								for (AttendancePhase attendancePhase : phaseSign) {
									if (StringUtils.isNotBlank(attendancePhase.getOnTime())) {
										am = attendancePhase.getOnTime();
									}
									if (StringUtils.isNotBlank(attendancePhase.getOffTime())) {
										pm = attendancePhase.getOffTime();
									}
									Log.v("CalendarsActivity", am + ":am======pm:" + pm + "======"
											+ attendancePhase.getOnDutyState());
								}
								leave = util.getIsLeave();
								// For type "3" days, nothing opens when the phase list is empty or
								// the weekend/holiday flag is "1". Leave days request details,
								// setting isPhase when a time exists. Other days open mode 3 only
								// when a time exists.
								if ("3".equals(util.getType())) {
									JSONArray items = null;
									try {
										// The item count comes from parsing the list's string form
										// as a JSON array; a JSONException there means no dialog
										// opens.
										items = new JSONArray(util.getAttResultItems().toString());
										if (items.length() <= 0 || "1".equals(util.getIsWeekendOrHoliday())) {

										} else {
											if (util.getIsLeave().equals("1")) {
												if (am != null || pm != null) {
													isPhase = true;
													RequestLeaveDeatils(dateFormat);
												} else {
													RequestLeaveDeatils(dateFormat);
												}
											} else if (!util.getIsLeave().equals("1") && (am != null || pm != null)) {
												GetDialog(3);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Log.v("CalendarsActivity",
											util.getIsLeave() + ":isleave========am:" + am + "=====pm:" + pm);
									// For other types, weekend/holiday days open nothing, isLeave
									// "1" requests details, and isLeave "0" with a time opens mode
									// 2. Any other isLeave value opens nothing.
									if ("1".equals(util.getIsWeekendOrHoliday())) {

									} else {
										// 判断出勤
										if (util.getIsLeave().equals("1")) {
											RequestLeaveDeatils(dateFormat);
										} else if (util.getIsLeave().equals("0") && (am != null || pm != null)) {
											GetDialog(2);
										}
									}
								}
							}
						}
					}
				}
			}
		});
		// In tab mode the title and views are hidden, the loading dialog is built on the parent
		// activity, and the month picker uses the grandparent's fragment manager.
		if (bundle == null || !"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
		} else {
			findViewById(R.id.titlebars).setVisibility(View.GONE);
			findViewById(R.id.views).setVisibility(View.GONE);
			progressDialog = Loading.CreateLoadingDialog(getParent(), getString(R.string.loading));
			FragmentActivity activity = (FragmentActivity) getParent().getParent();
			fragmentManager = activity.getSupportFragmentManager();
		}
		// Shown after the first request is sent; the reply handler dismisses it, checking for null
		// first.
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Dismisses the loading dialog too, in case no reply arrived before the screen was
		// destroyed.
		progressDialog.dismiss();
		calendar.removeAllViews();
	}

	LinearLayout ll;

	/**
	 * Modes 1 and 4 add the leave list from leaveDetails, and modes 2 and 3 show only the phases.
	 * All four set the dateF header. Any other value shows the dialog without filling the lists or
	 * the date.
	 */
	public void GetDialog(int isLeave) {
		Log.v("CalendarsActivity", "========isLeave:" + isLeave);
		final AlertDialog dialog;
		// Uses the same context choice as the loading dialog in onCreate.
		if (bundle == null || !"tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			dialog = new AlertDialog.Builder(this).create();
		} else {
			dialog = new AlertDialog.Builder(getParent()).create();
		}
		LayoutInflater linflater;
		linflater = getLayoutInflater();
		View view = linflater.inflate(R.layout.custom_dialog, null);
		// Stored in a field so that LeaveDetail can make the leave section visible.
		ll = ((LinearLayout) view.findViewById(R.id.Leave_details));
		TextView dates = ((TextView) view.findViewById(R.id.details_Leave_Dates));
		Button ok = ((Button) view.findViewById(R.id.details_ok));
		if (isLeave == 1) {
			LeaveDetail(view);
			dates.setText(dateF);
			ll.setVisibility(View.VISIBLE);
			PhaseDetail(view, phaseSign);

		} else if (isLeave == 2) {
			ll.setVisibility(View.GONE);
			dates.setText(dateF);
			PhaseDetail(view, phaseSign);
		} else if (isLeave == 3) {
			ll.setVisibility(View.GONE);
			PhaseDetail(view, phaseSign);
			dates.setText(dateF);
		} else if (isLeave == 4) {
			LeaveDetail(view);
			ll.setVisibility(View.VISIBLE);
			PhaseDetail(view, phaseSign);
			dates.setText(dateF);
		}
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		// Zero spacing lets the custom layout fill the whole dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Binds the leaveDetails list from the most recent leave-detail reply.
	 */
	public void LeaveDetail(View view) {
		ListView mListview = (ListView) view.findViewById(R.id.Leave_list);
		ll.setVisibility(View.VISIBLE);
		LeaveDetailsListAdapter adapter = new LeaveDetailsListAdapter(this, leaveDetails);
		mListview.setAdapter(adapter);
	}

	public void PhaseDetail(View view, List<AttendancePhase> phaseSign) {
		ListView mListview = (ListView) view.findViewById(R.id.signIn_list);
		PhaseAttendanceAdapter adapter = new PhaseAttendanceAdapter(this, phaseSign);
		mListview.setAdapter(adapter);
	}

	/**
	 * queryDate is sent exactly as given: "yyyy-MM" from onCreate and the picker, or an unpadded
	 * year-month from adjacent-month taps. The reply arrives asynchronously in onEventMainThread.
	 */
	public void CalendarPost(String date, String userID) throws Exception {
		Log.v("Calendars", "======CalendarPost====" + date);
		jos = new JSONObject();
		jos.put("userId", userID);
		jos.put("queryDate", date);
		NetCommand cmd = new NetCommand(REQUEST_GETSIGNRECORD, "getSignInRecord", jos.toString());
		apiService.execute(cmd);
	}

	/**
	 * Sends the full tapped date with the company taken from ScoGlobal.userData; the reply opens
	 * mode 1 or 4.
	 */
	public void RequestLeaveDeatils(String date) {
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("userId", userId);
		req.put("companyId", ScoGlobal.userData.getCompanyId());
		req.put("date", date);
		String json = GsonUtil.toJson(req);
		Log.v("CalendarsActivity", "======RequestDirectorList=======json:" + json.toString());
		NetCommand cmd = new NetCommand(REQUEST_GETLEAVDDETAIL, "getLeaveDetail", json);
		apiService.execute(cmd);
	}

	public void onEventMainThread(NetResult result) {
		Log.v("CalendarsActivity", result.requestCode + "：requestCode----onEventMainThread--------resultCode："
				+ result.resultCode);
		// The title is rewritten on every reply, so it tracks the latest year and month even when
		// the request failed.
		popupwindowcalendarmonth.setText(year + getResources().getString(R.string.year) + month);
		if (result.requestCode == REQUEST_GETSIGNRECORD || result.requestCode == REQUEST_GETLEAVDDETAIL) {
			// For the record request, a resultCode of -1 and a non-"0" errno both draw the month
			// without records.
			if (result.resultCode == -1) {
				Log.v("CalendarsActivity", "----判断是否成功！--------");
				if (result.requestCode == REQUEST_GETSIGNRECORD) {
					calendar.showCalendar(year, month);
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				Gson gson = new Gson();
				// result.data is cast to String and read as a wrapper with errno and data fields.
				JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
				Log.v("CalendarsActivity",
						"====code====" + result.requestCode + "-----jsonResponse------" + jsonResponse.getData().toString());
				if (!jsonResponse.getErrno().equals("0")) {
					if (result.requestCode == REQUEST_GETSIGNRECORD) {
						calendar.showCalendar(year, month);
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Log.v("CalendarsActivity", "----请求失败！--------");
				} else {
					if (result.requestCode == REQUEST_GETSIGNRECORD) {
						Log.v("CalendarsActivity",
								result.requestCode + "----请求成功！--------cmd:" + jsonResponse.getData().toString());
						// Stored so later day taps can find that day's entry; blank data draws the
						// month with no records.
						data = jsonResponse.getData().toString();
						popupwindowcalendarmonth.setText(year + getResources().getString(R.string.year) + month);
						if (StringUtils.isNotBlank(data)) {
							calendar.showCalendar(year, month, data);
						} else {
							calendar.showCalendar(year, month);
						}
						// The loading dialog is dismissed once the record reply arrives.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					if (result.requestCode == REQUEST_GETLEAVDDETAIL) {
						Log.v("CalendarsActivity",
								result.requestCode + "----请求成功！---11-----cmd:" + jsonResponse.getData().toString());
						Type type = new TypeToken<List<LeaveDetails>>() {
						}.getType();
						// Replaces the previous list; an empty result opens no dialog.
						leaveDetails = gson.fromJson(jsonResponse.getData().toString(), type);
						if (leaveDetails.size() > 0) {
							if (isPhase) {
								GetDialog(4);
							} else {
								GetDialog(1);
							}
						}
					}
				}
			}
		} else {
			Log.v("CalendarsActivity", "----不是自己的请求！--------");
		}
	}

	@Override
	public void finish() {
		EventBus.getDefault().unregister(this);
		if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			MyTabActivityGroup group = (MyTabActivityGroup) bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
			group.back();
		} else {
			super.finish();
		}
	}

	public void onClickReturn(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens a year-month picker set to today; the chosen value arrives later as a
			// DateTimePickerEntity event.
			case R.id.popupwindow_calendar_month :
				new DateTimePickerDialog.Builder(fragmentManager).setInitialDate(new Date()).setShowType("year_month").build().show();
				break;
		}
	}

	/**
	 * Parses the picked and current months as "yyyy-MM" and compares their first instants. The
	 * current or a past month is requested, while a future month is drawn empty without a request.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		Log.v("CalendarsActivity", "=======onEventMainThread=====CalendarPost==");
		if (StringUtils.isNotBlank((dateTimePickerEntity.getDateStr()))) {
			SimpleDateFormat dfdd = new SimpleDateFormat("yyyy-MM");
			try {
				long start = dfdd.parse(dateTimePickerEntity.getDateStr()).getTime();
				long now = dfdd.parse(dfdd.format(new Date()).toString()).getTime();
				String[] sp = dateTimePickerEntity.getDateStr().split("-");
				year = Integer.parseInt(sp[0]);
				month = Integer.parseInt(sp[1]);
				popupwindowcalendarmonth.setText(
						year + getResources().getString(R.string.year) + month);

				if (start <= now) {
					CalendarPost(dateTimePickerEntity.getDateStr(), userId);
				} else {
					calendar.showCalendar(year, month);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
