/*
 * Abstract logout API; getInstance returns the single LogoutManagerImp, which calls every
 * registered listener when logOut runs.
 */
package common.android.lib.manager;

import common.android.lib.manager.imp.LogoutManagerImp;
import common.android.lib.manager.listener.LogoutListener;

/**
 * 登出管理器
 */
public abstract class LogoutManager {

	public static LogoutManager getInstance() {
		return LogoutManagerImp.getInstance();
	}

	public abstract void logOut();

	public abstract void registerLogoutListener(LogoutListener l);

	public abstract void unRregisterLogoutListener(LogoutListener l);
}
