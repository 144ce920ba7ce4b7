// Stand-in for RongCloud IMKit 2.x io.rong.imkit.model.UIMessage: a Message as the kit's list shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage extends Message {

    public static UIMessage obtain(Message message) {
        UIMessage m = new UIMessage();
        m.setConversationType(message.getConversationType());
        m.setTargetId(message.getTargetId());
        m.setMessageId(message.getMessageId());
        m.setSenderUserId(message.getSenderUserId());
        m.setSentTime(message.getSentTime());
        m.setObjectName(message.getObjectName());
        m.setContent(message.getContent());
        return m;
    }
}
