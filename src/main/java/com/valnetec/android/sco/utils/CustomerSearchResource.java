/*
 * Lets the user pick one resource of the type named in the launching intent and hands it back as
 * the activity result. The list starts with a blank placeholder row and is filled page by page by
 * PageAdpter, which reads either the local offline table or the getResourceList endpoint. Both
 * paths use the shared searchKey, searchType, parentId and paging fields. A new search clears the
 * list and rebuilds the adapter with fresh paging. A tapped row, or the first item of a scan
 * lookup whose type matches, is returned under RESPONSE_CUSTOMER_SEARCH_RESOURCE, and the activity
 * then finishes.
 */
package com.valnetec.android.sco.utils;

import android.content.Intent;
import android.os.Bundle;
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
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.OffLineAllResourceDao;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.OffLineAllResource;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomerSearchResource extends BaseActivity {
	int position;
	String[] showTextStrings;
	Button searchButton;
	ListView spinnerList;
	String identification;
	TextView title;
	String titleStr;
	String wordOrderType;
	String parentId;
	// 图像识别
	Button scannerButton;
	/**
	 * Page size and number sent with each request; it is replaced by a 10-per-page Paging whenever
	 * the list is rebuilt, and that happens in initSearchResourceView, so the 15 here is
	 * overwritten before the first load.
	 */
	Paging paging = new Paging(15, 0);
	/**
	 * Rows shared with ResourceListAdapter; index 0 is always the "空" placeholder, so list
	 * positions map straight onto this list.
	 */
	private List<GeoItem> resourceList = new ArrayList<GeoItem>();
	EditText searchByTextWord;
	/**
	 * Name filter, read from the text box only when the search button is pressed; both the online
	 * request and the offline where clause use it.
	 */
	String searchKey = "";
	String searchType = "";
	private String barCode;
	private String extraData = "";
	/**
	 * Tags getResourceList commands so onEventMainThread ignores results of other requests.
	 */
	private static int REQUESTCODE_GETRESOURCELIST = 71;
	private ApiService apiService = new ApiService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_formcustomautocomplate);

		initSearchResourceView();

	}

	/**
	 * Reads type, parent id and title from the intent before the list is built, because page loads
	 * use searchType and parentId. The scan button is wired up but hidden.
	 */
	private void initSearchResourceView() {
		searchType = getIntent().getStringExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY);
		parentId = getIntent().getStringExtra(RequestConstant.PARENT_ID_INTENT_KEY);
		titleStr = getIntent().getStringExtra(RequestConstant.PROPERTY_NAME_INTENT_KEY);
		title = (TextView) findView(R.id.label);
		title.setText(titleStr);
		// 名称关键字
		searchByTextWord = (EditText) findViewById(R.id.search_res_keywords);
		// 查询
		searchButton = (Button) findView(R.id.search_res_search);
		// list列表
		spinnerList = (ListView) findViewById(R.id.spinner_list);
		spinnerList.setOnItemClickListener(onItemClickListener);
		searchButton.setOnClickListener(searchResourceListener);
		// 扫描二维码
		scannerButton = (Button) findView(R.id.btn_scanner);
		scannerButton.setVisibility(View.GONE);
		scannerButton.setOnClickListener(searchResourceListener);

		// Seeds the placeholder row before the adapter is attached; choosing it returns an empty
		// selection.
		resourceList.clear();
		GeoItem geoItem = new GeoItem();
		geoItem.setName("空");
		resourceList.add(geoItem);
		paging = new Paging(10, 0);
		spinnerList.setAdapter(new PageAdpter());
	}

	private View.OnClickListener searchResourceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_scanner:
				Intent intent = new Intent(CustomerSearchResource.this,
						CaptureActivity.class);
				startActivityForResult(intent,
						RequestConstant.REQUEST_SCAN_CODE_VALUE);
				break;
			case R.id.search_res_search:
				// The keyword is captured at press time, so later edits to the box have no effect
				// until the button is pressed again.
				searchKey = searchByTextWord.getText().toString();
				resourceList.clear();
				GeoItem geoItem = new GeoItem();
				geoItem.setName("空");
				resourceList.add(geoItem);
				// Fresh paging and a fresh adapter restart from the first page, so rows from the
				// previous search are not mixed in.
				paging = new Paging(10, 0);
				spinnerList.setAdapter(new PageAdpter());
				break;
			default:
				break;
			}
		}

	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes resourceList directly, placeholder included: tapping row 0 returns
			// a GeoItem whose name is blanked.
			if (!resourceList.isEmpty()) {
				GeoItem sItem = resourceList.get(position);
				if (position == 0) {
					sItem.setName("");
				}
				Intent intent = new Intent();
				intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, sItem);
				intent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY,
						searchType);
				// The caller receives both the chosen item and the type it was searched under.
				setResult(RequestConstant.RESPONSE_CUSTOMER_SEARCH_RESOURCE,
						intent);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles a scan from CaptureActivity; the lookup is sent with the scanned code as
		// barCode, and its reply is handled in onEventMainThread.
		if (requestCode == RequestConstant.REQUEST_SCAN_CODE_VALUE
				&& resultCode == RequestConstant.RESPONSE_SCAN_CODE_VALUE) {
			String barcodeId = data
					.getStringExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY);
			if (StringUtils.isNotBlank(extraData)) {
				apiService.execute(getNetCommand(searchType, barcodeId));
			}
		}
	}

	/**
	 * 资源定位，通过资源列表 查询
	 */
	private NetCommand getNetCommand(String resType, String qrCode) {
		// All filters go into one JSON body; the list loader passes an empty qrCode, while the
		// scan path passes the scanned value.
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("resourceType", resType);
		cmdMap.put("name", searchKey);
		cmdMap.put("barCode", qrCode);
		// Paging values are read at call time, so the list loader advances paging before building
		// the command.
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		cmdMap.put("parentId", parentId);
		Gson gson = new Gson();
		String json = GsonUtil.toJson(cmdMap);
		Log.d("TAG", "Here json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST,
				"getResourceList", json);
		return netCommand;

	}

	/**
	 * Handles replies to scan lookups. A resultCode of -1 means the network call failed, and an
	 * errno other than "0" shows the server message. Otherwise only the first returned item is
	 * considered, and it is accepted only if its resource type equals the requested one.
	 */
	public void onEventMainThread(NetResult result) {
		if (result.requestCode == REQUESTCODE_GETRESOURCELIST) {
			if (result.resultCode == -1) {
				Toast.makeText(this, getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			} else {

				JsonResponse jsonResponse = GsonUtil.fromJson(
						(String) result.data, JsonResponse.class);
				if (!jsonResponse.getErrno().equals("0")) {
					String msg = getResources().getString(R.string.login_fail)
							+ "\n" + jsonResponse.getErrmsg();
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					Type type = new TypeToken<List<GeoItem>>() {
					}.getType();
					// This local list shadows the field, so a scan lookup never changes the rows
					// on screen.
					List<GeoItem> resourceList = (List<GeoItem>) GsonUtil
							.fromJson(jsonResponse.getData(), type);
					GeoItem item = resourceList.get(0);
					if (!item.getResourceType().equals(searchType)) {
						showToast("资源类型不匹配");
					} else {
						Intent intent = new Intent();
						intent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY,
								searchType);
						intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, item);
						setResult(RequestConstant.RESPONSE_CUSTOMER_SEARCH_RESOURCE, intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Fetches each page into worksheetList in cacheInBackground and moves it into resourceList
	 * only in appendCachedData. The field type decodes the item array, and the field types decodes
	 * the page envelope.
	 */
	class PageAdpter extends EndlessAdapter {
		List<GeoItem> worksheetList = new ArrayList<GeoItem>();
		Type type = new TypeToken<List<GeoItem>>() {
		}.getType();
		Type types = new TypeToken<JsonPageResponse>() {
		}.getType();

		public PageAdpter() {
			super(CustomerSearchResource.this, new ResourceListAdapter(
					CustomerSearchResource.this, resourceList),
					R.layout.data_loading);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// Paging is advanced before the query, because getNetCommand reads its page number.
			paging.nextPage();
			if (ScoGlobal.isOFFLINEMode) {
				OffLineAllResourceDao dao = new OffLineAllResourceDao(
						CustomerSearchResource.this);
				// Restricts the offline query to the current user; the optional type and name
				// filters double single quotes so values stay inside their SQL literals, e.g.
				// O'Brien becomes name like '%O''Brien%'.
				String where = " userId='" + ScoGlobal.userData.getUserId()
						+ "'";
				// 根据资源类型查询
				if (StringUtils.isNotBlank(searchType)) {
					where += " and resourceType='" + searchType.replace("'", "''") + "'";
				}
				// 根据名称关键字查询
				if (StringUtils.isNotBlank(searchKey)) {
					where += " and name like '%" + searchKey.replace("'", "''") + "%'";
				}
				List<OffLineAllResource> offlineResource = dao
						.loadAllByWhere(new OffLineAllResource(), where);
				// No matching offline rows stops loading and shows the network-failure message.
				if (offlineResource == null || offlineResource.isEmpty()) {
					showToast(getString(R.string.net_fail));
					return false;
				} else {
					List<GeoItem> geoItems = new ArrayList<GeoItem>();
					// Copies the offline record fields into GeoItems so both modes feed the same
					// adapter.
					for (OffLineAllResource offLineAllResource : offlineResource) {
						GeoItem geoItem = new GeoItem();
						geoItem.setCoords(offLineAllResource.getCoords());
						geoItem.setResourceType(offLineAllResource
								.getResourceType());
						geoItem.set_id(offLineAllResource.get_id());
						geoItem.setName(offLineAllResource.getName());
						geoItem.setGeoType(offLineAllResource.getGeoType());
						geoItem.setResourceTypeName(offLineAllResource
								.getResourceTypeName());
						geoItems.add(geoItem);
					}
					paging.setTotal(geoItems.size());

					worksheetList.addAll(geoItems);
					int currentSize = resourceList.size()
							+ worksheetList.size();
					return currentSize < geoItems.size();
				}
			} else {
				// Online mode makes a blocking request with an empty qrCode, so it searches by
				// type, name and parent only.
				Response response = apiService
						.exectueSynchronization(getNetCommand(searchType, ""));
				if (response == null) {
					showToast(getString(R.string.net_fail));
					return false;
				} else if (response.code() == 200) {
					String respEntity = response.body().string();
					if (respEntity != null) {
						JsonPageResponse command = (JsonPageResponse)GsonUtil.fromJson(respEntity, types);
						// A page without data stops further loading.
						if (command.getData() == null) {
							return false;
						} else {
							// The total is stored only while paging still holds a negative total,
							// so later pages do not overwrite it.
							if (paging.getTotal() < 0) {
								paging.setTotal(command.getTotal());
							}
							List<GeoItem> geoItems = (List<GeoItem>) GsonUtil.fromJson(
									command.getData(), type);
							worksheetList.addAll(geoItems);
							// The placeholder is not counted as loaded. E.g. with a total of 25:
							// 0+10=10 and 10+10=20 request more, and 20+5=25 stops.
							int currentSize = resourceList.size() - 1
									+ worksheetList.size();
							return currentSize < command.getTotal();
						}
					} else {
						return false;
					}
				} else {
					// Closes the body of a non-200 response to release the connection, then stops
					// loading.
					response.body().close();
					return false;
				}
			}
		}

		@Override
		protected void appendCachedData() {
			// Moves the staged page into the shown list and empties the staging list so the next
			// page starts clean.
			resourceList.addAll(worksheetList);
			worksheetList.clear();
		}

	}
}
