/*
 * Builds an editing form for one resource from property configs passed in the launch intent, and
 * lets the user attach photos, videos and sound recordings shown in a gallery. Each field writes
 * its value into resourceDetailMap under the property's display name, through text watchers,
 * spinners, multi-choice dialogs, search screens, date pickers, barcode scans or multi-level
 * menus. Pickers answer either through onActivityResult or through EventBus onEventMainThread
 * handlers, so selectedEdit and selectedProperty must be set before a picker opens. Submitting
 * uploads the files captured in this session one at a time, driven by NetResult events, and then
 * sends the edit command built by getSubmitData.
 */
package com.valnetec.android.sco.resourcequery;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.FileType;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.ResourceOperation;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.utils.CodeTextAdapter;
import com.valnetec.android.sco.utils.CodeTextPair;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.CustomerSearchResource;
import com.valnetec.android.sco.utils.CustomerSpinner;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.EditTextBase;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OkHttpDownLoad;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.CellRowView;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.MultipleLevelView;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.SearchMaintenanceManCellView;
import com.valnetec.android.sco.utils.widgets.SearchOrganizationCellView;
import com.valnetec.android.sco.utils.widgets.SearchResourceCellView;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing.CaptureActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the AMap geocode listener only to receive the reverse-geocode answer that fills an
 * empty address field.
 */
public class ResourceEditActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {
	private static final String TAG = ResourceEditActivity.class.getName();
	/**
	 * The "collect" configs; they decide which rows the form shows and the order of the records
	 * getSubmitData sends.
	 */
	List<SubActionConfig> propertys = new ArrayList<>();
	/**
	 * Starts as the resource parsed from the intent JSON, keyed by property display name, and is
	 * then overwritten by every edit; it can also hold the 附件 map of attachment ids.
	 */
	Map<String, Object> resourceDetailMap = new HashMap<>();
	/**
	 * Configs grouped by key; besides "collect", the presence of "photo", "video" or "sound" turns
	 * on the matching tool button, and their entries set photo processing and recording length
	 * limits.
	 */
	Map<String, List<SubActionConfig>> allConfigs = new HashMap<>();
	/**
	 * The field and config that the next picker result is written to; every picker's click handler
	 * sets both before opening it.
	 */
	private EditTextBase selectedEdit;
	private SubActionConfig selectedProperty;
	/**
	 * Output path of the video being recorded, set before the camera opens and read back when it
	 * returns.
	 */
	private String filePath = "";
	/**
	 * Attachment ids of existing server files and of new local files alike; the gallery shows
	 * photos first, then recordings, then videos.
	 */
	private List<String> photoList = new ArrayList<>();
	private List<String> videoList = new ArrayList<>();
	private List<String> recorderList = new ArrayList<>();
	/**
	 * Request codes that tell apart the NetResult events for a file upload and for the final edit
	 * command.
	 */
	private static final int REQUESTCODE_UPLOADFILE = 80102;
	private static final int REQUESTCODE_EDIT_RESOURCE = 90110;
	GeoItem geoItem;
	private String address;
	private String distance;
	/**
	 * Field and map key that the asynchronous reverse-geocode result is written to; only the last
	 * address row that started a lookup is remembered.
	 */
	private EditTextBase addressEdit;
	private String addressKey;

	Gallery gallery;
	GalleryAdapter mGalleryAdapter;

	// 点击的文件id
	String onClickFileId = "";

	/**
	 * Kept after commit so the same command can be stored as pending data once the server answers.
	 */
	NetCommand netCommand;
	/**
	 * Shared by the attachment download and by submission; whichever finishes dismisses it.
	 */
	Dialog loadingDialog;

	/**
	 * Upload queue of files captured in this session; submitFile always takes the front entry and
	 * each NetResult removes it before the next upload.
	 */
	private List<LocalFile> mFiles = new ArrayList<LocalFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView creates the gallery adapter that initAttachments notifies,
		// initData must fill propertys and resourceDetailMap before initPropertyView builds rows,
		// and allConfigs must be parsed before initTools reads it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_edit);

