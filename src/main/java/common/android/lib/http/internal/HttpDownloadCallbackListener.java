/*
 * Gets download progress, delivered by HttpCallbackManager on the main looper.
 */
package common.android.lib.http.internal;

public interface HttpDownloadCallbackListener {

	public abstract void downloadCallBackListener(FileDownloadProgress fileDownLoadProgress);
}
