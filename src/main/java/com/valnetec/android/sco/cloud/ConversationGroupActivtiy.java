/*
 * Shows a group chat by embedding Rong's ConversationFragment and adds a settings menu whose
 * entries depend on whether the intent's userId matches the signed-in user. A menu choice either
 * opens another screen with the group's id and name, or sends a deleteMailGroup or
 * deleteMailGroupMember command through ApiService. Results arrive asynchronously on EventBus. The
 * activity registers in onCreate and unregisters in onDestroy, and onEventMainThread picks out its
 * own replies by request code.
 */
package com.valnetec.android.sco.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 内嵌 ConversationFragment 会话页面
 **/
public class ConversationGroupActivtiy extends FragmentActivity {
    /**
     * Group id read from the groupId extra. It is both the conversation target and the _id sent in
     * the delete commands.
     */
    private String targetId;

    private String targetName;
    /**
     * The userId extra, compared with the signed-in user to decide which menu entries and actions
     * this user gets.
     */
    private String userId;

    /**
     * Assigned each time the menu is shown, so the item-click handler dismisses whichever window
     * is current when it runs.
     */
    PopupWindow popupWindow = null;
    private String targetImage;
    private ApiService apiService = new ApiService();

    /**
     * Request codes matched against NetResult.requestCode, so only these replies are handled among
     * everything posted on the bus.
     */
    private int REQUEAT_DELETE_GROUP_MEMBERS = 0x183;
    private int REQUEAT_DELETE_GROUP = 0x184;
    private int REQUEAT_DELETE_GROUP_MEMBER = 0x186;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the possible early exit below. onDestroy still runs after
        // finish(), so the registration is removed on that path too.
        EventBus.getDefault().register(this);
        setContentView(R.layout.conversation);

