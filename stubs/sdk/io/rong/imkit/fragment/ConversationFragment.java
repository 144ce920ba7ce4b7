// Stand-in for RongCloud IMKit 2.x io.rong.imkit.fragment.ConversationFragment: the chat of the
// conversation its Uri names (rong://<package>/conversation/<type>?targetId=..), built in code: the
// text messages, oldest first, each as its sender's name (RongContext's user info, else the id) and
// its text, read from RongIMClient when shown; below them a text field and a send button (发送)
// that sends the text as a TextMessage through RongIMClient. An empty text sends nothing.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.TextMessage;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {

    private Uri mUri;
    private LinearLayout mMessages;

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        mMessages = new LinearLayout(context);
        mMessages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mMessages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (mUri != null && !text.trim().isEmpty()
                        && RongIMClient.getInstance().sendMessage(type(), mUri.getQueryParameter("targetId"), new TextMessage(text)) != null) {
                    input.setText("");
                    show();
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private Conversation.ConversationType type() {
        return Conversation.ConversationType.valueOf(mUri.getLastPathSegment().toUpperCase(Locale.US));
    }

    private void show() {
        if (mUri == null || mMessages == null) {
            return;
        }
        mMessages.removeAllViews();
        List<Message> latest = RongIMClient.getInstance().getLatestMessages(type(), mUri.getQueryParameter("targetId"), Integer.MAX_VALUE);
        for (int i = latest.size() - 1; i >= 0; i--) {
            Message message = latest.get(i);
            // Only text messages are listed, as plain name and text lines. Templates registered
            // through RongIM are never consulted here, unlike the kit, which renders each message
            // with the provider registered for its content type.
            if (message.getContent() instanceof TextMessage) {
                UserInfo sender = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
                addLine(sender != null ? sender.getName() : message.getSenderUserId());
                addLine(((TextMessage) message.getContent()).getContent());
            }
        }
    }

    private void addLine(String text) {
        TextView line = new TextView(mMessages.getContext());
        line.setText(text);
        mMessages.addView(line);
    }
}
