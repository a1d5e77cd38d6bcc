package common.android.lib.http.internal;

/**
 * Global hook that runs before registered listeners. Returning true skips them, but the request
 * cache is still cleared.
 */
public interface CommonHttpResultCallBack {
	
	/**
	 * 
	 * @param resp 请求结果
	 * @return 返回真时，不再回调已注册的监听器。
	 */
	boolean process(Response resp);
}
