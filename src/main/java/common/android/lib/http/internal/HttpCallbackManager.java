/*
 * Singleton hub that fans HTTP results and transfer progress out to registered listeners.
 * dispacherResponse records the result code in an LRU, then posts the response to a handler on the
 * main looper for UI listeners and queues it on an executor for plain listeners; progress records
 * go only through the handler. On each result path the application's CommonHttpResultCallBack sees
 * the response first and, by returning true, stops that path's listeners. Each result path ends by
 * calling removeRequestCacheOne on the BaseHttpKit for the response's request id.
 */
package common.android.lib.http.internal;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import common.android.lib.CommonApplication;
import common.android.lib.http.BaseHttpKit;
import common.android.lib.util.ExecutorUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpCallbackManager {
	private static final int WHAT_HTTP_DOWNLOAD_PROGRESS = 1;
	private static final int WHAT_HTTP_UPLOAD_PROGRESS = 2;
	private static final int WHAT_HTTP_UI_CALLBACK = 3;

	/**
	 * Holds the result codes of the 100 most recently dispatched request ids; an evicted id reads
	 * as FINISHED.
	 */
	private static final LruCache<String, Integer> responseResult = new LruCache<String, Integer>(100);

	/**
	 * Built when the class loads, so CommonApplication must already have its context, since the
	 * constructor builds the handler from it.
	 */
	private static HttpCallbackManager httpManager = new HttpCallbackManager();

	/**
	 * All four lists are copy-on-write, so listeners may register or unregister while a dispatch
	 * loop iterates over its snapshot.
	 */
	private List<HttpCallbackListener> m_listeners;
	private List<HttpUICallbackListener> m_uiListeners;
	private List<HttpDownloadCallbackListener> m_downLoadListeners;
	private List<HttpUploadCallbackListener> m_upLoadListeners;

	private DispathcerHandler m_dispatcher;

	public static HttpCallbackManager getInstance() {
		return httpManager;
	}

	/**
	 * Bound to the main looper, so UI and progress listeners run on the app's main thread.
	 */
	@SuppressLint("HandlerLeak")
	class DispathcerHandler extends Handler {
		DispathcerHandler() {
			super(CommonApplication.getApplicationContext().getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_HTTP_DOWNLOAD_PROGRESS:
				for (HttpDownloadCallbackListener downLoadListener : m_downLoadListeners) {
					downLoadListener.downloadCallBackListener((FileDownloadProgress) msg.obj);
				}
				break;
			case WHAT_HTTP_UPLOAD_PROGRESS:
				for (HttpUploadCallbackListener upLoadListener : m_upLoadListeners) {
					upLoadListener.uploadCallBackListener((FileUploadProgress) msg.obj);
				}
				break;
			case WHAT_HTTP_UI_CALLBACK:
				Response response = (Response) msg.obj;
                // A true result from the application callback means it handled the response, so UI
                // listeners are skipped; the cache cleanup below runs either way.
                if (! CommonApplication.getCommonHttpResultCallBack().process(response)) {
                    for (HttpUICallbackListener uiListener : m_uiListeners) {
						uiListener.callBackUIListener(response);
					}
                }
				CommonApplication.getBaseHttpKit().removeRequestCacheOne(response.getRequestId());
				break;

			}
		}
	}

	private HttpCallbackManager() {
		m_listeners = new CopyOnWriteArrayList<HttpCallbackListener>();
		m_uiListeners = new CopyOnWriteArrayList<HttpUICallbackListener>();
		m_downLoadListeners = new CopyOnWriteArrayList<HttpDownloadCallbackListener>();
		m_upLoadListeners = new CopyOnWriteArrayList<HttpUploadCallbackListener>();

		m_dispatcher = new DispathcerHandler();
	}

	/**
	 * A code of 0 gives SUCESS and any other code FAILED; an id never dispatched, or already
	 * evicted, gives FINISHED.
	 */
	public BaseHttpKit.Status getRequestStatus(String requestId) {
		Integer code = responseResult.get(requestId);
		return code == null ? BaseHttpKit.Status.FINISHED : (code == 0 ? BaseHttpKit.Status.SUCESS : BaseHttpKit.Status.FAILED);
	}

	public void registerDownLoadListener(HttpDownloadCallbackListener listeners) {
		// The contains check keeps a listener from being added twice, so it is called once per
		// event.
		if (!m_downLoadListeners.contains(listeners)) {
			m_downLoadListeners.add(listeners);
		}
	}

	public void unRegisterDownLoadListener(HttpDownloadCallbackListener listeners) {
		m_downLoadListeners.remove(listeners);
	}

	public void registerUpLoadListener(HttpUploadCallbackListener listeners) {
		if (!m_upLoadListeners.contains(listeners)) {
			m_upLoadListeners.add(listeners);
		}
	}

	public void unregisterUpLoadListener(HttpUploadCallbackListener listeners) {
		m_upLoadListeners.remove(listeners);
	}

	public void registerHttpResultListener(HttpCallbackListener listeners) {
		if (!m_listeners.contains(listeners)) {
			m_listeners.add(listeners);
		}
	}

	public void unRegisterHttpResultListener(HttpCallbackListener listener) {
		m_listeners.remove(listener);
	}

	public void registerUIHttpResultListener(HttpUICallbackListener listener) {
		if (!m_uiListeners.contains(listener)) {
			m_uiListeners.add(listener);
		}
	}

	public void unRegisterUIHttpResultListener(HttpUICallbackListener listener) {
		m_uiListeners.remove(listener);
	}

	/**
	 * The code is stored before either path is posted, so a listener calling getRequestStatus
	 * already sees this result.
	 */
	public void dispacherResponse(Response response) {
		responseResult.put(response.getRequestId(), response.getResultCode());

		doUIWork(response);
		doWork(response);
	}

	protected void downLoadResponses(FileDownloadProgress fileDownloadProgress) {
		Message msg = Message.obtain();
		msg.obj = fileDownloadProgress;
		msg.what = WHAT_HTTP_DOWNLOAD_PROGRESS;
		m_dispatcher.sendMessage(msg);
	}

	protected void upLoadResponses(FileUploadProgress fileUploadProgress) {
		Message msg = Message.obtain();
		msg.obj = fileUploadProgress;
		msg.what = WHAT_HTTP_UPLOAD_PROGRESS;
		m_dispatcher.sendMessage(msg);
	}

	private void doUIWork(Response reqResponse) {
		Message msg = Message.obtain();
		msg.obj = reqResponse;
		msg.what = WHAT_HTTP_UI_CALLBACK;
		m_dispatcher.sendMessage(msg);
	}

	private synchronized void doWork(Response reqResponse) {
		Runnable task = new WorkThread(reqResponse, m_listeners);
		ExecutorUtil.getLocalExecurot().execute(task);
	}

	/**
	 * Delivers one response to the plain listeners off the handler, with the same callback gate
	 * and cache cleanup as the handler's UI branch.
	 */
	class WorkThread implements Runnable {
		private final Response reqResponse;
		private final List<HttpCallbackListener> listeners;

		public WorkThread(Response reqResponse, List<HttpCallbackListener> listeners) {
			this.reqResponse = reqResponse;
			this.listeners = listeners;
		}

		@Override
		public void run() {
            if (! CommonApplication.getCommonHttpResultCallBack().process(reqResponse)) {
                for (HttpCallbackListener listener : m_listeners) {
                    listener.callBackListener(reqResponse);
                }
            }

			CommonApplication.getBaseHttpKit().removeRequestCacheOne(reqResponse.getRequestId());
		}
	}
}
