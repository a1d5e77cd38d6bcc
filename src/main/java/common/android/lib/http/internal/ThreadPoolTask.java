/*
 * Runs one BaseRequest on a worker thread and hands its Response to HttpCallbackManager, or drops
 * the Response and clears the request's cache entry when the task was cancelled. cancelTask may
 * run on another thread, which is why both fields are volatile.
 */
package common.android.lib.http.internal;

import common.android.lib.CommonApplication;
import common.android.lib.http.OpCode;
import common.android.lib.util.FileLog;

public class ThreadPoolTask implements Runnable {
	private volatile BaseRequest m_request;
	private volatile boolean m_isCancel;

	private static final String TAG = ThreadPoolTask.class.getSimpleName();
	private static final String OPER_RESULT = "re_code";
	
	ThreadPoolTask(BaseRequest request) {
		m_isCancel = false;
		m_request = request;
	}
	
	@Override
	public String toString() {
		return m_request != null ? m_request.requestId + "_" + m_request.url + "_" + m_request.type : super.toString();
	}

	public void cancelTask() {
		m_isCancel = true;
		if (m_request != null) {
			m_request.cancelTask();
		}
	}

	@Override
	public void run() {
		// Built before the request runs so that, if doHttpRequest throws, an error code is still
		// delivered in a response that carries the request's type, id and extra data.
		Response result = new Response(m_request.type, m_request.requestId);
		try {
			result.setTransmissionValue(m_request.extraData);
			result = m_request.doHttpRequest();
		} catch (ServerException e) {
			FileLog.log_e(TAG, m_request.requestId + "_ServerException", e);
			result.getHttpValue().put(OPER_RESULT, String.valueOf(OpCode.SERVER_ERROR));
		} catch (Exception e) {
			FileLog.log_e(TAG, m_request.requestId + "_Exception", e);
			result.getHttpValue().put(OPER_RESULT, String.valueOf(OpCode.IO_ERROR));
		} finally {
			// A cancelled task gets no callback, and neither does a request that returned null;
			// the cached request is removed only in these two cases.
			if (!m_isCancel && result != null) {
				HttpCallbackManager.getInstance().dispacherResponse(result);
			} else {
				CommonApplication.getBaseHttpKit().removeRequestCache(m_request.requestId);
			}
		}
	}
	
	public BaseRequest getTask() {
		return m_request;
	}
}
