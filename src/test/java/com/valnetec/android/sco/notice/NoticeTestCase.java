package com.valnetec.android.sco.notice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.manage.notice.NoticeListActivity;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

/**
 * Helpers of the notice jobs (J37-J39): the message centre from the map's drawer, the manager's
 * 公告管理 hub, the rows a notice list shows and notices put in a user's inbox.
 */
public abstract class NoticeTestCase extends AppTestCase {

    @After
    public void forgetTabGroup() {
        MyTabActivityGroup.group = null;
    }

    /** A field worker's message centre: logs in and picks 消息中心 in the drawer. */
    protected Activity messageCentre(String user) throws Exception {
        return drawerItem((MainActivity) login(user), 80);
    }

    /** The manager's 公告管理 hub, opened from the grid's 公告通知 button. */
    protected NoticeListActivity hub(String user) {
        Activity grid = login(user);
        clickText(grid, "公告通知");
        return (NoticeListActivity) next(grid);
    }

    /** The titles of the rows a notice list shows, top to bottom, once its loading row is gone. */
    protected static List<String> titles(ListView list) {
        // scrolled to its end, the list shows its loading row, which asks for the next page
        waitFor("the list to load", () -> {
            ListAdapter adapter = list.getAdapter();
            if (adapter == null) {
                return false;
            }
            int loaded = ((com.valnetec.android.sco.utils.EndlessAdapter) adapter).getWrappedAdapter().getCount();
            if (adapter.getCount() == loaded) {
                return true;
            }
            adapter.getView(loaded, null, list);
            return false;
        });
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.title_notice)).getText().toString());
        }
        return out;
    }

    /** The row of the list showing the title. */
    protected static View row(ListView list, String title) {
        int position = titles(list).indexOf(title);
        assertTrue(title + " not listed in " + titles(list), position >= 0);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row showing the title. */
    protected static void tapRow(ListView list, String title) {
        int position = titles(list).indexOf(title);
        assertTrue(title + " not listed in " + titles(list), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the tap to be handled", () -> true);
    }

    protected static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** A notice in the user's inbox, as the backend keeps one (type 1-7, release time "yyyy-MM-dd HH:mm:ss"). */
    protected JsonObject inform(String userId, int type, String title, String content, String releaseTime) {
        JsonObject notice = new JsonObject();
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("type", type);
        notice.add("attachments", new com.google.gson.JsonArray());
        notice.addProperty("createUserId", "u-mgr");
        notice.addProperty("createUser", "王建国");
        notice.addProperty("companyId", "c1");
        notice.add("orgIds", new com.google.gson.JsonArray());
        notice.addProperty("receiverType", "");
        notice.addProperty("releaseTime", releaseTime);
        notice = server.store().put("notice", notice);
        JsonObject entry = new JsonObject();
        entry.addProperty("noticeId", notice.get("_id").getAsString());
        entry.addProperty("userId", userId);
        entry.addProperty("isRead", "0");
        entry.addProperty("createDate", releaseTime);
        server.store().put("inbox", entry);
        return notice;
    }
}
