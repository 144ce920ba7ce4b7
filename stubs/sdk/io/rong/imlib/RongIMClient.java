// Stand-in for RongCloud IMLib 2.x io.rong.imlib.RongIMClient. No IM server: connect() checks the
// token locally and the messages and unread counts live in memory in the server's stead, each
// user's apart, shared by the clients of this process; the getters read the connected user's.
// Token rule: a token is accepted when it is not blank and does not start with "expired:"; the user
// id reported to onSuccess is the token's text before its first '@' (the whole token without one).
// connect() before init() reports onError(ErrorCode.IPC_DISCONNECT). Every callback and listener
// runs on the main looper. Incoming messages enter through receiveMessage(Message); sendMessage
// delivers to the other side, a group's members as the app's server tells (setGroupMembers).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        IPC_DISCONNECT(-2, "IPC is not connected: init() was not called");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {

        /** left: how many received messages are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    /** Stand-in hook: the ids of a group's members, which the app's server (backend stand-in) gives. */
    public interface GroupMembers {

        List<String> of(String groupId);
    }

    /** One user's conversations (type/targetId key) and their unread counts. */
    private static final class Inbox {
        final Map<String, List<Message>> messages = new LinkedHashMap<String, List<Message>>();
        final Map<String, Integer> unread = new HashMap<String, Integer>();
    }

    private static final RongIMClient sInstance = new RongIMClient();
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    private Context mContext;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String mCurrentUserId;
    private int mLastMessageId;
    private final Map<String, Class<? extends MessageContent>> mMessageTypes = new LinkedHashMap<String, Class<? extends MessageContent>>();
    /** user id (null: none connected) -> that user's messages */
    private final Map<String, Inbox> mInboxes = new HashMap<String, Inbox>();
    private GroupMembers mGroupMembers;

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        synchronized (sInstance) {
            sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sInstance.getContext() == null) {
                    if (callback != null) {
                        callback.onError(ErrorCode.IPC_DISCONNECT);
                    }
                } else if (token == null || token.trim().isEmpty() || token.startsWith("expired:")) {
                    sInstance.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT, null);
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                } else {
                    int at = token.indexOf('@');
                    String userId = at > 0 ? token.substring(0, at) : token;
                    sInstance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED, userId);
                    if (callback != null) {
                        callback.onSuccess(userId);
                    }
                }
            }
        });
        return sInstance;
    }

    /** Registers a custom type by its @MessageTag name; a class without one is refused. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        synchronized (sInstance) {
            sInstance.mMessageTypes.put(tag.value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static void setGroupMembers(GroupMembers members) {
        synchronized (sInstance) {
            sInstance.mGroupMembers = members;
        }
    }

    public synchronized Context getContext() {
        return mContext;
    }

    public synchronized Map<String, Class<? extends MessageContent>> getRegisteredMessageTypes() {
        return new LinkedHashMap<String, Class<? extends MessageContent>>(mMessageTypes);
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    /** The user id of the last successful connect, null when not connected. */
    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED, null);
    }

    public void logout() {
        disconnect();
    }

    /** Marks the conversation read; false when it had nothing unread. */
    public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Integer n = inbox(mCurrentUserId).unread.remove(key(type, targetId));
        return n != null && n > 0;
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Integer n = inbox(mCurrentUserId).unread.get(key(type, targetId));
        return n == null ? 0 : n;
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (int n : inbox(mCurrentUserId).unread.values()) {
            total += n;
        }
        return total;
    }

    /** The newest count messages of the conversation, newest first. */
    public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> all = inbox(mCurrentUserId).messages.get(key(type, targetId));
        List<Message> result = new ArrayList<Message>();
        if (all != null) {
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                result.add(all.get(i));
            }
        }
        return result;
    }

    /** Conversations that hold messages, the latest active first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        for (List<Message> messages : inbox(mCurrentUserId).messages.values()) {
            Message last = messages.get(messages.size() - 1);
            Conversation c = Conversation.obtain(last.getConversationType(), last.getTargetId(), null);
            c.setLatestMessage(last.getContent());
            c.setSentTime(last.getSentTime());
            c.setUnreadMessageCount(getUnreadCount(last.getConversationType(), last.getTargetId()));
            list.add(c);
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Stand-in entry for a message arriving from the server: it is stored, counted unread unless its
     * @MessageTag lacks ISCOUNTED, and handed to the OnReceiveMessageListener on the main looper.
     */
    public void receiveMessage(final Message message) {
        synchronized (this) {
            store(mCurrentUserId, message, true);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener = sReceiveMessageListener;
                if (listener != null) {
                    listener.onReceived(message, 0);
                }
            }
        });
    }

    /**
     * Stand-in for sending: the message from the connected user is filed in his conversation and
     * delivered, counted unread as receiveMessage counts, to each of the other side but him: the
     * target user of a private chat, a group's members. Null (nothing sent) when not connected.
     */
    public synchronized Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        String sender = mCurrentUserId;
        if (sender == null) {
            return null;
        }
        Message sent = Message.obtain(targetId, type, content);
        sent.setSenderUserId(sender);
        store(sender, sent, false);
        List<String> to = Collections.singletonList(targetId);
        if (type == Conversation.ConversationType.GROUP) {
            to = mGroupMembers == null ? Collections.<String>emptyList() : mGroupMembers.of(targetId);
        }
        for (String userId : to) {
            if (!sender.equals(userId)) {
                Message copy = Message.obtain(type == Conversation.ConversationType.GROUP ? targetId : sender, type, content);
                copy.setSenderUserId(sender);
                copy.setSentTime(sent.getSentTime());
                store(userId, copy, true);
            }
        }
        return sent;
    }

    private Inbox inbox(String userId) {
        Inbox inbox = mInboxes.get(userId);
        if (inbox == null) {
            inbox = new Inbox();
            mInboxes.put(userId, inbox);
        }
        return inbox;
    }

    /** Files the message last in the user's conversation; counted: unread unless its @MessageTag lacks ISCOUNTED. */
    private void store(String userId, Message message, boolean counted) {
        message.setMessageId(++mLastMessageId);
        if (message.getSentTime() == 0) {
            message.setSentTime(System.currentTimeMillis());
        }
        Inbox inbox = inbox(userId);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> messages = inbox.messages.remove(key);
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        messages.add(message);
        inbox.messages.put(key, messages);
        MessageTag tag = message.getContent() == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
        if (counted && (tag == null || (tag.flag() & MessageTag.ISCOUNTED) != 0)) {
            Integer n = inbox.unread.get(key);
            inbox.unread.put(key, n == null ? 1 : n + 1);
        }
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus status, String userId) {
        synchronized (this) {
            mStatus = status;
            mCurrentUserId = userId;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener = sConnectionStatusListener;
                if (listener != null) {
                    listener.onChanged(status);
                }
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
