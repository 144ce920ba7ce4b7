/*
 * Drives a group chat screen and its settings popup under Robolectric, against the test server.
 * openGroupChat logs in, opens the group from the group tab and returns the chat activity. menu
 * presses the settings button and reads the entries of the newest popup window, and choose clicks
 * one of them. The popup must be open before its list is read, so choose always reopens it through
 * menu first. The tests check which entries each role gets, where those entries lead, and the
 * group record left in the server's store.
 */
package com.valnetec.android.sco.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.CompanyMemberItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** J48: a group's chat and its settings menu: members shown, removed, leaving, dissolving. */
public class ConversationGroupActivtiyTest extends CloudTestCase {

    /** The chat of 西湖巡护群 (owner mgr, members m1 and m2), opened from the group tab. */
    private ConversationGroupActivtiy openGroupChat(String user) {
        Activity home = login(user);
        // The manager reaches the chat screens through a different home button than other users,
        // so the button is chosen by user name. Any name other than the manager's takes the
        // right-hand button.
        click(home, "mgr".equals(user) ? R.id.btn_comm : R.id.btn_right);
        CloudInitActivity cloud = cloud(home);
        ListView groups = groupTab(cloud);
        // The group list loads asynchronously, so the position is looked up only after the name
        // has appeared. Before that, indexOf would return -1.
        waitFor("the groups", () -> items(groups).contains("西湖巡护群"));
        int position = items(groups).indexOf("西湖巡护群");
        // The row index is passed as both position and id, with no row view.
        groups.performItemClick(null, position, position);
        // The cast fails if the click started anything other than the group chat.
        return (ConversationGroupActivtiy) next(cloud);
    }

