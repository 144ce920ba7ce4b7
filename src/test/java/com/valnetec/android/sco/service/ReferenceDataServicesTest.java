/*
 * Checks the one-shot services the home screen starts after login to refill the local reference
 * tables: behaviour configs, organisations, maintenance men, resource types, maintenance cycles
 * and, for the manager, the push alias plus the IM connection. table reads a whole local table
 * through BaseDao and sorts the chosen text, so comparisons do not depend on insert order. Each
 * test logs a user in, runs the services and polls until the tables or connection are ready. One
 * test stops the server after a first sync and checks that a second run ends every service without
 * emptying the cached tables.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.MaintenanceCycle;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.managertask.TaskListActivity;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

/** J55: the one-shot services that refresh the local reference data after login. */
public class ReferenceDataServicesTest extends ServiceJobTestCase {

    /** The rows of a local table, as the given text, sorted. */
    private <T> List<String> table(T entity, Function<T, String> text) {
        List<String> out = new ArrayList<>();
        // The entity passed in only selects which table loadAll reads; each returned row is cast
        // back to T for the text function.
        for (Object row : new BaseDao(app).loadAll(entity, null)) {
            out.add(text.apply((T) row));
        }
        // String natural order sorts Chinese names by code point, not by pinyin, which is why the
        // expected lists read as they do.
        Collections.sort(out);
        return out;
    }

    /**
     * Same four services in the same order as the home screen; callers then wait on the tables,
     * not on any one service finishing.
     */
    private void syncAsTheHomeScreenStartsIt() {
        runService(InitBehaviorConfigService.class);
        runService(InitOrganizationServices.class);
        runService(InitMaintenanceManServices.class);
        runService(GetResourceTypeService.class);
    }

    @Test
    public void fieldWorkerCachesAreFilledAndTheHomeBarShowsTheActions() {
        Activity home = login("m1");
        // Before the sync the home bar has no such tab, so its later appearance comes from the
        // services run below.
        assertNull(findText(home.getWindow().getDecorView(), "隐患上报", false));

        syncAsTheHomeScreenStartsIt();

        waitFor("the action tabs", () -> findText(home, "隐患上报") != null);
        assertNotNull(findText(home, "巡检"));
        // Waits on all three tables together because each service fills its own table separately.
        waitFor("the cached lists", () -> !table(new MaintenanceMan(), MaintenanceMan::getUserName).isEmpty()
                && !table(new ResourceType(), ResourceType::getName).isEmpty()
                && !table(new Organization(), Organization::getName).isEmpty());
        assertEquals("[孙七, 张三, 李明, 王五]", table(new MaintenanceMan(), MaintenanceMan::getUserName).toString());
        // Each organisation row is shown with the logged-in user's id after its name.
        assertEquals("[灵隐护林队 u-m1, 西湖管理站 u-m1]", table(new Organization(), o -> o.getName() + " " + o.getUserId()).toString());
        assertEquals("[公共资源, 古树名木, 巡护路线, 森林小班, 监测点]", table(new ResourceType(), ResourceType::getName).toString());
    }

    @Test
    public void unreachableServerLeavesTheCachedDataInPlace() throws Exception {
        login("m1");
        syncAsTheHomeScreenStartsIt();
        // The first sync must have filled the tables, with more than one behaviour row, before the
        // snapshot is taken and the server stopped.
        waitFor("the first sync", () -> !table(new MaintenanceMan(), MaintenanceMan::getUserName).isEmpty()
                && !table(new ResourceType(), ResourceType::getName).isEmpty()
                && table(new BehaviorConfig(), BehaviorConfig::getBehaviorName).size() > 1);
        List<String> behaviors = table(new BehaviorConfig(), BehaviorConfig::getBehaviorName);
        // With the server gone each request fails; the test waits for all three services to stop
        // themselves, then compares the tables against the snapshot.
        server.stop();

        InitBehaviorConfigService behavior = runService(InitBehaviorConfigService.class);
        InitOrganizationServices organizations = runService(InitOrganizationServices.class);
        GetResourceTypeService types = runService(GetResourceTypeService.class);

        waitFor("the services to give up", () -> shadowOf(behavior).isStoppedBySelf()
                && shadowOf(organizations).isStoppedBySelf() && shadowOf(types).isStoppedBySelf());
        assertEquals(behaviors, table(new BehaviorConfig(), BehaviorConfig::getBehaviorName));
        assertEquals("[灵隐护林队 u-m1, 西湖管理站 u-m1]", table(new Organization(), o -> o.getName() + " " + o.getUserId()).toString());
        assertEquals(5, table(new ResourceType(), ResourceType::getName).size());
    }

    @Test
    public void managerTaskListLoadsTheMaintenanceCycles() {
        Activity grid = login("mgr");
        clickText(grid, "任务管理");
        assertEquals(TaskListActivity.class, next(grid).getClass());

        runService(GetMaintenanceCycleService.class);

        waitFor("the cycles", () -> !table(new MaintenanceCycle(), MaintenanceCycle::getName).isEmpty());
        assertEquals("[每周, 每日, 每月]", table(new MaintenanceCycle(), MaintenanceCycle::getName).toString());
    }

    @Test
    public void managerStartUpSetsThePushAliasAndRenewsAStaleImToken() {
        login("mgr");
        // Puts a stale token in place, so InitializeStaticService has to renew it before the
        // connection can reach CONNECTED.
        ScoGlobal.userData.setRongcloudToken("expired:old");

        runService(InitializeStaticService.class);

        waitFor("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        assertEquals("u-mgr", RongIMClient.getInstance().getCurrentUserId());
        assertEquals("mgr", JPushInterface.getAlias());
        assertEquals("[c1_company_manager]", JPushInterface.getTags().toString());
    }
}
