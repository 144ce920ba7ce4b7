/*
 * Screen where the user picks company members to add to the mail group whose id arrives in the
 * launching intent. At creation it sends two requests: one for the organization list and one for
 * every member (getGroupItem). Their replies come back by request code in onEventMainThread, which
 * fills organizationItems (with a synthetic "全部" entry first) and scList. Picking an organization
 * filters scList into ManList, and typing filters the current set into mans. Each change goes
 * through notifyDatas, which sorts the list and builds a new AddMermbersAdapter. The complete
 * button gathers the check ids on scList's items and sends addMailGroupMember.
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

public class AddGroupMembersActivity extends FragmentActivity {
	private String tag = AddGroupMembersActivity.class.getSimpleName();
	/**
	 * Request codes that onEventMainThread uses to tell its own replies apart from other
	 * NetResults on the bus.
	 */
	private int REQUEAT_ADD_GROUP_MEMBERS = 386;
	private int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 10130;
	/**
	 * Page size 15, starting page 0; only PageAdpters advances or reads this.
	 */
	Paging paging = new Paging(15, 0);
	private EditText search;
	/**
	 * Holds the selected organization's name, or "全部" for the all entry. It stays null until the
	 * organization reply arrives; in that state a non-blank search yields an empty list and a
	 * blank one shows scList.
	 */
	private String orgid;
	/**
	 * Full member list from getMailList. ManList and mans hold references to these same item
	 * objects, so a check set through any view is visible here.
	 */
	private List<CompanyMemberItem> scList = new ArrayList<CompanyMemberItem>();
	private ListView list = null;
	private ApiService apiService=new ApiService();
	private AddMermbersAdapter addMermbersAdapter;
	private ListView listOrg;
	OrgItemAdapters orgItemAdapters;
	private List<Organization> organizationItems = new ArrayList<Organization>();
	private List<CompanyMemberItem> ManList = new ArrayList<CompanyMemberItem>();
	List<CompanyMemberItem> mans = new ArrayList<CompanyMemberItem>();

	/**
	 * Taken from the intent extra "flag"; "1" means CloudInitActivity is opened after a successful
	 * add.
	 */
	String flag;
	String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrescoUtils.initFresoc(this);
		// Registration is what routes NetResult events to onEventMainThread; onDestroy undoes it.
		EventBus.getDefault().register(this);
		Intent intent=getIntent();
		groupId=intent.getStringExtra("groupId");
		flag=intent.getStringExtra("flag");
		setContentView(R.layout.add_group_mermbers_activity);
		list = (ListView) findViewById(R.id.add_mermbers_List);
		listOrg=(ListView) findViewById(R.id.listOrg);
		listOrg.setVisibility(View.VISIBLE);
		search=(EditText) findViewById(R.id.search_man);
		search.setVisibility(View.VISIBLE);
		orgItemAdapters = new OrgItemAdapters(this, organizationItems);
		listOrg.setAdapter(orgItemAdapters);
		// The organization and member requests are both asynchronous, so their replies may arrive
		// in either order.
		RequestOrganizationList();

		listOrg.setOnItemClickListener(OnitemListOrg);

		View titles = findViewById(R.id.add_mermbers_List_title);
		Button returns = (Button) titles.findViewById(R.id.return_Button);
		Button next = (Button) titles.findViewById(R.id.next_button);
		TextView title = (TextView) titles.findViewById(R.id.title_name);
		title.setText(getResources().getString(R.string.add_group_members));
		next.setText(getResources().getString(R.string.add_group_complete));

		returns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			finish();
			}

		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size test passes whenever the current adapter has any row, because initDate
				// seeds every position with false. The real selection is read from the items'
				// check fields below.
				if(AddMermbersAdapter.isSelected.size()>0){
					HashMap<Integer, Boolean> isSelected=AddMermbersAdapter.isSelected;
					List<String> item=new ArrayList<>();
					// Walks scList rather than the filtered list, so members checked under another
					// organization or search are still submitted.
					for(int i=0;i<scList.size();i++){
						if (StringUtils.isNotBlank(scList.get(i).getCheck())){
							item.add(scList.get(i).getCheck());
						}
					}
					Log.v(tag,"=-=====item:"+item.toString());
					// Nothing is sent when no item has a non-blank check.
					if(item!=null && item.size()>0){
						getNetCommand(item);
					}
				}
			}
		});
		getGroupItem();
		searchMan();
	}

	public void searchMan(){
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Matching is a plain case-sensitive substring test on the name; every edit
				// rebuilds mans from scratch.
				String key = editable.toString();
				if (StringUtils.isNotBlank(key)) {
					mans.clear();
					if(StringUtils.isNotBlank(orgid)){
						// Searches cover the full list when the all entry is selected, and
						// otherwise only the members of the selected organization.
						if("全部".equals(orgid)){
							for (CompanyMemberItem man : scList) {
								if (man.getName().contains(key)) {
									mans.add(man);
								}
							}
						}else{
							for (CompanyMemberItem man : ManList) {
								if (man.getName().contains(key)) {
									mans.add(man);
								}
							}
						}
					}
				} else  {
					mans.clear();
					if(StringUtils.isNotBlank(orgid)){
						if("全部".equals(orgid)){
							mans.addAll(scList);
						}else{
							mans.addAll(ManList);
						}
					}else{
						mans.addAll(scList);
					}

				}
				notifyDatas(mans,0,false);
			}
		});
	}
	/**
	 * Turns the id list into one comma-separated string. For example, [a1, b2] becomes "[a1, b2]"
	 * from toString, then "a1, b2" once brackets are stripped, then "a1,b2" once spaces are
	 * removed; spaces inside an id are removed too.
	 */
	private void getNetCommand(List item){
		String items=item.toString();
		Log.v(tag,"=====0======id:"+items);
		items=items.replace("[","").replace("]","");
		Log.v(tag,"====1=======id:"+items);
		items=items.replace(" ","");
		Log.v(tag,"=====2======id:"+items);
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("_id", groupId);
		cmdMap.put("userId", items);

		String json = GsonUtil.toJson(cmdMap);

		Log.d(tag, "Here query json = 成员:" + json);
		NetCommand netCommand = new NetCommand(REQUEAT_ADD_GROUP_MEMBERS, "addMailGroupMember", json);
		apiService.execute(netCommand);
	}

	/**
	 * Sends the device IMEI plus the signed-in user's user, company and organization ids from
	 * ScoGlobal.
	 */
	public void RequestOrganizationList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());

		String json = GsonUtil.toJson(cmdMap);
		Log.i(tag, "======RequestOrganizationList=======json:" + json.toString());

		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList", json);
		apiService.execute(netCommand);
	}

	/**
	 * Handles replies to all three requests. A resultCode of -1 is only logged. An errno other
	 * than "0" shows the failure toast whichever request it came from.
	 */
	public void onEventMainThread(NetResult result) {
		if (result.requestCode == REQUEAT_ADD_GROUP_MEMBERS
				|| result.requestCode == RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST
				|| result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
			if (result.resultCode == -1) {
				Log.v(tag, "----请求失败-------");
				return;
			} else {
				Gson gson = new Gson();
				JsonPageResponse jsonResponse = gson.fromJson((String) result.data, JsonPageResponse.class);
				if(!jsonResponse.getErrno().equals("0")){
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.requestCode == REQUEAT_ADD_GROUP_MEMBERS) {
					// The launching intent must carry a flag extra, since equals is called on it
					// directly.
					if(flag.equals("1")){
						Intent intent = new Intent(this, CloudInitActivity.class);
						startActivity(intent);
					}
					this.finish();
					Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
				}
				if (result.requestCode == RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST) {
					Type type = new TypeToken<List<CompanyMemberItem>>() {
					}.getType();
					// Replaces the scList reference outright. ManList and mans are not rebuilt
					// until the next click or edit.
					scList = gson.fromJson(jsonResponse.getData().toString(),
							type);
					Log.v(tag, scList.size() + "=size=========maintenanceItems:" + jsonResponse.getData().toString());
					notifyDatas(scList,0,false);

				}
				if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
					Type type = new TypeToken<List<Organization>>() {
					}.getType();
					List<Organization> organizationItemList = gson
							.fromJson(jsonResponse.getData().toString(), type);
					// A synthetic first entry; the click handler recognises it by both name "全部"
					// and _id "01". Selecting it also resets orgid to the all state.
					Organization item = new Organization();
					item.setName("全部");
					item.set_id("01");
					orgid="全部";
					organizationItems.clear();
					organizationItems.add(item);
					organizationItems.addAll(organizationItemList);
					Log.i("add", organizationItems.size() + "=size=========organizationItems:"
							+ jsonResponse.getData().toString());
					if (organizationItems.size() > 0) {
						listOrg.setVisibility(View.VISIBLE);
						search.setVisibility(View.VISIBLE);
						// A fresh adapter with row 0 highlighted, so the all entry shows as
						// selected after each reload.
						orgItemAdapters = new OrgItemAdapters(this, organizationItems);
						listOrg.setAdapter(orgItemAdapters);
						orgItemAdapters.setSelectedPosition(0);
						orgItemAdapters.notifyDataSetInvalidated();
					} else {
						listOrg.setVisibility(View.GONE);
						search.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	/**
	 * Sets orgid to the clicked name. The all entry shows scList. Any other entry rebuilds ManList
	 * from scList members whose orgId equals the organization's _id; a blank _id leaves the member
	 * list as it was. Any text in the search box is not reapplied.
	 */
	private AdapterView.OnItemClickListener OnitemListOrg = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Organization item = organizationItems.get(i);
			Log.i(tag,"====11=====ManList:"+item.getName());
			orgid = item.getName();
			if ("全部".equals(item.getName()) && "01".equals(item.get_id())) {
				orgid="全部";
				notifyDatas(scList,i,true);
			} else {
				if (StringUtils.isNotBlank(item.get_id())) {
					ManList.clear();
					for (int j = 0; j < scList.size(); j++) {
						if (item.get_id().equals(scList.get(j).getOrgId())) {
							ManList.add(scList.get(j));
						}
					}
					if (ManList != null) {
						notifyDatas(ManList,i,true);
					}
				}
			}
		}
	};
	/**
	 * Sorts the given list in place, so passing scList reorders it. It then builds a new adapter,
	 * which resets the static isSelected map to all false. Checkboxes therefore redraw unchecked,
	 * but the items' check ids remain and still count on submit. When flag is true, organization
	 * row i is highlighted.
	 */
	public void notifyDatas(List<CompanyMemberItem> scLists,int i,boolean flag) {
		Collections.sort(scLists,new ChineseCharComp());
			addMermbersAdapter = new AddMermbersAdapter<CompanyMemberItem>(this, scLists);
			list.setAdapter(addMermbersAdapter);
			addMermbersAdapter.notifyDataSetChanged();
		if (flag) {
			orgItemAdapters.setSelectedPosition(i);
			orgItemAdapters.notifyDataSetInvalidated();
		}
	}


	/**
	 * 中文首字母排序
	 */
	public class ChineseCharComp implements Comparator<CompanyMemberItem> {
		@Override
		public int compare(CompanyMemberItem o1, CompanyMemberItem o2) {
			Collator myCollator=Collator.getInstance(Locale.CHINA);
			return myCollator.compare(o1.getName(), o2.getName()) < 0 ? -1 : (myCollator.compare(o1.getName(), o2.getName()) > 0 ? 1 : 0);
		}
	}

	/**
	 * Endless-scroll adapter over scList. cacheInBackground fetches the next page synchronously
	 * into worksheetList, and appendCachedData then moves that page into scList.
	 */
	class PageAdpters extends EndlessAdapter { // return a endless adapter for loadingview
		List<CompanyMemberItem> worksheetList= new ArrayList<CompanyMemberItem>();
		Type type = new TypeToken<List<CompanyMemberItem>>() {}.getType();
		Type types = new TypeToken<JsonPageResponse>(){}.getType();

		public PageAdpters() {
			super(AddGroupMembersActivity.this, new AddMermbersAdapter(AddGroupMembersActivity.this,scList), R.layout.data_loading);
		}

		@Override
		protected boolean cacheInBackground() {
			// The page is advanced before getNetCommands reads it, so the first call asks for page
			// 1.
			paging.nextPage();
			Response response;
			JsonPageResponse command = null;
			try {
				response = apiService.exectueSynchronization(getNetCommands());
				int count;
				if (response.code() == 200) {
					String respEntity = response.body().string();
					if (respEntity != null) {
						Log.e("Mermbers", "===========respEntity:" + respEntity);

						command = GsonUtil.fromJson(respEntity, types);

						List<CompanyMemberItem> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
						String data = command.getData().toString();
						// A blank data payload stops further loading.
						if (StringUtils.isBlank(data)) {
							return false;
						}
							int total = paging.getTotal();
							// A negative total means no page has set it yet, so only the first
							// response fills it in.
							if (total < 0) { // 首次加载，更新分页信息
								paging.setTotal(command.getTotal());
							}
							worksheetList.clear();
							worksheetList.addAll(geoItems);
							count = scList.size() + worksheetList.size();
					} else {
						Log.e("Mermbers", "IOException===========error");
					}
				} else {
					response.body().close();
					Log.e("Mermbers", "IOException==========error");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Mermbers", "IOException=" + e, e);
			}
			// Loading continues while scList plus the buffered page is below the server total. For
			// example, with a total of 40, 30 loaded and 15 buffered, 45 >= 40 stops it. A failed
			// request leaves command null and also stops it.
			int count = scList.size() + worksheetList.size();
			return command != null && !(count >= command.getTotal());
		}

		@Override
		protected void appendCachedData() {
			// Moves the buffered page into scList and empties the buffer for the next fetch.
			scList.addAll(worksheetList);
			worksheetList.clear();
		}
	}
	/**
	 * Same getMailList request as getGroupItem, but sized and numbered by the current paging
	 * state.
	 */
	private NetCommand getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("groupId", ScoGlobal.userData.getSystemGroupId());
		cmdMap.put("filterGroupId", groupId);
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());

		String json = GsonUtil.toJson(cmdMap);
		Log.d(tag, "Here query json = " + json);
		NetCommand netCommand = new NetCommand(
				RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST, "getMailList",
				json);
		return netCommand;
	}


	/**
	 * Asks for up to 10000 members as page 1 in one request. filterGroupId carries this group's
	 * id; the reply fills scList.
	 */
	private void getGroupItem() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("groupId", ScoGlobal.userData.getSystemGroupId());
		cmdMap.put("filterGroupId", groupId);
		cmdMap.put("pageSize", 10000);
		cmdMap.put("pageNumber", 1);

		String json = GsonUtil.toJson(cmdMap);
		Log.d(tag, "Here query json = " + json);
		NetCommand netCommand = new NetCommand(
				RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST, "getMailList",
				json);
		apiService.execute(netCommand);
	}

	@Override
	protected void onDestroy() {
		// Clears the member list before unregistering, so no later event can act on stale data.
		scList.clear();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
