package com.valnetec.android.sco.cloud;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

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
