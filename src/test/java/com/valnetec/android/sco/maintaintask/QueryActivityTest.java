package com.valnetec.android.sco.maintaintask;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import org.junit.Test;

public class QueryActivityTest extends FieldTestCase {

    static void gridButton(Activity grid, String label) {
        View button = find(grid.getWindow().getDecorView(), v -> v instanceof Button && label.contentEquals(((Button) v).getText()));
        button.performClick();
    }

    @Test
    public void explore() {
        Activity grid = login("mgr");
        gridButton(grid, "运维日志");
        Activity query = next(grid);
        waitFor("x", () -> { try { Thread.sleep(1500);} catch (Exception e) {} return true; });
        passTime(500);
        System.out.println(texts(query.getWindow().getDecorView()));
        ListView names = query.findViewById(R.id.name_list);
        System.out.println("names " + names.getAdapter());
        ListView list = query.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println(texts(list.getAdapter().getView(i, null, list)));
        System.out.println("toast " + latestToast());
        for (int i = 0; i < names.getAdapter().getCount(); i++) System.out.println(names.getAdapter().getItem(i));
        clickRow(names, "张三");
        waitFor("x", () -> { try { Thread.sleep(1500);} catch (Exception e) {} return true; });
        passTime(500);
        System.out.println(texts(query.getWindow().getDecorView()));
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println(texts(list.getAdapter().getView(i, null, list)));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (texts(r).contains("北山街古枫")) { r.findViewById(R.id.content).performClick(); break; }
        }
        Activity detail = next(query);
        waitFor("x", () -> { try { Thread.sleep(1500);} catch (Exception e) {} return true; });
        passTime(500);
        System.out.println(texts(detail.getWindow().getDecorView()));
        ListView items = detail.findViewById(R.id.list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++) System.out.println(texts(items.getAdapter().getView(i, null, items)));
        System.out.println("toast " + latestToast());
    }
}
