/*
 * Shows a paged list of people's attendance summaries for one month, lets the user step between
 * months up to the current one, and opens a per-person calendar when a row is tapped. Rows load
 * page by page through the inner endless adapter, which fills the shared scList by sending either
 * the default month request or the filter request built from the side panel. The side panel's
 * organization and maintenance-person pickers get their data from two asynchronous requests whose
 * results arrive as EventBus NetResult events. The month field is filled from a date picker result
 * event. When the intent carries the tab extra, the activity hides its own title bar and drives
 * the filter panel found in its parent's parent activity instead of its own.
 */
package com.valnetec.android.sco.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.Persons;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 查询考勤考勤记录
 */
public class QueryAttendanceActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request codes are matched against NetResult.requestCode in onEventMainThread, so each must
	 * stay distinct from the others this subscriber can receive.
	 */
	private static final int REQUEST_QUERY_ATTENDANCE_CONDTION = 3011;
	private static final int REQUEST_QUERY_ATTENDANCE_MONTH = 0X12E;
	private static final int REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN = 0X3F6;
	private static final int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 0X3F5;
	private String tag = "QueryAttendance";
	private Button nextMonth, lastMonth;
	private TextView month;
	/**
	 * The month and year shown in the header; every list request reads them, and the month is
	 * 1-based (January is 1).
	 */
	private int months = 0, year = 0;
	private ListView list;
	private Button query, dismiss;

	Bundle bundle;
	private ApiService apiService = new ApiService();
	/**
	 * Shared page cursor read by the request builders and advanced by cacheInBackground; each list
	 * reset replaces it with a fresh Paging(10, 0).
	 */
	Paging paging = new Paging(15, 0);
	/**
	 * Backing list of the row adapter; each list reset clears it first, so the new adapter starts
	 * from an empty list.
	 */
	private List<Persons> scList = new ArrayList<Persons>();

	private AutoCompleteTextView etName, vindicate;
	/**
	 * isselect marks that the next first page must use the filter request; isstart marks that a
	 * picked date belongs to the month field.
	 */
	private boolean isselect = false;
	private boolean isstart = false;

	private List<Organization> organizationItems = new ArrayList<Organization>();
	private List<MaintenanceMan> maintenanceItems = new ArrayList<MaintenanceMan>();

	private AutoCompleteTextView startDate = null;

	/**
	 * lis and lisM hold the organizations and maintenance people currently offered, used to map a
	 * picked name back to an id.
	 */
	ArrayList<Organization> lis = null;
	ArrayList<MaintenanceMan> lisM = null;
	/**
	 * NameId is the resolved organization id of the filter, and UserId is the resolved maintenance
	 * person id sent as vindicate.
	 */
	String NameId, UserId;
	/**
	 * Display names shown in the wheel picker dialogs, rebuilt in step with lis and lisM.
	 */
	List<String> maintItem, orgItem;
	/**
	 * Context used for picker dialogs; in tab mode it becomes the parent activity.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_query_attendance);
		bundle = getIntent().getExtras();
		context = this;
		View title = findViewById(R.id.query_titlebar);
		Button record = (Button) title.findViewById(R.id.btn_return);
		TextView krecord = (TextView) title.findViewById(R.id.title);
		Button setting = (Button) title.findViewById(R.id.setting);
		record.setVisibility(View.VISIBLE);
		setting.setVisibility(View.VISIBLE);
		setting.setText(getResources().getString(R.string.query_attendance_condtion));
		krecord.setText(getResources().getString(R.string.query_attendance_recard));

		// The panel is first bound to this activity's own layout, and is rebound below when the
		// tab extra redirects it to the host's layout.
		contentView = findViewById(R.id.screeningInfomations);
		relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
		showPopupWindow();
		lastMonth = (Button) findViewById(R.id.query_Last_month);
		nextMonth = (Button) findViewById(R.id.query_next_month);
		month = (TextView) findViewById(R.id.query_month);
		list = (ListView) findViewById(R.id.query_details_attendance_list);
		lastMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1 to match the server's 1-based month.
		months = cal.get(cal.MONTH) + 1;
		year = cal.get(cal.YEAR);
		month.setText(months + "月");
		cal.get(cal.YEAR);
		Log.v(tag, year + ":year====11=======months:" + months);
		// The screen opens on the current month, so stepping forward starts disabled.
		nextMonth.setTextColor(getResources().getColor(R.color.md_grey_600));
		nextMonth.setEnabled(false);
		// Both lists are requested at once; their replies arrive later through
		// onEventMainThread(NetResult).
		RequestOrganizationList();
		RequestMaintenanceManList();
		
		paging = new Paging(10, 0);
		// Setting a new endless adapter starts loading the first page for the current month.
		list.setAdapter(new PageAdpters());
		list.setOnItemClickListener(this);
		
		if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			findViewById(R.id.query_titlebar).setVisibility(View.GONE);
			findViewById(R.id.top_divider).setVisibility(View.GONE);
			// In tab mode the filter panel lives in the layout of the parent's parent activity, so
			// the views are looked up there and the listeners are attached again.
			contentView = getParent().getParent().findViewById(R.id.screeningInfomations);
			relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
			context = getParent();
			showPopupWindow();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on resume points the shared panel's fields and listeners back at this
		// activity, which matters when the host's panel may have been bound elsewhere while this
		// screen was away.
		if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			contentView = getParent().getParent().findViewById(R.id.screeningInfomations);
			relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
			showPopupWindow();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		itemClick(i);
	}

	/**
	 * Opens the per-person calendar for the shown month, passing the month as year-month with an
	 * unpadded month (March gives a value ending in -3).
	 */
	private void itemClick(int i) {
		Persons item = scList.get(i);
		Intent intent = new Intent();
		Log.v("query", year + ":year======CalendarsActivitys=======months:" + months);
		intent.putExtra("date", year + "-" + months);
		intent.putExtra("userID", item.getUserId());
		intent.setClass(QueryAttendanceActivity.this, CalendarsActivitys.class);
		if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			intent.putExtras(bundle);
			// In tab mode the group comes from the intent extras; destroying any earlier calendar
			// activity first makes the group start a new one with these extras instead of reusing
			// the old one.
			MyTabActivityGroup group = (MyTabActivityGroup) bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
			group.getLocalActivityManager().destroyActivity(CalendarsActivitys.class.getName(), true);
			Window w = group.getLocalActivityManager().startActivity(CalendarsActivitys.class.getName(), intent);
			View view = w.getDecorView();
			group.replaceContentView(view);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Steps the shown month back or forward. Any click re-enables the forward button first, and
	 * the forward branch disables it again once the current month is reached.
	 */
	@Override
	public void onClick(View view) {

		Log.v(tag, year + ":year====onClick=======months:" + months);
		nextMonth.setEnabled(true);
		nextMonth.setTextColor(getResources().getColor(R.color.material_drawer_dark_background));
		switch (view.getId()) {
			case R.id.query_Last_month:
				// Wrapping back from January: months 1 becomes 12 and the year drops by one.
				if (months == 1) {
					months = 12;
					--year;
					month.setText(months + "月");
				} else {
					months -= 1;
					month.setText(months + "月");
				}
				Log.v(tag, year + ":year====last=======months:" + months);
				scList.clear();
				// Each month change resets the cursor and adapter, so the list reloads from page
				// one for the new month.
				paging = new Paging(10, 0);
				list.setAdapter(new PageAdpters());
				break;
			case R.id.query_next_month:
				Calendar cal = Calendar.getInstance();
				int monthsd = cal.get(cal.MONTH) + 1;
				int years = cal.get(cal.YEAR);
				Log.v(tag, year + ":year====11=======months:" + months);
				Log.v(tag, years + ":years====22=======monthsd:" + monthsd);
				// Same year and an earlier month: move forward one month and disable the button on
				// reaching the current month. For example, if the current month is 3 and months is
				// 2, months becomes 3 and the button turns grey.
				if (years == year && months < monthsd) {
					if (months == 12) {
						months = 1;
						year += 1;
						month.setText(months + "月");
					} else {
						months += 1;
						month.setText(months + "月");
					}
					Log.v(tag, months + ":months====11=======monthsd:" + monthsd);
					if (months == monthsd) {
						nextMonth.setTextColor(getResources().getColor(R.color.md_grey_600));
						nextMonth.setEnabled(false);
					}
					scList.clear();
					paging = new Paging(10, 0);
					list.setAdapter(new PageAdpters());

				} else if (years > year) {
					if (months == 12) {
						months = 1;
						year += 1;
						month.setText(months + "月");
					} else {
						months += 1;
						month.setText(months + "月");
					}
					Log.v(tag, months + ":months====22=======monthsd:" + monthsd);
					if (years == year && months == monthsd) {
						nextMonth.setTextColor(getResources().getColor(R.color.md_grey_600));
						nextMonth.setEnabled(false);
					}
					scList.clear();
					paging = new Paging(10, 0);
					list.setAdapter(new PageAdpters());
				} else {
					month.setText(months + "月");
					nextMonth.setTextColor(getResources().getColor(R.color.md_grey_600));
					nextMonth.setEnabled(false);
				}
				Log.v(tag, year + ":year====next=======months:" + months);
				break;
		}
	}

	/**
	 * Endless list adapter that wraps a row adapter over scList. Each load fetches one page into
	 * worksheetList, and appendCachedData then moves it into scList.
	 */
	class PageAdpters extends EndlessAdapter {
		/**
		 * Holds only the most recently fetched page until appendCachedData moves it into scList.
		 */
		List<Persons> worksheetList = new ArrayList<Persons>();
		Type type = new TypeToken<List<Persons>>() {
		}.getType();
		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();
		// The filter of this list's first page, sent again with their own page number by the
		// pages after it.
		JsonObject selectQuery;

		public PageAdpters() {
			super(QueryAttendanceActivity.this, new QueryAttendanceAdapter(QueryAttendanceActivity.this, scList),
					R.layout.data_loading);
		}

		/**
		 * Advances the page, sends the request synchronously, and parses the page into
		 * worksheetList. It returns whether more rows remain, and returns false on a blank data
		 * field or when nothing was parsed.
		 */
		@Override
		protected boolean cacheInBackground() {
			paging.nextPage();
			JsonPageResponse command = null;
			try {
				Response response = null;
				// The flag is cleared after the first filtered page, so a list started later uses
				// the default request. Later pages of this list send selectQuery again.
				if (isselect) {
					NetCommand selectCommand = RequestCondionQueryMonthList();
					selectQuery = GsonUtil.fromJson(selectCommand.msg, JsonObject.class);
					response = apiService.exectueSynchronization(selectCommand);
					isselect = false;
				} else if (selectQuery != null) {
					selectQuery.addProperty("pageNumber", paging.getPageNumber());
					response = apiService.exectueSynchronization(new NetCommand(REQUEST_QUERY_ATTENDANCE_CONDTION, "getScreenSignInRecordList", selectQuery.toString()));
				} else {
					response = apiService.exectueSynchronization(RequestQueryMonthList());
				}
				// Only HTTP 200 is parsed; for other codes the body is closed and a toast is
				// posted through runOnUiThread.
				if (response.code() == 200) {
					String respEntity = response.body().string();
					Log.v(tag, "======query=======respEntity:" + respEntity);
					if (respEntity != null) {
						command = GsonUtil.fromJson(respEntity, types);
						List<Persons> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
						String data = command.getData().toString();
						if (StringUtils.isBlank(data))
							return false;
						// A negative total counts as not yet known, so the server total is stored
						// once, from the first page that succeeds.
						int total = paging.getTotal();
						if (total < 0) {
							paging.setTotal(command.getTotal());
						}
						worksheetList.clear();
						worksheetList.addAll(geoItems);
					} else {
						QueryAttendanceActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(QueryAttendanceActivity.this,
										getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					response.body().close();
					QueryAttendanceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(QueryAttendanceActivity.this,
									getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(tag, "IOException=" + e, e);
			}
			// Compares rows held so far against the server total. For example, with a total of 23
			// and pages of 10: 0+10<23 is true, 10+10<23 is true, and 20+3<23 is false, so loading
			// stops after the third page. A failed or unparsed request leaves command null and
			// stops loading.
			boolean isHaveMoreItems = command != null && scList.size() + worksheetList.size() < command.getTotal();
			return isHaveMoreItems;
		}

		@Override
		protected void appendCachedData() {
			scList.addAll(worksheetList);
			worksheetList.clear();
		}
	}

	/**
	 * Builds the unfiltered request for the shown month, scoped to the logged-in user, company and
	 * organization, at the current page.
	 */
	public NetCommand RequestQueryMonthList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("month", year + "-" + months);
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		cmdMap.put("orgId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(tag, "======RequestQueryMonthList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_MONTH, "getAllSignInRecordList", json);
		return netCommand;
	}

	/**
	 * Builds the filter request. The organization falls back to the user's own when NameId is
	 * blank, the month comes from the picker field when filled and otherwise from the shown month,
	 * and vindicate is UserId, which may be null.
	 */
	public NetCommand RequestCondionQueryMonthList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(NameId)) {
			cmdMap.put("organization", NameId);
		} else {
			cmdMap.put("organization", ScoGlobal.userData.getOrganizationId());
		}
		cmdMap.put("vindicate", UserId);
		if (StringUtils.isNotBlank(startDate.getText().toString())) {
			cmdMap.put("month", startDate.getText().toString());
		} else {
			cmdMap.put("month", year + "-" + months);
		}
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(tag, "======RequestCondionQueryMonthList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_CONDTION, "getScreenSignInRecordList", json);
		return netCommand;
	}

	/**
	 * Sends the organization list request asynchronously; the reply is handled in
	 * onEventMainThread under REQUEST_QUERY_ATTENDANCE_ORGANIZATION.
	 */
	public void RequestOrganizationList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(tag, "======RequestOrganizationList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList", json);
		apiService.execute(netCommand);
	}

	/**
	 * Sends the maintenance person list request asynchronously; the reply is handled in
	 * onEventMainThread under REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN.
	 */
	public void RequestMaintenanceManList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(tag, "======RequestMaintenanceManList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN, "getMaintenanceManList", json);
		apiService.execute(netCommand);
	}

	/**
	 * Handles replies to the two list requests only and ignores other request codes. A resultCode
	 * of -1 or an errno other than "0" leaves the current lists unchanged.
	 */
	public void onEventMainThread(NetResult result) {
		Log.v(tag, "1013----onEventMainThread--------" + result.requestCode);
		if (result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN
				|| result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
			if (result.resultCode == -1) {
				// 获取数据失败
				return;
			}
			Gson gson = new Gson();
			JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
			Log.v(tag, jsonResponse.getErrno() + "-----jsonResponse------" + jsonResponse.getData().toString());
			if (!jsonResponse.getErrno().equals("0")) {
				Log.v(tag, "----请求失败！--------");
			} else {
				Log.v(tag, "----------list:" + jsonResponse.getData());
				if (result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN) {
					Type type = new TypeToken<List<MaintenanceMan>>() {
					}.getType();
					// Only maintenanceItems is replaced here; lisM and maintItem are rebuilt from
					// it the next time MaintenanceList runs, for example when the panel is opened.
					maintenanceItems = gson.fromJson(jsonResponse.getData().toString(), type);
					Log.v(tag, maintenanceItems.size() + "=size=========maintenanceItems:"
							+ jsonResponse.getData().toString());
				}

				if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
					Type type = new TypeToken<List<Organization>>() {
					}.getType();
					organizationItems = gson.fromJson(jsonResponse.getData().toString(), type);
					Log.v(tag, organizationItems.size() + "=size=========organizationItems:"
							+ jsonResponse.getData().toString());
					// The organization picker lists are rebuilt right away, but only when the
					// reply holds at least one organization.
					if (organizationItems.size() > 0) {
						OrganizationList();
					}

				}
			}
		} else {
			Log.v(tag, "1013----no--------" + result.requestCode);
		}
	}

	/**
	 * Set in onCreate before the first showPopupWindow call, and possibly redirected to the host's
	 * views in tab mode.
	 */
	private View contentView;// 内容布局
	private LinearLayout relativeLayout;// 侧滑布局

	/**
	 * Binds the filter panel's fields from contentView, shows the maintenance person and month
	 * rows, hides the content and end-date rows, and re-attaches all listeners and picker lists.
	 * It runs again whenever the panel is shown, so the panel always reflects this activity's
	 * current data.
	 */
	private void showPopupWindow() {
		etName = (AutoCompleteTextView) contentView.findViewById(R.id.message_name);
		vindicate = (AutoCompleteTextView) contentView.findViewById(R.id.message_vindicate);
		startDate = (AutoCompleteTextView) contentView.findViewById(R.id.message_Month);
		query = (Button) contentView.findViewById(R.id.message_query);
		dismiss = (Button) contentView.findViewById(R.id.message_dismiss);

		// The month field can't take focus or raise a keyboard, so it is only filled from the
		// picker event.
		startDate.setFocusable(false);
		startDate.setInputType(InputType.TYPE_NULL);

		Log.v(tag, startDate.getWidth() + ":startDateWidth=======vindicateWidth:" + vindicate.getWidth());

		LinearLayout contentll = (LinearLayout) contentView.findViewById(R.id.linear_layout_content);
		LinearLayout contentvv = (LinearLayout) contentView.findViewById(R.id.screening_info_vindicate);
		LinearLayout end = (LinearLayout) contentView.findViewById(R.id.linear_layout_endDate);
		LinearLayout monthLL = (LinearLayout) contentView.findViewById(R.id.screening_info_Month);
		contentll.setVisibility(View.GONE);
		contentvv.setVisibility(View.VISIBLE);
		end.setVisibility(View.GONE);
		monthLL.setVisibility(View.VISIBLE);
		TextView name = (TextView) contentView.findViewById(R.id.screening_message_name);
		name.setText(getResources().getString(R.string.query_attendance_organization));
		etName.setHint("请选择");
		EditTextListener();
		InitDataOrganization();
		InitDateVindicate();
	}

	/**
	 * Rebuilds the maintenance person names for the current organization, then makes a tap open a
	 * searchable wheel picker over them.
	 */
	public void InitDateVindicate() {
		MaintenanceList();
		vindicate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					DialogEntity dialogEntity = new DialogEntity(context, maintItem);
					dialogEntity.setResultStr(vindicate.getText().toString());
					dialogEntity.setIsSearchKey(true);
					DialogUtils.createNewSelectedDialog(dialogEntity,
							new WheelView.OnWheelViewOkClickListener() {

								@Override
								public void onClick(View var1, int selectedIndex, String selectValue,
										List<Integer> selectIndexs, List<String> selectValues) {
									// A negative index from the picker means no choice, which
									// clears the field.
									if (selectedIndex < 0) {
										vindicate.setText("");
									} else {
										vindicate.setText(selectValue);
									}
								}
							});
				}
				// Returning true consumes every touch, so the field's own touch handling never
				// runs and only the picker sets its text.
				return true;
			}

		});
	}


	/**
	 * Same pattern as InitDateVindicate, for the organization field over orgItem.
	 */
	public void InitDataOrganization() {
		OrganizationList();
		etName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					DialogEntity dialogEntity = new DialogEntity(context, orgItem);
					dialogEntity.setResultStr(etName.getText().toString());
					dialogEntity.setIsSearchKey(true);
					DialogUtils.createNewSelectedDialog(dialogEntity,
							new WheelView.OnWheelViewOkClickListener() {

								@Override
								public void onClick(View var1, int selectedIndex, String selectValue,
										List<Integer> selectIndexs, List<String> selectValues) {
									if (selectedIndex < 0) {
										etName.setText("");
									} else {
										etName.setText(selectValue);
									}
								}
							});
				}
				return true;
			}

		});
	}

	/**
	 * Returns the names in lisM that contain the given text, in lisM order, and replaces maintItem
	 * with them; an empty text matches every name. Each matching entry must have a non-null
	 * organization id.
	 */
	public List<String> SearchMaintenance(String name) {
		Log.v(tag, "======SearchMaintenance====names:" + name);
		ArrayList<MaintenanceMan> aLists = new ArrayList<MaintenanceMan>();
		maintItem = new ArrayList<String>();
		if (lisM != null) {
			for (int i = 0; i < lisM.size(); i++) {
				MaintenanceMan bean = lisM.get(i);
				if (bean.getUserName() != null && bean.getUserName().contains(name)) {
					Log.v(tag, bean.getOrganizationId() + "==========NameId:" + NameId);
					if (bean.getOrganizationId().equals(NameId)) {
						aLists.add(bean);
						maintItem.add(bean.getUserName());
					} else {
						maintItem.add(bean.getUserName());
					}
					Log.v(tag, "==========name:" + bean.getUserName());
				}
			}
		}
		
		return maintItem;
	}

	/**
	 * Resolves NameId from the organization name typed in etName, then rebuilds lisM and
	 * maintItem. When NameId is set, only people of that organization are kept; otherwise everyone
	 * is kept.
	 */
	public void MaintenanceList() {

		Log.v(tag, "------MaintenanceList----NameId=" + NameId);
		Log.v(tag, etName.getText().toString() + "------MaintenanceList----=");

		// If several organizations share the name, the last match wins; if etName is blank, NameId
		// keeps its previous value.
		if (lis != null && StringUtils.isNotBlank(etName.getText().toString())) {
			for (int i = 0; i < lis.size(); i++) {
				if (lis.get(i).getName().equals(etName.getText().toString())) {
					NameId = lis.get(i).get_id();
				}
			}
		}

		maintItem = new ArrayList<String>();
		lisM = new ArrayList<MaintenanceMan>();

		if (maintenanceItems != null) {
			for (MaintenanceMan myDatas : maintenanceItems) {
				if (StringUtils.isNotBlank(NameId)) {
					if (myDatas.getOrganizationId().equals(NameId)) {
						lisM.add(myDatas);
						maintItem.add(myDatas.getUserName());
					}
				} else {
					lisM.add(myDatas);
					maintItem.add(myDatas.getUserName());
				}
			}
		}
	}

	/**
	 * Returns the organization names in lis that contain the given text and replaces orgItem with
	 * them; an empty text matches every name.
	 */
	public List<String> SearchOrganization(String name) {
		Log.v(tag, "===SearchOrganization=======names:" + name);
		ArrayList<Organization> aList = new ArrayList<Organization>();
		orgItem = new ArrayList<String>();
		if (lis != null) {
			for (int i = 0; i < lis.size(); i++) {
				Organization bean = lis.get(i);
				if (bean.getName() != null && bean.getName().contains(name)) {
					aList.add(bean);
					orgItem.add(bean.getName());
					Log.v(tag, "==========name:" + bean.getName());
				}
			}
		}
		return orgItem;
	}

	/**
	 * Copies organizationItems into lis and orgItem, so the two stay index-aligned.
	 */
	public void OrganizationList() {

		Log.v(tag, "------OrganizationList----size=" + organizationItems.size());
		orgItem = new ArrayList<String>();
		lis = new ArrayList<Organization>();
		if (organizationItems != null) {
			for (Organization myData : organizationItems) {
				lis.add(myData);
				orgItem.add(myData.getName());
				Log.v(tag, "------OrganizationList----name:" + myData.getName());
			}
		}
	}

	/**
	 * Wires the month field to the picker and the panel's query and dismiss buttons.
	 */
	public void EditTextListener() {
		startDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				startDate.setFocusable(true);
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// Marks the field as waiting, so the next picker result event is written into
					// it.
					isstart = true;

	                FragmentManager fragmentManager = getSupportFragmentManager();
	                // In tab mode the dialog is shown through the host activity's fragment
	                // manager.
	                if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
                		FragmentActivity activity = (FragmentActivity)getParent().getParent();
                		fragmentManager = activity.getSupportFragmentManager();
                	}
	                new DateTimePickerDialog.Builder(fragmentManager)
	                        .setInitialDate(new Date())
							.setShowType("year_month")
	                        .build()
	                        .show();
				}
				// Returning false lets normal touch handling continue after the picker is opened.
				return false;
			}
		});

		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				relativeLayout.setVisibility(View.GONE);
				if (StringUtils.isNotBlank(startDate.getText().toString())) {
					Log.v(tag, "=========date:" + startDate.getText().toString());
					// The picked text must look like year-month with numeric parts; the parts
					// become the shown year and month, so the header follows the filter.
					String[] monthd = startDate.getText().toString().split("-");
					months = Integer.parseInt(monthd[1]);
					month.setText(months + "月");
					year = Integer.parseInt(monthd[0]);
				}
				Log.v(tag, UserId + ":UserId=========vindicate:" + vindicate.getText().toString());

				// Organization and person names are mapped back to ids, with the last match
				// winning; a blank field clears its id. A person name with no match keeps the
				// previous UserId.
				if (lis != null && StringUtils.isNotBlank(etName.getText().toString())) {
					for (int i = 0; i < lis.size(); i++) {
						if (lis.get(i).getName().equals(etName.getText().toString())) {
							NameId = lis.get(i).get_id();
						}
					}
				} else {
					NameId = null;
				}
				if (lisM != null && StringUtils.isNotBlank(vindicate.getText().toString())) {
					Log.v(tag, UserId + ":UserId===1======vindicate:" + vindicate.getText().toString());
					for (int i = 0; i < lisM.size(); i++) {
						Log.v(tag, lisM.get(i).getUserName() + ":name====1=====vindicate:" + vindicate.getText().toString());
						if (lisM.get(i).getUserName().equals(vindicate.getText().toString())) {
							UserId = lisM.get(i).getUserId();
							Log.v(tag, UserId + ":UserId=========vindicate:" + vindicate.getText().toString());
						}
					}
				} else {
					UserId = null;
				}

				// The filter request is used only when at least one of month, organization or
				// person is set; otherwise the reset list uses the default request.
				if (StringUtils.isNotBlank(startDate.getText().toString()) || StringUtils.isNotBlank(NameId) || StringUtils.isNotBlank(UserId)) {
					isselect = true;
				} else {
					isselect = false;
				}
				// Clearing scList and resetting paging before the new adapter makes the first page
				// load fresh with the chosen filter.
				scList.clear();
				paging = new Paging(10, 0);
				list.setAdapter(new PageAdpters());
			}
		});
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Writes a picked date into the month field only while isstart is set, then clears it, so each
	 * pick fills the field once.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        if (StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())) {
        	String date = dateTimePickerEntity.getDateStr();
			if (isstart) {
				startDate.setText(date);
				isstart = false;
			}
        }
	}

	/**
	 *            查询条件事件传递
	 */
	public void onEventMainThread(TabQueryEntity tabQueryEntity) {
		// Opens the panel only for the query event addressed to this activity's class name.
		if(tabQueryEntity.getActivityName().equals(QueryAttendanceActivity.class.getName())){
			relativeLayout.setVisibility(View.VISIBLE);
			showPopupWindow();
		}
	}
	
	public void onEventMainThread(CloseActivityEntity result) {
		// Stops event delivery when a close event names this class; onDestroy unregisters as well.
		if (this.getClass().getName().equals(result.getActivityName())) {
			EventBus.getDefault().unregister(QueryAttendanceActivity.this);
		}
	}
	
	public void onClickReturn(View view) {
		finish();
	}

	/**
	 * Shows the filter panel and rebinds it.
	 */
	public void onClickSetting(View view) {
		relativeLayout.setVisibility(View.VISIBLE);
		showPopupWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(tag, "4=====onKeyDown=======keyCode:" + keyCode);
		// Back first closes an open filter panel and consumes the key; otherwise a first back
		// press finishes the activity and still passes the key to super.
		if (relativeLayout.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(tag, "=====onKeyDown=====VISIBLE==");
			relativeLayout.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		scList.clear();
		EventBus.getDefault().unregister(QueryAttendanceActivity.this);
	}

	/**
	 * Row adapter over the list it is given; it keeps that reference, so rows added to scList show
	 * after a data change notice.
	 */
	class QueryAttendanceAdapter<T> extends BaseAdapter {
		protected Context context;
		protected List<T> list;
		protected LayoutInflater inflater;

		public QueryAttendanceAdapter(Context context, List<T> list) {
			this.context = context;
			this.list = list;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Rows reuse the view holder stored in the tag, so lookups happen only when a row view
			// is first inflated.
			QueryAttendanceActivity.QueryAttendanceAdapter.MessageItem items = null;
			final int position = i;
			if (view == null) {
				view = inflater.inflate(R.layout.query_attendance_lists, null);
				items = new QueryAttendanceActivity.QueryAttendanceAdapter.MessageItem();
				items.name = (TextView) view.findViewById(R.id.query_attendance_name);
				items.should = (TextView) view.findViewById(R.id.query_attendance_should);
				items.reality = (TextView) view.findViewById(R.id.query_attendance_reality);
				view.setTag(items);
			} else {
				items = (QueryAttendanceActivity.QueryAttendanceAdapter.MessageItem) view.getTag();
			}

			// Items are cast to Persons, so this adapter is only used over a list of Persons.
			Persons taskInfo = (Persons) list.get(position);
			items.name.setText(taskInfo.getName());
			Log.v("queryAttendance", "==========getRealityDays:" + taskInfo.getRealityDay());
			items.should.setTextColor(context.getResources().getColor(R.color.md_grey_600));
            // The first text shows expected days, a separator, then actual days, with "0" when
            // actual days are blank.
            if (StringUtils.isNotBlank(taskInfo.getRealityDay())) {
                items.should.setText(context.getResources().getString(R.string.query_attendance_day)
                        + taskInfo.getAttendanceDay() + context.getResources().getString(R.string.xian) + taskInfo.getRealityDay());
            } else {
                items.should.setText(context.getResources().getString(R.string.query_attendance_day)
                        + taskInfo.getAttendanceDay() + context.getResources().getString(R.string.xian) + "0");
            }

			Log.v("queryAttendance", "==========getLeaveDay:" + taskInfo.getLeaveCount());
			items.reality.setTextColor(context.getResources().getColor(R.color.md_grey_600));
            // A non-blank leave count must be an integer; any count above 0 turns the text red,
            // and the blank branch appends the value unchanged.
            if (StringUtils.isNotBlank(taskInfo.getLeaveCount())) {
                if (Integer.parseInt(taskInfo.getLeaveCount()) > 0) {
                    items.reality.setTextColor(context.getResources().getColor(R.color.md_red_400));
                }
                items.reality.setText(context.getResources().getString(R.string.query_attendance_leave_day)
                        + taskInfo.getLeaveCount());
            } else {
                items.reality.setText(context.getResources().getString(R.string.query_attendance_leave_day)
                        + taskInfo.getLeaveCount());
            }

			// A click on the row view goes to the same itemClick as the list's item click
			// listener.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClick(position);
				}
			});

			return view;
		}

		public class MessageItem {
			public TextView name = null;
			public TextView should = null;
			public TextView reality = null;
		}
	}

}
