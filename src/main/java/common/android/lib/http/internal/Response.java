/*
 * Holds the result of one HTTP request: type, request id, the caller's pass-through data,
 * key=value pairs from a text body and the raw JSON body. getResultCode reads re_code from the
 * JSON when present, else from the key=value map, and falls back to OpCode.SERVER_ERROR.
 * getMessage turns network and server error codes into fixed Chinese messages and otherwise
 * returns the JSON message field.
 */
package common.android.lib.http.internal;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import common.android.lib.http.OpCode;

/**
 *  http响应消息实体类
 *  
 */
public class Response implements Serializable{
    public static final String RESULT = "re_result";
    public static final String OPER_RESULT = "re_code";
    private int type;
    private String requestId;
    private Map<String, Object> transmissionValue;
    private Map<String, String> httpValue;
    private String jsonValue;
    
    public Response(int type, String requestId, Map<String, Object> transmissionValue,
            Map<String, String> httpValue) {
        super();
        this.type = type;
        this.requestId = requestId;
        this.transmissionValue = transmissionValue;
        this.httpValue = httpValue;
    }
    
    public Response(int type, String requestId) {
        // The LinkedHashMap keeps text-body keys in the order the server sent them.
        this(type, requestId, new HashMap<String, Object>(), new LinkedHashMap<String, String>());
    }
    public void setTransmissionValue(Map<String, Object> transmissionValue) {
        this.transmissionValue = transmissionValue;
    }
    public void setHttpValue(Map<String, String> httpValue) {
        this.httpValue = httpValue;
    }
    public void setJsonValue(String jsonValue){
        this.jsonValue = jsonValue;
    }
    public int getType() {
        return type;
    }
    public String getRequestId() {
        return requestId;
    }
    public Map<String, Object> getTransmissionValue() {
        return transmissionValue;
    }
    public Map<String, String> getHttpValue() {
        return httpValue;
    }
    public String getJsonValue() {
        return jsonValue;
    }
    /**
     *  服务器返回结果码，无法解析时为 -404
     */
    public int getResultCode(){
        int code = OpCode.SERVER_ERROR;
        // A non-empty JSON body takes precedence; if it lacks an integer re_code, getInt throws
        // and the default code stays.
        if (!TextUtils.isEmpty(jsonValue)){
            try {
                JSONObject json = new JSONObject(jsonValue);
                code = json.getInt(Response.OPER_RESULT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String codeStr = httpValue.get(Response.OPER_RESULT);
            try {
                // A missing key gives null, which parseInt rejects, so the default code is
                // returned.
                code = Integer.parseInt(codeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }
    
    /**
     * 提供默认的解析消息的方法，解析消息实体中的message字段
     */
    public String getMessage(){
        String msg = null;
        int code = getResultCode();
        switch (code) {
        case OpCode.IO_ERROR:
        case OpCode.CLIENT_PROTOCOL_ERROR:
        case OpCode.HTTP_RESOLVING_ERROR:
            msg = "网络错误，请检查网络连接(" + code + ")";
            break;
        case OpCode.SERVER_ERROR:
            msg = "服务器忙，请稍后再试(" + code + ")";
            break;
        default:
            // For other codes the message is the JSON "message" field, an empty string when that
            // field is absent, and null when there is no JSON body.
            if (jsonValue != null) {
                try {
                    JSONObject json = new JSONObject(jsonValue);
                    msg = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        return msg;
    }
}
