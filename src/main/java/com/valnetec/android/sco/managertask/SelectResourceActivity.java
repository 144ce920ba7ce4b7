/*
 * Lists resources of one type fetched from the server and lets the user pick one or several, then
 * posts the picked map on EventBus and closes. The resource type's icon string picks the query:
 * when blank, a paged resource list; otherwise a maintenance-history query whose entries are
 * filtered and turned into Resource rows. The inner Adapter fetches each batch in
 * cacheInBackground and moves it into the shared resources list in appendCachedData.
 * ResourceListAdapter draws rows from that list and reads and edits selectResoruce. A search
 * resets paging and installs a new Adapter, and any older Adapter drops its results by comparing
 * itself with resourceListAdapter.
 */
package com.valnetec.android.sco.managertask;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseSubTabActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SelectResourceActivity extends BaseSubTabActivity implements
		View.OnClickListener {

	private static final String TAG = SelectResourceActivity.class.getName();

	/**
	 * @Fields REQUESTCODE_GETRESOURCELIST : 请求码之获取资源列表
	 */
	private static final int REQUESTCODE_GETRESOURCELIST = 9107;

	private static final int REQUESTCODE_GETMAINTENANCEHISTORYINAREA = 9403;// 请求码之获取维护信息

	/**
	 * @Field ApiService: 请求接口实例
	 */
	ApiService apiService = new ApiService();

	ListView lv;
	/**
	 * The endless adapter currently on the list; background loads compare themselves with it so
	 * that a replaced adapter adds nothing.
	 */
	Adapter resourceListAdapter;

	/**
	 * Rows the list shows, shared by both adapters; it grows only in appendCachedData and is
	 * cleared by a search.
	 */
	List<Resource> resources = new ArrayList<Resource>();
	/**
	 * Picked resources keyed by id, so picking the same id twice keeps one entry; a search does
	 * not clear it, and this map is the EventBus payload.
	 */
	Map<String, Resource> selectResoruce = new HashMap<String, Resource>();

	Button submitButton, searchButton;
	private ResourceType resourceType;

	private int pageNumber = 1;
	private Paging paging = new Paging(20, 0);

	/**
	 * Read from the intent with default false; true shows checkboxes and the submit button, false
	 * finishes on a single tap.
	 */
	private boolean isMultiple;

	/**
	 * 搜索框
	 */
	private EditText searchKey;

	/**
	 * 行为选择dao
	 */
	private BehaviorConfigDao behaviorConfigDao;

	// 维护行为步骤组缓存对象
	private Map<String, Map<String, Integer>> behaviorGroupStep = new HashMap<String, Map<String, Integer>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_resource);
		EventBus.getDefault().register(this);
		// Later methods read resourceType without a null check, so the intent must carry it.
		this.resourceType = (ResourceType) getIntent().getSerializableExtra(
				RequestConstant.TYPE_INTENT_KEY);
		this.isMultiple = getIntent().getBooleanExtra(
				RequestConstant.MULTIPLE_VALUE_INTENT_KEY, false);
		behaviorConfigDao = new BehaviorConfigDao(this);
		initView();
	}

	/**
	 * Chooses the query the same way cacheInBackground does: a blank icon string means the paged
	 * resource list.
	 */
	private void initData() {
		if (StringUtils.isBlank(resourceType.getIconStr())) {
			getResourceList();
		} else {
			getOtherResourceList();
		}
	}

	private void initView() {
		this.searchKey = (EditText) findView(R.id.search_keywords);
		this.submitButton = (Button) findView(R.id.btn_submit);
		this.searchButton = (Button) findView(R.id.btn_search);
		submitButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		if (!isMultiple) {
			submitButton.setVisibility(View.GONE);
		}
		lv = (ListView) findView(R.id.lv);
		// Rows come from this endless adapter, which fetches batches into resources.
		resourceListAdapter = new Adapter();
		lv.setAdapter(resourceListAdapter);
		if (!isMultiple) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In single mode no checkboxes exist, so the map holds this tapped resource
					// when it is posted.
					Resource resource = resources.get(position);
					selectResoruce.put(resource.get_id(), resource);
					EventBus.getDefault().post(selectResoruce);
					finish();
					finish();
				}
			});
		}
	}

	/**
	 * Sends the name filter only for non-blank search text; the page number comes from paging,
	 * which cacheInBackground advances before calling here.
	 */
	private NetCommand getResourceList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("resourceType", resourceType.get_id());
		if (StringUtils.isNotBlank(searchKey.getEditableText().toString())) {
			cmdMap.put("name", searchKey.getEditableText().toString());
		}
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		return new NetCommand(REQUESTCODE_GETRESOURCELIST,
				"getResourceList",
				GsonUtil.toJson(cmdMap));
	}

	/**
	 * Called only when the icon string is not blank, so the equals call has a value to act on; no
	 * paging fields are sent, so one response holds the whole result.
	 */
	private NetCommand getOtherResourceList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		String type;
		if (resourceType.getIconStr().equals("4")) {
			type = "2";
		} else {
			type = "1";
		}
		cmdMap.put("type", type);
		// The name is sent even when the search box is empty.
		cmdMap.put("name", searchKey.getEditableText().toString());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		Log.i("QueryActivity", "getMaintenanceHistoryInArea===json"
				+ GsonUtil.toJson(cmdMap));
		return new NetCommand(
				REQUESTCODE_GETMAINTENANCEHISTORYINAREA,
				"getMaintenanceHistoryInArea",
				GsonUtil.toJson(cmdMap));
	}

	public class ResourceListAdapter extends BaseAdapter {

		protected LayoutInflater inflater;
		protected Context context;
		protected boolean isMul = true;

		protected Map<String, ResourceType> mResourceTypeMap = new HashMap<String, ResourceType>();

		public ResourceListAdapter(Context context) {
			this.context = context;
		}

		public ResourceListAdapter(Context context, Boolean isMul) {
			this.context = context;
			this.isMul = isMul;
		}

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Resource, so callers index resources themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ResourceItem listItem = new ResourceItem();
			// Inflates and caches the holder only for new views; recycled views reuse the holder
			// stored in their tag.
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.list_item_select_resource, null);
				listItem.resourceTitle = ((TextView) convertView
						.findViewById(R.id.resource_title_line));
				listItem.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb);
				// In single mode the checkbox is hidden and a spacer shown in its place.
				if (!SelectResourceActivity.this.isMultiple) {
					listItem.checkBox.setVisibility(View.GONE);
					convertView.findViewById(R.id.space).setVisibility(
							View.VISIBLE);
				}
				convertView.setTag(listItem);
			} else {
				listItem = (ResourceItem) convertView.getTag();
			}
			// Clearing the listener first stops setChecked on a recycled row from firing the
			// previous row's listener and adding or removing the wrong resource.
			listItem.checkBox.setOnCheckedChangeListener(null);
			Resource resource = resources.get(position);
			// Checked state is read from selectResoruce by id, so it survives scrolling and new
			// searches.
			listItem.checkBox.setChecked(selectResoruce.containsKey(resource.get_id()));
			setListItem(position, listItem, resource);
			return convertView;
		}

		public void setListItem(int position, ResourceItem listItem,
				final Resource resource) {
			listItem.resourceTitle.setText(resource.getName());
			listItem.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								selectResoruce.put(resource.get_id(), resource);
							} else {
								selectResoruce.remove(resource.get_id());
							}
						}
					});
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Posts the whole map, which may be empty if nothing was checked.
			EventBus.getDefault().post(selectResoruce);
			finish();
			finish();
			break;
		case R.id.btn_search:
			// A fresh adapter restarts loading from the first page; an older adapter still loading
			// sees it is no longer current and discards its batch.
			resources.clear();
			paging = new Paging(20, 0);
			resourceListAdapter = null;
			resourceListAdapter = new Adapter();
			lv.setAdapter(resourceListAdapter);
			break;
		default:
			break;
		}
	}

	// 获取维护类型
	private String getMaintenanceType(MaintenanceHistory maintenanceHistory) {
		// 缓存行为ID的维护步骤组，降低对数据库的访问
		if (!behaviorGroupStep.containsKey(maintenanceHistory.getBehaviorId())) {
			Map<String, Integer> stepMap = new HashMap<String, Integer>();
			int firstStep = behaviorConfigDao
					.getFirstStepSort(maintenanceHistory.getBehaviorId());
			int lastStep = behaviorConfigDao.getLastStepSort(maintenanceHistory
					.getBehaviorId());
			// A negative sort from either lookup is treated as failure, and nothing is cached.
			if (firstStep < 0 || lastStep < 0) {
				return null;
			}
			stepMap.put("first", firstStep);
			stepMap.put("last", lastStep);
			behaviorGroupStep.put(maintenanceHistory.getBehaviorId(), stepMap);
		}
		// 获取第一步序号
		int startStep = behaviorGroupStep.get(maintenanceHistory.getBehaviorId())
				.get("first");
		// 获取第末步序号
		int lastStep = behaviorGroupStep.get(maintenanceHistory.getBehaviorId())
				.get("last");
		// 返回维护对象的第一步，中间步骤，最后一步标识
		return maintenanceHistory.getStepSort() == startStep ? "0"
				: (maintenanceHistory.getStepSort() == lastStep ? null
						: "1");
	}

	/**
	 * Loads one batch per call on a background path and hands it to the UI side through
	 * worksheetList.
	 */
	class Adapter extends EndlessAdapter {

		/**
		 * Holds the latest batch between cacheInBackground and appendCachedData.
		 */
		List<Resource> worksheetList = new ArrayList<Resource>();

		Type type = new TypeToken<List<Resource>>() {
		}.getType();

		Type typeH = new TypeToken<List<MaintenanceHistory>>() {
		}.getType();

		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();

		public Adapter() {
			// Uses the parent activity as the endless adapter's context, while the wrapped row
			// adapter uses this activity.
			super(SelectResourceActivity.this.getParent(),
					new ResourceListAdapter(SelectResourceActivity.this),
					R.layout.loading_dialog);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// 页数增加步骤 放在此方法中第一个
			paging.nextPage();
			NetCommand netCommand;
			if (StringUtils.isBlank(resourceType.getIconStr())) {
				netCommand = getResourceList();
			} else {
				netCommand = getOtherResourceList();
			}
			Response response = apiService
					.exectueSynchronization(netCommand);
			// A non-200 response skips parsing, closes the body and returns false, which ends
			// loading.
			if (response.code() == 200) {
				String respEntity = response.body().string();
				Log.v(TAG, "======query=======respEntity:" + respEntity);
				if (respEntity != null) {
					JsonPageResponse command = (JsonPageResponse) GsonUtil
							.fromJson(respEntity, types);
					List<Resource> resourceArrayList = new ArrayList<Resource>();
					if (StringUtils.isBlank(resourceType.getIconStr())) {
						resourceArrayList = (List<Resource>) GsonUtil.fromJson(command.getData().toString(), type);
						for (Resource resource : resourceArrayList) {
							// Rows with geoType 6 keep their own fields; all others take the
							// parent resource types and the icon string.
							if (resource.getGeoType() != 6) {
								resource.setOtherStatus(resourceType.getParentResTypes());
								resource.setDistance(resourceType.getIconStr());
							}
						}
					} else {
						List<MaintenanceHistory> maintenanceHistories = (List<MaintenanceHistory>) GsonUtil
								.fromJson(command.getData().toString(), typeH);
						for (MaintenanceHistory maintenanceHistory : maintenanceHistories) {
							// Maintenance entries are also filtered here, keeping only those whose
							// address contains the search text.
							if (StringUtils.isNotBlank(searchKey.getText().toString()) && !maintenanceHistory.getAddress().contains(searchKey.getText().toString())) {
								continue;
							}
							String maintenanceType = getMaintenanceType(maintenanceHistory);
							// Keeps only first-step entries ("0"); middle steps, last steps and
							// unknown behaviors are dropped.
							if (!(StringUtils.isBlank(maintenanceType) || "1".equals(maintenanceType))) {
								Resource resource = new Resource();
								resource.set_id(maintenanceHistory.get_id());
								resource.setCoords(maintenanceHistory.getCoords());
								resource.setName(maintenanceHistory.getAddress());
								resource.setOtherStatus(resourceType.getParentResTypes());
								resource.setHandleBehaviorId(maintenanceHistory.getBehaviorId());
								resource.setDistance(resourceType.getIconStr());
								resourceArrayList.add(resource);
							}
						}
					}
					String data = command.getData().toString();
					// Blank data ends loading even if rows were built above.
					if (StringUtils.isBlank(data)) {
						return false;
					}
					// A batch from a replaced adapter is dropped and loading stops.
					if (resourceListAdapter != this) {
						return false;
					}
					int total = paging.getTotal();
					// The server total is stored only while paging still holds a negative total.
					if (total < 0) {
						paging.setTotal(command.getTotal());
					}
					worksheetList.clear();
					worksheetList.addAll(resourceArrayList);
					// Ask for more while the shown rows plus this batch are below the server
					// total. Example: total 45, 20 shown, batch 20 gives 40 < 45, so load again.
					// The maintenance-history query sends no page, so it is loaded once.
					int count = resources.size() + worksheetList.size();
					return StringUtils.isBlank(resourceType.getIconStr()) && count < command.getTotal();
				}
			}
			response.body().close();
			return false;
		}

		@Override
		protected void appendCachedData() {
			// Only the current adapter appends its batch; a stale batch is cleared without being
			// shown.
			if (resourceListAdapter == this) {
				resources.addAll(worksheetList);
			}
			worksheetList.clear();
		}
	}

	@Override
	public void finish() {
		// Unregisters before closing, pairing with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.finish();
	}


}
