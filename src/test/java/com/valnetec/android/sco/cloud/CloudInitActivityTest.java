/*
 * Tests the address book reached from the map's right bottom button, and the call and private chat
 * reached from a person's card, with Rong IM providing chats and unread counts. directory waits
 * until both the member list and the organisation list have loaded, and openDirectory logs in
 * first. chatWith goes from a directory row to the card and on to its chat. The tests check the
 * member order, with online users first and each group in pinyin order, and narrowing by
 * organisation and by search text. They also check unread counts across two logins, and that an
 * incoming message reloads the directory while keeping the chosen organisation.
 */
package com.valnetec.android.sco.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.Organization;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** J47: the address book (通讯录) and a call or private chat with a person. */
public class CloudInitActivityTest extends CloudTestCase {

    /** The user's address book, logged in. */
    CloudInitActivity openDirectory(String user) {
        return directory(login(user));
    }

    /** The address book opened from the map's bottom button 交流, once the directory has arrived. */
    CloudInitActivity directory(Activity home) {
        click(home, R.id.btn_right);
        CloudInitActivity cloud = cloud(home);
        ListView members = cloud.findViewById(R.id.listd);
        ListView orgs = cloud.findViewById(R.id.listOrg);
        // The organisation list starts with a "全部" entry, so a count above 1 means at least one
        // real organisation has arrived.
        waitFor("the directory", () -> members.getAdapter() != null && members.getAdapter().getCount() > 0
                && orgs.getAdapter() != null && orgs.getAdapter().getCount() > 1);
        return cloud;
    }

    private static byte[] fetch(Uri uri) throws IOException {
        // The whole response body is read, and the stream is closed by try-with-resources even if
        // reading fails.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void personFromTheDirectoryCanBeCalledOrChattedWith() throws IOException {
        CloudInitActivity cloud = openDirectory("m1");
        ListView members = cloud.findViewById(R.id.listd);
        // The company's enabled users: online first (李明 and 李四 active minutes ago, 张三 just
        // logged in), each part in pinyin order.
        assertEquals(Arrays.asList("李明", "李四", "张三", "孙七", "王建国", "王五", "赵刚"), names(members));

        clickRow(members, "李四");
        CallPhoneActivity card = (CallPhoneActivity) next(cloud);
        assertEquals("李四", ((TextView) card.findViewById(R.id.phone_name)).getText().toString());
        assertEquals("13800000012", ((TextView) card.findViewById(R.id.phone_numbers)).getText().toString());
        Uri portrait = ((SimpleDraweeView) card.findViewById(R.id.phone_header)).getImageUri();
        // Only the length is compared with the stored head image, enough to show the card loads
        // that user's portrait from the test server.
        assertEquals(server.store().file("img-head-m2").bytes.length, fetch(portrait).length);

        click(card, R.id.phone_numbers);
        // Tapping the number starts ACTION_CALL with a tel: URI of the same number.
        Intent call = nextIntent(card);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13800000012"), call.getData());

        click(card, R.id.phone_chat);
        ConversationStaticActivity chat = (ConversationStaticActivity) next(card);
        ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.conversation);
        // The conversation URI ends in the "private" segment and carries the other user's id as
        // targetId.
        assertEquals("u-m2", fragment.getUri().getQueryParameter("targetId"));
        assertEquals("private", fragment.getUri().getLastPathSegment());
        assertEquals("李四", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
    }

    /** The private chat with a person of the directory: their card, then 聊天. */
    private static ConversationStaticActivity chatWith(CloudInitActivity cloud, String name) {
        clickRow(cloud.findViewById(R.id.listd), name);
        Activity card = next(cloud);
        click(card, R.id.phone_chat);
        return (ConversationStaticActivity) next(card);
    }

