/*
 * Sends a POST through HttpUtil's shared client and returns the parsed Response. When files are
 * set, the body is multipart, holding each param as a UTF-8 text part plus each file; otherwise it
 * is a UTF-8 URL-encoded form of the params. The request id goes into the context for the retry
 * handler, and the reply goes to HttpUtil.processHttpResponse. The multipart entity reports bytes
 * sent through transferred, which throttles upload callbacks, and cancelTask may run on another
 * thread to abort the POST.
 */
package common.android.lib.http.internal;

import common.android.lib.http.entity.mime.content.FileBody;
import common.android.lib.http.entity.mime.content.StringBody;
import common.android.lib.util.FileLog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

public class PostRequest extends BaseRequest implements CustomMultipartEntity.ProgressListener {
    private static final String TAG = PostRequest.class.getSimpleName();
    
    /**
     * Volatile, so a cancelTask on another thread sees the HttpPost created in doHttpRequest.
     */
    private volatile HttpPost mPost;
    /**
     * Byte count and time of the last upload notice; transferred compares against them to throttle
     * callbacks.
     */
    private long lastNum = 0;
    private long lastNoticeTime = 0;
    
    public PostRequest(int type, String requestId, String url) {
        super(type, requestId, url);
    }

    @Override
    public void cancelTask() {
        // The flag is set before aborting, so a doHttpRequest that has not yet created mPost will
        // abort it itself.
        isCancel = true;
        if (mPost != null){
            mPost.abort();
        }
    }

    @Override
    public Response doHttpRequest() throws Exception {
        mPost = new HttpPost(url);
        // Covers a cancel that arrived before mPost was assigned; the aborted request makes
        // execute below fail.
        if (isCancel) {
            mPost.abort();
        }
        FileLog.log(TAG,  requestId + "_" + url);
        mPost.setParams(CommonHttpParams.getHttpParams());
        /** 如果存在文件 */
        if (files != null && files.size() != 0) {
            CustomMultipartEntity entity = new CustomMultipartEntity(this);
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                FileLog.log(TAG,  requestId + "_" + key + ":" + value);
                StringBody strBody = new StringBody(value, Charset.forName("UTF-8"));
                entity.addPart(key, strBody);
            }
            // 添加文件部分
            StringBuilder infor = new StringBuilder();
            iterator = files.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                File file = files.get(key);
                FileBody fileBody = new FileBody(file);
                entity.addPart(key, fileBody);
                infor.append("name = " + file.getName() + ", length = " + file.length());
            }
            entity.setDescription(infor.toString());
            FileLog.log(TAG,  requestId + "_" + infor.toString());
            mPost.setEntity(entity);
        } else {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                String value = params.get(key);
                FileLog.log(TAG,  requestId + "_" + key + ":" + value);
                list.add(new BasicNameValuePair(key, value));
            }
            // UrlEncodedFormEntity为HttpEntity的实现类
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
            mPost.setEntity(entity);
        }
        HttpResponse httpResp = null;
        Response result = null;
        try {
            BasicHttpContext context = new BasicHttpContext();
            // HttpUtil's retry handler reads this "id" attribute to tag its log lines.
            context.setAttribute("id", requestId);
            httpResp = HttpUtil.getHttpClient().execute(mPost, context);
            result = HttpUtil.processHttpResponse(this, httpResp);
        } finally {
            /** 关闭http通道 */
            if (httpResp != null) {
                HttpUtil.closeHttpEntity(httpResp.getEntity());
            }
        }
        return result;
    }

    @Override
    public void transferred(long num, long total) {
        long nowTime = System.currentTimeMillis();
        // Notifies only when more bytes were sent than last time and more than one second has
        // passed. For example, calls 0.5 s and 1.2 s after the last notice send only the second.
        if (num > lastNum && nowTime - lastNoticeTime > 1000){
            lastNoticeTime = nowTime;
            lastNum = num;
            FileUploadProgress fileProgress = new FileUploadProgress(type, requestId, num, total);
            HttpCallbackManager.getInstance().upLoadResponses(fileProgress);
        }
    }

    @Override
    public void infor(String infor, long num, long total) {
        
    }
}
