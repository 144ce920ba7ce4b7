/*
 * Shows the signed-in user's notices as an endless, paged list fetched with getNoticeList
 * requests, lets the user filter it, and opens a follow-up screen when an item is tapped. It runs
 * in two modes: standalone, with a dropdown filter under its own title bar, or inside a tab host
 * (FROM_TYPE "tab"), where the filter panel lives in the host two levels up. PageAdpters fetches
 * each page with a blocking request and appends it to scList, the list that AnnouncementAdapter
 * displays. Filtering, the Announcement MsgBean event and onRestart all reload by clearing scList,
 * resetting paging and setting a new PageAdpters. Tapping an unread item first sends
 * updateNoticeState, and the NetResult handler then navigates using item fields stored at tap
 * time.
 */
package com.valnetec.android.sco.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.MainUtils;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.attendance.AttendanceApproveActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.NoticeItem;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.SaveDataEntity;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.managertask.WorkScheduleActivity;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView.OnWheelViewOkClickListener;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.github.jjobes.slidedatetimepicker.DateTimePickerNewDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnnouncementActivity extends BaseActivity {
	private String TAG = "AnnouncementActivity";
	/**
	 * Request code for both notice-list request builders. It is also rebuilt into page requests
	 * that reuse a saved filter.
	 */
	private int		REQUESTCODE_GETRESOURCELIST = 448;
	/**
	 * Request code for updateNoticeState. The NetResult handler uses it to tell the mark-read
	 * reply from the offline-data reply.
	 */
	private int REQUESTCODE_GETRESOURCELIST_READ = 450;
	private ApiService apiService = new ApiService();
	ListView list = null;
	/**
	 * Set by either filter's query button. cacheInBackground reads it, builds the next request
	 * from the filter form, then clears it.
	 */
	private boolean isselect = false;
	/**
	 * The 15 set here is replaced by Paging(10, 0) in onCreate before any adapter exists.
	 */
	Paging paging = new Paging(15, 0);
	/**
	 * The list AnnouncementAdapter displays and onItemClick indexes into. Pages are added only by
	 * appendCachedData, and only the reload paths and onDestroy clear it.
	 */
	private List<NoticeItem> scList = new ArrayList<NoticeItem>();
	private AutoCompleteTextView etName,etContent,title,type,createDate,startDate = null,endDate = null ;
	private Button query,dismiss;
	private CheckBox cbRead = null;
	/**
	 * Read filter sent as isRead: "1" or "0" once the checkbox has been toggled, null before that.
	 */
	private String read = null;
	private boolean isstart = false, isend = false;
	/**
	 * Fields of the last tapped item, kept so the NetResult handler can navigate after the
	 * mark-read reply arrives.
	 */
	private String titleId = null,id = null, types,content,titles,user,date;
	private Bundle bundle;
	private View contentView;
	private static final int REQUESTCODE_GETOFFLINEDATA=8900;
	private Dialog progressDialog;
	PopupWindow popupWindow = null;
	
	/**
	 * EventBus is registered first so filter, date-picker and reload events reach this activity.
	 * In tab mode the filter panel and the dialog context are switched to the host activities.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_announcement);
		final View title = findViewById(R.id.title_announcement);

		Button record = (Button) title.findViewById(R.id.setting);
		TextView krecord = (TextView)title.findViewById(R.id.title);
		record.setVisibility(View.VISIBLE);
		record.setText(getResources().getString(R.string.query));
		krecord.setText(getResources().getString(R.string.notice_detail));
		
		list = (ListView)findViewById(R.id.list_inform);
		list.setOnItemClickListener(onItemClickListener);
		paging = new Paging(10, 0);
		list.setAdapter(new PageAdpters());
		bundle = getIntent().getExtras();
		
		
		contentView = findViewById(R.id.screeningInfomations);
		relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
		context = this;
		if(bundle != null&&("tab").equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
			contentView = getParent().getParent().findViewById(R.id.screeningInfomations);
			relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
			RelativeLayout pop = (RelativeLayout)findViewById(R.id.select_queryLL);
			pop.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			context = this.getParent();
		}
	}

	/**
	 * Only events carrying this class's name open the tab-mode filter panel, so other tabs sharing
	 * the host can post the same event type.
	 */
	public void onEventMainThread(TabQueryEntity tabQueryEntity) {
		if (tabQueryEntity.getActivityName().equals(AnnouncementActivity.class.getName())) {
			relativeLayout.setVisibility(View.VISIBLE);
			showPopupWindow();
		}
	}

	/**
	 * Reloads from the first page whenever the stopped activity comes back, the same way a new
	 * query does.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "========onRestart=======");
		if (scList != null) {
			scList.clear();
		}
		paging = new Paging(10, 0);
		list.setAdapter(new PageAdpters());
	}
	
	/**
	 * Bound from the title bar's setting button, which onCreate relabels as the query button.
	 */
	public void onClickSetting(View v){
		showPopupWindow(v);
	}
	
	public void onClickReturn(View v) {
		finish();
	}
	/**
	 * Standalone filter: each call inflates a fresh form, so the checkbox is set again from the
	 * stored read value.
	 */
	private void showPopupWindow(View view) {
		View contentViews = LayoutInflater.from(this).inflate(R.layout.screening_information, null);
		etName = (AutoCompleteTextView)contentViews.findViewById(R.id.information_message_name);
		etContent = (AutoCompleteTextView)contentViews.findViewById(R.id.information_message_content);
		cbRead = (CheckBox)contentViews.findViewById(R.id.information_is_read);
		startDate = (AutoCompleteTextView)contentViews.findViewById(R.id.information_start_date);
		query = (Button)contentViews.findViewById(R.id.information_message_query);
		dismiss = (Button)contentViews.findViewById(R.id.information_message_dismiss);
		// With no input type the soft keyboard stays closed; a touch opens the date-range picker
		// instead.
		startDate.setInputType(InputType.TYPE_NULL);
		if ("1".equals(read)) {
			cbRead.setChecked(true);
		}else {
			cbRead.setChecked(false);
		}
		// The last argument makes the popup focusable so its text fields accept input.
		popupWindow = new PopupWindow(contentViews, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);  
		// Returning false lets every touch go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		       return false;  
		    }  
		});  
		
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_tablist));
		View viewss = findView(R.id.title_announcement);
		// Anchored under the title bar, the popup drops down over the list.
		popupWindow.showAsDropDown(viewss);
		EditTextListener();
}
	
	/**
	 * Listeners must be attached after showPopupWindow(View) assigns the freshly inflated fields;
	 * otherwise they would bind to null views or an old popup.
	 */
	public void EditTextListener(){
		startDate.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// The "date_between" show type asks for a range; the chosen range comes back as a
				// DateTimePickerEntity event.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isstart = true;
					new DateTimePickerDialog.Builder(getSupportFragmentManager()).setInitialDate(new Date()).setShowType("date_between").build().show();
                }	
				return false;
			}
		});
		// Only a toggle changes read, so an untouched checkbox leaves read null, or at its earlier
		// value.
		cbRead.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Log.i(TAG, "=============cbRead:"+String.valueOf(cbRead));
				if(arg1){
					read = "1";
					Log.i(TAG, "=============read:"+read);
				}else {
					read = "0";
					Log.i(TAG, "=============read:"+read);
				}
			}
		});
		// Resetting list and paging and setting a new adapter starts loading again from the first
		// page, now using the filter.
		query.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				isselect = true;
				scList.clear();
				paging = new Paging(10, 0);
				list.setAdapter(new PageAdpters());
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Despite its name, this subtracts dayAddNum whole days from a yyyy-MM-dd date. It works in
	 * milliseconds and formats the result back to yyyy-MM-dd.
	 */
	public String getDateStr(String day, long dayAddNum){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // The long suffixes keep the product in long arithmetic. For 30 days it is 30 × 86,400,000
        // = 2,592,000,000 ms, more than an int can hold.
        Date newDate2 = new Date(nowDate.getTime() - 24l*dayAddNum*60l*60l*1000l);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateOk = simpleDateFormat.format(newDate2);
        return dateOk;
    }
	
	/**
	 * Builds the request used when no filter is active. In tab mode it asks for notices created
	 * from 30 days before today; standalone, it sends only the isRead value.
	 */
	private NetCommand getNetCommand() {
		Log.i(TAG, "=======getNetCommand======read:"+read);
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		if(bundle != null&&("tab").equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    String dates = simpleDateFormat.format(new Date()).toString();
		    String date = getDateStr(dates, 30l);
		    Log.i(TAG, dates+"==============date:"+date);
		    cmdMap.put("createDate", getDateStr(dates, 30l));
		}else{
			cmdMap.put("isRead", read);
		}
		String json = GsonUtil.toJson(cmdMap);
		Log.i(TAG, "getNetCommand===Here json = " + json);

		// Built on each call, so pageNumber is whatever paging holds after cacheInBackground's
		// nextPage.
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST, "getNoticeList", json);
		return netCommand;
	}

	/**
	 * Builds the filtered request from whichever form is current: the tab-mode panel or the
	 * standalone popup.
	 */
	private NetCommand getNetCommands() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		if(bundle != null&&("tab").equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
			cmdMap.put("title", title.getText().toString());
			if(StringUtils.isNotBlank(createDate.getText().toString())){
				cmdMap.put("date", createDate.getText().toString());
			}
			// The four labels, listed in the same order as typeList, map to codes 1 to 4. Any
			// other text, including an empty field, adds no type key.
			if("推送消息".equals(type.getText().toString())){
				cmdMap.put("type", 1);
			}else if ("警告".equals(type.getText().toString())) {
				cmdMap.put("type", 2);
			}else if ("通知".equals(type.getText().toString())) {
				cmdMap.put("type", 3);
			}else if ("提醒".equals(type.getText().toString())) {
				cmdMap.put("type", 4);
			}
			// The form is cleared only after its values are read above. The clearing goes through
			// myHandler, so the views change on the thread that created the handler, not on the
			// thread running cacheInBackground.
			myHandler.sendEmptyMessage(0);
		}else{
			cmdMap.put("isRead", read);
			cmdMap.put("title", etName.getText().toString());
			cmdMap.put("content", etContent.getText().toString());
			// startStr and endStr are set only by the date-range event, so they stay null until a
			// range is picked.
			cmdMap.put("createDate", startStr);
			cmdMap.put("createDateEnd", endStr);
		}
		cmdMap.put("pageSize", paging.getPageSize());
		cmdMap.put("pageNumber", paging.getPageNumber());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(TAG, "Here query json = " + json);

		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST, "getNoticeList", json);
		return netCommand;
	}

	/**
	 * Fires the mark-read request without waiting. Navigation for the tapped item waits for the
	 * NetResult carrying REQUESTCODE_GETRESOURCELIST_READ.
	 */
	private void getNetCommandReads(String id) {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("_id", id);
		String json = GsonUtil.toJson(cmdMap);
		Log.i(TAG, "Here json = " + json);

		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST_READ, "updateNoticeState", json);
		apiService.execute(netCommand);
	}

	/**
	 * Endless adapter over scList. Each cacheInBackground call loads one page into worksheetList,
	 * and appendCachedData moves it into scList.
	 */
	class PageAdpters extends EndlessAdapter{
		List<NoticeItem> worksheetList = new ArrayList<NoticeItem>();
		/**
		 * Element type used to parse a page's data field into NoticeItem objects.
		 */
		Type type = new TypeToken<List<NoticeItem>>() {}.getType();
		Type types = new TypeToken<JsonPageResponse>() {}.getType();
		// The filter of this list's first page. In tab mode getNetCommands empties the filter form
		// once it has read it, so later pages send this again with their own page number.
		JsonObject selectQuery;
		public PageAdpters() {
			super(
				AnnouncementActivity.this,
				new AnnouncementAdapter(
						AnnouncementActivity.this,
						scList),R.layout.data_loading);
			
		}
		/**
		 * Advances paging before building the request, then returns whether more pages remain. Any
		 * failure returns false, which stops loading.
		 */
		@Override
		protected boolean cacheInBackground() {
			boolean flag=false;
			paging.nextPage();
			JsonPageResponse command = null ;
			try {
				Response response;
				// isselect is cleared after one use, so a list started later is built by
				// getNetCommand. Later pages of this list send selectQuery again.
				if(isselect){
					NetCommand selectCommand = getNetCommands();
					selectQuery = GsonUtil.fromJson(selectCommand.msg, JsonObject.class);
					// Blocking call; its outcome is handled below in the same method.
					response = apiService.exectueSynchronization(selectCommand);
					isselect = false;
				}else if(selectQuery != null){
					// The saved filter object is reused with only pageNumber rewritten, so every
					// other filter value stays as the first page sent it.
					selectQuery.addProperty("pageNumber", paging.getPageNumber());
					response = apiService.exectueSynchronization(new NetCommand(REQUESTCODE_GETRESOURCELIST, "getNoticeList", selectQuery.toString()));
				}else{
					response = apiService.exectueSynchronization(getNetCommand());
				}
			if(response.code() == 200){
				String respEntity = response.body().string();
				Log.i(TAG, "==========respEntity："+respEntity);
					if(respEntity != null){
						command = GsonUtil.fromJson(respEntity,types);
						// The data element is turned back into JSON text and parsed as a list of
						// notices.
						List<NoticeItem> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
						String data = command.getData().toString();
						// A blank data field returns false at once, which ends paging.
						if(StringUtils.isBlank(data)){
							return flag;
						}else{
							int total = paging.getTotal();
							// A negative total means none has been stored yet, so the total is
							// copied from the first successful page and then kept.
							if(total < 0){
								paging.setTotal(command.getTotal());
							}
							worksheetList.clear();
							worksheetList.addAll(geoItems);
						}
					}
					else {
						AnnouncementActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AnnouncementActivity.this, getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else{
					// On a non-200 status the body is closed, since it is never read.
					response.body().close();
					AnnouncementActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AnnouncementActivity.this, getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "IOException=" + e,e);
			}
			// Counts what is shown plus the page about to be appended. With a total of 23 and 20
			// shown, a page of 3 gives 23, not below 23, so loading stops; with 10 shown and a
			// page of 10, 20 < 23 keeps it going.
			int count = scList.size()+ worksheetList.size();
			flag = command != null && count< command.getTotal();
			return flag;
		}
		@Override
		protected void appendCachedData() {
			// Runs after cacheInBackground. It empties worksheetList so the next page starts from
			// nothing.
			scList.addAll(worksheetList);
			worksheetList.clear();
		}
	}
	
	/**
	 * Stores the tapped item's fields and then either marks the item read (its navigation follows
	 * in the NetResult handler) or navigates at once if it is already read.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
			NoticeItem item = scList.get(arg2);
			titleId = item.get_id();
			id = item.getNoticeId();
			// This local "1" shadows the read filter field and is only the marker compared with
			// each item's isRead.
			String read = "1";
			types = item.getType();
			content = item.getContent();
			titles = item.getAlias();
			date = item.getCreateDate();
			user = item.getCreateUser();
			if(StringUtils.isNotBlank(types)){
				if(types.equals("6")){
					// Unread type 6 items go to the approval screen only after the mark-read
					// reply; read ones go at once, with only leaveId.
					if(!(item.getIsRead().equals(read))){
						getNetCommandReads(titleId);
					}else{
						Intent intent = new Intent();
						intent.putExtra("leaveId", item.getContent());
						intent.setClass(AnnouncementActivity.this, AttendanceApproveActivity.class);
						startActivity(intent);
					}
				}//特殊判断为工单信息时直接跳转
				else if(types.equals("7")){
					// In manage mode the task id is the content up to its first comma: "12,34"
					// gives "12", and content with no comma is used whole.
					if(ScoGlobal.isManageModel){
						Intent intent = new Intent();
						String taskId;
						if( item.getContent().contains(",")) {
							taskId = item.getContent().split(",")[0];
						}else {
							taskId = item.getContent();
						}
						intent.putExtra("page", "0");
						intent.putExtra("resourceId", taskId);
						intent.setClass(AnnouncementActivity.this, WorkScheduleActivity.class);
						startActivity(intent);
					}else{
						// Outside manage mode the offline download starts whether or not the item
						// was read. The mark-read reply, when one is sent, then also reaches
						// intentDetails in the NetResult handler, because types is not "6".
						if(!(item.getIsRead().equals(read))){
							getNetCommandReads(titleId);
							downloadOffLineData(item.getContent());
						}else{
							downloadOffLineData(item.getContent());
						}
					}
				}else {
					// Every other type, and an item with no type, opens the details screen, after
					// marking the item read if needed.
					if(!(item.getIsRead().equals(read))){
						getNetCommandReads(titleId);
					}else {
						intentDetails();
					}
				}
			}else{
				if(!(item.getIsRead().equals(read))){
					getNetCommandReads(titleId);
				}else {
					intentDetails();
				}
			}
			Log.i(TAG, read+":read========IsRead:"+item.getIsRead());
		}
	};
	
	/**
	 * Handles replies for both the mark-read and offline-data request codes. A resultCode of -1,
	 * or an errno other than "0", only dismisses any loading dialog.
	 */
	public void onEventMainThread(NetResult result) {
		if(result.requestCode == REQUESTCODE_GETOFFLINEDATA||result.requestCode ==REQUESTCODE_GETRESOURCELIST_READ){
			if (result.resultCode == -1) {
				Log.i("dev", "----请求失败-------");
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			} else {
				Gson gson = new Gson();
				JsonResponse response = GsonUtil.fromJson((String) result.data, JsonResponse.class);
				if ("0".equals(response.getErrno())) {
					if(result.requestCode ==REQUESTCODE_GETRESOURCELIST_READ){
						// Uses the fields stored in onItemClick, so it acts on the most recently
						// tapped item.
						if("6".equals(types)){
							Intent intent = new Intent();
							intent.putExtra("leaveId", content);
							intent.putExtra("title", titles);
							intent.putExtra("date", date);
							intent.putExtra("user", user);
							intent.setClass(this, AttendanceApproveActivity.class);
							startActivity(intent);
						}else{
							intentDetails();
						}
					}
					if(result.requestCode == REQUESTCODE_GETOFFLINEDATA){
						Toast.makeText(this, "离线数据下载完成", Toast.LENGTH_SHORT).show();
						// Runs on the success path of an offline download only, when
						// downloadOffLineData has already created progressDialog.
						MainUtils.saveOffLineData(this,"",true);
						progressDialog.dismiss();
					}
				} else {
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}
		}
	}
	
	/**
	 * Opens the details screen for the stored notice id. isManager is "1" only in tab mode.
	 */
	public void intentDetails(){
		Log.i(TAG, id+":id====intentDetails=======user:"+user);
		Intent intent = new Intent();
		intent.putExtra("name", user);
		intent.putExtra("noticeId", id);
		// The same tab-mode test as in onCreate, repeated here so the details screen receives
		// isManager "1" in the tab host.
		if(bundle != null&&("tab").equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
			intent.putExtra("isManager", "1");
		}else{
			intent.putExtra("isManager", "0");
		}
		intent.setClass(this, AnnouncementDetailsActivity.class);
		startActivity(intent);
	}
	
	private void downloadOffLineData(String taskId) {
		// Kept in progressDialog so the NetResult and SaveDataEntity handlers can dismiss it
		// later.
		progressDialog = Loading.CreateLoadingDialog(this,getString(R.string.loading));
		progressDialog.show();
		// A separate ApiService instance with its own request code; its reply comes back through
		// the same NetResult handler.
		ApiService aipApiService = new ApiService();
		Map<String, String> cmdMap = new HashMap<String, String>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("taskId", taskId);
		aipApiService.execute(new NetCommand(REQUESTCODE_GETOFFLINEDATA,
				"getOffLineDataByTaskId", GsonUtil.toJson(cmdMap)));
	}
	
	public void onEventMainThread(SaveDataEntity entity) {
		if (entity != null) {
			// Only flags above 2 close the loading dialog; lower values leave it showing.
			if (entity.getFlag() > 2) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void onEventMainThread(MsgBean event) {
		// An "Announcement" event reloads the list from the first page, the same way onRestart
		// does.
		if (event.getType().equals("Announcement")) {
			if (scList != null) {
				scList.clear();
			}
			paging = new Paging(10, 0);
			list.setAdapter(new PageAdpters());
		}
	}
	
	/**
	 * Date range from the standalone picker; getNetCommands sends it as createDate and
	 * createDateEnd.
	 */
	private String startStr,endStr;
	/**
	 * In tab mode the picked single date goes into the panel's createDate field. Otherwise the
	 * start and end are stored, and shown joined by the separator character.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		if(StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())){
			String date = dateTimePickerEntity.getDateStr();
			if(bundle != null&&("tab").equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
				createDate.setText(date);
			}else{
				startStr = dateTimePickerEntity.getDateStr();
				endStr = dateTimePickerEntity.getEndDateStr();
				startDate.setText(startStr+"至"+endStr);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back finishes this activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/*****************筛选*********************/

	private Context context;
	/**
	 * Filter panel container: the activity's own one at first, replaced in tab mode by the host's,
	 * and shown or hidden by the tab-mode handlers.
	 */
	private LinearLayout relativeLayout;

	/**
	 * Created with the activity, so it runs on the main thread. Message 0 clears the tab-mode
	 * filter form after getNetCommands has read it.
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
	
	@Override
	protected void onDestroy() {
		// Empties the list the adapter shares before EventBus delivery stops.
		scList.clear();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(CloseActivityEntity closeActivityEntity) {
		// Unregisters only for a close request of type OTHERACTIVITY that names this class, and
		// only if still registered.
		if (closeActivityEntity.getActivityType() == CloseActivityEntity.OTHERACTIVITY) {
			if (closeActivityEntity.getActivityName().equals(getClass().getName())) {
				if (EventBus.getDefault().isRegistered(this)) {
					EventBus.getDefault().unregister(this);
				}
			}
		}
	}

	/**
	 * Binds the tab-mode filter panel from the host's view. It hides the content, end-date and
	 * range rows and shows the title, type and month rows with new labels. Both onResume and the
	 * TabQueryEntity handler call it, so the fields and listeners are bound again each time.
	 */
	private void showPopupWindow() {
		title = (AutoCompleteTextView)contentView.findViewById(R.id.message_name);
		type = (AutoCompleteTextView)contentView.findViewById(R.id.message_vindicate);
		createDate = (AutoCompleteTextView)contentView.findViewById(R.id.message_Month);
		query = (Button)contentView.findViewById(R.id.message_query);
		dismiss = (Button)contentView.findViewById(R.id.message_dismiss);
		// No input type, so tapping opens the picker from EditTextListeners instead of a keyboard.
		createDate.setInputType(InputType.TYPE_NULL);
		type.setFocusable(false);
		LinearLayout content = (LinearLayout)contentView.findViewById(R.id.linear_layout_content);
		content.setVisibility(View.GONE);
		LinearLayout end = (LinearLayout)contentView.findViewById(R.id.linear_layout_endDate);
		end.setVisibility(View.GONE);
		LinearLayout createDatell = (LinearLayout)contentView.findViewById(R.id.screening_info_Month);
		createDatell.setVisibility(View.VISIBLE);
		LinearLayout rangell = (LinearLayout)contentView.findViewById(R.id.linear_layout_type);
		rangell.setVisibility(View.GONE);
		LinearLayout typell = (LinearLayout)contentView.findViewById(R.id.screening_info_vindicate);
		typell.setVisibility(View.VISIBLE);

		// This local TextView shadows the createDate field only inside this method; it relabels
		// the first row.
		TextView createDate = (TextView)contentView.findViewById(R.id.screening_message_name);
		createDate.setText("公告标题");
		TextView isRead = (TextView)contentView.findViewById(R.id.screening_message_vindicate);
		isRead.setText("发布类型");
		TextView name = (TextView)contentView.findViewById(R.id.screening_message_Month);
		name.setText("发布时间");
		EditTextListeners();
		getOnClickEditor();
	}

	List<String> typeList;
	/**
	 * Rebuilds typeList each time, because setQueryData clears it. Tapping the type field opens a
	 * single-choice dialog of these labels.
	 */
	public void getOnClickEditor(){
		typeList = new ArrayList<>();
		typeList.add("推送消息");
		typeList.add("警告");
		typeList.add("通知");
		typeList.add("提醒");
		type.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens on ACTION_UP. Returning true consumes every touch, so the
				// non-focusable field never takes input directly.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i(TAG, "==2=onTouch===orgItem:"+typeList);
					setDialogs(typeList, false, type);
					Log.i(TAG, "=3==onTouch===orgItem:"+typeList);
				}
				return true;
			}
		});
	}

	/**
	 * Opens a wheel dialog over context, which is the parent activity in tab mode, preselecting
	 * the field's current text. In multi-choice mode the picks are written comma-joined; otherwise
	 * the single chosen value is written.
	 */
	public void setDialogs(List<String> orgNames,final boolean flag, final AutoCompleteTextView et){
		if (orgNames != null) {
			DialogEntity dialogEntity = new DialogEntity(context, orgNames);
			dialogEntity.setResultStr(et.getText().toString());
			dialogEntity.setIsMultiChoice(flag);
			DialogUtils.createNewSelectedDialog(dialogEntity, new OnWheelViewOkClickListener() {

				@Override
				public void onClick(View v, int selectedIndex, String selectValue,
									List<Integer> selectIndexs, List<String> selectValues) {
					if(flag){
						List<String> vsd = selectValues;
						Log.i(TAG, selectValues+":selectValues==========vsd："+vsd);

						et.setText(CommonUtils.listToString(selectValues, ","));
						List<String> vs = new ArrayList<>();
						for (int index : selectIndexs) {
							vs.add(orgNames.get(index));
						}
					}else{
						et.setText(selectValue);
						Log.i(TAG, selectValues+":selectValues==========");
					}
				}
			});
		}
	}

	public void EditTextListeners(){
		createDate.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// Uses the host's fragment manager because in tab mode this activity is
					// embedded. The date comes back as a DateTimePickerEntity event.
					new DateTimePickerNewDialog.Builder(getParent().getFragmentManager()).setInitialDate(new Date()).setShowType("date").build().show();
				}
				return false;
			}
		});

		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type.setFocusable(false);
				relativeLayout.setVisibility(View.GONE);
				// Hiding the panel and setting isselect before the new adapter makes the first
				// page use the form's values.
				isselect = true;
				scList.clear();
				paging = new Paging(10, 0);
				list.setAdapter(new PageAdpters());
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancelling clears the form so stale values are not used by a later query.
				setQueryData();
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Also empties typeList, which getOnClickEditor fills again the next time the panel is bound.
	 */
	public void setQueryData() {
		typeList.clear();
		type.setText("");
		title.setText("");
		createDate.setText("");
	}
	/*******************筛选结束*******************/

	@Override
	protected void onResume() {
		super.onResume();
		if(bundle != null&&("tab").equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
			// Looked up again on each resume so the panel refers to the current host views before
			// its listeners are bound again.
			contentView = getParent().getParent().findViewById(R.id.screeningInfomations);
			relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);
			showPopupWindow();
		}
	}

}
