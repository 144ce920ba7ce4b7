/*
 * Shows a contact list of company members beside a list of organizations that filters it, with a
 * name search box above. On creation it registers with EventBus, requests the organization list,
 * and starts a timer that fires at once and then every 300000 ms; each tick, like a MsgBean of
 * type "user", shows a loading dialog and requests the member list. Both responses arrive as
 * NetResult events: a member list replaces scList and is shown again through the current filter,
 * and an organization list is rebuilt behind a leading "全部" entry. notifyDatas is the one display
 * path: it orders members, installs a new adapter, mirrors the rows into allList for click lookup,
 * and fills lis, which the Rong user info provider reads. orgid holds the selected organization's
 * name and steers both the search and the re-filtering after a refresh.
 */
package com.valnetec.android.sco.cloud;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.CompanyMemberItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.RongFriend;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class TabItemFragment extends Fragment implements AdapterView.OnItemClickListener {
	private String TAG = "TabItemFragment";

	/**
	 * Separates the organization-list response from the member-list response in the shared
	 * NetResult handler.
	 */
	private final static int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 1013;

	/**
	 * Full member list from the last member-list response; the response swaps in a new list rather
	 * than filling this one.
	 */
	private List<CompanyMemberItem> scList = new ArrayList<CompanyMemberItem>();
	/**
	 * The rows the member ListView shows, in adapter order, so a click position indexes it
	 * directly.
	 */
	private List<CompanyMemberItem> allList = new ArrayList<CompanyMemberItem>();
	/**
	 * Members of the last selected organization other than "全部"; the search filters this list when
	 * such an organization is selected.
	 */
	private List<CompanyMemberItem> ManList = new ArrayList<CompanyMemberItem>();
	private ListView list = null;
	private ListView listOrg;
	private EditText search;

	MembersFragmentAdapters membersFragmentAdapters;
	OrgItemAdapters orgItemAdapters;

	private ApiService apiService = new ApiService();
	String group = null;
	private String orgid;

	/**
	 * RongFriend entries served by the user info provider, one per member id.
	 */
	ArrayList<RongFriend> lis = null;
	RongFriend rongFriend = null;

	Timer getAlertsTimer = new Timer();
	/**
	 * Polling period in milliseconds: 300000 ms is 5 minutes.
	 */
	private long time = 300000;

	Dialog progressDialog;
	private List<Organization> organizationItems = new ArrayList<Organization>();
	/**
	 * Reused buffer for search results; notifyDatas copies it, so clearing it on the next
	 * keystroke does not empty the shown list.
	 */
	List<CompanyMemberItem> mans = new ArrayList<CompanyMemberItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needed for both onEventMainThread methods to receive events; onDestroy unregisters.
		EventBus.getDefault().register(this);

		group = ScoGlobal.userData.getSystemGroupId();

		View view = inflater.inflate(R.layout.fragment_item_list, container,
				false);
		list = (ListView) view.findViewById(R.id.listd);

		listOrg = (ListView) view.findViewById(R.id.listOrg);
		listOrg.setVisibility(View.VISIBLE);

		search = (EditText) view.findViewById(R.id.search_man);
		search.setVisibility(View.VISIBLE);

		list.setOnItemClickListener(this);
		// The adapter wraps the organizationItems list object itself, which the organization
		// response clears and refills.
		orgItemAdapters = new OrgItemAdapters(getActivity(), organizationItems);
		listOrg.setAdapter(orgItemAdapters);

		RequestOrganizationList();
		listOrg.setOnItemClickListener(OnitemListOrg);

		// Delay 0 makes the first tick run immediately, so the member list is requested as soon as
		// the view is created.
		getAlertsTimer.schedule(getAlertsTask, 0, time);

		lis = new ArrayList<RongFriend>();
		// The provider is installed before any member is loaded and returns null for every id
		// until lis is filled.
		Rong();
		searchMan();
		return view;
	}

	/**
	 * Only afterTextChanged does work; it runs once per edit, after the text has changed.
	 */
	public void searchMan() {
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering uses String.contains, which is case-sensitive: key "an" keeps "Dan"
				// but drops "Ann".
				String key = s.toString();
				mans.clear();
				// 判断机构Id，是否为空，如果不为空，则分别查询 全部or某一个机构信息
				if (StringUtils.isNotBlank(orgid)) {
					if ("全部".equals(orgid)) {
						if (StringUtils.isNotBlank(key)) {
							for (CompanyMemberItem man : scList) {
								if (man.getName().contains(key)) {
									mans.add(man);
								}
							}
						} else {
							for (CompanyMemberItem man : scList) {
								mans.add(man);
							}
						}
					} else {
						// A specific organization is searched within ManList, the members found by
						// the last organization click, not within scList.
						if (StringUtils.isNotBlank(key)) {
							for (CompanyMemberItem man : ManList) {
								if (man.getName().contains(key)) {
									mans.add(man);
								}
							}
						} else {
							for (CompanyMemberItem man : ManList) {
								mans.add(man);
							}
						}
					}
				}else{
					// 机构Id为空时，仅在搜索内容为空时显示全部人员
					if (!StringUtils.isNotBlank(key)) {
						for (CompanyMemberItem man : scList) {
							mans.add(man);
						}
					}
				}
				// Position 0 with flag false leaves the organization highlight untouched.
				notifyDatas(mans,0,false);

			}
		});

	}

	public void DismissDialog() {
		// The dialog is null until the first refresh; dismissing the old one before a new one is
		// created keeps a shown dialog from losing its only reference.
		if (progressDialog != null) {
			Log.v(TAG, "===Dialog====dismiss==");
			progressDialog.dismiss();
		}
	}

	public void onEventMainThread(MsgBean event) {

		Log.v(TAG, "=====event:" + event.getMsg());
		// Only "user" events refresh; lis and scList are emptied at once, so the provider returns
		// null until the new response is shown.
		if (event.getType().equals("user")) {
			lis.clear();
			scList.clear();
			DismissDialog();
			progressDialog = Loading.CreateLoadingDialog(getActivity(),
					getString(R.string.search_dialog));
			progressDialog.show();
			getNetCommands();
			Log.v(TAG, "======更新群组消息信息条目========");
		}

	}

	/*
	 * 将成员信息及头像写入融云用户信息缓存
	 */
	public void SetRongHead(List<CompanyMemberItem> sList) {
		if (sList != null) {
			for (int i = 0; i < sList.size(); i++) {
				CompanyMemberItem bean = sList.get(i);
				Log.v("tabItems", bean.get_id() + ":id======UserInfo========name:"
						+ bean.getName());

				// A blank image path gives a null portrait both in the Rong cache and in the
				// RongFriend entry.
				if (StringUtils.isNotBlank(bean.getImage())) {
					rongFriend = new RongFriend(bean.get_id(), bean.getName(),
							ApiService.baseFileUrl + bean.getImage());
					// Writes straight into Rong's user info cache as well as into lis, the list
					// the provider answers from.
					RongContext
							.getInstance()
							.getUserInfoCache()
							.put(bean.get_id(),
									new UserInfo(bean.get_id(), bean.getName(),
											Uri.parse(ApiService.baseFileUrl
													+ bean.getImage())));
					rongFriend.setPortraitUri(ApiService.baseFileUrl+bean.getImage());
				} else {
					rongFriend = new RongFriend(bean.get_id(), bean.getName(),
							null);
					RongContext
							.getInstance()
							.getUserInfoCache()
							.put(bean.get_id(),
									new UserInfo(bean.get_id(), bean.getName(),
											null));
					rongFriend.setPortraitUri(null);
				}
				rongFriend.setUserId(bean.get_id());
				rongFriend.setUserName(bean.getName());
				Log.v("tabItems", rongFriend.getUserId()
						+ ":id======UserInfo========name:"
						+ rongFriend.getUserName());
				// lis keeps one entry per member id; an earlier entry for the same id is replaced,
				// so getUserInfo returns the latest name and portrait.
				for (int k = lis.size() - 1; k >= 0; k--) {
					if (StringUtils.equals(lis.get(k).getUserId(), bean.get_id())) {
						lis.remove(k);
					}
				}
				lis.add(rongFriend);

			}
			Log.v("tabItems", "======UserInfo========size:" + lis.size());
		}

	}

	public void Rong() {

		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String userId) {
				// Linear search returning the first match; an id not in lis yields null.
				if (lis != null) {
					for (RongFriend friend : lis) {

						if (friend.getUserId().equals(userId)) {
							if (StringUtils.isNotBlank(friend.getPortraitUri())) {
								return new UserInfo(friend.getUserId(),
										friend.getUserName(), Uri.parse(friend
												.getPortraitUri()));
							} else {
								return new UserInfo(friend.getUserId(),
										friend.getUserName(), null);
							}

						}

					}
				}
				return null;
			}
		}, true);

	}

	// 通讯录轮询，5分钟一次
	TimerTask getAlertsTask = new TimerTask() {
		// Runs on the Timer's own thread, so it only posts message 1 and leaves the dialog and
		// request to myHandler.
		public void run() {
			Log.v(TAG, "====getAlertsTask====");

			myHandler.sendEmptyMessage(1);

		}
	};

	/*
	 * 轮询触发时刷新通讯录的Handler
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1, posted by the polling task, triggers a refresh.
			if (msg.what == 1) {
				Log.v(TAG, "====getNetCommands====");

				DismissDialog();

				progressDialog = Loading.CreateLoadingDialog(getActivity(),
						getString(R.string.search_dialog));
				progressDialog.show();
				getNetCommands();
				Log.v(TAG, "====Rong====");
			}

		};

	};

	/*
	 * 查询频道通讯录
	 */
	private void getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		// group is read in onCreateView, which schedules the timer only after setting it.
		cmdMap.put("groupId", group);

		String json = GsonUtil.toJson(cmdMap);
		Log.d(TAG, "Here query json = " + json);
		NetCommand netCommand = new NetCommand(
				RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST, "getMailList",
				json);
		// onEventMainThread(NetResult) matches the response by this request code.
		apiService.execute(netCommand);

	}

	/**
	 * 向服务请求机构信息列表
	 */
	public void RequestOrganizationList() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(TAG, "======RequestOrganizationList=======json:" + json.toString());

		NetCommand netCommand = new NetCommand(
				REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList",
				json);
		apiService.execute(netCommand);
	}

	/*
	 * 通讯录及机构列表请求结果处理
	 */
	public void onEventMainThread(NetResult result) {
		// Any NetResult closes the loading dialog, even one with another request code.
		DismissDialog();

		// 请求结果的返回处理
		if ((result.requestCode == RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST || result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION)
				&& result.resultCode != -1) {

			Gson gson = new Gson();
			JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data,
					JsonResponse.class);
			Log.v(TAG, jsonResponse.getErrno() + "-----jsonResponse------"
					+ String.valueOf(jsonResponse.getData()));
			// errno is compared as the string "0"; any other value is only logged and the lists
			// stay as they were.
			if (!jsonResponse.getErrno().equals("0")) {

				Log.v(TAG, "----请求失败！--------");

			} else {

				if (result.requestCode == RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST) {
					Type type = new TypeToken<List<CompanyMemberItem>>() {
					}.getType();
					// scList is replaced by a fresh list; a selected organization is filtered
					// again from it.
					scList = gson
							.fromJson(jsonResponse.getData().toString(), type);
					Log.v(TAG, scList.size()
							+ "=size=========maintenanceItems:"
							+ jsonResponse.getData().toString());
					// Finds the selected organization by name so the new members can be filtered
					// again; with "全部" or no match the index stays -1.
					int selectedOrg = -1;
					if (StringUtils.isNotBlank(orgid) && !"全部".equals(orgid)) {
						for (int i = 0; i < organizationItems.size(); i++) {
							if (orgid.equals(organizationItems.get(i).getName())) {
								selectedOrg = i;
								break;
							}
						}
					}
					if (selectedOrg >= 0) {
						// Replays the organization click: if orgid names entry 2, this filters the
						// new scList by entry 2's _id into ManList and calls notifyDatas(ManList,
						// 2, true). The listener ignores the null parent and view.
						OnitemListOrg.onItemClick(null, null, selectedOrg, 0);
					} else {
						notifyDatas(scList, 0, false);
					}
				}

				// 机构列表服务请求返回
				if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
					Type type = new TypeToken<List<Organization>>() {
					}.getType();
					List<Organization> organizationItemList = gson.fromJson(
							jsonResponse.getData().toString(), type);
					// A synthetic entry with id "01" always sits first, and orgid is reset to it,
					// so reloading the organizations clears any earlier filter.
					Organization item = new Organization();
					item.setName("全部");
					item.set_id("01");
					orgid = "全部";// 设置全部的ID=01
					organizationItems.clear();// 清空原有列表
					organizationItems.add(item);// 增加全部信息
					organizationItems.addAll(organizationItemList);// 增加其他的机构列表

					Log.i(TAG, organizationItems.size()
							+ "=size=========organizationItems:"
							+ jsonResponse.getData().toString());
					if (organizationItems.size() > 0) {
						listOrg.setVisibility(View.VISIBLE);
						search.setVisibility(View.VISIBLE);
						// The new adapter starts with position 0, the "全部" entry, highlighted.
						orgItemAdapters = new OrgItemAdapters(getActivity(),
								organizationItems);
						listOrg.setAdapter(orgItemAdapters);
						orgItemAdapters.setSelectedPosition(0);// 默认选中
						orgItemAdapters.notifyDataSetInvalidated();
					} else {
						listOrg.setVisibility(View.GONE);
						search.setVisibility(View.GONE);
					}

				}
			}

		}
	}

	/*
	 * 通讯录界面数据源数据显示
	 */
	public void notifyDatas(List<CompanyMemberItem> scLists, int position,
			boolean flag) {

		// Online members come first and offline ones after, each group sorted by name; online A
		// and C with offline B show as A, C, B.
		allList.clear();
		List<CompanyMemberItem> manOnline = new ArrayList<CompanyMemberItem>();
		List<CompanyMemberItem> man = new ArrayList<CompanyMemberItem>();
		List<CompanyMemberItem> manAll = new ArrayList<CompanyMemberItem>();
		for (int j = 0; j < scLists.size(); j++) {
			if (scLists.get(j).isOnline()) {
				manOnline.add(scLists.get(j));
			} else {
				man.add(scLists.get(j));
			}
		}

		Collections.sort(manOnline, new ChineseCharComp());
		Collections.sort(man, new ChineseCharComp());
		manAll.addAll(manOnline);
		manAll.addAll(man);

		// A fresh adapter over the new manAll list, so later changes to scList, ManList or mans do
		// not reach the shown rows.
		membersFragmentAdapters = new MembersFragmentAdapters<CompanyMemberItem>(getActivity(), manAll);
		list.setAdapter(membersFragmentAdapters);

		membersFragmentAdapters.notifyDataSetChanged();
		// 机构列表，是否之前已经被选中，如果是，则重新选中
		if (flag) {
			orgItemAdapters.setSelectedPosition(position);
			orgItemAdapters.notifyDataSetInvalidated();
		}
		// allList must match manAll's order exactly, or onItemClick opens the wrong member.
		allList.addAll(manAll);
		// Only the displayed members are added to lis; entries from earlier, wider lists stay
		// until lis is cleared.
		SetRongHead(manAll);

	}
	
	private AdapterView.OnItemClickListener OnitemListOrg = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes organizationItems, which the adapter shows in the same order.
			Organization item = organizationItems.get(position);

			orgid = item.getName();
			// Both name and id must match the synthetic entry, so a real organization named "全部"
			// is still filtered by its id.
			if ("全部".equals(item.getName())&&"01".equals(item.get_id())) {
				orgid = "全部";
				notifyDatas(scList, position, true);
			} else {
				// With a blank id nothing is shown anew, though orgid already holds the item's
				// name.
				if (StringUtils.isNotBlank(item.get_id())) {
					ManList.clear();
					for (int j = 0; j < scList.size(); j++) {
						if (item.get_id().equals(scList.get(j).getOrgId())) {
							ManList.add(scList.get(j));// 获取选中机构的人员信息
						}
					}
					notifyDatas(ManList, position, true);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CompanyMemberItem item = allList.get(position);
		// 获取用户信息
		if (item.get_id() != null) {
			// A phone number selects the call screen; a member without one opens a private Rong
			// conversation instead.
			if (StringUtils.isNotBlank(item.getPhoneNumber())) {// 如果人员联系电话不为空，说明非机构信息，则为个人信息，直接拨打电话
				Intent intent = new Intent(getActivity(), CallPhoneActivity.class);
				intent.putExtra("id", item.get_id());
				// The caller name falls back to getUserName; if both are null no "phoneName" extra
				// is sent.
				if(item.getName()!=null){
					intent.putExtra("phoneName", item.getName());
				}else{
					if(item.getUserName()!=null){
						intent.putExtra("phoneName", item.getUserName());
					}
				}
				intent.putExtra("phoneNumber", item.getPhoneNumber());
				intent.putExtra("image", item.getImage());
				startActivity(intent);
			} else {// 其余的信息，都是机构信息，机构信息点击进入融云的消息界面
				// Marks the private conversation with this id as read before opening it.
				RongIMClient.getInstance().clearMessagesUnreadStatus(
						Conversation.ConversationType.PRIVATE, item.get_id());

				Intent intent = new Intent(getActivity(),
						ConversationStaticActivity.class);
				intent.putExtra("id", item.get_id());
				intent.putExtra("name", item.getName());// 调用Activity直接进入融云的消息会话界面
				
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		lis.clear();
		scList.clear();
		allList.clear();

		// Unregistering stops further events; cancelling the timer stops further polling ticks.
		EventBus.getDefault().unregister(this);

		getAlertsTimer.cancel();
		Log.v(TAG, "======onDestroy()========");
		super.onDestroy();
	}



	public class ComparatorValues implements Comparator<CompanyMemberItem> {

		@Override
		public int compare(CompanyMemberItem object1, CompanyMemberItem object2) {
			boolean m1 = object1.isOnline();
			boolean m2 = object2.isOnline();
			int result = 0;
			if (m1 && m2) {
				result = -1;
			}
			if (!m1 && m2) {
				result = 1;
			}

			return result;
		}
	}

	/**
	 * Compares names with a Locale.CHINA Collator, mapping the result to -1, 0 or 1; notifyDatas
	 * sorts both the online and offline groups with it.
	 */
	public class ChineseCharComp implements Comparator<CompanyMemberItem> {
		public int compare(CompanyMemberItem o1, CompanyMemberItem o2) {
			Collator myCollator = Collator.getInstance(Locale.CHINA);

			return myCollator.compare(o1.getName(), o2.getName()) < 0 ? -1
					: myCollator.compare(o1.getName(), o2.getName()) > 0 ? 1
							: 0;

		}
	}
}
