/*
 * Sets up one shared Apache DefaultHttpClient and turns its responses into Response objects.
 * InitHttpClient builds the client once, when the class loads. It has a thread-safe connection
 * pool, a retry handler that depends on network availability, a request interceptor that asks for
 * gzip and a response interceptor that wraps gzip bodies in InflatingEntity. Callers take the
 * client from getHttpClient, execute a request, then pass the HttpResponse to processHttpResponse.
 * That method reads a 200 body as key=value text, as JSON, or as a file streamed to disk with
 * progress callbacks, and releases the entity in a finally block.
 */
package common.android.lib.http.internal;

import android.text.TextUtils;

import common.android.lib.CommonApplication;
import common.android.lib.util.FileLog;
import common.android.lib.util.NetworkUtil;
import common.android.lib.util.Print;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {
    
    private static final String TAG = HttpUtil.class.getSimpleName();
    /**
     * Shared counter behind getCurrentCount; it is only touched inside that synchronized method,
     * so concurrent downloads get distinct temp-file suffixes.
     */
    private static int attachment_count = 0;
    private static final String ENCODING_GZIP = "gzip";
    private final static String REDIRECT_LOCATIONS = "http.protocol.redirect-locations";
    /**
     * Built during class initialisation, so every call to getHttpClient returns the same client
     * and connection pool.
     */
    private static final InitHttpClient initHttpClient = new InitHttpClient();
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    
    /**
     * Returns the next suffix for a temporary download file; synchronized because several download
     * threads can call it at once. Once the counter reaches Integer.MAX_VALUE the next call
     * returns 0 instead of overflowing to a negative number, so the sequence runs MAX_VALUE, 0, 1,
     * 2.
     */
    synchronized private static int getCurrentCount() {
        if (attachment_count >= Integer.MAX_VALUE) {
            attachment_count = 0;
        } else {
            attachment_count++;
        }
        return attachment_count;
    }

    /**服务器返回结果处理，关闭连接。
     * 请保证所有网络请求用到的httpClient都是通过HttpUtil.getHttpClient()获取的*/
    public static void closeHttpEntity(HttpEntity httpEntity) {
        // A null entity is ignored. For a streaming entity the content stream is closed first,
        // then consumeContent runs; each step logs and swallows its own IOException, so the second
        // step still runs when the first fails.
        if (httpEntity != null) {
            /** 对于流式数据的数据预处理 */
            if (httpEntity.isStreaming()) {
                try {
                    closeStream(httpEntity.getContent());
                } catch (IOException e) {
                    Print.w(TAG, "closeHttpEntity -- exception info=" + e.getMessage(), e);
                }
            }
            try {
                httpEntity.consumeContent();
            } catch (IOException e) {
                Print.w(TAG, "closeHttpEntity -- exception info=" + e.getMessage(), e);
            }
        }
    }

    /**
     * Only 200 counts as success; other 2xx codes such as 204 return false.
     */
    public static boolean isHttpResponseOk(HttpResponse httpResp) {
        return httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    public static boolean isHttpResponseOk(int retCode) {
        return retCode == HttpStatus.SC_OK;
    }
    
    /** Closes the specified stream. */
    static void closeStream(Closeable stream) {
        // An IOException from close is ignored, so callers in finally blocks never get a second
        // exception from cleanup.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Returns the entity's Content-Type value, or an empty string when the response, entity or
     * header is missing, so callers can use contains without null checks.
     */
    private static String getContentType(HttpResponse response) {
        String contentType = "";
        if (response != null) {
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null && resEntity.getContentType() != null) {
                contentType = resEntity.getContentType().getValue();
            }
        }
        return contentType;
    }

    /**
     * 处理http返回数据  请保证所有网络请求用到的httpClient都是通过HttpUtil.getHttpClient()获取的
     */
    public static Response processHttpResponse(BaseRequest req, HttpResponse httpResp) throws Exception {
        // The Response carries the request's type, id and extraData so listeners can match it to
        // its request.
        Response result = new Response(req.type, req.requestId);
        result.setTransmissionValue(req.extraData);
        try {
            Map<String, String> httpResult = result.getHttpValue();
            int retCode = httpResp.getStatusLine().getStatusCode();
            // Any status other than 200 skips body parsing and throws ServerException below; the
            // finally block still releases the entity.
            if (isHttpResponseOk(retCode)) {
                String contentType = getContentType(httpResp);
                Print.d(TAG, req.requestId + "_contentType : " + contentType);
                // Types are matched by substring and in this order, so a type containing both
                // "text" and "json" is read as key=value text. Anything with neither, including an
                // empty type, is treated as a file download.
                if (contentType.contains("text")) {
                    // The body is decoded as UTF-8 whatever charset the Content-Type names, and
                    // read through an 8 KB buffer.
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent(),
                            "UTF-8"), 8 * 1024);
                    FileLog.log(TAG, req.requestId + "_Read http text info begin--------------------------");
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        FileLog.log(TAG, req.requestId + "_" + line);
                        int index = line.indexOf('=');
                        // Splits at the first '=' only, so "url=a=b" gives key "url" and value
                        // "a=b". Lines without '=', or starting with it, are skipped. A repeated
                        // key overwrites the earlier value.
                        if (index > 0) {
                            String k = new String(line.substring(0, index).trim());
                            String v = new String(line.substring(index + 1).trim());
                            // A key made only of spaces, such as " =x", trims to empty and is
                            // dropped.
                            if (TextUtils.isEmpty(k)) {
                                continue;
                            }
                            httpResult.put(k, v);
                        }
                    }
                    FileLog.log(TAG, req.requestId + "_Read http text info end=========================");
                } else if (contentType.contains("json")) {
                    FileLog.log(TAG, req.requestId + "_Read http json info start=========================");
                    // Reads the whole body into memory, using UTF-8 when the entity declares no
                    // charset. The raw string is parsed later by Response.getResultCode and
                    // getMessage.
                    result.setJsonValue(EntityUtils.toString(httpResp.getEntity(), "UTF-8"));
                    FileLog.log(TAG, req.requestId + "_JSON = " + result.getJsonValue());
                    FileLog.log(TAG, req.requestId + "_Read http json info end=========================");
                } else {
                    // The expected size comes from an Accept-Length header when present, otherwise
                    // from Content-Length.
                    int fileLen = 0;
                    boolean inflated = false;
                    Header[] allHheaders = httpResp.getAllHeaders();
                    if (allHheaders != null && allHheaders.length > 0) {
                        for (Header header : allHheaders) {
                            if ("Accept-Length".equals(header.getName())) {
                                fileLen = Integer.valueOf(header.getValue()).intValue();
                                break;
                            }
                        }
                    }
                    if (fileLen == 0) {
                        allHheaders = httpResp.getHeaders("Content-Length");
                        if (allHheaders != null && allHheaders.length > 0) {
                            fileLen = Integer.parseInt(allHheaders[0].getValue());
                            // When the response interceptor wrapped the body in InflatingEntity,
                            // Content-Length is the compressed size but the bytes counted below
                            // are decompressed, so the size check is skipped for such responses.
                            inflated = httpResp.getEntity() instanceof InflatingEntity;
                        }
                    }
                    Print.e(TAG, req.requestId + "_"
                            + String.format("parseToFile -- get file Length from header, length=%d", fileLen));
                    /** 文件存在本地 */
                    int total = 0;
                    File file = null;
                    // With no length header fileLen stays 0: nothing is written, total and fileLen
                    // are both 0, and the size check below passes.
                    if (fileLen > 0) {
                        /** 为了防止数据没有下完就把file地址返回使得异常, 把文件名先命名为tmp */
                        file = new File(req.filePath + ".tmp." + HttpUtil.getCurrentCount());
                        Print.e(TAG, req.requestId + "_downloadFilePath = " + file.getPath());
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream is = null;
                        try {
                        is = httpResp.getEntity().getContent();
                        byte[] buf = new byte[2048];
                        int readLen = 0;
                        FileDownloadProgress fileProgress = null;
                        /** 广播实时提示下载信息，为了避免大量的消息通知,设定如下规则 
                         * 1) 如果还未通知过，直接实时通知
                         * 2) 距前一次通知超过1秒，且与前一次通知的进度差大于% 5，进行通知*/
                        long lastNotifiTime = 0;
                        // Reads until end of stream; each chunk is written before progress is
                        // checked, so total always equals the bytes written so far.
                        while ((readLen = is.read(buf)) >= 0) {
                            total += readLen;
                            fos.write(buf, 0, readLen);
                            // fileProgress holds the last progress actually sent, so the 5-point
                            // gap is measured against that notice and not against the previous
                            // chunk.
                            if (fileProgress == null) {
                                lastNotifiTime = System.currentTimeMillis();
                                fileProgress = new FileDownloadProgress(req.type, req.requestId, total, fileLen);
                                HttpCallbackManager.getInstance().downLoadResponses(fileProgress);
                            } else {
                                FileDownloadProgress temp = new FileDownloadProgress(req.type, req.requestId, total,
                                        fileLen);
                                if (System.currentTimeMillis() - lastNotifiTime > 1000
                                        && temp.getPercentage() - fileProgress.getPercentage() > 5) {
                                    lastNotifiTime = System.currentTimeMillis();
                                    fileProgress = temp;
                                    HttpCallbackManager.getInstance().downLoadResponses(fileProgress);
                                }
                            }
                        }
                        fos.flush();
                        } finally {
                            // Both streams are closed even when a read or write fails, before any
                            // rename is attempted.
                            closeStream(is);
                            closeStream(fos);
                        }
                    }
                                        
                    Print.e(TAG, req.requestId + "_"
                            + String.format("parseToFile -- total=%d, fileLen=%d", total, fileLen));
                    /** 判断数据是否传递完全。如果不完全，则返回异常 */
                    if (!inflated && total != fileLen) {
                        throw new ServerException("Download file failed, file size error");
                    } else {
                        if (file != null) {
                            // The temp file takes the requested name only after the byte count
                            // matched.
                            file.renameTo(new File(req.filePath));
                        }
                    }
                    // Marks success as "0" under re_code in the map; Response.getResultCode reads
                    // it from there when no JSON body is set.
                    httpResult.put(Response.OPER_RESULT, "0");
                }
                result.setHttpValue(httpResult);
            } else {
                throw new ServerException(String.format("http statusCode is %d", retCode));
            }
        } finally {
            /** 关闭http通道 */
            if (httpResp != null) {
                // Runs on success and on any exception so the pooled connection is handed back.
                closeHttpEntity(httpResp.getEntity());
            }
        }
        return result;
    }

    /**
     * Every call returns the same client instance built by InitHttpClient.
     */
    public static DefaultHttpClient getHttpClient() {
        return initHttpClient.get();
    }
    
    /** Determines if a redirect is requested. */
    private static boolean isRedirectRequested(HttpResponse response) {
        if (response == null) {
            throw new IllegalArgumentException("HTTP response may not be null");
        }

        boolean ret = false;

        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
        case HttpStatus.SC_MOVED_TEMPORARILY:
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_SEE_OTHER:
        case HttpStatus.SC_TEMPORARY_REDIRECT:
            ret = true;
            break;
        }

        return ret;
    }

    /** Obtains the location URI from the redirect request. */
    private static String getLocationURI(HttpResponse response) throws ProtocolException {

        if (response == null) {
            throw new IllegalArgumentException("HTTP response may not be null");
        }
        // get the location header to find out where to redirect to
        Header locationHeader = response.getFirstHeader("location");
        if (locationHeader == null) {
            // got a redirect response, but no location header
            throw new ProtocolException("Received redirect response " + response.getStatusLine()
                    + " but no location header");
        }

        String location = locationHeader.getValue();
        Print.d(TAG, "Redirect requested to location '" + location + "'");

        try {
            @SuppressWarnings("unused")
            URI uri = new URI(location);
        } catch (URISyntaxException ex) {
            throw new ProtocolException("Invalid redirect URI: " + location, ex);
        }

        return location;
    }

    /**
     * Wraps a gzip-encoded entity so getContent yields decompressed bytes; each getContent call
     * opens a new GZIPInputStream over the wrapped content.
     */
    private static class InflatingEntity extends HttpEntityWrapper {
        public InflatingEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // Returns -1 (unknown) because the decompressed size cannot be derived from the
            // compressed length.
            return -1;
        }
    }
    
    /**
     * HttpRequestRetryHandler的自定义实现
     */
    private static class HttpRetryHandler implements HttpRequestRetryHandler {
        /** 重试次数 */
        private final int retryCount;

        public HttpRetryHandler(int retryCount) {
            this.retryCount = retryCount;
        }

        /** 重写 retryRequest(IOException, int, Context)，来实现自己的异常处理策略 */
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // Retries an IOException only while executionCount is at most retryCount and the
            // device reports a network connection. With retryCount 3, failures on executions 1 to
            // 3 can be retried, so a request runs at most four times.
            boolean ret = false;
            String requestId = "";

            if (exception != null) {
                // 获取请求Id
                if (context != null) {
                    // Reads the request id that PostRequest stores in the context under "id"; it
                    // is used only in log lines.
                    Object idObject = context.getAttribute("id");
                    requestId = idObject == null ? "" : String.valueOf(idObject);
                } else {
                    Print.w(TAG, "HTTP context may not be null");
                }

                if (executionCount > retryCount) {
                    Print.e(TAG, requestId + "  executionCount " + executionCount + " greater " + retryCount
                            + ", so give up retry.");
                    return ret;
                } else {
                    if (exception instanceof NoHttpResponseException) {
                    }
                    if (exception instanceof InterruptedIOException) {
                    }
                    if (exception instanceof UnknownHostException) {
                    }
                    if (exception instanceof SSLHandshakeException) {
                    }

                    Boolean b = (Boolean) context.getAttribute("http.request_sent");
                    if ((b != null) && b) {
                    }

                    // 有网络就重试，没有就直接返回
                    boolean isNetworkAvaliable = NetworkUtil.isNetworkAvaliable(CommonApplication
                            .getApplicationContext());
                    // Network availability alone decides the retry here.
                    ret = isNetworkAvaliable ? true : false;

                    if (ret) {
                        try {
                            // Waits 500 ms on the calling thread before retrying; an interrupt
                            // during the wait cancels the retry.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ret = false;
                        }
                        Print.i(TAG, requestId + " retry count " + executionCount);
                    }
                }
            } else {
                Print.w(TAG, "Exception parameter may not be null");
            }

            return ret;
        }
    }

    /** 初始化DefaultHttpClient单例 */
    private static class InitHttpClient {
        private DefaultHttpClient client;

        InitHttpClient() {
            // Builds the pooled client: connection and protocol params, a scheme registry for http
            // on 80 and https on 443, and a ThreadSafeClientConnManager so many threads can share
            // it. It then adds the retry handler, both interceptors and the keep-alive strategy.
            HttpParams params = new BasicHttpParams();

            // Disables Nagle's algorithm so small requests go out without delay.
            HttpConnectionParams.setTcpNoDelay(params, true);
            
            /** 设置支持重定向 HttpStatus.SC_MOVED_PERMANENTLY,HttpStatus.SC_MOVED_TEMPORARIL,HttpStatus.SC_SEE_OTHER,HttpStatus.SC_TEMPORARY_REDIRECT*/
            HttpClientParams.setRedirecting(params, true);
            HttpClientParams.setRedirecting(params, true);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Turns off Expect: 100-continue, so POST bodies are sent at once without waiting for
            // an interim reply.
            HttpProtocolParams.setUseExpectContinue(params, false);

            /** 设置socket缓冲区的大小 */
            HttpConnectionParams.setSocketBufferSize(params, 8192);

            /** 设置每个路由的最大连接数 */
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
                @Override
                public int getMaxForRoute(HttpRoute route) {
                    // Every route gets the same cap of 25 pooled connections, within the total of
                    // 100 set below.
                    return 25;
                }
            });

            /** 设置总连接数 */
            ConnManagerParams.setMaxTotalConnections(params, 100);

            SchemeRegistry supportedSchemes = new SchemeRegistry();
            supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            supportedSchemes.register(new Scheme("https", MySSLSocketFactory.getSocketFactory(), 443));

            // 将之前设置好的属性参数注入ClientConnectionManager。
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);

            client = new DefaultHttpClient(ccm, params);

            /** 设置http重试机制 */
            client.setHttpRequestRetryHandler(new HttpRetryHandler(3));
            
            /** 设置请求拦截器，加上送gzip Header */
            client.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) {
                    // An Accept-Encoding header set by the caller is left as it is; otherwise gzip
                    // is requested.
                    if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                        request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
                    }
                }
            });
            
            /** 设置响应拦截器，处理服务器返回的数据，如果服务器返回的数据是gzip就需要解压 */
            client.addResponseInterceptor(new HttpResponseInterceptor() {
                @Override
                public void process(HttpResponse response, HttpContext context) {
                    final HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        return;
                    }

                    final Header encoding = entity.getContentEncoding();
                    if (encoding != null) {
                        // Compares each Content-Encoding element case-insensitively, so "GZIP"
                        // also matches. The entity is wrapped once, and processHttpResponse later
                        // detects the wrapper to skip its size check.
                        for (HeaderElement element : encoding.getElements()) {
                            if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                                Print.e(TAG, "Server gzip was on!!");
                                response.setEntity(new InflatingEntity(response.getEntity()));
                                break;
                            }
                        }
                    }
                }
            });
            
            /** 设置传送保持机制 */
            client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // Looks for a timeout parameter, in seconds, in the Keep-Alive header and
                    // converts it to the milliseconds the pool expects.
                    HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
                    while (it.hasNext()) {
                        HeaderElement he = it.nextElement();
                        String param = he.getName();
                        String value = he.getValue();
                        if (value != null && param.equalsIgnoreCase("timeout")) {
                            try {
                                long timeout = Long.parseLong(value);
                                Print.e(TAG, "timeout = " + timeout);
                                // Above 8 seconds the idle time is cut by 5 seconds, so timeout=30
                                // gives 25000 ms; 8 or less is used as is, so 5 gives 5000 ms.
                                return (timeout - 8 > 0) ? (timeout - 5) * 1000 : timeout * 1000;
                            } catch (NumberFormatException ignore) {
                            }
                        }
                    }
                    Print.e(TAG, "defaulttimeout = " + 1000 * 10);
                    // Without a parsable timeout, idle connections are kept for 10 seconds.
                    return 1000 * 10;
                }
            });
        }

        DefaultHttpClient get() {
            return client;
        }
    }
}
