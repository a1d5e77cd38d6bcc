/*
 * Gets upload progress, delivered by HttpCallbackManager on the main looper.
 */
package common.android.lib.http.internal;

public interface HttpUploadCallbackListener {
	public abstract void uploadCallBackListener(FileUploadProgress fileUpLoadProgress);
}
