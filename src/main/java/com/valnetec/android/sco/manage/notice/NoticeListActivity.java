/*
 * Shows the notice management screen as a bottom tab bar whose tabs each host a
 * MyTabActivityGroup, which is told by an Intent extra which notice activity to show. onCreate
 * wires the TabHost to a LocalActivityManager, then initView fills the icon and activity-name maps
 * before the tabs are built, because the tab builders read those maps. Header and bottom-bar
 * buttons do not act on the tab pages directly: they post TabQueryEntity events through EventBus,
 * naming the current tab's activity class. Tab changes recolour every tab button and toggle the
 * setting and middle buttons.
 */
package com.valnetec.android.sco.manage.notice;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.attendance.CalendarsActivitys;
import com.valnetec.android.sco.attendance.QueryAttendanceActivity;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.TabQueryEntity;
import com.valnetec.android.sco.notice.AnnouncementActivity;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告列表活动
 */
public class NoticeListActivity extends BaseActivity {

	/**
	 * Tags in the order their tabs were added; onTabChanged uses position i here as the index of
	 * the i-th child in the TabWidget, so the two must stay in step.
	 */
	private List<String> tabs = new ArrayList<>();
	private TabHost tabHost;
	/**
	 * Tab tag to icon, read both when building a tab and on every recolour.
	 */
	private Map<String, CableMaterial.Icon> icons = new HashMap<>();
	/**
	 * Tab tag to the class name of the activity shown in that tab, used to address posted
	 * TabQueryEntity events.
	 */
	private Map<String, String> activityNames = new HashMap<>();
	private String TAG = "NoticeListActivity";
	private TextView middleBtn;// 将拿到中间部位的文字或按钮

