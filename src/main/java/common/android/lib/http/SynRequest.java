/*
 * Runs requests one at a time on a dedicated thread that drains an unbounded blocking queue. A
 * wake lock is held while each request runs. Failures are turned into a Response whose "re_code"
 * holds an OpCode value, and the response goes to HttpCallbackManager unless the request was
 * cancelled meanwhile. The worker and cancel callers on other threads share m_request, the request
 * in progress. Construction starts the thread and reads the application Context, so
 * CommonApplication.initialise must come first.
 */
package common.android.lib.http;

import common.android.lib.CommonApplication;
import common.android.lib.http.internal.AsyncThreadPool;
import common.android.lib.http.internal.BaseRequest;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.http.internal.ServerException;
import common.android.lib.util.FileLog;
import common.android.lib.util.Print;
import common.android.lib.util.WakeLockPhone;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.ClientProtocolException;

/**
 * 用于单个请求操作的执行者
 */
final class SynRequest {
    /**
     * Also used as the worker thread's name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Unbounded, so put only blocks when interrupted, never for capacity.
     */
    private final LinkedBlockingQueue<BaseRequest> workQueue;
    /**
     * Set by the worker while a request runs and cleared afterwards; read from other threads by
     * the cancel methods.
     */
    private BaseRequest m_request;
    private SendRequestThread m_dispatichRequestThread;
    private WakeLockPhone m_wakeLock;

    public SynRequest() {
        workQueue = new LinkedBlockingQueue<BaseRequest>();
        m_wakeLock = new WakeLockPhone(CommonApplication.getApplicationContext());
        m_dispatichRequestThread = new SendRequestThread();
        // The worker starts at once and loops for the life of this object.
        m_dispatichRequestThread.start();
    }

    public void execute(BaseRequest req) {
        Print.v(TAG, "requestBufferSize = " + workQueue.size());
		try {
			// If the caller is interrupted while enqueuing, the request is dropped and only thread
			// state is logged.
			workQueue.put(req);
		} catch (InterruptedException e) {
			Print.w(TAG, "thread id = " + m_dispatichRequestThread.getId());
			Print.w(TAG, "thread runing = "
					+ m_dispatichRequestThread.isAlive());
			Print.w(TAG, "thread state = " + m_dispatichRequestThread.getState());
			Print.w(TAG, "execute", e);
		}
    }

    /**
     * 查询任务在集合中的状态
     * 
     * @param requestId
     * @return 1：正在执行，2：集合中不存在该请求任务
     */
    public int queryTask(String requestId) {
        // Always reports non-existent, so status for requests on this channel comes from
        // HttpCallbackManager.
        return AsyncThreadPool.TASK_NON_EXISTENT;
    }

    /**
     * 处理用户的请求操作,发送数据同步操作
     * 
     */
    private class SendRequestThread extends Thread {
        SendRequestThread() {
            super(TAG);
        }

        @Override
        public void run() {
            super.run();
            try {
                // Interruption during take throws InterruptedException, which ends the loop and
                // the thread.
                while (!isInterrupted()) {
                    m_request = workQueue.take();
                    if (null != m_request) {
                        // The release in finally runs even if processRequest throws, so the wake
                        // lock never stays held.
                        m_wakeLock.wake();
                        try {
                            processRequest(m_request);
                            
                            // 将处理完成的请求直接舍弃
                            m_request = null;
                        } finally {
                            m_wakeLock.release();
                        }
                    } else {
                        Print.w(TAG, "BlockingQueue take elment is null.");
                        continue;
                    }
                }// end while
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 处理请求动作
     * 
     * @param req
     */
    private void processRequest(BaseRequest req) {
        // Execution and dispatch run in sequence on the worker thread, so the next request waits
        // for both.
        doExecuteResult(req, doHttpRequest(req));

    }

    /**
     * 清除队列中指定类型的请求任务
     * 
     * @param messageType
     *            请求类型
     */
    private void removeMoreGetMessageRequest(int messageType) {
        Iterator<BaseRequest> iterator = workQueue.iterator();
        while (iterator.hasNext()) {
            BaseRequest req = iterator.next();
            if (null == req) {
                continue;
            }

            // Each queued request of the given type is removed without cancelTask being called.
            if (messageType == req.type) {
                Print.d(TAG, "remove more getMessage rquest.");
                iterator.remove();
            }
        }
    }

    /**
     * 处理http请求结果，并发送给相应接口
     * 
     * @param req
     * @param result
     */
    private void doExecuteResult(BaseRequest req, Response result) {
        // A request cancelled while in flight has its response discarded, so no listener hears of
        // it.
        if (req.isCancel) {
            Print.w(TAG, "this request was canceled!");
            return;
        }
        HttpCallbackManager.getInstance().dispacherResponse(result);
    }

    public void interuptAllRequest() {
        // Pending requests are discarded, but the worker thread keeps running and accepts new
        // work.
        workQueue.clear();
        // Copied to a local because the worker may set m_request to null concurrently.
        BaseRequest current = m_request;
        if (current != null) {
            current.cancelTask();
        }
    }

    /**
     * 取消使用requestid标识的请求操作，包括队列中等待的和正在执行的请求
     * 
     * @param requestid
     * @return 是否找到并取消了该请求
     */
    public boolean cancelReq(String requestid) {
        Iterator<BaseRequest> iterator = workQueue.iterator();
        while (iterator.hasNext()) {
            BaseRequest req = iterator.next();
            // requestid must be non-null. Only the first queued match is removed and cancelled.
            if (requestid.equals(req.requestId)) {
                iterator.remove();
                req.cancelTask();
                return true;
            }
        }

        BaseRequest current = m_request;
        // If nothing was queued under the id, the running request is cancelled when its id
        // matches.
        if (null != current && requestid.equals(current.requestId)) {
            current.cancelTask();
            return true;
        }
        // False tells BaseHttpKit to try the thread pools instead.
        return false;
    }

    /**
     * 请求服务端
     * 
     * @param req
     * @return
     */
    private  Response doHttpRequest(BaseRequest req) {
        // This pre-built response is returned only on failure; on success it is replaced by the
        // one from req.doHttpRequest.
        Response result = new Response(req.type, req.requestId);
        try {
            result.setTransmissionValue(req.extraData);
            result = req.doHttpRequest();
        } catch (ClientProtocolException e) {
            // ClientProtocolException must be caught before IOException, its superclass; it stores
            // re_code "-9998".
            FileLog.log_e(TAG, req.requestId + "_ClientProtocolException", e);
            result.getHttpValue().put("re_code", String.valueOf(OpCode.CLIENT_PROTOCOL_ERROR));
        } catch (IOException e) {
            FileLog.log_e(TAG, req.requestId + "_IOException", e);
            result.getHttpValue().put("re_code", String.valueOf(OpCode.IO_ERROR));
        } catch (NumberFormatException e) {
            // Number parse failures are also reported as a protocol error, "-9998".
            FileLog.log_e(TAG, req.requestId + "_NumberFormatException", e);
            result.getHttpValue().put("re_code", String.valueOf(OpCode.CLIENT_PROTOCOL_ERROR));
        } catch (ServerException e) {
            FileLog.log_e(TAG, req.requestId + "_ServerException", e);
            // Server-side failures store re_code "-404".
            result.getHttpValue().put("re_code", String.valueOf(OpCode.SERVER_ERROR));
        } catch (Exception e) {
            FileLog.log_e(TAG, req.requestId + "_Exception", e);
            // Any other exception is reported as an IO error, "-9999".
            result.getHttpValue().put("re_code", String.valueOf(OpCode.IO_ERROR));
        }
        return result;
    }

}
