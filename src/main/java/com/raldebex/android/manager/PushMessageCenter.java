/*
 * Routes incoming JPush message strings to listeners registered under string tags. MyReceiver
 * feeds onReciveJPushMessage with the raw message. A listener can be removed from one tag or from
 * all of its tags at once.
 */
package com.raldebex.android.manager;

import com.raldebex.android.manager.impl.PushMessageCenterImpl;
import com.raldebex.android.manager.listener.PushMessageListener;

public abstract class PushMessageCenter extends BaseManager {
    public static PushMessageCenter getInstance() {
        // The concrete instance comes from PushMessageCenterImpl.
        return PushMessageCenterImpl.getInstance();
    }

    /**
     * 注册消息监听
     */
    public abstract void registerListener(String tag, PushMessageListener listener);

    /**
     * 注销消息监听
     */
    public abstract void unRegisterListener(String tag, PushMessageListener listener);

    /**
     * 注销该监听的所有注册
     */
    public abstract void unRegisterListeners(PushMessageListener listener);

    /**
     * 处理收到的JPush消息
     */
    public abstract void onReciveJPushMessage(String message);
}
