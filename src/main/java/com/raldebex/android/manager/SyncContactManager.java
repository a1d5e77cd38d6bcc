/*
 * Abstract contact-sync manager; the instance comes from SyncContactManagerImpl.getInstance.
 */
package com.raldebex.android.manager;

import com.raldebex.android.manager.impl.SyncContactManagerImpl;

public abstract class SyncContactManager extends BaseManager {

    public static SyncContactManager getInstance() {
        return SyncContactManagerImpl.getInstance();
    }

    public abstract void checkModify();

    public abstract void sync();

    public abstract void syncNow();

}
