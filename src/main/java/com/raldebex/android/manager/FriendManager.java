/*
 * Abstract friend-suggestion manager; callers get the implementation through getInstance and call
 * check, syncNow or cancelNotification on it.
 */
package com.raldebex.android.manager;

import com.raldebex.android.manager.impl.FriendManagerImpl;

public abstract class FriendManager extends BaseManager {

    public static FriendManager getInstance() {
        return FriendManagerImpl.getInstance();
    }

    /**
     * 建议：检测更新
     */
    public abstract void check();

    /**
     * 立即同步
     */
    public abstract void syncNow();

    /**
     * 清除建议Notification
     */
    public abstract void cancelNotification();

}
