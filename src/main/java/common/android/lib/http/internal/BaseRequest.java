/*
 * Abstract base for one HTTP request, holding its type, id, url and the maps a subclass may send;
 * subclasses run it in doHttpRequest and stop it in cancelTask.
 */
package common.android.lib.http.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {
    public int type;
    public String requestId;
    public String url;
    public Map<String, String> params = new HashMap<String, String>();
    public Map<String, File> files = new HashMap<String, File>();
    public Map<String, Object> extraData = new HashMap<String, Object>();
    public String filePath;

    /**
     * Volatile so a flag set by another thread is seen by the thread running the request.
     */
    public volatile boolean isCancel = false;

    public BaseRequest(int type, String requestId, String serverPath) {
        this.type = type;
        this.requestId = requestId;
        this.url = serverPath;
    }

    public abstract Response doHttpRequest() throws Exception;

    public abstract void cancelTask();

}
