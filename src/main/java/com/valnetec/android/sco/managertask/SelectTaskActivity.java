/*
 * Shows the user's unfinished tasks and lets them pick one, loading the list page by page from the
 * server or, in offline non-manage mode, all at once from the local database. Tasks with a
 * non-blank id whose complete count equals their total are left out, and outside manage mode a "无"
 * row with an empty id heads the list. A tap opens a schedule page in manage mode; otherwise it
 * stores the chosen task, or a taskId--resourceId pair, in SharedPreferences under keys prefixed
 * with the user id, posts an EventBus event and closes the page. A filter panel, in this layout or
 * the tab host's, collects name, maintainer and dates; its query button sets a flag that the next
 * page load consumes to send a filtered request. Three lists share the rows: taskInfos holds all
 * loaded rows for the search box, showTaskInfos holds the rows on screen that taps index, and
 * scList backs the paged adapter.
 */
package com.valnetec.android.sco.managertask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.Information;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.OtherTypeTaskPostEntity;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.RefreshEntity;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SelectTaskActivity extends BaseActivity{
    
    /**
     * Request code given to the resource-choice dialog in selectResource;
     * onEventMainThread(DialogEntity) acts only on dialogs that return it, so dialogs raised
     * elsewhere are ignored.
     */
    private static final int DIALOGCODE_SELECTRES=99011;//选择关联资源
    
    /**
     * Request code carried by every task-list command built here, both the plain one and the
     * filtered one.
     */
    private static final int REQUESTCODE_GETWAITHANDLETASKLIST = 402;//待处理工单列表
    /**
     * Request code of the asynchronous maintainer-list request; onEventMainThread(NetResult) reads
     * a reply only when it carries this code.
     */
    private static final int REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN = 1014;//获取可以分配的巡检人员/维护人员列表

	private String TAG = SelectTaskActivity.class.getName();
	private ApiService apiService = new ApiService();
	/**
	 * Every row loaded so far, including the "无" row outside manage mode. The search box filters
	 * this list into showTaskInfos, so it must keep the full set and never the filtered one.
	 */
	List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
	/**
	 * Replaced whole by the maintainer-list reply. It is empty until that reply arrives, and while
	 * it is empty InitDateVindicate attaches no picker to the maintainer field.
	 */
	private List<MaintenanceMan> maintenanceItems = new ArrayList<MaintenanceMan>();//巡检人员列表
    /**
     * Rows currently on screen. Item clicks look up showTaskInfos.get(position), so whatever
     * adapter is set must show exactly these rows in this order.
     */
    List<TaskInfo> showTaskInfos = new ArrayList<TaskInfo>();
    private List<String> dialogValueList=new ArrayList<String>();//多种选择框的数据集合
    /**
     * Set true only when a touch on a date field opens a picker;
     * onEventMainThread(DateTimePickerEntity) ignores picker results unless it is set, and then
     * clears it.
     */
    private boolean pickerFlag=false;//区分选中  刷选菜单还是筛选菜单
    /**
     * true sends the next picked date into startDate and false into stopDate; it is reset to false
     * after each result.
     */
    private boolean isDate=false;//区分开始时间     开始时间   结束时间
    /**
     * Maintainer id resolved by the query button from the typed name and sent as executor by
     * getSelectTaskList in manage mode; "" when no name was entered.
     */
    private String UserId;//筛选所选维护人ID
 // 设置每页最大显示记录总数
    Paging paging = new Paging(15, 0);//初始化分页控件
   
	/**
	 * Backing list of the paged adapter. appendCachedData appends each fetched page here, and
	 * every restart clears it before a new PageAdpters is set.
	 */
	private List<TaskInfo> scList=new ArrayList<TaskInfo>();//列表对象,数据源
	
	/**
	 * Set by the query button; the next cacheInBackground sends the filtered request and clears
	 * it.
	 */
	private boolean isselect=false;
	
	ListView taskListView;
	EditText searchKey;
	
	Bundle bundle;
	Context context;
    
    //=======筛选布局控件================//	
	private View contentView;
	private Button query,dismiss;//查询、取消
	private LinearLayout relativeLayout;
	private AutoCompleteTextView startDate,stopDate;//开始时间   结束时间
	private AutoCompleteTextView etName,vindicate;//名称、维护人
    /**
     * Dispatch task whose resource dialog is open; set by selectResource and read when the dialog
     * reports a choice.
     */
    private TaskInfo selectTaskInfo;//当前选择资源的任务
    /**
     * Read once in onCreate by initCurrentTask and used only to colour rows red in getView.
     */
    private String currentTaskId;//当前所选工单ID
    /**
     * Stored as taskId--resourceId; getView colours a dispatch row blue when its id matches the
     * part before "--".
     */
    private String currentDeputyTaskId;//当前所关联资源工单和任务ID
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_task);
		// Events arrive through the onEventMainThread overloads below. The registration is
		// released in finish(), or in onDestroy() when the page goes without it.
		EventBus.getDefault().register(this);
        // The filter panel first binds to this activity's own layout; the tab case below replaces
        // both bindings with the panel of the activity two levels up.
        contentView = findViewById(R.id.screeningInfomations);//筛选页面
        relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);//筛选框
		
		bundle = getIntent().getExtras();
	     // isselect and isDate start false, so the first page load is unfiltered and no picker
	     // result is expected.
	     isselect=false;
		
		isDate =false;
		initView();
    BottomBarUtils.setBottomBarUtils(this,null,null,null);		
		
	    // Must run before the list is filled, because getView compares every row with the two
	    // stored ids.
	    initCurrentTask();
		context=this;
        //从tab进入时，筛选框使用tab内部的布局
        if(bundle!= null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
              // In a tab the panel belongs to the grandparent activity, and context, which the
              // dialogs are built from, becomes the parent activity.
              contentView = getParent().getParent().findViewById(R.id.screeningInfomations);//筛选页面
              relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);//筛选框
              context=getParent();
        }
        // Both loads start here: the task list, paged or offline, and the asynchronous maintainer
        // list used by the filter panel.
        getTaskListData();
        RequestMaintenanceManList();
	}
    /**
     * 
     * @category　返回
     * @param view
     */
    public void onClickReturn(View view) {
        // finish() also unregisters this page from EventBus.
        finish();
    }
    /**
     * @category 初始化当前已选择工单
     */
    private  void initCurrentTask(){
        //获取已选任务ID
        currentTaskId=  this.getSharedPreferences("data", Context.MODE_PRIVATE).getString(ScoGlobal.userData.getUserId()+"currentTaskId", null);
        //获取已选关联资源工单和任务ID
        currentDeputyTaskId=  this.getSharedPreferences("data", Context.MODE_PRIVATE).getString(ScoGlobal.userData.getUserId()+"currentTaskId_deputy", null);
    }
    /**
     * Rebuilds the list from scratch. Offline non-manage mode reads the local database at once;
     * otherwise a new PageAdpters goes over an emptied scList with a fresh Paging, and the endless
     * adapter then asks for pages through cacheInBackground.
     */
    private  void getTaskListData(){
        // Only taskInfos is emptied here; showTaskInfos is refilled by getOffLineData or by
        // appendCachedData.
        taskInfos.clear();
        if(!ScoGlobal.isManageModel && ScoGlobal.isOFFLINEMode){
            getOffLineData();
        }else{
            scList.clear();
            paging = new Paging(10, 0);
            taskListView.setAdapter(new PageAdpters());
        }
    }
    /**
     * @getOffLineData
     * @category 离线模式获取数据 并且其中的任务的完成和总数改成离线下的完成度
     */
    private  void getOffLineData(){
        // The "无" row with an empty id goes first so the user can choose no task; the later
        // filters test for a non-blank id, so this row survives them.
        TaskInfo taskInfo=new TaskInfo();
        taskInfo.setName("无");
        taskInfo.set_id("");
        taskInfos.add(taskInfo);
        BaseDao baseDao=new BaseDao(this);
        // Tasks assigned to this user in the local database, newest first; the where clause also
        // excludes the row whose _id is 'XX'.
        List<TaskInfo> taskInfoList=baseDao.loadAllByWhere(new TaskInfo()," executor='"+ScoGlobal.userData.getUserId()+"' and _id<>'XX' order by createDate desc");
        taskInfos.addAll(taskInfoList);
        OffLineResourceDao offLineResourceDao=new OffLineResourceDao(this);
        List<TaskInfo> taskInfoDeals= offLineResourceDao.getTaskResourceComplete();
        // Offline completion counts replace the stored ones. taskInfos holds the same objects as
        // taskInfoList, so these setters also change the rows in taskInfos. A matched entry is
        // removed from taskInfoDeals and break leaves the inner loop at once, so iteration is not
        // disturbed, and later tasks search a shorter list.
        for(TaskInfo task:taskInfoList){
            Log.i(TAG,"getOffLineData:"+GsonUtil.toJson(task));
            for(TaskInfo taskInfoDeal:taskInfoDeals){
                if(task.get_id().equals(taskInfoDeal.get_id())){
                    task.setTotal(taskInfoDeal.getTotal());
                    task.setComplete(taskInfoDeal.getComplete());
                    taskInfoDeals.remove(taskInfoDeal);
                    break;
                }
            }
        }
        // Walks backwards so remove(i) does not shift rows not yet visited. A task with total 5
        // and complete 5 is dropped, and so is one with total 0 and complete 0; the "无" row has a
        // blank id and stays.
        for(int i=taskInfos.size()-1;i>=0;i--){
            TaskInfo taskInfo2=taskInfos.get(i);
            if(StringUtils.isNotBlank(taskInfo2.get_id())){
                if(taskInfo2.getTotal()==taskInfo2.getComplete()){
                    taskInfos.remove(i);
                }
            }
        }
        showTaskInfos.clear();
        showTaskInfos.addAll(taskInfos);
        // A plain ListAdapter over showTaskInfos with no paging, since every offline row is
        // already in memory.
        listAdapter = new ListAdapter<TaskInfo>(this, showTaskInfos);
        taskListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

	/**
	 * Unfiltered request for one page of unfinished tasks. Manage mode scopes it to the user's
	 * organization, otherwise to the user as executor. The page number is whatever
	 * cacheInBackground left in paging after nextPage().
	 */
	public NetCommand getTaskList(){
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("isComplete","0");//获取未完成的任务
        cmdMap.put("pageSize", paging.getPageSize());
        cmdMap.put("pageNumber", paging.getPageNumber());
        if(ScoGlobal.isManageModel){
            cmdMap.put("organizationId",ScoGlobal.userData.getOrganizationId());//网络维护人员
        }else{
            cmdMap.put("executor","" + ScoGlobal.userData.getUserId());//网络维护人员
        }
        Gson gson = new Gson();
        String json =GsonUtil.toJson(cmdMap);
        Log.d(TAG, "Here json = " + json);
        

        NetCommand netCommand=new NetCommand(REQUESTCODE_GETWAITHANDLETASKLIST, "getTaskList", json);
        return netCommand;
    }
	/**
     *  获取工单列表过滤查询
     *  
     * **/
    public NetCommand getSelectTaskList(){
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("isComplete","0");//获取未处理的工单
        cmdMap.put("pageSize", paging.getPageSize());
        cmdMap.put("pageNumber", paging.getPageNumber());
        cmdMap.put("taskName",""+etName.getText().toString());//工单名称
        if(ScoGlobal.isManageModel){
            cmdMap.put("organizationId",ScoGlobal.userData.getOrganizationId());//网络维护人员
           cmdMap.put("executor",""+UserId);
        }else{
            cmdMap.put("executor","" + ScoGlobal.userData.getUserId());//网络维护人员
        }
       
        // createDate goes out only when a start date was picked, while stopDate is sent every
        // time, as "" when none was picked.
        if(StringUtils.isNotBlank(startDate.getText().toString())){
          cmdMap.put("createDate",""+startDate.getText().toString());
        }
        cmdMap.put("stopDate",""+stopDate.getText().toString());
        Gson gson = new Gson();
        String json =GsonUtil.toJson(cmdMap);
        Log.d(TAG, "Here json = " + json);
        // The form is cleared once its values are read. This method runs from cacheInBackground,
        // which shows its toasts through runOnUiThread, so the views are emptied through
        // myHandler, created with the activity and delivering on that activity's thread.
        myHandler.sendEmptyMessage(0);
        NetCommand netCommand=new NetCommand(REQUESTCODE_GETWAITHANDLETASKLIST, "getTaskList", json);
        return netCommand;
    }
    
    /**
     * Message 0 empties the filter form; it is the only message handled.
     */
    Handler myHandler = new Handler() {  

        public void handleMessage(Message msg) {   
                super.handleMessage(msg);
                switch (msg.what) {   
                case 0:  
                    clearDatas();
                    break;
              }  
       }   
   }; 
    /**
     * 查询分配可以分配的巡检人员/维护人员列表
     */
    public void RequestMaintenanceManList(){
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());  
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        String json = GsonUtil.toJson(cmdMap);
        Log.v(TAG, "======RequestMaintenanceManList=======json:"+json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN, "getMaintenanceManList", json);
        apiService.execute(netCommand);
    }
    
    /**
     * @param tabQueryEntity 显示筛选弹出菜单
     */
    public void onEventMainThread(TabQueryEntity tabQueryEntity){
        if(tabQueryEntity.getActivityName().equals(SelectTaskActivity.class.getName())){
            relativeLayout.setVisibility(View.VISIBLE);
            showPopupWindow();
        }
    }
    
    /**
     * Opens the same panel as the tab event, for a click in this page's layout.
     */
    public void onClickSetting(View view){
        relativeLayout.setVisibility(View.VISIBLE); 
        showPopupWindow();
    }
    
	/**
	 * Wires the fixed views. It must run before getTaskListData, which sets adapters on
	 * taskListView.
	 */
	private void initView() {
        findView(R.id.btn_return).setOnClickListener(onClickListener);
        findView(R.id.search_task).setOnClickListener(onClickListener);
        //点击右上方视图
        findView(R.id.btn_right).setOnClickListener(onClickListener);
        findView(R.id.btn_left).setOnClickListener(onClickListener);
        findView(R.id.ll_bottom).setVisibility(View.GONE);
        
        TextView title=(TextView) findView(R.id.title);
        findView(R.id.title_bar).setVisibility(View.GONE);
        title.setText(R.string.change_task);
        
        taskListView=(ListView) findView(R.id.task_list);
        searchKey=(EditText) findView(R.id.search_keywords);
        searchKey.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                String key=arg0.toString();
                if(StringUtils.isNotBlank(key)){
                    showTaskInfos.clear();
                    for(TaskInfo info:taskInfos){
                        // A non-blank key filters taskInfos by a case-sensitive substring match on
                        // the name. A blank key loads the list again, as it is first loaded.
                        if(StringUtils.contains(info.getName(), key)){
                            showTaskInfos.add(info);
                        }
                    }
                    // A new ListAdapter is set instead of notifying the paged one, so no further
                    // pages load while a key is typed, and only the rows loaded so far can match.
                    listAdapter = new ListAdapter<TaskInfo>(SelectTaskActivity.this, showTaskInfos);
                    taskListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                }else{
                    // Emptying the box reloads from scratch: offline data is read again, or the
                    // paged list restarts at its first page with a new adapter whose selectQuery
                    // is null, so a filter set from the panel is not carried over.
                    getTaskListData();
                }
                
            }
        });
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In manage mode a tap opens WorkScheduleActivity on page "1" with the tapped task
                // as the "resource" extra and this page stays open; other users choose the task
                // through dealWithOnItemClick, which may close the page.
                if(ScoGlobal.isManageModel){
                    Intent intent=new Intent();
                    intent.putExtra("page","1");
                    intent.putExtra("resource", showTaskInfos.get(position));
                    intent.setClass(SelectTaskActivity.this,WorkScheduleActivity.class);
                    startActivity(intent);
                }else{
                    dealWithOnItemClick(showTaskInfos.get(position));
                }
            }
        });
    }
    /**
     * The back and left buttons both close the page; the right button opens CloudInitActivity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_return:
                    finish();
                    break;
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_right:
                    startActivity(new Intent(SelectTaskActivity.this, CloudInitActivity.class));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        //从tab进入时，筛选框使用tab内部的布局
        if(bundle!= null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
            contentView = getParent().getParent().findViewById(R.id.screeningInfomations);//筛选页面
            relativeLayout = (LinearLayout) contentView.findViewById(R.id.screening_inf_relativeLayout);//筛选框
            showPopupWindow();
        }
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
    	Log.v(TAG, "4=====onKeyDown=======keyCode:"+keyCode);
    	// Back first closes an open filter panel and is consumed there; only with the panel hidden
    	// does it close the page, and held-key repeats do not.
    	if (relativeLayout.getVisibility()==View.VISIBLE&&keyCode == KeyEvent.KEYCODE_BACK ){  
            Log.v(TAG, "=====onKeyDown=====VISIBLE=="); 
        	relativeLayout.setVisibility(View.GONE);
        	return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
        	finish();
        } 
    	return super.onKeyDown(keyCode, event);
    }
    /**
     * Binds the panel's views into the fields, sets its labels and chooses which rows show.
     * Anything that uses etName, startDate, stopDate, vindicate, query or dismiss needs it to have
     * run once; running it again rebinds the same views and replaces their listeners.
     */
    public void showPopupWindow() {
        //标题
        TextView title=(TextView)contentView.findViewById(R.id.screening_message_name);
        title.setText("任务名称：");
        etName=(AutoCompleteTextView)contentView.findViewById(R.id.message_name);
        vindicate=(AutoCompleteTextView)contentView.findViewById(R.id.message_content);
        TextView content=(TextView)contentView.findViewById(R.id.screening_message_content);
        content.setText(R.string.screening_message_vindicate);
        startDate=(AutoCompleteTextView)contentView.findViewById(R.id.message_vindicate);
        // This label is a local that shadows the vindicate field; the field keeps the
        // message_content input bound above.
        TextView vindicate=(TextView)contentView.findViewById(R.id.screening_message_vindicate);
        vindicate.setText("创建时间："); 
        stopDate=(AutoCompleteTextView)contentView.findViewById(R.id.message_Month);
        TextView Month=(TextView)contentView.findViewById(R.id.screening_message_Month);
        Month.setText("结束时间：");   					
        query=(Button)contentView.findViewById(R.id.message_query);							
        dismiss=(Button)contentView.findViewById(R.id.message_dismiss);							

        // The date fields take no typed input and no focus, so their values come only from the
        // picker that EditTextListener opens.
        startDate.setFocusable(false);
        startDate.setInputType(InputType.TYPE_NULL);
        stopDate.setFocusable(false);
        stopDate.setInputType(InputType.TYPE_NULL);

        LinearLayout contentll=(LinearLayout) contentView.findViewById(R.id.linear_layout_content);
        LinearLayout contentvv=(LinearLayout) contentView.findViewById(R.id.screening_info_vindicate);
    	LinearLayout end=(LinearLayout) contentView.findViewById(R.id.linear_layout_endDate);
        LinearLayout Monthn=(LinearLayout) contentView.findViewById(R.id.screening_info_Month); 
    	LinearLayout type=(LinearLayout) contentView.findViewById(R.id.linear_layout_type); 
        type.setVisibility(View.GONE);
        contentvv.setVisibility(View.VISIBLE);
        
        if(ScoGlobal.isManageModel){
            contentll.setVisibility(View.VISIBLE);
        }else{
            contentll.setVisibility(View.GONE);
        }
        end.setVisibility(View.GONE);
        
        Monthn.setVisibility(View.VISIBLE);
        
    	// The listeners need the fields bound above, so these calls come last.
    	EditTextListener();//添加事件监听
    	InitDateVindicate();

    }

    /**
     * Attaches the maintainer picker only once the maintainer list has arrived; if the panel opens
     * first, the field has no picker until showPopupWindow runs again after the reply.
     */
    public void InitDateVindicate(){
    	if(!maintenanceItems.isEmpty()){
        	// MaintenanceList refreshes lisM and maintItem from maintenanceItems index for index,
        	// so the query button can map a picked name back to an id.
        	MaintenanceList();   				
    		vindicate.setOnTouchListener(new View.OnTouchListener() {					
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				// The dialog opens on finger lift with the current text preselected and a
    				// search box. Returning true consumes every touch, so the field itself never
    				// gains focus or a keyboard.
    				if (event.getAction() == MotionEvent.ACTION_UP) {
                        DialogEntity dialogEntity=new DialogEntity(context, maintItem);
                        dialogEntity.setResultStr(vindicate.getText().toString());
                        dialogEntity.setIsSearchKey(true);
                        DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                            
                            @Override
                            public void onClick(View view, int selectIndex, String itemContent, List<Integer> mutilSelectItem,
                                    List<String> mutilSelectItemContent) {
                                // A negative index means nothing was chosen; the field is emptied,
                                // which drops the maintainer filter at the next query.
                                if(selectIndex<0){
                                    vindicate.setText("");
                                }else{
                                    vindicate.setText(itemContent);
                                }
                            }
                        });
    				}	
    				return true;
    			}
    		});		
        } 
    	
    	
    }
    
    /**
     * Result of the resource dialog from selectResource; firstPosition indexes selectTaskInfo's
     * plans. The pair is stored as taskId--resourceId, so task "t1" with resource "r9" gives
     * "t1--r9", and it is written only when it differs from the stored value. The resource is then
     * announced and the page closes.
     */
    public void onEventMainThread(DialogEntity dialogEntity){
        if(dialogEntity.getRequestCode()==DIALOGCODE_SELECTRES){
            Information information=selectTaskInfo.getPlans().get(dialogEntity.getFirstPosition());
            SharedPreferences sharedPreferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);
            String lastId = sharedPreferences.getString(ScoGlobal.userData.getUserId()+"currentTaskId_deputy", null);
            String nowId=selectTaskInfo.get_id()+"--"+information.getResourceId();
            if (!nowId.equals(lastId)) {
                sharedPreferences.edit().putString(ScoGlobal.userData.getUserId()+"currentTaskId_deputy", nowId).commit();
            }
            //跳转到关联资源处理页面
            postOtherTypeTaskPostEntity(information,selectTaskInfo);
            finish();
        }
    }
    
    /**
     * A blank date leaves the field as it was, but both flags are reset either way, so another
     * result needs another touch on a date field.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity){
        if(pickerFlag){//修改
            if (StringUtils.isNotBlank(dateTimePickerEntity.getDateStr()) ) {
                String date=dateTimePickerEntity.getDateStr();
                if(isDate){//开始时间
                    startDate.setText(date);
                }else{
                    stopDate.setText(date);
                }
            }
	    	isDate=false;
	    	pickerFlag=false;
        }
    }
    /**
     * A refresh addressed to this class reloads the list from scratch.
     */
    public void onEventMainThread(RefreshEntity refreshEntity){
        if(refreshEntity.getToActitivy().equals(SelectTaskActivity.class.getName())){
            getTaskListData();
        }
    }
	
    /**
     * Each touch handler opens a date-only picker starting at today and sets pickerFlag and isDate
     * so the result event knows which field to fill. The picker is shown through the support
     * FragmentManager of the activity two levels up, so these handlers expect that activity to be
     * a FragmentActivity, as in the tab case. Returning false lets the touch go on to the view's
     * own handling.
     */
    public void EditTextListener()
    {
    	stopDate.setOnTouchListener(new View.OnTouchListener() {		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			stopDate.setFocusable(true);
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				pickerFlag=true;
    				isDate=false;//标记为结束时间
    				FragmentActivity activity=(FragmentActivity) getParent().getParent();
    		        FragmentManager fragmentManager =activity.getSupportFragmentManager();
    		        DateTimePickerDialog dialog = new DateTimePickerDialog.Builder(fragmentManager).setInitialDate(new Date()).setShowType("date").build();
    		        dialog.show();
    			}	
    			return false;
    		}
    	});
    	
    	startDate.setOnTouchListener(new View.OnTouchListener() {		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			startDate.setFocusable(true);
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				pickerFlag=true;
    				isDate=true;//标记位开始时间
    				FragmentActivity activity=(FragmentActivity) getParent().getParent();
    		        FragmentManager fragmentManager =activity.getSupportFragmentManager();
    		        DateTimePickerDialog dialog = new DateTimePickerDialog.Builder(fragmentManager).setInitialDate(new Date()).setShowType("date").build();
    		        dialog.show();					
    			}
    			return false;
    		}
    	});
    	
    	// Closes the panel, marks the next page load as filtered, resolves the maintainer name to
    	// UserId and restarts the paged list at its first page over an empty scList.
    	query.setOnClickListener(new View.OnClickListener() {					
    		@Override
    		public void onClick(View v) {
    	        relativeLayout.setVisibility(View.GONE);
    	        isselect=true;
                if(lisM!=null&&StringUtils.isNotBlank(vindicate.getText().toString()))
    	        {
    			    Log.v(TAG, UserId+":UserId===1======vindicate:"+vindicate.getText().toString()); 
                    // Exact name match; when names repeat, the last match in lisM wins.
                    for(int i=0;i<lisM.size();i++)
                    {
                    	
                    	Log.v(TAG, lisM.get(i).getUserName()+":name====1=====vindicate:"+vindicate.getText().toString()); 	
                        if(lisM.get(i).getUserName().equals(vindicate.getText().toString()))
                        {
                        	UserId=lisM.get(i).getUserId();
                        	Log.v(TAG, UserId+":UserId=========vindicate:"+vindicate.getText().toString()); 	
                        }
                    	
                    }
    	        }else{
    	        	// No name typed, or no maintainer list yet, so in manage mode the filter goes
    	        	// out with an empty executor.
    	        	UserId="";
    	        }
                  scList.clear();
                  paging = new Paging(10, 0);
                  // The new adapter's first cacheInBackground sees isselect and sends
                  // getSelectTaskList, which reads the form and then clears it.
                  taskListView.setAdapter(new PageAdpters());
    		}
    	});
    	// Cancel closes the panel and empties the form without reloading, so the list keeps its
    	// current rows and filter.
    	dismiss.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			relativeLayout.setVisibility(View.GONE);
    		    clearDatas(); 			          	
    		}
    	}); 
    }
	
    
    /**
     * Empties the four filter inputs, which showPopupWindow must have bound; the query path
     * reaches it through myHandler.
     */
    public void clearDatas(){
        startDate.setText("");
        stopDate.setText("");
        etName.setText("");
    	vindicate.setText("");

    }
    
    ArrayList<Organization> lis = null;
    /**
     * Maintainers as last copied by MaintenanceList; null until the panel first opens with a
     * non-empty list, and while null the query button skips the name lookup.
     */
    ArrayList<MaintenanceMan> lisM = null;
    /**
     * Builds fresh copies on each call, so maintItem.get(i) is always the name of lisM.get(i).
     */
    public void MaintenanceList()
    {    
    	Log.v(TAG, etName.getText().toString()+"------MaintenanceList----=");
    	maintItem = new ArrayList<String>();
        lisM = new ArrayList<MaintenanceMan>();
        if(null != maintenanceItems)        {
        	for (MaintenanceMan myDatas : maintenanceItems)
        	{
        		lisM.add(myDatas);    
        		maintItem.add(myDatas.getUserName());
        	}
        }
    }
    
    /**
     * 查询维护人员
     */
    public List<String> SearchMaintenance(String name){
    	Log.v(TAG, "======SearchMaintenance====names:"+name);		
        ArrayList<MaintenanceMan> aLists = new ArrayList<MaintenanceMan>();
        maintItem = new ArrayList<String>();
    	if(lisM!=null)
    	{
	    	for(int i=0;i<lisM.size();i++)
	        {
	    		MaintenanceMan bean = lisM.get(i);
	    		if(bean.getUserName()!=null){
		    		if(bean.getUserName().contains(name))
		    	    {
		    	      aLists.add(bean);
		    		  maintItem.add(bean.getUserName());
		    		  Log.v(TAG, "==========name:"+bean.getUserName());
		    		}	    	
	    		}	      
	        }
    	}
    	return maintItem;
	}   
	
	/**
	 * Names handed to the maintainer picker; MaintenanceList and SearchMaintenance each assign a
	 * new list instead of changing this one.
	 */
	List<String> maintItem = new ArrayList<String>();  
	
    /**
     * @param taskInfo 点击的工单
     */
    private void dealWithOnItemClick(TaskInfo taskInfo){
        Log.i(TAG,"dealWithOnItemClick:"+GsonUtil.toJson(taskInfo));
        if("dispatch".equals(taskInfo.getType())){//分发类型工单
            if(taskInfo.getPlans().size()==0){
                showToast("该工单下没有相关处理资源");
            }else if(taskInfo.getPlans().size()>1){
                selectResource(taskInfo);
            }else{
                Information information=taskInfo.getPlans().get(0);
                SharedPreferences sharedPreferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);
                String lastId = sharedPreferences.getString(ScoGlobal.userData.getUserId()+"currentTaskId_deputy", null);
                String nowId=taskInfo.get_id()+"--"+information.getResourceId();
                if (!nowId.equals(lastId)) {
                    sharedPreferences.edit().putString(ScoGlobal.userData.getUserId()+"currentTaskId_deputy", nowId).commit();
                }
                //跳转到关联资源处理页面
                postOtherTypeTaskPostEntity(information,taskInfo);
                finish();
            }
        }else{
            SharedPreferences sharedPreferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);
            String lastId = sharedPreferences.getString(ScoGlobal.userData.getUserId()+"currentTaskId", null);
            if (!taskInfo.get_id().equals(lastId)) {
                 sharedPreferences.edit().putString(ScoGlobal.userData.getUserId()+"currentTaskId", taskInfo.get_id()).commit();
                 BaseDao baseDao=new BaseDao(this);
                 baseDao.insert(taskInfo);
                 EventBus.getDefault().post(taskInfo);
            }
            finish();
        }
      
    }
    /**
     * @param information 工单详情
     * @param taskInfo 当前工单任务
     */
    private void postOtherTypeTaskPostEntity(Information information,TaskInfo taskInfo){
        Log.i(TAG,"postOtherTypeTaskPostEntity"+GsonUtil.toJson(information));
        LatLng endPoint=null;
        if(information.getGeometry()!=null){
            // Coordinates are read as "longitude,latitude", so "120.5,30.25" becomes LatLng(30.25,
            // 120.5); without geometry the end point stays null.
            String[] latlngDouble = information.getCoords().split(",");
            endPoint = new LatLng(Double.valueOf(latlngDouble[1]),Double.valueOf(latlngDouble[0]));//终点经纬度
        }
        OtherTypeTaskPostEntity otherTypeTaskPostEntity=new OtherTypeTaskPostEntity();
        otherTypeTaskPostEntity.setFromActivity(TAG);
        otherTypeTaskPostEntity.setEndId(information.getResourceId());
        otherTypeTaskPostEntity.setEndName(information.getResourceName());
        otherTypeTaskPostEntity.setEndType(information.getResourceType());
        otherTypeTaskPostEntity.setEndLatLng(endPoint);
        otherTypeTaskPostEntity.setBehaviorId(information.getBehaviorId());
        otherTypeTaskPostEntity.setTaskId(taskInfo.get_id());
        otherTypeTaskPostEntity.setTaskName(taskInfo.getName());
        EventBus.getDefault().post(otherTypeTaskPostEntity);
    }
    /**
     * @param taskInfo 当前选择任务
     * @categoy 选择关联资源操作
     */
    private void selectResource(TaskInfo taskInfo){
        List<String> showList=new ArrayList<String>();
        for(Information information:taskInfo.getPlans()){
            if(StringUtils.isNotBlank(information.getResourceName())){
                showList.add(information.getResourceName());
            }
        }
        selectTaskInfo=taskInfo;
        DialogEntity dialogEntity =new DialogEntity(context, showList);
        dialogEntity.setRequestCode(DIALOGCODE_SELECTRES);
        dialogEntity.setTitle(getResources().getString(R.string.select_subBehavior));
        DialogUtils.createListDialog(dialogEntity);
    }
    
    public void onEventMainThread(NetResult result) {
    	Log.v(TAG, "=========requestCode:"+result.requestCode);
    	// Only maintainer-list replies whose resultCode is not -1 are read; a non-"0" errno shows
    	// the server message.
    	if (result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN && result.resultCode != -1) {
           	JsonResponse jsonResponse = GsonUtil.fromJson((String)result.data, JsonResponse.class);
            if (!jsonResponse.getErrno().equals("0")) {
                Toast.makeText(SelectTaskActivity.this, 
                		getResources().getString(R.string.login_fail) + "\n" + jsonResponse.getErrmsg(), 
                		Toast.LENGTH_LONG).show();
            } else {
            	Gson gson = new Gson();
            	if (result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN) {
            		Type type = new TypeToken<List<MaintenanceMan>>() {
                    }.getType();
                    // The parsed list replaces maintenanceItems and is picked up the next time the
                    // filter panel opens.
                    maintenanceItems = gson.fromJson(jsonResponse.getData().toString(), type);                    
            	    Log.v(TAG, maintenanceItems.size()+"=size=========maintenanceItems:"+jsonResponse.getData().toString()); 
                }
            	
            	if (result.requestCode == REQUESTCODE_GETWAITHANDLETASKLIST) {
                	Type type = new TypeToken<List<TaskInfo>>() {}.getType();
                	List<TaskInfo> scList=GsonUtil.fromJson(jsonResponse.getData(), type);
                	
                    Log.v(TAG, scList.size()+"=size=========TaskInfo:"+jsonResponse.getData().toString());
                    for(int i=scList.size()-1;i>=0;i--){
                        TaskInfo taskInfo2=scList.get(i);
                        if(StringUtils.isNotBlank(taskInfo2.get_id())){
                            if(taskInfo2.getTotal()==taskInfo2.getComplete()){
                                scList.remove(i);
                            }
                        }
                     }
                    taskInfos.clear();
                    if(!ScoGlobal.isManageModel){
                        TaskInfo taskInfo=new TaskInfo();
                        taskInfo.setName("无");
                        taskInfo.set_id("");
                        taskInfos.add(taskInfo);
                    }
                    
                    taskInfos.addAll(scList);
                    //刷新列表
                    showTaskInfos.clear();
                    showTaskInfos.addAll(taskInfos);
                    listAdapter.notifyDataSetChanged();
            	}
                
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Destroyed without finish(), as when the tab host is torn down: the registration is
        // released here.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
	public void finish() {
		EventBus.getDefault().unregister(this);
		super.finish();
	}
    
    ListAdapter  listAdapter;
    /**
     * Row adapter over a list it keeps by reference; the caller changes that list and then calls
     * notifyDataSetChanged. Rows are read as TaskInfo whatever T is, and getItem and getItemId
     * both return the position.
     */
    class ListAdapter<T> extends BaseAdapter {
        List<T> showTaskList;	
        protected LayoutInflater inflater;
        public ListAdapter(Context context,List<T> TasksList){
                 this.showTaskList = TasksList;
        }
        @Override
        public int getCount() {
            return showTaskList.size();
        }
        @Override
        public Object getItem(int position) {
                return position;
        }
        @Override
        public long getItemId(int position) {
                return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    	    // Views are inflated only for a new row and kept in a ResourceItem tag. A recycled row
    	    // still shows its previous task, so per-row values such as the title colour and the
    	    // timeout label are set again on both branches.
    	    ResourceItem listItem = new ResourceItem();
            if (convertView == null) {
                inflater = LayoutInflater.from(SelectTaskActivity.this);
                convertView = inflater.inflate(R.layout.list_item_resourcelist, null);
                listItem.resourceTitle = (TextView) convertView.findViewById(R.id.resource_title_line);
                listItem.resourceType = (TextView) convertView.findViewById(R.id.resource_type_line);
                listItem.resourceState = (TextView) convertView.findViewById(R.id.tv_third);// 状态
                listItem.resourceTypeName = (TextView) convertView.findViewById(R.id.resource_title_type);//维护单位
                listItem.resourceUserName = (TextView) convertView.findViewById(R.id.resource_userName);//网络维护人员
                listItem.resourceCreateName =(TextView) convertView.findViewById(R.id.resource_create_userName);//创建人
                listItem.resourceCreateDate =(TextView) convertView.findViewById(R.id.resource_createDate);//创建时间
                listItem.resourceStartDate =(TextView) convertView.findViewById(R.id.resource_startDate);//开始时间
                listItem.resourceEnddDate =(TextView) convertView.findViewById(R.id.resource_endDate);//截止时间
                listItem.resourceTimeOut=(TextView) convertView.findViewById(R.id.resource_title_TimeOut);//超时
                
                convertView.setTag(listItem);
            } else {
        	    listItem = (ResourceItem) convertView.getTag();
            }	
            TaskInfo taskInfo=(TaskInfo) showTaskList.get(position);
            // Default colour first, then red marks the stored current task and blue a dispatch
            // task whose id is the part of the stored deputy value before "--"; blue is applied
            // last and wins, so deputy "t1--r9" turns row t1 blue.
            listItem.resourceTitle.setTextColor(getResources().getColor(R.color.common_back_ground_light));
            if(!ScoGlobal.isManageModel){
                if(taskInfo.get_id().equals(currentTaskId)){
                    listItem.resourceTitle.setTextColor(Color.RED);
                }
            }
            if(!ScoGlobal.isManageModel){
                if("dispatch".equals(taskInfo.getType())){
                  if(StringUtils.isNotBlank(currentDeputyTaskId)){
                      if( taskInfo.get_id().equals(currentDeputyTaskId.split("--")[0])){
                          listItem.resourceTitle.setTextColor(Color.BLUE);
                      }
                  }
                }
            }
        	listItem.resourceTypeName.setText(taskInfo.getTaskTypeName());
            listItem.resourceTitle.setText(taskInfo.getName());
            
            String time = null;//当前时间
            SimpleDateFormat sdf = null;//时间格式化器（监控剩余时间）
            // Overdue test: now, cut to whole seconds by formatting and parsing, minus the stop
            // date. A positive difference shows "已超时"; a blank or unparsable stop date leaves 0
            // and hides the label. A stop date one minute ago gives 60000.
            Long startTime=0l;
            // 得到系统当前时间
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sdf.format(new Date()).toString();
            try {
                if (StringUtils.isNotBlank(taskInfo.getStopDate())){
                    Date beginDt;
                    beginDt = sdf.parse(time);
                    Long beginL = beginDt.getTime();// 当前时间
                    Date endDt = sdf.parse(taskInfo.getStopDate());
                    Long endL = endDt.getTime();// 承诺时间
                    startTime = beginL - endL;// 差值
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(startTime>0){
                listItem.resourceTimeOut.setVisibility(View.VISIBLE);
                listItem.resourceTimeOut.setText("已超时");
            }else{
                listItem.resourceTimeOut.setVisibility(View.GONE);
            }
            
            // Manage mode shows people and dates and hides the type and state lines; a row with a
            // blank id also hides its start and end lines.
            if(ScoGlobal.isManageModel){
                listItem.resourceUserName.setVisibility(View.VISIBLE);
                listItem.resourceCreateName.setVisibility(View.VISIBLE);
                listItem.resourceCreateDate.setVisibility(View.VISIBLE);
                listItem.resourceStartDate.setVisibility(View.VISIBLE);
                listItem.resourceEnddDate.setVisibility(View.VISIBLE);
                listItem.resourceStartDate.setText("开始时间："+taskInfo.getStartDate());
                listItem.resourceEnddDate.setText("结束时间："+taskInfo.getStopDate());
                 if(StringUtils.isBlank(taskInfo.get_id()) ){
                       listItem.resourceStartDate.setVisibility(View.GONE);
                       listItem.resourceEnddDate.setVisibility(View.GONE);
                 }else{
                       listItem.resourceStartDate.setVisibility(View.VISIBLE);
                       listItem.resourceEnddDate.setVisibility(View.VISIBLE);
                 }
                if(ScoGlobal.isManageModel && StringUtils.isNotBlank(taskInfo.getExecutorName())){
                    listItem.resourceUserName.setVisibility(View.VISIBLE);
                    listItem.resourceUserName.setText("维护人："+taskInfo.getExecutorName());
                }else{
                    listItem.resourceUserName.setVisibility(View.GONE);
                }
                if(StringUtils.isNotBlank(taskInfo.getCreater())){
                    listItem.resourceCreateName.setVisibility(View.VISIBLE);
                    listItem.resourceCreateName.setText("创建人："+taskInfo.getCreaterName());
                }else{
                    listItem.resourceCreateName.setVisibility(View.GONE);
                }
                if(StringUtils.isNotBlank(taskInfo.getCreateDate())){
                    listItem.resourceCreateDate.setVisibility(View.VISIBLE);
                    listItem.resourceCreateDate.setText("创建时间："+taskInfo.getCreateDate());
                }else{
                    listItem.resourceCreateDate.setVisibility(View.GONE);  
                }
                listItem.resourceType.setVisibility(View.GONE);
                listItem.resourceState.setVisibility(View.GONE);
                
                Log.v(TAG, "=========name:"+taskInfo.getName());
            }else{
                listItem.resourceState.setVisibility(View.VISIBLE);
                // Outside manage mode the state line shows the progress that setListItem fills in.
                setListItem(listItem,taskInfo);
            }
            return convertView;
        }
        
        public void setSchedulingItem(ResourceItem taskInfo,TaskInfo item){
            if(StringUtils.isNotBlank(item.get_id())){
                taskInfo.resourceState.setText("当前状态：未完成");
                taskInfo.resourceType.setText("截止时间："+item.getStopDate());
            }
        }
        
        /**
         * For a task with an id it writes the date range and "完成进度:c/t", plus a two-decimal
         * percentage only when total is above 0, which avoids dividing by zero; complete 3 of 8
         * gives "完成进度:3/8  约37.50%". A blank id, as on the "无" row, empties both lines so a
         * recycled row shows nothing stale.
         */
        public void setListItem(ResourceItem taskInfo,TaskInfo item) {
            if(StringUtils.isNotBlank(item.get_id())){
                taskInfo.resourceType.setText(item.getStartDate() + "到" + item.getStopDate());
                DecimalFormat df = new DecimalFormat("#0.00");
                String completeStr="完成进度:" + item.getComplete() + "/" + item.getTotal();
                if (item.getTotal() > 0) {
                    completeStr+=  "  约" + df.format(item.getComplete() * 100.0 / item.getTotal())+"%";
                } 
                taskInfo.resourceState.setText(completeStr);
            }else{
                taskInfo.resourceType.setText("");
                taskInfo.resourceState.setText("");
            }
        }
    }
    /**
     * Endless adapter over scList with a data_loading row. cacheInBackground fetches one page into
     * worksheetList and returns whether more remain; appendCachedData then moves that page into
     * the lists shown.
     */
    class PageAdpters extends EndlessAdapter{
        List<TaskInfo> worksheetList = new ArrayList<TaskInfo>();
        Type type = new TypeToken<List<TaskInfo>>(){}.getType();
        Type types = new TypeToken<JsonPageResponse>(){}.getType();
        // The filter of this list's first page. getSelectTaskList empties the filter form once it
        // has read it, so later pages send this again with their own page number.
        JsonObject selectQuery;
        
        public PageAdpters() {
            super(SelectTaskActivity.this,new ListAdapter(SelectTaskActivity.this,scList), R.layout.data_loading);
        }
        @Override
        protected boolean cacheInBackground(){
            // The page number advances before the request is built, so each request and the checks
            // below see the page being fetched.
            paging.nextPage();
            String respEntity = null;
            JsonPageResponse command = null;
            Response response = null;
            try {
                // isselect is cleared after one request, so a list started later goes through
                // getTaskList. Later pages of this list send selectQuery again.
                if(isselect)     {    	
                     NetCommand selectCommand = getSelectTaskList();
                     selectQuery = GsonUtil.fromJson(selectCommand.msg, JsonObject.class);
                	 response = apiService.exectueSynchronization(selectCommand);
                     isselect=false;
                }else if(selectQuery != null){
                     selectQuery.addProperty("pageNumber", paging.getPageNumber());
                     response = apiService.exectueSynchronization(new NetCommand(REQUESTCODE_GETWAITHANDLETASKLIST, "getTaskList", selectQuery.toString()));
                }else{
                     response =  apiService.exectueSynchronization(getTaskList());
                } 
                // Only a 200 reply is parsed; any other code closes the body and shows
                // get_resource_error on the UI thread.
                if (response.code() == 200) {
                    respEntity = response.body().string();
                    Log.i(TAG,"==========respEntity："+respEntity);
                    if (respEntity != null) {
                        command = GsonUtil.fromJson(respEntity, types);
                        List<TaskInfo> geoItems = GsonUtil.fromJson(command.getData().toString(), type);
                        String date = command.getData().toString();
                        // A blank data string stops further loading at once.
                        if (StringUtils.isBlank(date)) {
                            return false;
                        }else {
                            int total = paging.getTotal();
                            // The server total is copied into paging only while paging's total is
                            // negative, and kept after that.
                            if (total < 0) {
                                paging.setTotal(command.getTotal());
                            }
                            // Finished tasks are dropped as in getOffLineData, walking backwards
                            // so removals do not shift rows not yet visited.
                            for(int i=geoItems.size()-1;i>=0;i--){
                                TaskInfo taskInfo2=geoItems.get(i);
                                 if(StringUtils.isNotBlank(taskInfo2.get_id())){
                                     if(taskInfo2.getTotal()==taskInfo2.getComplete()){
                                         geoItems.remove(i);
                                     }
                                 }
                              }
                            // worksheetList keeps the latest page until appendCachedData moves it
                            // into scList.
                            worksheetList.clear();
                            Log.v(TAG, "============PageNumber:"+paging.getPageNumber());
                            // The "无" row goes only at the head of page 1, and only outside manage
                            // mode.
                            if(!ScoGlobal.isManageModel){
                                if(paging.getPageNumber()==1){
                                    TaskInfo taskInfo=new TaskInfo();
                                    taskInfo.setName("无");
                                    taskInfo.set_id("");
                                    worksheetList.add(taskInfo);
                                }
                            }
                          
                            worksheetList.addAll(geoItems);
                        }
                    } else {
                        SelectTaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SelectTaskActivity.this, SelectTaskActivity.this.getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    response.body().close();
                    SelectTaskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectTaskActivity.this, SelectTaskActivity.this.getResources().getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "IOException=" + e, e);          
            }
            
            // Loading continues only while the pages asked for so far hold fewer rows than the
            // server's total, whatever rows were dropped or added here. A failed request leaves
            // command null, which stops further page loads.
            int count=paging.getPageNumber()*paging.getPageSize();
            // 请求失败时没有分页信息，停止加载
            boolean re=command != null && count < command.getTotal();
            return re;
        }
        @Override
        protected void appendCachedData() {
            // showTaskInfos is rebuilt from scList so it lines up with the paged adapter. The item
            // click handler reads showTaskInfos by position, so both lists must hold the same rows
            // in the same order. taskInfos, which the search box filters, gets every loaded row too.
            showTaskInfos.clear();
            taskInfos.clear();
        	// worksheetList is emptied once moved, so each page is appended only once.
        	scList.addAll(worksheetList);
        	worksheetList.clear();
        	showTaskInfos.addAll(scList);
        	taskInfos.addAll(scList);
            
        }
    }
}
