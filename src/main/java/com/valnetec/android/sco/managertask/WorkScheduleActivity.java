/*
 * Shows the resources tied to a task, in one of two modes picked by the "page" intent extra. With
 * "1" it reads a TaskInfo from the intent and lists its plans with no network call. Otherwise an
 * EndlessAdapter fetches pages of TaskResource records from the server by task id and appends them
 * to mResources. The shared page field decides whether WorkScheduleRAdapter reads informations or
 * mResources, so it is set before any adapter is attached. Leaving paged mode through the return
 * button or the back key clears the list and posts an "Announcement" event on EventBus.
 */
package com.valnetec.android.sco.managertask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.Information;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.entity.TaskResource;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WorkScheduleActivity extends BaseActivity {
	private final String TAG = "WorkScheduleActivity";
	ListView listView;
	int REQUESTCODE_GETREQUEST_CIO = 1409;
	TaskInfo taskInfo;
	/**
	 * A page size of 15 is replaced by 10 when paged mode starts, so only the paged path uses
	 * these values.
	 */
	Paging paging = new Paging(15, 0);
	List<Information> informations = new ArrayList<Information>();
	List<TaskResource> mResources = new ArrayList<TaskResource>();
	private ApiService apiService = new ApiService();
	/**
	 * 1 means the intent-backed list read from informations and 0 means the paged list read from
	 * mResources; the adapter, the return button and the back key all branch on it.
	 */
	private int page = 0;
	private LinearLayout titleWork; // 表头布局
	FrameLayout empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_schedule);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("查询");
		titleWork = (LinearLayout) findViewById(R.id.title_worktable_ll);
		listView = (ListView) findViewById(R.id.workList);
		empty = (FrameLayout) findViewById(R.id.empty);
		// The table header stays hidden until there are rows to show.
		titleWork.setVisibility(View.GONE);
		View tableTitle = findViewById(R.id.title_worktable);
		initTableText(findViewById(R.id.title_worktable), R.id.work_cioName,
				R.string.res_name);
		initTableText(findViewById(R.id.title_worktable), R.id.work_cioType,
				R.string.res_type);
		initTableText(findViewById(R.id.title_worktable), R.id.work_createtime,
				R.string.create_time);
		String pages = getIntent().getStringExtra("page");
		if ("1".equals(pages)) {// 有资源网元的查询页面
			page = 1;
			taskInfo = (TaskInfo) getIntent().getSerializableExtra("resource");
			if (taskInfo != null) {
				// This replaces the empty default list, and the adapter reads it because page is
				// now 1.
				informations = taskInfo.getPlans();
				setNoWorkDatas();
			}
		} else {// 没有资源网元的查询页面，就要分页
			titleWork.setVisibility(View.VISIBLE);
			page = 0;
			paging = new Paging(10, 0);
			// Attaching the endless adapter starts loading; cacheInBackground runs off the UI
			// thread, which is why its toasts go through runOnUiThread.
			listView.setAdapter(new PageAdpters());
			Log.d(TAG, "======page:" + page);
		}
	}

	// 当有数据的时候就设置adapter
	public void setNoWorkDatas() {
		// Visibility here depends on informations, not on mResources, since in this mode the
		// adapter counts and draws informations.
		if (informations.size() > 0) {
			empty.setVisibility(View.GONE);
			WorkScheduleRAdapter adapter = new WorkScheduleRAdapter(this,
					mResources);
			listView.setAdapter(adapter);
			titleWork.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			titleWork.setVisibility(View.GONE);
		}
	}

	/**
	 * Pages the list. cacheInBackground fetches one page into worksheetList and returns true while
	 * more records remain. appendCachedData then moves that page into mResources, the list the
	 * wrapped WorkScheduleRAdapter displays.
	 */
	class PageAdpters extends EndlessAdapter {
		List<TaskResource> worksheetList = new ArrayList<TaskResource>();
		/**
		 * Gson targets: a list of TaskResource for the payload, and the page envelope that carries
		 * data and total.
		 */
		Type type = new TypeToken<List<TaskResource>>() {
		}.getType();
		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();

		public PageAdpters() {
			super(WorkScheduleActivity.this, new WorkScheduleRAdapter(
					WorkScheduleActivity.this, mResources),
					R.layout.data_loading);
		}

		@Override
		protected boolean cacheInBackground() {
			JsonPageResponse command = null;
			boolean result = false;
			// Advanced before getNetCommands reads paging, so each call requests the next page
			// number.
			paging.nextPage();
			try {
				Response response = apiService
						.exectueSynchronization(getNetCommands());
				if (response.code() == 200) {
					String respEntity = response.body().string();
					Log.i(TAG, "==========respEntity：" + respEntity);
					if (respEntity != null) {
						command = GsonUtil.fromJson(respEntity, types);
						List<TaskResource> geoItems = GsonUtil.fromJson(
								String.valueOf(command.getData()), type);
						String data = command.getData() == null ? "" : command.getData().toString();
						// A missing or blank data payload returns false, which ends loading, and
						// leaves worksheetList untouched.
						if (StringUtils.isBlank(data)) {
							return result;
						}
						int total = paging.getTotal();
						// Total is copied from the server only while it is still negative, so the
						// first response fixes it.
						if (total < 0) {
							paging.setTotal(command.getTotal());
						}
						// Only the latest page is held here, so a page is never appended twice.
						worksheetList.clear();
						worksheetList.addAll(geoItems);
					} else {
						WorkScheduleActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										WorkScheduleActivity.this,
										getResources().getString(
												R.string.get_resource_error),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					// On a non-200 code the body is closed without being read, which releases the
					// response.
					response.body().close();
					WorkScheduleActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WorkScheduleActivity.this,
									getResources()
											.getString(R.string.get_resource_error),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "IOException=" + e, e);
			}
			// Example: total 25 with 10 shown and 10 just fetched gives 20 < 25, so true and
			// loading goes on. A next page of 5 gives 25, not below 25, so false and loading
			// stops. An IOException leaves command null, which also returns false.
			int count = mResources.size() + worksheetList.size();
			if (command != null && count < command.getTotal()) {
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected void appendCachedData() {
			// The empty view and header toggle on the running total, so one empty page after
			// earlier rows does not hide the list.
			mResources.addAll(worksheetList);
			if (mResources.size() <= 0) {
				empty.setVisibility(View.VISIBLE);
				titleWork.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.GONE);
				titleWork.setVisibility(View.VISIBLE);
			}
			worksheetList.clear();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list is cleared when the screen is torn down.
		if (mResources != null) {
			mResources.clear();
		}
	}

	/**
	 * Fills a header cell from a string resource and makes it black and bold.
	 */
	private void initTableText(View tableTitleLayout, int id, int name) {
		TextView workOrder = (TextView) tableTitleLayout.findViewById(id);
		workOrder.setText(getString(name));
		workOrder.setTextColor(Color.BLACK);
		workOrder.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * The request carries the session user id, the task id from the "resourceId" extra and the
	 * current page size and number. It is sent as "getResourceListByTaskId" under request code
	 * 1409.
	 */
	private NetCommand getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("taskId", getIntent().getStringExtra("resourceId"));
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		String json = GsonUtil.toJson(cmdMap);
		Log.d(TAG, "Here query json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETREQUEST_CIO,
				"getResourceListByTaskId", json);
		return netCommand;
	}

	public void onClickReturn(View view) {
		// Only paged mode clears its list and posts the announcement event; the intent-backed mode
		// just finishes.
		if (page == 0) {
			if (mResources != null) {
				mResources.clear();
			}
			EventBus.getDefault().post(
					new MsgBean("Announcement", "Announcement"));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for the back key only, before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && page == 0) {
			if (mResources != null) {
				mResources.clear();
			}
			EventBus.getDefault().post(
					new MsgBean("Announcement", "Announcement"));
		}

		// Returning the default result lets the normal back handling close the screen.
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Draws rows for both modes. Its own mResources field shadows the activity's, but both callers
	 * pass the activity's list, so they are the same object.
	 */
	class WorkScheduleRAdapter extends BaseAdapter {
		private Context context;
		private List<TaskResource> mResources;
		/**
		 * Resource types are loaded once from the local DAO into a map when the adapter is built,
		 * and serve as a fallback for type names.
		 */
		ResourceTypeDao resourceTypeDao = new ResourceTypeDao(
				WorkScheduleActivity.this);
		Map<String, ResourceType> resourceTypeMap = resourceTypeDao
				.loadAllToMap();

		public WorkScheduleRAdapter(Context context, List<TaskResource> datas) {
			this.context = context;
			this.mResources = datas;
		}

		@Override
		public int getCount() {
			return page == 0 ? mResources.size() : informations.size();
		}

		@Override
		public Object getItem(int position) {
			return page == 0 ? mResources.get(position) : informations
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and keep a ViewHolder in their tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.work_schedule_titles, parent, false);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// Cleared first because a recycled row would otherwise keep an old type when neither
			// source gives a name.
			viewHolder.type.setText("");
			if (page == 0) {
				TaskResource data = mResources.get(position);
				Log.v(TAG, position + "=========name:" + data.getResourceName());
				viewHolder.cioName.setText(data.getResourceName());
				// A non-blank type name from the server wins; otherwise the type code is looked up
				// in the local map; if both fail the cell stays blank.
				if (StringUtils.isNotBlank(data.getResourceTypeName())) {
					viewHolder.type.setText(data.getResourceTypeName());
				} else if (resourceTypeMap.containsKey(data.getResourceType())) {
					viewHolder.type.setText(resourceTypeMap.get(
							data.getResourceType()).getName());
				}
				viewHolder.time.setText(data.getCreateTime());
			} else {
				Information data = informations.get(position);
				Log.v(TAG, position + "=========name:" + data.getResourceName());
				viewHolder.cioName.setText(data.getResourceName());
				if (StringUtils.isNotBlank(data.getResourceTypeName())) {
					viewHolder.type.setText(data.getResourceTypeName());
				} else if (resourceTypeMap.containsKey(data.getResourceType())) {
					viewHolder.type.setText(resourceTypeMap.get(
							data.getResourceType()).getName());
				}
				viewHolder.time.setText(data.getCreateTime());
			}
			return convertView;
		}

		/**
		 * Holds the three cell views under the same ids as the header cells, so header and rows
		 * line up.
		 */
		class ViewHolder {
			TextView cioName;
			TextView type;
			TextView time;

			public ViewHolder(View convertView) {
				this.cioName = (TextView) convertView
						.findViewById(R.id.work_cioName);
				this.type = (TextView) convertView
						.findViewById(R.id.work_cioType);
				this.time = (TextView) convertView
						.findViewById(R.id.work_createtime);
			}
		}

	}
}
