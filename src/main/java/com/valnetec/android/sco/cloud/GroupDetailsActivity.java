/*
 * Shows one group's picture, a title bar with only a back button, and a member list loaded in
 * pages of 10 through an EndlessAdapter. The group id and image id come from the launching intent;
 * LocalFileDao turns the image id into a URI, and a default drawable is shown when the extra is
 * absent. PageAdpters wraps a QueryMembersAdapter built on scList. Each cacheInBackground call
 * advances paging, fetches one page synchronously with getNetCommands and stages it, and
 * appendCachedData then adds the staged rows to scList.
 */
package com.valnetec.android.sco.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.CompanyMemberItem;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.FrescoUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GroupDetailsActivity extends FragmentActivity {
	/**
	 * Page size 10; onCreate recreates it just before attaching the adapter, so loading starts
	 * from this initial state.
	 */
	Paging paging = new Paging(10, 0);
	private List<CompanyMemberItem> scList = new ArrayList<CompanyMemberItem>();
	private ListView list = null;
	String groupId, groupName, groupImage;
	private ApiService apiService = new ApiService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrescoUtils.initFresoc(this);
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupNames");
		groupImage = intent.getStringExtra("groupImage");
		setContentView(R.layout.group_details_activity);
		list = (ListView) findViewById(R.id.list_group_details);
		SimpleDraweeView groupHeads = (SimpleDraweeView) findViewById(R.id.groupHeads);
		Log.e("tab", "=====details======groupImage:" + groupImage);
		// Only a null extra falls back to the default picture; any other value goes to
		// LocalFileDao.
		if (groupImage != null) {
			Log.e("tab", "===11==details======groupImage:" + groupImage);
			groupHeads.setImageURI(LocalFileDao.getUriById(GroupDetailsActivity.this, groupImage));
		} else {
			Log.e("tab", "===22==details======groupImage:" + groupImage);
			groupHeads.setImageDrawable(getResources().getDrawable(R.drawable.heads));
		}

		View titles = findViewById(R.id.titlebars);
		Button returns = (Button) titles.findViewById(R.id.return_Button);
		Button next = (Button) titles.findViewById(R.id.next_button);
		TextView title = (TextView) titles.findViewById(R.id.title_name);

		title.setText(getResources().getString(R.string.query_group_members));
		next.setVisibility(View.GONE);

		returns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GroupDetailsActivity.this.finish();
			}
		});
		paging = new Paging(10, 0);
		list.setAdapter(new PageAdpters());
	}

	/**
	 * Reads paging's page number after cacheInBackground has advanced it, so each request asks for
	 * the page just moved to.
	 */
	private NetCommand getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("groupId", groupId);
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		String json = GsonUtil.toJson(cmdMap);
		Log.d("TAG", "Here query json = " + json);

		NetCommand netCommand = new NetCommand(RequestConstant.REQUESTCODE_GETREQUEST_MAILLIST, "getMailList", json);
		return netCommand;
	}

	@Override
	public void onDestroy() {
		scList.clear();
		super.onDestroy();
	}

	// 分页加载群组成员
	class PageAdpters extends EndlessAdapter {
		List<CompanyMemberItem> worksheetList = new ArrayList<CompanyMemberItem>();
		Type type = new TypeToken<List<CompanyMemberItem>>() {
		}.getType();
		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();

		public PageAdpters() {
			super(GroupDetailsActivity.this, new QueryMembersAdapter(GroupDetailsActivity.this, scList), R.layout.data_loading);
		}

		/**
		 * Example with a total of 25: 10 rows give 10 < 25, so true; 20 < 25 is true again; 25
		 * gives false. A non-200 reply closes its body here and, like a null body text or an
		 * IOException, leaves command null, so false is returned.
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
					Log.e("tab", "=====details======respEntity:" + respEntity);
					if (respEntity != null) {
						command = GsonUtil.fromJson(respEntity, types);

						List<CompanyMemberItem> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
						String data = command.getData().toString();
						if (StringUtils.isBlank(data)) {
							return hasMore;
						}
						int total = paging.getTotal();
						// Only the first reply's total is stored in paging; hasMore compares
						// against each reply's own total.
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
					response.body().close();
					Log.e("tab", "IOException==========error");
				}
			}

			catch (IOException e) {
				e.printStackTrace();
				Log.e("GroupDetail", "IOException=" + e, e);

			}
			count = scList.size() + worksheetList.size();

			hasMore = command != null && count < command.getTotal();
			return hasMore;

		}

		@Override
		protected void appendCachedData() {

			// scList is the list handed to the inner QueryMembersAdapter in the constructor, so
			// this is where fetched rows join the member data.
			scList.addAll(worksheetList);
			worksheetList.clear();
		}
	}

}
