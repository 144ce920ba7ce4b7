/*
 * Robolectric tests that drive the field worker's map home screen through its jobs: the resources
 * shown around the worker, drawer and bottom-bar navigation, maintenance on reaching a resource,
 * alarm reports with a photo and a phone call, name search, route guidance, offline data and mode,
 * and push messages. Each test opens the home screen for a seeded worker at a position and answers
 * the offline-data prompt first. It then works the screens and checks what the test backend
 * stored, the toasts, the spoken text and the local tables. The alarm helpers must run in order:
 * startAlarm, then pickAlarm, then takePhoto.
 */
package com.valnetec.android.sco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.JsonObject;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;
import com.valnetec.android.sco.attendance.AttendanceRegisterActivity;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.OffLineAllResource;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.maintaintask.QueryActivity;
import com.valnetec.android.sco.map.NaviActivity;
import com.valnetec.android.sco.notice.AnnouncementActivity;
import com.valnetec.android.sco.userinfosetting.UserInfoSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** The field worker's map home and the field jobs run from it (J07, J09-J13, J17, J18). */
public class MainActivityTest extends FieldMapTestCase {

    /**
     * 余杭2号监测点 (p02), a resource of m2's work order 余杭监测点巡检 not yet maintained; its
     * patrol (b-pole) is set to run by itself.
     */
    private static final double P02_LAT = 30.2988;
    /**
     * Tests that use p02 start worker m2 0.0001° of latitude north of it, about 11 m, so the first
     * fix is already inside its maintenance range.
     */
    private static final double P02_LNG = 120.0412;

    // ---- J07 field map home ----------------------------------------------------------------------

    @Test
    public void mapHomeShowsTheResourcesAroundTheWorkerAndFollowsHim() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        // Declining the prompt keeps an offline download from running alongside the test; only the
        // download tests answer yes.
        answerOfflinePrompt(false);

        assertEquals("当前工单:无", taskLabel(home));
        assertTrue(texts(home.findViewById(R.id.tab_scroll_view)).containsAll(Arrays.asList("考勤", "巡检", "采集", "报警")));
        // Markers arrive asynchronously, so the test waits for the name before the exact-list
        // check below, which proves that only one resource is in range.
        waitFor("resources around the worker", () -> markerNames(home).contains("北山街古枫"));
        assertEquals(Arrays.asList("北山街古枫"), markerNames(home));
        Circle range = map(home).getCircles().get(0);
        // The range circle has a radius of 200, within 0.1, and is centred on the worker's first
        // fix.
        assertEquals(200, range.getRadius(), 0.1);
        assertEquals(HOME_LAT, range.getCenter().latitude, 1e-6);

