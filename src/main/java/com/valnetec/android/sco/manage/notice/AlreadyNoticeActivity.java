/*
 * Shows the user's published notices as an endless, page-by-page list, and lets the user filter
 * it, delete several notices at once and open a row's detail screen. Each reload builds a fresh
 * PageAdpters over the shared scList with a reset paging. Its cacheInBackground fetches one page
 * per call, choosing between the plain and the filtered request by the isselect flag and the
 * remembered selectQuery. Events arrive through EventBus, registered in onCreate and unregistered
 * in onDestroy: TabQueryEntity enters multi-select mode or opens the filter panel, NetResult
 * reports the delete request, and DateTimePickerEntity fills the date field. When the screen is
 * hosted as a tab, the filter panel lives in the grandparent activity's layout.
 */
package com.valnetec.android.sco.manage.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.attendance.AttendanceApproveActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.AlreadyNoticeItem;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.managertask.WorkScheduleActivity;
import com.valnetec.android.sco.notice.AnnouncementDetailsActivity;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.github.jjobes.slidedatetimepicker.DateTimePickerNewDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AlreadyNoticeActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = "AlreadyNoticeActivity";
	/**
	 * Request code shared by every list-page request, plain or filtered.
	 */
	private int REQUESTCODE_GETRESOURCELIST = 456;  //已有公告列表
	/**
	 * Request code of the delete call; onEventMainThread(NetResult) acts only on results carrying
	 * it.
	 */
	private int REQUEAT_DELETE_NOTICE = 453;  //删除公告信息

	private ApiService apiService = new ApiService();
	private LinearLayout relativeLayout;

	/**
	 * Replaced by Paging(10, 0) in onCreate before the first adapter is set, and again before
	 * every reload.
	 */
	Paging paging = new Paging(15, 0);
	ListView list = null;
	private View contentView;
	private AutoCompleteTextView type,title,createDate;
	private Button query, dismiss,delete; 

	/**
	 * Rows shown by the list; the AlreadyNoticeAdapter of each PageAdpters wraps this same list,
	 * and appendCachedData appends each fetched page to it.
	 */
	private List<AlreadyNoticeItem> scList = new ArrayList<AlreadyNoticeItem>();
	
	Button selects,cancles;
	
	/**
	 * Static, so every instance shares it; the "edits" event sets it true for multi-select mode,
	 * while cancel and delete set it back to false.
	 */
	public static boolean isChckBox;		//全局变量
	/**
	 * A FROM_TYPE_INTENT_KEY of "tab" in these extras means the filter panel must be looked up in
	 * the grandparent activity.
	 */
	Bundle bundle;   //tab传值
	
	List<String> typeList ;   //发布类型
	
	/**
	 * Type and sender name of the last tapped row; intentDetails passes user on to the detail
	 * screen.
	 */
	int types;
	private String user;
	/**
	 * Set by the query button so that the next first-page load sends the filtered request;
	 * cacheInBackground clears it once used.
	 */
	private boolean isselect = false;
	/**
	 * Binds the list, the button bar and the filter panel, then starts the first load. When
	 * launched as a tab, the panel references are replaced by the grandparent's views before any
	 * of them is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_announcement);
		
		View title = findViewById(R.id.title_announcement);
		title.setVisibility(View.GONE);
		RelativeLayout pop = (RelativeLayout) findViewById(R.id.select_queryLL);
		pop.setVisibility(View.VISIBLE);
		
		
		contentView = findViewById(R.id.screeningInfomations);
		relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
		
		list = (ListView) findViewById(R.id.list_inform);
		
		list.setOnItemClickListener(onItemClickListener);
		
		llButton = (LinearLayout)findViewById(R.id.ll_button);
		delete = (Button)findViewById(R.id.btn_delete);
		selects = (Button)findViewById(R.id.all_select);
		cancles = (Button)findViewById(R.id.all_cancel);
		
		selects.setVisibility(View.GONE);
		selects.setOnClickListener(this);
		cancles.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		isChckBox=false;   //初始化置为false
		bundle = this.getIntent().getExtras();
		
		if(bundle != null){
			if ("tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
				contentView = getParent().getParent().findViewById(R.id.screeningInfomations);
				relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
			}
		}
		
		paging = new Paging(10,0);
		// Setting a new adapter restarts loading from the reset paging; every reload in this class
		// uses the same reset-and-set pair.
		list.setAdapter(new PageAdpters());
		
	}
	
	LinearLayout llButton;
	
	/**
	 * Routes a tapped row by its type: 6 opens attendance approval with the row content as the
	 * leave id, 7 opens the work schedule only in manage mode, and 0 or any other type opens the
	 * notice details.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlreadyNoticeItem item = scList.get(position);
				String id1 = item.get_id();
				
				user = item.getUserName();
				types = item.getType();
				user = item.getUserName();
				if(types == 0){
					intentDetails(id1);
				}else if(types == 6){
					Intent intent = new Intent();
					intent.putExtra("leaveId",item.getContent());
					intent.putExtra(RequestConstant.TYPE_INTENT_KEY, "1");		//跳到考勤审批详细页面标识
					intent.setClass(AlreadyNoticeActivity.this,AttendanceApproveActivity.class);
					// Started through the parent activity, unlike the other branches, which start
					// from this activity.
					getParent().startActivity(intent);
				}else if(types == 7){
					if(ScoGlobal.isManageModel){
					Intent intent = new Intent();
					String taskId;
					// Content holding several comma-separated ids uses only the first, so "a1,b2"
					// opens task "a1".
					if(item.getContent().contains(",")){
						taskId = item.getContent().split(",")[0];
					}else{
						taskId = item.getContent();
					}
					intent.putExtra("resourceId",taskId);
					intent.putExtra("page", "0");
					intent.setClass(AlreadyNoticeActivity.this, WorkScheduleActivity.class);
					startActivity(intent);
					}
				}else{
					intentDetails(id1);
				}
			}
	};
		
	/**
	 * Sends the name held in the user field, so a caller must set user first, as onItemClick does.
	 */
	public void intentDetails(String id){
		Intent intent = new Intent();
		intent.putExtra("name",user);
		intent.putExtra("noticeId",id);
		intent.setClass(AlreadyNoticeActivity.this, AnnouncementDetailsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btn_delete:
			setDelete();
			break;
		case R.id.all_select:
			setAllCheckBox();
			break;
		case R.id.all_cancel:
			setCancelCheckBox();
			break;
			default:
				break;
		}
	}
	
	
	/**
	 * Marks each loaded row as selected, keyed by its id, in a new map that replaces the adapter's
	 * selection; rows not yet loaded are not included.
	 */
	public void setAllCheckBox(){
		
		/* 默认的点击全选后的效果，如果需要根据条件全选，自行修改 */
        HashMap<String, Boolean> selecteds = new HashMap<String, Boolean>(); // 初始化数据
        for (int i = 0; i < scList.size(); i++) {
        	selecteds.put(scList.get(i).get_id(), true);
        }
        AlreadyNoticeAdapter.setIsSelected(selecteds);
	}
	
	/**
	 * Leaves multi-select mode, hides the button bar and reloads the list from the first page.
	 */
	public void setCancelCheckBox(){
		isChckBox=false;
		llButton.setVisibility(View.GONE);
		scList.clear();
		paging = new Paging(10,0);
		list.setAdapter(new PageAdpters());
	}
	
	/**
	 * Leaves multi-select mode. If the adapter's selection map is not empty, it gathers each row's
	 * non-blank check value and sends them in one delete request; when no row has a value, nothing
	 * is sent.
	 */
	public void setDelete(){
		
		/* 获取判断多选框是否选中的list，如果选中则获取到选中的项并执行删除 */
		llButton.setVisibility(View.GONE);
		
		isChckBox=false;
		if(AlreadyNoticeAdapter.isSelected.size()>0){
			HashMap<String, Boolean> isSelected = AlreadyNoticeAdapter.isSelected;
	        List<String> item = new ArrayList<String>();
	        for(int i = 0 ; i < scList.size();i++){
	        	if(StringUtils.isNotBlank(scList.get(i).getCheck())){
		        		item.add(scList.get(i).getCheck());
	        	}
	        }
	        Log.i(TAG,"=-=====item:"+item.toString());
	        if(item !=null && item.size()>0){
	        	getNetCommand(item);
	        }
		}
	}
	
	/**
	 * Acts only on tab events addressed to this activity: "edits" enters multi-select mode with a
	 * reloaded list, and any other option opens the filter panel.
	 */
	public void onEventMainThread(TabQueryEntity tabQueryEntity) {
		if (tabQueryEntity.getActivityName().equals(AlreadyNoticeActivity.class.getName())) {
			if(tabQueryEntity.getOptType().equals("edits")){
				isChckBox=true;
				llButton.setVisibility(View.VISIBLE);
				scList.clear();
				paging = new Paging(10,0);
				list.setAdapter(new PageAdpters());
			}else{
				relativeLayout.setVisibility(View.VISIBLE);
				showPopupWindow();
			}
		}
	}
	
	/**
	 * Joins the values into one id string: ["a", "b"] prints as "[a, b]", and stripping brackets
	 * and spaces gives "a,b". The request runs asynchronously, and its outcome returns through
	 * onEventMainThread(NetResult).
	 */
	private void getNetCommand(List item){
		String items = item.toString().replace("[", "").replace("]", "").replace(" ", "");
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("id", items);
		String json = GsonUtil.toJson(cmdMap);

		Log.i(TAG, "Here query json = " + json);
		NetCommand netCommand = new NetCommand(REQUEAT_DELETE_NOTICE, "delNotice", json);
		apiService.execute(netCommand);
	}

	
	/**
	 * Resets paging and reloads the list when the user comes back to this screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("AlreadyNoticeActivity","========onRestart=======");
		paging = new Paging(10,0);
		list.setAdapter(new PageAdpters());
	}

	public void onClickSetting(View v) {
		relativeLayout.setVisibility(View.VISIBLE);
		showPopupWindow();
	}

	public void onClickReturn(View v) {
		finish();
	}

	/**
	 * Binds the filter form inside contentView, shows only the title, type and date rows, relabels
	 * them and attaches their listeners. It must run after contentView is bound and before the
	 * query button, the date event or setQueryData touch these fields.
	 */
	private void showPopupWindow() {

		title = (AutoCompleteTextView) contentView.findViewById(R.id.message_name);
		type = (AutoCompleteTextView) contentView.findViewById(R.id.message_vindicate);
		createDate = (AutoCompleteTextView) contentView.findViewById(R.id.message_Month);
		query = (Button) contentView.findViewById(R.id.message_query);
		dismiss = (Button) contentView.findViewById(R.id.message_dismiss);
		// The date field accepts no typed input and the type field takes no focus; both are filled
		// from pickers.
		createDate.setInputType(InputType.TYPE_NULL);
		type.setFocusable(false);
		/**
		 * 把不用的东西隐藏掉
		 */
		LinearLayout content = (LinearLayout) contentView.findViewById(R.id.linear_layout_content);
		content.setVisibility(View.GONE);
		LinearLayout end = (LinearLayout) contentView.findViewById(R.id.linear_layout_endDate);
		end.setVisibility(View.GONE);
		LinearLayout createDatell = (LinearLayout) contentView.findViewById(R.id.screening_info_Month);
		createDatell.setVisibility(View.VISIBLE);
		LinearLayout rangell = (LinearLayout) contentView.findViewById(R.id.linear_layout_type);
		rangell.setVisibility(View.GONE);
		LinearLayout typell = (LinearLayout) contentView.findViewById(R.id.screening_info_vindicate);
		typell.setVisibility(View.VISIBLE);
		
		TextView messagetitle = (TextView) contentView.findViewById(R.id.screening_message_name);
		messagetitle.setText("公告标题");
		TextView types = (TextView) contentView.findViewById(R.id.screening_message_vindicate);
		types.setText("发布类型");
		TextView messageMonth = (TextView) contentView.findViewById(R.id.screening_message_Month);
		messageMonth.setText("发布时间");

		EditTextListener();
		
		getOnClickEditor();
	}
	
	/**
	 * Rebuilds the four type choices on each panel setup; their order matches the type codes 1 to
	 * 4 that getNetCommands sends.
	 */
	public void getOnClickEditor(){
		
		typeList=new ArrayList<String>();
		typeList.add("推送消息");
		typeList.add("警告");
		typeList.add("通知");
		typeList.add("提醒");

		type.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i(TAG,"==1=onTouch===orgItem:"+typeList);
				// The dialog opens when the finger lifts; returning true consumes each touch, so
				// the field itself does not handle it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i(TAG,"==2=onTouch===orgItem:"+typeList);
					setDialogs(typeList,false,type);  // false是单选
					Log.i(TAG,"=3==onTouch===orgItem:"+typeList);
				}
				return true;
			}
		});
	}
	
	

	
	/*
	 * orgNames 数据源
	 * flag  true 是多选   false 是单选
	 * et  AutoCompleteTextView
	 */
	public void setDialogs(final List<String> orgNames, final boolean flag, final AutoCompleteTextView et) {
		// Opens a choice dialog over the parent activity with the field's current text
		// preselected; a null list opens nothing. In multi-choice mode the picks are joined with
		// commas, e.g. "a,b"; otherwise the single pick replaces the text.
		if (orgNames != null) {
			DialogEntity dialogEntity = new DialogEntity(getParent(), orgNames);
			// 默认选择的条件
			dialogEntity.setResultStr(et.getText().toString());  
			// 单选还是多选
			dialogEntity.setIsMultiChoice(flag);
			DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
				@Override
				public void onClick(View clickView, int selectIndex, String selectStr,List<Integer> selectIndexs, List<String> selectStrs) {
					if (flag) {
						List<String> vsd = selectStrs;
						Log.i(TAG,selectStrs+":selectValues==========vsd："+vsd);
						et.setText( CommonUtils.listToString(selectStrs, ","));
						List<String> vs = new ArrayList<String>();
						for (int i : selectIndexs) {
							vs.add(orgNames.get(i));
						}
					} else {
						et.setText(selectStr);
						Log.i(TAG,selectStrs+":selectValues==========");
					}
				}
			});
		}
	}
	
	/**
	 * Wires the date field and the query and dismiss buttons of the filter panel.
	 */
	public void EditTextListener() {
		/* 创建时间格式 */
		createDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down, a date-only picker opens at today's date through the parent's
				// FragmentManager. Returning false lets the field handle the touch too, and the
				// chosen date arrives later as a DateTimePickerEntity event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 获取当前时间
					DateTimePickerNewDialog.Builder builder = new DateTimePickerNewDialog.Builder(AlreadyNoticeActivity.this.getParent().getFragmentManager()); 
					Date startDate = new Date();
					builder.setInitialDate(startDate);
					builder.setShowType("date");
					DateTimePickerNewDialog dialog = builder.build(); 
					dialog.show(); 
				}
				return false;
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type.setFocusable(false);
				// Hides the panel, then flags the next first page as filtered before the new
				// adapter starts loading.
				relativeLayout.setVisibility(View.GONE);
				// 每次查询操作，都要更新数据
				isselect =true;
				scList.clear();
				paging = new Paging(10,0);
				list.setAdapter(new PageAdpters());
				
				
			}
		});

		// Dismiss clears every filter field as well as hiding the panel.
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQueryData();
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Clears the type choices and all three fields; typeList is refilled only when
	 * getOnClickEditor runs again.
	 */
	public void setQueryData(){
		typeList.clear();
		type.setText("");
		title.setText("");
		createDate.setText("");
	}
	
	/**
	 * When hosted as a tab, rebinds the panel to the grandparent's layout and rebuilds the form on
	 * every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(bundle != null){
			if ("tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
				contentView = getParent().getParent().findViewById(R.id.screeningInfomations);
				relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
				showPopupWindow();
			}
		}
	}
	/**
	 * Unfiltered page request for the user's organization and id, carrying the current page size
	 * and number.
	 */
	private NetCommand getNetCommand() {

		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("orgId", ScoGlobal.userData.getOrganizationId());
		cmdMap.put("userId", ScoGlobal.userData.getUserId()); 
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber()); // 当前页码
		
		String json = GsonUtil.toJson(cmdMap);

		Log.i(TAG, "getNetCommand===Here json = " + json);

		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST, "getAnnounceList", json);
		return netCommand;
	}
	

	/**
	 * Builds the filtered page request from the title, date and type fields. The type text maps by
	 * position in typeList to codes 1 to 4, so the third choice sends "3", and any other text,
	 * empty included, sends no type key. Message 0 to myHandler then clears the form, after its
	 * values have been read.
	 */
	private NetCommand getNetCommands() {

		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("title",title.getText().toString());
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber()); // 当前页码
		
		cmdMap.put("createDate", createDate.getText().toString());
		if("推送消息".equals(type.getText().toString())){
			cmdMap.put("type", "1");
		}else if("警告".equals(type.getText().toString())){
			cmdMap.put("type", "2");
		}else if("通知".equals(type.getText().toString())){
			cmdMap.put("type", "3");
		}else if("提醒".equals(type.getText().toString())){
			cmdMap.put("type", "4");
		}
		String json = GsonUtil.toJson(cmdMap);

		Log.i(TAG, "Here query json = " + json);
		
		myHandler.sendEmptyMessage(0);
		
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST, "getAnnounceList", json);

		return netCommand;
	}
	
	/**
	 * Handles only the delete result: a resultCode of -1 or an errno other than "0" shows a
	 * failure toast, and success reloads the list from the first page.
	 */
	public void onEventMainThread(NetResult result) {
		
		if (result.requestCode ==  REQUEAT_DELETE_NOTICE) {
			if (result.resultCode == -1) {	
				Log.i("zhqq","----请求失败-------");
				if (result.requestCode ==  REQUEAT_DELETE_NOTICE) {
					Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Gson gson = new Gson();
				String jsonText = (String) result.data;
				JsonResponse response =  GsonUtil.fromJson(jsonText, JsonResponse.class);
				
				if ("0".equals(response.getErrno())) {   //请求成功
					if (result.requestCode ==  REQUEAT_DELETE_NOTICE) {
						Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
						scList.clear();
						paging = new Paging(10,0);
						list.setAdapter(new PageAdpters());
					}
				}else{
					if (result.requestCode ==  REQUEAT_DELETE_NOTICE) {
						Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Clears the rows and reloads from the first page each time the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		scList.clear();
		paging = new Paging(10,0);
		list.setAdapter(new PageAdpters());
	}
	
	/**
	 * Built with the activity, so it runs on the main thread's looper; message 0 clears the filter
	 * form there, whichever thread built the request.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				setQueryData();
			}
		}
	};
	
	
	/**
	 * Gson types for one page: the whole response as JsonPageResponse, then its data as a list of
	 * AlreadyNoticeItem.
	 */
	Type startTaskType = new TypeToken<List<AlreadyNoticeItem>>() {}.getType();
	Type startTaskTypes = new TypeToken<JsonPageResponse>() {}.getType();

	/**
	 * Endless adapter over scList. cacheInBackground fetches the next page into worksheetList and
	 * appendCachedData moves it into scList; returning true asks for another page and false stops
	 * loading.
	 */
	class PageAdpters extends EndlessAdapter {
		List<AlreadyNoticeItem> worksheetList = new ArrayList<AlreadyNoticeItem>();
		// The filter of this list's first page. getNetCommands empties the filter form once it
		// has read it, so later pages send this again with their own page number.
		JsonObject selectQuery;

		public PageAdpters() {
			super(AlreadyNoticeActivity.this, new AlreadyNoticeAdapter(AlreadyNoticeActivity.this, scList), R.layout.data_loading);
		}

		@Override
		protected boolean cacheInBackground() {
			// The page is advanced before every request, the first one included.
			paging.nextPage();
			String respEntity = null;
			Response response;
			try {
				
				// The flag is cleared at once, so a list started later uses the plain getNetCommand
				// request. Later pages of this list send selectQuery again.
				if(isselect){
					NetCommand selectCommand = getNetCommands();
					selectQuery = GsonUtil.fromJson(selectCommand.msg, JsonObject.class);
					response = apiService.exectueSynchronization(selectCommand);
					isselect = false;  //查询后恢复为普通分页
				}else if(selectQuery != null){
					// Only the page number changes; the title, date and type stay as sent for the
					// first page.
					selectQuery.addProperty("pageNumber", paging.getPageNumber());
					response = apiService.exectueSynchronization(new NetCommand(REQUESTCODE_GETRESOURCELIST, "getAnnounceList", selectQuery.toString()));
				}else{
					response = apiService.exectueSynchronization(getNetCommand());
				}
				
				JsonPageResponse command = null;
				if (response.code() == 200) { // 请求成功
				
					respEntity = response.body().string();
					Log.i("Attendance","==========respEntity："+respEntity);
					if (respEntity != null) {
						command = GsonUtil.fromJson(respEntity, startTaskTypes);
						// The data is parsed before the blank check; blank data ends loading with
						// nothing appended.
						List<AlreadyNoticeItem> geoItems = GsonUtil.fromJson(command.getData().toString(), startTaskType);
						
						String data = command.getData().toString();
						if (StringUtils.isBlank(data)) {
							return false;
						}
						
						// The total is stored only while paging still reports a negative one,
						// which in practice means from the first response.
						int total = paging.getTotal();
						if (total < 0) {
							paging.setTotal(command.getTotal());
						}
						
						// worksheetList holds only this page until appendCachedData moves it.
						worksheetList.clear();
						worksheetList.addAll(geoItems);
					} else {
						AlreadyNoticeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AlreadyNoticeActivity.this, getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					// A non-200 response has its body closed and shows an error toast on the UI
					// thread; command stays null, so loading stops.
					response.body().close();
					AlreadyNoticeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AlreadyNoticeActivity.this, getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
				// 请求失败时没有分页数据
				if (command == null) {
					return false;
				}
				// Pages remain while the rows shown plus this page fall short of the reported
				// total: 10 shown, 10 fetched and a total of 25 gives 20 < 25, so another page is
				// requested, while a total of 20 stops.
				int count = scList.size() + worksheetList.size();
				return count < command.getTotal();
			} catch (IOException e) {
				// A network error is logged and ends loading.
				e.printStackTrace();
				Log.e(TAG, "IOException=" + e, e);
			}
			return false;
		}

		/**
		 * Moves the fetched page into scList, which the wrapped AlreadyNoticeAdapter shows.
		 */
		@Override
		protected void appendCachedData() {
			scList.addAll(worksheetList);
			worksheetList.clear();
		}
	}

	/**
	 * Back first closes an open filter panel; otherwise the first back press, not a repeat,
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (relativeLayout.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			relativeLayout.setVisibility(View.GONE);
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Unregisters from EventBus, pairing the register call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		scList.clear();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Fills the date field from the picker's event; a blank date string leaves the field
	 * unchanged.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		if (StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())) {
			String date = dateTimePickerEntity.getDateStr();
			createDate.setText(date);
		}
	}
}
