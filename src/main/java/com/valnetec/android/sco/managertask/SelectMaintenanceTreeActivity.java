/*
 * Shows a checkable tree of organizations and maintenance workers, and posts the checked workers
 * back over EventBus. onCreate reads the already selected user ids from the intent, and getData
 * then requests the worker list through ApiService. The reply arrives as a NetResult in
 * onEventMainThread, which parses it and builds the tree from organizations stored locally.
 * addOrgView and addUserView inflate one row per node into a single LinearLayout, and record each
 * row's view, checkbox and name in id-keyed maps. The search filter, the collapse clicks and the
 * check cascade all share those maps. onSubmit posts the checked workers and closes the screen.
 */
package com.valnetec.android.sco.managertask;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseSubTabActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OsUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 维护工任务
 * 
 */
public class SelectMaintenanceTreeActivity extends BaseSubTabActivity {
	private static final String TAG = SelectMaintenanceTreeActivity.class.getName();
	/**
	 * Tags the worker-list request so its NetResult can be told apart from other results posted on
	 * the bus.
	 */
	private static final int REQUESTCODE_GETMAINTENANCEMANLIST = 8113;

	/**
	 * Workers from the server reply, replaced as a whole when the reply is parsed. Every
	 * tree-building and cascade method reads it.
	 */
	private List<MaintenanceMan> userDataList = new ArrayList<MaintenanceMan>();
	Map<String, Organization> parentOrganizationItemMap = new HashMap<String, Organization>();

	/**
	 * Checked workers keyed by userId. Only the worker checkbox listeners add or remove entries,
	 * and that includes the initial preselection.
	 */
	Map<String, MaintenanceMan> selectMan = new HashMap<String, MaintenanceMan>();

	// <id,view>
	Map<String, CheckBox> allCheckBox = new HashMap<String, CheckBox>();
	Map<String, View> allView = new HashMap<String, View>();
	/**
	 * Organization id to expanded flag. An id with no entry counts as expanded. The map is cleared
	 * whenever the search box is emptied.
	 */
	Map<String, Boolean> allParentVisibility = new HashMap<String, Boolean>();
	/**
	 * Display name for each row id, used by the search filter. Organizations and workers share
	 * this one map.
	 */
	Map<String, String> allName = new HashMap<String, String>();

	LinearLayout subView;
	private Dialog processDialog;

