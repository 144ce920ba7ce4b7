/*
 * Tests creating a group in two screens: the name first, then the members, started from the group
 * tab of the manager's address book. openCloud logs in as the manager and keeps the home grid in
 * the grid field, which logout later uses. groupsNamed reads the stored "mailGroup" records.
 * Unread counts read from RongIMClient show which side of the group the message reached.
 */
package com.valnetec.android.sco.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** J48: creating a group (name, then members) from the group tab of the address book. */
public class AddGroupHeadActivityTest extends CloudTestCase {

    /** The manager's home (the grid), once opened. */
    private Activity grid;

    /** The manager's address book, opened from the grid's 交流 button. */
    private CloudInitActivity openCloud() {
        // The grid is kept in a field so the test can later log out through it.
        grid = login("mgr");
        click(grid, R.id.btn_comm);
        return cloud(grid);
    }

    private List<JsonObject> groupsNamed(String name) {
        return server.store().find("mailGroup", g -> name.equals(g.get("name").getAsString()));
    }

    @Test
    public void newGroupWithAChosenMemberAppearsInTheGroupListAndGetsItsMessages() throws Exception {
        CloudInitActivity cloud = openCloud();
        connectIm("u-mgr");
        // The two seeded groups, in the order the tab lists them.
        assertEquals(Arrays.asList("全体成员", "西湖巡护群"), items(groupTab(cloud)));

        click(cloud, R.id.setting);
        AddGroupHeadActivity head = (AddGroupHeadActivity) next(cloud);
        type(head, R.id.groupName, "古树巡查组");
        click(head, R.id.next_button);

        AddGroupMembersActivity add = (AddGroupMembersActivity) next(head);
        ListView members = add.findViewById(R.id.add_mermbers_List);
        // Everyone of the company but the creator, who is in the group already.
        waitFor("the members to add", () -> names(members).size() == 6);
        assertFalse(names(members).contains("王建国"));
        // The row is built from the adapter at 王五's index, and its checkbox is clicked, which adds
        // u-m3 to the members.
        View row = members.getAdapter().getView(names(members).indexOf("王五"), null, members);
        ((CheckBox) row.findViewById(R.id.checkBox_mermber_item)).performClick();
        click(add, R.id.next_button);

        CloudInitActivity back = cloud(add);
        assertEquals("添加成功", latestToast());
        assertEquals(Arrays.asList("全体成员", "西湖巡护群", "古树巡查组"), items(groupTab(back)));
        JsonObject group = groupsNamed("古树巡查组").get(0);
        assertEquals("u-mgr", group.get("createUserId").getAsString());
        // The stored members are the creator first, then the chosen member.
        assertEquals("[\"u-mgr\",\"u-m3\"]", group.get("members").toString());

        // The creator writes in it: the member has the message unread, the creator not.
        clickRow(groupTab(back), "古树巡查组");
        Activity chat = next(back);
        send(chat, "明天查看古樟");
        assertEquals(Arrays.asList("王建国", "明天查看古樟", "发送"), chatTexts(chat));
        String id = str(group, "_id");
        // The sender has no unread messages in the group; after m3 logs in and connects, m3 has
        // one.
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, id));
        logout(grid);
        login("m3");
        connectIm("u-m3");
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, id));
    }

    @Test
    public void groupNameMustBeGivenAndTwoToTwelveLong() {
        CloudInitActivity cloud = openCloud();
        click(cloud, R.id.setting);
        AddGroupHeadActivity head = (AddGroupHeadActivity) next(cloud);

        click(head, R.id.next_button);
        assertEquals("群组名不能为空", latestToast());
        type(head, R.id.groupName, "巡");
        click(head, R.id.next_button);
        assertEquals("群名称应为2-12个字", latestToast());
        type(head, R.id.groupName, "西湖古树名木巡查养护工作组");
        click(head, R.id.next_button);
        assertEquals("群名称应为2-12个字", latestToast());

        // Nothing reaches the server: the seeded groups only, and the screen stays.
        settle();
        assertEquals(2, server.store().list("mailGroup").size());
        assertNull(Shadows.shadowOf(head).getNextStartedActivity());
    }
}
