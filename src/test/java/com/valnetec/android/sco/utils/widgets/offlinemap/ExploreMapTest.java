package com.valnetec.android.sco.utils.widgets.offlinemap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;

import org.junit.Test;

public class ExploreMapTest extends AppTestCase {
    static void dump(View v, String ind) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) System.out.println(ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    static View byText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
        return null;
    }

    @Test
    public void map() {
        long t0 = System.currentTimeMillis();
        Activity home = login("mgr");
        System.out.println("T login " + (System.currentTimeMillis() - t0));
        click(home, R.id.btn_setting);
        Activity settings = next(home);
        ((View) byText(settings.getWindow().getDecorView(), "离线地图").getParent()).performClick();
        OffLineMapActivity map = (OffLineMapActivity) next(settings);
        click(map, R.id.right_tag);
        passTime(50);
        waitFor("list", () -> { passTime(20); return ((ExpandableListView) map.findViewById(R.id.expandable_list_view)).getExpandableListAdapter().getGroupCount() > 3; });
        System.out.println("T list " + (System.currentTimeMillis() - t0));
        ExpandableListView lv = map.findViewById(R.id.expandable_list_view);
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
            lv.expandGroup(g);
            System.out.print("GROUP " + lv.getExpandableListAdapter().getGroup(g) + ":");
            for (int c = 0; c < lv.getExpandableListAdapter().getChildrenCount(g); c++) System.out.print(" " + lv.getExpandableListAdapter().getChild(g, c));
            System.out.println();
        }
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) lv.collapseGroup(g);
        lv.expandGroup(4);
        type(map, R.id.search_edit_text, "杭州");
        android.widget.ListView sl = map.findViewById(R.id.search_result_list_view);
        passTime(100);
        dump(sl, "S:");
        View r = sl.getChildAt(0);
        r.findViewById(R.id.bt_operate).performClick();
        passTime(100);
        dump(sl, "S:");
        passTime(1000);
        dump(sl, "S:");
        passTime(2000);
        dump(sl, "S:");
        System.out.println("TOAST " + latestToast());
        click(map, R.id.left_tag);
        passTime(100);
        dump(map.findViewById(R.id.view_pager), "P:");
    }
}