	/**
	 * 保存当前TabHOST显示的页面的ACTIVITY的名字
	 */
	private Map<String, String> currentTabActivity = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_attendance_approve_main);
		tabHost = findView(R.id.tab_host);
		// Intent-based tab content needs a LocalActivityManager passed to setup before any addTab
		// call; dispatchResume lets the hosted activities be resumed.
		LocalActivityManager mLocalActivityManager = new LocalActivityManager(
				this, false);
		mLocalActivityManager.dispatchResume();
		tabHost.setup(mLocalActivityManager);
		initView();
	}

	private void initView() {
		((TextView) findView(R.id.title)).setText("公告管理");
		findView(R.id.setting).setVisibility(View.VISIBLE);
		initIcons();
		initTabHost();

		BottomBarUtils.setBottomBarUtils(this, null,
				new BottomBarUtils.ButtonTextAndListener(getString(R.string.edit), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses the current tab's tag to look up its activity name; the "edits"
						// type marks this as the edit action rather than the plain query sent by
						// onClickSetting.
						TabQueryEntity tabQueryEntity = new TabQueryEntity(activityNames.get(tabHost.getCurrentTabTag()));
						tabQueryEntity.setOptType("edits");
						EventBus.getDefault().post(tabQueryEntity);
					}
				}), null);

		// The middle button starts hidden; onTabChanged shows it only on tab3.
		middleBtn = (TextView) findView(R.id.btn_middle);
		middleBtn.setVisibility(View.GONE);
	}

	/**
	 * Called from the setting button and posts a query event for the activity of the current tab.
	 */
	public void onClickSetting(View view) {
		Log.v(TAG,
				"====onClickSetting======" + tabHost.getCurrentTabTag() + "");
		EventBus.getDefault().post(
				new TabQueryEntity(activityNames.get(tabHost
						.getCurrentTabTag())));
	}

	/**
	 * Must run before initTabHost, which reads both maps for each tab.
	 */
	private void initIcons() {
		icons.put("tab1", CableMaterial.Icon.icon_kaoqin);

		icons.put("tab2", CableMaterial.Icon.icon_weihurizhi);
		icons.put("tab3", CableMaterial.Icon.icon_weihurizhi);

		activityNames.put("tab1", AnnouncementActivity.class.getName());

		activityNames.put("tab2", ReleaseNoticeActivity.class.getName());

		activityNames.put("tab3", AlreadyNoticeActivity.class.getName());
	}

	// 初始化底部TAB选项卡
	private void initTabHost() {
		// Only the first tab that is added is drawn as selected; each later one is built
		// unselected.
		boolean selected = true;
		// All three tabs depend on the same role key, so a user without it gets no tabs and an
		// empty tabs list.
		List<String> roles = ScoGlobal.userData.getRoles();
		if (roles.contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey())) {
			tabs.add("tab1");

			tabHost.addTab(buildTagSpec(
					"tab1",
					"接收的公告",
					icons.get("tab1"),
					getOtherIntent(AnnouncementActivity.class.getName(), "tab1"),
					selected));
			selected = false;
		}
		if (roles.contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey())) {
			tabs.add("tab2");
			tabHost.addTab(buildTagSpec(
					"tab2",
					"发布公告",
					icons.get("tab2"),
					getOtherIntent(ReleaseNoticeActivity.class.getName(), "tab2"),
					selected));
			selected = false;
		}

		if (roles.contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey())) {
			tabs.add("tab3");
			tabHost.addTab(buildTagSpec(
					"tab3",
					"已发布公告",
					icons.get("tab3"),
					getOtherIntent(AlreadyNoticeActivity.class.getName(), "tab3"),
					selected));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 底部选项卡切换后. 图标和文字跟着切换颜色
				if (tabId.equals("tab2")){
					findView(R.id.setting).setVisibility(View.GONE);
				}else {
					findView(R.id.setting).setVisibility(View.VISIBLE);
				}
				if (tabId.equals("tab3")) {
					middleBtn.setVisibility(View.VISIBLE);
				} else {
					middleBtn.setVisibility(View.GONE);
				}
				// Resets every tab to the unselected look, then the current tab is repainted as
				// selected, so exactly one tab ends up highlighted.
				for (int i = 0; i < tabs.size(); i++) {
					Log.v(TAG, tabHost.getCurrentTabView() + "====tab======"
							+ tabs.get(i));
					updateTabButton(tabHost.getTabWidget().getChildTabViewAt(i),
							icons.get(tabs.get(i)), false);
				}
				updateTabButton(tabHost.getCurrentTabView(), icons.get(tabId),
						true);
			}
		});
		if ("tab3".equals(tabHost.getCurrentTabTag())) {
			middleBtn.setVisibility(View.VISIBLE);
		}
	}

	// 创建某一个选项卡
	private TabHost.TabSpec buildTagSpec(String tagName, String name,
			CableMaterial.Icon icon, Intent content, boolean isSelected) {
		View view = getLayoutInflater().from(this)
				.inflate(R.layout.item_tab_host, null);
		initTabButton(name, view, icon, isSelected);
		// The tag is also put into the content Intent as the "flag" extra, so the hosted page can
		// tell which tab it belongs to.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagName)
				.setIndicator(view)
				.setContent(content.putExtra("flag", tagName));
		return tabSpec;
	}

	// 初始化某一个选项卡的样式
	private void initTabButton(String name, View view, CableMaterial.Icon icon,
			boolean isSelected) {
		updateTabButton(view, icon, isSelected);
		TextView title = (TextView) view.findViewById(R.id.name);
		title.setText(name);
	}

	/**
	 * Selected tabs use common_button_color for the icon, text and underline bar; unselected tabs
	 * use a black icon and text with a transparent bar.
	 */
	private void updateTabButton(View view, CableMaterial.Icon icon, boolean isSelected) {
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView title = (TextView) view.findViewById(R.id.name);
		View bar = view.findViewById(R.id.bar);
		int imageColor = Color.BLACK;
		if (isSelected) {
			imageColor = getResources().getColor(R.color.common_button_color);
		}
		// The icon is drawn as a 20dp IconicsDrawable in the chosen colour and set as the
		// ImageView background.
		imageView.setBackgroundDrawable(new IconicsDrawable(this).icon(icon)
				.color(imageColor).sizeDp(20));
		title.setTextColor(imageColor);
		bar.setBackgroundColor(Color.TRANSPARENT);
		if (isSelected) {
			bar.setBackgroundColor(imageColor);
		}
	}

	/**
	 * Every tab loads MyTabActivityGroup, which receives the real activity through the "className"
	 * extra and the tab tag through the TAB_INDEX_INTENT_KEY extra.
	 */
	public Intent getOtherIntent(String className, String tabTag) {
		Intent intent = new Intent(this, MyTabActivityGroup.class).putExtra(
				"className", className);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.putExtra(RequestConstant.TAB_INDEX_INTENT_KEY, tabTag);
		return intent;
	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	public void onClickReturn(View view) {
		finish();
	}

	// 按返回键时,若筛选信息可见则将其隐藏.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the screening panel if it is showing and consumes the key; otherwise
		// normal key handling applies.
		boolean isHide = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& findView(R.id.screening_inf_relativeLayout).getVisibility() == View.VISIBLE) {
			findView(R.id.screening_inf_relativeLayout).setVisibility(View.GONE);
			isHide = true;
		} else {
			isHide = super.onKeyDown(keyCode, event);
		}
		return isHide;
	}

	/**
	 * 一级界面
	 * */
	public void onEventMainThread(TabQueryEntity tabQueryEntity) {
		/**
		 * 获取activity的名字键值对
		 */
		currentTabActivity.put(tabQueryEntity.getTabFlag(),
				tabQueryEntity.getShowActivityName());
		if (tabQueryEntity.getActivityName().equals(
				NoticeListActivity.class.getName())) {

			// For example, a QueryAttendanceActivity page shows the setting button and a
			// CalendarsActivitys page hides it.
			if (tabQueryEntity.getShowActivityName().equals(
					QueryAttendanceActivity.class.getName())) {
				findView(R.id.setting).setVisibility(View.VISIBLE);
			}

			// 考勤日历
			if (tabQueryEntity.getShowActivityName().equals(
					CalendarsActivitys.class.getName())) {
				findView(R.id.setting).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded, wrapped in a MsgBean tagged "noticeCode" with the
		// request and result codes as strings.
		if (resultCode == Activity.RESULT_OK) {
			EventBus.getDefault().post(
					new MsgBean("noticeCode", "" + requestCode, ""
							+ resultCode, data));
		}
	}

	@Override
	public void finish() {
		// Announces the close of this tab activity over EventBus before the normal finish.
		CloseActivityEntity closeActivityEntity = new CloseActivityEntity(
				CloseActivityEntity.TABACTIVITY);
		closeActivityEntity.setActivityName(NoticeListActivity.class.getName());
		EventBus.getDefault().post(closeActivityEntity);
		super.finish();
	}
}
