/*
 * Lets the user pick members of one group and remove them from it. onCreate sends two asynchronous
 * requests: one for the organization list and one for every group member. Both replies, and the
 * later delete reply, come back through onEventMainThread, which tells them apart by requestCode.
 * Members live in scList; choosing an organization filters it into ManList, and typing filters the
 * current set into mans. Each list to display goes through notifyDatas, which sorts it and
 * rebuilds the member adapter. The completion button gathers the getCheck values of scList into
 * one comma-joined delete request, and a successful reply closes the screen.
 */
package com.valnetec.android.sco.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.CompanyMemberItem;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.FrescoUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeleteGroupMembersActivity extends FragmentActivity {
	private String tag = "DeleteGroupMembersActivity";
	/**
	 * Page size 15 is read only by getNetCommands and PageAdpters; getGroupItem ignores it and
	 * asks for everything at once.
	 */
	Paging paging = new Paging(15, 0);
	private List<CompanyMemberItem> scList = new ArrayList<CompanyMemberItem>();
	private ListView list = null;
	private AddMermbersAdapter addMermbersAdapter;
	/**
	 * Request codes let onEventMainThread match replies to requests; the member list reply uses
	 * RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST instead of a field here.
	 */
	private int REQUEAT_DELETE_GROUP_MEMBERS = 387;
	private ApiService apiService = new ApiService();
	private int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 10130;
	private EditText search;
	private ListView listOrg;
	/**
	 * Holds the selected organization's name, not its id, or the sentinel "全部" for the all-members
	 * entry. It stays null until the organization reply or a click sets it, and searchMan reads it
	 * to choose which list to filter.
	 */
	private String orgid;
	private List<Organization> organizationItems = new ArrayList<Organization>();
	/**
	 * ManList holds the members of the selected organization and is rebuilt from scList on each
	 * organization click. mans holds the search result and is cleared and refilled on every text
	 * change.
	 */
	private List<CompanyMemberItem> ManList = new ArrayList<CompanyMemberItem>();
	List<CompanyMemberItem> mans = new ArrayList<CompanyMemberItem>();
	OrgItemAdapters orgItemAdapters;
	String groupId, groupName, userId, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 创建Activity时候打开消息通知
		super.onCreate(savedInstanceState);
		FrescoUtils.initFresoc(this);
		// Registration is what routes NetResult replies to onEventMainThread; onDestroy undoes it.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		userId = intent.getStringExtra("userId");

		// 加载布局管理器
		setContentView(R.layout.add_group_mermbers_activity);
		list = (ListView) findViewById(R.id.add_mermbers_List);
		listOrg = (ListView) findViewById(R.id.listOrg);
		listOrg.setVisibility(View.VISIBLE);
		search = (EditText) findViewById(R.id.search_man);
		search.setVisibility(View.VISIBLE);
		orgItemAdapters = new OrgItemAdapters(this, organizationItems);
		listOrg.setAdapter(orgItemAdapters);
		// Asynchronous; the reply arrives in onEventMainThread and replaces the empty adapter set
		// just above.
		RequestOrganizationList();

		listOrg.setOnItemClickListener(OnitemListOrg);
		// ListView附加布局
		View titles = findViewById(R.id.add_mermbers_List_title);
		Button returns = (Button) titles.findViewById(R.id.return_Button);
		Button next = (Button) titles.findViewById(R.id.next_button);
		TextView title = (TextView) titles.findViewById(R.id.title_name);

		title.setText(getResources().getString(R.string.delete_group_members));
		next.setText(getResources().getString(R.string.add_group_complete));
		returns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 返回上个页面
				DeleteGroupMembersActivity.this.finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isSelected is read through the class, not this adapter instance. Only members
				// whose getCheck is non-blank are collected as ids.
				if (AddMermbersAdapter.isSelected.size() > 0) {
					List<String> item = new ArrayList<String>();
					for (int i = 0; i < DeleteGroupMembersActivity.this.scList.size(); i++) {
						// The loop runs over the whole scList, not the filtered list on screen, so
						// members checked under any organization or search are all sent.
						if (StringUtils.isNotBlank(DeleteGroupMembersActivity.this.scList.get(i).getCheck())) {
							item.add(DeleteGroupMembersActivity.this.scList.get(i).getCheck());
						}
					}
					Log.v(tag, "=-=====item:" + item.toString());
					if (item != null && item.size() > 0) {
						getNetCommandMembers(item);
					}

				}
			}

		});
		// The two requests sent from onCreate may reply in either order; each reply only refreshes
		// its own list.
		getGroupItem();
		searchMan();
	}

	/**
	 * Attaches a watcher that refilters after every edit. A non-blank key keeps members whose name
	 * contains it as a case-sensitive substring. It searches scList when the all entry is chosen
	 * and ManList otherwise. A blank key restores that whole list, or scList when no organization
	 * is known yet.
	 */
	public void searchMan() {
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();

				if (StringUtils.isNotBlank(key)) {
					mans.clear();
					// While orgid is still null, a non-blank key leaves mans empty, so nothing is
					// listed until an organization is known.
					if (StringUtils.isNotBlank(orgid)) {
						if ("全部".equals(orgid)) {
							for (CompanyMemberItem man : scList) {
								if (man.getName().contains(key)) {
									mans.add(man);
								}

							}
						} else {
							for (CompanyMemberItem man : ManList) {
								if (man.getName().contains(key)) {
									mans.add(man);
								}

							}
						}
					}
				} else {
					mans.clear();
					if (StringUtils.isNotBlank(orgid)) {
						if ("全部".equals(orgid)) {
							mans.addAll(scList);
						} else {
							mans.addAll(ManList);
						}
					} else {
						mans.addAll(scList);
					}
				}
				// mans is handed over by reference and sorted in place; the next edit clears and
				// refills this same list.
				notifyDatas(mans, 0, false);

			}
		});
	}

	/**
	 * Builds the paged member query from paging's current page number; only PageAdpters calls it,
	 * right after advancing paging.
	 */
	private NetCommand getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("groupId", groupId);
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		String json = GsonUtil.toJson(cmdMap);
		Log.d(tag, "delete==Here query json = " + json);

		NetCommand netCommand = new NetCommand(RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST, "getMailList", json);
		return netCommand;
	}

	/**
	 * Joins the ids into one string: a list printing as "[a1, b2]" becomes "a1,b2". Spaces inside
	 * an id are removed too. The reply returns through onEventMainThread under
	 * REQUEAT_DELETE_GROUP_MEMBERS.
	 */
	public void getNetCommandMembers(List item) {
		String items = item.toString().replace("[", "").replace("]", "").replace(" ", "");
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("_id", groupId);
		cmdMap.put("userId", items);
		cmdMap.put("optUserId", ScoGlobal.userData.getUserId());
		String json = GsonUtil.toJson(cmdMap);
		Log.d(tag, "Here query json = 删除群组成员:" + json);

		NetCommand netCommand = new NetCommand(REQUEAT_DELETE_GROUP_MEMBERS, "deleteMailGroupMember", json);
		apiService.execute(netCommand);
	}

	/**
	 * Asks for the organizations of the logged-in user's company; the reply builds the filter list
	 * with an all entry first.
	 */
	public void RequestOrganizationList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(tag, "======RequestOrganizationList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION,
				"getOrganizationList", json);
		apiService.execute(netCommand);
	}

	/**
	 * Asks for every member of groupId in one call: page 1 with size 10000.
	 */
	private void getGroupItem() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("groupId", groupId);
		cmdMap.put("pageSize", 10000);
		cmdMap.put("pageNumber", 1);
		String json = GsonUtil.toJson(cmdMap);
		Log.d(tag, "Here query json = " + json);

		NetCommand netCommand = new NetCommand(RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST, "getMailList",
				json);
		apiService.execute(netCommand);
	}

	/**
	 * EventBus calls this on the main thread for every posted NetResult, so the requestCode check
	 * drops replies meant for other screens. A resultCode of -1 is only logged. Otherwise errno
	 * "0" means success, and anything else shows a failure toast for whichever request it was.
	 */
	public void onEventMainThread(NetResult result) {
		/** 请求服务器返回的回调方法 */
		Log.v(tag, result.resultCode + "----删除群组成员操作-------");

		if (result.requestCode == REQUEAT_DELETE_GROUP_MEMBERS || result.requestCode == RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST
				|| result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
			if (result.resultCode == -1) {
				Log.v(tag, "----请求失败-------");
			} else {
				Gson gson = new Gson();
				JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
				if (jsonResponse.getErrno().equals("0")) {

					if (result.requestCode == REQUEAT_DELETE_GROUP_MEMBERS) {
						finish();
						Toast.makeText(DeleteGroupMembersActivity.this, "删除群组成员成功", Toast.LENGTH_SHORT).show();

					}

					if (result.requestCode == RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST) {

						Type type = new TypeToken<List<CompanyMemberItem>>() {
						}.getType();
						// scList is replaced by a new list, not refilled; notifyDatas then sorts
						// it by name and builds a new adapter over it.
						scList = gson.fromJson(jsonResponse.getData().toString(), type);
						Log.v(tag, scList.size() + "=size=========maintenanceItems:" + jsonResponse.getData().toString());
						notifyDatas(scList, 0, false);
					}
					if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
						Type type = new TypeToken<List<Organization>>() {
						}.getType();
						List<Organization> organizationItemList = gson.fromJson(jsonResponse.getData().toString(), type);

						// Position 0 is a synthetic all entry that OnitemListOrg recognizes by
						// both the name "全部" and the id "01". orgid is reset to match it, so each
						// organization reply returns the screen to the all-members state.
						Organization item = new Organization();
						item.setName("全部");
						item.set_id("01");
						orgid = "全部";
						organizationItems.clear();
						organizationItems.add(item);
						organizationItems.addAll(organizationItemList);

						Log.i("add", organizationItems.size() + "=size=========organizationItems:" + jsonResponse.getData().toString());
						if (organizationItems.size() > 0) {
							listOrg.setVisibility(View.VISIBLE);
							search.setVisibility(View.VISIBLE);
							orgItemAdapters = new OrgItemAdapters(DeleteGroupMembersActivity.this, organizationItems);
							listOrg.setAdapter(orgItemAdapters);
							// Highlights the all entry so the selection matches orgid.
							orgItemAdapters.setSelectedPosition(0);
							orgItemAdapters.notifyDataSetInvalidated();
						} else {
							listOrg.setVisibility(View.GONE);
							search.setVisibility(View.GONE);
						}
					}

				} else {

					Log.v("zhqq", result.resultCode + "----删除群组成员操作-------" + jsonResponse.getErrno());
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The all entry shows scList. Any other item with a non-blank id collects the scList members
	 * whose getOrgId equals that id into ManList. Both branches pass position so the clicked row
	 * is highlighted. An item with a blank id changes only orgid.
	 */
	private AdapterView.OnItemClickListener OnitemListOrg = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Organization item = organizationItems.get(position);
			orgid = item.getName();
			if ("全部".equals(item.getName()) && "01".equals(item.get_id())) {
				orgid = "全部";
				notifyDatas(scList, position, true);
			} else if (StringUtils.isNotBlank(item.get_id())) {

				ManList.clear();
				for (int j = 0; j < scList.size(); j++) {
					if (item.get_id().equals(scList.get(j).getOrgId())) {
						ManList.add(scList.get(j));
					}
				}
				if (ManList != null) {
					notifyDatas(ManList, position, true);
				}

			}
		}
	};

	/**
	 * Sorts the given list in place with ChineseCharComp, then sets a new AddMermbersAdapter built
	 * on that list. flag is true only for organization clicks, which also move the highlight to
	 * position.
	 */
	public void notifyDatas(List<CompanyMemberItem> scLists, int position, boolean flag) {
		Collections.sort(scLists, new ChineseCharComp());
		addMermbersAdapter = new AddMermbersAdapter(DeleteGroupMembersActivity.this, scLists);
		list.setAdapter(addMermbersAdapter);
		addMermbersAdapter.notifyDataSetChanged();
		if (flag) {
			orgItemAdapters.setSelectedPosition(position);
			orgItemAdapters.notifyDataSetInvalidated();
		}
	}

	// 分页
	class PageAdpters extends EndlessAdapter {
		/**
		 * cacheInBackground stages each fetched page here, and appendCachedData moves it into
		 * scList.
		 */
		List<CompanyMemberItem> worksheetList = new ArrayList<CompanyMemberItem>();
		Type type = new TypeToken<List<CompanyMemberItem>>() {
		}.getType();
		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();

		public PageAdpters() {

			super(DeleteGroupMembersActivity.this, new AddMermbersAdapter(DeleteGroupMembersActivity.this, scList),
					R.layout.data_loading);
		}

		/**
		 * Advances paging, fetches one page synchronously and stages it, then returns whether more
		 * remain. A non-200 reply, null body text or IOException leaves command null, so the
		 * result is false; a blank data string also returns false. Example with 15 per page and a
		 * total of 40: scList holds 15 and 15 more arrive, so count is 30 < 40 and the result is
		 * true; the next call reaches 40 and returns false.
		 */
		@Override
		protected boolean cacheInBackground() {
			boolean hasMore = false;
			paging.nextPage();
			int count;
			JsonPageResponse command = null;
			try {
				Response response = apiService.exectueSynchronization(getNetCommands());
				if (response.code() == 200) {
					String respEntity = response.body().string();
					if (respEntity != null) {
						Log.e("delete", "===========respEntity:" + respEntity);
						command = GsonUtil.fromJson(respEntity, types);

						List<CompanyMemberItem> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
						String data = command.getData().toString();
						if (StringUtils.isBlank(data)) {
							return hasMore;
						}
						int total = paging.getTotal();
						// 处理分页逻辑
						if (total < 0) {
							paging.setTotal(command.getTotal());
						}

						worksheetList.clear();
						worksheetList.addAll(geoItems);
						count = scList.size() + worksheetList.size();

					} else {
						Log.e("tab", "IOException===========error");
					}
				} else {
					Log.e("tab", "IOException==========error");
				}
			}

			catch (IOException e) {
				e.printStackTrace();
				Log.e("AnnouncementActivity", "IOException=" + e, e);

			}
			// Recomputed after the try block so the failure paths also have a count before hasMore
			// is decided.
			count = scList.size() + worksheetList.size();

			hasMore = command != null && count < command.getTotal();
			return hasMore;

		}

		@Override
		protected void appendCachedData() {

			scList.addAll(worksheetList);
			worksheetList.clear();
		}
	}

	@Override
	protected void onDestroy() {
		scList.clear();
		// Pairs with the register call in onCreate; without it the bus would keep this activity
		// and deliver replies to it after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 中文排序
	 */
	public class ChineseCharComp implements Comparator<CompanyMemberItem> {
		@Override
		public int compare(CompanyMemberItem o1, CompanyMemberItem o2) {
			// A Collator for Locale.CHINA is fetched on every comparison; names are ordered by its
			// rules, and the result is reduced to -1, 0 or 1.
			Collator myCollator = Collator.getInstance(Locale.CHINA);
			if (myCollator.compare(o1.getName(), o2.getName()) < 0) {

				return -1;
			} else if (myCollator.compare(o1.getName(), o2.getName()) > 0) {
				return 1;
			} else {

				return 0;
			}
		}
	}
}
