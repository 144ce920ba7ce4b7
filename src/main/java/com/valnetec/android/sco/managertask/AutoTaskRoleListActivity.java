/*
 * Shows the server's automatic task plan rules in a list, lets the user filter them through a
 * screening panel, and runs batch enable, disable or delete on checked rows. Filter pickers store
 * each choice in queryMap, keyed by the filter view's id. httpPost turns queryMap into a command
 * for ApiService. Replies come back as NetResult events on EventBus, and onEventMainThread
 * replaces autoPlanRules and refreshes ListAdapter. TabQueryEntity events switch on checkbox mode,
 * checked ids gather in selectIds, and batchAutoPlan sends them and then reloads the list. The
 * screening panel is looked up in the grandparent activity, so this screen must be hosted two
 * levels deep.
 */
package com.valnetec.android.sco.managertask;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.AutoPlanRule;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceCycle;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AutoTaskRoleListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag; it also identifies this screen, since TabQueryEntity events are matched against
	 * this class name.
	 */
	public static final String TAG = AutoTaskRoleListActivity.class.getName();
	//自动任务计划查询
	public static final int REQUESTCODE_GETAUTOPLANRULELIST = 640;
	// 批量操作自动任务计划请求
	public static final int REQUESTCODE_BATCHAUTOPLANRULE = 643;
	/**
	 * Holds the rows the adapter shows. A query result assigns a new list to this field, which
	 * works because the adapter reads the field on every call.
	 */
	private List<AutoPlanRule> autoPlanRules = new ArrayList<>();
	private ApiService apiService = new ApiService();
	private ListView listView;
	private ListAdapter adapter;
	private Dialog processDialog;
	/**
	 * Edit-mode flag. initItemView reads it on every bind to show or hide each row's checkbox.
	 */
	private boolean isShowCheckBox = false;
	private Button delteBtn;
	private Button disabledBtn;
	private Button abledBtn;
	private Button cancelBtn;
	/**
	 * Ids of checked rules, added and removed by the row checkbox listeners. batchAutoPlan
	 * consumes it, and it is cleared on cancel or after a successful batch.
	 */
	private List<String> selectIds = new ArrayList<>();
	private LinearLayout llButton;

	private LinearLayout relativeLayout;
	private AutoCompleteTextView name;
	private AutoCompleteTextView cycle;
	private AutoCompleteTextView maintenanceRole;
	private AutoCompleteTextView behaviorName;
	private AutoCompleteTextView resourceType;
	private AutoCompleteTextView status;
	private AutoCompleteTextView startDate;
	private AutoCompleteTextView endDate;
	private AutoCompleteTextView createDate;
	private Button btnQuery;
	private Button btnQueryCancel;
	private View contentView;
	/**
	 * View id of the date field whose picker is open. The DateTimePickerEntity handler writes its
	 * result to this field.
	 */
	private int selectDateId = 0;
	private BaseDao baseDao;

	/**
	 * Active filters keyed by filter view id. A value is a status int, a local cycle id, a role
	 * string, a resource type id, a behavior name, or a "start,end" date pair. A missing key means
	 * that filter is off.
	 */
	private Map<Integer, Object> queryMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_auto_task_role_list);
		// Registration must come before httpPost so the reply event can reach this activity.
		EventBus.getDefault().register(this);
		baseDao = new BaseDao(this);
		initView();
		// queryMap is still empty here, so the first load sends only the ids, plus the name text
		// if the field already holds any.
		httpPost();
	}

	/**
	 * Builds the query from the current filters. companyId and userId are always sent and the
	 * other keys only when their filter is set. The result arrives later as a NetResult with
	 * REQUESTCODE_GETAUTOPLANRULELIST.
	 */
	private void httpPost() {
		// The dialog is dismissed in onEventMainThread when the reply or failure arrives. Each
		// request replaces this reference.
		processDialog = Loading.CreateLoadingDialog(getParent(),
				getString(R.string.loading));
		processDialog.show();
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("companyId", ScoGlobal.userData.getCompanyId());
		cmd.put("userId", ScoGlobal.userData.getUserId());

		if (StringUtils.isNotBlank(getText(name))) {
			cmd.put("name", getText(name));
		}
		// The cycle filter stores only a local cycle id. The matching record is loaded from the
		// local database so that its cycleType and cycleValue are sent instead of the id.
		if (queryMap.containsKey(cycle.getId())) {
			MaintenanceCycle maintenanceCycle = new MaintenanceCycle();
			maintenanceCycle.set_id(queryMap.get(cycle.getId()) + "");
			maintenanceCycle = baseDao.loadByPrimaryKey(maintenanceCycle);

			cmd.put("cycleType", maintenanceCycle.getCycleType());
			cmd.put("cycleValue", maintenanceCycle.getCycleValue());
		}
		
		if (queryMap.containsKey(maintenanceRole.getId())) {
			cmd.put("maintenanceRole", queryMap.get(maintenanceRole.getId()));
		}

		if (queryMap.containsKey(behaviorName.getId())) {
			cmd.put("behaviorName", queryMap.get(behaviorName.getId()));
		}

		// The filter value is sent under the key "resourceTypes", not the view's name.
		if (queryMap.containsKey(resourceType.getId())) {
			cmd.put("resourceTypes", queryMap.get(resourceType.getId()));
		}

		if (queryMap.containsKey(status.getId())) {
			cmd.put("status", queryMap.get(status.getId()));
		}

		// Date filters hold "yyyy-MM-dd,yyyy-MM-dd" pairs written by the date picker handler.
		if (queryMap.containsKey(startDate.getId())) {
			cmd.put("startDate", queryMap.get(startDate.getId()));
		}

		if (queryMap.containsKey(endDate.getId())) {
			cmd.put("endDate", queryMap.get(endDate.getId()));
		}

		if (queryMap.containsKey(createDate.getId())) {
			cmd.put("createDate", queryMap.get(createDate.getId()));
		}

		NetCommand netCommand = new NetCommand(REQUESTCODE_GETAUTOPLANRULELIST,
				"getAutoPlanRuleList", GsonUtil.toJson(cmd));
		apiService.execute(netCommand,60000L);
	}

	/**
	 * optType comes from onClick: 1 for enable, 2 for disable and 3 for delete. With nothing
	 * selected the method does nothing and shows no dialog.
	 */
	private void batchAutoPlan(int optType) {
		if (!selectIds.isEmpty()) {
			processDialog = Loading.CreateLoadingDialog(getParent(),
					getString(R.string.loading));
			processDialog.show();
			Map<String, Object> cmd = new HashMap<>();
			cmd.put("userId", ScoGlobal.userData.getUserId());
			cmd.put("companyId", ScoGlobal.userData.getCompanyId());
			// The ids are joined with commas and the trailing comma is cut off. For example, ids
			// [a, b] give "a,b," and then "a,b". The non-empty guard keeps the cut valid.
			String ids = "";
			for (String id : selectIds) {
				ids += id + ",";
			}

			cmd.put("_id", ids.substring(0, ids.length() - 1));
			cmd.put("optType", optType);

			NetCommand netCommand = new NetCommand(REQUESTCODE_BATCHAUTOPLANRULE,
					"batchAutoPlanRule", GsonUtil.toJson(cmd));
			apiService.execute(netCommand,60000L);
		}
	}

	/**
	 * Handles only this screen's two request codes and ignores other codes on the shared bus.
	 */
	public void onEventMainThread(NetResult result) {
		Log.v(TAG, "=========requestCode:" + result.requestCode);
		if (result.requestCode == REQUESTCODE_GETAUTOPLANRULELIST || result.requestCode == REQUESTCODE_BATCHAUTOPLANRULE) {
			// Closes whichever loading dialog the query or batch request opened.
			processDialog.dismiss();
			// A resultCode of -1 means the request failed at the network level, and no response
			// body is parsed.
			if (result.resultCode == -1) {
				Toast.makeText(getParent(),
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				JsonResponse jsonResponse = GsonUtil.fromJson((String) result
						.data, JsonResponse.class);
				// An errno of "0" means success. Any other value shows errmsg beneath a generic
				// failure label.
				if (!jsonResponse.getErrno().equals("0")) {
					Toast.makeText(
							getParent(),
							getResources().getString(R.string.login_fail) + "\n"
									+ jsonResponse.getErrmsg(),
							Toast.LENGTH_LONG).show();
				} else {
					Gson gson = new Gson();
					if (result.requestCode == REQUESTCODE_GETAUTOPLANRULELIST) {
						Type type = new TypeToken<List<AutoPlanRule>>() {
						}.getType();
						autoPlanRules.clear();
						// The list is re-parsed from the data element as a List of AutoPlanRule,
						// and it replaces the field before the adapter is told to redraw.
						autoPlanRules = gson.fromJson(
								jsonResponse.getData().toString(), type);
						adapter.notifyDataSetChanged();
					}else if (result.requestCode == REQUESTCODE_BATCHAUTOPLANRULE) {
						// After a successful batch the selection is dropped and the list is
						// reloaded with the current filters. Edit mode stays as it was.
						selectIds.clear();
						httpPost();
					}
				}
			}
		}
	}

	/**
	 * Commands from the host tab bar, filtered by target activity name. "edit" enters checkbox
	 * mode, and any other opt type opens the screening panel.
	 */
	public void onEventMainThread(TabQueryEntity tabQueryEntity) {
		if (tabQueryEntity.getActivityName().equals(
				AutoTaskRoleListActivity.class.getName())) {
			if (tabQueryEntity.getOptType().equals("edit")) {
				llButton.setVisibility(View.VISIBLE);
				isShowCheckBox = true;
				adapter.notifyDataSetChanged();
			} else {
				showPopWindow();
			}
		}
	}

    /**
     * Result of the range picker. A blank end date clears that filter. Otherwise the field shows
     * start 至 end and queryMap stores "start,end", which showDateTimeDialog later parses back.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity){
		String showStr;
		if(StringUtils.isBlank(dateTimePickerEntity.getEndDateStr())){
			((AutoCompleteTextView)contentView.findViewById(selectDateId)).setText("");
			queryMap.remove(selectDateId);
		}else{
			showStr = dateTimePickerEntity.getDateStr() + "至" + dateTimePickerEntity.getEndDateStr();
			((AutoCompleteTextView)contentView.findViewById(selectDateId)).setText(showStr);
			queryMap.put(selectDateId, dateTimePickerEntity.getDateStr()
					+ ","
					+ dateTimePickerEntity.getEndDateStr());
			Log.i("SampleActivity", "onEventMainThread-DateTimePickerEntity:" + showStr);
		}


	}


	private void showPopWindow() {
		relativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Filter widgets come from contentView in the grandparent's layout. The list and action
	 * buttons come from this activity's own layout through findView.
	 */
	private void initView() {
		contentView=getParent().getParent().findViewById(R.id.pop_window_auto_plan_rule_info);
		relativeLayout = (LinearLayout)contentView.findViewById(R.id.screening_relativeLayout);
		name = (AutoCompleteTextView)contentView.findViewById(R.id.tv_name);
		cycle = (AutoCompleteTextView)contentView.findViewById(R.id.tv_cycle);
		maintenanceRole = (AutoCompleteTextView)contentView.findViewById(R.id.tv_maintenanceRole);
		behaviorName = (AutoCompleteTextView)contentView.findViewById(R.id.tv_behaviorName);
		resourceType = (AutoCompleteTextView)contentView.findViewById(R.id.tv_resourcetypes);
		status = (AutoCompleteTextView)contentView.findViewById(R.id.tv_status);
		startDate = (AutoCompleteTextView)contentView.findViewById(R.id.tv_startDate);
		endDate = (AutoCompleteTextView)contentView.findViewById(R.id.tv_endDate);
		createDate = (AutoCompleteTextView)contentView.findViewById(R.id.tv_createDate);

		// Picker fields are made non-focusable so a tap reaches the click listener, which opens a
		// picker instead of the keyboard. The name field stays editable as free text.
		cycle.setFocusable(false);
		maintenanceRole.setFocusable(false);
		behaviorName.setFocusable(false);
		resourceType.setFocusable(false);
		status.setFocusable(false);
		startDate.setFocusable(false);
		endDate.setFocusable(false);
		createDate.setFocusable(false);

		cycle.setOnClickListener(onClickListener);
		maintenanceRole.setOnClickListener(onClickListener);
		behaviorName.setOnClickListener(onClickListener);
		resourceType.setOnClickListener(onClickListener);
		status.setOnClickListener(onClickListener);
		startDate.setOnClickListener(onClickListener);
		endDate.setOnClickListener(onClickListener);
		createDate.setOnClickListener(onClickListener);

		btnQuery = (Button)contentView.findViewById(R.id.btn_query);
		btnQueryCancel= (Button)contentView.findViewById(R.id.btn_query_cancel);
		btnQuery.setOnClickListener(this);
		btnQueryCancel.setOnClickListener(this);

		listView = (ListView) findView(R.id.lv);
		delteBtn = (Button) findView(R.id.btn_delete);
		disabledBtn = (Button) findView(R.id.btn_disabled);
		cancelBtn = (Button) findView(R.id.btn_cancel);
		llButton = (LinearLayout) findView(R.id.ll_button);
		abledBtn = (Button) findView(R.id.btn_abled);

		delteBtn.setOnClickListener(this);
		disabledBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		abledBtn.setOnClickListener(this);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Builds parallel keys and values lists for the tapped filter. The wheel shows values, and the
	 * chosen index picks the matching entry in keys, which becomes the queryMap value.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			final List<Object> keys = new ArrayList<>();
			final List<String> values = new ArrayList<>();

			switch (v.getId()) {
				case R.id.tv_status:
					Log.i(TAG, "tv_status");
					// Status keys 0 and 1 pair with the two labels in this order.
					keys.add(0);
					values.add("禁用");
					keys.add(1);
					values.add("启用");
					break;
				case R.id.tv_cycle:
					Log.i(TAG, "tv_cycle");
					List<MaintenanceCycle> cycles = baseDao.loadAllByWhere(new MaintenanceCycle(), "");
					Log.i(TAG, "tv_cycle:" + GsonUtil.toJson(cycles));
					for (MaintenanceCycle maintenanceCycle : cycles) {
						keys.add(maintenanceCycle.get_id());
						values.add(maintenanceCycle.getName());
					}
					break;
				case R.id.tv_maintenanceRole:
					Log.i(TAG, "tv_maintenanceRole");
					keys.add("company_user");
					values.add("企业维护人员");

					keys.add("company_manager");
					values.add("企业管理人员");
					break;
				case R.id.tv_behaviorName:
					Log.i(TAG, "tv_behaviorName");
					BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(AutoTaskRoleListActivity.this);
					List<BehaviorConfig> behaviors = behaviorConfigDao.getMaintenacneBehavior();
					Log.i(TAG, "tv_behaviorName:");
					for (BehaviorConfig behaviorConfig : behaviors) {
						// Repeated behavior names are skipped, so each key appears once and equals
						// its label.
						if (!keys.contains(behaviorConfig.getBehaviorName())) {
							keys.add(behaviorConfig.getBehaviorName());
							values.add(behaviorConfig.getBehaviorName());
						}
					}
					break;
				case R.id.tv_resourcetypes:
					Log.i(TAG, "tv_resourcetypes");
					ResourceTypeDao resourceTypeDao = new ResourceTypeDao(AutoTaskRoleListActivity.this);
					Map<String, ResourceType> resourceTypeMap = resourceTypeDao.loadAllToMap();
					// Entries follow the map's iteration order, and each key is the type's _id.
					for (String id : resourceTypeMap.keySet()) {
						keys.add(resourceTypeMap.get(id).get_id());
						values.add(resourceTypeMap.get(id).getName());
					}
					break;
				// The three date fields open the range picker and return before the selection
				// dialog is built.
				case R.id.tv_createDate:
				case R.id.tv_startDate:
				case R.id.tv_endDate:
					showDateTimeDialog(v.getId());
					return;
				default:
					break;
			}

			DialogEntity dialogEntity = new DialogEntity(getParent(), values);
			DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
				@Override
				public void onClick(View view, int itemIndex, String itemValue, List<Integer> integers, List<String> strings) {
					// A negative index clears the field and removes the filter.
					if (itemIndex < 0) {
						((AutoCompleteTextView) v).setText("");
						queryMap.remove(v.getId());
					} else {
						((AutoCompleteTextView) v).setText(itemValue);
						queryMap.put(v.getId(), keys.get(itemIndex));
					}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			batchAutoPlan(3);
			break;
		case R.id.btn_disabled:
			batchAutoPlan(2);
			break;
		case R.id.btn_abled:
			batchAutoPlan(1);
			break;
		// Leaving edit mode discards the selection and hides the checkboxes on redraw.
		case R.id.btn_cancel:
			selectIds.clear();
			llButton.setVisibility(View.GONE);
			isShowCheckBox = false;
			adapter.notifyDataSetChanged();
			break;
			// Hides the panel and reloads the list with the filters now in queryMap.
			case R.id.btn_query:
				relativeLayout.setVisibility(View.GONE);
				httpPost();
                break;
			case R.id.btn_query_cancel:
				relativeLayout.setVisibility(View.GONE);
				break;
		default:
			break;
		}
	}

	/**
	 * Remembers which field opened the picker and pre-fills it from that field's stored
	 * "start,end" pair, or with today for both dates. If parsing fails, the dates not yet parsed
	 * keep today's value.
	 */
	private void showDateTimeDialog(int id){
		selectDateId = id;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date startDate = new Date();
		Date endDate = new Date();
		if(queryMap.containsKey(id)){
			String dateStr = queryMap.get(id).toString();
			String[] dateStrs = dateStr.split(",");
			try {
				startDate = simpleDateFormat.parse(dateStrs[0]);
				endDate = simpleDateFormat.parse(dateStrs[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		// The grandparent must be a FragmentActivity, or this cast throws ClassCastException.
		FragmentActivity fragmentActivity = (FragmentActivity) getParent().getParent();
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		new DateTimePickerDialog.Builder(fragmentManager)
				.setInitialDate(startDate)
				.setEndDate(endDate)
				.setShowType("date_between")
				.build()
				.show();
	}

	@Override
	public void finish() {
		// Stops event delivery once the screen is closing. onDestroy unregisters as well.
		EventBus.getDefault().unregister(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Adapter over the outer autoPlanRules list. It reads isShowCheckBox and selectIds from the
	 * activity on every bind.
	 */
	class ListAdapter extends BaseAdapter {
		protected LayoutInflater inflater;

		@Override
		public int getCount() {
			return autoPlanRules.size();
		}

		@Override
		public Object getItem(int position) {
			return autoPlanRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is filled only when a row is inflated. Recycled rows reuse the holder
			// stored in the view's tag.
			Item item = new Item();
			if (null == convertView) {
				inflater = LayoutInflater.from(AutoTaskRoleListActivity.this);
				convertView = inflater.inflate(
						R.layout.list_item_auto_task_role_list, null);
				item.name = (TextView) convertView.findViewById(R.id.tv_name);
				item.cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
				item.maintenanceRole = (TextView) convertView
						.findViewById(R.id.tv_maintenanceRole);
				item.behaviorName = (TextView) convertView
						.findViewById(R.id.tv_behaviorName);
				item.resourceTypes = (TextView) convertView
						.findViewById(R.id.tv_resourcetypes);
				item.stateDate = (TextView) convertView
						.findViewById(R.id.tv_startdate);
				item.endDate = (TextView) convertView
						.findViewById(R.id.tv_enddate);
				item.createUserName = (TextView) convertView
						.findViewById(R.id.tv_createusername);
				item.createDate = (TextView) convertView
						.findViewById(R.id.tv_createDate);
				item.status = (TextView) convertView
						.findViewById(R.id.tv_status);
				item.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(item);
			}
			Item holder = (Item) convertView.getTag();
			initItemView(holder, autoPlanRules.get(position));
			return convertView;
		}

		private void initItemView(Item item, final AutoPlanRule autoPlanRule) {
			item.name.setText(autoPlanRule.getName());
			item.cycle.setText(autoPlanRule.getCycle());
			item.maintenanceRole
					.setText(getMaintenanceTypeName(autoPlanRule
							.getMaintenanceRole()));
			item.behaviorName.setText(autoPlanRule.getBehaviorName());
			item.resourceTypes.setText(getResourceTypeName(autoPlanRule.getResourceTypes()));
			item.stateDate.setText(autoPlanRule.getStartDate());
			item.endDate.setText(autoPlanRule.getEndDate());
			item.createUserName.setText(autoPlanRule.getCreateUserName());
			item.createDate.setText(autoPlanRule.getCreateDate());
			// The old listener is removed before setChecked. Otherwise a recycled row's listener
			// would add or remove the previous rule's id.
			item.cb.setOnCheckedChangeListener(null);
			// Checked state is rebuilt from selectIds, so a selection survives scrolling and
			// recycling.
			item.cb.setChecked(selectIds.contains(autoPlanRule.get_id()));
			// 状态 1 为启用，其余为禁用
			if (1 == autoPlanRule.getStatus()) {
				item.status.setText("启用");
				item.status.setTextColor(getResources().getColor(
						R.color.icon_green));
			} else {
				item.status.setText("禁用");
				item.status.setTextColor(getResources().getColor(
						R.color.icon_red));
			}

			// Visibility follows edit mode on each bind, so notifyDataSetChanged applies a mode
			// change to every row.
			if (isShowCheckBox) {
				item.cb.setVisibility(View.VISIBLE);
			} else {
				item.cb.setVisibility(View.GONE);
			}

			item.cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								selectIds.add(autoPlanRule.get_id());
							} else {
								selectIds.remove(autoPlanRule.get_id());
							}
						}
					});
		}

		/**
		 * 获取资源类型名称
		 */
		private String getResourceTypeName(String resourceTypes) {
			// Maps comma-separated type ids to names through the local table, skipping unknown
			// ids. For example, "a,b,x" with only a and b known gives "NameA,NameB". The whole
			// table is loaded on each call.
			String typeName = "";
			if (StringUtils.isBlank(resourceTypes))
				return typeName;
			ResourceTypeDao resourceTypeDao = new ResourceTypeDao(
					AutoTaskRoleListActivity.this);
			Map<String, ResourceType> resourceMap = resourceTypeDao
					.loadAllToMap();

			if (resourceMap.isEmpty())
				return typeName;

			String[] ids = resourceTypes.split(",");
			for (String id : ids) {
				if (resourceMap.containsKey(id))
					typeName = typeName + resourceMap.get(id).getName() + ",";
			}
			if (typeName.isEmpty())
				return typeName;
			return typeName.substring(0, typeName.length() - 1);
		}

		/**
		 * 获取维护角色类别
		 */
		private String getMaintenanceTypeName(String maintenanceRole) {
			// Unknown role codes give an empty string.
			String name = "";
			if (StringUtils.isBlank(maintenanceRole))
				return name;
			switch (maintenanceRole) {
			case "company_user":
				name = "企业维护人员";
				break;
			case "company_manager":
				name = "企业管理人员";
				break;
			}
			return name;
		}

		/**
		 * 获取维护周期
		 */
		private String getCycleName(String cycle) {
			// Looks up a cycle by id in the local database. A blank id or a missing record gives
			// an empty string.
			String cycleName = "";
			if (StringUtils.isBlank(cycle))
				return cycleName;
			MaintenanceCycle maintenanceCycle = new MaintenanceCycle();
			maintenanceCycle.set_id(cycle);
			maintenanceCycle = baseDao.loadByPrimaryKey(maintenanceCycle);
			if (null != maintenanceCycle) {
				cycleName = maintenanceCycle.getName();
			}
			return cycleName;
		}

		/**
		 * View holder for one list row, stored in the row view's tag.
		 */
		class Item {
			TextView name;
			TextView cycle;
			TextView maintenanceRole;
			TextView behaviorName;
			TextView resourceTypes;
			TextView stateDate;
			TextView endDate;
			TextView createUserName;
			TextView createDate;
			TextView status;

			CheckBox cb;
		}
	}
}
