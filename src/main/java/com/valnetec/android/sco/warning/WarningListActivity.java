/*
 * Lists warnings for one date and organization, grouped by user, and opens a map of a single
 * warning on tap. onCreate loads the user's organizations from the local database, builds the
 * query panel and requests the per-user summary. Every server reply comes back through EventBus to
 * onEventMainThread(NetResult), which dispatches on the request code. Each user's detail list is
 * fetched the first time that row is expanded. A user's fence is fetched before the map screen
 * opens. Three maps keyed by user id cache the details, the row ListViews and the fences.
 * selectUserId and selectWarningEntity tell a reply which user or warning it belongs to.
 */
package com.valnetec.android.sco.warning;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.FenceEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.WarningEntity;
import com.valnetec.android.sco.entity.WarningUserEntity;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 告警列表
 *
 */
public class WarningListActivity extends BaseActivity {
	/**
	 * Request codes tag each NetCommand so onEventMainThread can tell the replies apart; NetResult
	 * events with any other code are ignored by this screen.
	 */
	private static final int REQUESTCODE_GETWARNINGUSER = 1402;
	private static final int REQUESTCODE_GETWARNINGDETAIL = 1403;
	private static final int REQUESTCODE_GETFENCEBYUSERID = 91400;
	private EditText timeEditText;
	private AutoCompleteTextView orgTextView;
	/**
	 * Date used for detail requests and as the fallback when the date field is blank; it starts as
	 * today and is replaced whenever the picker returns a date.
	 */
	private Date querDate=new Date();
	private Organization selectOrgItem;
	private Dialog processDialog;
	/**
	 * User whose detail request is in flight; the detail reply is stored and shown under this id,
	 * whichever row was tapped last.
	 */
	private String selectUserId;
	/**
	 * Warning waiting for its user's fence; the fence reply is cached under this warning's user id
	 * and then this warning is opened on the map.
	 */
	private WarningEntity selectWarningEntity;
	/**
	 * Fence per user id; it is not emptied by clearData, so a fence fetched once is reused for
	 * later queries.
	 */
	private Map<String, FenceEntity> userFenceMap=new HashMap<String,FenceEntity>();
	private Map<String, List<WarningEntity>> warningMap=new HashMap<String, List<WarningEntity>>();
    private List<WarningUserEntity> warningUserEntities=new ArrayList<>();
	/**
	 * Row ListView per user id, filled in initUserView, so the detail reply can find the list it
	 * must fill.
	 */
	private Map<String, ListView> listViewMap=new HashMap<String,ListView>();
	ApiService apiService = new ApiService();
	private List<Organization> organizationItems = new ArrayList<Organization>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_list);
		// Registered before the first request is sent so its reply event is received; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		initData();
		initView();
		BaseUtils.getUserData(this);
		BottomBarUtils.setBottomBarUtils(this, null, null,null);
		// First load uses today's date and the logged-in user's own organization.
		getWarningUser(DateUtils.getDateStr(querDate, DateUtils.FORMAT_YEAR_MONTH_DAY),ScoGlobal.userData.getOrganizationId());

	}
	private void initData(){
				BaseDao baseDao = new BaseDao(this);
				// The order of this list must match orgNames built in initView, because the wheel
				// dialog's selected index is used to pick from it.
				organizationItems = baseDao.loadAllByWhere(
						new Organization(), "userId='" + ScoGlobal.userData.getUserId() + "'");
		
	}
	private void initView(){
		((TextView)findView(R.id.title)).setText("告警查询");
		findView(R.id.setting).setVisibility(View.VISIBLE);
		
		findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findView(R.id.ll_query_condition).setVisibility(View.GONE);
				
			}
		});
		findView(R.id.btn_query).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Old rows and caches are dropped first, because initUserView appends rows to
				// ll_item instead of replacing them.
				clearData();
				if(selectOrgItem!=null){
					getWarningUser(timeEditText.getText().toString(),selectOrgItem.get_id());
				}else{
					// An empty org id makes getWarningUser fall back to the user's own
					// organization.
					getWarningUser(timeEditText.getText().toString(),"");

				}
				findView(R.id.ll_query_condition).setVisibility(View.GONE);
				
			}
		});
		
		timeEditText=(EditText)findView(R.id.et_time);
		timeEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens only on finger-up; returning true consumes every touch, so the
				// field's own touch handling never runs.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Date startDate=new Date();
					if(StringUtils.isNotBlank(timeEditText.getText().toString())){
						// The picker opens on the date already in the field, or on now if the
						// field is blank.
						startDate=DateUtils.parseDate(timeEditText.getText().toString(),DateUtils.FORMAT_YEAR_MONTH_DAY);
					}
					// The chosen date comes back as a DateTimePickerEntity event, handled below.
					new DateTimePickerDialog.Builder(getSupportFragmentManager())
					.setInitialDate(startDate).
					setShowType("date").build().show();
				}
				return true;
			}
		});
		orgTextView = (AutoCompleteTextView) findView(R.id.sp_org);
		List<String> orgNames = new ArrayList<String>();
		for (Organization organizationItem : organizationItems) {
			orgNames.add(organizationItem.getName());
		}
		initSpinner(orgNames, orgTextView);

	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}
	private void getWarningUser(String date,String orgId){
		// Blank arguments fall back to querDate and the user's organization, so the server always
		// receives both values.
		if(StringUtils.isBlank(date)){
			date=DateUtils.getDateStr(querDate, DateUtils.FORMAT_YEAR_MONTH_DAY);
		}
		if(StringUtils.isBlank(orgId)){
			orgId=ScoGlobal.userData.getOrganizationId();
		}
		// The loading dialog is dismissed when a reply with one of the three request codes
		// arrives.
		processDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
		processDialog.show();
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("userId", ScoGlobal.userData.getUserId());
		cmd.put("date", date);
		cmd.put("orgId", orgId);

		NetCommand netCommand = new NetCommand(REQUESTCODE_GETWARNINGUSER,
				"getWarningUser", GsonUtil.toJson(cmd));
		apiService.execute(netCommand);
	}
	private void getWarningDetail(String userId,String date){
		processDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
		processDialog.show();
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("userId", userId);
		cmd.put("date", date);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETWARNINGDETAIL,
				"getWarningDetail", GsonUtil.toJson(cmd));
		apiService.execute(netCommand);
	}
	/**
	 * 获取用户的围栏信息
	 * @param userId
	 */
	private void getUserFenceData(String userId) {
		processDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
		processDialog.show();
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("userId", userId);
		apiService.execute(new NetCommand(REQUESTCODE_GETFENCEBYUSERID, "getFenceByUserId",
				GsonUtil.toJson(cmd)));
	}	
		public void onEventMainThread(NetResult result){
			if(result.requestCode ==REQUESTCODE_GETWARNINGDETAIL|| result.requestCode==REQUESTCODE_GETWARNINGUSER||result.requestCode == REQUESTCODE_GETFENCEBYUSERID){
				processDialog.dismiss();
				// A resultCode of -1 means the request itself failed. Failed detail and fence
				// requests only show a message, so the user can tap again. A failed summary
				// request closes the screen.
				if(result.resultCode == -1){
					switch (result.requestCode) {
					case REQUESTCODE_GETFENCEBYUSERID:
						showToast("数据获取失败,请重新点击加载");
						break;
					case REQUESTCODE_GETWARNINGDETAIL:
						showToast("数据获取失败,请重新点击加载");
						break;
					case REQUESTCODE_GETWARNINGUSER:
						showToast("数据获取失败");
						finish();
						break;
					default:
						break;
					}
				}else{
					JsonResponse jsonResponse=GsonUtil.fromJson((String)result.data,JsonResponse.class);
					// Any errno other than "0" is treated the same way as a transport failure.
					if(!jsonResponse.getErrno().equals("0")){
						switch (result.requestCode) {
						case REQUESTCODE_GETFENCEBYUSERID:
							showToast("数据获取失败,请重新点击加载");
							break;
						case REQUESTCODE_GETWARNINGDETAIL:
							showToast("数据获取失败,请重新点击加载");
							break;
						case REQUESTCODE_GETWARNINGUSER:
							showToast("数据获取失败");
							finish();
							break;
						default:
							break;
						}
					}else{
						Type type=null;
						switch (result.requestCode) {
						case REQUESTCODE_GETFENCEBYUSERID:
							FenceEntity fenceEntity = GsonUtil.fromJson(jsonResponse.getData(), FenceEntity.class);
							// Once the fence is cached, gotoMapView finds it and starts the map
							// screen instead of fetching it again.
							userFenceMap.put(selectWarningEntity.getUserId(), fenceEntity);
							gotoMapView(selectWarningEntity);
							break;
						case REQUESTCODE_GETWARNINGDETAIL:
							 type = new TypeToken<List<WarningEntity>>() {
							}.getType();
							List<WarningEntity> warningEntities = GsonUtil.fromJson(jsonResponse.getData(), type);
							warningMap.put(selectUserId,warningEntities);
							// The list created for this user in initUserView is filled and shown.
							// From now on, showList shows it from the cache.
							listViewMap.get(selectUserId).setAdapter(new WarningAdapter(warningEntities));
							listViewMap.get(selectUserId).setVisibility(View.VISIBLE);
							break;
						case REQUESTCODE_GETWARNINGUSER:
							 type = new TypeToken<List<WarningUserEntity>>() {
							}.getType();
							warningUserEntities = GsonUtil.fromJson(jsonResponse.getData(), type);
							// The rows are built from the freshly parsed list; the Query button
							// has already cleared the old ones.
							initUserView();
							break;
						default:
							break;
						}
					}
				}
			}
		}
		public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity){
			// A blank pick clears the field and resets querDate to now; otherwise the picked date
			// is kept both as a Date and as the field's text.
			if(StringUtils.isBlank(dateTimePickerEntity.getDateStr())){
				timeEditText.setText("");
				querDate=new Date();
			}else{
				querDate=dateTimePickerEntity.getDate();
				timeEditText.setText(dateTimePickerEntity.getDateStr());
			}
		}
		/**
		 * Sums every user's total for the header (for example 3 and 5 give 8), then inflates one
		 * row per user into ll_item. Each row gets a hidden list, filled on first expand.
		 */
		private void initUserView()
		{
			int total=0;
			for(WarningUserEntity warningUserEntity:warningUserEntities){
				total=total+warningUserEntity.getTotal();
			}
			((TextView)findView(R.id.tv_total)).setText(""+total);
			LayoutInflater layoutInflater= LayoutInflater.from(this);
			for(final WarningUserEntity warningUserEntity:warningUserEntities){
				View view=layoutInflater.inflate(R.layout.listitem_warning,null);
				((TextView)view.findViewById(R.id.tv_name)).setText(warningUserEntity.getUserName());
				((TextView)view.findViewById(R.id.tv_phone)).setText(warningUserEntity.getPhoneNumber());
				((TextView)view.findViewById(R.id.tv_warning_number)).setText(""+warningUserEntity.getTotal());
				final ListView listView=(ListView)view.findViewById(R.id.lv);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the same list that was handed to this row's
						// WarningAdapter, so it points at the tapped warning.
						List<WarningEntity> warningEntities=warningMap.get(warningUserEntity.getUserId());
						WarningEntity warningEntity=warningEntities.get(position);
						gotoMapView(warningEntity);

					}
				});
				listViewMap.put(warningUserEntity.getUserId(), listView);
				view.findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The icon toggles the list: when it is hidden, the list is shown or
						// fetched and the icon switches; otherwise the list is hidden and the icon
						// restored.
						if(listView.getVisibility()==View.GONE)
						{
							v.setBackgroundResource(R.drawable.common_letter);
							showList(warningUserEntity);
						}else{
							listView.setVisibility(View.GONE);
							v.setBackgroundResource(R.drawable.common_more);

						}

					}
				});
				((LinearLayout)findView(R.id.ll_item)).addView(view);
			}
		}
		private void showList(WarningUserEntity warningUserEntity){
			// Cached details are shown at once; otherwise they are requested, and the reply makes
			// the list visible.
			if(warningMap.containsKey(warningUserEntity.getUserId())){
				listViewMap.get(warningUserEntity.getUserId()).setVisibility(View.VISIBLE);
			}else{
				selectUserId = warningUserEntity.getUserId();
				// Details are fetched for querDate, which is the last picked date and may differ
				// from the date used by the last Query.
				getWarningDetail(warningUserEntity.getUserId(),DateUtils.getDateStr(querDate, DateUtils.FORMAT_YEAR_MONTH_DAY));
			}
		}
		private void gotoMapView(WarningEntity warningEntity){
			// The map screen needs both the warning and its user's fence; without a cached fence,
			// one is requested first and this method runs again from the reply.
			if(userFenceMap.containsKey(warningEntity.getUserId())){
				Intent intent=new Intent(WarningListActivity.this,WarningMapDetailActivity.class);
				intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, userFenceMap.get(warningEntity.getUserId()));
				intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, warningEntity);
				startActivity(intent);
			}else{
				selectWarningEntity=warningEntity;
				getUserFenceData(warningEntity.getUserId());
			}
		}
		/**
		 * 清除数据
		 */
		public void clearData(){
			// Only per-query state is cleared here; userFenceMap and querDate are left as they
			// are.
			warningMap.clear();
			warningUserEntities.clear();
			listViewMap.clear();
			((LinearLayout) findView(R.id.ll_item)).removeAllViews();
		}
		/**
		 * View holder kept in each item view's tag so the three TextViews are looked up once per
		 * inflated view.
		 */
		class WarningView{
			TextView time;
			TextView address;
			TextView content;
			
		}
		class WarningAdapter extends BaseAdapter{
			 LayoutInflater layoutInflater;
			 List<WarningEntity> warningEntities;
			public WarningAdapter(List<WarningEntity> warningEntities) {
				this.warningEntities=warningEntities;
			}
			@Override
			public int getCount() {
				return warningEntities.size();
			}

			@Override
			public Object getItem(int position) {
				return warningEntities.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				WarningView  warningView=new WarningView();
				if(convertView==null)
				{
				    layoutInflater = LayoutInflater.from(WarningListActivity.this);
					convertView=layoutInflater.inflate(R.layout.listitem_warning_item,null);
					warningView.time=(TextView)convertView.findViewById(R.id.tv_1);
					warningView.address=(TextView)convertView.findViewById(R.id.tv_2);
					warningView.content=(TextView)convertView.findViewById(R.id.tv_3);
					convertView.setTag(warningView);
				}
				// The holder is read back from the tag for new and recycled views alike.
				warningView=(WarningView)convertView.getTag();
				WarningEntity warningEntity=warningEntities.get(position);
				warningView.time.setText(warningEntity.getWarningTime());
				warningView.address.setText(warningEntity.getAddress());
				warningView.content.setText(warningEntity.getContent());

				return convertView;
			}
			
		}
		public void onClickReturn(View view) {
			finish();
		}
		public void onClickSetting(View view) {
			// Shows the query panel; it is hidden again by Cancel, Query or the back key.
			if (findView(R.id.ll_query_condition).getVisibility() == View.GONE) {
				findView(R.id.ll_query_condition).setVisibility(View.VISIBLE);
			}
		}
	    /**
	     * On touch, opens a searchable wheel dialog over the organization names, preset to the
	     * current text. A negative selectedIndex clears the choice, so Query falls back to the
	     * user's own organization. Otherwise the index is mapped back into organizationItems.
	     */
	    private void initSpinner(final List<String> showStr, final AutoCompleteTextView autoCompleteTextView) {

	    	autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {

	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {
	    			if (event.getAction() == MotionEvent.ACTION_UP) {
						DialogEntity dialogEntity = new DialogEntity(WarningListActivity.this, showStr);
						dialogEntity.setResultStr(autoCompleteTextView
								.getText().toString());
						dialogEntity.setIsSearchKey(true);
						DialogUtils.createNewSelectedDialog(dialogEntity,
								new WheelView.OnWheelViewOkClickListener() {
									@Override
									public void onClick(View view, int selectedIndex,
														String selectValue, List<Integer> selectIndexs,
														List<String> selectValues) {
										if (selectedIndex < 0) {
											autoCompleteTextView.setText("");
											selectOrgItem =null;
										} else {
											selectOrgItem =  organizationItems
													.get(selectedIndex);
											autoCompleteTextView.setText(selectValue);
										}

									}
								});
	    			}
	    			return true;
	    		}
	    	});

	    }
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean b;
			// The else on the next-but-one branch belongs to this outer if. Back with the query
			// panel open only hides the panel and returns false; every other case uses the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			if(findView(R.id.ll_query_condition).getVisibility() ==View.VISIBLE){
				findView(R.id.ll_query_condition).setVisibility(View.GONE);
				b=false;
			}else{
				b=super.onKeyDown(keyCode, event);
			}else{
				b=super.onKeyDown(keyCode, event);
			}
			return b;

		}
}
