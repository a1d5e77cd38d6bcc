/*
 * Runs a GET for the base request's url through the client from HttpUtil, passing the request id
 * in the context and handing the reply to HttpUtil.processHttpResponse; cancelTask can abort the
 * live HttpGet from another thread.
 */
package common.android.lib.http.internal;

import common.android.lib.util.Print;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

public class GetRequest extends BaseRequest {
	private static final String TAG = GetRequest.class.getSimpleName();

	/**
	 * Volatile because cancelTask reads it on a thread other than the one that assigns it in
	 * doHttpRequest.
	 */
	private volatile HttpGet m_get;

	public GetRequest(int type, String requestId, String serverPath) {
		super(type, requestId, serverPath);
	}

	@Override
	public void cancelTask() {
		isCancel = true;
		if (null != m_get) {
			m_get.abort();
		} else {
			Print.w(TAG, "HttpGet is null");
		}
	}
	
	@Override
	public Response doHttpRequest() throws Exception {
		m_get = new HttpGet(url);
		// Covers a cancel that came before m_get existed, when cancelTask could only set the flag.
		if (isCancel) {
			m_get.abort();
		}
		Print.i(TAG, requestId + "_" + url);

		m_get.setParams(CommonHttpParams.getHttpParams());

		HttpResponse httpResp = null;
		try {
			BasicHttpContext context = new BasicHttpContext();
			context.setAttribute("id", requestId);
			httpResp = HttpUtil.getHttpClient().execute(m_get, context);
			return HttpUtil.processHttpResponse(this, httpResp);
		} finally {
			// The entity is closed even when processing throws.
			if (null != httpResp) {
				HttpUtil.closeHttpEntity(httpResp.getEntity());
			}
		}
	}

}
