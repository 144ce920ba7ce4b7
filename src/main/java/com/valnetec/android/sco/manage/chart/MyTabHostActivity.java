/*
 * Shows statistics charts under a row of tabs, filtered by the user's roles. On creation it
 * registers on EventBus, starts a data request and builds up to four titled tabs plus a trailing
 * blank tab '空'. A titled tab is added only when the user's roles allow at least one of its
 * charts. Tapping a titled tab fills the shared tabList with that tab's allowed chart names and
 * drops a popup list under it; picking an entry swaps the matching chart fragment into the content
 * frame. After each choice the selection moves to the blank tab, so a later tap on any titled tab
 * counts as a change again, while updateTab paints the titled tab at currentTabs as selected. Back
 * handling, swipe paging and network replies share the same fields, notably flag (which chart is
 * showing) and index (how many titled tabs were skipped).
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.manage.statistics.WorkScheduleFragment;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.HorizontalListView;
import com.google.gson.Gson;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 选项卡
 */

public class MyTabHostActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener ,View.OnClickListener{

	/**
	 * Data string from the last successful reply to request code 1201; it is only stored and
	 * logged here.
	 */
	private String OldTreeData;
	/**
	 * Request code sent by getOldTreeTableData and matched in onEventMainThread to recognise its
	 * reply.
	 */
	private int REQUEST_QUERY_OLD_TREE_TABLE_DATA = 1201;
	private String tag = MyTabHostActivity.class.getSimpleName();
	private ApiService apiService = new ApiService();
	/**
	 * Code of the chart last shown: InitWebViews sets one per chart (13 for 今日里程), and the back
	 * handlers test for 13 and rewrite the value. InitTabHost also writes the case number of each
	 * tab it builds, ending at 4.
	 */
	private int flag = 0;
	/**
	 * Position of the last entry clicked in the popup list; it is only logged.
	 */
	private int TabListTwo = 0;

	/**
	 * 手势窗口（包含手势监听）
	 */
	private GestureDetector detector;
	/**
	 * Tab strip scroller that hScrollManagment moves so the selected tab stays in view.
	 */
	private HorizontalScrollView hScroller;
	/**
	 * 未添加的选项卡数
	 */
	static int index = 0;
	/**
	 * 当前上下文
	 */
	public static Context mContent;
	/**
	 * 选项卡宿主
	 */
	private static TabHost tbProductHost;

	/**
	 * 获得当前activity的高
	 */
	public static int screenHeigth;
	/**
	 * 获得当前activity的宽
	 */
	public int screenWidth;
	/**
	 * Its clicks go to onClick, which mirrors the back-key handling in onKeyDown.
	 */
	private Button returns;// 返回键

	/**
	 * Role keys are read by array position, so reordering entries changes which charts each tab
	 * offers. The attendance tab checks 1 and 15, 信息情况 checks 2, 3 and 8, 工作情况 checks 9, 10, 13
	 * and 14, and 资产情况 checks 6, 11 and 12. Entries 0, 4, 5 and 7 are not read in this class.
	 */
	RoleEnum[] roleId = { RoleEnum.APP_MANAGE_STATISTIC_ATTEND_PIE,
			RoleEnum.APP_MANAGE_STATISTIC_TERMINAL_ONLINE_DISTRIBUTION_BAR,// 在线人员柱状图
			RoleEnum.APP_MANAGE_STATISTIC_TODAY_HIDDEN_BAR_BY_ORG_AND_TYPE,// 今日信息统计
			RoleEnum.APP_MANAGE_STATISTIC_HIDDEN_PIE_BY_TYPE,// 今日信息分类
			RoleEnum.APP_MANAGE_STATISTIC_WORKLOADSTATISTICS,
			RoleEnum.APP_MANAGE_STATISTIC_WORKSCHEDULE,
			RoleEnum.APP_MANAGE_STATISTIC_OLD_TREE,// 名木古树
			RoleEnum.APP_MANAGE_STATISTIC_FOREST_AREA,// 林区
			RoleEnum.APP_MANAGE_STATISTIC_HIDDEN_BAR_BY_ORG_AND_TYPE,// 信息统计
			RoleEnum.APP_MANAGE_STATISTIC_TODAY_WORK_PROCESS,// 今日工作状况
			RoleEnum.APP_MANAGE_STATISTIC_TODAY_WORK_PROCESS_BY_ORG,// 地区进度情况
			RoleEnum.APP_MANAGE_STATISTIC_RESOURCE_STATIC ,//资源类型状况
			RoleEnum.APP_MANAGE_STATISTIC_RESOURCE_STATIC_BY_ORG,//地区资源分类
			RoleEnum.APP_MANAGE_STATISTIC_TODAY_MAINTENANCE_MILEAGE,//今日里程
			RoleEnum.APP_MANAGE_STATISTIC_TODAY_MAINTENANCE_MILEAGE_BY_ORG,// 各地里程
			RoleEnum.APP_MANAGE_STATISTIC_TERMINAL_ONLINE_DISTRIBUTION_BAR_LINECHART // 在线人员走势图
	};

