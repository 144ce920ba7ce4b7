/*
 * Tests the manager's home grid: which function buttons each role gets, which services the screen
 * starts, where the buttons and the bottom bar lead, and the two back presses needed to exit.
 * labels and button cast every child of the grid to Button, so a child of any other type fails the
 * test. startedServices drains the application's queue of started services, so a second call
 * within the same test returns only services started after the first.
 */
package com.valnetec.android.sco.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.KeyEvent;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.manage.attendance.TodaySAttendanceActivity;
import com.valnetec.android.sco.service.AttendanceService;
import com.valnetec.android.sco.service.GetHaiLinDataService;
import com.valnetec.android.sco.service.GetResourceTypeService;
import com.valnetec.android.sco.service.InitBehaviorConfigService;
import com.valnetec.android.sco.service.InitOrganizationServices;
import com.valnetec.android.sco.service.InitializeStaticService;
import com.valnetec.android.sco.service.LoginReportServices;
import com.valnetec.android.sco.service.PushRongService;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.specialmaintenancequery.QueryActivity;
import com.valnetec.android.sco.userinfosetting.UserInfoSettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Shadows;

public class GridLayoutActivityTest extends AppTestCase {

    private static List<String> labels(GridLayoutActivity grid) {
        GridLayout buttons = grid.findViewById(R.id.grid_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            labels.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static Button button(GridLayoutActivity grid, String label) {
        GridLayout buttons = grid.findViewById(R.id.grid_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The services the screen asked for, by class, with the intent of each. */
    private Map<String, Intent> startedServices() {
        // The LinkedHashMap keeps start order. A service started twice keeps only its last intent.
        Map<String, Intent> started = new LinkedHashMap<>();
        Intent intent;
        // Each call removes the intent it returns, so the loop ends once the queue is empty.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        return started;
    }

    private static String target(Activity from) {
        return nextIntent(from).getComponent().getClassName();
    }

    @Test
    public void theManagerSeesEveryFunctionAndTheBars() {
        GridLayoutActivity grid = (GridLayoutActivity) login("mgr");
        // Logging in as mgr must switch the global manage mode on.
        assertTrue(ScoGlobal.isManageModel);
        // The whole list is compared, so both the set of buttons and their order in the grid
        // matter.
        assertEquals(Arrays.asList("公告通知", "统计分析", "资源查询", "人员监控", "考勤查看", "绩效考核", "运维日志",
                "隐患查看", "报警处理", "数据统计", "任务管理", "告警查询"), labels(grid));
        SimpleDraweeView header = grid.findViewById(R.id.header);
        // The header image URI is the user's download root followed by /img-head-mgr.
        assertEquals(ScoGlobal.userData.getDownloadRoot() + "/img-head-mgr", header.getImageUri().toString());
        // cookies is a static field of GridLayoutActivity that is set once the web session exists.
        // It must start with JSESSIONID=.
        waitFor("the web session", () -> GridLayoutActivity.cookies != null);
        assertTrue(GridLayoutActivity.cookies.startsWith("JSESSIONID="));

        Map<String, Intent> services = startedServices();
        for (Class<?> service : new Class<?>[] {InitializeStaticService.class, PushRongService.class,
                GetHaiLinDataService.class, SubmitLocalDataService.class, InitBehaviorConfigService.class,
                GetResourceTypeService.class, InitOrganizationServices.class, LoginReportServices.class,
                AttendanceService.class}) {
            assertTrue(service.getSimpleName(), services.containsKey(service.getName()));
        }
        // The manager's login report carries no stop-location extra, while admin's, checked in the
        // next test, carries it as true.
        assertFalse(services.get(LoginReportServices.class.getName())
                .hasExtra(RequestConstant.IS_STOP_GDLOCATION_INTENT_KEY));

        button(grid, "绩效考核").performClick();
        // 绩效考核 only shows a toast.
        assertEquals("功能开发中", latestToast());
        button(grid, "隐患查看").performClick();
        Intent hidden = nextIntent(grid);
        assertEquals(QueryActivity.class.getName(), hidden.getComponent().getClassName());
        // 隐患查看 opens QueryActivity with the hidden-trouble code as the resource type.
        assertEquals(ActionEnum.BEH_HIDDEN_TROUBLE.getCode(), hidden.getStringExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY));
        click(grid, R.id.btn_main_page);
        assertEquals(TodaySAttendanceActivity.class.getName(), target(grid));
        click(grid, R.id.btn_comm);
        assertEquals(CloudInitActivity.class.getName(), target(grid));
        click(grid, R.id.btn_setting);
        assertEquals(UserInfoSettingActivity.class.getName(), target(grid));

        // The first back press only warns with a toast and leaves the grid open. The second, sent
        // with no time passed in between, finishes it.
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", latestToast());
        assertFalse(grid.isFinishing());
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(grid.isFinishing());
    }

    @Test
    public void otherManagersSeeOnlyWhatTheirRolesAllow() {
        // admin's roles give an empty grid, and no attendance service is started.
        GridLayoutActivity admin = (GridLayoutActivity) login("admin");
        assertEquals(Arrays.asList(), labels(admin));
        Map<String, Intent> services = startedServices();
        assertFalse(services.containsKey(AttendanceService.class.getName()));
        assertTrue(services.get(LoginReportServices.class.getName())
                .getBooleanExtra(RequestConstant.IS_STOP_GDLOCATION_INTENT_KEY, false));
    }
}
