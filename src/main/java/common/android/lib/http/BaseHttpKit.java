/*
 * Fronts three request channels: a pool for simple requests, a pool for media transfer, and one
 * serial SynRequest worker. Status queries and cancels fan out across them in a fixed order. It
 * also issues request ids and offers helpers that fill parameter maps. The constructor starts the
 * SynRequest thread, so the application Context must already be initialised.
 */
package common.android.lib.http;

import android.text.TextUtils;

import common.android.lib.http.internal.AsyncThreadPool;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.ProgressCache;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

public class BaseHttpKit {

    /**
     * Serial single-thread channel, consulted first on cancel and last on query.
     */
    protected SynRequest atomExcute;
    /**
     * 多媒体下载上传通道
     * 
     */
    protected AsyncThreadPool multimediaExcute;

    /**
     * Shared counter for getNextRequestId, guarded by that method's class lock.
     */
    private static long serial_numbers = 0L;

    /**
     * 简单请求通道
     * 
     */
    protected AsyncThreadPool simpleExecute;

    /**
     * Result of query; the pools map to PENDING and RUNNING, and other values come from
     * HttpCallbackManager.
     */
    public enum Status {
        PENDING, RUNNING, FINISHED, SUCESS, FAILED
    }
    public BaseHttpKit() {
        // The progress listener is bound before any channel exists.
        ProgressCache.getInstances().bindHttpListener();
        simpleExecute = new AsyncThreadPool();
        multimediaExcute = new AsyncThreadPool();
        atomExcute = new SynRequest();
    }

    /**
     * Passes the same id to both pools; the serial channel keeps no cache.
     */
    public void removeRequestCacheOne(String requestId) {
        simpleExecute.removeRequestCacheOne(requestId);
        multimediaExcute.removeRequestCacheOne(requestId);
    }

    public void removeRequestCache(String requestId) {
        simpleExecute.removeRequestCache(requestId);
        multimediaExcute.removeRequestCache(requestId);
    }

    /**
     * 查询调用者操作标识下的请求结果
     * 
     * @param requestId
     *            请求Id
     * @return 该请求的结果
     */
    public Status query(String requestId) {
        // An empty id is reported as FINISHED without checking any channel.
        if (TextUtils.isEmpty(requestId)) {
            return Status.FINISHED;
        }
        // Pools are checked in order, and the first answer other than TASK_NON_EXISTENT wins.
        // SynRequest.queryTask always reports non-existent, so serial requests always fall
        // through.
        int status = simpleExecute.queryTask(requestId);
        if (AsyncThreadPool.TASK_NON_EXISTENT == status) {
            status = multimediaExcute.queryTask(requestId);
        }
        if (AsyncThreadPool.TASK_NON_EXISTENT == status) {
            status = atomExcute.queryTask(requestId);
        }
        switch (status) {
        case AsyncThreadPool.TASK_PENDING:
            return Status.PENDING;
        case AsyncThreadPool.TASK_RUNING:
            return Status.RUNNING;
        }
        ;

        // Statuses other than pending or running, including unknown ids, are resolved by
        // HttpCallbackManager.
        return HttpCallbackManager.getInstance().getRequestStatus(requestId);
    }

    public void destroyClient() {
        // The serial worker's queue is cleared and its current request cancelled; both pools
        // cancel all tasks.
        atomExcute.interuptAllRequest();
        simpleExecute.cancelAllTask();
        multimediaExcute.cancelAllTask();
    }

    /**
     * 取消本次请求操作及监听事件
     * 
     * @param requestId
     *            请求Id
     */
    public void cancelOperation(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            // When the serial channel held the id, the pools are not touched.
            if (atomExcute.cancelReq(requestId)) {
                return;
            }
            simpleExecute.cancelTask(requestId);
            multimediaExcute.cancelTask(requestId);
        }
    }

    protected static synchronized String getNextRequestId() {
        // Ids read as "<millis>_<counter>", for example "<millis>_5" then "<millis>_6". The
        // counter wraps from Long.MAX_VALUE to 0 instead of overflowing.
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis()).append("_");
        sb.append(serial_numbers);
        if (serial_numbers == Long.MAX_VALUE) {
            serial_numbers = 0l;
        } else {
            ++serial_numbers;
        }
        return sb.toString();
    }

    protected String getGetRequestPathAndQuery(URL url) throws URISyntaxException {
        // URI.getRawQuery() keeps the query encoded, as URL.getPath() keeps the path. No "?"
        // is added when the query is empty.
        String query = url.toURI().getRawQuery();
        if (TextUtils.isEmpty(query)) {
            return url.getPath();
        }
        return url.getPath() + "?" + query;
    }

    protected void setNotNullValue(Map<String, String> map, String key, final String value) {
        // Null or empty values leave the key absent, or keep any value it already had.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    protected void setNullValueDefaultValue(Map<String, String> map, String key, String value, final String defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        } else {
            // Null or empty value stores defaultValue under the key.
            map.put(key, defaultValue);
        }
    }

    protected void setNullValueEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        } else {
            // Null or empty value stores "", so the key is always present.
            map.put(key, "");
        }
    }

}
