/*
 * Shows finished tasks in a list and lets the user narrow it with a filter panel. In offline mode
 * getTaskListData reads tasks from the local database; otherwise it installs a PageAdpters.
 * PageAdpters fetches each page on a background thread and appends it to scList, showTaskInfos and
 * taskInfos. The filter panel may live in the grandparent activity's layout; pressing its query
 * button sets isselect and starts a new paged list whose first request is built by
 * getSelectTaskList. Maintainer names and picked dates arrive later as EventBus events, so the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.valnetec.android.sco.managertask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FinishTaskAvtivty extends BaseActivity{
	/**
	 * Request code used by both getTaskList and getSelectTaskList for the paged task query.
	 */
	private static final int REQUESTCODE_GETWAITHANDLETASKLIST = 406;
	/**
	 * Request code that onEventMainThread(NetResult) matches to recognise the maintainer list
	 * response.
	 */
	private static final int REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN = 1014;
	private String TAG = "FinishTaskAvtivty";
	// 查询页面
	Bundle bundle;
	/**
	 * Root of the filter panel. It comes from this layout, or from the grandparent activity when
	 * opened as a tab.
	 */
	private View contentView;
	private LinearLayout relativeLayout;
	/**
	 * Bound in showPopupWindow and null before that call, yet getSelectTaskList and clearDatas
	 * read them. finishDate sits in the row labelled as creation time and is sent as createDate;
	 * startDate sits in the finish-time row and is sent as finishedDate.
	 */
	private AutoCompleteTextView etName, finishDate, startDate, messageType,
			vindicate;
	private Button query, dismiss;
	/**
	 * Context for the maintainer dialog; onCreate swaps it for the parent activity when the screen
	 * is a tab.
	 */
	Context context;

	/**
	 * Every loaded row, and the source the search box filters from.
	 */
	List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
	/**
	 * The rows the item click listener indexes by position.
	 */
	List<TaskInfo> showTaskInfos = new ArrayList<TaskInfo>();
	ListAdapter listAdapter = new ListAdapter(this, showTaskInfos);
	ListView taskListView;
	EditText searchKey;

	/**
	 * Filled by the NetResult handler after RequestMaintenanceManList answers. It stays empty
	 * until then.
	 */
	private List<MaintenanceMan> maintenanceItems = new ArrayList<MaintenanceMan>();

	private ApiService apiService = new ApiService();

	/**
	 * Replaced with a page size of 10 whenever a new paged list starts, so this initial value is
	 * never used for a request that those paths start.
	 */
	Paging paging = new Paging(15, 0);

	/**
	 * Backing list of the ListAdapter inside each PageAdpters; appendCachedData grows it page by
	 * page.
	 */
	private List<TaskInfo> scList = new ArrayList<TaskInfo>();

	/**
	 * Labels offered by the message type dropdown. clearDatas empties it, and InitDateVindicate
	 * rebuilds it on the next showPopupWindow.
	 */
	private List<String> type;
	private String names;
	private String stopDate;
	private String ids;
	/**
	 * Set by the query button, so the next cacheInBackground builds its request with
	 * getSelectTaskList.
	 */
	private boolean isselect = false;
	/**
	 * Picks the field a picked date fills: true means startDate, false means finishDate.
	 */
	private boolean isflag = false;
	private String finishedDate;

	/**
	 * True only while a picker opened here is pending, so the date event handler ignores dates
	 * picked elsewhere.
	 */
	private boolean pickerFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_task);
		// Registered before any request is sent, so the NetResult and date events can reach this
		// activity.
		EventBus.getDefault().register(this);
		// 查询页面初始化
		contentView = findViewById(R.id.screeningInfomations);
		relativeLayout = (LinearLayout) contentView
				.findViewById(R.id.screening_inf_relativeLayout);

		bundle = getIntent().getExtras();
		isselect = false;

		// Must run before getTaskListData, which needs taskListView.
		initView();
		BottomBarUtils.setBottomBarUtils(this, null, null, null);
		context = this;
		
		// As a tab, the filter panel and the dialogs belong to the host activities rather than to
		// this one.
		if ((bundle != null)
				&& "tab".equals(bundle
						.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			// 查询页面初始化
			contentView = getParent().getParent()
					.findViewById(R.id.screeningInfomations);
			relativeLayout = (LinearLayout) contentView
					.findViewById(R.id.screening_inf_relativeLayout);
			context = (Context)getParent();
		}
		getTaskListData();
		// Asynchronous; its answer arrives in onEventMainThread(NetResult).
		RequestMaintenanceManList();
	}

	/**
	 * 已完成任务清单
	 */
	public NetCommand getTaskList() {
		// Unfiltered query. A manager sees the organisation's tasks finished today (for example
		// "2024-05-01" in yyyy-MM-dd form); anyone else sees tasks whose executor is the current
		// user.
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("isComplete", "1");
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		if (ScoGlobal.isManageModel) {
			cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
			SimpleDateFormat  sDateFormat  =   new  SimpleDateFormat("yyyy-MM-dd"); 
			String date = sDateFormat.format(new Date());
			cmdMap.put("finishedDate", "" + date);
		} else {
			cmdMap.put("executor", ""+ ScoGlobal.userData.getUserId());
		}
		String json = GsonUtil.toJson(cmdMap);
		Log.d(TAG, "Here json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETWAITHANDLETASKLIST, "getTaskList", json);
		return netCommand;
	}

	/**
	 * 已完成任务清单
	 */
	public NetCommand getSelectTaskList() {
		// Builds the filtered query from the panel fields, which must already be bound by
		// showPopupWindow.
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("isComplete", "1");
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		cmdMap.put("taskName", ""+etName.getText().toString());
		if (ScoGlobal.isManageModel) {
			cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
			// A manager filters by maintainer only when the query button resolved a non-blank
			// UserId.
			if (StringUtils.isNotBlank(UserId)) {
				cmdMap.put("executor", ""+ UserId);
			}
		} else {
			cmdMap.put("executor", ""+ ScoGlobal.userData.getUserId());
		}
		if (StringUtils.isNotBlank(finishDate.getText().toString())) {
			cmdMap.put("createDate", ""+ finishDate.getText().toString());
		}
		if (StringUtils.isNotBlank(startDate.getText().toString())) {
			cmdMap.put("finishedDate", ""+ startDate.getText().toString());
		}
		
		// A manager who leaves both dates blank still gets only today's finished tasks, the same
		// as in getTaskList.
		if (StringUtils.isBlank(finishDate.getText().toString())
				&& StringUtils.isBlank(startDate.getText().toString())
				&& ScoGlobal.isManageModel) {
			SimpleDateFormat  sDateFormat  =   new  SimpleDateFormat("yyyy-MM-dd"); 
			String date = sDateFormat.format(new Date());
			cmdMap.put("finishedDate", ""+ date);
		}
		// Maps the three dropdown labels to auto, patrol and dispatch. Any other text sends no
		// type filter.
		if("自动任务".equals(messageType.getText().toString())){
			cmdMap.put("type", "auto");
		} else if("巡护任务".equals(messageType.getText().toString())) {
			cmdMap.put("type", "patrol");
		}else if("调度任务".equals(messageType.getText().toString())) {
			cmdMap.put("type", "dispatch");
		}

		String json = GsonUtil.toJson(cmdMap);
		// This method runs on the background thread of cacheInBackground, so the form is cleared
		// through myHandler, whose handleMessage runs on the main thread.
		myHandler.sendEmptyMessage(0);
		Log.d(TAG, "Here json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETWAITHANDLETASKLIST, "getTaskList", json);
		return netCommand;
	}

	/**
	 * Message 0 clears the filter form; other messages are ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				clearDatas();
			}
		};
	};

	// 获取维护人员信息
	public void RequestMaintenanceManList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(TAG, "======RequestMaintenanceManList=======json:"
				+ json.toString());
		NetCommand netCommand = new NetCommand(
				REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN,
				"getMaintenanceManList", json);
		apiService.execute(netCommand);
	}

	/**
	 * Maintainer names shown in the picker. MaintenanceList keeps them in the same order as lisM.
	 */
	List<String> maintItem = new ArrayList<String>();
	ArrayList<Organization> lis = null;
	/**
	 * Maintainers that the query button searches by exact name to find UserId.
	 */
	ArrayList<MaintenanceMan> lisM = null;
	/**
	 * Executor filter for managers: empty at start, null when no maintainer is chosen. isNotBlank
	 * treats both cases as "no filter".
	 */
	private String UserId = "";

	/**
	 * Several activities can post this event, so only the one naming this class opens the panel.
	 */
	public void onEventMainThread(TabQueryEntity tabQueryEntity) {
		if (tabQueryEntity.getActivityName().equals(FinishTaskAvtivty.class.getName())){
			relativeLayout.setVisibility(View.VISIBLE);
			showPopupWindow();
		}
	}

	/**
	 * 查询事件
	 */
	public void onClickSetting(View view) {
		relativeLayout.setVisibility(View.VISIBLE);
		showPopupWindow();
	}

	/**
	 * Offline, it loads local tasks and drops those already done. Online, it starts a fresh paged
	 * list from the first page with no filter.
	 */
	private void getTaskListData() {
		taskInfos.clear();
		if (ScoGlobal.isOFFLINEMode) {
			// 获取当前工程所有任务
			BaseDao baseDao = new BaseDao(this);
			// Limits local tasks to the current user and to stop dates later than the device's
			// local time.
			List<TaskInfo> allTask = baseDao.loadAllByWhere(new TaskInfo(),
					" executor='" + ScoGlobal.userData.getUserId() + "' and _id<>'XX' and stopDate>datetime('now', 'localtime')");
			taskInfos.addAll(allTask);
			// 获取任务完成情况
			OffLineResourceDao offLineResourceDao = new OffLineResourceDao(this);
			List<TaskInfo> completeTasks = offLineResourceDao
					.getTaskResourceComplete();
			// Copies progress counts onto each matching task. The match is removed so later scans
			// are shorter, and the loop must break at once, since a for-each that goes on after a
			// remove throws ConcurrentModificationException.
			for(TaskInfo taskInfo : allTask){
				for (TaskInfo completeTask : completeTasks) {
					if (taskInfo.get_id().equals(completeTask.get_id())) {
						taskInfo.setTotal(completeTask.getTotal());
						taskInfo.setComplete(completeTask.getComplete());
						completeTasks.remove(completeTask);
						break;
					}
				}
			}
			// 去掉已完成任务
			for (int i = taskInfos.size() - 1; i >= 0; i--) {
				TaskInfo info = taskInfos.get(i);
				if (StringUtils.isNotBlank(info.get_id())) {
					if (info.getTotal() == info.getComplete()) {
						taskInfos.remove(i);
					}
				}
			}
			showTaskInfos.clear();
			showTaskInfos.addAll(taskInfos);
			listAdapter = new ListAdapter(this, showTaskInfos);
			taskListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} else {
			// Online there is no local copy to refresh; a new PageAdpters triggers
			// cacheInBackground for page one.
			scList.clear();
			paging = new Paging(10, 0);
			taskListView.setAdapter(new PageAdpters());
		}
	};

	/**
	 * 初始化view
	 */
	private void initView() {
		findView(R.id.btn_return).setOnClickListener(onClickListener);
		findView(R.id.search_task).setOnClickListener(onClickListener);
		findView(R.id.btn_right).setOnClickListener(onClickListener);
		findView(R.id.btn_left).setOnClickListener(onClickListener);
		findView(R.id.ll_bottom).setVisibility(View.GONE);
		TextView title = (TextView) findView(R.id.title);
		findView(R.id.title_bar).setVisibility(View.GONE);
		title.setText(R.string.change_task);
		taskListView = (ListView) findView(R.id.task_list);
		searchKey = (EditText) findView(R.id.search_keywords);
		searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-blank key filters taskInfos by name substring. A blank key loads the list
				// again, as it is first loaded.
				String key = s.toString();
				if (StringUtils.isNotBlank(key)) {
					showTaskInfos.clear();
					for (TaskInfo taskInfo : taskInfos) {
						if (StringUtils.contains(taskInfo.getName(), key)) {
							showTaskInfos.add(taskInfo);
						}
					}
					listAdapter = new ListAdapter<TaskInfo>(FinishTaskAvtivty.this,
							showTaskInfos);
					taskListView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} else {
					// Online, this starts a new PageAdpters with isselect false and no stored
					// query, so clearing the box also drops any filter applied earlier.
					getTaskListData();
				}
			}
		});
		// listView的点击事件
		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v(TAG, "=====00====已完成任务列表====");
				// Position indexes showTaskInfos, which must list rows in the same order as the
				// adapter. appendCachedData keeps the two in step for paged lists.
				names = showTaskInfos.get(position).getName();
				stopDate = showTaskInfos.get(position).getStopDate();
				finishedDate = showTaskInfos.get(position).getFinishedDate();
				ids = showTaskInfos.get(position).get_id();
				Intent intent = new Intent();
				intent.putExtra("TaskInfos", showTaskInfos.get(position));
				// Dispatch tasks are tagged so the detail screen can tell them apart; every other
				// type is passed as other.
				if ("dispatch".equals(showTaskInfos.get(position).getType())) {
					intent.putExtra("other", "dispatch");
				} else {
					intent.putExtra("other", "other");
				}
				intent.putExtra(RequestConstant.TYPE_INTENT_KEY, "1");
				intent.setClass(FinishTaskAvtivty.this,
						FinishScheduleActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 点击响应
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_return:
				finish();
				break;

			case R.id.btn_left:
				finish();
				break;

			// Opens the cloud setup screen.
			case R.id.btn_right:
				startActivity(new Intent(FinishTaskAvtivty.this,
						CloudInitActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume as a tab, it binds the panel fields again from the host's layout and
		// rewires them, so the query and dismiss buttons act on the current views.
		if ((bundle != null)
				&& "tab".equals(bundle
						.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
			contentView = getParent().getParent()
					.findViewById(R.id.screeningInfomations);
			relativeLayout = (LinearLayout) contentView
					.findViewById(R.id.screening_inf_relativeLayout);
			showPopupWindow();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG, "4=====onKeyDown=======keyCode:" + keyCode);
		// While the panel is open, back only hides it and consumes the key. Otherwise the first,
		// non-repeated back press finishes the screen.
		if (relativeLayout.getVisibility() == View.VISIBLE
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(TAG, "=====onKeyDown=====VISIBLE==");
			relativeLayout.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showPopupWindow() {
		((TextView) contentView.findViewById(R.id.screening_message_name)).setText("任务名称：");
		etName = (AutoCompleteTextView) contentView
				.findViewById(R.id.message_name);
		finishDate = (AutoCompleteTextView) contentView
				.findViewById(R.id.message_vindicate);
		startDate = (AutoCompleteTextView) contentView
				.findViewById(R.id.message_Month);

		TextView date = (TextView) contentView
				.findViewById(R.id.screening_message_Month);

		messageType = (AutoCompleteTextView) contentView
				.findViewById(R.id.message_type);
		vindicate = (AutoCompleteTextView) contentView
				.findViewById(R.id.message_content);

		TextView dates = (TextView) contentView
				.findViewById(R.id.screening_message_content);
		TextView user = (TextView) contentView
				.findViewById(R.id.screening_message_vindicate);
		dates.setText("维护人：");
		user.setText("创建时间：");
		date.setText("完成时间：");
		query = (Button) contentView.findViewById(R.id.message_query);
		dismiss = (Button) contentView.findViewById(R.id.message_dismiss);

		// The date fields take no keyboard input, so only the picker callbacks set them.
		startDate.setFocusable(false);
		startDate.setInputType(android.text.InputType.TYPE_NULL);
		finishDate.setFocusable(false);
		finishDate.setInputType(android.text.InputType.TYPE_NULL);

		LinearLayout contentll = (LinearLayout) contentView
				.findViewById(R.id.linear_layout_content);
		LinearLayout contentvv = (LinearLayout) contentView
				.findViewById(R.id.screening_info_vindicate);
		LinearLayout end = (LinearLayout) contentView
				.findViewById(R.id.linear_layout_endDate);
		LinearLayout monthLL = (LinearLayout) contentView
				.findViewById(R.id.screening_info_Month);
		LinearLayout typeLL = (LinearLayout) contentView
				.findViewById(R.id.linear_layout_type);
		contentvv.setVisibility(View.VISIBLE);
		typeLL.setVisibility(View.VISIBLE);
		// The maintainer row appears only in manage mode, the only mode in which getSelectTaskList
		// sends an executor filter.
		if (ScoGlobal.isManageModel) {
			contentll.setVisibility(View.VISIBLE);
		} else {
			contentll.setVisibility(View.GONE);
		}
		end.setVisibility(View.GONE);
		monthLL.setVisibility(View.VISIBLE);

		// EditTextListener wires the date pickers and buttons. InitDateVindicate then refills
		// type, which clearDatas may have emptied.
		EditTextListener();
		InitDateVindicate();
	}

	public void InitDateVindicate() {
		// A new list on each call; clearDatas empties it, and this call refills it.
		type = new ArrayList<String>();
		type.add("自动任务");
		type.add("巡护任务");
		type.add("调度任务");
		
		messageType.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (type != null) {
					ArrayAdapter arrayAdapter = CommonUtils
							.getStringArrayAdapter(FinishTaskAvtivty.this, type);
					messageType.setAdapter(arrayAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (type != null) {
					messageType.showDropDown();
					ArrayAdapter arrayAdapter = CommonUtils
							.getStringArrayAdapter(FinishTaskAvtivty.this, type);
					messageType.setAdapter(arrayAdapter);
				}
			}
		});
		// Shows the dropdown on touch and returns false, so normal touch handling still runs.
		messageType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				messageType.setFocusable(true);
				messageType.showDropDown();
				if (type != null) {
					ArrayAdapter arrayAdapter = CommonUtils
							.getStringArrayAdapter(FinishTaskAvtivty.this, type);
					messageType.setAdapter(arrayAdapter);
				}
				return false;
			}
		});
		
		// Wired only if maintainers had already arrived when the panel opened. If the response is
		// still pending, the field gets no picker until showPopupWindow runs again.
		if (!maintenanceItems.isEmpty()) {
			MaintenanceList();
			vindicate.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Opens the picker on finger up. Returning true consumes every touch, so the
					// field never gets focus or a keyboard.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DialogEntity dialogEntity = new DialogEntity(context, maintItem);
						dialogEntity.setResultStr(vindicate.getText().toString());
						dialogEntity.setIsSearchKey(true);
						DialogUtils.createNewSelectedDialog(dialogEntity,
								new WheelView.OnWheelViewOkClickListener() {

									@Override
									public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
										// A negative index means nothing was picked, which empties
										// the field and so removes the maintainer filter.
										if(selectedIndex<0){
											vindicate.setText("");
										}else{
											vindicate.setText(selectValue);
										}
									}

								});
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Consumes one date per picker opened here, then clears pickerFlag so further date events are
	 * ignored.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		if(pickerFlag){
			Log.v(TAG, "===4=====dateTimePickerEntity:");
			if (isflag) {
				String date = dateTimePickerEntity.getDateStr();
				startDate.setText(date);
				Log.v(TAG, "===1======startDate:"
						+ startDate.getText().toString());
			} else if(!isflag){
				String date = dateTimePickerEntity.getDateStr();
				finishDate.setText(date);
				Log.v(TAG, "===2======finishDate:"
						+ finishDate.getText().toString());
			}
			
			pickerFlag = false;
		}
	}

	public void EditTextListener() {
		// The activity must sit two levels under a FragmentActivity. For a top-level activity
		// getParent() returns null and this cast chain throws.
		FragmentActivity fragmentActivity = (FragmentActivity)getParent().getParent();
		fragmentActivity.getSupportFragmentManager();
		
		startDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				startDate.setFocusable(true);
				// Opens a date-only picker that starts at today, and marks the result for
				// startDate.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isflag = true;
					pickerFlag = true;
					FragmentActivity fragmentActivity = (FragmentActivity)getParent().getParent();
					FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
					DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog.Builder(fragmentManager)
							.setInitialDate(new Date()).setShowType("date")
							.build();
					dateTimePickerDialog.show();
					Log.v(TAG, isflag
							+ ":isflag====1======startDate:"
							+ startDate.getText().toString());
				}
				return false;
			}
		});

		finishDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finishDate.setFocusable(true);
				// Same as the startDate picker, but isflag false sends the result to finishDate.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pickerFlag = true;
					isflag = false;
					FragmentActivity fragmentActivity = (FragmentActivity)getParent().getParent();
					FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
					DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog.Builder(fragmentManager)
							.setInitialDate(new Date()).setShowType("date")
							.build();
					dateTimePickerDialog.show();
					Log.v(TAG, isflag + ":isflag===1======finishDate:"
							+ finishDate.getText().toString());
				}
				return false;
			}
		});

		// Hides the panel, resolves the maintainer, and starts a new paged list whose first
		// request uses getSelectTaskList.
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				relativeLayout.setVisibility(View.GONE);
				isselect = true;
				if ((lisM != null)&& StringUtils.isNotBlank(vindicate.getText().toString())) {
					Log.v(TAG, UserId + ":UserId===1======vindicate:"
							+ vindicate.getText().toString());
					// Exact name match with no break, so if two maintainers share a name, the last
					// one's id wins.
					for (int i = 0; i < lisM.size(); i++) {
						Log.v(TAG, lisM.get(i).getUserName()
								+ ":name====1=====vindicate:"
								+ vindicate.getText().toString());
						if ((lisM.get(i).getUserName()).equals(vindicate
								.getText().toString())) {
							UserId = lisM.get(i).getUserId();
							Log.v(TAG, UserId + ":UserId=========vindicate:"
									+ vindicate.getText().toString());
						}
					}
				} else {
					// A blank field or an unloaded list means no executor filter.
					UserId = null;
				}
				scList.clear();
				paging = new Paging(10, 0);
				taskListView.setAdapter(new PageAdpters());
			}
		});

		// Hides the panel and empties every filter field.
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 取消
				relativeLayout.setVisibility(View.GONE);
				clearDatas();
			}
		});
	}

	/**
	 * 清空数据
	 */
	public void clearDatas() {
		// Requires showPopupWindow to have run, since type and the fields are null before it.
		type.clear();
		etName.setText("");
		startDate.setText("");
		finishDate.setText("");
		messageType.setText("");
		vindicate.setText("");
	}

	// 维护人信息
	public void MaintenanceList() {
		// Rebuilds lisM and maintItem in step, so maintItem[i] is lisM[i]'s name.
		Log.v(TAG, etName.getText().toString() + "------MaintenanceList----=");
		maintItem = new ArrayList<String>();
		lisM = new ArrayList<MaintenanceMan>();
		if (maintenanceItems != null) {
			for (MaintenanceMan myDatas : maintenanceItems) {
				lisM.add(myDatas);
				maintItem.add(myDatas.getUserName());
			}
		}
	}

	/**
	 * Substring match on user names, skipping null names. It replaces maintItem with the matches
	 * and returns it; an empty name matches everyone with a name.
	 */
	public List<String> SearchMaintenance(String name) {
		Log.v(TAG, "======SearchMaintenance====names:" + name);
		ArrayList<MaintenanceMan> aLists = new ArrayList<MaintenanceMan>();
		maintItem = new ArrayList<String>();
		if (lisM != null) {
			for (int i = 0; i < lisM.size(); i++) {
				MaintenanceMan bean = lisM.get(i);
				if ((bean.getUserName() != null)
						&& bean.getUserName().contains(name)) {
					aLists.add(bean);
					maintItem.add(bean.getUserName());
					Log.v(TAG, "==========name:" + bean.getUserName());
				}
			}
		}
		return maintItem;
	}

	/**
	 * Handles only the maintainer response when resultCode is not -1. An errno other than "0"
	 * shows errmsg in a toast; otherwise the data is parsed into maintenanceItems.
	 */
	public void onEventMainThread(NetResult result) {
		if ((result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN)
				&& (result.resultCode != -1)) {
			JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data,
					JsonResponse.class);
			if (!jsonResponse.getErrno().equals("0")) {
				Toast.makeText(
						FinishTaskAvtivty.this,
						getResources().getString(R.string.login_fail)
								+ "\n"
								+ jsonResponse.getErrmsg(),
						Toast.LENGTH_LONG).show();
			} else {
				Gson gson = new Gson();
				if (result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN) {
					Type type = new TypeToken<List<MaintenanceMan>>() {
					}.getType();
					maintenanceItems = gson.fromJson(jsonResponse
							.getData().toString(), type);
					Log.v(TAG, maintenanceItems.size()
							+ "=size=========maintenanceItems:"
							+ jsonResponse.getData().toString());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the register in onCreate, so no events reach a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * getView casts every element to TaskInfo, so T must be TaskInfo. getItem returns the
	 * position, not the row.
	 */
	class ListAdapter<T> extends BaseAdapter {
		protected LayoutInflater inflater;// 视图容器
		protected Context context;// 运行上下文
		List<T> showTaskList;

		public ListAdapter(Context context, List<T> showTaskList) {
			this.context = context;
			this.showTaskList = showTaskList;
		}

		@Override
		public int getCount() {
			return showTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResourceItem listItem = new ResourceItem();
			// Inflates once per new row and keeps the views in the tag. Every branch below sets
			// visibility both ways because a recycled row keeps the last row's state.
			if (convertView == null) {
				inflater = LayoutInflater.from(FinishTaskAvtivty.this);
				convertView = inflater.inflate(R.layout.list_item_resourcelist, null);
				listItem.resourceTitle = (TextView) convertView.findViewById(R.id.resource_title_line);
				listItem.resourceType = (TextView) convertView.findViewById(R.id.resource_type_line);
				listItem.resourceState = (TextView) convertView.findViewById(R.id.tv_third);
				listItem.resourceTypeName = (TextView) convertView.findViewById(R.id.resource_title_type);
				
				listItem.resourceUserName = (TextView) convertView.findViewById(R.id.resource_userName);
				listItem.resourceCreateName = (TextView) convertView.findViewById(R.id.resource_create_userName);
				listItem.resourceCreateDate = (TextView) convertView.findViewById(R.id.resource_createDate);
				listItem.resourceFinishdDate = (TextView) convertView.findViewById(R.id.resource_finishdDate);
				listItem.resourceStartDate = (TextView) convertView.findViewById(R.id.resource_startDate);
				listItem.resourceEnddDate = (TextView) convertView.findViewById(R.id.resource_endDate);
				
				listItem.resourceTimeOut = (TextView) convertView.findViewById(R.id.resource_title_TimeOut);
				convertView.setTag(listItem);
			} else {
				listItem = (ResourceItem) convertView.getTag();
			}
			// 设置控件的数据
				TaskInfo taskInfo = (TaskInfo) showTaskList.get(position);
				if(StringUtils.isEmpty(taskInfo.getTaskName())){
					listItem.resourceTypeName.setVisibility(View.GONE);
				} else {
					listItem.resourceTypeName.setVisibility(View.VISIBLE);
				}
				if(StringUtils.isNotBlank(taskInfo.getStartDate())){
					listItem.resourceStartDate.setVisibility(View.VISIBLE);
					listItem.resourceStartDate.setText("开始时间："+taskInfo.getStartDate());
				} else {
					listItem.resourceStartDate.setVisibility(View.GONE);
				}
				if(StringUtils.isNotBlank(taskInfo.getStopDate())){
					listItem.resourceEnddDate.setVisibility(View.VISIBLE);
					listItem.resourceEnddDate.setText("结束时间："+taskInfo.getStopDate());
				} else {
					listItem.resourceEnddDate.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotBlank(taskInfo.getName())){
					listItem.resourceTitle.setVisibility(View.VISIBLE);
					listItem.resourceTitle.setText(taskInfo.getName());
				} else {
					listItem.resourceTitle.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotBlank(taskInfo.getTaskName())){
					listItem.resourceTypeName.setVisibility(View.VISIBLE);
					listItem.resourceTypeName.setText(taskInfo.getTaskName());
				} else {
					listItem.resourceTypeName.setVisibility(View.GONE);
				}
				// 任务执行人
				if (ScoGlobal.isManageModel && StringUtils.isNotBlank(taskInfo.getExecutor())){
					listItem.resourceUserName.setVisibility(View.VISIBLE);
					listItem.resourceUserName.setText("维护人："+taskInfo.getExecutorName());
				} else {
					listItem.resourceUserName.setVisibility(View.GONE);
				}
				
				// 任务创建人
				if (StringUtils.isNotBlank(taskInfo.getCreater())){
					listItem.resourceCreateName.setVisibility(View.VISIBLE);
					listItem.resourceCreateName.setText("创建人："+taskInfo.getCreaterName());
				} else {
					listItem.resourceCreateName.setVisibility(View.GONE);
				}
				
				// 任务创建时间
				if(StringUtils.isNotBlank(taskInfo.getCreateDate())){
					listItem.resourceCreateDate.setVisibility(View.VISIBLE);
					listItem.resourceCreateDate.setText("创建时间："+taskInfo.getCreateDate());
				} else {
					listItem.resourceCreateDate.setVisibility(View.GONE);
				}
				
				// 任务完成时间
				if(StringUtils.isNotBlank(taskInfo.getFinishedDate())){
					listItem.resourceFinishdDate.setVisibility(View.VISIBLE);
					listItem.resourceFinishdDate.setText("完成时间："+taskInfo.getFinishedDate());
				} else {
					listItem.resourceFinishdDate.setVisibility(View.GONE);
				}
				
				// The date range and progress lines are hidden in this list.
				listItem.resourceType.setVisibility(View.GONE);
				listItem.resourceState.setVisibility(View.GONE);
				
				Log.v(TAG, "=========name:"+ taskInfo.getName());
				// A task finished after its stop time is marked as timed out. For example, a
				// finish one second past the stop time gives 1000 ms. If either date is missing or
				// fails to parse, result stays 0 and the marker is hidden.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long result = 0;
				try {
					if(StringUtils.isNotBlank(taskInfo.getFinishedDate()) && StringUtils.isNotBlank(taskInfo.getStopDate())){
						result = simpleDateFormat.parse(taskInfo.getFinishedDate()).getTime() - simpleDateFormat.parse(taskInfo.getStopDate()).getTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(result > 0) {
					listItem.resourceTimeOut.setVisibility(View.VISIBLE);
					listItem.resourceTimeOut.setText("已超时");
				} else {
					listItem.resourceTimeOut.setVisibility(View.GONE);
				}
			return convertView;
		}

		/**
		 * Writes the date range and progress, e.g. 3 of 4 gives "3/4" plus "75.00%". The
		 * percentage is skipped when total is 0, which avoids dividing by zero; rows without an id
		 * get empty text.
		 */
		public void setSchedulingItem(ResourceItem listItem, TaskInfo item) {
			if (StringUtils.isNotBlank(item.get_id())) {
				listItem.resourceType.setText(item.getStartDate() + "到"
						+ item.getStopDate());
				DecimalFormat df = new DecimalFormat("#0.00");
				String completeStr = "完成进度:" + item.getComplete() + "/" + item.getTotal();
				if (item.getTotal() > 0) {
					completeStr += "  约"+ df.format(item.getComplete() * 100.0 / item.getTotal()) + "%";
				}
				listItem.resourceState.setText(completeStr);
			} else {
				listItem.resourceType.setText("");
				listItem.resourceState.setText("");
			}
		}

		/**
		 * Same text as setSchedulingItem, for the same two views.
		 */
		public void setListItem(ResourceItem listItem, TaskInfo item) {
			if (StringUtils.isNotBlank(item.get_id())) {
				listItem.resourceType.setText(item.getStartDate() + "到"
						+ item.getStopDate());
				DecimalFormat df = new DecimalFormat("#0.00");
				String completeStr = "完成进度:" + item.getComplete() + "/" + item.getTotal();
				if (item.getTotal() > 0) {
					completeStr += "  约"+ df.format(item.getComplete() * 100.0 / item.getTotal()) + "%";
				}
				listItem.resourceState.setText(completeStr);
			} else {
				listItem.resourceType.setText("");
				listItem.resourceState.setText("");
			}
		}
	}

	// 适配器数据
	class PageAdpters extends EndlessAdapter {
		/**
		 * Holds the page fetched by cacheInBackground on its background thread until
		 * appendCachedData copies it into scList.
		 */
		List<TaskInfo> worksheetList = new ArrayList<TaskInfo>();
		Type type = new TypeToken<List<TaskInfo>>() {
		}.getType();
		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();
		// The filter of this list's first page. getSelectTaskList empties the filter form once it
		// has read it, so later pages send this again with their own page number.
		JsonObject selectQuery;

		public PageAdpters() {
			// Wraps a ListAdapter over scList; data_loading is the layout given for the row shown
			// while a page loads.
			super(FinishTaskAvtivty.this, new ListAdapter<TaskInfo>(FinishTaskAvtivty.this, scList),
					R.layout.data_loading);
		}

		@Override
		protected boolean cacheInBackground() {
			// The page number is advanced before each request, including the first.
			paging.nextPage();
			JsonPageResponse command = null;

			try {
				Response respEntity;
				if (isselect) {
					NetCommand selectCommand = getSelectTaskList();
					selectQuery = GsonUtil.fromJson(selectCommand.msg, JsonObject.class);
					respEntity = apiService.exectueSynchronization(selectCommand);
					// The flag is cleared after the first filtered page, so a list started later
					// uses getTaskList. Later pages of this list send selectQuery again.
					isselect = false;
				} else if (selectQuery != null) {
					selectQuery.addProperty("pageNumber", paging.getPageNumber());
					respEntity = apiService.exectueSynchronization(new NetCommand(REQUESTCODE_GETWAITHANDLETASKLIST, "getTaskList", selectQuery.toString()));
				} else {
					respEntity = apiService.exectueSynchronization(getTaskList());
				}
				// Only HTTP 200 is parsed; any other status closes the body and shows an error
				// toast.
				if (respEntity.code() == 200) {
					String respEntityContent = respEntity.body().string();
					Log.i(TAG, "==========respEntity：" + respEntityContent);
					if (respEntityContent != null) {
						command = GsonUtil.fromJson(respEntityContent, types);
						List<TaskInfo> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
						String data = command.getData().toString();
						if (StringUtils.isBlank(data)) {
							return false;
						}
						// The server total is stored only while paging's total is below zero, so
						// each new paging takes it from its first answer.
						int total = paging.getTotal();
						if (total < 0) {
							paging.setTotal(command.getTotal());
						}
						// worksheetList keeps the latest page until appendCachedData moves it into
						// scList.
						worksheetList.clear();
						worksheetList.addAll(geoItems);
					} else {
						FinishTaskAvtivty.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										FinishTaskAvtivty.this,
										getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					respEntity.body().close();
					FinishTaskAvtivty.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									FinishTaskAvtivty.this,
									getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "IOException=" + e, e);
			}
			// scList does not yet hold this page, so it is counted separately. With a total of 25
			// and pages of 10: 10<25 and 20<25 keep loading, and 25<25 stops. A failed request
			// leaves command null and stops.
			int count = scList.size() + worksheetList.size();
			// 请求失败时没有分页信息，不再加载
			return command != null && (count < command.getTotal());
		}

		@Override
		protected void appendCachedData() {
			// showTaskInfos is rebuilt to mirror scList. Item clicks index showTaskInfos, so this
			// keeps them on the row shown. taskInfos, which the search box filters, gets every
			// loaded row too.
			showTaskInfos.clear();
			taskInfos.clear();
			scList.addAll(worksheetList);
			worksheetList.clear();
			showTaskInfos.addAll(scList);
			taskInfos.addAll(scList);
		}
	}
}
