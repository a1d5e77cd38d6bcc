/*
 * Keeps the latest download and upload percentage for each request id, fed by HttpCallbackManager
 * once bindHttpListener registers the single instance. Callers poll getDownloadProgress or
 * getUploadProgress, which return 0 for unknown ids. An entry is dropped when the final Response
 * for its id arrives.
 */
package common.android.lib.http.internal;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProgressCache implements HttpDownloadCallbackListener,
		HttpUploadCallbackListener, HttpCallbackListener {
	private static ProgressCache m_progressCache = new ProgressCache();
	/**
	 * Keyed by request id; concurrent maps because callbacks and pollers can run on different
	 * threads.
	 */
	private Map<String, Integer> m_fileDownloadBuf = null;
	private Map<String, Integer> m_fileUploadBuf = null;

	private ProgressCache() {
		m_fileDownloadBuf = new ConcurrentHashMap<String, Integer>();
		m_fileUploadBuf = new ConcurrentHashMap<String, Integer>();
	}

	public static ProgressCache getInstances() {
		return m_progressCache;
	}

	public void bindHttpListener() {
		HttpCallbackManager.getInstance().registerDownLoadListener(this);
		HttpCallbackManager.getInstance().registerUpLoadListener(this);
		HttpCallbackManager.getInstance().registerHttpResultListener(this);
	}

	@Override
	public void downloadCallBackListener(
			FileDownloadProgress fileDownloadProgress) {
		m_fileDownloadBuf.put(fileDownloadProgress.getRequestId(),
				fileDownloadProgress.getPercentage());
	}

	@Override
	public void uploadCallBackListener(FileUploadProgress fileUploadProgress) {
		m_fileUploadBuf.put(fileUploadProgress.getRequestId(),
				fileUploadProgress.getPercentage());
	}

	public int getDownloadProgress(String requestId) {
	    Integer value = m_fileDownloadBuf.get(requestId);
		return value == null ? 0 : value;
	}

	public int getUploadProgress(String requestId) {
	    Integer value = m_fileUploadBuf.get(requestId);
	    return value == null ? 0 : value;
	}

	@Override
	public void callBackListener(Response reqResponse) {
		String requestId = reqResponse.getRequestId();
		if (!TextUtils.isEmpty(requestId)) {
			// Tries the download map first and touches the upload map only when no download entry
			// existed for this id.
			if (m_fileDownloadBuf.remove(requestId) == null) {
				m_fileUploadBuf.remove(requestId);
			}
		}
	}
}