    /** Opens the settings menu (设置) and returns its entries. */
    private static List<String> menu(ConversationGroupActivtiy chat) {
        // Each call presses the settings button again, so popup() afterwards returns the window
        // just opened rather than an earlier one.
        click(chat, R.id.next_button);
        ListView list = popup().getContentView().findViewById(R.id.setting_list);
        List<String> entries = new ArrayList<String>();
        // Entries are read through the adapter, not the child views, so rows that are not laid out
        // are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i).toString());
        }
        return entries;
    }

    private static PopupWindow popup() {
        // Robolectric's shadow application records each popup as it is shown, and only the most
        // recent one is returned.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(ConversationGroupActivtiy chat, String entry) {
        // The menu is reopened to find the entry's position. An entry missing from the menu gives
        // -1, which is passed on unchanged.
        int position = menu(chat).indexOf(entry);
        // The list comes from the popup that menu just opened, so the position matches the entries
        // menu returned.
        ListView list = popup().getContentView().findViewById(R.id.setting_list);
        list.performItemClick(null, position, position);
    }

    private static List<String> memberNames(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Null adapter items are skipped, so the result can be shorter than getCount(). Every
            // non-null item must be a CompanyMemberItem, or the cast throws.
            if (item != null) {
                names.add(((CompanyMemberItem) item).getName());
            }
        }
        return names;
    }

    private String members(String groupId) {
        // Reads the group's member ids straight from the server's store as JSON array text, so
        // assertions compare the exact order.
        return server.store().get("mailGroup", groupId).get("members").toString();
    }

    @Test
    public void ownerRemovesAMemberThenDissolvesTheGroup() {
        ConversationGroupActivtiy chat = openGroupChat("mgr");
        assertEquals("西湖巡护群", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
        ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.conversation);
        // The embedded fragment's URI carries the group id as targetId, which shows the chat is
        // bound to the stored group g-1.
        assertEquals("g-1", fragment.getUri().getQueryParameter("targetId"));
        // The owner gets four entries; a plain member gets only two in the next test.
        assertEquals(Arrays.asList("添加成员", "解散群组", "删除成员", "查看群成员"), menu(chat));

        choose(chat, "删除成员");
        DeleteGroupMembersActivity delete = (DeleteGroupMembersActivity) next(chat);
        ListView list = delete.findViewById(R.id.add_mermbers_List);
        waitFor("the group's members", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("李四", "王建国", "张三"), memberNames(list.getAdapter()));
        // A member ticked and unticked again is not chosen: with none chosen nothing is sent.
        checkRow(list, "张三", R.id.checkBox_mermber_item);
        checkRow(list, "张三", R.id.checkBox_mermber_item);
        // With nothing ticked, the next button must not close the screen. settle lets pending work
        // run before isFinishing is checked.
        click(delete, R.id.next_button);
        settle();
        assertFalse(delete.isFinishing());
        checkRow(list, "李四", R.id.checkBox_mermber_item);
        click(delete, R.id.next_button);
        // The screen finishes only once the removal has gone through, so the toast and the store
        // are checked after that.
        waitFor("the removal", () -> delete.isFinishing());
        assertEquals("删除群组成员成功", latestToast());
        // The ticked member's id is gone, and the owner and the remaining member keep their order.
        assertEquals("[\"u-mgr\",\"u-m1\"]", members("g-1"));

        choose(chat, "解散群组");
        // Dissolving returns to the cloud screen, which is fetched before the toast and the store
        // are checked.
        CloudInitActivity cloud = cloud(chat);
        assertEquals("删除群组成功", latestToast());
        assertNull(server.store().get("mailGroup", "g-1"));
        // Once the group is deleted, only the all-members entry is left in the group tab.
        assertEquals(Arrays.asList("全体成员"), items(groupTab(cloud)));
    }

    @Test
    public void memberSeesTheMembersAndLeavesTheGroup() {
        ConversationGroupActivtiy chat = openGroupChat("m1");
        // A member who does not own the group gets only the leave and view entries.
        assertEquals(Arrays.asList("退出群组", "查看群成员"), menu(chat));

        choose(chat, "查看群成员");
        GroupDetailsActivity details = (GroupDetailsActivity) next(chat);
        ListView list = details.findViewById(R.id.list_group_details);
        // The first row is built through the adapter before waiting. The wait counts only non-null
        // items, so it passes once all three members are present.
        list.getAdapter().getView(0, null, list);
        waitFor("the members", () -> memberNames(list.getAdapter()).size() == 3);
        // As the server lists them: online first.
        assertEquals(Arrays.asList("张三", "李四", "王建国"), memberNames(list.getAdapter()));

        choose(chat, "退出群组");
        // Leaving is confirmed only by the toast, so the wait polls the toast instead of a screen
        // finishing.
        waitFor("leaving", () -> "退出群组成功".equals(latestToast()));
        // The leaving member u-m1 has been removed, and the owner and the other member are kept.
        assertEquals("[\"u-mgr\",\"u-m2\"]", members("g-1"));

        // A message that arrives while the chat is open is read when the user goes back.
        RongIMClient.getInstance().receiveMessage(Message.obtain("g-1", Conversation.ConversationType.GROUP, null));
        // Time is advanced so the received message is handled before its unread count is read.
        passTime(100);
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, "g-1"));
        click(chat, R.id.return_Button);
        // Pressing back marks the group conversation as read, which drops the count from one to
        // zero.
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, "g-1"));
    }

    @Test
    public void clearedSearchListsEachMemberOnce() {
        ConversationGroupActivtiy chat = openGroupChat("mgr");
        choose(chat, "删除成员");
        DeleteGroupMembersActivity delete = (DeleteGroupMembersActivity) next(chat);
        ListView list = delete.findViewById(R.id.add_mermbers_List);
        ListView orgs = delete.findViewById(R.id.listOrg);
        // Both the member list and the organisation list are waited for, so the search runs with
        // all data loaded.
        waitFor("the members and organisations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && orgs.getAdapter() != null && orgs.getAdapter().getCount() > 0);
        type(delete, R.id.search_man, "张");
        // Typing one character narrows the list to the matching member.
        assertEquals(Arrays.asList("张三"), memberNames(list.getAdapter()));
        type(delete, R.id.search_man, "");
        // Clearing the text restores the full list in its original order, with no member repeated.
        assertEquals(Arrays.asList("李四", "王建国", "张三"), memberNames(list.getAdapter()));
    }
}
