/*
 * Hosts the management home screen. On creation it restores the logged-in user into
 * ScoGlobal.userData, starts a set of background services and fills a GridLayout with one button
 * per feature the user's roles allow. getNamesAndResources filters parallel name, class and icon
 * arrays by role, loadButton turns the survivors into buttons tagged with ButtonEntity objects,
 * and a shared click listener delegates to each tag. Each resume logs in again on a background
 * thread to capture a JSESSIONID cookie into the static cookies field, and reloads the header
 * picture. EventBus events drive sign-in dialogs, heartbeat start-up, the sensor readout and
 * closing, and finish stops some services and unregisters.
 */
package com.valnetec.android.sco.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.MainUtils;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.attendance.AttendanceApproveMainActivity;
import com.valnetec.android.sco.attendance.AttendanceRegisterDialog;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.HaiLinDataEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.SignTime;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.equmanange.EquListActivity;
import com.valnetec.android.sco.manage.attendance.TodaySAttendanceActivity;
import com.valnetec.android.sco.manage.chart.MyTabHostActivity;
import com.valnetec.android.sco.manage.chart.StatisticalDataActivity;
import com.valnetec.android.sco.manage.notice.NoticeListActivity;
import com.valnetec.android.sco.manage.personmonite.MapActivity;
import com.valnetec.android.sco.managertask.TaskListActivity;
import com.valnetec.android.sco.resourcequery.ResourceQueryActivity;
import com.valnetec.android.sco.service.AttendanceService;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.GetHaiLinDataService;
import com.valnetec.android.sco.service.GetResourceTypeService;
import com.valnetec.android.sco.service.InitBehaviorConfigService;
import com.valnetec.android.sco.service.InitOrganizationServices;
import com.valnetec.android.sco.service.InitializeStaticService;
import com.valnetec.android.sco.service.LoginReportServices;
import com.valnetec.android.sco.service.PushRongService;
import com.valnetec.android.sco.service.ServiceUtils;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.specialmaintenancequery.QueryActivity;
import com.valnetec.android.sco.userinfosetting.UserInfoActivity;
import com.valnetec.android.sco.userinfosetting.UserInfoSettingActivity;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.icons.CableIconUtils;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.warning.WarningListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerNewDialog;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 这是主界面，后面功能均在次界面中为基础
 */
