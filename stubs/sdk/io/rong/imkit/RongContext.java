// Stand-in for RongCloud IMKit 2.x io.rong.imkit.RongContext: holds the user-info cache and what
// RongIM was given (user-info provider, behaviour listener, message templates). Live from the
// start, also before RongIM.init.
package io.rong.imkit;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongContext {

    private static final RongContext sInstance = new RongContext();

    private volatile Context mContext;
    private final Map<String, UserInfo> mUserInfoCache = Collections.synchronizedMap(new LinkedHashMap<String, UserInfo>());
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> mTemplates =
            Collections.synchronizedMap(new LinkedHashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider>());
    private volatile RongIM.UserInfoProvider mUserInfoProvider;
    private volatile boolean mCacheUserInfo;
    private volatile RongIM.ConversationBehaviorListener mConversationBehaviorListener;

    public static RongContext getInstance() {
        return sInstance;
    }

    void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** user id -> UserInfo; the app writes into it directly. */
    public Map<String, UserInfo> getUserInfoCache() {
        return mUserInfoCache;
    }

    /** From the cache, else from the provider (kept in the cache when the provider was set to cache). */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo info = mUserInfoCache.get(userId);
        RongIM.UserInfoProvider provider = mUserInfoProvider;
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            if (info != null && mCacheUserInfo) {
                mUserInfoCache.put(userId, info);
            }
        }
        return info;
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        mUserInfoProvider = provider;
        mCacheUserInfo = isCacheUserInfo;
    }

    public RongIM.UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        mConversationBehaviorListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    /** Files the provider under the content type its @ProviderTag names; a provider without one is refused. */
    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        mTemplates.put(tag.messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return mTemplates.get(type);
    }
}
