/*
 * Lists the groups the current user belongs to and opens a group chat on tap. onResume sends a
 * getMailList request with type "group" through ApiService, and the reply arrives on the EventBus
 * as a NetResult. onEventMainThread skips results of other requests and parses this one into
 * groups and a parallel list of names for a simple ArrayAdapter. The fragment stays registered
 * from onCreate to onDestroy, so results can arrive while its view is gone.
 */
package com.valnetec.android.sco.cloud;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组列表：getMailList（type "group"）返回当前用户所在的群组，点击进入群聊
 */
public class TabGroupFragment extends Fragment implements AdapterView.OnItemClickListener {
	private String TAG = "TabGroupFragment";

	private ListView list;
	/**
	 * Kept in the same order as the adapter's names, so a clicked position indexes the matching
	 * group.
	 */
	private List<MailGroup> groups = new ArrayList<MailGroup>();
	private ApiService apiService = new ApiService();

	/**
	 * 群组：字段与 createMailGroup 的参数一致
	 */
	static class MailGroup {
		String _id;
		String name;
		String image;
		String createUserId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; EventBus keeps holding a registered subscriber
		// until it is unregistered.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_group, container, false);
		list = (ListView) view.findViewById(R.id.group_list);
		View empty = view.findViewById(R.id.group_empty);
		// The empty view shows while there is no adapter or the adapter is empty, including before
		// the first reply.
		list.setEmptyView(empty);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 新建、解散、退出群组后回到此页时重新加载
		getNetCommands();
	}

	/*
	 * 查询我的群组
	 */
	private void getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		// Requires ScoGlobal.userData to be set before the fragment resumes.
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("type", "group");
		String json = GsonUtil.toJson(cmdMap);
		Log.d(TAG, "Here query json = " + json);
		// onEventMainThread uses this request code to pick out the reply.
		apiService.execute(new NetCommand(RequestConstant.REQUESTCODE_GETREQUEST_MAILGROUPLIST, "getMailList", json));
	}

	public void onEventMainThread(NetResult result) {
		// Every subscriber sees every NetResult, so replies to other requests are skipped. A
		// detached fragment has no activity to build an adapter with.
		if (result.requestCode != RequestConstant.REQUESTCODE_GETREQUEST_MAILGROUPLIST || getActivity() == null) {
			return;
		}
		// A resultCode of -1 marks a failed request; an errno of "0" in the body marks success.
		if (result.resultCode == -1) {
			Log.v(TAG, "----请求失败-------");
			return;
		}
		JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
		if (!"0".equals(jsonResponse.getErrno())) {
			Log.v(TAG, "----请求失败-------" + jsonResponse.getErrmsg());
			return;
		}
		// The data is turned back into a string and parsed again to get typed MailGroup objects.
		List<MailGroup> items = GsonUtil.fromJson(jsonResponse.getData().toString(),
				new TypeToken<List<MailGroup>>() {
				}.getType());
		// groups is refilled from scratch, and a new adapter replaces the old one on each reply.
		groups.clear();
		List<String> names = new ArrayList<String>();
		if (items != null) {
			for (MailGroup group : items) {
				groups.add(group);
				names.add(group.name);
			}
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MailGroup group = groups.get(position);
		// Marks the group's messages as read before opening the chat. The extras carry the group
		// id, name and image, plus the creator id under the key "userId".
		RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, group._id);
		Intent intent = new Intent(getActivity(), ConversationGroupActivtiy.class);
		intent.putExtra("groupId", group._id);
		intent.putExtra("groupName", group.name);
		intent.putExtra("groupImage", group.image);
		intent.putExtra("userId", group.createUserId);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
