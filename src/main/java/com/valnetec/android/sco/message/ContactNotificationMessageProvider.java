/*
 * Renders the friend-request-accepted message in a chat as a small, centered gray line with no
 * portrait, and supplies the same text as the conversation summary. Both paths take their text
 * from getText, so a missing message falls back to the default wording.
 */
package com.valnetec.android.sco.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 会话中联系人通知（同意好友请求）的显示：居中的灰色提示文字，不显示头像
 */
@ProviderTag(messageContent = DeAgreedFriendRequestMessage.class, showPortrait = false, centerInHorizontal = true)
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<DeAgreedFriendRequestMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // A bare TextView is the whole row, so bindView can cast the recycled view straight back
        // to TextView.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(12);
        return textView;
    }

    @Override
    public void bindView(View v, int position, DeAgreedFriendRequestMessage content, UIMessage message) {
        ((TextView) v).setText(getText(content));
    }

    @Override
    public Spannable getContentSummary(DeAgreedFriendRequestMessage data) {
        // This summary is what the conversation list shows, and it uses the same fallback as the
        // chat row.
        return new SpannableString(getText(data));
    }

    @Override
    public void onItemClick(View view, int position, DeAgreedFriendRequestMessage content, UIMessage message) {
    }

    /**
     * Null content, a null text or an empty string all give the default text, for example a
     * decoded message whose JSON had no "message" key.
     */
    private String getText(DeAgreedFriendRequestMessage content) {
        if (content == null || content.getMessage() == null || content.getMessage().length() == 0) {
            return "已同意你的好友请求";
        }
        return content.getMessage();
    }
}