        Intent intent = getIntent();
        targetId = intent.getStringExtra("groupId");
        targetName = intent.getStringExtra("groupName");
        targetImage = intent.getStringExtra("groupImage");
        userId = intent.getStringExtra("userId");
        View title = findViewById(R.id.titlebars);
        Button returns = (Button) title.findViewById(R.id.return_Button);
        Button next = (Button) title.findViewById(R.id.next_button);
        TextView groupName = (TextView) title.findViewById(R.id.title_name);
        groupName.setText(targetName);
        next.setText(getResources().getString(R.string.add_group_setting));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
        returns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group messages are marked read when the user leaves through this button.
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, targetId);
                finish();
            }
        });
        // The fragment comes from the layout. Without it there is no chat to show, so the activity
        // closes.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        if (fragment == null) {
            finish();
            return;
        }
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", "hello").build();
        fragment.setUri(uri);
    }

    /**
     * Builds the menu labels. For example, userId "u1" with signed-in user "u1" gives add member,
     * delete group, delete members and view all. Any other signed-in user gets quit group and view
     * all, and a blank userId gives only view all.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<String>();
        if (StringUtils.isNotBlank(userId)) {
            if (userId.equals(ScoGlobal.userData.getUserId())) {
                data.add(getResources().getString(R.string.add_group_member));
                data.add(getResources().getString(R.string.delete_group));
                data.add(getResources().getString(R.string.delete_group_members));
            } else {
                data.add(getResources().getString(R.string.delete_group_my));
            }
        }

        data.add(getResources().getString(R.string.query_group_all));

        return data;
    }

    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.settings_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.setting_list);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.pop_text, getData());
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choices are matched by their displayed text, so each label string must differ
                // from the others.
                String result = parent.getItemAtPosition(position).toString();
                if (result.equals(getResources().getString(R.string.add_group_member))) {
                    AddGroupMembers();

                } else if (result.equals(getResources().getString(R.string.delete_group_members)) || result.equals(getResources().getString(R.string.delete_group_my))) {
                    // The matching user gets the member-deletion screen. Any other user who chose
                    // quit sends the deleteMailGroupMember command for themself.
                    if (StringUtils.isNotBlank(userId)) {
                        if (userId.equals(ScoGlobal.userData.getUserId())) {
                            Intent intent = new Intent(ConversationGroupActivtiy.this, DeleteGroupMembersActivity.class);
                            intent.putExtra("groupId", targetId);
                            intent.putExtra("groupName", targetName);
                            intent.putExtra("userId", userId);
                            startActivity(intent);
                        } else {
                            ReturnGroup();
                        }
                    }
                } else if (result.equals(getResources().getString(R.string.delete_group))) {
                    DeleteGroup();
                } else if (result.equals(getResources().getString(R.string.query_group_all))) {
                      Log.v("group", targetName + "======groupId:" + targetId);
                    Intent intent = new Intent(ConversationGroupActivtiy.this, GroupDetailsActivity.class);
                    intent.putExtra("groupId", targetId);
                    intent.putExtra("groupNames", targetName);
                    intent.putExtra("groupImage",targetImage);
                    startActivity(intent);
                }
                popupWindow.dismiss();
            }
        });
        // The last argument makes the window focusable, so it takes input and, with the background
        // set below, closes on a touch outside it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches reach the window's normal handling, including list
                // item clicks.
                return false;

            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_tablist));
        popupWindow.showAsDropDown(view);
    }

    public void DeleteGroup() {
        getNetCommand();

    }

    public void ReturnGroup() {
        getNetCommandMember();
    }


    public void AddGroupMembers() {
        Log.v("group", "===AddGroupMembers===");
        Intent intent = new Intent(ConversationGroupActivtiy.this, AddGroupMembersActivity.class);
        intent.putExtra("groupId", targetId);
        intent.putExtra("flag", "0");
        startActivity(intent);
    }
    /**
     * Asks the server to remove the signed-in user from this group. The reply comes back on the
     * bus tagged REQUEAT_DELETE_GROUP_MEMBER.
     */
    public void getNetCommandMember() {
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("_id", targetId);
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        String json = GsonUtil.toJson(cmdMap);
        Log.d("TAG", "Here query json = " + json);
        NetCommand netCommand = new NetCommand(REQUEAT_DELETE_GROUP_MEMBER, "deleteMailGroupMember", json);
        apiService.execute(netCommand);
    }

    /**
     * Asks the server to delete the whole group, sending the group _id with the signed-in user's
     * id. The reply comes back tagged REQUEAT_DELETE_GROUP.
     */
    public void getNetCommand() {
        Log.v("group", targetId + ":group============userId:" + ScoGlobal.userData.getUserId());
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("_id", targetId);
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        String json = GsonUtil.toJson(cmdMap);
        Log.d("TAG", "Here query json = " + json);
        NetCommand netCommand = new NetCommand(REQUEAT_DELETE_GROUP, "deleteMailGroup", json);
        apiService.execute(netCommand);
    }

    /**
     * EventBus calls this on the main thread for every posted NetResult, which is why the request
     * code is checked first.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUEAT_DELETE_GROUP_MEMBERS || result.requestCode == REQUEAT_DELETE_GROUP||result.requestCode==REQUEAT_DELETE_GROUP_MEMBER) {
            // A resultCode of -1 means the request itself failed. It is only logged, with no
            // message to the user.
            if (result.resultCode == (-1)) {
                Log.v("zhqq", "----请求失败-------");
            } else {
                Gson gson = new Gson();
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                // The server's errno must be the string "0" for success. Any other value shows a
                // generic failure toast.
                if (!jsonResponse.getErrno().equals("0")) {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                } else if (result.requestCode == REQUEAT_DELETE_GROUP_MEMBERS) {
                    Toast.makeText(this, "删除群组成员成功", Toast.LENGTH_SHORT).show();
                } else if (result.requestCode == REQUEAT_DELETE_GROUP) {
                    // Once the group is deleted its chat cannot stay open, so the contacts screen
                    // is started and this one is closed.
                    startActivity(new Intent(this, CloudInitActivity.class));
                    finish();
                    Toast.makeText(this, "删除群组成功", Toast.LENGTH_SHORT).show();
                }else if(result.requestCode ==REQUEAT_DELETE_GROUP_MEMBER){
                    Toast.makeText(this, "退出群组成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the destroyed activity stops receiving results.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
