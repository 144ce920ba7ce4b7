/*
 * Shows one day's attendance: the head counts, a grid of attendance categories, and the people in
 * the selected category. On create it asks ApiService for the organization list and asks
 * AttendanceDataSore for the day's statistics. Organization results and date-picker picks arrive
 * as EventBus events in the onEventMainThread methods, while the data store reports back through
 * the AttendanceListener callbacks, which are posted to the main thread through handler. When
 * statistics arrive the grid is rebuilt and the first category is selected. Selecting a category,
 * or tapping either head count, shows that category's people, and the detail request runs only
 * when the data store reports the list needs one. A filter panel resolves a typed organization
 * name to orgId, which goes into the filtered statistics query and into later detail requests.
 */
package com.valnetec.android.sco.manage.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.attendance.CalendarsActivitys;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TodaySAttendanceActivity extends FragmentActivity implements AttendanceDataSore.AttendanceListener, View.OnClickListener {
	private final String TAG = "TodaySAttendanceAct";
	private ProgressBar progressBar;
	private TextView todayText;
	private TextView date;
	private TextView numberShould;
	private TextView numberAttendance;
	private TextView attendanceType;
	private ProgressBar attandanceTypeProgressBar;
	private ListView listView;
	private GridLayout gridLayout;
	private AttendanceDataSore dataStore;
	private MyAdapter adapter;
	private Handler handler;
	/**
	 * Date text formatted at creation; the "today" label is shown only while the displayed date
	 * equals it exactly.
	 */
	private String todayString;
	/**
	 * Category whose person list is shown or awaited; while it is empty, onDetailDataFine does
	 * nothing.
	 */
	private String currentTypeName = "";
	/**
	 * Copy of organizationItems rebuilt by OrganizationList, in the same order; SearchOrganization
	 * filters it by name.
	 */
	ArrayList<Organization> lis = null;     //组织结构
	/**
	 * Names offered in the organization picker dialog; OrganizationList and SearchOrganization
	 * each replace it with a new list rather than editing it.
	 */
	List<String> orgItem;    //组织机构名称列表

	//显示筛选界面的配置
	private Button query;//执行查询
	private Button dismiss;//关闭查询页面
	private View contentView;
	private LinearLayout relativeLayout;
	private AutoCompleteTextView org_2;//所属组织
	/**
	 * Null until a filter query matches a name exactly, and null again after a query with no
	 * match; every detail request passes the current value.
	 */
	private String orgId;
	/**
	 * Replaced wholesale by each successful organization-list response, so it may become an empty
	 * list.
	 */
	private List<Organization> organizationItems = new ArrayList<Organization>();

	/**
	 * Tags the organization-list command so its NetResult can be told apart from other results on
	 * the shared EventBus.
	 */
	private static final int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 1013;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_attendance);
		// Must run before the statistics request below, because setupDate inside it fills the date
		// text that the request reads.
		initView();
		dataStore = new AttendanceDataSore();
		// The data store subscribes itself to the bus, and this activity registers separately for
		// NetResult and DateTimePickerEntity events.
		dataStore.registerEventBus();
		EventBus.getDefault().register(this);
		// Set before any request is sent, so no success or failure callback is lost.
		dataStore.setListener(this);
		handler = new Handler();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// The reply is handled by onEventMainThread(NetResult), which fills organizationItems.
		RequestOrganizationList();
		// The filter panel views are looked up here, so onClickSetting depends on onCreate having
		// run.
		contentView =  findViewById(R.id.screeningInfomations);
		relativeLayout=(LinearLayout)contentView.findViewById(R.id.screening_inf_relativeLayout);
		// The first query uses today's date and no organization filter.
		dataStore.sendGetSomedayAttendanceNetRequest(date.getText().toString());
		// Both spinners stay up until onStatisticsDataFine and onDetailDataFine hide them.
		setStatisticsProgressVisibility(View.VISIBLE);
		setDetailProgressVisibility(View.VISIBLE);
	}

	/**
	 * Shows the filter panel and then looks up its views and sets their listeners again, on every
	 * call.
	 */
	public void onClickSetting(View view){
		relativeLayout.setVisibility(View.VISIBLE);//弹出筛选界面
		popWindow();

	}

	public void onClickReturn(View view){
		this.finish();
	}
	//筛选界面
	public void popWindow() {
		TextView name = (TextView)contentView.findViewById(R.id.screening_message_name);
		org_2=(AutoCompleteTextView) contentView.findViewById(R.id. message_name);
		name.setText("所属组织");
		query = (Button)contentView. findViewById(R.id.message_query);//执行查询
		dismiss = (Button) contentView. findViewById(R.id.message_dismiss);//关闭查询页面
		LinearLayout contentll = (LinearLayout)contentView.findViewById(R.id.linear_layout_content);
		LinearLayout contentvv = (LinearLayout)contentView. findViewById(R.id.screening_info_vindicate);
		LinearLayout end = (LinearLayout)contentView. findViewById(R.id.linear_layout_endDate);
		LinearLayout monthLL = (LinearLayout)contentView. findViewById(R.id.screening_info_Month);
		LinearLayout type = (LinearLayout)contentView. findViewById(R.id.linear_layout_type);
		type.setVisibility(View.GONE);
		contentvv.setVisibility(View.GONE);
		contentll.setVisibility(View.GONE);
		end.setVisibility(View.GONE);
		monthLL.setVisibility(View.GONE);
		EditTextListener();
	}
	/**
	 * The name lists are rebuilt from organizationItems first, so the picker offers whatever
	 * organization list has been loaded most recently.
	 */
	public void  EditTextListener()//筛选界面的输入监听事件
	{
		OrganizationList();
		org_2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the field's own touch handling never
				// runs and it acts only as a button that opens the picker on finger-up.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DialogEntity dialogEntity = new DialogEntity(TodaySAttendanceActivity.this, orgItem);
					dialogEntity.setResultStr(org_2.getText().toString());
					dialogEntity.setIsSearchKey(true);
					DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {

						@Override
						public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
							// A negative index clears the field; the next query then matches no
							// organization and sends a null orgId.
							if (selectedIndex < 0) {
								org_2.setText("");
							} else {
								org_2.setText(selectValue);
							}

						}
					});
				}
				return true;
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel is hidden before the request, whether or not a name matched.
				relativeLayout.setVisibility(View.GONE);//关闭筛选界面
				// Exact name match. The last match wins, and with no match orgId is null.
				orgId = null;
				for (int i=0;i<organizationItems.size();i++)
				{
					if (organizationItems.get(i).getName().equals(org_2.getText().toString()))
					{
						orgId = organizationItems.get(i).get_id();
					}

				}
				// Unlike the initial and date-change queries, this statistics request carries the
				// organization filter.
				dataStore.sendGetSomedayAttendanceNetRequest(date.getText().toString(),orgId);

			}
		});
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				relativeLayout.setVisibility(View.GONE);//关闭筛选界面
			}
		});

	}

	//实现模糊查询
	public List<String> SearchOrganization(String names)
	{
		Log.i("TodaySAttendanceAct","===SearchOrganization=======names:" + names);
		ArrayList<Organization> aList = new ArrayList<Organization>();
		orgItem = new ArrayList<String>();
		if (lis != null)
		{
			for (int i = 0;i<lis.size();i++)
			{
				Organization bean = lis.get(i);
				Log.i(TAG,names + "==========name:" + bean.getName());
				if (bean.getName()!=null && bean.getName().contains(names)) {
					aList.add(bean);
					orgItem.add(bean.getName());
					Log.i(TAG,"==========name:" + bean.getName());
				}

			}
		}
		return orgItem;
	}
	/**
	 * Nothing happens when orgNames is null. With flag true the dialog allows multiple choices and
	 * the field receives the chosen values joined by commas through CommonUtils.listToString;
	 * otherwise it receives the single chosen value.
	 */
	public void setDialogs(final List<String> orgNames,final boolean flag,final AutoCompleteTextView et) {
		if(orgNames!=null){
			DialogEntity dialogEntity = new DialogEntity(this, orgNames);
			dialogEntity.setResultStr(et.getText().toString());
			dialogEntity.setIsMultiChoice(flag);
			DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
				@Override
				public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
					if (flag) {
						List<String> vsd = selectValues;
						List<String> vs =new ArrayList<String>();
						Log.i(TAG,selectValues + ":selectValues" + "==========vsd：" + vsd);
						et.setText(CommonUtils.listToString(selectValues, ","));
						for(@SuppressWarnings("unused") Integer index:selectIndexs){
							vs.add(orgNames.get(index));
						}
					} else {
						et.setText(selectValue);
						Log.i(TAG,selectValues + ":selectValues" + "==========");
					}
				}
			});
		}

	}

	/**
	 * Keeps orgItem index-aligned with lis, so name i in the picker belongs to organization i;
	 * null names are copied as they are.
	 */
	public void  OrganizationList()
	{
		Log.i("TodaySAttendanceAct","------OrganizationList----size="+organizationItems.size());
		lis = new ArrayList<Organization>();
		orgItem = new ArrayList<String>();
		for (Organization  myData : organizationItems)
		{
			lis.add(myData);
			orgItem.add(myData.getName());
		}
	}

	//发送请求  获取所属部门下的管辖组织数据
	public void RequestOrganizationList()
	{
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(TAG,"======RequestOrganizationList=======json:"+json.toString());
		final NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList", json);
		apiService.execute(netCommand);
	}

	/**
	 * As a field initializer it runs when the activity is constructed, so it is already set when
	 * onCreate calls RequestOrganizationList.
	 */
	private ApiService apiService = new ApiService();
	/**
	 * Handles only organization-list results. A result code of -1 and any errno other than "0" are
	 * dropped without feedback, leaving the previous organization list in place.
	 */
	public void onEventMainThread(NetResult result) {
		Log.i(TAG,"=========requestCode:"+result.requestCode);
		if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
			if (result.resultCode != -1) {//-1 为网络链接错误
				Gson gson = new Gson();
				JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
				if (jsonResponse.getErrno().equals("0")) {
					if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
						Type type = new TypeToken<List<Organization>>() {}.getType();
						// The data element is turned back into a string and then parsed as a list
						// of Organization.
						organizationItems = gson.fromJson(jsonResponse.getData().toString(), type);
						Log.i(TAG,organizationItems.size() + "=size=========organizationItems:"+jsonResponse.getData().toString());
						// An empty reply still replaces organizationItems, but it does not rebuild
						// the name lists here; EditTextListener rebuilds them when the panel next
						// opens.
						if (organizationItems.size() > 0) {
							OrganizationList();
						}
					}

				}
			}
		}
	}

	/**
	 * Builds a canned statistics reply with result code 0 and hands it to
	 * dataStore.onEventBackgroundThread on the calling thread, so the normal parsing and callback
	 * path runs without a request.
	 */
	private void testData() {
		String result = "{\"errno\":\"0\",\"errmsg\":\"\",\"data\":{\"numberShould\":106,\"numberAttended\":86,\"detail\":[" +
				"{\"typeId\":\"请假\",\"typeName\":\"请假\",\"number\":0}," +
				"{\"typeId\":\"迟到\",\"typeName\":\"迟到\",\"number\":1}," +
				"{\"typeId\":\"早退\",\"typeName\":\"早退\",\"number\":10}," +
				"{\"typeId\":\"病假\",\"typeName\":\"病假\",\"number\":15}," +
				"{\"typeId\":\"病假\",\"typeName\":\"一级伤残\",\"number\":18}" +
				"]}}";
		NetResult netResult = new NetResult(AttendanceDataSore.REQUEST_GET_SOMEDAY_ATTENDANCE, 0, "", result);
		dataStore.onEventBackgroundThread(netResult);
	}

	private void initView() {
		todayText = (TextView) findViewById(R.id.today);
		date = (TextView) findViewById(R.id.date);
		numberShould = (TextView) findViewById(R.id.number_should);
		numberAttendance = (TextView) findViewById(R.id.number_attendance);
		attendanceType  = (TextView) findViewById(R.id.attendance_type);
		listView = (ListView) findViewById(R.id.list_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		attandanceTypeProgressBar = (ProgressBar) findViewById(R.id.attendance_type_progress_bar);
		gridLayout = (GridLayout) findViewById(R.id.grid_layout);

		((TextView) findViewById(R.id.title)).setText(R.string.today_attandance);
		findViewById(R.id.setting).setVisibility(View.VISIBLE);

		findViewById(R.id.ll_number_should).setOnClickListener(this);
		findViewById(R.id.ll_number_attendance).setOnClickListener(this);

		setupDate();
	}

	/**
	 * The picker opens at the date being shown, or at the current time if that text does not parse
	 * with ScoGlobal.DATE_FMT; the chosen date comes back as a DateTimePickerEntity event.
	 */
	private void setupDate() {
		todayString = ScoGlobal.DATE_FMT.format(new Date());
		date.setText(todayString);
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date currentDate;
				try {
					currentDate = ScoGlobal.DATE_FMT.parse(date.getText().toString().trim());
				} catch (ParseException e) {
					Log.e(TAG, e.getMessage(), e);
					currentDate = new Date();
				}

				new DateTimePickerDialog.Builder(getSupportFragmentManager())
						.setShowType("date")
						.setInitialDate(currentDate)
						.build().show();
			}
		});
	}

	/**
	 * An empty date string is ignored. Only the statistics spinner is shown here; the detail list
	 * stays as it is until onStatisticsDataFine reselects the first category.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		String dateStr = dateTimePickerEntity.getDateStr();
		if (!TextUtils.isEmpty(dateStr)) {
			date.setText(dateStr);
			if (dateStr.equals(todayString)) {
				todayText.setVisibility(View.VISIBLE);
			} else {
				todayText.setVisibility(View.GONE);
			}
			Log.v(TAG, "onDateChanged, and net request");
			dataStore.sendGetSomedayAttendanceNetRequest(date.getText().toString());

			setStatisticsProgressVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows either the spinner or the grid, never both: GONE for the spinner makes the grid
	 * VISIBLE, and any other value, INVISIBLE included, hides the grid.
	 */
	private void setStatisticsProgressVisibility(int visibility) {
		int gridVisibility;
		if (visibility == View.GONE) {
			gridVisibility = View.VISIBLE;
		} else {
			gridVisibility = View.GONE;
		}
		progressBar.setVisibility(visibility);
		gridLayout.setVisibility(gridVisibility);
	}

	/**
	 * Same inverse switch for the detail area: the category header and the list are hidden
	 * whenever the detail spinner is not GONE.
	 */
	private void setDetailProgressVisibility(int visibility) {
		int textVisibility;
		if (visibility == View.GONE) {
			textVisibility = View.VISIBLE;
		} else {
			textVisibility = View.GONE;
		}
		attendanceType.setVisibility(textVisibility);
		listView.setVisibility(textVisibility);
		attandanceTypeProgressBar.setVisibility(visibility);
	}

	/**
	 * Inflates one category cell, sets its colour bar to the width given by the data store, and
	 * places it in column unitStart with weight 1, so the columns share the row width evenly; rows
	 * follow the order in which cells are added.
	 */
	private void gridLayoutAddView(final String typeName, int rectWidth, int number, int unitStart) {
		Log.v(TAG, "gridLayoutAddView");
		View view = getLayoutInflater().inflate(R.layout.attendance_type, null);
		TextView typeNameText = (TextView) view.findViewById(R.id.type_name);
		View rectView = view.findViewById(R.id.left_rect);
		TextView numberText = (TextView) view.findViewById(R.id.number);

		typeNameText.setText(typeName);

		ViewGroup.LayoutParams params = rectView.getLayoutParams();
		params.width = rectWidth;
		rectView.setLayoutParams(params);
		rectView.setBackgroundColor(getTypeColor(typeName));

		numberText.setText("" + number);

		GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
		gridLayoutParams.columnSpec = GridLayout.spec(unitStart, 1, 1.0f);

		gridLayout.addView(view, gridLayoutParams);

		setGridLayoutChildrenListener(view, typeName);
	}

	/**
	 * Colour by position in the fixed list: 请假 red, 早退 blue, 迟到 green. Any other name gives index
	 * -1 and falls to yellow.
	 */
	private int getTypeColor(String typeName) {
		List<String> name = Arrays.asList("请假", "早退", "迟到");
		int index = name.indexOf(typeName);
		int color;
		switch (index){
			case 0:
				color = Color.RED;
				break;
			case 1:
				color = Color.BLUE;
				break;
			case 2:
				color = Color.GREEN;
				break;
			case 3:
				color = Color.CYAN;
				break;
			default:
				color = Color.YELLOW;
				break;
		}
		return color;
	}

	private void setGridLayoutChildrenListener(View view, final String typeName) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDetailByTypeName(typeName);
			}
		});
	}

	/**
	 * currentTypeName is set before either path, so onDetailDataFine shows this category when its
	 * data is ready. The request also carries the current orgId.
	 */
	private void selectDetailByTypeName(String typeName) {
		currentTypeName = typeName;
		if (!dataStore.isPersonListNeedNet(typeName)) {
			onDetailDataFine();
		} else {
			dataStore.sendGetSomedayAttendanceDetailNetReqeust(date.getText().toString(),  typeName,orgId);
			setDetailProgressVisibility(View.VISIBLE);
		}
	}

	/**
	 * Canned detail reply for 请假, fed through the same data-store path as testData.
	 */
	private void testDetailData() {
		String result = "{\"errno\":\"0\",\"errmsg\":\"\",\"data\":{\"typeName\":\"请假\",\"detail\":[" +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"2015-08-09 09:00\",\"endTime\":\"2015-08-09 09:00\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"08-09 09:00\",\"endTime\":\"08-09 09:00\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"08-09 09:00\",\"endTime\":\"08-09 09:00\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"08-09 09:00\",\"endTime\":\"2015-08-09 09:00\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"\",\"endTime\":\"\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"2015-08-09 09:00\",\"endTime\":\"2015-08-09 09:00\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"\",\"endTime\":\"\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}," +
				"{\"imei\":\"imei\",\"userId\":\"具体人员id\",\"userName\":\"具体人员名称\",\"name\":\"用户真实姓名\",\"headAnnex\":\"头像附件\",\"startTime\":\"2015-08-09 09:00\",\"endTime\":\"08-09 09:00\",\"type\":\"请假类别\",\"weather\":\"天气情况\",\"time\":\"迟到或早退打卡时间\",\"timeLong\":\"迟到或早退的时长\"}" +
				"]}}";

		NetResult netResult = new NetResult(AttendanceDataSore.REQUEST_GET_DETAIL, 0, "", result);
		dataStore.onEventBackgroundThread(netResult);
	}

	private void onStatisticsDataFine() {
		// Cleared first so that repeated loads, such as after a date change, do not stack old
		// cells.
		gridLayout.removeAllViews();

		numberShould.setText("" + dataStore.getNumberShould());
		numberAttendance.setText("" + dataStore.getNumberAttended());

		List<AttendanceType> attendanceTypeList = dataStore.getAttendanceTypeList();
		int length = attendanceTypeList.size();
		for (int i = 0; i < length; ++i) {
			AttendanceType attendanceType = attendanceTypeList.get(i);
			gridLayoutAddView(
					attendanceType.getTypeName(),
					dataStore.getWidthOfRect(i, this),
					attendanceType.getNumber(),
					i % gridLayout.getColumnCount());
		}

		setStatisticsProgressVisibility(View.GONE);

		// Auto-selects the first category, which either shows its list at once or requests it;
		// with no categories the detail spinner started in onCreate stays visible.
		if (dataStore.getAttendanceTypeList().size() > 0) {
			selectDetailByTypeName(dataStore.getAttendanceTypeList().get(0).getTypeName());
		}
	}

	private void onDetailDataFine() {
		Log.v(TAG, "onDetailDataFine, currentTypeName = " + currentTypeName);
		// Skips the update while no category is chosen or while its list still needs a network
		// request. The header reads name plus count, e.g. "请假(3人)" for three people.
		if (!TextUtils.isEmpty(currentTypeName) && !dataStore.isPersonListNeedNet(currentTypeName)) {
			adapter.notifyDataSetChanged(
					dataStore.getPersonListByTypeName(currentTypeName));
			attendanceType.setText(currentTypeName + "(" + dataStore.getPersonSizeByTypeName(currentTypeName) + "人)");
			setDetailProgressVisibility(View.GONE);
		}
	}

	/**
	 * Both bus registrations are removed before super, so no events are delivered to a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		dataStore.unRegisterEventBus();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onNetFailed() {
		Log.d(TAG, "Net Failed");
		// handler was created on the main thread in onCreate, so the toast runs there whatever
		// thread reports the failure.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TodaySAttendanceActivity.this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRequestFailed(int requestCode, String errnoMsg) {
		Log.v(TAG, "onRequestFailed");
	}

	@Override
	public void onRequestSuccess(final int requestCode) {
		// Dispatches on the main thread by request code; other codes are ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (requestCode == AttendanceDataSore.REQUEST_GET_SOMEDAY_ATTENDANCE) {
					onStatisticsDataFine();
				} else if (requestCode == AttendanceDataSore.REQUEST_GET_DETAIL) {
					onDetailDataFine();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_number_should:
				currentTypeName = "应到";
				break;
			case R.id.ll_number_attendance:
				currentTypeName = "实到";
				break;
		}

		if (!dataStore.isPersonListNeedNet(currentTypeName)) {
			onDetailDataFine();
		} else {
			dataStore.sendGetSomedayAttendanceDetailNetReqeust(date.getText().toString(), currentTypeName,orgId);
			setDetailProgressVisibility(View.VISIBLE);
		}
	}

	/**
	 * Backs the person list. It holds the list passed in by the data store and also opens a
	 * person's calendar when a row is tapped.
	 */
	private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private List<PersonBase> list;

		public void notifyDataSetChanged(List<PersonBase> personBaseList) {
			Log.v(TAG, "notifyDataSetChanged, and size is " + personBaseList.size());
			this.list = personBaseList;
			// Sorts the passed list in place before the refresh, so row positions follow the
			// sorted order.
			Collections.sort(list, new Comparator<PersonBase>() {

				@Override
				public int compare(PersonBase lhs, PersonBase rhs) {
					Collator collator = Collator.getInstance();
					// Two non-blank names compare by the default locale's Collator. Otherwise
					// blank names come first: a blank lhs against "张" gives 0 - 1 = -1, and two
					// blanks give 0.
					if(StringUtils.isNotBlank(lhs.getName()) && StringUtils.isNotBlank(rhs.getName())){
						return collator.getCollationKey(lhs.getName()).compareTo(collator.getCollationKey(rhs.getName()));
					}
					else{
						return (StringUtils.isNotBlank(lhs.getName()) ? 1 : 0) - (StringUtils.isNotBlank(rhs.getName()) ? 1 : 0);
					}
				}

			});
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero before any data has arrived, so the list can be drawn before the first detail
			// load.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_attendance_manage, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.leftBottomButton = (TextView) convertView.findViewById(R.id.left_bottom);
				viewHolder.type = (TextView) convertView.findViewById(R.id.type);
				viewHolder.headerImage = (SimpleDraweeView) convertView.findViewById(R.id.header);
				viewHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.fl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PersonBase personBase = list.get(position);
			viewHolder.name.setText(personBase.getName());
			viewHolder.type.setText(personBase.getType());
			Log.v(TAG, "heade url is " + ScoGlobal.userData.getDownloadRoot() +
					"/" + personBase.getHeadAnnex());
			// Avatar URL is the user's download root, a slash, then the person's attachment path.
			viewHolder.headerImage.setImageURI(Uri.parse(ScoGlobal.userData.getDownloadRoot() +
					"/" + personBase.getHeadAnnex()));
			viewHolder.leftBottomButton.setText(personBase.getTime());

			// The badge frame is hidden only when both time and type are blank. The else branch is
			// needed because recycled rows keep whatever visibility they had before.
			if(StringUtils.isBlank(personBase.getTime()) && StringUtils.isBlank(personBase.getType())){
				viewHolder.frameLayout.setVisibility(View.GONE);
			}
			else{
				viewHolder.frameLayout.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
			PersonBase personBase = list.get(position);
			Intent intent = new Intent(TodaySAttendanceActivity.this, CalendarsActivitys.class);
			intent.putExtra("userID", personBase.getUserId());

			String dateStr = date.getText().toString();
			intent.putExtra("date", dateStr.substring(0, dateStr.lastIndexOf("-")));//时间设定年月格式
			Log.v(TAG, "userId is " + personBase.getUserId() + ", and date is " + date.getText().toString());
			startActivity(intent);
		}

		/**
		 * Caches one row's child views so getView can refill a recycled row without looking them
		 * up again.
		 */
		public class ViewHolder {
			SimpleDraweeView headerImage;
			TextView name;
			TextView leftBottomButton;
			TextView type;
			FrameLayout frameLayout;
		}
	}
}
