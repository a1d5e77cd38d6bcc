/*
 * Eager singleton that stores logout listeners through weak references, so registering a listener
 * does not keep it alive. logOut calls each listener that is still reachable. All three methods
 * lock the instance.
 */
package common.android.lib.manager.imp;

import common.android.lib.manager.LogoutManager;
import common.android.lib.manager.listener.LogoutListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LogoutManagerImp extends LogoutManager{
	private static LogoutManager INSTANCE = new LogoutManagerImp();
	/**
	 * WeakReference does not override equals, so a listener registered twice gets two entries.
	 * Cleared references are never pruned from the set.
	 */
	private Set<WeakReference<LogoutListener>> listeners = new HashSet<WeakReference<LogoutListener>>();
	
	public static LogoutManager getInstance() {
		return INSTANCE;
	}
	
	private LogoutManagerImp() {
		
	}

	@Override
	public synchronized void registerLogoutListener(LogoutListener l) {
		listeners.add(new WeakReference<LogoutListener>(l));
		
	}

	@Override
	public synchronized void unRregisterLogoutListener(LogoutListener t) {
		Iterator<WeakReference<LogoutListener>> it = listeners.iterator();
		while (it.hasNext()) {
			WeakReference<LogoutListener> weakReference = it.next();
			LogoutListener listener = weakReference.get();
			// Removes only the first live entry whose listener equals t.
			if (listener != null && listener.equals(t)) {
				it.remove();
				break;
			}
		}
		
	}

	@Override
	public synchronized void logOut() {
		// Listeners run while the set is being iterated, so an onLogout that registers or
		// unregisters a listener changes the set during this loop.
		for (WeakReference<LogoutListener> l : listeners) {
			LogoutListener listener = l.get();
			if (listener != null) {
				listener.onLogout();
			}
		}
		
	}

}
