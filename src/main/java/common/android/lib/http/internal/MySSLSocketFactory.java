package common.android.lib.http.internal;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 用的 SocketFactory：系统默认的证书库与主机名校验
 */
public class MySSLSocketFactory {

	public static SSLSocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
