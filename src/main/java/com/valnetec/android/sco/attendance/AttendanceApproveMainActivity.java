/*
 * Hosts the attendance module as a tab screen, adding tabs only for roles the logged-in user
 * holds, with each tab's content running in a MyTabActivityGroup told which activity to show
 * through a className extra. Tab indicators are drawn from an icon map and restyled on every tab
 * change, and the settings button shows only for the attendance-view tab. EventBus links the
 * screen to its tabs: the settings click posts a TabQueryEntity naming the current tab's activity,
 * incoming TabQueryEntity posts record what each tab shows, and successful activity results are
 * rebroadcast as MsgBean. A layout listener watches content height to notice the soft keyboard
 * closing.
 */
package com.valnetec.android.sco.attendance;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  AttendanceApproveMainActivity extends BaseActivity {


    private static final String TAG = AttendanceApproveMainActivity.class.getName();
    private TabHost tabHost;
    private LocalActivityManager mLocalActivityManager;
    private List<String> tabs = new ArrayList<String>();
    private Map<String, CableMaterial.Icon> icons = new HashMap<>();
    /**
     * Tab tag to the class name of the activity that tab hosts; read by onClickSetting.
     */
    private Map<String, String> activityNames = new HashMap<>();

    /**
     * Tab flag to the activity name each tab reports it is showing, filled from TabQueryEntity
     * events.
     */
    private Map<String, String> currentTabActivity = new HashMap<>();

    /**
     * Measured bottom bar height, used so a height difference equal to the bar is not taken for a
     * closed keyboard.
     */
    int bottomToolHeight;
    /**
     * Starts at -1 so the first layout pass is always handled; later passes with an unchanged
     * difference are skipped.
     */
    int lastHeightDiff = -1;

    boolean isFirst = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_approve_main);
        EventBus.getDefault().register(this);
        tabHost = (TabHost) findView(R.id.tab_host);
        // singleMode false lets the manager keep several embedded activities alive at once, one
        // per tab.
        mLocalActivityManager = new LocalActivityManager(this,
                false);
        // The manager is moved to resumed before setup so the tab activities it starts are resumed
        // too.
        mLocalActivityManager.dispatchResume();
        tabHost.setup(mLocalActivityManager);
        initView();
        // Called after initView because the listener reads the ll_bottom view.
        setListenerToRootView();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 添加软键盘监听器
     */
    private void setListenerToRootView(){
        //获取当前Activity的最外层容器
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Log.v(TAG,"getRootView:"+activityRootView.getRootView().getHeight());
        Log.v(TAG,"getHeight:"+activityRootView.getHeight());

        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变,此处获取的键盘的状态只可能是隐藏或者显示,不能获取具体的高度
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(isFirst){
                    bottomToolHeight = findViewById(R.id.ll_bottom).getMeasuredHeight();
                }
                //比较Activity根布局与当前布局的大小
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff != lastHeightDiff){
                    lastHeightDiff = heightDiff;
                    // An open keyboard shrinks the content and widens the difference; above 200
                    // pixels it counts as shown. With a 120 px bottom bar, a difference of 120 is
                    // skipped while 0 goes on to restore the bar.
                    if (heightDiff> 200){
                        Log.v(TAG, "softkeyboard visible" +heightDiff);
                    }else if (heightDiff <= 200 && heightDiff != bottomToolHeight){
                        Log.v("ExecuteActivity", "softkeyboard gone" +heightDiff);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ll_bottom).getLayoutParams();

                        // Only a bar collapsed to height 0 is restored to WRAP_CONTENT; any other
                        // height is left as is.
                        if(layoutParams.height==0){
                            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            findViewById(R.id.ll_bottom).setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        ((TextView)findView(R.id.title)).setText("考勤管理");
        // Icons must be filled before initTabHost, which reads them when building indicators.
        initIcons();
        initTabHost();
        BottomBarUtils.setBottomBarUtils(this,null,null,null);
    }

    /**
     * tab3 and tab4 reuse the icons of tab1 and tab2.
     */
    private void initIcons() {
        icons.put("tab1",CableMaterial.Icon.icon_kaoqin);
        icons.put("tab2",CableMaterial.Icon.icon_weihurizhi);
        icons.put("tab3",CableMaterial.Icon.icon_kaoqin);
        icons.put("tab4",CableMaterial.Icon.icon_weihurizhi);
    }

    private void initTabHost() {
        // Local flag, separate from the field of the same name: marks only the first tab actually
        // added as selected so its indicator starts highlighted.
        boolean isFirst = true;
        List<String> roles = ScoGlobal.userData.getRoles();
        activityNames.put("tab1", AttendanceRegisterActivity.class.getName());
        activityNames.put("tab2", QueryAttendanceActivity.class.getName());
        activityNames.put("tab3", AttendanceApproveListActivity.class.getName());
        activityNames.put("tab4", AttendanceApproveListActivity.class.getName());
        // Each tab depends on one role key. The approval role adds both tab3 and tab4, and tab4 is
        // never selected first because isFirst is already false by then.
        if (roles.contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey())) {
            // tabs records tags in the order added, matching the tab widget's child order; the
            // change listener relies on this to pair each index with its icon.
            tabs.add("tab1");
            tabHost.addTab(buildTagSpec("tab1", "考勤登记", icons.get("tab1"),
                    getOtherIntent(AttendanceRegisterActivity.class.getName(),"tab1"), isFirst));
            isFirst = false;
        }
        if (roles.contains(RoleEnum.APP_MANAGE_ATTENDANCEVIEW.getKey())) {
            tabs.add("tab2");
            tabHost.addTab(buildTagSpec("tab2", "考勤查看", icons.get("tab2"),
                    getOtherIntent(QueryAttendanceActivity.class.getName(),"tab2"), isFirst));
            isFirst = false;
        }
        if (roles.contains(RoleEnum.APP_MANAGE_LEAVE_APPROVE.getKey())) {
            tabs.add("tab3");
            tabHost.addTab(buildTagSpec("tab3", "待审批列表", icons.get("tab3"),
                    getApproveIntent(0,"tab3"), isFirst));
            isFirst = false;
            tabs.add("tab4");
            tabHost.addTab(buildTagSpec("tab4", "已审批列表", icons.get("tab4"),
                    getApproveIntent(1,"tab4"), isFirst));
        }
        // Every indicator is reset to unselected and then the current one is highlighted, so
        // exactly one stays coloured.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if(s.equals("tab2")){
                    findView(R.id.setting).setVisibility(View.VISIBLE);
                }else{
                    findView(R.id.setting).setVisibility(View.GONE);
                }
                for (int i = 0; i < tabs.size(); i++) {
                    updateTabButton(tabHost.getTabWidget().getChildTabViewAt(i), icons.get(tabs.get(i)), false);
                }
                updateTabButton(tabHost.getCurrentTabView(), icons.get(s), true);
            }
        });

        // The change listener was attached after the first tab became current and does not fire
        // for it, so a starting tab2 shows the settings button here.
        if(tabHost.getCurrentTabTag().equals("tab2")){
            findView(R.id.setting).setVisibility(View.VISIBLE);
        }
    }

    public void onClickReturn(View v){
        // Each tab's content runs inside a MyTabActivityGroup, which the TabHost started in the
        // activity manager under the tab's tag.
        MyTabActivityGroup parentActivity = (MyTabActivityGroup) mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
        parentActivity.back();
    }

    private TabHost.TabSpec buildTagSpec(String tagName, String name, CableMaterial.Icon icon, Intent content, boolean isSelected){
        LayoutInflater inflater = getLayoutInflater();
        View indicator = LayoutInflater.from(this).inflate(R.layout.item_tab_host, null);
        initTabButton(name, indicator, icon, isSelected);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagName).setIndicator(indicator)
                .setContent(content.putExtra("flag", tagName));
        return tabSpec;
    }

    private void initTabButton(String name, View indicator, CableMaterial.Icon icon, boolean isSelected){
        updateTabButton(indicator, icon, isSelected);
        TextView title = (TextView) indicator.findViewById(R.id.name);
        title.setText(name);
    }

    /**
     * Selected indicators use the common button colour for icon, text and underline bar;
     * unselected ones are black with a transparent bar. Icons are drawn at 20dp.
     */
    private void updateTabButton(View indicator, CableMaterial.Icon icon, boolean isSelected){
        ImageView imageView = (ImageView)indicator.findViewById(R.id.image);
        TextView title = (TextView) indicator.findViewById(R.id.name);
        View bar = indicator.findViewById(R.id.bar);

        int color = Color.BLACK;
        if(isSelected){
            color = getResources().getColor(R.color.common_button_color);
        }
        imageView.setBackgroundDrawable(new IconicsDrawable(this).icon(icon).color(color).sizeDp(20));
        title.setTextColor(color);
        bar.setBackgroundColor(Color.TRANSPARENT);
        if(isSelected){
            bar.setBackgroundColor(color);
        }
    }

    public Intent getApproveIntent(int type,String tabTag){
        // The group opens the list activity with the approval state in TYPE_INTENT_KEY and the tab
        // tag in TAB_INDEX_INTENT_KEY.
        Intent intent = new Intent(this,MyTabActivityGroup.class).putExtra("className", AttendanceApproveListActivity.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt(RequestConstant.TYPE_INTENT_KEY,type);
        intent.putExtras(bundle);
        intent.putExtra(RequestConstant.TAB_INDEX_INTENT_KEY,tabTag);
        return intent;
    }

    public Intent getOtherIntent(String activityName,String tabTag){
        // Same as getApproveIntent but with an empty bundle, so no approval state is passed.
        Intent intent = new Intent(this,MyTabActivityGroup.class).putExtra("className", activityName);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra(RequestConstant.TAB_INDEX_INTENT_KEY,tabTag);
        return intent;
    }

    public void onClickSetting(View v){

        // Posts the class name mapped to the current tab so subscribers can act on the settings
        // click.
        EventBus.getDefault().post(new TabQueryEntity(activityNames.get(tabHost.getCurrentTabTag())));


    }
    // 监听返回键事件
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back first closes the screening panel if it is open, consuming the key; otherwise
            // default back handling runs.
            if(findView(R.id.screening_inf_relativeLayout).getVisibility()== View.VISIBLE) {
                findView(R.id.screening_inf_relativeLayout).setVisibility(View.GONE);
                return true;
            }


        }
        return super.onKeyDown(keyCode,event);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);//必须执行反注册 否则报错
        super.onDestroy();
    }

    public void onEventMainThread(TabQueryEntity tabQueryEntity){
        // Recorded for every event, including ones naming other screens, before the check below.
        currentTabActivity.put(tabQueryEntity.getTabFlag(),tabQueryEntity.getShowActivityName());
        // Only events naming this activity change the settings button: shown for the query screen,
        // hidden for the calendar screen, untouched otherwise.
        if (tabQueryEntity.getActivityName().equals(AttendanceApproveMainActivity.class.getName())){
            if(tabQueryEntity.getShowActivityName().equals(QueryAttendanceActivity.class.getName())){
                findView(R.id.setting).setVisibility(View.VISIBLE);
            }
            if(tabQueryEntity.getShowActivityName().equals(CalendarsActivitys.class.getName())){
                findView(R.id.setting).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are forwarded, as a MsgBean tagged "leaveCode" carrying the
        // request and result codes as strings plus the data intent.
        if (resultCode ==RESULT_OK){
            EventBus.getDefault().post(new MsgBean("leaveCode",requestCode+"",resultCode+"",data));
        }
    }
}
