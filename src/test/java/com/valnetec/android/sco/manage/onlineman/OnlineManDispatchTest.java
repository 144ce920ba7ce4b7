/*
 * Opens the online-worker dispatch screen with each intent shape its callers build, and checks the
 * nearby list, the map markers and where a pick goes: to ExecuteActivity as the receiver, or back
 * over EventBus as a MsgBean or a list of MaintenanceMan. Picks records the EventBus events in
 * arrival order. The position that distances are measured from comes from the intent's GeoItem,
 * from the static GDLocationService.mAMapLocation, or from an AMapLocation posted later.
 * forgetLocation clears that static field after each test, so a fix set in one test does not carry
 * into the next. fromActionDetail first runs InitBehaviorConfigService, so the behaviour configs
 * exist before the intent is built.
 */
package com.valnetec.android.sco.manage.onlineman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.maintaintask.ExecuteActivity;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.InitBehaviorConfigService;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

/**
 * J27: dispatch to an online worker, opened with the intents its callers build: ActionDetailActivity
 * (tool 8 on a hidden-danger record, dispatch component "20"), CollectFragment's dispatch cell
 * ("dispatch" = "1") and a task form's field of type 21 (a tab child of MyTabActivityGroup).
 * The hidden danger rec-hd-03 lies in 余杭 near 李四 (m2, online); 张三 (m1) is online 11 km away.
 */
public class OnlineManDispatchTest extends AppTestCase {

    /** What the screen hands back over EventBus. */
    public static class Picks {
        /**
         * Events in the order they were posted.
         */
        public final List<Object> got = new ArrayList<>();

        /**
         * EventBus calls each onEvent method that matches the posted event's type.
         */
        public void onEvent(MsgBean msg) {
            got.add(msg);
        }

        /**
         * By erasure, a posted List of any element type arrives here.
         */
        public void onEvent(List<MaintenanceMan> men) {
            got.add(men);
        }
    }

    @After
    public void forgetLocation() {
        // The field is static, so without this a fix set by one test would stay in place for the
        // tests after it.
        GDLocationService.mAMapLocation = null;
    }

    /** The intent ActionDetailActivity builds for dispatching the hidden danger rec-hd-03. */
    private Intent fromActionDetail(Activity from) {
        // Runs the service once to load the behaviour configs that the next line waits for.
        Robolectric.buildService(InitBehaviorConfigService.class).create().startCommand(0, 1);
        // One-element array, so the wait's lambda can store the config it finds.
        BehaviorConfig[] next = new BehaviorConfig[1];
        // the step after the report in the hidden-danger group: 隐患派发, with its receiver field
        waitFor("the behaviour configs", () -> (next[0] = new BehaviorConfigDao(app).getNextGroupConfig("b-hd1")) != null);
        Intent intent = new Intent(from, OnlineManDispatch.class);
        GeoItem geoItem = new GeoItem();
        geoItem.setLat(30.2902);
        geoItem.setLon(120.0455);
        geoItem.setCoords("120.0455,30.2902");
        geoItem.setAddress("余杭区五常街道");
        Bundle bundle = new Bundle();
        bundle.putSerializable("configlist", next[0]);
        // Marks the intent as an ACT_PROPERTY_ADD action.
        intent.putExtra("alarm", ActionEnum.ACT_PROPERTY_ADD.getCode());
        intent.putExtra("actionId", next[0].getBehaviorId());
        intent.putExtra("parentId", "rec-hd-03");
        // The danger's position goes into the bundle, which is then merged into the intent's
        // extras.
        bundle.putSerializable(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
        intent.putExtras(bundle);
        return intent;
    }

    private static ListView nearbyList(OnlineManDispatch dispatch) {
        ListView list = dispatch.findViewById(R.id.online_ListView);
        // Waits until the adapter exists and holds at least one worker.
        waitFor("the nearby online workers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Returns the first marker with this title and fails the test when none has it.
     */
    private static Marker markerOf(AMap map, String name) {
        for (Marker m : map.getMarkers()) {
            if (name.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + name);
    }

    @Test
    public void managerSendsAHiddenDangerToTheOnlineWorkerNearIt() {
        Activity grid = login("mgr");
        OnlineManDispatch dispatch = open(OnlineManDispatch.class, fromActionDetail(grid));
        assertEquals("调度", ((TextView) dispatch.findViewById(R.id.title)).getText().toString());
        ListView list = nearbyList(dispatch);
        // The worker 11 km away must be left out of the list.
        assertEquals("only workers within 2 km of the danger", 1, list.getAdapter().getCount());
        assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.online_name)).getText().toString());
        assertEquals("在线", ((TextView) list.getChildAt(0).findViewById(R.id.online_isOnline)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.online_distance)).getText().toString().endsWith("米"));

        // Tapping the row starts ExecuteActivity with the worker's user id as the receiver.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent toExecute = nextIntent(dispatch);
        assertEquals(ExecuteActivity.class.getName(), toExecute.getComponent().getClassName());
        assertEquals("u-m2", toExecute.getStringExtra("receiver"));

        ExecuteActivity execute = open(ExecuteActivity.class, toExecute);
        ViewGroup form = execute.findViewById(R.id.ll_collect);
        ((EditText) form.getChildAt(0).findViewById(R.id.et_common_value)).setText("请尽快处理"); // 派发意见
        // The receiver field comes prefilled with the picked worker's name.
        assertEquals("李四", ((TextView) form.getChildAt(1).findViewById(R.id.et_common_value)).getText().toString());
        click(execute, R.id.commit);
        // Submitting stores a record under the hidden danger, made by u-mgr, for u-m2, with the
        // next step's behaviour id b-hd2.
        waitFor("the dispatch record", () -> !server.store().find("record", r -> "rec-hd-03".equals(str(r, "parentId"))).isEmpty());
        JsonObject record = server.store().find("record", r -> "rec-hd-03".equals(str(r, "parentId"))).get(0);
        assertEquals("u-m2", str(record, "receiver"));
        assertEquals("b-hd2", str(record, "behaviorId"));
        assertEquals("u-mgr", str(record, "userId"));
    }