    @Test
    public void messagesSentInAPrivateChatAwaitTheOtherSideUnread() throws Exception {
        Activity home = login("m1");
        CloudInitActivity cloud = directory(home);
        connectIm("u-m1");
        ConversationStaticActivity chat = chatWith(cloud, "王五");
        // An empty message adds nothing, so the only text shown is the send button's label.
        send(chat, "");
        assertEquals(Arrays.asList("发送"), chatTexts(chat));
        send(chat, "明早八点北山街集合");
        send(chat, "带上修枝剪");
        // Each sent message shows the sender's name followed by its text. The sender's own unread
        // count for the other user stays 0.
        assertEquals(Arrays.asList("张三", "明早八点北山街集合", "张三", "带上修枝剪", "发送"), chatTexts(chat));
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "u-m3"));

        logout(home);
        cloud = openDirectory("m3");
        connectIm("u-m3");
        assertTrue(names(cloud.findViewById(R.id.listd)).contains("张三"));
        // After logging in as the recipient, both messages count as unread from u-m1 until that
        // chat is opened.
        assertEquals(2, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "u-m1"));
        chat = chatWith(cloud, "张三");
        assertEquals(Arrays.asList("张三", "明早八点北山街集合", "张三", "带上修枝剪", "发送"), chatTexts(chat));
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "u-m1"));
    }

    @Test
    public void organisationAndSearchNarrowTheDirectory() {
        CloudInitActivity cloud = openDirectory("m1");
        ListView members = cloud.findViewById(R.id.listd);
        ListView orgs = cloud.findViewById(R.id.listOrg);
        // "全部" first, then m1's organisation and the one below it.
        List<String> orgNames = new ArrayList<String>();
        for (int i = 0; i < orgs.getAdapter().getCount(); i++) {
            orgNames.add(((Organization) orgs.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("全部", "西湖管理站", "灵隐护林队"), orgNames);

        // Position 2 is the sub-organisation, which narrows the members to its two people.
        orgs.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("孙七", "王五"), names(members));
        // The search narrows within the chosen organisation, not across the company.
        type(cloud, R.id.search_man, "王");
        assertEquals(Arrays.asList("王五"), names(members));

        // Going back to position 0, "全部", lets the next search match across the whole company.
        orgs.performItemClick(null, 0, 0);
        type(cloud, R.id.search_man, "李");
        assertEquals(Arrays.asList("李明", "李四"), names(members));
    }

    @Test
    public void incomingMessageReloadsTheDirectory() {
        CloudInitActivity cloud = openDirectory("m1");
        connectIm("u-m1");
        ListView members = cloud.findViewById(R.id.listd);

        // m3 logs in elsewhere and writes to m1: the directory reloads and lists him online.
        server.store().get("user", "u-m3").addProperty("lastActive",
                server.store().now().format(backend.Store.TIME));
        RongIMClient.getInstance().receiveMessage(Message.obtain("u-m3", Conversation.ConversationType.PRIVATE, null));
        // Online users are in pinyin order, so the new online user lands at index 2 among the four
        // online names.
        waitFor("m3 listed online", () -> names(members).indexOf("王五") == 2);
        assertEquals(Arrays.asList("李明", "李四", "王五", "张三", "孙七", "王建国", "赵刚"), names(members));
        // The received message is also counted as one unread message from that user.
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "u-m3"));
    }

    @Test
    public void reloadKeepsTheChosenOrganisation() {
        CloudInitActivity cloud = openDirectory("m1");
        connectIm("u-m1");
        ListView members = cloud.findViewById(R.id.listd);
        ((ListView) cloud.findViewById(R.id.listOrg)).performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("孙七", "王五"), names(members));

        server.store().get("user", "u-m3").addProperty("lastActive",
                server.store().now().format(backend.Store.TIME));
        RongIMClient.getInstance().receiveMessage(Message.obtain("u-m3", Conversation.ConversationType.PRIVATE, null));
        // After the reload the list is still limited to the chosen organisation, and the newly
        // online member moves to its top.
        waitFor("m3 listed online", () -> names(members).indexOf("王五") == 0);
        assertEquals(Arrays.asList("王五", "孙七"), names(members));
    }
}
