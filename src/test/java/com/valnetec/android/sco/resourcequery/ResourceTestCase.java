package com.valnetec.android.sco.resourcequery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.userinfosetting.UserInfoSettingActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;

/**
 * Helpers for the resource screens: the manager's query (map and list), a resource's detail with
 * its floating tools (6 edit, 7 delete) and the edit form.
 */
public abstract class ResourceTestCase extends AppTestCase {

    /** 飞来峰银杏: an old tree of m1's with a photo, a recording and a video. */
    protected static final String R02 = "r02";

    /** Logs in and opens 资源查询 from the manager's grid; returns it once its list and map are loaded. */
    protected ResourceQueryActivity openQuery(String user) {
        Activity grid = login(user);
        return openQueryFrom(grid);
    }

    protected static ResourceQueryActivity openQueryFrom(Activity grid) {
        clickText(grid, "资源查询");
        ResourceQueryActivity query = (ResourceQueryActivity) next(grid);
        ListView list = query.findViewById(R.id.lv_resource_list);
        waitFor("the resource list", () -> list.getAdapter().getCount() > 0);
        // the search of the area the map was fitted to comes back before the user goes on
        settle(1000);
        return query;
    }

    /** The names the query's list shows, in order. */
    protected static List<String> listed(ResourceQueryActivity query) {
        ListView list = query.findViewById(R.id.lv_resource_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.resource_title_line)).getText().toString());
        }
        return names;
    }

    /** Taps the list row of the resource (the map centres on it), then its marker: its detail. */
    protected static ResourceDetailActivity openDetail(ResourceQueryActivity query, String name, String resId) {
        return loaded(tapResource(query, name, resId));
    }

    /** The detail screen the taps open, before its data has come. */
    protected static ResourceDetailActivity tapResource(ResourceQueryActivity query, String name, String resId) {
        ListView list = query.findViewById(R.id.lv_resource_list);
        int position = listed(query).indexOf(name);
        if (position < 0) {
            throw new AssertionError("no row " + name + " in " + listed(query));
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // a tap while the area's resources are reloading meets none: the user taps again
        waitFor("the detail of " + name, () -> {
            map(query).getOnMarkerClickListener().onMarkerClick(markerOf(query, resId));
            passTime(100);
            return Shadows.shadowOf(query).peekNextStartedActivity() != null;
        });
        return (ResourceDetailActivity) next(query);
    }

    /** Opens the detail the way the field map's 属性查看 does (id, type and position of the resource). */
    protected ResourceDetailActivity openDetailAsFieldMap(String resId, String resType, String coords) {
        GeoItem geoItem = new GeoItem();
        geoItem.set_id(resId);
        geoItem.setResourceType(resType);
        geoItem.setCoords(coords);
        Intent intent = new Intent(app, ResourceDetailActivity.class);
        intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
        return loaded(open(ResourceDetailActivity.class, intent));
    }

    protected static ResourceDetailActivity loaded(ResourceDetailActivity detail) {
        LinearLayout rows = detail.findViewById(R.id.ll_resourceDetails);
        waitFor("the resource detail", () -> rows.getChildCount() > 0);
        return detail;
    }

    /** Label → value of the detail's rows as shown. */
    protected static Map<String, String> shown(ResourceDetailActivity detail) {
        LinearLayout rows = detail.findViewById(R.id.ll_resourceDetails);
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.put(((TextView) row.findViewById(R.id.tv_common_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tv_common_value)).getText().toString());
        }
        return shown;
    }

    /**
     * Downloads the offline data from the settings screen, as the field worker does; it brings the
     * behaviour configs whose property-collect step the edit form is built from.
     */
    protected void downloadOfflineData() {
        UserInfoSettingActivity settings = open(UserInfoSettingActivity.class);
        clickText(settings, "下载离线数据");
        waitFor("the behaviour configs", () -> !new BehaviorConfigDao(app)
                .loadAllByWhere(new BehaviorConfig(), "config is not null").isEmpty());
        passTime(1000);
        settings.finish();
    }

    /** The codes of the floating tools the screen offers (none when it shows no tool button). */
    protected static List<Integer> tools(Activity activity) {
        List<Integer> codes = new ArrayList<>();
        FloatingActionButton button = (FloatingActionButton) find(activity.findViewById(android.R.id.content),
                v -> v instanceof FloatingActionButton);
        if (button == null) {
            return codes;
        }
        button.performClick();
        passTime(1000);
        collectTools(activity.findViewById(android.R.id.content), codes);
        button.performClick();
        passTime(1000);
        return codes;
    }

    private static void collectTools(View view, List<Integer> codes) {
        if (view instanceof SubActionButton && view.getTag() instanceof Integer) {
            codes.add((Integer) view.getTag());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTools(((ViewGroup) view).getChildAt(i), codes);
            }
        }
    }
}