    @Test
    public void aWorkersMarkerSendsTheRecordToThatWorker() {
        Activity grid = login("mgr");
        OnlineManDispatch dispatch = open(OnlineManDispatch.class, fromActionDetail(grid));
        nearbyList(dispatch);
        // The right title button opens CloudInitActivity.
        click(dispatch, R.id.btn_right); // 交流
        assertEquals(CloudInitActivity.class.getName(), nextIntent(dispatch).getComponent().getClassName());

        AMap map = ((com.amap.api.maps.MapView) dispatch.findViewById(R.id.map)).getMap();
        // A marker tap leads to the same ExecuteActivity as a row tap, and also passes the
        // worker's name.
        map.getOnMarkerClickListener().onMarkerClick(markerOf(map, "李四"));
        Intent toExecute = nextIntent(dispatch);
        assertEquals(ExecuteActivity.class.getName(), toExecute.getComponent().getClassName());
        assertEquals("u-m2", toExecute.getStringExtra("receiver"));
        assertEquals("李四", toExecute.getStringExtra("name"));
    }

    @Test
    public void aRecordFormAndATaskFormEachGetTheWorkerPicked() {
        Activity grid = login("mgr");
        Picks picks = new Picks();
        // Registers Picks, so the screen's EventBus posts are recorded.
        EventBus.getDefault().register(picks);

        // CollectFragment's dispatch cell: distances from the dispatcher's own position, near 李四
        Location here = new Location("gps");
        here.setLatitude(30.2955);
        here.setLongitude(120.0410);
        // Sets the static fix, which this caller's distances are measured from.
        GDLocationService.mAMapLocation = new AMapLocation(here);
        OnlineManDispatch forRecord = open(OnlineManDispatch.class,
                new Intent(grid, OnlineManDispatch.class).putExtra("dispatch", "1"));
        nearbyList(forRecord);
        AMap map = ((com.amap.api.maps.MapView) forRecord.findViewById(R.id.map)).getMap();
        map.getOnMarkerClickListener().onMarkerClick(markerOf(map, "李四"));
        assertEquals(1, picks.got.size());
        MsgBean picked = (MsgBean) picks.got.get(0);
        // The record caller gets a MsgBean with message "dispatchCollect" and type "name:userId",
        // and the screen finishes.
        assertEquals("dispatchCollect", picked.getMsg());
        assertEquals("李四:u-m2", picked.getType());
        assertTrue(forRecord.isFinishing());

        // a task form's field of type 21 runs in a tab: the group hands its extras to the child;
        // there a marker hands the person back as his list row does
        GeoItem resource = new GeoItem();
        resource.setCoords("120.0455,30.2902");
        // The group starts the class named in className as its child and passes the GeoItem on to
        // it.
        MyTabActivityGroup tab = open(MyTabActivityGroup.class, new Intent(grid, MyTabActivityGroup.class)
                .putExtra("className", OnlineManDispatch.class.getName())
                .putExtra(RequestConstant.GEOITEM_INTENT_KEY, resource));
        // The child is found in the group's LocalActivityManager under its class name.
        OnlineManDispatch forTask = (OnlineManDispatch) tab.getLocalActivityManager()
                .getActivity(OnlineManDispatch.class.getName());
        nearbyList(forTask);
        AMap taskMap = ((com.amap.api.maps.MapView) forTask.findViewById(R.id.map)).getMap();
        taskMap.getOnMarkerClickListener().onMarkerClick(markerOf(taskMap, "李四"));
        assertEquals(2, picks.got.size());
        @SuppressWarnings("unchecked")
        List<MaintenanceMan> men = (List<MaintenanceMan>) picks.got.get(1);
        // The task caller gets a one-element list with the picked worker, and the group finishes.
        assertEquals(1, men.size());
        assertEquals("u-m2", men.get(0).getUserId());
        assertEquals("李四", men.get(0).getUserName());
        assertTrue("the tab steps back", tab.isFinishing());
    }

    @Test
    public void aFixArrivingAfterTheWorkersListsThoseNearIt() {
        Activity grid = login("mgr");
        OnlineManDispatch dispatch = open(OnlineManDispatch.class,
                new Intent(grid, OnlineManDispatch.class).putExtra("dispatch", "1"));
        ListView list = dispatch.findViewById(R.id.online_ListView);
        // Waits for the adapter only; with no fix yet it may hold no rows.
        waitFor("the online workers", () -> list.getAdapter() != null);
        // the dispatcher's first fix, near 李四, comes only now
        Location here = new Location("gps");
        here.setLatitude(30.2955);
        here.setLongitude(120.0410);
        // Posting the fix on EventBus makes the screen recompute its list for this position.
        EventBus.getDefault().post(new AMapLocation(here));
        nearbyList(dispatch);
        // Only the worker near the fix is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.online_name)).getText().toString());
    }
}