		// Registered before any picker can open, since dialog, date, tool and download results all
		// arrive as EventBus events.
		EventBus.getDefault().register(this);
		initView();
		initData();
		initPropertyView();
		OsUtil.hideSoftInputView(this);
		initTools();
	}

	private void initView() {
		((TextView) findView(R.id.title)).setText(R.string.resource_edit);
		BottomBarUtils.setBottomBarUtils(this, null, null, null);

		gallery = (Gallery) findViewById(R.id.gallery);
		mGalleryAdapter = new GalleryAdapter();
		gallery.setAdapter(mGalleryAdapter);
		gallery.setSpacing(10);
		// Tapping an attachment looks up a local copy by id; without one the file is downloaded
		// and its FileNetResult event arrives later, otherwise a FileNetResult with result code 0
		// is built here so both paths open the same preview.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = mGalleryAdapter.getItem(position);
				String path = LocalFileDao.getPathByUuid(ResourceEditActivity.this, value);
				if(path==null){
					// 从服务器下载
					OkHttpDownLoad.downFileById(value);
					loadingDialog = Loading.CreateLoadingDialog(ResourceEditActivity.this,getString(R.string.loading));
					loadingDialog.show();
				}else{
					FileNetResult result = new FileNetResult(value,0,path,mGalleryAdapter.getFileType(position));
					onEventMainThread(result);
				}
			}
		});
	}

	public void onClickReturn(View v) {
		finish();
	}

	/**
	 * The submit button is always added; photo, video and sound buttons appear only when
	 * allConfigs has those keys, and the tool's answer comes back as a ToolEntity event.
	 */
	public void initTools() {
		ToolEntity toolEntity = new ToolEntity();
		List<Integer> roles = new ArrayList<>();
		if (allConfigs.containsKey("photo"))
			roles.add(ToolEntity.PHOTO);
		if (allConfigs.containsKey("video"))
			roles.add(ToolEntity.VIDEO);
		if (allConfigs.containsKey("sound"))
			roles.add(ToolEntity.SOUND);
		roles.add(ToolEntity.SUBMIT);
		toolEntity.setRoles(roles);
		toolEntity.setToBottomHeight(ScoGlobal.bottomToolHeight);
		toolEntity.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_background_round));
		toolEntity.setTextColor(getResources().getColor(R.color.common_button_color));
		ToolUtils.showToolView(this, toolEntity);
	}

	/**
	 * Gson parses both intent extras; the resource values keep JSON types, so numbers arrive as
	 * Double and nested objects as maps.
	 */
	private void initData() {
		Intent intent = getIntent();
		Type propertyType = new TypeToken<Map<String, List<SubActionConfig>>>() {
		}.getType();
		allConfigs = GsonUtil.fromJson(
				intent.getStringExtra(RequestConstant.PROPERTY_NAME_INTENT_KEY),
				propertyType);
		propertys = allConfigs.get("collect");
		Type resourceDetailType = new TypeToken<Map<String, Object>>() {
		}.getType();
		resourceDetailMap = GsonUtil.fromJson(
				intent.getStringExtra(RequestConstant.RESOURCE_INTENT_KEY),
				resourceDetailType);
		geoItem = (GeoItem) intent
				.getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);
		// The address and distance are cached from the resource's location; distance, turned to a
		// string, is the fallback search radius for type 13 rows.
		address = geoItem.getAddress();
		distance = geoItem.getDistance() + "";
		initAttachments();
	}

	@SuppressWarnings("unchecked")
	private void initAttachments() {
		if (resourceDetailMap.containsKey("附件")) {
			Map<String, String> attachments = (Map<String, String>) resourceDetailMap
					.get("附件");
			if (attachments == null || attachments.isEmpty())
				return;
			if (attachments.containsKey("audio")) {
				for (String id : attachments.get("audio").split(","))
					recorderList.add(id);
			}
			if (attachments.containsKey("photo")) {
				for (String id : attachments.get("photo").split(","))
					photoList.add(id);
			}
			if (attachments.containsKey("video")) {
				for (String id : attachments.get("video").split(","))
					videoList.add(id);
			}
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one row per collect property in config order, choosing the widget by component type
	 * code; coordinate properties get no row at all.
	 */
	private void initPropertyView() {
		View view1 = findView(R.id.ll_collect);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout linearLayout = (LinearLayout) view1
				.findViewById(R.id.ll_collect);
		for (final SubActionConfig property : propertys) {
			if ("coords".equals(property.getProperty())
					|| "坐标".equals(property.getProperty()))
				continue;
			// Types 1, 2 and 12 are free text rows; type 1 is also numeric and type 12 is always
			// treated as an address.
			if (property.getComponentType().equals("1")
					|| property.getComponentType().equals("2")
					|| "12".equals(property.getComponentType())) {
				View resourceInfoView = inflater.inflate(
						R.layout.linearlayout_collect_editview, null);
				linearLayout.addView(resourceInfoView);
				TextView name = (TextView) resourceInfoView
						.findViewById(R.id.tv_common_name);
				final EditTextBase value = (EditTextBase) resourceInfoView
						.findViewById(R.id.et_common_value);
				if (!property.isEdit()) {
					value.setEnabled(false);
				}
				// Only the text before the first colon is shown, so a property name "Height:m" is
				// labelled "Height:".
				String tmpName = property.getPropertyName().split(":")[0];
				name.setText(tmpName + ":");
				boolean isAddress = false;
				if ("地址".equals(tmpName)
						|| "address".equals(tmpName.toLowerCase())
						|| "12".equals(property.getComponentType())) {
					isAddress = true;
				}
				// When getIsNull is true the label turns red; the same rule is applied to every
				// row type.
				if (property.getIsNull())
					name.setTextColor(Color.RED);
				if (resourceDetailMap.get(property.getPropertyName()) != null) {
					value.setText(resourceDetailMap.get(property
							.getPropertyName()) + "");
				} else {
					// An address row with no stored value but with coordinates is filled by an
					// asynchronous reverse-geocode, answered in onRegeocodeSearched.
					if (isAddress
							&& StringUtils.isNotBlank(geoItem.getCoords())) {
						String coords[] = geoItem.getCoords().split(",");
						addressEdit = value;
						addressKey = property.getPropertyName();
						GeocodeSearch geocoderSearch = new GeocodeSearch(this);
						geocoderSearch
								.setOnGeocodeSearchListener(ResourceEditActivity.this);
						// Coordinates are read as "longitude,latitude", so "116.4,39.9" gives
						// latitude 39.9 and longitude 116.4; the query searches within 200 metres.
						LatLonPoint latLonPoint = new LatLonPoint(Double
								.valueOf(coords[1]), Double
								.valueOf(coords[0]));
						RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
								latLonPoint, 200, GeocodeSearch.AMAP);
						geocoderSearch.getFromLocationAsyn(regeocodeQuery);
					}
				}
				if (property.getComponentType().equals("1")) {
					if (resourceDetailMap.get(property.getPropertyName()) != null) {
						String number = resourceDetailMap.get(property
								.getPropertyName())
								+ "";
						// Gson turns whole JSON numbers into Double, so 12 would show as "12.0";
						// the trailing ".0" is cut to give "12", while 12.5 stays as it is.
						value.setText(number.endsWith(".0") ? number.substring(0, number.length() - 2) : number);
					}
					value.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				final boolean temp = isAddress;
				// Every change is written back to resourceDetailMap, and for address rows also to
				// the address field.
				value.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						setResult(property, arg0.toString());
						if(temp)
							address = arg0.toString().trim();
					}
				});
			} else if (property.getComponentType().equals("3")) {
				// A missing value becomes the string "null" here, which matches no option, so
				// nothing is preselected.
				final String oldValue = resourceDetailMap.get(property
						.getPropertyName()) + "";
				View resourceInfoView = inflater.inflate(
						R.layout.linearlayout_collect_spinner, null);
				linearLayout.addView(resourceInfoView);
				TextView name = (TextView) resourceInfoView
						.findViewById(R.id.tv_common_name);
				final CustomerSpinner value = (CustomerSpinner) resourceInfoView
						.findViewById(R.id.sp_common_value);
				value.setTitle(property.getPropertyName());
				name.setText(property.getPropertyName().split(":")[0] + ":");
				if (property.getIsNull()) {
					name.setTextColor(Color.RED);
				}
				final List<CodeTextPair> pairs = new ArrayList<CodeTextPair>();
				String[] spinners = new String[0];
				if (StringUtils.isNotBlank(property.getPropertyValue())) {
					spinners = property.getPropertyValue().split(",");
				}
				int position = -1;
				// A blank first entry lets the user choose no value, which stores the code "";
				// this shifts option indices by one, hence position = i + 1.
				pairs.add(new CodeTextPair("", ""));
				for (int i = 0; i < spinners.length; i++) {
					CodeTextPair codeTextPair = new CodeTextPair(spinners[i],
							spinners[i]);
					pairs.add(codeTextPair);
					// Matching uses endsWith and the last match wins: with options "A,BA" and
					// stored "BA", both match and position ends at 2.
					if (oldValue.endsWith(spinners[i]))
						position = i + 1;
				}
				CodeTextAdapter adapter = new CodeTextAdapter(this,
						android.R.layout.simple_spinner_item, pairs);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				value.setAdapter(adapter);
				ArrayList<String> strings = new ArrayList<>();
				for (int i = 0; i < adapter.getCount(); i++) {
					strings.add(adapter.getItem(i).getText());
				}
				value.setList(strings);
				if (position != -1) {
					value.setSelection(position);
				}
				value.setText("test");
				value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The pairs list has the same order as the adapter, so the selected index
						// maps straight to the code that is stored.
						CodeTextPair codeTextPair = pairs.get(arg2);
						setResult(property, codeTextPair.getCode());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						System.out.println("");
					}
				});
				if (!property.isEdit()) {
					value.setEnabled(false);
				}
			} else if (property.getComponentType().equals("4")) {
				// Type 4 is a multi-choice list; the row text is only filled when a stored value
				// exists and is not the string "null".
				final String oldValue = resourceDetailMap.get(property
						.getPropertyName()) + "";
				View resourceInfoView = inflater.inflate(
						R.layout.linearlayout_collect_relation_editview, null);
				linearLayout.addView(resourceInfoView);
				TextView name = (TextView) resourceInfoView
						.findViewById(R.id.tv_common_name);
				final EditTextBase value = (EditTextBase) resourceInfoView
						.findViewById(R.id.et_common_value);
				name.setText(property.getPropertyName().split(":")[0] + ":");
				if (property.getIsNull()) {
					name.setTextColor(Color.RED);
				}
				if (StringUtils.isNotBlank(oldValue) && !oldValue.equals("null")) {
					value.setText(oldValue);
				}
				value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tool bar is hidden while the dialog is open and shown again in
						// onEventMainThread(DialogEntity).
						ToolUtils.removeToolView(ResourceEditActivity.this);
						String oldValues = resourceDetailMap.get(property
								.getPropertyName()) + "";
						selectedEdit = value;
						selectedProperty = property;
						List<String> paris = Arrays.asList(property
								.getPropertyValue().split(","));
						List<Integer> oldIndex = new ArrayList<>();
						// Stored values are matched against the options to preselect them; unknown
						// values are dropped, so options "a,b,c" with stored "c,x" give index list
						// [2].
						for (String oldValue : oldValues.split(",")) {
							if (paris.indexOf(oldValue) >= 0)
								oldIndex.add(paris.indexOf(oldValue));
						}
						DialogEntity dialogEntity = new DialogEntity(
								ResourceEditActivity.this, paris);
						dialogEntity.setTitle(property.getPropertyName()
								.split(":")[0]);
						dialogEntity.setIsMultiChoice(true);
						dialogEntity.setChoiceImage(true);
						dialogEntity.setHasAccept(true);

						dialogEntity.setResult(oldIndex);
						dialogEntity
								.setRequestCode(RequestConstant.REQUEST_GET_SPINNER_MUL);
						DialogUtils.createListDialog(dialogEntity);
					}
				});
				if (!property.isEdit()) {
					value.setEnabled(false);
				}

			} else if (property.getComponentType().equals("5")
					|| property.getComponentType().equals("6")) {
				// Types 5 and 6 open a resource search screen whose answer comes back in
				// onActivityResult.
				final String oldValue = resourceDetailMap.get(property
						.getPropertyName()) + "";
				View resourceInfoView = inflater.inflate(
						R.layout.linearlayout_collect_relation_editview, null);
				linearLayout.addView(resourceInfoView);
				TextView name = (TextView) resourceInfoView
						.findViewById(R.id.tv_common_name);
				final EditTextBase value = (EditTextBase) resourceInfoView
						.findViewById(R.id.et_common_value);
				name.setText(property.getPropertyName().split(":")[0] + ":");
				if (property.getIsNull()) {
					name.setTextColor(Color.RED);
				}
				if (StringUtils.isNotBlank(oldValue) && !oldValue.equals("null")) {
					value.setText(oldValue);
				}
				// The property value serves both as the resource type to search and as the map key
				// whose value, when present, is passed as the parent id.
				final String resType = property.getPropertyValue();
				value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedEdit = value;
						selectedProperty = property;
						// 资源查询搜索界面接口
						Intent intent = new Intent(ResourceEditActivity.this,
								CustomerSearchResource.class);
						intent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY,
								resType);
						intent.putExtra(
								RequestConstant.PROPERTY_NAME_INTENT_KEY,
								property.getPropertyName());
						if (StringUtils.isNotBlank(property.getPropertyValue())
								&& resourceDetailMap.containsKey(property
										.getPropertyValue())) {
							intent.putExtra(
									RequestConstant.PARENT_ID_INTENT_KEY,
									resourceDetailMap.get(
											property.getPropertyValue())
											+ "");
						}
						ResourceEditActivity.this.startActivityForResult(
								intent,
								RequestConstant.REQEST_CUSTOMER_SEARCH_RESOURCE);
					}
				});
				if (!property.isEdit()) {
					value.setEnabled(false);
				}
			} else if (property.getComponentType().equals("7")
					|| property.getComponentType().equals("8")
					|| property.getComponentType().equals("9")) {
				// Types 7, 8 and 9 are date or time rows; the field is not focusable, so a tap
				// opens the picker instead of the keyboard.
				View resourceInfoView = inflater.inflate(
						R.layout.linearlayout_collect_editview, null);
				linearLayout.addView(resourceInfoView);
				TextView name = (TextView) resourceInfoView
						.findViewById(R.id.tv_common_name);
				final EditTextBase value = (EditTextBase) resourceInfoView
						.findViewById(R.id.et_common_value);
				name.setText(property.getPropertyName().split(":")[0] + ":");
				if (property.getIsNull()) {
					name.setTextColor(Color.RED);
				}
				value.setFocusable(false);
				if (resourceDetailMap.get(property.getPropertyName()) != null) {
					String timeStr = resourceDetailMap.get(
							property.getPropertyName()).toString();
					// A stored value ending in " 00:00:00" keeps only its first ten characters,
					// the date part.
					if (timeStr.endsWith(" 00:00:00"))
						timeStr = timeStr.substring(0, 10);
					value.setText(timeStr);
					// The trimmed value is also stored under the upper-cased property code, a key
					// separate from the display name that setResult uses.
					resourceDetailMap.put(
							StringUtils.upperCase(property.getProperty()),
							timeStr);
				}
				value.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToolUtils.removeToolView(ResourceEditActivity.this);
						selectedEdit = value;
						selectedProperty = property;
						String showType = "";
						// Type 7 asks for a time, 8 for a date, and any other code here (only 9
						// reaches it) for both; the picker starts at the current moment and
						// answers with a DateTimePickerEntity event.
						if (property.getComponentType().equals("7")) {
							showType = "time";
						} else if (property.getComponentType().equals("8")) {
							showType = "date";
						} else {
							showType = "data_time";
						}
						new DateTimePickerDialog.Builder(getSupportFragmentManager())
								.setInitialDate(new Date())
								.setShowType(showType).build()
								.show();
					}
				});
				if (!property.isEdit()) {
					value.setEnabled(false);
				}
			} else if (property.getComponentType().equals("10")) {
				// 二维码
				View resourceInfoView = inflater.inflate(
						R.layout.linearlayout_collect_editview, null);
				// Type 10 is filled only by scanning; the scanner's answer is handled in
				// onActivityResult under REQUEST_SCAN_CODE_VALUE.
				linearLayout.addView(resourceInfoView);
				TextView name = (TextView) resourceInfoView
						.findViewById(R.id.tv_common_name);
				final EditTextBase value = (EditTextBase) resourceInfoView
						.findViewById(R.id.et_common_value);
				name.setText(property.getPropertyName().split(":")[0] + ":");
				if (property.getIsNull()) {
					name.setTextColor(Color.RED);
				}
				value.setFocusable(false);
				if (resourceDetailMap.get(property.getPropertyName()) != null) {
					value.setText(resourceDetailMap
							.get(property.getPropertyName()) + "");
				}
				value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedEdit = value;
						selectedProperty = property;
						Intent intent = new Intent(ResourceEditActivity.this,
								CaptureActivity.class);
						startActivityForResult(intent,
								RequestConstant.REQUEST_SCAN_CODE_VALUE);
					}
				});
				if (!property.isEdit()) {
					value.setEnabled(false);
				}
			} else if ("11".equals(property.getComponentType())) {
				// 多级菜单
				final MultipleLevelView multipleLevelView = new MultipleLevelView(
						this, property.getPropertyValue(), property.isEdit(),
						getSupportFragmentManager());
				// Type 11 rows pick one value per menu level from the levels described by the
				// property value.
				linearLayout.addView(multipleLevelView);
				multipleLevelView.setTitleAndColor(property.getPropertyName()
						.split(":")[0] + ":", property.getIsNull());
				multipleLevelView
						.setListener(new CellRowView.CellRowViewListener() {
							@Override
							public void onResult(String id, String result) {
								ToolUtils
										.showToolView(ResourceEditActivity.this, null);
								multipleLevelView.setValueText(result);

								// The comma-separated levels become a JSON object keyed by
								// property code plus a 1-based index, so code "area" with result
								// "x,y" stores {"area1":"x","area2":"y"}.
								String[] types = result.split(",");
								JsonObject jsonObject = new JsonObject();
								for (int i = 0; i < types.length; i++) {
									jsonObject.addProperty(
											property.getProperty() + (i + 1),
											types[i]);
								}
								setResult(property, jsonObject.toString());
							}
						});
				// An existing value is only shown as text; it is not split back into levels.
				if (resourceDetailMap.get(property.getPropertyName()) != null) {
					multipleLevelView
							.setValueText(resourceDetailMap.get(property
									.getPropertyName()) + "");
				}
			} else if ("13".equals(property.getComponentType())
					|| "14".equals(property.getComponentType())
					|| "15".equals(property.getComponentType())) {
				// Types 13, 14 and 15 are search cells built by onDealWithSearch.
				onDealWithSearch(linearLayout, property);
			}
		}
	}

	/**
	 * Type 13 searches nearby resources, 14 maintenance staff, and anything else reaching here
	 * (15) organizations; all three share SearchMaintenanceManCellView's title, value and listener
	 * handling.
	 */
	private void onDealWithSearch(ViewGroup parent,
			final SubActionConfig property) {
		final SearchMaintenanceManCellView view1;
		if ("13".equals(property.getComponentType())) {
			// The search radius comes from the property value and falls back to the resource's
			// distance when that is null.
			String tmpDistance = property.getPropertyValue();
			if (tmpDistance == null)
				tmpDistance = distance;
			view1 = new SearchResourceCellView(this, tmpDistance,
					geoItem.getCoords(), property.isEdit(),
					getSupportFragmentManager());
		} else if ("14".equals(property.getComponentType())) {
			view1 = new SearchMaintenanceManCellView(this, property.isEdit(),
					getSupportFragmentManager());
			// The stored id is shown through ResourceDetailActivity's static id-to-text map,
			// looked up with the value as a string.
			if (resourceDetailMap.get(property.getPropertyName()) != null)
				view1.setValueText(ResourceDetailActivity.allMaintenanceManMap.get(resourceDetailMap
						.get(property.getPropertyName()) + ""));
		} else {
			view1 = new SearchOrganizationCellView(this, property.isEdit(),
					getSupportFragmentManager());
			if (resourceDetailMap.get(property.getPropertyName()) != null)
				view1.setValueText(ResourceDetailActivity.allOrganizationMap.get(resourceDetailMap
						.get(property.getPropertyName()) + ""));
		}

		parent.addView(view1);
		view1.setTitleAndColor(property.getPropertyName().split(":")[0] + ":",
				property.getIsNull());
		// A null id leaves the value unchanged; the tool bar is shown again either way.
		view1.setListener(new CellRowView.CellRowViewListener() {
			@Override
			public void onResult(String id, String result) {
				ToolUtils.showToolView(ResourceEditActivity.this, null);
				if (id != null) {
					view1.setValueText(result);
					setResult(property, id);
				}
			}
		});
	}

	/**
	 * Values are keyed by display name, so a later edit of the same property replaces the earlier
	 * one.
	 */
	private void setResult(SubActionConfig property, String values) {
		resourceDetailMap.put(property.getPropertyName(), values);
	}

	/**
	 * Only properties with an entry in resourceDetailMap are sent, in config order, as code, name
	 * and value records; values never edited keep their parsed JSON type.
	 */
	private List<Map<String, Object>> getSubmitData() {
        Log.i(TAG,"property:"+GsonUtil.toJson(propertys));
        Log.i(TAG,"photoList:"+GsonUtil.toJson(photoList));
        List<Map<String, Object>> resultData = new ArrayList<Map<String, Object>>();
        for (SubActionConfig property:propertys){
            if (resourceDetailMap.containsKey(property.getPropertyName())){
                Map<String, Object> result = new HashMap<>();
                result.put("code",property.getProperty());
                result.put("name",property.getPropertyName());
                result.put("value",resourceDetailMap.get(property.getPropertyName()));
                resultData.add(result);
            }
        }
        // Attachments are built from the three id lists, not from the 附件 map, as one record whose
        // value is a JSON string; photoList [a,b] gives {"photo":"a,b"}.
        if(!photoList.isEmpty() || !recorderList.isEmpty() || !videoList.isEmpty()){
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("code","attachments");
            result.put("name","附件");
            Map<String, String> attachments = new HashMap<>();
            if(!recorderList.isEmpty())
                attachments.put("audio", CommonUtils.listToString(recorderList,","));
            if(!photoList.isEmpty())
                attachments.put("photo", CommonUtils.listToString(photoList,","));
            if(!videoList.isEmpty())
                attachments.put("video", CommonUtils.listToString(videoList,","));
            result.put("value",GsonUtil.toJson(attachments));
            resultData.add(result);
        }
		return resultData;
	}

	@Override
	public void finish() {
		super.finish();
		EventBus.getDefault().unregister(this);
		ToolUtils.removeToolView(this);
	}

	@Override
	protected void onDestroy() {
		// The guard is needed because finish may already have unregistered this object.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestConstant.REQUEST_CAMERA_CODE_VALUE
				&& resultCode == RESULT_OK) {
			// The camera always writes to the same temp.jpg; BitmapUtils processes it with the
			// photo configs and returns the path that is actually kept.
			String path = Environment.getExternalStorageDirectory()+ "/temp.jpg";
			List<SubActionConfig> subActionConfigs = allConfigs.get("photo");
			String newPath = BitmapUtils.dealWithSubActionConfig(getApplicationContext(), path,subActionConfigs);
			LocalFileDao.writeFileMD5TODB(this,newPath,true);
			LocalFile localFile = getMD5DB(newPath);
			setAttachmentsValue(LocalFileDao.getUuidFromPath(newPath),"photo");
			photoList.add(localFile.getUuid());
			mGalleryAdapter.notifyDataSetChanged();
		} else if (requestCode == RequestConstant.REQUEST_VADIO_CODE_VALUE
				&& resultCode == RESULT_OK) {
			// filePath was set when the video capture started; the id is read from the mFiles
			// entry that getMD5DB has just appended.
			LocalFileDao.writeFileMD5TODB(this,filePath,true);
			getMD5DB(filePath);
			setAttachmentsValue(LocalFileDao.getUuidFromPath(filePath),"video");
			videoList.add(mFiles.get(mFiles.size()-1).getUuid());
			mGalleryAdapter.notifyDataSetChanged();
		} else if (requestCode == RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE
				&& resultCode == RESULT_OK) {
			// The recorder returns the saved file path in its "result" extra.
			String path = data.getStringExtra("result");
			LocalFileDao.writeFileMD5TODB(this,path,true);
			getMD5DB(path);
			setAttachmentsValue(LocalFileDao.getUuidFromPath(path),"audio");
			recorderList.add(mFiles.get(mFiles.size()-1).getUuid());
			mGalleryAdapter.notifyDataSetChanged();
		} else if ((requestCode == RequestConstant.REQUEST_VIDEO_VIEW_CODE_VALUE
				|| requestCode == RequestConstant.REQUEST_SOUND_VIEW_CODE_VALUE
				|| requestCode == RequestConstant.REQUEST_PHOTO_VIEW_CODE_VALUE)
				&& resultCode == RESULT_OK) {
			// 删除点击的附件
            Log.i(TAG,"deleteAtt:"+onClickFileId);
			// A preview opened with allow_delete returns RESULT_OK to delete the file; the id is
			// removed from whichever list holds it and from the upload queue.
			photoList.remove(onClickFileId);
			videoList.remove(onClickFileId);
			recorderList.remove(onClickFileId);
            // The loop breaks right after removing, since continuing a for-each over a list
            // changed inside it throws ConcurrentModificationException.
            for(LocalFile file:mFiles){
                if (file.getUuid().equals(onClickFileId)){
                    mFiles.remove(file);
                    break;
                }
            }
			mGalleryAdapter.notifyDataSetChanged();
			return;
		} else if (requestCode == RequestConstant.REQUEST_SCAN_CODE_VALUE
				&& resultCode == RequestConstant.RESPONSE_SCAN_CODE_VALUE) {
			// The scanned code fills the field that was tapped and is kept under its property.
			String code = data.getStringExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY);
			selectedEdit.setText(code);
			setResult(selectedProperty, code);
		} else if (requestCode == RequestConstant.REQEST_CUSTOMER_SEARCH_RESOURCE
				&& resultCode == RequestConstant.RESPONSE_CUSTOMER_SEARCH_RESOURCE) {
			// The picked resource's name is shown and its id is kept under the tapped property.
			GeoItem item = (GeoItem) data.getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);
			selectedEdit.setText(item.getName());
			setResult(selectedProperty, item.get_id());
		}
	}

	/**
	 * Accepted choices of the multi-choice dialog are joined with commas, so "a" and "b" give
	 * "a,b". A cancel or an empty selection leaves the previous value in place.
	 */
	public void onEventMainThread(DialogEntity dialogEntity) {
		if (dialogEntity.getRequestCode() == RequestConstant.REQUEST_GET_SPINNER_MUL) {
			ToolUtils.showToolView(this, null);
			List<String> results = dialogEntity.getResultStrList();
			if (dialogEntity.getResultCode() == 1 && !results.isEmpty()) {
				String result = StringUtils.join(results, ",");
				selectedEdit.setText(result);
				setResult(selectedProperty, result);
			}
		}
	}

	/**
	 * The picked date or time fills the tapped field; a blank result leaves it unchanged.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		ToolUtils.showToolView(this, null);
		if (StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())) {
			selectedEdit.setText(dateTimePickerEntity.getDateStr());
			setResult(selectedProperty, dateTimePickerEntity.getDateStr());
		}
	}

	/**
	 * Only the upload and edit request codes are handled; any other NetResult is ignored.
	 */
	public void onEventMainThread(NetResult result) {
		if (result.requestCode == REQUESTCODE_EDIT_RESOURCE
				|| result.requestCode == REQUESTCODE_UPLOADFILE) {
			if (result.resultCode == RESULT_OK) {
				switch (result.requestCode) {
				// After a successful upload the front file is dropped and the next one, again at
				// index 0, is sent; once the queue is empty submitFile calls commit.
				case REQUESTCODE_UPLOADFILE:
					mFiles.remove(0);
					submitFile(0);
					break;
				case REQUESTCODE_EDIT_RESOURCE:
					// A successful edit stores the sent command through WaitSubmitDataDao and
					// closes the screen.
					WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(
							this);
					waitSubmitDataDao.insertWaitSubmitData(netCommand);
					showToast(getResources().getString(R.string.submit_sucess));
					finish();
					break;
				}
			} else if (result.requestCode == REQUESTCODE_UPLOADFILE) {
				// A failed upload marks that file's MD5 as not uploaded and moves on, so one
				// failure does not stop the other files or the final commit.
				LocalFileDao.changeIsUpLoad(this,mFiles.get(0).getMd5(),false);
				mFiles.remove(0);
				submitFile(0);
			} else {
				// Only the edit request reaches this branch; a nonzero errno shows an error, still
				// stores the command as pending data and finishes, and the closing switch
				// dismisses the loading dialog.
				JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data,JsonResponse.class);
				if (!jsonResponse.getErrno().equals("0")) {
					switch (result.requestCode) {
					case REQUESTCODE_UPLOADFILE:
						mFiles.remove(0);
						submitFile(0);
						break;
					case REQUESTCODE_EDIT_RESOURCE:
						showToast(getResources().getString(R.string.submit_resource_error));
						WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(
								this);
						waitSubmitDataDao.insertWaitSubmitData(netCommand);
						showToast(getResources().getString(R.string.submit_sucess));
						finish();
						break;
					}
				}
				switch (result.requestCode) {
				case REQUESTCODE_UPLOADFILE:
					mFiles.remove(0);
					submitFile(0);
					break;
				case REQUESTCODE_EDIT_RESOURCE:
					loadingDialog.dismiss();
					finish();
					break;
				}
			}
		}
	}

	public void onEventMainThread(ToolEntity toolEntity) {
		switch (toolEntity.getResultCode()) {
		// Submitting shows the loading dialog and starts the upload chain at index 0; commit runs
		// only after the queue has drained.
		case ToolEntity.SUBMIT:
            loadingDialog = Loading.CreateLoadingDialog(this,getString(R.string.isSubmit));
            loadingDialog.show();
            submitFile(0);
			break;
		case ToolEntity.PHOTO:
			// 发送照相的intent
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent,
					RequestConstant.REQUEST_CAMERA_CODE_VALUE);
			break;
		case ToolEntity.SOUND:
			// 录音
			int soundTimeLimit = -1;
			// The first sound config whose property is "length" gives the limit; without one the
			// limit stays -1 and no maximum is passed.
			List<SubActionConfig> tmpConfigs = allConfigs.get("sound");
			if (tmpConfigs != null) {
				for (SubActionConfig config : tmpConfigs) {
					if (!"length".equals(config.getProperty()))
						continue;
					else {
						soundTimeLimit = Integer.parseInt(config
								.getPropertyValue());
						break;
					}
				}
			}
			intent = new Intent(this, RecorderNewActivity.class);
			if (soundTimeLimit > 0)
				intent.putExtra(RecorderNewActivity.MAX_TIME, soundTimeLimit);
			startActivityForResult(intent,RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE);
			break;
		case ToolEntity.VIDEO:
			// 视频
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Each video gets a random file name, a UUID without dashes plus ".mp4", in the app's
			// video folder.
			File file = new File(DirsUtils.getApplicationVideoPath(), UUID
					.randomUUID().toString().replace("-", "")
					+ ".mp4");
			filePath = file.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// Quality 0 asks the camera for low-quality video, and a positive "length" from the
			// video configs becomes the duration limit in seconds.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			tmpConfigs = allConfigs.get("video");
			int timeLimit = -1;
			if (tmpConfigs != null) {
				for (SubActionConfig config : tmpConfigs) {
					if (!"length".equals(config.getProperty()))
						continue;
					else {
						timeLimit = Integer.parseInt(config.getPropertyValue());
						break;
					}
				}
			}
			if (timeLimit > 0)
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, timeLimit);
			startActivityForResult(intent,
					RequestConstant.REQUEST_VADIO_CODE_VALUE);
			break;
		}
	}

	// 打开附件预览界面
	public void onEventMainThread(FileNetResult result) {
		// The id is remembered so a deletion reported by the preview can remove this attachment in
		// onActivityResult.
		onClickFileId = result.getId();
		// A download that finishes after the screen has started closing is ignored.
		if (!isFinishing()) {
			if (result.getResultCode() == 0) {
				int requestCode = 0;
				String path = result.getPath();
				LocalFileDao.writeFileMD5TODB(this,path,false);
				Intent intent = new Intent();
				intent.putExtra("allow_delete", true);
				intent.putExtra("path", path);
				// The preview screen is chosen by file type, and its request code tells
				// onActivityResult which kind of preview returned.
				switch (result.getFileType()) {
				case PHOTO:
					// 查看图片
					intent.setClass(ResourceEditActivity.this,
							PreviewActivity.class);
					requestCode = RequestConstant.REQUEST_PHOTO_VIEW_CODE_VALUE;
					break;
				case VIDEO:
					// 查看视频
					intent.setClass(ResourceEditActivity.this,
							PreViewVideoActivity.class);
					requestCode = RequestConstant.REQUEST_VIDEO_VIEW_CODE_VALUE;
					break;
				case RECORDER:
					// 查看音频
					intent.setClass(ResourceEditActivity.this,
							RecorderNewActivity.class);
					requestCode = RequestConstant.REQUEST_SOUND_VIEW_CODE_VALUE;
					intent.putExtra("isQuery", true);
					break;
				default:
					break;
				}
				// The loading dialog exists only when the file had to be downloaded, hence the
				// null and showing checks.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				startActivityForResult(intent, requestCode);
			} else {
				Toast.makeText(this,
						getString(R.string.get_data_fail),
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the queue entry for a new file with its MD5, the id derived from its path and an
	 * upload flag of "1", appends it to mFiles and returns it.
	 */
	private LocalFile getMD5DB(String newPath) {
		LocalFile localFile = new LocalFile();
		localFile.setPath(newPath);
		localFile.setMd5(LocalFileDao.getFileMD5(new File(newPath)));
		localFile.setUuid(LocalFileDao.getUuidFromPath(newPath));
		localFile.setIsUpLoad("1");
		mFiles.add(localFile);
		return localFile;
	}

	@SuppressWarnings("unchecked")
	private void setAttachmentsValue(String uuidFromPath, String type) {
		Map<String, String> attachments;
		if (resourceDetailMap.containsKey("附件")) {
			attachments = (Map<String, String>) resourceDetailMap
					.get("附件");
		} else {
			attachments = new HashMap<String, String>();
			resourceDetailMap
					.put("附件", attachments);
		}
		setAttachments(uuidFromPath, attachments, type);
	}

	/**
	 * Ids of one type are joined with commas, so adding "b" to an existing "a" gives "a,b".
	 */
	private void setAttachments(String uuidFromPath,
			Map<String, String> attachments, String type) {
		if (attachments.containsKey(type)) {
			attachments.put(type, attachments.get(type) + "," + uuidFromPath);
		} else {
			attachments.put(type, uuidFromPath);
		}
	}

	// 提交资源编辑数据
	private void commit() {
		List<Map<String, Object>> result = getSubmitData();
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("userName", ScoGlobal.userData.getUserName());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("data", result);
		cmdMap.put("resId", geoItem.get_id());

		String json = GsonUtil.toJson(cmdMap);
		Log.d(TAG, "Here json = " + json);
		netCommand = new NetCommand(REQUESTCODE_EDIT_RESOURCE,
				"editResource", json);
		ApiService apiService = new ApiService();
		apiService.execute(netCommand);
		// The operation event is posted as soon as the request is started, without waiting for the
		// server; a missing 名称 value becomes the name "null".
		ResourceOperation resourceOperation = new ResourceOperation(
				geoItem.get_id(), 2);
		resourceOperation.setResName(resourceDetailMap.get("名称") + "");
		EventBus.getDefault().post(resourceOperation);
	}

	/**
	 * Callers always pass 0 because each finished upload is removed from the front; an empty queue
	 * goes straight to commit.
	 */
	private void submitFile(int index) {
		Log.i(TAG,"submitFile:mFiles.size_"+mFiles.size()+" index:"+index);
		if (mFiles.size()<=index){
			// 所有文件上传完成
			commit();
			return;
		}
		LocalFile localFile = mFiles.get(index);
		Map<String, String> cmdMap = new HashMap<String, String>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("_id", localFile.getUuid());
		
		Log.d("TAG", "id = " + localFile.getUuid());
		Gson gson = new Gson();
		String json = GsonUtil.toJson(cmdMap);
		Log.d("TAG", "Here json = " + json);
		
		// The command carries the LocalFile itself along with the user id and file id; the result
		// arrives as a NetResult with REQUESTCODE_UPLOADFILE.
		NetFileCommand netCommand = new NetFileCommand(REQUESTCODE_UPLOADFILE,"uploadFile",json, localFile);
		ApiService apiService = new ApiService();
		apiService.execute(netCommand);
	}


	// 地址转换回调结果
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// The result is used only when rCode is 0 and a formatted address exists; the text gets
		// the 附近 suffix and is written to the field and key saved in initPropertyView.
		if (rCode == 0) {
			if (regeocodeResult != null
					&& regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress()
							.getFormatAddress() != null) {
				String addressName = regeocodeResult.getRegeocodeAddress()
						.getFormatAddress()
						+ "附近";
				addressEdit.setText(addressName);
				resourceDetailMap.put(addressKey, addressName);
			}
		}
	}

	/**
	 * Required by the listener interface; this screen only starts reverse lookups, never forward
	 * geocoding.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	// 所有的附件id
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The gallery shows the three attachment lists back to back: photos, then recordings,
			// then videos.
			return photoList.size() + recorderList.size() + videoList.size();
		}

		@Override
		public String getItem(int position) {
			// A position is shifted into its list's range; with 2 photos, 1 recording and 1 video,
			// position 3 maps to video index 3 - 2 - 1 = 0.
			switch (getFileType(position)){
				case PHOTO:
					return photoList.get(position);
				case RECORDER:
					return recorderList.get(position-photoList.size());
				case VIDEO:
					return videoList.get(position-photoList.size()-recorderList.size());
				default:
					throw new IllegalStateException("wrong");
			}
		}

		/**
		 * Positions past photos and recordings count as video, so the default branch of getItem is
		 * never reached.
		 */
		private FileType getFileType(int position){
			FileType result;
			if (position>=0&&position<photoList.size()){
				result = FileType.PHOTO;
			}else if (position>=photoList.size()&&position<photoList.size()+recorderList.size()){
				result = FileType.RECORDER;
			}else{
				result = FileType.VIDEO;
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			gallery.setSelection(getCount() / 2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = getLayoutInflater().inflate(
					R.layout.view_simple_drawee, parent, false);
			SimpleDraweeView simpleDraweeView = (SimpleDraweeView) item
					.findViewById(R.id.simple_drawee_view);
			String value = getItem(position);
			switch (getFileType(position)){
				case PHOTO:
					// Photo thumbnails load from the Uri resolved by id, while videos and
					// recordings show a black 32dp icon.
					simpleDraweeView.setImageURI(LocalFileDao.getUriById(ResourceEditActivity.this,value));
					break;
				case VIDEO:
					simpleDraweeView.setImageBitmap(new IconicsDrawable(
							ResourceEditActivity.this,
							GoogleMaterial.Icon.gmd_videocam).color(Color.BLACK)
							.sizeDp(32).toBitmap());
					break;
				case RECORDER:
					simpleDraweeView.setImageBitmap(new IconicsDrawable(
							ResourceEditActivity.this, GoogleMaterial.Icon.gmd_mic)
							.color(Color.BLACK).sizeDp(32).toBitmap());
					break;
				default:
					break;
			}
			return item;
		}
	}
}
