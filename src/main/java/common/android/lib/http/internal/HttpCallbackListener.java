/*
 * Gets each dispatched Response on the executor HttpCallbackManager.doWork uses.
 */
package common.android.lib.http.internal;

public interface HttpCallbackListener {
	public abstract void callBackListener(Response resp);
}