	/**
	 * Popup opened most recently by PopTabList; myhandler dismisses it after a list item is
	 * clicked.
	 */
	PopupWindow popupWindow = null;
	/**
	 * Index of the titled tab that updateTab paints as selected. It is set to 0 on the default
	 * load and to isTabList after a popup choice.
	 */
	int currentTabs = 0;
	/**
	 * Chart names allowed for each titled tab, filled once in InitTabHost. An empty list means
	 * that tab was not added, and UpdateTabList reads the list sizes to work out tab positions.
	 */
	private List<String> tabList1;
	private List<String> tabList2;
	private List<String> tabList3;
	private List<String> tabList4;
	/**
	 * Chart names for the popup being built or shown. UpdateTabList replaces it with a new list,
	 * and the methods ending in Conditions append to it.
	 */
	static private List<String> tabList;
	/**
	 * Screening panel, hidden each time InitWebViews runs.
	 */
	private LinearLayout relativeLayout;
	/**
	 * Frame that holds the chart fragments; InitWebViews hides it first and shows it again only
	 * for a recognised chart name.
	 */
	FrameLayout pie;
	private HorizontalListView tabListView;
	/**
	 * True when a popup may be opened; UpdateTabList sets it to false right after opening one.
	 */
	private boolean isPopList;
    /**
     * Position of the tapped titled tab among the tabs actually added. UpdateTabList works it out,
     * and it is copied to currentTabs when a popup item is picked.
     */
    private int isTabList;
    /**
     * While true, the next tab change loads the first allowed chart instead of opening a popup.
     */
    private boolean isTab ;
    /**
     * Title of the tab whose popup is open; ListOnitemClick acts only when it is one of the four
     * titles.
     */
    String tabName;
    /**
     * Kept so onEventMainThread can hand schedule-list replies to the instance InitWebViews
     * created for 今日工作状况.
     */
    WorkProgressFragment workProgressFragment;
    /**
     * Kept so onEventMainThread can hand online-statistics replies to the instance InitWebViews
     * created for 在线人员走势图.
     */
    OnlineManFragment onlineManFragment;
    Fragment currentFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// EventBus registration comes before getOldTreeTableData below, so this instance is
		// already subscribed when the NetResult reply is posted.
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);

		setContentView(R.layout.manage_tabhost_layout);
		mContent = this;
		isPopList = true;
		returns = (Button) this.findViewById(R.id.returns);
		returns.setOnClickListener(this);
		// Starts the request; its reply is handled in onEventMainThread under code 1201.
		getOldTreeTableData();
		detector = new GestureDetector(this);
		tbProductHost = (TabHost) this.findViewById(R.id.mm_tabhost);
		pie = (FrameLayout) findViewById(R.id.realtabcontents);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.screeningInfos);
		relativeLayout = (LinearLayout) linearLayout.findViewById(R.id.screening_inf_relativeLayout);
		
		// TabHost.setup() must run before addTab when the host is not inside a TabActivity, so it
		// precedes InitTabHost.
		tbProductHost.setup();
		// 为了activity获得视图宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Read before InitTabHost because every tab and popup width is derived from a third of
		// this value.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeigth = wm.getDefaultDisplay().getHeight();

		// Without a user id no tabs are built, so tabList1 to tabList4 stay null and no tab
		// listener is installed.
		if(StringUtils.isNotBlank(ScoGlobal.userData.getUserId()))
		 InitTabHost();
		hScroller = (HorizontalScrollView) findViewById(R.id.hScroller_mytabhostactivity);

	}

	/**
	 * Builds the tab strip in a fixed order: 出勤情况, 信息情况, 工作情况, 资产情况, then the blank '空' tab. Each
	 * skipped titled tab adds one to index, so the blank tab always ends up at position 4 - index.
	 * Example: a user with no 信息情况 charts gets index 1 and the tabs 出勤情况, 工作情况, 资产情况, 空, with the
	 * blank one at 3.
	 */
	public void InitTabHost() {
		isTab = true;
		index = 0;
		for (int i=0;i<5;i++) {
			final View view = LayoutInflater.from(this).inflate(
					R.layout.tab_button, null);
			TextView tView = (TextView) view.findViewById(R.id.tv_tabs_tabHost);
			ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.Tab_listView_ll);
		    LinearLayout layout = (LinearLayout) view.findViewById(R.id.tab_title);
			View view1 = view.findViewById(R.id.tab_view);
			view1.setVisibility(View.VISIBLE);
			Log.v(tag, "===========Width:"+(screenWidth / 3));
			// Each indicator is at least a third of the screen wide (360 px on a 1080 px screen),
			// so more than three tabs overflow and rely on hScroller.
			ll.setMinimumWidth(screenWidth / 3);
			
			switch (i) {
			case 0:
				tabList1 = new ArrayList<String>();
				RoleEnum roleEn = roleId[1];
				if (ScoGlobal.userData.getRoles().contains(roleEn.getKey())) {
					tabList1.add("在线人员柱状图");
				}
				   // The attendance list is filled inline from entries 1 and 15 rather than
				   // through a helper method.
				   RoleEnum roleEnu = roleId[15];
					if (ScoGlobal.userData.getRoles().contains(roleEnu.getKey())) {
						tabList1.add("在线人员走势图");
					}
				if(tabList1.size()>0){
					flag = 0;
					tView.setText("出勤情况");
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("出勤情况")
							.setIndicator(view).setContent(android.R.id.tabcontent));
				}else{
					index = index+1;
				}
				break;
			case 1:
				tabList2 = new ArrayList<String>();
				TroubleCondition();
				if(tabList2.size()>0){
					tView.setText("信息情况");
					flag = 1;
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("信息情况")
							.setIndicator(view).setContent(android.R.id.tabcontent));
				}else{
					index = index+1;
				}
				break;
			case 2:
				tabList3 = new ArrayList<String>();
				WorkCondition();
				if(tabList3.size()>0){
					tView.setText("工作情况");
					flag = 2;
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("工作情况")
							.setIndicator(view).setContent(android.R.id.tabcontent));
				}else{
					index = index+1;
				}
				break;
			case 3:
				tabList4 = new ArrayList<String>();
				PropertyCondition();
				if(tabList4.size()>0){
					tView.setText("资产情况");
					flag = 3;
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("资产情况")
							.setIndicator(view).setContent(android.R.id.tabcontent));
				}else{
					index = index+1;
				}
				break;
			case 4:
				// The blank tab is always added, with its divider hidden. The selection is moved
				// there after each choice, so tapping a titled tab again registers as a tab
				// change.
				tView.setText("");
				flag = 4;
				view1.setVisibility(View.GONE);
				tbProductHost.addTab(tbProductHost.newTabSpec("空")
						.setIndicator(view).setContent(android.R.id.tabcontent));
				break;
			}
			// Repaints every tab added so far on each pass. The listener is also reinstalled on
			// each pass, and each call replaces the previous equivalent listener.
			updateTab(tbProductHost);
			tbProductHost.setOnTabChangedListener(new OnTabChangedListener());
			
		}
		// Selecting a tab that is already current fires no change. With isTab true, the loop
		// therefore moves to tab 1 and the final call returns to tab 0, so onTabChanged runs,
		// shows the first allowed chart and moves the selection to the blank tab.
		for (int j=0;j<2;j++) {
			Log.v(tag, "=0====isTab====="+j);
			isTab = true;
			tbProductHost.setCurrentTab(j);
		}
		Log.v(tag, "===1==isTab=====");
		isTab = true;
		tbProductHost.setCurrentTab(0);

	}

	/**
	 * Converts pixels to density-independent units: it divides by the display density and adds 0.5
	 * before the int cast to round. Example: 300 px at density 2.0 gives 150.5, which casts to
	 * 150.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Appends to tabList2, which InitTabHost creates just before the call; the order of the
	 * appends is the order of the popup entries.
	 */
	public void TroubleCondition(){
		RoleEnum roleEn = roleId[2];
		if (ScoGlobal.userData.getRoles().contains(roleEn.getKey())) {
			tabList2.add("今日信息统计");
		}
		RoleEnum roleEns = roleId[3];
		if (ScoGlobal.userData.getRoles().contains(roleEns.getKey())) {
			tabList2.add("今日信息分类");
		}
		RoleEnum roleEnp = roleId[8];
		if (ScoGlobal.userData.getRoles().contains(roleEnp.getKey())) {
			tabList2.add("信息统计");
		}
	}

	/**
	 * Appends the allowed 工作情况 charts to tabList3, which must already exist; the order matches the
	 * popup order.
	 */
	public void WorkCondition(){
		RoleEnum roleEn2= roleId[9];
		if (ScoGlobal.userData.getRoles().contains(roleEn2.getKey())) {
			tabList3.add("今日工作状况");
		}
		RoleEnum roleEn3= roleId[10];
		if (ScoGlobal.userData.getRoles().contains(roleEn3.getKey())) {
			tabList3.add("地区进度情况");
		}
		RoleEnum roleEn4 = roleId[13];
		if (ScoGlobal.userData.getRoles().contains(roleEn4.getKey())) {
			tabList3.add("今日里程");
		}
		RoleEnum roleEn7 = roleId[14];
		if (ScoGlobal.userData.getRoles().contains(roleEn7.getKey())) {
			tabList3.add("今日各地里程");
		}
	}
	/**
	 * Appends the allowed 资产情况 charts to tabList4, which must already exist.
	 */
	public void PropertyCondition(){
		RoleEnum roleEn5= roleId[6];
		if (ScoGlobal.userData.getRoles().contains(roleEn5.getKey())) {
			tabList4.add("名木古树");
		}
		RoleEnum roleEn8= roleId[11];
		if (ScoGlobal.userData.getRoles().contains(roleEn8.getKey())) {
			tabList4.add("资源类型状况");
		}
		RoleEnum roleEn9= roleId[12];
		if (ScoGlobal.userData.getRoles().contains(roleEn9.getKey())) {
			tabList4.add("地区资源分类");
		}
	}
	
	/**
	 * Runs the same role checks as TroubleCondition but appends to the shared tabList.
	 * UpdateTabList creates that list fresh before calling, so the popup repeats the entries
	 * chosen at start.
	 */
	public void TroubleConditions(){
		RoleEnum roleEn = roleId[2];
		if (ScoGlobal.userData.getRoles().contains(roleEn.getKey())) {
			tabList.add("今日信息统计");
		}
		RoleEnum roleEns = roleId[3];
		if (ScoGlobal.userData.getRoles().contains(roleEns.getKey())) {
			tabList.add("今日信息分类");
		}
		RoleEnum roleEnp = roleId[8];
		if (ScoGlobal.userData.getRoles().contains(roleEnp.getKey())) {
			tabList.add("信息统计");
		}
	}

	/**
	 * Same checks as WorkCondition, appended to the shared tabList for the 工作情况 popup.
	 */
	public void WorkConditions(){
		RoleEnum roleEn2= roleId[9];
		if (ScoGlobal.userData.getRoles().contains(roleEn2.getKey())) {
			tabList.add("今日工作状况");
		}
		RoleEnum roleEn3= roleId[10];
		if (ScoGlobal.userData.getRoles().contains(roleEn3.getKey())) {
			tabList.add("地区进度情况");
		}
		RoleEnum roleEn4 = roleId[13];
		if (ScoGlobal.userData.getRoles().contains(roleEn4.getKey())) {
			tabList.add("今日里程");
		}
		RoleEnum roleEn7 = roleId[14];
		if (ScoGlobal.userData.getRoles().contains(roleEn7.getKey())) {
			tabList.add("今日各地里程");
		}
	}
	/**
	 * Same checks as PropertyCondition, appended to the shared tabList for the 资产情况 popup.
	 */
	public void PropertyConditions(){
		RoleEnum roleEn5= roleId[6];
		if (ScoGlobal.userData.getRoles().contains(roleEn5.getKey())) {
			tabList.add("名木古树");
		}
		RoleEnum roleEn8= roleId[11];
		if (ScoGlobal.userData.getRoles().contains(roleEn8.getKey())) {
			tabList.add("资源类型状况");
		}
		RoleEnum roleEn9= roleId[12];
		if (ScoGlobal.userData.getRoles().contains(roleEn9.getKey())) {
			tabList.add("地区资源分类");
		}
	}

	/**
	 * Paints every indicator. The one at currentTabs gets the light background and white text, and
	 * all others get the default background and black text. currentTabs counts tabs actually
	 * added, not the case numbers used in InitTabHost.
	 */
	private void updateTab(final TabHost tabHost) {
		Log.v(tag, "=====updateTab====="+tabHost.getTabWidget().getChildCount());
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tv_tabs_tabHost);

			if (currentTabs == i) { // 选中
				view.setBackgroundColor(this.getResources().getColor(
								R.color.common_back_ground_light));
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.white));
			} else {
				view.setBackgroundColor(this.getResources().getColor(
						R.color.common_back_ground));
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.mean_black));
			}
		}
	}

	/**
	 * Shows the tabList names as a horizontal list in a focusable popup dropped below the tapped
	 * indicator. The width is a third of the screen per entry, capped at the full width. On a 1080
	 * px screen, 2 entries give 720 px, while 3 give 1080, which is not below the cap, so the full
	 * width is used.
	 */
	public void PopTabList(View v) {
		Log.v(tag, tabList.size()+":currentTabs==="+(screenWidth / 3 * tabList.size())+"==2=======screenWidth:"+screenWidth);
		 final View popViews =
		 LayoutInflater.from(this).inflate(R.layout.tablist_title, null);
		 tabListView = (HorizontalListView) popViews.findViewById(R.id.Tab_listView);
			if((screenWidth / 3 * tabList.size()) < screenWidth ){
				Log.v(tag, tabList.size()+"=====00=======Width:"+(screenWidth / 3 * tabList.size()));
				tabListView.setMinimumWidth(screenWidth / 3 * tabList.size());
			}else{
				Log.v(tag, "=====11=======screenWidth:"+screenWidth);
				tabListView.setMinimumWidth(screenWidth);
			}
			// The adapter receives the shared tabList itself, so ListOnitemClick looks names up by
			// the same positions.
			ListTab adapter = new ListTab(this, tabList);
			tabListView.setAdapter(adapter);
			tabListView.setOnItemClickListener(new ListOnitemClick());

		Log.v(tag, "=====3=======TabListTwo:"+TabListTwo);
			if((screenWidth / 3 * tabList.size()) < screenWidth){
				Log.v(tag, "=====22=======screenWidth:"+screenWidth);
				popupWindow = new PopupWindow(popViews , screenWidth / 3 * tabList.size(),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
			}else{
				Log.v(tag, "=====33=======screenWidth:"+screenWidth);
				popupWindow = new PopupWindow(popViews , screenWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				}
		popupWindow.setTouchable(true);
		// Returning false leaves each touch to the popup's normal handling; the interceptor only
		// records that the popup was touched.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isPopList = true;
				Log.v(tag, "====setTouchInterceptor========isPopList:"
						+ isPopList);
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back_tablist));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopList = true;
			}
		});

		popupWindow.showAsDropDown(v);
	}

	/**
	 * 更新选项卡
	 * 
	 * @param tabHost
	 */
	public void UpdateTabList(final TabHost tabHost,boolean isItem,String tabs) {
		// Handles a tab change once isTab is false. It rebuilds tabList for the tapped title and
		// works out isTabList as that title's position among the added tabs. It then opens the
		// popup anchored at the tapped indicator and moves the selection to the blank tab at 4 -
		// index. A title with no charts opens nothing.
		Log.v(tag, tabs+"=====00=======count:"+tabHost.getTabWidget().getChildCount());
		// isPopList stops a second popup from opening on top of one already shown. It becomes true
		// again after an item click, a touch inside the popup, any key press, or when the popup
		// is dismissed.
		if (isPopList && isItem) {
			if(!tabs.equals("空")){
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				View view = tabHost.getTabWidget().getChildAt(i);
				if (tabHost.getCurrentTab() == i) {
					Log.v(tag, tabHost.getCurrentTab()+":Tab===0=tabList======i:"+i);
					Log.v(tag, tabHost.getCurrentTab()+":Tab===0=tabList======index:"+index);
						// The blank tab is the last one, at 4 - index, so the current tab is never
						// at 4 - index + 1 and a fresh list is made here before refilling.
						if (tabHost.getCurrentTab() != 4-index+1) {
							tabList = new ArrayList<String>();
							Log.v(tag, tabHost.getCurrentTab()+"====Condition======");
						}
						// 出勤情况 is always first when present, so its position is 0.
						if("出勤情况".equals(tabs)){
							RoleEnum roleEn2= roleId[1];
							if (ScoGlobal.userData.getRoles().contains(roleEn2.getKey())) {
								tabList.add("在线人员柱状图");
							}
							RoleEnum roleEn3= roleId[15];
							if (ScoGlobal.userData.getRoles().contains(roleEn3.getKey())) {
								tabList.add("在线人员走势图");
							}
						    if(tabList.size() > 0){
						    	isTabList = 0;
						    	}
						}else if("信息情况".equals(tabs)){
							TroubleConditions();
							// The position counts the titled tabs before this one that were added:
							// 信息情况 is 1 when 出勤情况 exists, and 0 otherwise.
							if(tabList1.size() > 0&&tabList.size() > 0 ){
								isTabList = 1;
							}else if(tabList1.size() <= 0&&tabList.size() > 0 ){
								isTabList = 0;
							}
						}else if("工作情况".equals(tabs)){
							WorkConditions();
							// Same counting for 工作情况. For example, an empty tabList1 with a
							// non-empty tabList2 gives 1.
							if(tabList1.size()>0 && tabList2.size() > 0 && tabList.size() > 0 ){
								isTabList = 2;
							}else if((tabList1.size()>0 || tabList2.size() > 0) && tabList.size() > 0 ){
								isTabList = 1;
							}else if(tabList1.size()<=0 && tabList2.size() <= 0 && tabList.size() > 0 ){
								isTabList = 0;
							}
						}else if("资产情况".equals(tabs)){
							PropertyConditions();
							// For 资产情况 the position equals how many of tabList1, tabList2 and
							// tabList3 are non-empty, spelled out case by case: all three give 3,
							// two give 2, one gives 1 and none gives 0.
							if(tabList1.size()>0 && tabList2.size() > 0 && tabList3.size() > 0 && tabList.size() > 0 ){
								isTabList = 3;
							}else if((tabList1.size()<=0 && tabList2.size() > 0 && tabList3.size() > 0 && tabList.size() > 0 )){
								isTabList = 2;
							}else if((tabList1.size()>0 && tabList2.size() <= 0 && tabList3.size() > 0 && tabList.size() > 0 )){
								isTabList = 2;
							}else if((tabList1.size()>0 && tabList2.size() > 0 && tabList3.size() <= 0 && tabList.size() > 0 )){
								isTabList = 2;
							}else if((tabList1.size()<=0 && tabList2.size() <= 0 && tabList3.size() > 0 && tabList.size() >0 )){
								isTabList = 1;
							}else if((tabList1.size()<=0 && tabList2.size() > 0 && tabList3.size() <= 0 && tabList.size() > 0 )){
								isTabList = 1;
							}else if((tabList1.size()>0 && tabList2.size() <= 0 && tabList3.size() <= 0 && tabList.size() > 0 )){
								isTabList = 1;
							}else if((tabList1.size()<=0 && tabList2.size() <= 0 && tabList3.size() <= 0 && tabList.size() > 0)){
								isTabList = 0;
							}
						}
						Log.v(tag, isPopList+"=====1=======tabList:"+tabList.toString());
						// isPopList is cleared right after opening, so no further popup can open
						// until a reset. Moving to the blank tab then fires onTabChanged with '空',
						// which the listener skips.
						if (isPopList&& tabList.size()>0) {
							tabName = tabs;
							PopTabList(view);
							isPopList = false;
							Log.v(tag, index+":index=====3=======isPopList:"
									+ isPopList);
							tabHost.setCurrentTab((4-index));
							Log.v(tag, isPopList+":isPopList=====3=======tabName:"+tabName);
						}
					// Only the current tab is handled, so the method leaves at the first match.
					return;
				}
			}
		}
		}
	}

	/*********************************************************************************************************************
	 * 返回按键事件
	 * 
	 */
	@Override
	public void onClick(View v) {		
		// Handles the on-screen back button. When OldTreeViewFragment.isfirst or
		// TroubleFragmentextends.isfirst is set, or when flag is 13 and LineChartFragment.isBack
		// is set, a fresh instance of that fragment replaces the content instead of closing.
		// Otherwise the activity finishes. The tests run in that order, so the old-tree flag takes
		// precedence when several are set.
		switch (v.getId()) {
		case R.id.returns:			
			//返回旧树
			if(OldTreeViewFragment.isfirst){
				flag = 6;
				pie.setVisibility(View.VISIBLE);
				OldTreeViewFragment oldTreeViewFragment = new OldTreeViewFragment();
				FragmentManager fm = this.getFragmentManager();
				FragmentTransaction action = fm.beginTransaction();
				action.replace(R.id.realtabcontents,oldTreeViewFragment);
				action.commit();
			}
			//返回信息
			else if(TroubleFragmentextends.isfirst){
				flag = 8;
				pie.setVisibility(View.VISIBLE);
				TroubleFragmentextends troubleFragment = new TroubleFragmentextends();
				FragmentManager fm = this.getFragmentManager();
				FragmentTransaction action = fm.beginTransaction();
				action.replace(R.id.realtabcontents,troubleFragment);
				action.commit();
			}else if(flag==13){
				if(LineChartFragment.isBack){
					flag = 13;
					pie.setVisibility(View.VISIBLE);
					LineChartFragment lineChartFragment = new LineChartFragment();
					FragmentManager fm = this.getFragmentManager();
					FragmentTransaction action = fm.beginTransaction();
					action.replace(R.id.realtabcontents,lineChartFragment);
					action.commit();
				}else{
					finish();
				}
			}else{
				finish();
			}
			break;
		}
	}

	/**
	 * 处理选项卡点击事件
	 * 
	 * @param tabId
	 */
	public void InitWebViews(String tabId,boolean isSelect) {
		// Maps a chart name to a new fragment that replaces whatever is in realtabcontents, shows
		// the frame and records a code in flag. Both layouts are hidden first, so an unrecognised
		// name leaves the content area hidden and its transaction uncommitted. isSelect is only
		// logged, and 名木古树 leaves flag unchanged.
		Log.v(tag, isSelect+":isSelect======InitWebViews=====tabId:"+tabId);
		relativeLayout.setVisibility(View.GONE);
		pie.setVisibility(View.GONE);
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction action = fm.beginTransaction();
		if (tabId.equals("在线人员柱状图")) {
			pie.setVisibility(View.VISIBLE);
			Log.i(MyTabHostActivity.class.getName(), tbProductHost
					.getCurrentView().getClass().getName());
			OnlinePersonnelBarFragment onlinePersonnelBarFragment = new OnlinePersonnelBarFragment();
			action.replace(R.id.realtabcontents,onlinePersonnelBarFragment);
			action.commit();
			flag = 1;

		}else if (tabId.equals("在线人员走势图")) {
			flag = 15;
			pie.setVisibility(View.VISIBLE);
			// Stored in the field so a later OnlineManFragment.REQUEST_GETSTATISTICS_ONLINE_MAN
			// reply reaches this instance.
			onlineManFragment = new OnlineManFragment();
			action.replace(R.id.realtabcontents,onlineManFragment);
			action.commit();
		}else if (tabId.equals("今日信息统计")) {
			Log.v(tag, "===TroubleStatisticsFragment======"+tabId);
			flag = 2;
			pie.setVisibility(View.VISIBLE);
			// 先新建一个TroubleStatisticsFragment类型的name碎片
			TroubleStatisticsFragment troubleStatisticsFragment = new TroubleStatisticsFragment();
			action.replace(R.id.realtabcontents,troubleStatisticsFragment);
			action.commit();
			Log.v(tag, "===TroubleStatisticsFragment======tabId:"+tabId);
		} else if (tabId.equals("今日信息分类")) {
			flag = 3;
			pie.setVisibility(View.VISIBLE);
			TroubleTypesFragment troubleTypesFragment = new TroubleTypesFragment();
			action.replace(R.id.realtabcontents,troubleTypesFragment);
			action.commit();
		}else if(tabId.equals("名木古树")){
			pie.setVisibility(View.VISIBLE);
			OldTreeViewFragment oldTreeViewFragment = new OldTreeViewFragment();
			action.replace(R.id.realtabcontents,oldTreeViewFragment);
			action.commit();
		}else if(tabId.equals("信息统计")){
			flag = 8;
			pie.setVisibility(View.VISIBLE);
			TroubleFragmentextends troubleFragment = new TroubleFragmentextends();
			action.replace(R.id.realtabcontents,troubleFragment);
			action.commit();
		}else if(tabId.equals("今日工作状况")){
			flag = 9;
			pie.setVisibility(View.VISIBLE);
			// Stored in the field so a later REQUEST_MANTENANCE_SCHEDULE_LIST reply reaches this
			// instance.
			workProgressFragment = new WorkProgressFragment();
			action.replace(R.id.realtabcontents,workProgressFragment);
			action.commit();
		}else if(tabId.equals("地区进度情况")){
			flag = 10;
			pie.setVisibility(View.VISIBLE);
			OrganizationFragment organizationFragment = new OrganizationFragment();
			action.replace(R.id.realtabcontents,organizationFragment);
			action.commit();
		}else if(tabId.equals("资源类型状况")){
			flag = 11;
			pie.setVisibility(View.VISIBLE);
			ResourcesTypeFragment resourcesTypeFragment = new ResourcesTypeFragment();
			action.replace(R.id.realtabcontents,resourcesTypeFragment);
			action.commit();
		} else if (tabId.equals("地区资源分类")) {
			flag = 12;
			pie.setVisibility(View.VISIBLE);
			ResourcesRegionFragment resourcesRegionFragment = new ResourcesRegionFragment();
			action.replace(R.id.realtabcontents,resourcesRegionFragment);
			action.commit();
		} else if (tabId.equals("今日里程")) { 
			flag = 13;
			pie.setVisibility(View.VISIBLE);
			LineChartFragment  lineChartFragment = new LineChartFragment();
			action.replace(R.id.realtabcontents,lineChartFragment);
			action.commit();
		}else if (tabId.equals("今日各地里程")) { 
			flag = 14;
			pie.setVisibility(View.VISIBLE);
			MaintenanceMileageFragment  maintenanceMileageFragment = new MaintenanceMileageFragment();
			action.replace(R.id.realtabcontents,maintenanceMileageFragment);
			action.commit();
		}

	}

	/**
	 * 返回键点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press re-opens the popup gate. The back key follows the same three
		// replace-the-fragment cases as the back button. Otherwise a back press with repeat count
		// 0 finishes the activity, while a held back key and every other key return false so the
		// system handles them.
		isPopList = true;
		Log.v(tag, WorkScheduleFragment.isBack+"=====onKeyDown========flag:"+flag);
		boolean consumed = true;
		if(OldTreeViewFragment.isfirst && keyCode == KeyEvent.KEYCODE_BACK){
			flag = 6;
			pie.setVisibility(View.VISIBLE);
			OldTreeViewFragment oldTreeViewFragment = new OldTreeViewFragment();
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction action = fm.beginTransaction();
			action.replace(R.id.realtabcontents,oldTreeViewFragment);
			action.commit();
			//返回信息
		}else if(TroubleFragmentextends.isfirst && keyCode == KeyEvent.KEYCODE_BACK){
			flag = 8;
			pie.setVisibility(View.VISIBLE);
			TroubleFragmentextends troubleFragment = new TroubleFragmentextends();
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction action = fm.beginTransaction();
			action.replace(R.id.realtabcontents,troubleFragment);
			action.commit();
		}else if((keyCode == KeyEvent.KEYCODE_BACK ) && flag==13 && LineChartFragment.isBack){
			flag = 13;
			pie.setVisibility(View.VISIBLE);
			LineChartFragment lineChartFragment = new LineChartFragment();
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction action = fm.beginTransaction();
			action.replace(R.id.realtabcontents,lineChartFragment);
			action.commit();
		}else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 完全退出
			finish();
		} else {
			consumed = false;
		}
		return consumed;
	}

	/*********************************************************************************************************************
	 * 手势监听 ： 点击和拖动 （滑动）
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds activity-level touches into the GestureDetector, whose callbacks below decide
		// whether each event is consumed.
		Log.i(tag, "onTouchEvent");
		return detector.onTouchEvent(event);
	}

	/**
	 * For a down event the detector's result comes from here, so returning false leaves the touch
	 * unclaimed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(tag, "onDown");
		return false;
	}

	/**
	 * Classifies a fling by its start and end points, not by velocity. Vertical travel over 50 px,
	 * and a rightward swipe over 120 px, are both consumed and ignored. A leftward swipe over 120
	 * px moves to the next tab through flingRight: for example, x going from 600 to 400 gives a
	 * difference of 200. Anything else, or an exception such as a null start event, returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		boolean consumed = true;
		Log.i(tag, "onFling");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 50) {
				consumed = true;
			} else if (e1.getX() - e2.getX() < -120) {
				consumed = true;
			} else if (e1.getX() - e2.getX() > 120) {
				flingRight();
				consumed = true;
			} else {
				consumed = false;
			}
		} catch (Exception e) {
			consumed = false;
		}
		return consumed;
	}

	/**
	 * The remaining gesture callbacks do nothing; onScroll and onSingleTapUp return false, so
	 * those gestures are not claimed.
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 选项卡切换监听
	class OnTabChangedListener implements android.widget.TabHost.OnTabChangeListener {
		/**
		 * At startup, while isTab is true, it loads the first chart of the first non-empty list
		 * among tabList1 to tabList4, marks tab 0 as selected, moves the selection to the blank
		 * tab and clears isTab. After that, any titled tab goes to UpdateTabList to open its
		 * popup. The blank tab '空' is skipped, which lets the moves to it pass through quietly.
		 */
		@Override
		public void onTabChanged(String tabId) {
			// The tag is already current here, so this call does not change the tab and does not
			// fire the listener again.
			tbProductHost.setCurrentTabByTag(tabId);
			if(isTab){
				 Log.v(tag, isTab+"=GONE===11===="+"curreny after: " + tabId);
				 Log.v(tag, "=====tabid " + tabId);
				 currentTabs = 0;
		    		if(tabList1.size() > 0){
		    		Log.v(tag, tabList1.get(0)+"======onTabChanged===after: " + tabId);
		    			InitWebViews(tabList1.get(0), false);
		    			updateTab(tbProductHost);
		    			// Moving to the blank tab at 4 - index means the next tap on any titled
		    			// tab is a change and reaches this listener.
		    			tbProductHost.setCurrentTab(4 - index);
		    			isTab = false; 
		    		}else if(tabList2.size() > 0){
		    		Log.v(tag, tabList2.get(0)+"======onTabChanged===after: " + tabId);
		    			InitWebViews(tabList2.get(0), false);
		    			updateTab(tbProductHost);
		    			tbProductHost.setCurrentTab(4 - index);
		    			isTab = false; 
		    		}else if(tabList3.size() > 0){
		    		Log.v(tag, tabList3.get(0)+"======onTabChanged===after: " + tabId);
		    			InitWebViews(tabList3.get(0), false);
		    			updateTab(tbProductHost);
		    			tbProductHost.setCurrentTab(4 - index);
		    			isTab = false; 
		    		}else if(tabList4.size() > 0){
		    		Log.v(tag, tabList4.get(0)+"======onTabChanged===after: " + tabId);
		    			InitWebViews(tabList4.get(0), false);
		    			updateTab(tbProductHost);
		    			tbProductHost.setCurrentTab(4 - index);
		    			isTab = false; 
		    		}
			}else{
			Log.v(tag, flag+":flag=====VISIBLE=33===="+"curreny after: " + tabId);
					if(!"空".equals(tabId)){
						UpdateTabList(tbProductHost,true,tabId);
					}
			}
			Log.v(tag, flag+":flag========curreny after: " + tbProductHost.getCurrentTabTag());
		}
	}
	
	/**
	 * Moves one tab left unless already on tab 0, then scrolls the strip to match.
	 */
	public void flingLeft() {
		int currentTab = tbProductHost.getCurrentTab();
		if (currentTab != 0) {
			--currentTab;
			switchTab(currentTab);
		}
		hScrollManagment(true, currentTab);
	}

	/**
	 * Moves one tab right through switchTab, then scrolls the strip toward the new position.
	 */
	public void flingRight() {
		int currentTab = tbProductHost.getCurrentTab();
		if (currentTab != tbProductHost.getTabWidget().getChildCount()) {
			++currentTab;
			switchTab(currentTab);
		}
		hScrollManagment(false, currentTab);
	}

	/**
	 * 滚动选项卡
	 * 
	 * @param isToLeft
	 * @param currentTab
	 */
	private void hScrollManagment(boolean isToLeft, int currentTab) {
		// count includes the blank '空' tab, so it is 5 - index.
		final int count = tbProductHost.getTabWidget().getChildCount(); // 得到所有tab
		final int tabWidth = this.screenWidth / 3; // 一个tab的宽度
		final int screenWidth = this.screenWidth; // 屏幕宽度

		// Scrolls only when the tabs, at their minimum width of a third of the screen each,
		// overflow the screen. Five tabs make 1800 px, which overflows a 1080 px screen.
		if (count * tabWidth > screenWidth) { // 如果tab的宽度大于屏幕宽度
			// The cast applies to currentTab + 0.5, so it yields currentTab and nextPosX =
			// currentTab * tabWidth - screenWidth / 2. For tab 3 on a 1080 px screen that is
			// 1080 - 540 = 540.
			final int nextPosX = (int) (currentTab + 0.5) * tabWidth - screenWidth / 2;
			hScroller.smoothScrollTo(nextPosX, 0); // 设置滚动条
			Log.v(tag, count+":count===hScrollManagment=======nextPosX:"+nextPosX);
		}
	}

	/**
	 * The background thread only posts the change onto tbProductHost's message queue, so
	 * setCurrentTab itself runs later on the UI thread. The method is static because tbProductHost
	 * is a static field.
	 */
	private static void switchTab(final int toTab) { // 切换到第几个tab
		new Thread(new Runnable() {
			public void run() {
				tbProductHost.post(new Runnable() {
					@Override
					public void run() {
						tbProductHost.setCurrentTab(toTab);
						Log.v(MyTabHostActivity.class.getSimpleName(), "===switchTab=======toTab:"+toTab); 
					}
				});
			}
		}).start();
	}
	/**
	 * 获取旧树数据
	 */
	public void getOldTreeTableData() {
		// Sends imei, userId and companyId as a JSON object under the method name
		// getOldTreeTableData with request code 1201. Nothing is read back here; the result
		// arrives later as a NetResult in onEventMainThread.
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(tag, "======RequestTreeList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(
				REQUEST_QUERY_OLD_TREE_TABLE_DATA, "getOldTreeTableData", json);
		apiService.execute(netCommand);
	}
	
	/*********************************************************************************************************************
	 * 获取数据接口
	 */
	public void onEventMainThread(NetResult event) {
		// EventBus calls this on the main thread for each posted NetResult. Only the three listed
		// request codes, with a resultCode other than -1, are parsed. The data is a JSON string
		// read as a JsonResponse, and an errno of "0" marks success. On success, the data field's
		// string form is stored for code 1201 or passed to the fragment that InitWebViews created
		// for that chart.
		Log.v(tag, "----onEventMainThread--------"+event.requestCode);
		if ( (event.requestCode == OnlineManFragment.REQUEST_GETSTATISTICS_ONLINE_MAN||
				event.requestCode == REQUEST_QUERY_OLD_TREE_TABLE_DATA || 
				event.requestCode == WorkProgressFragment.REQUEST_MANTENANCE_SCHEDULE_LIST) && event.resultCode != -1) {
			com.google.gson.Gson gson_time = new Gson();
			// 异步回来的对象转换成JsonResponse对象.
			JsonResponse js = GsonUtil.fromJson(
					(String) event.data,JsonResponse.class);
			if (!"0".equals(js.getErrno())) {
				// 异步请求失败.
				Log.v(tag, "----请求失败！--------");
			} else {
				// 异步请求成功在 data 域获取 data 对象
				Log.v(tag, "----------Data:"+js.getData().toString());
				if(event.requestCode == REQUEST_QUERY_OLD_TREE_TABLE_DATA){
					OldTreeData = js.getData().toString();
				Log.v(tag, "----------OldTreeData:"+OldTreeData);
				}
				if(event.requestCode == WorkProgressFragment.REQUEST_MANTENANCE_SCHEDULE_LIST){
					String a = js.getData().toString();
					Log.v(tag, "----onEventMainThread--------a:"+a);
					// workProgressFragment is assigned only when 今日工作状况 has been chosen in
					// InitWebViews.
					workProgressFragment.getDatas(a);
				}
				if(event.requestCode == OnlineManFragment.REQUEST_GETSTATISTICS_ONLINE_MAN){
					String a = js.getData().toString();
					Log.v(tag, "----onEventMainThread--------a:"+a);
					// onlineManFragment is assigned only when 在线人员走势图 has been chosen in
					// InitWebViews.
					onlineManFragment.getDatas(a);
				}
			}
		}
	}

	/*********************************************************************************************************************
	 * 子选项卡列表适配器
	 */
	class ListTab extends BaseAdapter {
		private Context mContext;
		/**
		 * Holds the list passed in rather than a copy, so its positions match tabList in
		 * ListOnitemClick.
		 */
		private List<String> listItems;

		public ListTab(Context context, List<String> list) {
			this.mContext = context;
			this.listItems = list;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {

			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the tab_button layout so entries look like tab indicators, and keeps a ViewHolder
		 * in each row's tag so recycled rows skip findViewById. Every listed name gets the same
		 * icon in back_button_color. A name outside the switch gets no icon set here.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TextView appComname;
			ImageView appComImage; 
			LinearLayout lls;
			LinearLayout llas;
            if (convertView == null) {
                final View v = LayoutInflater.from(mContext).inflate(
                        R.layout.tab_button, null);
    		appComname = (TextView) v.findViewById(R.id.tv_tabs_tabHost);
    		appComImage = (ImageView) v.findViewById(R.id.tab_image);
    		lls = (LinearLayout) v.findViewById(R.id.Tab_listView_ll);
    		llas = (LinearLayout) v.findViewById(R.id.tab_title);
                holder  = new ViewHolder();
                holder.listName = appComname;
                holder.listImage = appComImage;
                holder.lls = lls;
                holder.llas = llas;
                v.setTag(holder);
                convertView = v;
              }else {
            	  holder = (ViewHolder) convertView.getTag();
              }
            // Both layouts get a third of the screen, matching the main tabs and the per-entry
            // popup width.
            holder.lls.setMinimumWidth(screenWidth / 3);
            holder.llas.setMinimumWidth(screenWidth / 3);
			switch (listItems.get(position)) {
			case "在线人员柱状图":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "在线人员走势图":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "今日信息统计":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "今日信息分类":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "信息统计":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "今日工作状况":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "地区进度情况":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "今日里程":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "今日各地里程":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "名木古树":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "资源类型状况":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			case "地区资源分类":
				holder.listImage.setImageDrawable(new IconicsDrawable(mContext)
						.icon(CableMaterial.Icon.icon_ziyuanchaxun)
						.colorRes(R.color.back_button_color).sizeDp(10));
				break;
			}
			holder.listName.setText(listItems.get(position));
		    Log.v(tag, "==========name:"+listItems.get(position));
			return convertView;
		}
		 /**
		  * Views looked up once per inflated row and kept in that row's tag.
		  */
		 class ViewHolder {
		        TextView listName;
		        ImageView listImage;
		        LinearLayout lls;
		        LinearLayout llas;
		    }
	}

	/**
	 * Handles a popup choice. It re-opens the popup gate, moves the highlight to the tapped tab's
	 * position (isTabList), loads the chosen chart, repaints the strip and asks myhandler to close
	 * the popup. Each title branch does the same thing, and the loop acts only where j equals
	 * position, so the result is loading tabList.get(position). A tabName outside the four titles
	 * does nothing.
	 */
	class ListOnitemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			Log.v(tag, position+":i========onItemClick=="+" after === tabName:"+tabName);
				Log.v(tag, tabList.get(position)
						.toString()+"====popupWindow.dismiss=========isPopList:"+isPopList);
					TabListTwo = position;
					isPopList = true;		
					currentTabs = isTabList;	
					if("出勤情况".equals(tabName)){
						for (int j = 0; j < tabList.size(); j++) {
							if(position == j){
								InitWebViews(tabList.get(j)
										.toString(),false);
								updateTab(tbProductHost);
								// Closing is queued as message 1 rather than done inline, so it
								// runs after this click callback returns.
								myhandler.sendEmptyMessage(1);
							}
						}
					}else if("信息情况".equals(tabName)){
						for (int j = 0; j < tabList.size(); j++) {
							if(position == j){
								InitWebViews(tabList.get(j)
										.toString(), false);
								updateTab(tbProductHost);
								myhandler.sendEmptyMessage(1);
							}
						}
					}else if("工作情况".equals(tabName)){
						for (int j = 0; j < tabList.size(); j++) {
							if(position == j){
								InitWebViews(tabList.get(j)
										.toString(), false);
								updateTab(tbProductHost);
								myhandler.sendEmptyMessage(1);
							}
						}
					}else if("资产情况".equals(tabName)){
						for (int j = 0; j < tabList.size(); j++) {
							if(position == j){
								InitWebViews(tabList.get(j)
										.toString(), false);
								updateTab(tbProductHost);
								myhandler.sendEmptyMessage(1);
							}
						}
					}
		}
		
	}
	
	/**
	 * Handler on the thread that creates the activity; message 1 dismisses the latest popup if one
	 * was ever created.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		}
	};

	/**
	 * Unregisters from EventBus, pairing with the registration in onCreate, so NetResult events
	 * stop reaching this instance once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