        // He walks on to 宝石山: the map follows and shows what is there.
        locate(30.2631, 120.1478);
        // The camera target moves to the new fix, compared to within 1e-6 degrees.
        assertEquals(30.2631, map(home).getCameraPosition().target.latitude, 1e-6);
        waitFor("resources at 宝石山", () -> markerNames(home).contains("宝石山古樟"));
    }

    @Test
    public void drawerAndBottomBarOpenTheirScreens() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);

        // Each pair is a drawer label and the activity it must start; the label is the assertion
        // message, so a failure names the row.
        String[][] drawer = {{"消息中心", AnnouncementActivity.class.getName()}, {"考勤管理", AttendanceRegisterActivity.class.getName()},
                {"维护日志", QueryActivity.class.getName()}, {"设置", UserInfoSettingActivity.class.getName()}};
        for (String[] item : drawer) {
            clickListRow(home.getWindow().getDecorView(), item[0]);
            assertEquals(item[0], item[1], nextIntent(home).getComponent().getClassName());
        }
        click(home, R.id.btn_right);
        assertEquals(CloudInitActivity.class.getName(), nextIntent(home).getComponent().getClassName());
        // Screens opened from the map lead back to it with 主页.
        click(home, R.id.btn_left);
        // next(home) is the screen that btn_left started; its own btn_left must start MainActivity
        // again.
        Activity lines = next(home);
        click(lines, R.id.btn_left);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(lines).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- J09 automatic maintenance by proximity -----------------------------------------------------

    @Test
    public void autoMaintenanceIsSubmittedOnceWhenInRangeOfATaskResource() {
        MainActivity home = fieldHome("m2", P02_LAT + 0.0001, P02_LNG);
        answerOfflinePrompt(false);
        // Choosing the work order gives the app the task whose resources it checks against each
        // fix.
        chooseTask(home, "余杭监测点巡检");

        waitFor("the automatic record", () -> !autoRecords("p02").isEmpty());
        JsonObject record = autoRecords("p02").get(0);
        assertEquals("b-pole", record.get("behaviorId").getAsString());
        assertEquals("t5", record.get("taskId").getAsString());
        // The first step's inputType, 自动维护, marks the record as automatic; autoRecords selects
        // records on that text.
        assertEquals("自动维护", record.getAsJsonArray("steps").get(0).getAsJsonObject().get("inputType").getAsString());
        waitFor("the spoken confirmation", () -> spoken().contains("资源余杭2号监测点，已完成维护操作"));
        // A maintenanceType of "1" on the marker's Resource is how the map marks the resource as
        // done.
        waitFor("the marker shown as maintained",
                () -> "1".equals(((Resource) marker(home, "余杭2号监测点").getObject()).getMaintenanceType()));

        // Later fixes in range do not submit it again.
        locate(P02_LAT, P02_LNG + 0.0001);
        // The count is read straight after the new fix and must stay at one.
        assertEquals(1, autoRecords("p02").size());
    }

    @Test
    public void manualModeOnlyAnnouncesTheResourceInRange() {
        MainActivity home = fieldHome("m2", P02_LAT + 0.0001, P02_LNG);
        answerOfflinePrompt(false);
        // Tapping the 自动 tab switches to manual mode; the stop toast and the tab's new label 手动
        // confirm the switch.
        clickText(home.findViewById(R.id.tab_scroll_view), "自动");
        assertEquals(home.getString(R.string.auto_maintenance_stop), latestToast());
        assertTrue(texts(home.findViewById(R.id.tab_scroll_view)).contains("手动"));

        chooseTask(home, "余杭监测点巡检");
        waitFor("the announcement", () -> spoken().toString().contains("资源名称为余杭2号监测点的资源已在维护范围内"));
        // Letting pending work run before the empty check shows that no automatic record comes
        // later either.
        settle();
        assertTrue(autoRecords("p02").isEmpty());
    }

    /**
     * Selects stored records for one resource whose JSON text contains 自动维护 anywhere, so manual
     * records for the same resource are not counted; records without a resourceId are skipped.
     */
    private List<JsonObject> autoRecords(String resourceId) {
        return server.store().find("record", r -> r.has("resourceId") && resourceId.equals(r.get("resourceId").getAsString())
                && r.toString().contains("自动维护"));
    }

    // ---- J10 one-key quick report, J11 alarm phone call ---------------------------------------------

    @Test
    public void oneKeyAlarmWithPhotoIsSentAtOnce() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        List<String> keys = startAlarm(home);
        assertEquals(Arrays.asList("火灾报警", "虫灾报警", "滑坡报警", "其他报警"), keys);
        pickAlarm("火灾报警");
        takePhoto(home);
        // Lets the submission that follows the photo start before the test waits on the store.
        settle();

        waitFor("the alarm record", () -> !alarms("火灾报警").isEmpty());
        JsonObject record = alarms("火灾报警").get(0);
        assertEquals("b-alarm", record.get("behaviorId").getAsString());
        assertEquals("u-m1", record.get("userId").getAsString());
        // Step 1's first item holds the key of the uploaded photo; the next wait looks the file up
        // under that key.
        String photo = record.getAsJsonArray("steps").get(1).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().get("value").getAsString();
        waitFor("the photo upload", () -> server.store().file(photo) != null);
        waitFor("the confirmation", () -> home.getString(R.string.submit_data_finish).equals(latestToast()));
    }

    @Test
    public void alarmCallDialsTheChosenContact() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        startAlarm(home);
        pickAlarm("虫灾报警");
        takePhoto(home);
        settle();

        // For 虫灾报警 a contacts dialog follows the photo; column 0 of each row is the contact's
        // name, listed in the order shown.
        Dialog contacts = waitForDialog("请选择要拨打的电话");
        assertEquals(Arrays.asList("王建国", "张三"), rows(contacts.findViewById(R.id.list_view)).stream()
                .map(row -> row.get(0)).collect(java.util.stream.Collectors.toList()));
        clickRow(contacts.findViewById(R.id.list_view), "张三");
        Intent call = nextIntent(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The chosen contact is dialled directly with ACTION_CALL, not offered to the dialer.
        assertEquals("tel:13800000011", call.getData().toString());
    }

    @Test
    public void alarmWithoutContactsSaysNoneIsConfigured() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        startAlarm(home);
        pickAlarm("其他报警");
        takePhoto(home);
        // 其他报警 has no numbers set up, so the toast is already shown when takePhoto returns.
        assertEquals("没有配置相关号码，请联系企业管理员", latestToast());
    }

    /** Taps a free map point near the worker and chooses 报警; returns the report types offered. */
    private List<String> startAlarm(MainActivity home) {
        // The tap lands 0.0003° from home on both axes, away from any resource, so the point
        // dialog is offered.
        map(home).getOnMapClickListener().onMapClick(new LatLng(HOME_LAT + 0.0003, HOME_LNG + 0.0003));
        settle();
        // Two dialogs follow in turn: the first offers the map point, the second its actions, 报警
        // among them.
        clickRow(waitForDialog("地图点").findViewById(R.id.list_view), "地图点");
        clickRow(waitForDialog("报警").findViewById(R.id.list_view), "报警");
        // The menu is read from a static field of ToolUtils, so it is the last right-lower menu
        // the app built.
        FloatingActionMenu menu = ToolUtils.rightLowerMenu;
        assertTrue(menu.isOpen());
        List<String> keys = new ArrayList<>();
        for (FloatingActionMenu.Item item : menu.getSubActionItems()) {
            // The first text in each item's view is its report type; the list keeps the menu's
            // order.
            keys.add(texts(item.view).get(0));
        }
        return keys;
    }

    private static void pickAlarm(String key) {
        for (FloatingActionMenu.Item item : ToolUtils.rightLowerMenu.getSubActionItems()) {
            if (texts(item.view).contains(key)) {
                item.view.performClick();
                // Time is passed so that work queued by the click runs before the test goes on.
                passTime(0);
                return;
            }
        }
        // An unknown type fails the test instead of leaving the flow waiting.
        throw new AssertionError("no report type " + key);
    }

    /** The camera the app opened takes a picture into the file the app named. */
    private void takePhoto(MainActivity home) {
        // A one-element array lets the lambda keep the request it found, since a lambda cannot
        // assign a local.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the camera", () -> (started[0] = startedForResult(home)) != null);
        Intent camera = started[0].intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app is expected to read temp.jpg from external storage, so a 64×48 JPEG at quality
        // 90 is written there before the result arrives.
        File picture = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // RESULT_OK comes with a null data intent, so the app must take the picture from the file,
        // not from the result.
        Shadows.shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private List<JsonObject> alarms(String key) {
        // Matching the exact JSON fragment "value":"<key>" keeps one alarm type from matching
        // another.
        return server.store().find("record", r -> "b-alarm".equals(r.get("behaviorId").getAsString())
                && r.toString().contains("\"value\":\"" + key + "\""));
    }

    // ---- J12 search resources by name -----------------------------------------------------------------

    @Test
    public void searchFindsResourcesByNameAndCentresThePickedOne() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        click(home, R.id.btn_middle);
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_layout).getVisibility());
        ListView results = home.findViewById(R.id.lv_search_result);
        // The list shows the first resources at once; the worker types once they are in.
        waitFor("the first resources", () -> results.getAdapter().getCount() > 1);
        int shown;
        do {
            shown = results.getAdapter().getCount();
            settle();
        } while (shown != results.getAdapter().getCount());
        type(home, R.id.et_search_key, "古樟");
        waitFor("search results", () -> rows(results).size() >= 3);
        // The three matches must appear in exactly this order, each row holding only the name.
        assertEquals("[[宝石山古樟], [灵隐寺古樟], [韬光寺古樟]]", rows(results).toString());

        clickRow(results, "宝石山古樟");
        settle();
        // Picking a result hides the search panel and centres the camera on the resource's
        // coordinates.
        assertEquals(View.GONE, home.findViewById(R.id.search_layout).getVisibility());
        assertEquals(30.2631, map(home).getCameraPosition().target.latitude, 1e-6);
        assertEquals(120.1478, map(home).getCameraPosition().target.longitude, 1e-6);
        waitFor("its marker", () -> markerNames(home).contains("宝石山古樟"));
    }

    // ---- J13 navigation ---------------------------------------------------------------------------------

    @Test
    public void navigationToATappedResourceStartsGuidance() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        // btn_middle_right turns on navigation mode, in which a marker tap opens the panel with
        // the address.
        click(home, R.id.btn_middle_right);
        waitFor("resources", () -> markerNames(home).contains("北山街古枫"));
        map(home).getOnMarkerClickListener().onMarkerClick(marker(home, "北山街古枫"));
        settle();
        assertTrue(texts(home.findViewById(R.id.ll_navi)).contains(ADDRESS + "附近"));

        click(home, R.id.btn_navi_car);
        // peek leaves the intent in place, so next(home) below still starts the same activity.
        Intent intent = Shadows.shadowOf(home).peekNextStartedActivity();
        assertEquals("driver", intent.getStringExtra(RequestConstant.NAVI_TYPE_INTENT_KEY));
        Activity navi = next(home);
        assertTrue(navi instanceof NaviActivity);
        settle();
        assertFalse(navi.isFinishing());
        AMapNavi aMapNavi = AMapNavi.getInstance(app);
        // The navigator runs in GPS mode, and its path ends at the tapped resource's position, to
        // within 1e-4 degrees.
        assertEquals(AMapNavi.GPSNaviMode, aMapNavi.getNaviType());
        NaviLatLng end = aMapNavi.getNaviPath().getEndPoint();
        assertEquals(30.2602, end.getLatitude(), 1e-4);
        assertEquals(120.1421, end.getLongitude(), 1e-4);
    }

    @Test
    public void navigationWithoutADestinationFailsToPlan() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        click(home, R.id.btn_middle_right);
        // No marker was tapped, so foot navigation has no destination: planning fails with a toast
        // and the navigation screen finishes.
        click(home, R.id.btn_navi_foot);
        Activity navi = next(home);
        settle();
        assertEquals("路径规划失败", latestToast());
        assertTrue(navi.isFinishing());
    }

    @Test
    public void dispatchedTargetGetsARouteThenGuidance() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        chooseTask(home, "派单：林下违规用火");

        waitFor("the target on the map", () -> markerNames(home).contains("西湖区杨公堤"));
        Dialog how = waitForDialog("请选择到达方式");
        // R.id.ok in this dialog picks walking, which the intent's "walk" extra below confirms.
        clickDialog(how, R.id.ok); // 步行
        settle();
        Dialog start = waitForDialog("是否进入导航");
        Polyline route = null;
        // The route is found as a polyline whose last point is within 1e-4 of the target's
        // latitude, 30.2489; if several match, the last one wins.
        for (Polyline polyline : map(home).getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() >= 2 && Math.abs(points.get(points.size() - 1).latitude - 30.2489) < 1e-4) {
                route = polyline;
            }
        }
        assertNotNull("a route to the target", route);
        // The route must start at the worker's position.
        assertEquals(HOME_LAT, route.getPoints().get(0).latitude, 1e-4);

        clickDialog(start, R.id.ok);
        Intent intent = nextIntent(home);
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("walk", intent.getStringExtra(RequestConstant.NAVI_TYPE_INTENT_KEY));
    }

    // ---- J17 offline data and offline mode --------------------------------------------------------------

    @Test
    public void offlineDataIsDownloadedAtTheStartPrompt() {
        fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(true);
        waitFor("the download", () -> "离线数据已完成更新".equals(latestToast()));
        BaseDao dao = new BaseDao(app);
        List<String> taskResources = new ArrayList<>();
        // The where clause is a raw SQL fragment; the ids collected become the failure message if
        // any of r01–r05 is absent.
        for (OffLineResource row : dao.loadAllByWhere(new OffLineResource(), " taskId='t1'")) {
            taskResources.add(row.get_id());
        }
        assertTrue(taskResources.toString(), taskResources.containsAll(Arrays.asList("r01", "r02", "r03", "r04", "r05")));
        TaskInfo task = new TaskInfo();
        task.set_id("t1");
        assertEquals("西湖古树日常巡检", dao.loadByPrimaryKey(task).getName());
        // r06 must be in the table of every resource, separate from t1's rows.
        assertFalse(dao.loadAllByWhere(new OffLineAllResource(), " _id='r06'").isEmpty());
    }

    @Test
    public void offlineModeWithoutDataAsksForADownload() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        clickListRow(home.getWindow().getDecorView(), "设置");
        Activity settings = next(home);
        ((CheckBox) settings.findViewById(R.id.checkbox_offline)).performClick();
        // The toast appears as soon as the box is clicked, before any time passes.
        assertEquals("离线数据不存在，请下载离线数据", latestToast());
    }

    @Test
    public void workGoesOnWithoutTheServerAndIsSentWhenItIsBack() throws Exception {
        // Away from the work order's resources while online: download, pick the order, go offline.
        MainActivity home = fieldHome("m2", 30.2960, 120.0360);
        answerOfflinePrompt(true);
        waitFor("the download", () -> "离线数据已完成更新".equals(latestToast()));
        chooseTask(home, "余杭监测点巡检");
        clickListRow(home.getWindow().getDecorView(), "设置");
        Activity settings = next(home);
        ((CheckBox) settings.findViewById(R.id.checkbox_offline)).performClick();
        settings.finish();
        // The port is kept so that the restarted server answers at the same address the app
        // already uses.
        int port = server.port();
        server.stop();

        locate(P02_LAT, P02_LNG);
        // Offline, the confirmation appears as a toast, and the record is queued locally instead
        // of sent.
        waitFor("the offline confirmation", () -> "资源余杭2号监测点，已完成维护操作".equals(latestToast()));
        waitFor("the queued record", () -> !new WaitSubmitDataDao(app).getAllWaitSubmitData().isEmpty());

        server = BackendServer.start(port);
        // 61 seconds of simulated time pass before the test waits for the replay, which is
        // expected within that span.
        passTime(61000);
        waitFor("the record replayed", () -> !autoRecords("p02").isEmpty());
        waitFor("the queue emptied", () -> new WaitSubmitDataDao(app).getAllWaitSubmitData().isEmpty());
    }

    // ---- J18 push messages ----------------------------------------------------------------------------

    @Test
    public void newTaskPushOffersToDownloadItsData() {
        fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        push("{\"taskId\":\"t1\"}");
        clickDialog(waitForDialog("您有新的维护任务，是否下载？"), R.id.ok);
        waitFor("the download", () -> "离线数据已完成更新".equals(latestToast()));
        // The download started from the push leaves exactly five offline rows for t1.
        assertEquals(5, new BaseDao(app).loadAllByWhere(new OffLineResource(), " taskId='t1'").size());
    }

    @Test
    public void deletedResourcePushRemovesItsMarkerAndLocalRows() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(true);
        waitFor("the download", () -> "离线数据已完成更新".equals(latestToast()));
        waitFor("resources", () -> markerNames(home).contains("北山街古枫"));

        push("{\"deleteResource\":\"r03\"}");
        // The marker is gone as soon as push returns; r05 staying in the table shows that only
        // r03's rows were deleted.
        assertFalse(markerNames(home).contains("北山街古枫"));
        assertTrue(new BaseDao(app).loadAllByWhere(new OffLineResource(), " _id='r03'").isEmpty());
        assertFalse(new BaseDao(app).loadAllByWhere(new OffLineResource(), " _id='r05'").isEmpty());
    }

    /** A JPush custom message as the JPush client broadcasts it. */
    private void push(String message) {
        // The intent carries the action and extra that JPush uses for custom messages; it is sent
        // through the application context, then the test settles so the receivers can act.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        settle();
    }

    // ---- drawer ---------------------------------------------------------------------------------------
}
