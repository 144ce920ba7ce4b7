/*
 * Shows role-filtered statistics screens and a filter panel for querying them. onCreate sends
 * three network requests, and their replies arrive through EventBus in onEventMainThread.
 * InitTabHost then adds one tab per permitted role group, plus a trailing blank tab that holds the
 * selection between taps. Tapping a group tab opens a dropdown of its items, and choosing one runs
 * InitWebViews, which swaps in a fragment or the forest-area view and sets the static flag. The
 * filter button opens a panel shaped by that flag. Its query button uses the cached organization
 * and staff lists to turn typed names into ids, then asks the fragment to query again.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.manage.statistics.AssessmentScFragment;
import com.valnetec.android.sco.manage.statistics.WorkLoadFragment;
import com.valnetec.android.sco.manage.statistics.WorkLoadPresenter;
import com.valnetec.android.sco.manage.statistics.WorkScheduleFragment;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.HorizontalListView;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 统计数据：通过TabHost切换工作情况、资产情况、考核统计，并提供筛选查询。
 */
public class StatisticalDataActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener, OnClickListener {
	private HorizontalListView tabListView;
	/**
	 * Set to this activity in onCreate; onDestroy does not clear it.
	 */
	public static Context mContent;
	/**
	 * The filter button, shared through a static field. InitWebViews enables it for the workload,
	 * schedule and monthly assessment items and disables it for forest area.
	 */
	public static Button record;
	private Button returns;
	private Button query;
	private Button dismiss;
	private HorizontalScrollView hScroller;
	private LinearLayout relativeLayout;
	private GestureDetector detector;
	/**
	 * True while InitTabHost's first selection is running. During that time the tab listener opens
	 * the first permitted item instead of a dropdown, then clears this flag.
	 */
	private boolean isTab;
	/**
	 * Gate for opening a dropdown. UpdateTabList clears it after showing one popup, so a further
	 * tab change cannot open another. A touch on the popup, an item click or any key press sets it
	 * again.
	 */
	private boolean isPopList;
	/**
	 * Position of the tapped group tab among the visible tabs. UpdateTabList computes it, and an
	 * item click copies it to currentTabs so updateTab highlights that group.
	 */
	private int isTabList;

	/**
	 * Forest-area view, shown only for the 森林面积 item and only when ForestAreaData has arrived.
	 */
	private ForestAreaAndOldTreeView tree;

	// 输入框
	private AutoCompleteTextView etContent;
	private AutoCompleteTextView etName;
	TextView name;
	TextView titleName;
	TextView orgText;

	/**
	 * The only visible date field. It shows the picked range as start至end, because showPopupWindow
	 * hides endDate and its label.
	 */
	private AutoCompleteTextView startDate = null;
	private AutoCompleteTextView endDate = null;
	private AutoCompleteTextView vindicate;
	// 装载机构员的接口数据
	List<String> orgItem;
	/**
	 * Staff names for the picker, rebuilt by MaintenanceList in the same order as lisM.
	 */
	List<String> maintItem;
	/**
	 * Values chosen in the last multi-choice dialog.
	 */
	List<String> vsd;
	// 弹出界面
	private View contentView;
	// 机构名称数据集合 for循环之后的数据集
	ArrayList<Organization> lis = null;
	// 维护人员数据集合 for循环之后的数据集
	ArrayList<MaintenanceMan> lisM = null;
	/**
	 * Full staff list parsed from the maintenance-man reply. It is null until that reply arrives,
	 * and while it is null MaintenanceList returns at once.
	 */
	private List<MaintenanceMan> maintenanceItems;
	private List<Organization> organizationItems;
	/**
	 * Filled only by the date picker event and reset only by ClearAllEditor, so start and end are
	 * set or cleared together.
	 */
	private String startStr;
	private String endStr;
	/**
	 * Organization id resolved from etName's text, next to the staff id (UserId) resolved from
	 * vindicate's text. Both are cleared on cancel, on back and after each query, so an old id is
	 * not reused.
	 */
	String NameId;
	String UserId;

	/**
	 * Holder of the fragment area. It is hidden for forest area and shown for the three fragment
	 * items.
	 */
	FrameLayout pie;
	
	private TextView noData;
	/**
	 * Raw data of the forest-area reply, cached so the view can be filled whenever that item is
	 * chosen. A blank value means the noData text is shown instead.
	 */
	private String ForestAreaData;

	// 工作量统计
	WorkLoadFragment workLoadFragment;
	// 工作进度统计
	WorkScheduleFragment workScheduleFragment;
	/**
	 * Number of role groups, out of three, that the user lacks, counted in InitTabHost. The blank
	 * tab therefore sits at position 3 - index, where the code parks the selection. With only 工作情况
	 * and 资产情况 permitted, index is 1 and the blank tab is at 2.
	 */
	static int index = 0;
	// fragment标识
	public static int flag = 0;
	/**
	 * Items of the group whose dropdown is open. UpdateTabList rebuilds it, and initFragment and
	 * the item click read it by position.
	 */
	private static List<String> tabList;
	/**
	 * Permitted items of the 工作情况, 资产情况 and 考核统计 groups, built once in InitTabHost. An empty list
	 * means that group's tab was not added.
	 */
	private List<String> tabList3;
	private List<String> tabList4;
	private List<String> tabList5;
	/**
	 * Permission keys checked against the user's roles. Indices 0 and 1 feed 工作情况, 2 feeds 资产情况
	 * and 3 feeds 考核统计, so this order must match those checks.
	 */
	RoleEnum roleId[] = { RoleEnum.APP_MANAGE_STATISTIC_WORKLOADSTATISTICS,
			RoleEnum.APP_MANAGE_STATISTIC_WORKSCHEDULE,
			RoleEnum.APP_MANAGE_STATISTIC_FOREST_AREA,
			RoleEnum.APP_MANAGE_STATISTIC_ASSESSMENT, };