public class GridLayoutActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

   /**
    * Log tag for messages from this activity.
    */
   private final String TAG = GridLayoutActivity.class.getSimpleName();

   /**
    * Replaced with a new Handler in initHeader on every resume.
    */
   Handler handler;
   /**
    * Container for the feature buttons; loadButton clears and refills it, and its column count
    * sets each button's width.
    */
   GridLayout gridLayout;


   // 功能层 二级界面
   // 功能页面 一级界面
   private int level = 1;

   /**
    * Pixel width given to each grid button; set in onCreate before the first loadButton, since
    * getGridLayoutButton reads it.
    */
   float width;

   /**
    * Full Set-Cookie value starting with "JSESSIONID=" captured by ConnectionUrl; public and
    * static, so it is reachable without an instance. It stays null until a login response carries
    * one, and a later response without one leaves the old value in place.
    */
   public static String cookies = null;
   /**
    * Login endpoint last opened by ConnectionUrl, overwritten on each call.
    */
   URL url;


   /**
    * Order matters here: the user must be restored before the title, role checks and services read
    * ScoGlobal.userData, EventBus registration precedes the services so their events can reach
    * this instance, and width must exist before loadButton sizes buttons.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.grid_layout);
      // Sets the shared ScoGlobal.isManageModel flag; nothing in this class resets it, so it stays
      // true after this activity finishes.
      ScoGlobal.isManageModel = true;
      EventBus.getDefault().register(this);
      initUserData();
      startCommonService();


      gridLayout = (GridLayout) findViewById(R.id.grid_layout);
      initMainPageButton();
      TextView title = (TextView) findViewById(R.id.title);
      // A null user or blank short name leaves the layout's own title text; otherwise the short
      // name is shown after a "--" prefix.
      if (ScoGlobal.userData != null && StringUtils.isNotBlank(ScoGlobal.userData.getAppShortName())) {
         title.setText("--" + ScoGlobal.userData.getAppShortName());
      }

      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      // Both operands are ints, so the division truncates before the float store: 1080 pixels over
      // 4 columns gives 270, and 1000 pixels over 3 columns gives 333 rather than 333.33.
      width = displayMetrics.widthPixels / gridLayout.getColumnCount();

      loadButton();
      loadSignView();
      reportLoginLocation();
   }

   /**
    * 上报用户登陆位置
    */
   private void reportLoginLocation() {
      // Users without the APP_MANAGE_ATTENDANCE role get the IS_STOP_GDLOCATION extra on the
      // report intent; users with it get no extra. GDLocationService is started in both cases,
      // before the report service.
      Intent serviceIntent = new Intent(this, LoginReportServices.class);
      if (!ScoGlobal.userData.getRoles().contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey())) { // 没有外勤打卡权限
         serviceIntent.putExtra(RequestConstant.IS_STOP_GDLOCATION_INTENT_KEY, true);
      }
      startService(new Intent(this, GDLocationService.class));
      startService(serviceIntent);
   }

   private void loadSignView() {
      // Only users holding APP_MANAGE_ATTENDANCE, and only when ScoGlobal.isNoLogin is false, get
      // the attendance service; stopping it first makes the start below create it afresh even if
      // it was already running.
      if (ScoGlobal.userData.getRoles().contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey()) && !ScoGlobal.isNoLogin) {
         stopService(new Intent(this, AttendanceService.class));
         startService(new Intent(this, AttendanceService.class));
      }
   }

   /**
    * 实现cookie的请求
    */
   public void ConnectionUrl() {
      // Blocking network call, which is why onResume runs it on a background thread. With no user
      // loaded there are no credentials to send, so it returns before any request.
      if (ScoGlobal.userData == null)
         return;
      Log.v("GridLayoutActivity", "======userName:" + ScoGlobal.userData.getUserName());

      HttpURLConnection httpURLConnections = null;
      try {
         String Url = ApiService.base;
         // String.replace swaps every occurrence of "comm" in the base address, so a base path
         // ending in "/app/comm" becomes "/app/login".
         Url =Url.replace("comm", "login");
         Log.v("GridLayoutActivity", "==========login:"+Url);
         url = new URL(Url);
         httpURLConnections = (HttpURLConnection) url.openConnection();
         httpURLConnections.setRequestMethod("POST");
         // With redirects not followed, the headers read below belong to the login response itself
         // rather than to a page it redirects to.
         httpURLConnections.setInstanceFollowRedirects(false);
         httpURLConnections.setDoInput(true);
         httpURLConnections.setDoOutput(true);

         // The body is form-encoded with each value URL-encoded in UTF-8, so a user name "a b&c"
         // is sent as "a+b%26c"; String.valueOf turns a null name or password into the text
         // "null".
         OutputStreamWriter out = new OutputStreamWriter(httpURLConnections.getOutputStream(), "UTF-8");
         try {
            out.write("username=" + URLEncoder.encode(String.valueOf(ScoGlobal.userData.getUserName()), "UTF-8")
                  + "&" + "password=" + URLEncoder.encode(String.valueOf(ScoGlobal.userData.getPassword()), "UTF-8"));
            out.flush();
         } finally {
            out.close();
         }

         // Reading the header fields waits for the response. Only the first Set-Cookie entry
         // starting with "JSESSIONID=" is kept, stored whole including any attributes after the
         // id.
         List<String> cookie = httpURLConnections.getHeaderFields().get("Set-Cookie");
         if (cookie != null) {
            for (String n : cookie) {
               if (n.startsWith("JSESSIONID=")) {
                  cookies = n;
                  Log.v("GridLayoutActivity", "==========cookies received");
                  break;
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         Log.v("GridLayoutActivity", "==========IOException:"+e.toString());

      } finally {
         // Runs on success and failure alike, releasing the connection.
         if (httpURLConnections != null) {
            httpURLConnections.disconnect();
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Pushes the common button colour into the date-time picker's static setting on every
      // resume, so pickers opened afterwards use it.
      DateTimePickerNewDialog.setStaticColor(getResources().getColor(R.color.common_button_color));

      // Android rejects network I/O on the main thread, so the login runs through AsyncTask's
      // shared serial executor; initHeader below does not wait for it.
      AsyncTask.execute(new Runnable() {
         @Override
         public void run() {
            ConnectionUrl();
         }
      });

      initHeader();
   }

   /**
    * Wires the three bottom-bar buttons to this activity's onClick and puts a white size-32 icon
    * above each label. setCompoundDrawables draws with bounds already set on the drawable, unlike
    * the intrinsic-bounds call used for grid buttons.
    */
   private void initMainPageButton() {
      Button mainPage = (Button) findViewById(R.id.btn_main_page);
      Button comm = (Button) findViewById(R.id.btn_comm);
      Button setting = (Button) findViewById(R.id.btn_setting);
      mainPage.setOnClickListener(this);
      comm.setOnClickListener(this);
      setting.setOnClickListener(this);

      mainPage.setTextColor(Color.WHITE);
      comm.setTextColor(Color.WHITE);
      setting.setTextColor(Color.WHITE);

      mainPage.setCompoundDrawables(null, CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_jiaoliu, R.color.white, 32), null, null);
      comm.setCompoundDrawables(null, CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_renyuanjiankong, R.color.white, 32), null, null);
      setting.setCompoundDrawables(null, CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_shezhi, R.color.white, 32), null, null);

      // The equipment "more" row opens EquListActivity directly instead of going through onClick.
      findViewById(R.id.rl_equ_more).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            startActivity(new Intent(GridLayoutActivity.this, EquListActivity.class));
         }
      });
   }

   /**
    * Called from onResume, so a header picture changed on another screen shows on return;
    * initUserData reloads from preferences only if the global was cleared.
    */
   private void initHeader() {
      handler = new Handler();

      SimpleDraweeView headerView = (SimpleDraweeView) findViewById(R.id.header);
      headerView.setOnClickListener(this);
      initUserData();
      // LocalFileDao maps the user's head annex id to a URI that the SimpleDraweeView loads.
      headerView.setImageURI(LocalFileDao.getUriById(this, ScoGlobal.userData.getHeadAnnex()));
   }

   @Override
   protected void onDestroy() {
      // Covers destruction that does not pass through finish, such as the system reclaiming the
      // activity.
      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   @Override
   public void finish() {
      EventBus.getDefault().unregister(this);
      // Of the services started in startCommonService, only this one and GetHaiLinDataService are
      // stopped here; location updates keep running while ServiceUtils.HeartBeatRun is set, so an
      // active heartbeat keeps its location source.
      stopService(new Intent(this, SubmitLocalDataService.class));
      if (!ServiceUtils.HeartBeatRun){
         stopService(new Intent(this, GDLocationService.class));
      }
      stopService(new Intent(this, GetHaiLinDataService.class));
      super.finish();
   }

   @Override
   public void onBackPressed() {
      // Level 2 drops back to level 1 and rebuilds the grid, while level 1 closes the activity.
      // loadButton does not read level, so the rebuilt grid has the same entries.
      if (level == 2) {
         level = 1;
         loadButton();
      } else {
         finish();
      }
   }

   /**
    * 加载界面所需的按钮
    */

   private void loadButton() {
      // Clearing first means repeated calls from onCreate, back handling and jumpNextLevel rebuild
      // the grid rather than append to it.
      gridLayout.removeAllViews();

      NamesAndResources namesAndResources = getNamesAndResources();

      String[] names = namesAndResources.names.toArray(new String[namesAndResources.names.size()]);
      Class<?>[] intentClass = namesAndResources.classes.toArray(new Class[namesAndResources.classes.size()]);
      List<IconicsDrawable> iconicsDrawables = namesAndResources.iconResources;

      // Names and icons pair up by index, so a count mismatch stops with IllegalStateException
      // rather than showing wrong icons; classes are not checked here.
      if (names.length != iconicsDrawables.size()) {
         throw new IllegalStateException("名称与资源图标数目不相同");
      }

      for (int i = 0, length = names.length; i < length; i++) {
         ButtonEntity buttonEntity;
         // The hidden-query and report-query entries have null classes in the table, so both open
         // QueryActivity and are told apart by the resource-type extra: the BEH_HIDDEN_TROUBLE
         // code for hidden query, the BEH_ALARM code for report query.
         if (getResources().getString(R.string.manage_main_hidden_query).equals(names[i])
               || getResources().getString(R.string.manage_main_report_query).equals(names[i])) { // 隐患查询
            buttonEntity = new ButtonEntity(this, QueryActivity.class);
            if (getResources().getString(R.string.manage_main_hidden_query).equals(names[i])) {
               buttonEntity.mIntent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY, ActionEnum.BEH_HIDDEN_TROUBLE.getCode());
            } else {
               buttonEntity.mIntent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY, ActionEnum.BEH_ALARM.getCode());
            }

         } else if (getResources().getString(R.string.manage_main_appraise).equals(names[i])) { // 绩效考核
            // The appraise entry has neither context nor intent; its overridden onClick only shows
            // the R.string.codding toast.
            buttonEntity = new ButtonEntity(null, null) {
               @Override
               public void onClick() {
                  Toast.makeText(GridLayoutActivity.this, getString(R.string.codding), Toast.LENGTH_SHORT).show();
               }
            };
         } else {
            // Every other entry opens the class at the same index, which getNamesAndResources
            // keeps aligned with names.
            buttonEntity = new ButtonEntity(this, intentClass[i]);
         }

         buttonEntity.name = names[i];
         buttonEntity.drawableTop = iconicsDrawables.get(i);
         // Each button gets its own fresh LayoutParams from getGridLayoutParams.
         gridLayout.addView(getGridLayoutButton(buttonEntity), getGridLayoutParams());
      }
      gridLayout.requestLayout();
   }

   /**
    * Sets level 2 so that back returns to level 1 instead of closing, then rebuilds with the same
    * loadButton.
    */
   private void jumpNextLevel() {
      level = 2;
      loadButton();
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent();
      // Handles the bottom-bar buttons and the header picture; any other id leaves the intent
      // without a component, so the check below starts nothing.
      switch (v.getId()) {
         case R.id.btn_comm:
            intent.setClass(this, CloudInitActivity.class);
            break;
         case R.id.btn_setting:
            intent.setClass(this, UserInfoSettingActivity.class);
            break;
         case R.id.btn_main_page:
            intent.setClass(this, TodaySAttendanceActivity.class);
            break;
         case R.id.header:
            intent.setClass(GridLayoutActivity.this, UserInfoActivity.class);
            break;
      }
      if (intent.getComponent() != null) {
         Log.v(TAG, "goto next page");
         startActivity(intent);
      }
   }


   /**
    * Three parallel lists that grow together in getNamesAndResources, holding one visible button
    * per shared index.
    */
   private class NamesAndResources {

      List<String> names = new ArrayList<>();

      List<Class<?>> classes = new ArrayList<>();

      List<IconicsDrawable> iconResources = new ArrayList<>();
   }

   /**
    * Walks twelve-entry parallel arrays by index and keeps an entry when the user holds its role.
    * Attendance, task management, statistical data and statistics accept any of the roles listed
    * in their branches, and for them roleId at that index is not consulted. Every other entry
    * needs exactly roleId[i]. Example: a user holding only APP_MANAGE_ANNOUNCEMENT and
    * APP_MANAGE_LEAVE_APPROVE gets two buttons, the notice list and attendance approval.
    */
   private NamesAndResources getNamesAndResources() {
      NamesAndResources result = new NamesAndResources();

      RoleEnum[] roleId = {RoleEnum.APP_MANAGE_ANNOUNCEMENT, RoleEnum.APP_MANAGE_STATISTIC,
            RoleEnum.APP_MANAGE_RESOURCEQUERY, RoleEnum.APP_MANAGE_PERSONMONITOR,
            RoleEnum.APP_MANAGE_ATTENDANCEVIEW, RoleEnum.APP_MANAGE_APPRAISE,
            RoleEnum.APP_MANAGE_MINTENANCEHISTORY, RoleEnum.APP_MANAGE_HIDDENVIEW,
            RoleEnum.APP_MANAGE_ALARMVIEW, RoleEnum.APP_MANAGE_ATTENDANCE, RoleEnum.APP_MANAGE_STATISTIC_WORKLOADSTATISTICS,
            RoleEnum.APP_MANAGE_WARNING_QUERY};

      // Branch selection compares against these strings, so the four special branches rely on
      // their resource texts differing from every other name.
      String[] names = {getResources().getString(R.string.manage_main_all_notice), getString(R.string.manage_main_statsic),
            getResources().getString(R.string.manage_main_query_resource),
            getResources().getString(R.string.manage_main_person_monitor),
            getResources().getString(R.string.manage_main_attendance), getString(R.string.manage_main_appraise),
            getResources().getString(R.string.manage_main_maintenance_history),
            getResources().getString(R.string.manage_main_hidden_query),
            getResources().getString(R.string.manage_main_report_query),
            getString(R.string.manage_main_statsic_data), getString(R.string.manage_main_task_manage),
            "告警查询"};

      int[] iconIds = {R.drawable.icon_n_gonggao_tongzhi, R.drawable.icon_n_tongji_fenxi,
            R.drawable.icon_n_ziyuan_chaxun, R.drawable.icon_n_renyuan_jiankong,
            R.drawable.icon_n_kaoqin_chakan, R.drawable.icon_n_yuedu_kaohe,
            R.drawable.icon_n_yunwei_rizhi, R.drawable.icon_n_yinhuan_chakan,
            R.drawable.icon_n_baojing_chuli, R.drawable.icon_n_tongji_fenxi,
            R.drawable.icon_n_yunwei_rizhi, R.drawable.icon_n_yinhuan_chakan};

      // Built at size 36 and taken by the same index i as names, so its order must match this
      // array.
      List<IconicsDrawable> iconResources = initIconResources(36);

      // Null sits at the appraise, hidden-query and report-query slots, which loadButton routes
      // itself.
      Class<?>[] classes = {NoticeListActivity.class, MyTabHostActivity.class,
            ResourceQueryActivity.class, MapActivity.class, AttendanceApproveMainActivity.class,
            null, com.valnetec.android.sco.maintaintask.QueryActivity.class, null, null,
            StatisticalDataActivity.class, TaskListActivity.class, WarningListActivity.class};

      for (int i = 0; i < names.length; i++) {
         // Reloads the user only when the global is null; once it is loaded, these calls in the
         // loop change nothing.
         initUserData();
         if (names[i].equals(getResources().getString(R.string.manage_main_attendance))) {
            List<String> roles = ScoGlobal.userData.getRoles();
            if (roles.contains(RoleEnum.APP_MANAGE_ATTENDANCE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_ATTENDANCEVIEW.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_LEAVE_APPROVE.getKey())) {
               result.names.add(names[i]);
               result.classes.add(classes[i]);
               result.iconResources.add(iconResources.get(i));
            }
         } else if (names[i].equals(getResources().getString(R.string.manage_main_task_manage))) {
            List<String> roles = ScoGlobal.userData.getRoles();
            if (roles.contains(RoleEnum.APP_MANAGE_TASK_MANAGE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_TASK_CREATE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_TASK_AUTO_ROLE.getKey())) {
               result.names.add(names[i]);
               result.classes.add(classes[i]);
               result.iconResources.add(iconResources.get(i));
            }
         } else if (names[i].equals(getResources().getString(R.string.manage_main_statsic_data))) {
            List<String> roles = ScoGlobal.userData.getRoles();
            if (roles.contains(RoleEnum.APP_MANAGE_STATISTIC_WORKLOADSTATISTICS.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_WORKSCHEDULE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_FOREST_AREA.getKey())) {
               result.names.add(names[i]);
               result.classes.add(classes[i]);
               result.iconResources.add(iconResources.get(i));
            }
         } else if (names[i].equals(getResources().getString(R.string.manage_main_statsic))) {
            List<String> roles = ScoGlobal.userData.getRoles();
            if (roles.contains(RoleEnum.APP_MANAGE_STATISTIC_TERMINAL_ONLINE_DISTRIBUTION_BAR.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_TODAY_HIDDEN_BAR_BY_ORG_AND_TYPE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_HIDDEN_BAR_BY_ORG_AND_TYPE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_HIDDEN_PIE_BY_TYPE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_OLD_TREE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_TODAY_WORK_PROCESS.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_TODAY_WORK_PROCESS_BY_ORG.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_RESOURCE_STATIC.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_RESOURCE_STATIC_BY_ORG.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_TODAY_MAINTENANCE_MILEAGE.getKey())
                  || roles.contains(RoleEnum.APP_MANAGE_STATISTIC_TODAY_MAINTENANCE_MILEAGE_BY_ORG.getKey())) {
               result.names.add(names[i]);
               result.classes.add(classes[i]);
               result.iconResources.add(iconResources.get(i));
            }
         } else {
            // Default path: a single-role check against roleId at the same index.
            RoleEnum anEnum = roleId[i];
            final boolean contains = ScoGlobal.userData.getRoles().contains(anEnum.getKey());
            if (contains) {
               result.names.add(names[i]);
               result.classes.add(classes[i]);
               result.iconResources.add(iconResources.get(i));
            }
         }
      }
      return result;
   }

   /**
    * Returns twelve drawables in the order of the names in getNamesAndResources, all at the given
    * size. Some glyphs repeat: the tenth reuses the fifth in another colour, and the twelfth
    * repeats the first exactly.
    */
   private List<IconicsDrawable> initIconResources(int size) {
      List<IconicsDrawable> icons = new ArrayList<>();
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_gonggongtongzhi, R.color.icon_blue, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_tongjifenxi, R.color.icon_red, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_ziyuanchaxun, R.color.icon_yellow, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_renyuanjiankong, R.color.icon_yellow, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_kaoqin, R.color.icon_blue, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_kaohe, R.color.icon_red, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_yunweirizhi, R.color.icon_green, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_yinhuanchakan, R.color.icon_yellow, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_baojingchuli, R.color.icon_green, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_kaoqin, R.color.icon_red, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_tongjifenxi, R.color.icon_red, size));
      icons.add(CableIconUtils.getDrawable(this, CableMaterial.Icon.icon_gonggongtongzhi, R.color.icon_blue, size));
      return icons;
   }

   @NonNull
   private Button getGridLayoutButton(ButtonEntity buttonEntity) {
      // Inflated with a null parent, so the button's placement comes from the LayoutParams passed
      // to addView rather than from the XML root.
      Button resultButton = (Button) LayoutInflater.from(this).inflate(R.layout.grid_layout_button1, null);
      resultButton.setOnClickListener(buttonClickListener);

      resultButton.setText(buttonEntity.name);
      // The intrinsic-bounds variant sizes the top icon itself, so no bounds need setting on the
      // drawable.
      resultButton.setCompoundDrawablesWithIntrinsicBounds(null, buttonEntity.drawableTop, null, null);
      resultButton.setWidth((int) width);
      // buttonClickListener reads this ButtonEntity back when the button is clicked.
      resultButton.setTag(buttonEntity);
      return resultButton;
   }

   /**
    * Shared by all grid buttons. It casts the tag to ButtonEntity, so it only suits views built by
    * getGridLayoutButton.
    */
   private View.OnClickListener buttonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         Log.v(TAG, "onClick");
         ButtonEntity tag = (ButtonEntity) v.getTag();
         tag.onClick();
      }
   };

   /**
    * One grid button: its label, top icon, and the intent it launches through the stored context.
    */
   static class ButtonEntity {
      String name;
      Drawable drawableTop;
      Intent mIntent;
      Context mContent;

      /**
       * Clicks do nothing when no intent exists, which is the case when the entity was built with
       * a null class.
       */
      public void onClick() {
         if (mIntent != null) {
            mContent.startActivity(mIntent);
         }
      }

      /**
       * The intent is built from the context only for a non-null class, so a null context is
       * usable only together with a null class.
       */
      ButtonEntity(Context context, Class<?> activityClass) {
         mContent = context;
         if (activityClass != null) {
            mIntent = new Intent(mContent, activityClass);
         }
      }
   }

   @NonNull
   private GridLayout.LayoutParams getGridLayoutParams() {
      GridLayout.LayoutParams params = new GridLayout.LayoutParams();
      // Weight 1 on both specs with FILL gravity makes the cells share spare width and height
      // evenly; UNDEFINED lets GridLayout place each child in the next free cell in insertion
      // order.
      params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER, 1f);
      params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER, 1f);
      params.setGravity(Gravity.FILL);
      return params;
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(int position) {
      // Only logs; no page state is kept in this activity.
      Log.i(TAG, "onPageSelected");
   }

   @Override
   public void onPageScrollStateChanged(int state) {

   }

   /**
    * Pager over three images from drawables a, b and c, each decoded once in the constructor at a
    * reduced sample size and kept in memory as a ready ImageView.
    */
   class ImagePagerAdapter extends PagerAdapter {
      private int[] rawImageId = new int[]{R.drawable.a, R.drawable.b, R.drawable.c};
      private List<ImageView> imageViewList = new ArrayList<>();

      ImagePagerAdapter(Context context) {
         DisplayMetrics displayMetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         int width = displayMetrics.widthPixels;
         // The target height is 30 percent of the screen height, e.g. 576 px on a 1920 px tall
         // screen.
         int height = (int) (displayMetrics.heightPixels * 0.3);

         for (int i = 0, lenth = rawImageId.length; i < lenth; i++) {
            ImageView tmpImageView = new ImageView(context);
            Bitmap bitmap;


            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only measures: with inJustDecodeBounds set, no pixels are
            // allocated and only outWidth and outHeight are filled.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), rawImageId[i], options);
            // Integer ratios of image size to target size; the larger becomes inSampleSize only if
            // either exceeds 1. A 2000 by 1200 image for a 1080 by 576 target gives ratios 1 and
            // 2, so it decodes at half size; an image smaller than the target gives 0 and 0 and
            // stays at 1.
            int resultRadio = 1;
            int widthRadio = options.outWidth / width;
            int heightRadio = options.outHeight / height;
            if (widthRadio > 1 || heightRadio > 1) {
               resultRadio = Math.max(widthRadio, heightRadio);
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = resultRadio;
            bitmap = BitmapFactory.decodeResource(context.getResources(), rawImageId[i], options);

            tmpImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            tmpImageView.setImageBitmap(bitmap);
            imageViewList.add(tmpImageView);
         }

      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         // Pages are the prebuilt ImageViews, so position must stay below getCount; the view
         // itself is returned as the key that isViewFromObject matches.
         ImageView tmpImageView = imageViewList.get(position);
         container.addView(tmpImageView, new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         return tmpImageView;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         container.removeView(imageViewList.get(position));
      }

      @Override
      public int getCount() {
         return rawImageId.length;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         return view == object;
      }
   }

   /**
    * Lets other screens close this one by posting a CloseActivityEntity of the GRIDLAYOUTACTIVITY
    * type; other types are ignored.
    */
   public void onEventMainThread(CloseActivityEntity closeActivityEntity) {
      if (closeActivityEntity.getActivityType() == CloseActivityEntity.GRIDLAYOUTACTIVITY)
         finish();
   }

   /**
    * Every "c" is removed from the temperature text before the ℃ sign is added, so "25.3c" shows
    * as "25.3℃"; humidity gets a percent sign, and the device name comes from
    * EquListActivity.getEquTestName keyed by MAC.
    */
   public void onEventMainThread(HaiLinDataEntity haiLinDataEntity) {
      Log.i(TAG, "onEventMainThread--HaiLinDataEntity");
      ((TextView) findViewById(R.id.tv_equ_org_code)).setText(EquListActivity.getEquTestName(haiLinDataEntity.getMac()));
      ((TextView) findViewById(R.id.tv_wd)).setText(haiLinDataEntity.getDis_temp().replace("c", "") + "℃");
      ((TextView) findViewById(R.id.tv_sd)).setText(haiLinDataEntity.getDis_humi() + "%");
      ((TextView) findViewById(R.id.tv_pm)).setText(haiLinDataEntity.getDis_pm25in() + "");
   }

   public void onEventMainThread(NetResult result) {
      // Only sign-in-time responses are handled. A successful one starts heartbeat and location
      // when MainUtils.validateSign passes, or opens the sign-in dialog otherwise; a failed one
      // has its data parsed as JsonResponse, with a toast when errno is not "0".
      if (result.requestCode == MainUtils.REQUEST_ATTENDANCE_SIGNINTIME) {
         if (result.resultCode == Activity.RESULT_OK && result.requestCode == MainUtils.REQUEST_ATTENDANCE_SIGNINTIME) {
            if (MainUtils.validateSign(this)) {
               startService();
            } else {
               Intent intent = new Intent(this, AttendanceRegisterDialog.class);
               startActivity(intent);
            }
         } else {
            JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
            if (!jsonResponse.getErrno().equals("0")) {
               Toast.makeText(this, getResources().getString(R.string.get_resource_error),
                     Toast.LENGTH_LONG).show();
            }
         }
      }
   }

   /**
    * Makes onEventMainThread(SignTime) act only on the first SignTime event received by this
    * instance; later ones are ignored.
    */
   private boolean getSign = false;

   public void onEventMainThread(SignTime signTime) {
      if (!getSign) {
         getSign = true;
         // When a heartbeat is needed it starts only if ScoGlobal.isNotTest is set, and no dialog
         // opens either way; the sign dialog is considered only when no heartbeat is needed.
         if (MainUtils.isNeedStartHeartBeat(signTime)) {
            if (ScoGlobal.isNotTest) {
               startService();
            }
         } else if (MainUtils.isNeedSignDialog(signTime)) {
            Intent intent = new Intent(this, AttendanceRegisterDialog.class);
            startActivity(intent);
         }
      }
   }

   /**
    * Time of the last back press that showed the exit toast; starting at 0 means the first press
    * always shows it.
    */
   private long exitTime = 0;

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean result;
      // Back must be pressed twice within 2000 ms to finish: presses at t and t+1500 ms close the
      // activity, while presses at t and t+2500 ms only show the toast again. Returning true
      // consumes the key, so the superclass back handling is not reached from here.
      if ((keyCode == KeyEvent.KEYCODE_BACK)) {
         if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.exit_show,
                  Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
         } else {
            finish();
         }
         result = true;
      } else {
         result = super.onKeyDown(keyCode, event);
      }

      return result;
   }

   /**
    * Called from both sign-time paths: it starts the heartbeat through ServiceUtils, then the
    * location service. This no-argument overload is separate from the Context.startService(Intent)
    * calls used elsewhere.
    */
   private void startService() {
      //启动GDLocationService
      ServiceUtils.invokeHeartBeatDataService(this);
      startService(new Intent(this, GDLocationService.class));
   }

   /**
    * Restores the user from the "loginSetting" preferences only when the global is null: the
    * "userData" JSON goes through GsonUtil, then the separately stored "password" is applied,
    * defaulting to "error" when absent.
    */
   public void initUserData() {
      if (ScoGlobal.userData == null) {
         SharedPreferences sharedPreferences = getSharedPreferences("loginSetting", Context.MODE_PRIVATE);
         String userDataStr = sharedPreferences.getString("userData", "");
         ScoGlobal.userData = GsonUtil.fromJson(userDataStr, UserData.class);
         ScoGlobal.userData.setPassword(sharedPreferences.getString("password", "error"));
      }
   }


   /**
    * Sends two requests through separate ApiService instances, each with the user id and today's
    * date in FORMAT_YEAR_MONTH_DAY form; only the first carries the organization id.
    */
   public void httpPostTest() {
      Map<String, Object> cmd = new HashMap<>();
      cmd.put("userId", ScoGlobal.userData.getUserId());
      cmd.put("date", DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY));
      cmd.put("orgId", ScoGlobal.userData.getOrganizationId());
      NetCommand netCommand = new NetCommand(1402, "getWarningUser", GsonUtil.toJson(cmd));
      ApiService apiService = new ApiService();
      apiService.execute(netCommand);

      cmd = new HashMap<>();
      cmd.put("userId", ScoGlobal.userData.getUserId());
      cmd.put("date", DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY));
      netCommand = new NetCommand(1403, "getWarningDetail", GsonUtil.toJson(cmd));
      apiService = new ApiService();
      apiService.execute(netCommand);
   }

   /**
    * Started once from onCreate, before the grid is built; finish later stops only
    * SubmitLocalDataService and GetHaiLinDataService from this set.
    */
   private void startCommonService() {
      startService(new Intent(this, InitializeStaticService.class));
      startService(new Intent(this, PushRongService.class));
      startService(new Intent(this, GetHaiLinDataService.class));
      startService(new Intent(this, SubmitLocalDataService.class));
      startService(new Intent(this, InitBehaviorConfigService.class));
      startService(new Intent(this, GetResourceTypeService.class));
      startService(new Intent(this, InitOrganizationServices.class));
   }
}
