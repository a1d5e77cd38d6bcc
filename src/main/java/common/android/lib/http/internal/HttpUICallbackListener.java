/*
 * Gets each dispatched Response on the main looper via HttpCallbackManager.
 */
package common.android.lib.http.internal;

public interface HttpUICallbackListener {
	public abstract void callBackUIListener(Response resp);
}