	private String tag = StatisticalDataActivity.class.getSimpleName();
	private ApiService apiService = new ApiService();
	/**
	 * Each NetCommand carries its request code, and onEventMainThread matches
	 * NetResult.requestCode against these codes to tell the replies apart.
	 */
	private static final int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 1013;
	private static final int REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN = 1014;
	private int REQUEST_QUERY_FOREST_AREA_TABLE_DATA = 1202;
	/**
	 * Position of the last item tapped in the dropdown.
	 */
	private int TabListTwo = 0;
	String tabName;
	// 考核统计
	AssessmentScFragment assessmentScFragment;
	LinearLayout contentll;
	LinearLayout contentvv;
	/**
	 * Dropdown built by PopTabList; it is replaced on each opening and dismissed through
	 * myhandler.
	 */
	PopupWindow popupWindow = null;
	/**
	 * Tab position that updateTab highlights. It is kept apart from the TabHost's current tab,
	 * which is normally left on the blank tab.
	 */
	int currentTabs = 0;
	/**
	 * Message 1 dismisses the dropdown. initFragment sends the message instead of dismissing
	 * directly, so the dismissal runs on a later pass of the main loop, after the item click has
	 * returned.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The three requests below only store their replies into fields. screenWidth must be read
		// before InitTabHost, because tab and dropdown widths use screenWidth / 3. Tabs are built
		// only when a user id is present.
		super.onCreate(savedInstanceState);
		// Registered before the requests are sent, so their NetResult replies and picker events
		// can be delivered to the onEventMainThread methods.
		EventBus.getDefault().register(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistic_tabhost_layout);
		mContent = this;
		isPopList = true;
		record = (Button) findViewById(R.id.select_information);
		returns = (Button) findViewById(R.id.returns);
		returns.setOnClickListener(this);
		record.setOnClickListener(this);
		RequestOrganizationList();
		RequestMaintenanceManList();
		getForestAreaTableData();
		detector = new GestureDetector(this);
		tbProductHost = (TabHost) findViewById(R.id.mm_tabhost);
		pie = (FrameLayout) findViewById(R.id.realtabcontents);
		noData = (TextView) findViewById(R.id.statistic_noData);
		tree = (ForestAreaAndOldTreeView) findViewById(R.id.Tab_tree);
		contentView = findViewById(R.id.screeningInfos);
		relativeLayout = (LinearLayout) contentView
				.findViewById(R.id.screening_inf_relativeLayout);
		// Binds the filter panel's widgets inside contentView. It must run before InitTabHost,
		// because the tab listener can reach InitWebViews, which calls ClearAllEditor on these
		// widgets.
		showPopupWindow();
		tbProductHost.setup();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		if (StringUtils.isNotBlank(ScoGlobal.userData.getUserId())) {
			InitTabHost();
		}

		hScroller = (HorizontalScrollView) findViewById(R.id.hScroller_mytabhostactivity);
	}

	private int screenWidth;

	private static TabHost tbProductHost;

	/**
	 * For each of the three groups, the role checks fill a list. A non-empty list adds a tab, and
	 * an empty one increments index instead. A blank tab with its label hidden is always added
	 * last. The listener is attached inside the loop, so the first addTab, which makes tab 0
	 * current, happens before any listener exists.
	 */
	public void InitTabHost() {
		isTab = true;
		index = 0;
		for (int i = 0; i < 4; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.tab_button,
					null);
			TextView tView = (TextView) view.findViewById(R.id.tv_tabs_tabHost);

			ImageView imageView = (ImageView) view
					.findViewById(R.id.tab_image);
			View tabView = view.findViewById(R.id.tab_view);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.Tab_listView_ll);
			tabView.setVisibility(View.VISIBLE);
			// Each tab is at least a third of the screen wide, so three group tabs fill the width.
			ll.setMinimumWidth(screenWidth / 3);