	/**
	 * User ids to show as already checked, split from the comma-separated intent extra.
	 */
	List<String> selectIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregistering in finish() and onDestroy(). onSubmit and
		// both failure paths end through finish().
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_select_maintenance_tree);
		String selects = getIntent().getStringExtra(RequestConstant.ID_VALUE_INTENT_KEY);
		if (StringUtils.isNotBlank(selects)) {
			selectIds.addAll(CommonUtils.stringToList(selects, ","));
		}
		// initView runs before getData so that subView is set before any reply adds rows to it.
		initView();
		getData();
	}

	private void getData() {
		// The dialog stays up until onEventMainThread dismisses it when the reply comes.
		processDialog = Loading.CreateLoadingDialog(context, getString(R.string.loading));
		processDialog.show();

		Map<String, String> cmd = new HashMap<String, String>();

		UserData userData = BaseUtils.getUserData(this);
		cmd.put("userId", userData.getUserId());
		cmd.put("companyId", userData.getCompanyId());
		cmd.put("organizationId", userData.getOrganizationId());

		ApiService apiService = new ApiService();
		// The reply comes back asynchronously as a NetResult carrying this request code, delivered
		// to onEventMainThread.
		apiService.execute(new NetCommand(REQUESTCODE_GETMAINTENANCEMANLIST, "getMaintenanceManList",
				GsonUtil.toJson(cmd)));
	}

	private void initView() {
		subView = (LinearLayout) findView(R.id.ll);
		EditText searchKey = (EditText) findView(R.id.search_keywords);
		searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank filter shows every row and drops all collapse state, so the next click
				// on any organization collapses it again.
				if (StringUtils.isBlank(s + "")) {
					for (String key : allView.keySet()) {
						allView.get(key).setVisibility(View.VISIBLE);
					}
					allParentVisibility.clear();
				} else {
					for (String key : allName.keySet()) {
						// A non-empty filter shows the rows whose name holds the typed text as a
						// case-sensitive substring and hides the rest. Matching covers both
						// organizations and people.
						if (!allName.get(key).contains(s.toString())) {
							allView.get(key).setVisibility(View.GONE);
						} else {
							allView.get(key).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Click handler bound from the layout. The posted list starts with an extra MaintenanceMan
	 * holding only the userId "XXX". The checked workers follow in HashMap iteration order, not in
	 * tree order.
	 */
	public void onSubmit(View view) {
		List<MaintenanceMan> maintenanceMans = new ArrayList<MaintenanceMan>();
		MaintenanceMan maintenanceMan = new MaintenanceMan();
		maintenanceMan.setUserId("XXX");
		maintenanceMans.add(maintenanceMan);
		for (String key : selectMan.keySet()) {
			maintenanceMans.add(selectMan.get(key));
		}
		EventBus.getDefault().post(maintenanceMans);
		finish();
	}

	@Override
	public void finish() {
		EventBus.getDefault().unregister(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// finish() unregisters first on most exit paths, so this only acts when the activity is
		// destroyed without finish().
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	public void onEventMainThread(NetResult result) {
		Log.v(TAG, "=========requestCode:" + result.requestCode);
		// NetResults for other request codes are ignored here.
		if (result.requestCode == REQUESTCODE_GETMAINTENANCEMANLIST) {
			if (processDialog != null) {
				processDialog.dismiss();
			}
			// A resultCode of -1 is handled as a failed request: show a toast and close the
			// screen.
			if (result.resultCode == -1) {

				if (result.requestCode == REQUESTCODE_GETMAINTENANCEMANLIST) {
					Toast.makeText(context, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
				// The server signals success with errno "0". Any other value closes the screen
				// without building the tree.
				if (!jsonResponse.getErrno().equals("0")) {
					Toast.makeText(context, getResources().getString(R.string.get_data_fail), Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					if (result.requestCode == REQUESTCODE_GETMAINTENANCEMANLIST) {
						Type type = new TypeToken<List<MaintenanceMan>>() {
						}.getType();
						// The data field is turned back into a string and parsed a second time
						// into the typed worker list.
						userDataList = GsonUtil.fromJson(jsonResponse.getData().toString(), type);
						initOrgData();
					}
				}
			}
		}
	}

	private void initOrgData() {
		UserData userData = BaseUtils.getUserData(this);
		BaseDao baseDao = new BaseDao(this);
		// Organizations come from local database rows for the current user, not from the server
		// reply.
		List<Organization> organizationItems = baseDao.loadAllByWhere(new Organization(), " userId='"
				+ userData.getUserId() + "'");

		Organization root = null;
		// The root is the first organization whose _id equals the user's organizationId.
		for (Organization organizationItem : organizationItems) {
			if (organizationItem.get_id().equals(userData.getOrganizationId())) {
				root = organizationItem;
				break;
			}
		}
		initOrgData(root, organizationItems);
		addOrgView(root, 0);
	}

	/**
	 * Recursively attaches each organization whose parentid equals the parent's id, then descends
	 * into it. Rows with a blank parentid are skipped. Example: A is the root, B has parent A and
	 * C has parent B, giving A.sub=[B] and B.sub=[C].
	 */
	private void initOrgData(Organization parentItem, List<Organization> organizationItems) {
		for (Organization organizationItem : organizationItems) {
			if (!StringUtils.isBlank(organizationItem.getParentid())
					&& organizationItem.getParentid().equals(parentItem.get_id())) {
				parentItem.addSubItem(organizationItem);
				initOrgData(organizationItem, organizationItems);
			}
		}
	}

	/**
	 * Builds rows depth-first: the organization row, then its workers at level+1, then each child
	 * organization's subtree at level+1.
	 */
	private void addOrgView(final Organization organizationItem, final int level) {
		View view = LayoutInflater.from(this).inflate(R.layout.list_item_maintenance, null);
		final MaintenaceItem maintenanceItem = new MaintenaceItem();
		maintenanceItem.space = (LinearLayout) view.findViewById(R.id.ll_space);
		maintenanceItem.checkBox = (CheckBox) view.findViewById(R.id.cb);
		maintenanceItem.name = (TextView) view.findViewById(R.id.tv);

		// Indentation is 10 dp per level. The root is at 0 dp, its workers and child organizations
		// at 10 dp, and their workers at 20 dp.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) OsUtil.dp2px(this, level * 10),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		maintenanceItem.space.setLayoutParams(layoutParams);

		maintenanceItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking or unchecking an organization cascades to everything below it through
				// updateSubViewChecked.
				updateSubViewChecked(organizationItem, isChecked);
			}
		});

		maintenanceItem.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Children start expanded, so the first click collapses them
				if (allParentVisibility.containsKey(organizationItem.get_id())
						&& !allParentVisibility.get(organizationItem.get_id())) {
					allParentVisibility.put(organizationItem.get_id(), true);
					updateSubViewVisibility(organizationItem, View.VISIBLE);
				} else {
					allParentVisibility.put(organizationItem.get_id(), false);
					updateSubViewVisibility(organizationItem, View.GONE);
				}
			}
		});

		maintenanceItem.name.setText(organizationItem.getName());
		maintenanceItem.name.setTextColor(getResources().getColor(R.color.common_button_color));
		subView.addView(view);

		allName.put(organizationItem.get_id(), organizationItem.getName());
		allCheckBox.put(organizationItem.get_id(), maintenanceItem.checkBox);
		allView.put(organizationItem.get_id(), view);

		// Worker rows are added right after their organization row, so they sit above the child
		// organizations.
		for (MaintenanceMan maintenanceMan : userDataList) {
			if (maintenanceMan.getOrganizationId().equals(organizationItem.get_id())) {
				addUserView(maintenanceMan, level + 1);
			}
		}

		for (Organization subOrg : organizationItem.getSubItem()) {
			addOrgView(subOrg, level + 1);
		}
	}

	/**
	 * Sets visibility on this organization's workers and on every descendant organization row and
	 * its workers, but not on the organization's own row. Nested collapse flags are not consulted,
	 * so expanding a parent also reveals the contents of a collapsed sub-organization.
	 */
	private void updateSubViewVisibility(Organization organizationItem, int visibility) {
		List<String> ids = new ArrayList<String>();
		for (MaintenanceMan maintenanceMan : userDataList) {
			if (maintenanceMan.getOrganizationId().equals(organizationItem.get_id())) {
				ids.add(maintenanceMan.getUserId());
			}
		}
		for (String id : ids) {
			allView.get(id).setVisibility(visibility);
		}

		for (Organization organizationItem1 : organizationItem.getSubItem()) {
			allView.get(organizationItem1.get_id()).setVisibility(visibility);
			updateSubViewVisibility(organizationItem1, visibility);
		}
	}

	/**
	 * Sets only the direct workers and the direct child organization checkboxes. Each child
	 * organization's own listener then repeats this one level down. setChecked fires the listener
	 * only on a real change, so a branch already in the target state stops the cascade there.
	 */
	private void updateSubViewChecked(Organization organizationItem, boolean isChecked) {
		List<String> ids = new ArrayList<String>();
		for (MaintenanceMan maintenanceMan : userDataList) {
			if (maintenanceMan.getOrganizationId().equals(organizationItem.get_id())) {
				ids.add(maintenanceMan.getUserId());
			}
		}
		for (Organization organizationItem1 : organizationItem.getSubItem()) {
			ids.add(organizationItem1.get_id());
		}

		for (String id : ids) {
			allCheckBox.get(id).setChecked(isChecked);
		}
	}

	private void addUserView(final MaintenanceMan maintenanceMan, int level) {
		View view = LayoutInflater.from(this).inflate(R.layout.list_item_maintenance, null);
		final MaintenaceItem maintenanceItem = new MaintenaceItem();
		maintenanceItem.space = (LinearLayout) view.findViewById(R.id.ll_space);
		maintenanceItem.checkBox = (CheckBox) view.findViewById(R.id.cb);
		maintenanceItem.name = (TextView) view.findViewById(R.id.tv);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) OsUtil.dp2px(this, level * 10),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		maintenanceItem.space.setLayoutParams(layoutParams);

		// The listener is attached before the preselection below, so preselected workers also land
		// in selectMan.
		maintenanceItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectMan.put(maintenanceMan.getUserId(), maintenanceMan);
				} else {
					selectMan.remove(maintenanceMan.getUserId());
				}
			}
		});

		maintenanceItem.name.setText(maintenanceMan.getUserName());
		maintenanceItem.name.setTextColor(Color.BLACK);
		if (selectIds.contains(maintenanceMan.getUserId())) {
			maintenanceItem.checkBox.setChecked(true);
		}
		subView.addView(view);

		// Worker rows are keyed by userId in the same maps that hold organization ids.
		allName.put(maintenanceMan.getUserId(), maintenanceMan.getUserName());
		allCheckBox.put(maintenanceMan.getUserId(), maintenanceItem.checkBox);
		allView.put(maintenanceMan.getUserId(), view);
	}

	/**
	 * Holder for the three views of one inflated row: the indent spacer, the checkbox and the
	 * name.
	 */
	class MaintenaceItem {
		LinearLayout space;
		CheckBox checkBox;
		TextView name;
	}

}
