package com.valnetec.android.sco.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.service.PushRongService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

import io.rong.imlib.RongIMClient;

/** Helpers of the address-book and group tests (J47, J48). */
abstract class CloudTestCase extends AppTestCase {

    private final List<CloudInitActivity> opened = new ArrayList<CloudInitActivity>();

    /**
     * The directory polls the server every 5 minutes on a Timer thread until its fragment is
     * destroyed, which no test does: stop it, or it fires in a later test.
     */
    @After
    public void stopDirectoryPolling() {
        for (CloudInitActivity cloud : opened) {
            Fragment tab = cloud.getFragmentManager().findFragmentById(R.id.cloudtabcontents);
            if (tab instanceof TabItemFragment) {
                ((TabItemFragment) tab).getAlertsTimer.cancel();
            }
        }
    }

    /** The address book that `from` opened. */
    CloudInitActivity cloud(Activity from) {
        CloudInitActivity cloud = (CloudInitActivity) next(from);
        opened.add(cloud);
        return cloud;
    }

    /** The names a member list shows, top to bottom. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.mermber_item_name)).getText().toString());
        }
        return names;
    }

    /** The group tab (群组) of the address book, once the group list has arrived. */
    static ListView groupTab(CloudInitActivity cloud) {
        TabHost tabs = cloud.findViewById(R.id.cloud_tabhost);
        tabs.getTabWidget().getChildAt(1).performClick();
        waitFor("the group tab", () -> cloud.findViewById(R.id.group_list) != null);
        ListView groups = cloud.findViewById(R.id.group_list);
        waitFor("the group list", () -> groups.getAdapter() != null);
        return groups;
    }

    /** Runs the IM connection the home screen started (PushRongService) until the user is connected. */
    void connectIm(String userId) {
        runService(PushRongService.class);
        waitFor(userId + " connected to IM", () -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    /** Logs out as the user does: the home screen's 设置 (the map's drawer or the grid's button), 退出登录. */
    static void logout(Activity home) throws Exception {
        Activity settings;
        if (home instanceof MainActivity) {
            settings = drawerItem((MainActivity) home, 90);
        } else {
            click(home, R.id.btn_setting);
            settings = next(home);
        }
        clickText(settings, "退出登录");
        assertTrue(ScoGlobal.isNoLogin);
        assertEquals(MainActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
    }

    /** Types the text into a chat's field and taps 发送. */
    static void send(Activity chat, String text) {
        View conversation = chat.findViewById(R.id.conversation);
        ((EditText) find(conversation, v -> v instanceof EditText)).setText(text);
        clickText(conversation, "发送");
    }

    /** What a chat shows: each message's sender and text, oldest first, then the send button. */
    static List<String> chatTexts(Activity chat) {
        return texts(chat.findViewById(R.id.conversation));
    }

    /** Lets a reply that may be on its way arrive and reach the screen (to assert that none came). */
    static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        passTime(1000);
    }
}