			switch (i) {
			case 0: {
				tabList3 = new ArrayList<String>();
				WorkCondition();
				if (tabList3.size() > 0) {
					tView.setText("工作情况");
					flag = 2;
					record.setEnabled(false);
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("工作情况")
							.setIndicator(view)
							.setContent(android.R.id.tabcontent));
				} else {
					// Missing group: no tab is added, and index records the shift so later code
					// finds the blank tab at 3 - index.
					index++;
				}
				break;
			}
			case 1: {
				tabList4 = new ArrayList<String>();
				PropertyCondition();
				if (tabList4.size() > 0) {
					tView.setText("资产情况");
					flag = 3;
					record.setEnabled(false);
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("资产情况")
							.setIndicator(view)
							.setContent(android.R.id.tabcontent));
				} else {
					index++;
				}
				break;
			}
			case 2: {
				tabList5 = new ArrayList<String>();
				if (ScoGlobal.userData.getRoles().contains(
						roleId[3].getKey()))
					tabList5.add("月度考核");
				if (tabList5.size() > 0) {
					tView.setText("考核统计");
					flag = 5;
					record.setEnabled(false);
					imageView.setImageDrawable(new IconicsDrawable(this)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.white).sizeDp(10));
					tbProductHost.addTab(tbProductHost.newTabSpec("考核统计")
							.setIndicator(view)
							.setContent(android.R.id.tabcontent));
				} else {
					index++;
				}
				break;
			}
			// Blank tab, tagged 空. It holds the selection between taps, so tapping any group tab
			// is a change and reaches the listener.
			case 3: {
				tView.setText("");
				flag = 4;
				record.setEnabled(false);
				tabView.setVisibility(View.GONE);
				tbProductHost
						.addTab(tbProductHost.newTabSpec("空").setIndicator(view)
								.setContent(android.R.id.tabcontent));
				break;
			}
			}
			updateTab(tbProductHost);
			tbProductHost.setOnTabChangedListener(new OnTabChangedListener());
		}
		// Selecting tabs 0 and 1 with isTab set makes the listener take its first-time branch.
		// TabHost notifies only when the index changes, which is why more than one index is
		// selected here.
		for (int j = 0; j < 2; j++) {
			Log.i(tag, "=0====isTab=====" + j);
			isTab = true;
			tbProductHost.setCurrentTab(j);
		}
		Log.i(tag, "===1==isTab=====");
		isTab = true;
		tbProductHost.setCurrentTab(0);
	}

	/**
	 * Adds the permitted 工作情况 items to tabList3 in a fixed order. At start-up the listener opens
	 * the first of them.
	 */
	public void WorkCondition() {
		if (ScoGlobal.userData.getRoles().contains(
				roleId[0].getKey()))
			tabList3.add("工作量统计");
		if (ScoGlobal.userData.getRoles().contains(
				roleId[1].getKey()))
			tabList3.add("工作进度统计");
	}

	/**
	 * 资产情况 has a single possible item, gated by roleId[2].
	 */
	public void PropertyCondition() {
		if (ScoGlobal.userData.getRoles().contains(
				roleId[2].getKey()))
			tabList4.add("森林面积");
	}

	/**
	 * Same checks as WorkCondition, but appending into the shared tabList for the dropdown, so
	 * UpdateTabList must start tabList fresh before calling it.
	 */
	public void WorkConditions() {
		if (ScoGlobal.userData.getRoles().contains(
				roleId[0].getKey()))
			tabList.add("工作量统计");
		if (ScoGlobal.userData.getRoles().contains(
				roleId[1].getKey()))
			tabList.add("工作进度统计");
	}

	public void PropertyConditions() {
		if (ScoGlobal.userData.getRoles().contains(
				roleId[2].getKey()))
			tabList.add("森林面积");
	}

	/**
	 * Colours by currentTabs, not by the TabHost's current tab. With currentTabs 1, tab 1 gets the
	 * light background and white text, and every other tab, the blank one included, gets the
	 * normal colours.
	 */
	private void updateTab(TabHost tabHost) {
		Log.i(tag, currentTabs + "=currentTab===========CurrentTab:"
				+ tabHost.getCurrentTab());
		Log.i(tag, "=====updateTab====="
				+ tabHost.getTabWidget().getChildCount());
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tv_tabs_tabHost);
			if (currentTabs == i) {
				view.setBackgroundColor(getResources().getColor(
						R.color.common_back_ground_light));
				tv.setTextColor(getResources().getColorStateList(R.color.white));
			} else {
				view.setBackgroundColor(getResources().getColor(
						R.color.common_back_ground));
				tv.setTextColor(getResources().getColorStateList(
						R.color.mean_black));
			}
		}
	}

	// 弹框
	public void PopTabList(View view) {
		Log.i(tag, currentTabs + ":currentTabs=====2=======isTabList:"
				+ isTabList);
		View popViews = LayoutInflater.from(this).inflate(
				R.layout.tablist_title, null);
		tabListView = (HorizontalListView) popViews
				.findViewById(R.id.Tab_listView);
		// The popup is a third of the screen wide per item, capped at the full width. On a 1080 px
		// screen two items give 720 px, while three give 1080, which fails the < test and falls
		// back to screenWidth.
		if (screenWidth / 3 * tabList.size() < screenWidth) {
			Log.i(tag, tabList.size() + "=====00=======Width:"
					+ screenWidth / 3 * tabList.size());
			tabListView.setMinimumWidth(screenWidth / 3 * tabList.size());
		} else {
			Log.i(tag, "=====11=======screenWidth:" + screenWidth);
			tabListView.setMinimumWidth(screenWidth);
		}
		ListTab listTab = new ListTab(this, tabList);
		tabListView.setAdapter(listTab);
		tabListView.setOnItemClickListener(new ListOnitemClick());
		Log.i(tag, "=====3=======TabListTwo:" + TabListTwo);
		if (screenWidth / 3 * tabList.size() < screenWidth) {
			Log.i(tag, "=====22=======screenWidth:" + screenWidth);
			// The last argument makes the popup focusable, so it receives the back key while
			// shown.
			popupWindow = new PopupWindow(popViews, screenWidth / 3
					* tabList.size(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			Log.i(tag, "=====33=======screenWidth:" + screenWidth);
			popupWindow = new PopupWindow(popViews, screenWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setTouchable(true);
		// Any touch on the popup re-arms isPopList. Returning false lets the popup handle the
		// touch normally.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isPopList = true;
				return false;
			}
		});
		// With a background drawable set, a focusable PopupWindow dismisses itself on a touch
		// outside it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_tablist));
		// Anchored below the tapped tab view that UpdateTabList passes in.
		popupWindow.showAsDropDown(view);
	}

	// 更新TabList
	public void UpdateTabList(TabHost tabHost, boolean isItem, String tabs) {
		Log.i(tag, tabs + "=====00=======count:"
				+ tabHost.getTabWidget().getChildCount());
		// Acts only when a dropdown may open, the call comes from a tab change and the tab is a
		// group tab. The blank tab never opens a list.
		if (isPopList && isItem && !tabs.equals("空")) {
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				View view = tabHost.getTabWidget().getChildAt(i);
				// Only the selected tab, which is the one just tapped, is handled; the loop breaks
				// after it.
				if (tabHost.getCurrentTab() == i) {
					Log.i(tag, tabHost.getCurrentTab() + ":Tab===0=tabList======i:"
							+ i);
					Log.i(tag, tabHost.getCurrentTab()
							+ ":Tab===0=tabList======index:" + index);
					// 2 - index + 1 is the blank tab's position. For any other tab, tabList starts
					// fresh, so items of a previously opened group do not carry over.
					if (tabHost.getCurrentTab() != 2 - index + 1) {
						tabList = new ArrayList<String>();
						Log.i(tag, tabHost.getCurrentTab() + "====Condition======");
					}
					if ("工作情况".equals(tabs)) {
						WorkConditions();
						if (tabList.size() > 0) {
							isTabList = 0;
						}
					} else if ("资产情况".equals(tabs)) {
						PropertyConditions();
						// 资产情况 is the second visible tab only when 工作情况 exists. With tabList3
						// empty it sits at position 0.
						if (tabList3.size() > 0 && tabList.size() > 0) {
							isTabList = 1;
						} else if (tabList3.size() <= 0 && tabList.size() > 0) {
							isTabList = 0;
						}
					} else if ("考核统计".equals(tabs)) {
						if (ScoGlobal.userData.getRoles().contains(
								roleId[3].getKey()))
							tabList.add("月度考核");
						if (tabList3.size() > 0 && tabList4.size() > 0
								&& tabList.size() > 0) {
							isTabList = 2;
						} else if ((tabList3.size() > 0 && tabList4.size() > 0)
								|| tabList.size() <= 0) {
							if (tabList3.size() <= 0 && tabList4.size() <= 0
									&& tabList.size() > 0) {
								isTabList = 0;
							}
						} else {
							isTabList = 1;
						}
					}
					Log.i(tag, isPopList + "=====1=======tabList:" + tabList.toString());
					// After the popup opens, isPopList is cleared and the selection returns to the
					// blank tab. Tapping the same group again is then a change and opens the list
					// again, and the listener skips the blank tab's own change.
					if (isPopList && tabList.size() > 0) {
						tabName = tabs;
						PopTabList(view);
						isPopList = false;
						Log.i(tag, index + ":index=====3=======isPopList:"
								+ isPopList);
						tabHost.setCurrentTab(3 - index);
						Log.i(tag, isPopList + ":isPopList=====3=======tabName:"
								+ tabName);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The return button follows the same order as onKeyDown: leave the schedule sub view, else
		// close an open filter panel, else finish.
		if (view.getId() == R.id.returns) {
			// When flag is 5 and the static WorkScheduleFragment.isBack is set, a new
			// WorkScheduleFragment replaces the current one instead of the screen closing.
			if (flag == 5 && WorkScheduleFragment.isBack) {
				Log.i(tag, WorkScheduleFragment.isBack + "=====onKeyDown========flag:"
						+ flag);
				record.setEnabled(true);
				record.setTextColor(getResources().getColor(R.color.white));
				workScheduleFragment = new WorkScheduleFragment();
				FragmentTransaction action = getFragmentManager()
						.beginTransaction();
				action.replace(R.id.realtabcontents, workScheduleFragment);
				action.commit();
			} else {
				if (relativeLayout.getVisibility() == View.VISIBLE) {
					relativeLayout.setVisibility(View.GONE);
					// Closing the panel drops the resolved ids, so the next query resolves the
					// names again.
					UserId = null;
					NameId = null;
				}else {
					finish();
				}
			}
		} else if (view.getId() == R.id.select_information) {
			// Opening the panel also clears the inputs and arranges its rows for the current flag.
			relativeLayout.setVisibility(View.VISIBLE);
			IsTabScreening();
		}
	}

	/**
	 * Resets the shared views first (tree, panel, noData, fragment area, and all inputs through
	 * ClearAllEditor) so nothing from the previous item remains. It then shows the chosen item and
	 * sets flag: 4 workload, 5 schedule, 7 forest area, 16 monthly assessment. An unknown id
	 * leaves everything hidden.
	 */
	public void InitWebViews(String tabId, boolean isSelect) {
		Log.i(tag, isSelect + ":isSelect======InitWebViews=====tabId:" + tabId);
		tree.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		// The filter button's text is dimmed by default; the fragment branches set it back to the
		// bright colour.
		record.setTextColor(getResources().getColor(R.color.layout_backgrounds));
		ClearAllEditor();
		pie.setVisibility(View.GONE);
		if (tabId.equals("工作量统计")) {

			flag = 4;
			record.setEnabled(true);
			record.setTextColor(getResources().getColor(R.color.whites));
			pie.setVisibility(View.VISIBLE);
			// A new fragment is created on every selection, so filters given to an earlier
			// instance do not carry over.
			workLoadFragment = new WorkLoadFragment();
			FragmentTransaction action = getFragmentManager()
					.beginTransaction();
			action.replace(R.id.realtabcontents, workLoadFragment);
			action.commit();
		} else if (tabId.equals("工作进度统计")) {
			flag = 5;
			record.setEnabled(true);
			record.setTextColor(getResources().getColor(R.color.whites));
			pie.setVisibility(View.VISIBLE);
			workScheduleFragment = new WorkScheduleFragment();
			FragmentTransaction action = getFragmentManager()
					.beginTransaction();
			action.replace(R.id.realtabcontents, workScheduleFragment);
			action.commit();
		} else if (tabId.equals("森林面积")) {
			flag = 7;
			record.setEnabled(false);
			Log.i("MyTab", "=森林面积=========ForestAreaData:"+ForestAreaData);
            // ForestAreaData is filled only by the reply to getForestAreaTableData. If that reply
            // has not arrived, the noData text shows and the item has to be chosen again later.
            if(StringUtils.isNotBlank(ForestAreaData)){
            	tree.setVisibility(View.VISIBLE);
            	tree.setType(ForestAreaAndOldTreeView.TYPE_FOREST_AREA);
            	tree.setData(ForestAreaData);
            }else{
            	noData.setVisibility(View.VISIBLE);
            	noData.setTextSize(18);
            	noData.setTextColor(Color.BLACK);
            }
		} else if (tabId.equals("月度考核")) {
			flag = 16;
			record.setEnabled(true);
			record.setTextColor(getResources().getColor(R.color.whites));
			pie.setVisibility(View.VISIBLE);
			assessmentScFragment = new AssessmentScFragment();
			FragmentTransaction action = getFragmentManager()
					.beginTransaction();
			action.replace(R.id.realtabcontents, assessmentScFragment);
			action.commit();
		}
	}

	/**
	 * Opens the item at position in tabList, re-highlights the tabs using currentTabs and asks
	 * myhandler to dismiss the popup. An out-of-range position does nothing at all.
	 */
	public void initFragment(int position) {
		for (int j = 0; j < tabList.size(); j++) {
			if (position == j) {
				InitWebViews(tabList.get(j).toString(), false);
				updateTab(tbProductHost);
				myhandler.sendEmptyMessage(1);
			}
		}
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key re-arms isPopList. Back is consumed in three cases, in order: leave the schedule
		// sub view, close the filter panel and drop the resolved ids, or finish when the key press
		// is not a repeat. Other keys return false.
		isPopList = true;
		Log.i(tag, WorkScheduleFragment.isBack + "=====onKeyDown========flag:" + flag);
		if (keyCode == KeyEvent.KEYCODE_BACK && flag == 5 && WorkScheduleFragment.isBack) {
			Log.i(tag, WorkScheduleFragment.isBack + "=====onKeyDown========flag:"
					+ flag);
			record.setEnabled(true);
			record.setTextColor(getResources().getColor(R.color.white));
			workScheduleFragment = new WorkScheduleFragment();
			FragmentTransaction action = getFragmentManager()
					.beginTransaction();
			action.replace(R.id.realtabcontents, workScheduleFragment);
			action.commit();
			return true;
		} else if (relativeLayout.getVisibility() == View.VISIBLE
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			relativeLayout.setVisibility(View.GONE);
			UserId = null;
			NameId = null;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

	// tab滑动效果
	public void flingLeft() {
		// Moves one tab left unless already at the first, then hScrollManagment scrolls the strip.
		int toTab = tbProductHost.getCurrentTab();
		if (toTab != 0) {
			toTab--;
			switchTab(toTab);
		}
		hScrollManagment(true, toTab);
	}

	public void flingRight() {
		int toTab = tbProductHost.getCurrentTab();
		// Moves the selection one tab to the right through switchTab, then scrolls the strip.
		if (toTab != tbProductHost.getTabWidget().getChildCount()) {
			toTab++;
			switchTab(toTab);
		}
		hScrollManagment(false, toTab);
	}
	private void hScrollManagment(boolean flingLeft, int toTab) {
		int count = tbProductHost.getTabWidget().getChildCount();
		// Treats each tab as 179 px wide and scrolls only when the tabs together are wider than
		// the screen, centring the target tab. With toTab 3 on a 480 px screen: 3.5 * 179 gives
		// 626, minus 240, gives 386.
		if (count * 179 > screenWidth) {
			int nextPosX = (int) ((toTab + 0.5) * 179) - (screenWidth / 2);
			hScroller.smoothScrollTo(nextPosX, 0);
			Log.i(tag, count + ":count===hScrollManagment=======nextPosX:"
					+ nextPosX);
		}
	}

	/**
	 * The change is posted to the TabHost from a new thread, so setCurrentTab still runs on the
	 * main thread, after the current event has finished.
	 */
	private static void switchTab(int toTab) {
		final int tab = toTab;
		new Thread(new Runnable() {
			public void run() {
				tbProductHost.post(new Runnable() {
					public void run() {
						tbProductHost.setCurrentTab(tab);
						Log.i("StatisticalDataActivity", "===switchTab=======toTab:"
								+ tab);
					}
				});
			}
		}).start();
	}

	/**
	 * Binds the panel widgets once. name and orgText come from the same view id, so the last
	 * setText, the organization label, is what shows.
	 */
	private void showPopupWindow() {
		name = (TextView) contentView.findViewById(R.id.screening_message_content);
		contentll = (LinearLayout) contentView.findViewById(R.id.screening_message_name_Text);
		contentvv = (LinearLayout) contentView.findViewById(R.id.screening_info_vindicate);
		// 初始化view
		query = (Button) contentView.findViewById(R.id.message_query);
		dismiss = (Button) contentView.findViewById(R.id.message_dismiss);
		etName = (AutoCompleteTextView) contentView.findViewById(R.id.message_content);
		titleName = (TextView) contentView.findViewById(R.id.screening_message_name);
		etContent = (AutoCompleteTextView) contentView.findViewById(R.id.message_name);

		startDate = (AutoCompleteTextView) contentView.findViewById(R.id.start_date);
		endDate = (AutoCompleteTextView) contentView.findViewById(R.id.end_date);

		// The end-date field and its label are hidden; startDate alone displays the whole range.
		endDate.setVisibility(View.GONE);
		TextView endText = (TextView) contentView.findViewById(R.id.textView11);
		endText.setVisibility(View.GONE);
		vindicate = (AutoCompleteTextView) contentView.findViewById(R.id.message_vindicate);
		// 输入框无焦点
		startDate.setFocusable(false);
		startDate.setInputType(InputType.TYPE_NULL);
		name.setText("任务名称");
		orgText = (TextView) contentView.findViewById(R.id.screening_message_content);
		orgText.setText(getResources().getString(R.string.query_attendance_organization));
		Log.i(tag, "====showPopupWindow========flag:" + flag);
	}

	// 判断TabHost提示搜索
	public void IsTabScreening() {
		// Clears inputs and ids, then shows the rows for the current flag. Flags 4 and 16 show
		// organization and date. Flag 5 also shows task name and staff. Any other flag hides the
		// task row and shows the staff row.
		ClearAllEditor();
		if (flag == 4) {
			InitWorkAll();
		} else if (flag == 5) {
			InitWorkSpeed();
		} else if (flag == 16) {
			InitAssessmentAll();
		} else {
			contentll.setVisibility(View.GONE);
			contentvv.setVisibility(View.VISIBLE);
		}
	}

	// 工作量统计筛选条件
	public void InitWorkAll() {
		// Hides both the staff row and the task row, leaving organization and date.
		contentvv.setVisibility(View.GONE);
		// 设置LinearLayout隐藏
		contentll.setVisibility(View.GONE);
		name.setText(getResources().getString(R.string.query_attendance_organization));
		EditTextListener();
		InitDataOrganization();
	}

	// 考核统计筛选条件
	public void InitAssessmentAll() {
		// Same rows as InitWorkAll; with flag 16, the query goes through QueryWorkNumber's
		// assessment branch.
		contentvv.setVisibility(View.GONE);
		// 设置LinearLayout隐藏
		contentll.setVisibility(View.GONE);
		name.setText(getResources().getString(R.string.query_attendance_organization));
		EditTextListener();
		InitDataOrganization();
	}

	// 工作进度统计筛选条件
	public void InitWorkSpeed() {
		// The schedule filter also shows the task name and staff rows, and InitDateVindicate wires
		// the staff picker.
		contentll.setVisibility(View.VISIBLE);
		contentvv.setVisibility(View.VISIBLE);
		titleName.setText("任务名称");
		EditTextListener();
		InitDataOrganization();
		InitDateVindicate();
	}

	/**
	 * Runs each time the panel opens. Setting a listener replaces the previous one, so handlers do
	 * not pile up.
	 */
	public void EditTextListener() {
		// 输入框点击事件
		startDate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens on finger down in range mode. The picked range comes back as a
				// DateTimePickerEntity event, not as a return value. Returning false lets the view
				// keep handling the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new DateTimePickerDialog.Builder(getSupportFragmentManager())
						.setInitialDate(new Date())
						.setShowType("date_between")
						.build()
						.show();
				}
				return false;
			}
		});
		// 搜索处理事件
		query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For flags 4 and 5 the panel closes at once. For 16, QueryWorkNumber closes it
				// only when the date check passes, so a rejected range keeps the panel open.
				if (flag == 4) {
					QueryWorkNumber();
					relativeLayout.setVisibility(View.GONE);
				} else if (flag == 5) {
					QueryWorkSpeed();
					relativeLayout.setVisibility(View.GONE);
				} else if (flag == 16) {
					QueryWorkNumber();
				}
				// Ids are dropped after every query, so each query resolves the typed names anew.
				etName.setFocusable(false);
				UserId = null;
				NameId = null;
			}
		});
		// 取消操作事件
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout.setVisibility(View.GONE);
				UserId = null;
				NameId = null;
			}
		});
	}

	// 维护人员界面
	public void InitDateVindicate() {
		// On finger up, rebuilds the staff list for the chosen organization and opens a searchable
		// single-choice dialog. Returning true consumes the touch, so the field never takes focus
		// or a keyboard.
		vindicate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i(tag, "=vindicate====showDropDown===22=" + maintItem);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					MaintenanceList();
					setDialogs(maintItem, false, vindicate,true);
				}
				return true;
			}
		});
	}

	/**
	 * Does nothing while the list is null, for example before the organization reply has arrived.
	 * The current field text is passed as the preselected value. The flag parameter here means
	 * multi-choice and hides the activity's flag field. In multi-choice mode, the chosen values
	 * are joined with commas into the field and kept in vsd; otherwise the single chosen value
	 * replaces the text.
	 */
	public void setDialogs(final List<String> orgNames, final boolean flag,
                           final AutoCompleteTextView et, final boolean isSearch) {
		if (orgNames != null) {
			DialogEntity dialogEntity = new DialogEntity(this, orgNames);
			dialogEntity.setResultStr(et.getText().toString());
			dialogEntity.setIsMultiChoice(flag);
			dialogEntity.setIsSearchKey(isSearch);
			DialogUtils.createNewSelectedDialog(dialogEntity,
					new WheelView.OnWheelViewOkClickListener() {
						@Override
						public void onClick(View view, int selectedIndex,
								String selectValue,
								List<Integer> selectIndexs,
								List<String> selectValues) {
							if (flag) {
								vsd = selectValues;
								Log.i(tag, selectValues + ":selectValues==========vsd："+ vsd);
								et.setText(CommonUtils.listToString(selectValues, ","));
								List<String> vs = new ArrayList<String>();
								for (int index : selectIndexs) {
									vs.add(orgNames.get(index));
								}
							} else {
								et.setText(selectValue);
								Log.i(tag, selectValues + ":selectValues==========");
							}
						}
					});
		}
	}

	// 机构名称外框点击事件
	public void InitDataOrganization() {
		// Single-choice organization dialog without search. The chosen name goes into etName and
		// becomes an id only when a query or the staff list needs it.
		etName.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					setDialogs(orgItem, false, etName, false);
				}
				return true;
			}
		});
	}
	// 查询工作量统计 || 考核统计（月度）
	public void QueryWorkNumber() {
		// Resolves the organization id by exact name match in lis, and with duplicate names the
		// last match wins. When lis is missing or the field is empty, NameId becomes null and the
		// query runs without an organization filter.
		Log.i(tag, NameId + "==Name==工作统计量==11======Name:"
				+ etName.getText().toString());
		// 筛选Id存值
		if (lis != null
				&& !StringUtils.isNotBlank(NameId)
				&& StringUtils.isNotBlank(etName.getText().toString())) {
			for (int i = 0; i < lis.size(); i++) {
				if (lis.get(i).getName().equals(etName.getText().toString())) {
					NameId = lis.get(i).get_id();
					Log.i(tag, lis.get(i).getName() + "name====工作统计量==11======etName:"
							+ etName.getText().toString());
					Log.i(tag, "====工作统计量==11======orgId:" + NameId);
				}
			}
		} else {
			NameId = null;
			Log.i(tag, "====工作统计量==22======orgId:" + NameId);
		}

		if (flag == 4) {
			// Passes the id, the name only when an id was found, and the picked range, then sets
			// WorkLoadPresenter.isStart before queryAgain.
			workLoadFragment.setOrganizationId(NameId);
			if (StringUtils.isNotBlank(NameId)) {
				workLoadFragment.setOrganizationName(etName.getText().toString());
			}
			workLoadFragment.setStartTimes(startStr);
			workLoadFragment.setEndTimes(endStr);
			WorkLoadPresenter.isStart= true;
			workLoadFragment.queryAgain();
		} else if (flag == 16) {
			// Both dates must be set, or neither is. The picker event always fills startStr and
			// endStr together, and clearing resets both together.
			if (StringUtils.isNotBlank(startStr)&&StringUtils.isNotBlank(endStr)||!StringUtils.isNotBlank(startStr)&&!StringUtils.isNotBlank(endStr)) {
				// The assessment query goes out through the fragment's getNetCommand, and its
				// reply returns to onEventMainThread under AssessmentScFragment's request code.
				assessmentScFragment.getNetCommand(startStr, endStr, NameId, true);
				relativeLayout.setVisibility(View.GONE);
			}else{
				Toast.makeText(this, "时间不能只填写一个，请重新填写！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	// 查询工作进度统计
	public void QueryWorkSpeed() {
		// Unlike QueryWorkNumber, the organization name is matched even when NameId is already
		// set, so a match overwrites it. A non-empty name with no match leaves NameId as it was.
		// The staff id comes from lisM, which MaintenanceList filtered by organization; if
		// MaintenanceList has not yet run, lisM is null and no staff filter is sent.
		Log.i(tag, NameId + "==Name==工作进度统计==11======Name:"+ etName.getText().toString());
		// 筛选Id存值
		if (lis != null&& StringUtils.isNotBlank(etName.getText().toString())) {
			for (int i = 0; i < lis.size(); i++) {
				if (lis.get(i).getName().equals(etName.getText().toString())) {
					NameId = lis.get(i).get_id();
					Log.i(tag, lis.get(i).getName()
							+ "==Name==工作进度统计==11======Name:"
							+ etName.getText().toString());
					Log.i(tag, "====工作进度统计==11======orgId:" + NameId);
				}
			}
		} else {
			NameId = null;
			Log.i(tag, "====工作进度统计==11======orgId:" + NameId);
		}
		Log.i(tag, UserId + "=UserId===工作进度统计==11======vindicate:"
				+ vindicate.getText().toString());
		// 维护人员Id存值
		if (lisM != null&& !StringUtils.isNotBlank(UserId)&& StringUtils.isNotBlank(vindicate.getText().toString())) {
			for (int j = 0; j < lisM.size(); j++) {
				if (lisM.get(j).getUserName().equals(vindicate.getText().toString())) {
					UserId = lisM.get(j).getUserId();
					Log.i(tag, "====工作进度统计==11======UserId:" + UserId);
				}
			}
		} else {
			UserId = null;
			Log.i(tag, "====工作进度统计==22======UserId:" + UserId);
		}

		// 传递动态值
		workScheduleFragment.setWorkOrderNames(etContent.getText().toString());
		workScheduleFragment.setOrgIds(NameId);
		workScheduleFragment.setMaintenanceManIds(UserId);
		workScheduleFragment.setStartTimes(startStr);
		workScheduleFragment.setEndTimes(endStr);
		
		workScheduleFragment.queryAgain();
	}
	// 清空所有输入框
	public void ClearAllEditor() {
		// Also resets the ids and the date range, so every item switch and every panel opening
		// starts from an unfiltered query.
		etName.setText("");
		etContent.setText("");
		vindicate.setText("");
		endDate.setText("");
		startDate.setText("");
		etName.clearFocus();
		vindicate.clearFocus();
		UserId = null;
		NameId = null;
		startStr = null;
		endStr = null;
	}
	// 获取机构列表
	public void RequestOrganizationList() {
		// The parameters are turned into JSON and sent with the request code and method name. The
		// reply is handled later in onEventMainThread, which stores it through OrganizationList.
		Map<String, Object> cmdMap = new HashMap<String, Object>(); // 初始化map集合
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(tag, "======RequestOrganizationList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList",json);
		apiService.execute(netCommand);
	}

	// 获取维护人员
	public void RequestMaintenanceManList() {
		// Same pattern for the staff list; onEventMainThread parses the reply into
		// maintenanceItems.
		Map<String, Object> cmdMap = new HashMap<String, Object>(); // 初始化map集合
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(tag, "======RequestMaintenanceManList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN, "getMaintenanceManList",
				json);
		apiService.execute(netCommand);

	}
	// 过滤匹配出维护人员
 	public void MaintenanceList() {
		// Returns while staff data is not loaded, leaving maintItem unchanged. Otherwise it
		// resolves NameId from etName, then rebuilds lisM and maintItem as parallel lists. If
		// NameId is set, only staff whose organizationId equals it are kept; otherwise everyone
		// is. With A in org x, B in org y and org x chosen, maintItem is [A]; with the field empty
		// it is [A, B].
		if (maintenanceItems == null) {
			return;
		}
		Log.i(tag, "------MaintenanceList----size=" + maintenanceItems.size());

		// 筛选Id存值
		if (lis != null && StringUtils.isNotBlank(etName.getText().toString())) {
			for (int i = 0; i < lis.size(); i++) {
				if (lis.get(i).getName().equals(etName.getText().toString())) {
					NameId = lis.get(i).get_id();
				}
			}
		}

		maintItem = new ArrayList<String>();
		lisM = new ArrayList<MaintenanceMan>();
		for (MaintenanceMan myDatas : maintenanceItems) {
			if (StringUtils.isNotBlank(NameId)) {
				if (myDatas.getOrganizationId().equals(
						NameId)) {
					lisM.add(myDatas);
					maintItem.add(myDatas.getUserName());
				}
			} else {
				lisM.add(myDatas);
				maintItem.add(myDatas.getUserName());
			}
		}
	}

	// 获取所有机构名称
	public void OrganizationList() {
		// Copies organizationItems into lis and their names into orgItem in the same order, so a
		// position in the picker's names points at the same entry in lis. It is called only for
		// non-empty replies.
		if (organizationItems != null) {
			Log.i(tag, "------OrganizationList----size=" + organizationItems.size());
			lis = new ArrayList<Organization>();
			orgItem = new ArrayList<String>();
			for (Organization myData : organizationItems) {
				lis.add(myData);
				orgItem.add(myData.getName());
				Log.i(tag, "------OrganizationList----name:" + myData.getName());
			}
		}
	}

	/**
	 * 按名称筛选机构，返回匹配的机构名称集合
	 */
	public List<String> SearchOrganization(String name) {
		// Keeps organizations whose name contains the text (String.contains, case sensitive); for
		// A, both A1 and BA match. It replaces orgItem, so the organization picker afterwards
		// shows only the matches.
		Log.i(tag, "===SearchOrganization=======names:" + name);
		ArrayList<Organization> aList = new ArrayList<Organization>();
		orgItem = new ArrayList<String>();
		if (lis != null) {
			for (int i = 0; i < lis.size(); i++) {
				Organization bean = lis.get(i);
				Log.i(tag, name + "==========name:" + bean.getName());
				if (bean.getName() != null
						&& bean.getName().contains(name)) {
					aList.add(bean);
					orgItem.add(bean.getName());
					Log.i(tag, "==========name:" + bean.getName());
				}
			}
		}
		return orgItem;
	}

	// 匹配筛选所有符合输入的人员
	public List<String> SearchMaintenance(String name) {
		// Both branches add the name, so the result holds every staff name in lisM containing the
		// text, whatever its organization. It replaces maintItem, which the staff picker shows.
		Log.i(tag, "======SearchMaintenance====names:" + name);

		ArrayList<MaintenanceMan> aLists = new ArrayList<MaintenanceMan>();
		maintItem = new ArrayList<String>();

		if (lisM != null) {
			for (int i = 0; i < lisM.size(); i++) {
				MaintenanceMan bean = lisM.get(i);
				Log.i(tag, name + "==========name:"
						+ bean.getUserName());
				if (bean.getUserName() != null
						&& bean.getUserName().contains(name)) {
					Log.i(tag, bean.getOrganizationId()
							+ "==========NameId:" + NameId);
					if (bean.getOrganizationId().equals(
							NameId)) {
						aLists.add(bean);
						maintItem.add(bean.getUserName());
					} else {
						maintItem.add(bean.getUserName());
					}
					Log.i(tag, "==========name:"
							+ bean.getUserName());
				}
			}
		}
		return maintItem;
	}

	/**
	 * Requested once from onCreate. The reply is cached in ForestAreaData and read when 森林面积 is
	 * opened.
	 */
	public void getForestAreaTableData() {
		Map<String, Object> cmdMap = new HashMap<String, Object>(); // 初始化map集合
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		String json = GsonUtil.toJson(cmdMap);
		Log.i(tag, "======getForestAreaTableData=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_FOREST_AREA_TABLE_DATA,
				"getForestAreaTableData", json);
		apiService.execute(netCommand);
	}

	public void onEventMainThread(NetResult result) {
		// EventBus delivers every NetResult posted while this activity is registered, so only the
		// four known request codes are handled here. A resultCode of -1 is skipped, and an errno
		// other than "0" is only logged.
		Log.i(tag, "----onEventMainThread--------" + result.requestCode);
		
		if (result.requestCode == AssessmentScFragment.REQUEST_GETSTATISTICS_ASSESSMENT_DATA || result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN ||
				result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION || result.requestCode == REQUEST_QUERY_FOREST_AREA_TABLE_DATA) {
			if (result.resultCode != -1) {
				Gson gson = new Gson();
				JsonResponse jsonResponse = GsonUtil.fromJson(
						(String) result.data, JsonResponse.class);
				if (!"0".equals(jsonResponse.getErrno())) {
					Log.i(tag, "----请求失败！--------");
				} else {
					Log.i(tag, "----------Data:" + jsonResponse.getData().toString());
					if (result.requestCode == REQUEST_QUERY_FOREST_AREA_TABLE_DATA) {
						ForestAreaData = jsonResponse.getData().toString();
						Log.i(tag, "----------ForestAreaData:" + ForestAreaData);
					}
					if (result.requestCode == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN) {
						Type type = new TypeToken<List<MaintenanceMan>>() {}.getType();
						maintenanceItems = gson.fromJson(jsonResponse.getData().toString(),type);
						Log.i(tag,maintenanceItems.size() + "=size=========maintenanceItems:"+ jsonResponse.getData().toString());
					}
					if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
						Type type = new TypeToken<List<Organization>>() {}.getType();
						organizationItems = gson.fromJson(jsonResponse.getData().toString(), type);
						Log.i(tag, organizationItems.size() + "=size=========organizationItems:"+ jsonResponse.getData().toString());
						// An empty organization reply leaves lis and orgItem unset, so the
						// organization dialog does not open.
						if (organizationItems.size() > 0) {
							OrganizationList();
						}
					}
					if (result.requestCode == AssessmentScFragment.REQUEST_GETSTATISTICS_ASSESSMENT_DATA) {
						String data = jsonResponse.getData().toString();
						Log.i(tag, "----onEventMainThread--------a:" + data);
						// Blank assessment data shows the noData text instead of filling the
						// fragment.
						if (StringUtils.isNotBlank(data)) {
							assessmentScFragment.getDatas(data);
						} else {
							noData.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
		// Fired when the picker returns. A non-blank start stores start and end together and shows
		// them as start至end; a blank one leaves the range untouched.
		if(StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())){
			dateTimePickerEntity.getDateStr();
			startStr = dateTimePickerEntity.getDateStr();
			endStr = dateTimePickerEntity.getEndDateStr();
			startDate.setText(startStr + "至" + endStr);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed reach the gesture detector.
		Log.i(tag, "onTouchEvent");
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.i(tag, "onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A move with more than 50 px of vertical change is consumed without effect. A leftward
		// finger move of over 120 px advances one tab; from x=400 to x=250 the difference is 150,
		// so flingRight runs. A rightward move of over 120 px is consumed but changes nothing. Any
		// exception is swallowed and the fling is reported as unhandled.
		Log.i(tag, "onFling");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 50) {
				return true;
			}
			if (e1.getX() - e2.getX() < -120) {
				return true;
			} else if (e1.getX() - e2.getX() > 120) {
				flingRight();
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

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

	class OnTabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {

			Log.i(tag, isTab + "====00====curreny after: " + tabId);
			tbProductHost.setCurrentTabByTag(tabId);

			// In start-up mode, opens the first item of the first non-empty group (工作情况, then
			// 资产情况, then 考核统计), highlights tab 0, parks on the blank tab and leaves start-up mode.
			// Afterwards, each change to a group tab goes to UpdateTabList, and the change to the
			// blank tab is ignored.
			if (isTab) {
				Log.i(tag, isTab + "=GONE===11====curreny after: " + tabId);
				Log.i(tag, "=====tabid " + tabId);
				currentTabs = 0;
				if (tabList3.size() > 0) {
					Log.i(tag, tabList3.get(0) + "======onTabChanged===after: "
							+ tabId);
					InitWebViews(tabList3.get(0), false);
					updateTab(tbProductHost);
					tbProductHost.setCurrentTab(3 - index);
					isTab = false;
				}else if(tabList4.size() > 0){
					Log.i(tag, tabList4.get(0) + "======onTabChanged===after: "
							+ tabId);
					InitWebViews(tabList4.get(0), false);
					updateTab(tbProductHost);
					tbProductHost.setCurrentTab(3 - index);
					isTab = false;
				}else if(tabList5.size() > 0){
					Log.i(tag, tabList5.get(0) + "======onTabChanged===after: "
							+ tabId);
					InitWebViews(tabList5.get(0), false);
					updateTab(tbProductHost);
					tbProductHost.setCurrentTab(3 - index);
					isTab = false;
				}
			} else {
				Log.i(tag, flag + ":flag=====VISIBLE=33===curreny after: "
						+ tabId);
				if (!"空".equals(tabId))
					UpdateTabList(tbProductHost, true, tabId);
			}
			Log.i(tag, flag + ":flag========curreny after: "
					+ tbProductHost.getCurrentTabTag());
		}
	}
	// 弹框点击事件
	class ListOnitemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			Log.i(tag, i + ":i========onItemClick== after === tabName:" + tabName);
			Log.i(tag, tabList.get(i).toString()+ "====popupWindow.dismiss=========isPopList:"+ isPopList);
			TabListTwo = i;
			isPopList = true;
			// The highlight follows the group whose list was opened. All three group names call
			// initFragment, so any other tabName does nothing.
			currentTabs = isTabList;
			if ("工作情况".equals(tabName)) {
				initFragment(i);
			} else if ("资产情况".equals(tabName)) {
				initFragment(i);
			} else if ("考核统计".equals(tabName)) {
				initFragment(i);
			}
		}
	}
	// 弹框内容适配器
	class ListTab extends BaseAdapter {
		/**
		 * Keeps the list reference it was given, so assigning a new list to tabList later does not
		 * change an adapter already set.
		 */
		private List<String> listItems;
		private Context mContext;
		public ListTab(Context context, List<String> list) {
			this.mContext = context;
			this.listItems = list;
		}
		@Override
		public int getCount() {
			return listItems.size();
		}
		@Override
		public Object getItem(int i) {
			return listItems.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder = null;
			// A recycled view brings its ViewHolder in the view tag, so the child lookups run only
			// when a view is first inflated.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.tab_button, null);
				viewHolder = new ViewHolder();
				viewHolder.listName = (TextView) view.findViewById(R.id.tv_tabs_tabHost);
				viewHolder.listImage = (ImageView) view.findViewById(R.id.tab_image);
				viewHolder.lls = (LinearLayout) view.findViewById(R.id.Tab_listView_ll);
				viewHolder.llas = (LinearLayout) view.findViewById(R.id.tab_title);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Each item is at least a third of the screen wide, matching the per-item popup width
			// in PopTabList.
			viewHolder.lls.setMinimumWidth(screenWidth / 3);
			viewHolder.llas.setMinimumWidth(screenWidth / 3);
			// All four known names get the same icon; any other name keeps whatever icon the
			// recycled view already had.
			switch (listItems.get(i)) {
				case "工作量统计": {
					viewHolder.listImage.setImageDrawable(new IconicsDrawable(mContext)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.back_button_color).sizeDp(10));
					break;
				}
				case "工作进度统计": {
					viewHolder.listImage.setImageDrawable(new IconicsDrawable(mContext)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.back_button_color).sizeDp(10));
					break;
				}
				case "森林面积": {
					viewHolder.listImage.setImageDrawable(new IconicsDrawable(mContext)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.back_button_color).sizeDp(10));
					break;
				}
				case "月度考核": {
					viewHolder.listImage.setImageDrawable(new IconicsDrawable(mContext)
							.icon(CableMaterial.Icon.icon_ziyuanchaxun)
							.colorRes(R.color.back_button_color).sizeDp(10));
					break;
				}
			}
			viewHolder.listName.setText(listItems.get(i));
			return view;
		}
		class ViewHolder {
			TextView listName;
			ImageView listImage;
			LinearLayout lls;
			LinearLayout llas;
		}
	}
	// 注销EventBus
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a destroyed activity stops receiving
		// NetResult and picker events.
		EventBus.getDefault().unregister(this);
	}
}
