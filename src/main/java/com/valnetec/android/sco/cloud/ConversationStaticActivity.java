/*
 * Shows a private chat with the user given by the "id" extra, titled with the "name" extra. It
 * sets up the shared title bar and hides its right button. It then points the ConversationFragment
 * declared in the layout at a conversation URI built from the app's package name.
 */
package com.valnetec.android.sco.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.android.sco.R;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 内嵌 ConversationFragment 的单聊页面，extras：id（对方用户 id）、name（对方名称）
 */
public class ConversationStaticActivity extends FragmentActivity {
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);

        Intent intent = getIntent();
        targetId = intent.getStringExtra("id");
        String targetName = intent.getStringExtra("name");
        View title = findViewById(R.id.titlebars);
        Button returns = (Button) title.findViewById(R.id.return_Button);
        Button next = (Button) title.findViewById(R.id.next_button);
        TextView name = (TextView) title.findViewById(R.id.title_name);
        name.setText(targetName);
        next.setVisibility(View.GONE);
        // The back button marks this conversation's messages as read before closing.
        returns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
                finish();
            }
        });
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        // Without the fragment from R.layout.conversation there is nothing to show, so the
        // activity closes.
        if (fragment == null) {
            finish();
            return;
        }
        // The URI uses the rong scheme with the package name as host, the path conversation plus
        // the lowercase private type name, and a targetId query parameter. A title parameter is
        // added only when a name was passed.
        Uri.Builder builder = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId);
        if (targetName != null) {
            builder.appendQueryParameter("title", targetName);
        }
        fragment.setUri(builder.build());
    }
}
