package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Service;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.FieldTestCase;
import com.valnetec.android.sco.service.GetMaintenanceCycleService;
import com.valnetec.android.sco.service.GetResourceTypeService;
import com.valnetec.android.sco.service.InitBehaviorConfigService;
import com.valnetec.android.sco.service.InitOrganizationServices;

import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the work-order hub (TaskListActivity): a manager logs in, opens 任务管理 on the grid and
 * moves between its tabs, each hosting its screens in a MyTabActivityGroup. The work orders' own
 * work is done on a field worker's phone (FieldTestCase).
 */
public abstract class TaskHubTestCase extends FieldTestCase {

    protected TaskListActivity hub;

    /**
     * Logs in as the manager and opens 任务管理 from the grid, running the services those screens
     * start that fill the local tables the hub reads (behaviours, resource types, organisations,
     * maintenance cycles).
     */
    protected TaskListActivity openHub() {
        Activity grid = login("mgr");
        waitUntilStopped(runStartedServices(InitBehaviorConfigService.class, GetResourceTypeService.class,
                InitOrganizationServices.class));
        clickText(grid, "任务管理");
        hub = (TaskListActivity) next(grid);
        waitUntilStopped(runStartedServices(GetMaintenanceCycleService.class));
        return hub;
    }

    /** Waits until each service has stopped itself, its work done (the host only records a stop). */
    private static void waitUntilStopped(List<Service> services) {
        waitFor("the started services", () -> services.stream().allMatch(s -> Shadows.shadowOf(s).isStoppedBySelf()));
    }

    /** The screen shown in the current tab. */
    protected Activity shown() {
        return tabScreen(hub);
    }

    // ---- views ---------------------------------------------------------------------------------

    /** The rows of a list once it has finished loading (no "loading" row left), at least one. */
    protected static List<List<String>> loadedRows(ListView list) {
        waitFor("the list to load", () -> {
            ListAdapter adapter = list.getAdapter();
            int count = adapter.getCount();
            return count > 0 && adapter.getItemViewType(count - 1) != ListAdapter.IGNORE_ITEM_VIEW_TYPE;
        });
        return rows(list);
    }

    /** A finger tap on the view (down and up), for fields that act on touch rather than click. */
    protected static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** The row of a config-built form (BaseCommonSignAutoActivity) whose label is the text. */
    protected static View formRow(Activity form, String label) {
        View name = findText(form.findViewById(R.id.ll_details), label);
        assertNotNull("no form row \"" + label + "\"", name);
        return (View) name.getParent().getParent();
    }

    protected static void typeInRow(Activity form, String label, String text) {
        ((EditText) formRow(form, label).findViewById(R.id.et_value)).setText(text);
    }

    protected static void tapRow(Activity form, String label) {
        tap(formRow(form, label).findViewById(R.id.et_value));
    }

    protected static String rowValue(Activity form, String label) {
        return ((EditText) formRow(form, label).findViewById(R.id.et_value)).getText().toString();
    }
}
