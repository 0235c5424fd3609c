/*
 * Keeps two concurrent registries for the push SDK. One maps each app code to a MessageDispatcher,
 * and the other maps each channel key, built from app code and channel type, to a ChannelInfo.
 * createChannelAndDispatcher makes sure the dispatcher exists, then registers or replaces the
 * channel, carrying over the earlier sequence when no new one is given. Incoming messages are
 * routed through findMessageDispatcher, while channels are looked up, removed or have their filter
 * cleared by key.
 */
package com.quadavio.push.internal;

import android.text.TextUtils;

import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.channel.ChannelInfo;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.nativebridge.utils.ULog;

import java.util.concurrent.ConcurrentHashMap;

public class ChannelManager {
    protected final static boolean DEBUG=false;
    private final static String TAG = ChannelManager.class.getSimpleName();
    private final ConcurrentHashMap<String, ChannelInfo> mChannelsMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String,MessageDispatcher> mMessageDispatcherMap =new ConcurrentHashMap<>();

    private static class SingletonHolder{
        private static final ChannelManager INSTANCE=new ChannelManager();
    }

    /**
     * Creates a dispatcher only when none is stored for the app code, so repeat subscriptions for
     * one app share a single dispatcher. An empty app code creates nothing.
     */
    private void createMessageDispatcher(String appCode){
        if(TextUtils.isEmpty(appCode)){
            return;
        }

        MessageDispatcher messageDispatcher= mMessageDispatcherMap.get(appCode);
        if(messageDispatcher==null){
            ULog.w(TAG,"createMessageDispatch():not found MessageDispatcher! create new one!");
            messageDispatcher=new MessageDispatcher(appCode);
            mMessageDispatcherMap.put(appCode,messageDispatcher);
        }
    }

    public static ChannelManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null info is ignored. The dispatcher is set up before the channel, using the same appCode.
     * An empty appCode skips the dispatcher but still goes on to the channel step.
     */
    public void createChannelAndDispatcher(ChannelSubscribeInfo channelSubscribeInfo,int sequence){
        if(channelSubscribeInfo==null){
            return;
        }
        ULog.d(TAG,"createChannelAndDispatcher():"+"create channel["+channelSubscribeInfo.getKey()+"]"+" and messageDispatcher");
        createMessageDispatcher(channelSubscribeInfo.appCode);
        createMessageChannel(channelSubscribeInfo.appCode,channelSubscribeInfo.channelType,sequence,
                channelSubscribeInfo.filterHashId,channelSubscribeInfo.channelMessageCallback);
    }


    /**
     * Always builds a fresh ChannelInfo rather than editing the stored one, then puts it under the
     * same key, replacing any earlier entry. A null callback registers nothing.
     */
    public void createMessageChannel(String appCode, String channelType, int sequence, String filterHashId, NotificationMessageCallback messageCallback){
        if(messageCallback==null){
            return;
        }

        ChannelInfo newChannelInfo= ChannelInfo.obtainNewChannel(appCode,channelType);

        newChannelInfo.filterHashId=filterHashId;
        newChannelInfo.channelMessageCallback=messageCallback;

        // Sequence resolution: the old channel's sequence is inherited first, then overridden
        // unless sequence is -1. For example, an old sequence of 7 with argument -1 keeps 7, and
        // argument 3 gives 3. With no old entry and -1, the value set by obtainNewChannel stays.
        ChannelInfo old= mChannelsMap.get(newChannelInfo.key);
        if(old != null) {
            newChannelInfo.sequence=old.sequence;
            mChannelsMap.remove(newChannelInfo.key);
        }

        if(sequence!=-1){
            newChannelInfo.sequence=sequence;
        }
        mChannelsMap.put(newChannelInfo.key,newChannelInfo);
    }

    public MessageDispatcher findMessageDispatcher(String appCode){
        MessageDispatcher messageDispatcher=null;
        if(!TextUtils.isEmpty(appCode)){
            messageDispatcher = mMessageDispatcherMap.get(appCode);
        }
        return messageDispatcher;
    }

    public ChannelInfo getChannel(String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        if(mChannelsMap.containsKey(key)){
            return mChannelsMap.get(key);
        }

        return null;
    }

    /**
     * Only channelType is checked for emptiness. The lookup hits only when generateUniqueKey
     * yields the same string createMessageChannel stored as newChannelInfo.key.
     */
    public ChannelInfo getChannel(String appCode,String channelType){
        if(TextUtils.isEmpty(channelType)){
            return null;
        }
        String key=ChannelInfo.generateUniqueKey(appCode,channelType);
        if(mChannelsMap.containsKey(key)){
            return mChannelsMap.get(key);
        }

        return null;
    }

    public void removeChannel(String key){
        if(TextUtils.isEmpty(key)){
            return;
        }
        mChannelsMap.remove(key);
    }

    /**
     * Sets the filter to an empty string, not null. An empty or unknown key does nothing.
     */
    public void resetFilterHashID(String key) {
        ChannelInfo channelInfo = getChannel(key);
        if (channelInfo != null) {
            channelInfo.filterHashId = "";
        }
    }

}
