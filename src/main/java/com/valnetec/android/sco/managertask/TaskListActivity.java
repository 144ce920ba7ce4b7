/*
 * Hosts a TabHost whose tabs each run a MyTabActivityGroup inside mLocalActivityManager, with the
 * target activity class passed as an intent extra. Which tabs appear depends on
 * ScoGlobal.isManageModel and the user's roles. The tags "tab1" to "tab4" key the icon map, the
 * activityNames map and the child activities, so one tag must mean the same screen everywhere. The
 * toolbar and bottom-bar buttons post a TabQueryEntity over EventBus naming the current tab's
 * activity class, and incoming TabQueryEntity and TabSelectEntity events record shown screens or
 * switch tabs. A global layout listener restores a collapsed bottom bar once the soft keyboard
 * closes.
 */
package com.valnetec.android.sco.managertask;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.entity.TabSelectEntity;
import com.valnetec.android.sco.service.GetMaintenanceCycleService;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.icons.CableMaterial.Icon;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务列别主界面相关业务处理类
 *
 */
public class TaskListActivity extends BaseActivity {
    private static final String TAG = TaskListActivity.class.getName(); // 调试类型
    private TabHost tabHost; // TAB标签
    private List<String> tabs = new ArrayList<String>(); // TAB标签集合
    private Map<String, Icon> icons = new HashMap<String, Icon>(); // 图标
    /**
     * Maps each tab tag to the class name of the activity that tab shows, so posted TabQueryEntity
     * events say which screen they target. It must match the class names given to getOtherIntent
     * in initTabHost.
     */
    private Map<String, String> activityNames = new HashMap<String, String>();
    /**
     * Filled only by onEventMainThread(TabQueryEntity), keyed by the event's tab flag.
     */
    private Map<String, String> currentTabActivity = new HashMap<String, String>();
    private TextView middleBtn;
    private LocalActivityManager mLocalActivityManager; // 各TAB的ActivityGroup

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_approve_main);
        tabHost = (TabHost) findView(R.id.tab_host);
        // Registered before the tabs are built, so events posted while the child activities start
        // are not missed.
        EventBus.getDefault().register(this);
        // init TabHost
        mLocalActivityManager = new LocalActivityManager(this, false);
        // The manager is resumed and then handed to tabHost.setup before any tab is added, because
        // tabs whose content is an Intent need a LocalActivityManager to start their activities.
        mLocalActivityManager.dispatchResume();
        tabHost.setup(mLocalActivityManager);
        // initView must run after setup, since it adds the tabs.
        initView();
        initData();
        setListenerToRootView();
    }

    /**
     * Bottom bar height, read from ll_bottom's measured height on layout passes while isFirst is
     * true.
     */
    int bottomToolHeight;
    /**
     * Starts at -1 so the first layout pass always differs and is processed.
     */
    int lastHeightDiff = -1;
    boolean isFirst = true;
    private void setListenerToRootView(){
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Log.v(TAG,"getRootView:"+activityRootView.getRootView().getHeight());
        Log.v(TAG,"getHeight:"+activityRootView.getHeight());
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(isFirst){
                            bottomToolHeight = findViewById(R.id.ll_bottom).getMeasuredHeight();
                        }
                        // Root height minus content height: with a 1920 px root and a 1100 px
                        // content view the difference is 820, above 200, so it is logged as the
                        // keyboard being visible.
                        int heightDiff =activityRootView.getRootView().getHeight()-activityRootView.getHeight();
                        // Only a change in the difference is acted on; repeated layout passes with
                        // the same value do nothing.
                        if(heightDiff != lastHeightDiff){
                            lastHeightDiff = heightDiff;
                            if(heightDiff>200){
                                Log.v(TAG,"softkeyboard visible"+heightDiff);
                            }else{
                                // Here the difference is at most 200. A difference equal to the
                                // bottom bar's height, say 150 against a 150 px bar, returns
                                // early.
                                if(heightDiff>200 || heightDiff == bottomToolHeight){
                                    return;
                                }else{
                                    Log.v("ExecuteActivity","softkeyboard gone"+heightDiff);
                                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)findViewById(R.id.ll_bottom).getLayoutParams();
                                    // Only a bar collapsed to height 0 is restored to
                                    // WRAP_CONTENT. A bar with any other height is left as it is.
                                    if(p.height == 0){
                                        p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                        findViewById(R.id.ll_bottom).setLayoutParams(p);
                                    }

                                }
                            }
                        }
                    }
        });
    }
    private void initData() {
        // Only in manage mode is the maintenance-cycle service started; otherwise this method does
        // nothing.
        if (ScoGlobal.isManageModel) {
            // 启动获取维护周期的服务
            Intent service = new Intent(this, GetMaintenanceCycleService.class);
            startService(service);
        }

    }

    private void initView() {
        ((TextView) findView(R.id.title)).setText("任务列表");
        findView(R.id.setting).setVisibility(View.VISIBLE);
        // Must run before initTabHost, because buildTagSpec and the tab-change listener read the
        // icons map.
        initIcons();
        initTabHost();
        BottomBarUtils.setBottomBarUtils(this, null,
                new BottomBarUtils.ButtonTextAndListener(getString(R.string.edit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The edit button sends the current tab's activity class name with optType
                        // "edit". onClickSetting sends the same event without an optType.
                        TabQueryEntity tabQueryEntity = new TabQueryEntity(
                                activityNames.get( tabHost.getCurrentTabTag()));
                        tabQueryEntity.setOptType("edit");
                        EventBus.getDefault().post(tabQueryEntity);

                    }
                }), null);
        middleBtn = (TextView) findView(R.id.btn_middle);
        // Hidden by default. The tab-change listener and the end of initTabHost show it only while
        // tab4 is current.
        middleBtn.setVisibility(View.GONE);
    }

    /**
     * 界面顶部编辑
     *
     * @param view
     */
    public void onClickSetting(View view) {
        Log.v(TAG,"====onClickSetting======"+tabHost.getCurrentTabTag());

        EventBus.getDefault().post(new TabQueryEntity(activityNames.get(tabHost.getCurrentTabTag())));
    }

    /**
     * tab1 and tab3 share one icon and tab2 and tab4 share another.
     */
    private void initIcons() {
        icons.put("tab1", Icon.icon_kaoqin);
        icons.put("tab2", Icon.icon_weihurizhi);
        icons.put("tab3", Icon.icon_kaoqin);
        icons.put("tab4", Icon.icon_weihurizhi);

        activityNames.put("tab1",SelectTaskActivity.class.getName());
        activityNames.put("tab2",FinishTaskAvtivty.class.getName());
        activityNames.put("tab3",CreateTaskSelectTypeActivity.class.getName());
        activityNames.put("tab4", AutoTaskRoleListActivity.class.getName());

    }

    /**
     * 初始化界面TabHost
     *
     */
    private void initTabHost() {
        // 当前用户信息
        List<String> roles = ScoGlobal.userData.getRoles();
        // 标识是否设置当前显示的的TAB界面
        boolean isSetCurrent = true;
        // Tabs are added in the order tab1, tab3, tab4, tab2, so a tag does not equal its
        // position. The tabs list records tags in the order they are added, so index i in tabs
        // matches child view i in the tab widget. isSetCurrent lets only the first tab added be
        // drawn as selected. Outside manage mode only tab1 and tab2 appear. In manage mode with
        // only the create role, only tab3 appears, drawn selected.
        if (!ScoGlobal.isManageModel || roles.contains(RoleEnum.APP_MANAGE_TASK_MANAGE.getKey())) {
            // 0.未完成任务
            tabs.add("tab1");
            tabHost.addTab(buildTagSpec("tab1", "未完成任务", icons.get("tab1"),
                    getOtherIntent(SelectTaskActivity.class.getName(), "tab1"), isSetCurrent));
            isSetCurrent = false;
        }
        if (ScoGlobal.isManageModel && roles.contains(RoleEnum.APP_MANAGE_TASK_CREATE.getKey())) {
            // 1.新建任务
            tabs.add("tab3");
            tabHost.addTab(buildTagSpec("tab3", "新建工单", icons.get("tab3"),
                    getOtherIntent(CreateTaskSelectTypeActivity.class.getName(), "tab3"), isSetCurrent));
            isSetCurrent = false;
        }
        if (ScoGlobal.isManageModel && roles.contains(RoleEnum.APP_MANAGE_TASK_AUTO_ROLE.getKey())) {
            // 2.自动任务
            tabs.add("tab4");
            tabHost.addTab(buildTagSpec("tab4", "自动任务", icons.get("tab4"),
                    getOtherIntent(AutoTaskRoleListActivity.class.getName(), "tab4"), isSetCurrent));
            isSetCurrent = false;

        }
        if (!ScoGlobal.isManageModel || roles.contains(RoleEnum.APP_MANAGE_TASK_MANAGE.getKey())) {
            // 3.已完成任务
            tabs.add("tab2");
            tabHost.addTab(buildTagSpec("tab2", "已完成任务", icons.get("tab2"),
                    getOtherIntent(FinishTaskAvtivty.class.getName(), "tab2"), isSetCurrent));
        }
        // On every switch the listener hides the keyboard and both screening panels. It shows the
        // setting button on every tab except tab3, where the child group's onResume is called
        // instead. It then repaints the buttons.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {

                ((InputMethodManager) TaskListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TaskListActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                findViewById(R.id.screeningInfomations).findViewById(R.id.screening_inf_relativeLayout).setVisibility(View.GONE);
                findViewById(R.id.pop_window_auto_plan_rule_info).findViewById(R.id.screening_relativeLayout).setVisibility(View.GONE);
                if (s.equals("tab3")) {
                    findView(R.id.setting).setVisibility(View.GONE);
                    ((MyTabActivityGroup) mLocalActivityManager.getActivity(s)).onResume();
                } else {
                    findView(R.id.setting).setVisibility(View.VISIBLE);
                }
                if(s.equals("tab4")){
                    middleBtn.setVisibility(View.VISIBLE);
                }else{
                    middleBtn.setVisibility(View.GONE);
                }
                // Paints every button as unselected first, then the current one as selected, so
                // exactly one tab is highlighted.
                for (int i = 0; i < tabs.size(); i++) {
                    Log.v(TAG,tabHost.getCurrentTabView() + "====tab======" + tabs.get(i));
                    updateTabButton(
                            tabHost.getTabWidget().getChildTabViewAt(i), icons.get(tabs.get(i)),
                            false);
                }
                updateTabButton(tabHost.getCurrentTabView(), icons.get(s), true);
            }
        });
        // The change listener does not fire for the initial tab, so that tab's toolbar state is
        // applied here.
        if (tabHost.getCurrentTabTag().equals("tab3")) {
            findView(R.id.setting).setVisibility(View.GONE);
        }
        if (tabHost.getCurrentTabTag().equals("tab4")) {
            middleBtn.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private TabSpec buildTagSpec(String tagName, String name, Icon icon, Intent content,
                                 boolean isSelected) {
        getLayoutInflater();
        // Each tab gets its own inflated indicator view. The tag is also put into the content
        // intent as "flag".
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab_host, null);
        initTabButton(name, view, icon, isSelected);
        return tabHost.newTabSpec(tagName).setIndicator(view)
                .setContent(content.putExtra("flag",tagName));
    }

    private void initTabButton(String name, View view, Icon icon, boolean isSelected) {

        updateTabButton(view, icon, isSelected);
        TextView title = (TextView) view.findViewById(R.id.name);
        title.setText(name);

    }

    @SuppressWarnings("deprecation")
    private void updateTabButton(View view, Icon icon, boolean isSelected) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.name);
        View bar = view.findViewById(R.id.bar);
        int imageColor = Color.BLACK;
        if (isSelected) {
            imageColor = getResources().getColor(R.color.common_button_color);
        }
        imageView.setBackgroundDrawable(new IconicsDrawable(this).icon(icon).color(imageColor).sizeDp(20));
        title.setTextColor(imageColor);
        bar.setBackgroundColor(Color.TRANSPARENT);
        if (isSelected) {
            bar.setBackgroundColor(imageColor);
        }

    }
    /**
     * 封装标签Activity的Intent.
     *
     * @param className
     * @return Intent
     */
    public Intent getOtherIntent(String className, String tabTag) {
        // Every tab starts MyTabActivityGroup, which receives the real activity under "className"
        // and the tab tag under TAB_INDEX_INTENT_KEY.
        Intent intent = new Intent(this, MyTabActivityGroup.class).putExtra(
                "className", className);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra(RequestConstant.TAB_INDEX_INTENT_KEY, tabTag);
        return intent;
    }

    /**
     * TAB界面返回事件
     *
     * @param view
     */
    public void onClickReturn(View view) {
        ((MyTabActivityGroup) mLocalActivityManager.getActivity(tabHost.getCurrentTabTag())).back();
    }

    /**
     * 实现返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open screening panel and consumes the key. Only when the panel is
        // not visible does default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && findView(R.id.screeningInfomations).getVisibility() == View.VISIBLE) {
            findView(R.id.screeningInfomations).setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 记录当前tag界面，以及显示方式
     * @param tabQueryEntity
     */
    public void onEventMainThread(TabQueryEntity tabQueryEntity){
        // Keeps only the latest activity name per tab flag; a later event for the same tab
        // overwrites the earlier one.
        currentTabActivity.put(tabQueryEntity.getTabFlag(),tabQueryEntity.getShowActivityName());
    }

    /**
     * 筛选界面选择tab界面跳转
     * @param tabSelectEntity
     */
    public void onEventMainThread(TabSelectEntity tabSelectEntity){
        // Only events addressed to this activity are handled. Only the display names "未完成任务" and
        // "自动任务" map to a tag (tab1 and tab4). Any other name leaves tabTag empty, so the current
        // tab stays unchanged.
        if(tabSelectEntity.getToActivity().equals(TaskListActivity.class.getName())){
            String selectName = tabSelectEntity.getSelectTabName();
            String tabTag ="";
            switch (selectName){
                case "未完成任务":
                    tabTag = "tab1";
                    break;
                case "自动任务":
                    tabTag = "tab4";
                    break;
                default:
                    break;
            }
            if(!StringUtils.isBlank(tabTag)) {
                tabHost.setCurrentTabByTag(tabTag);
            }
        }
    }


    @Override
    public void finish() {
        // Stops event delivery as soon as finishing starts, before onDestroy runs.
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also removes the subscription when the system destroys the activity without finish.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
