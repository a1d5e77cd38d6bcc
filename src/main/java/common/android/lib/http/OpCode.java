package common.android.lib.http;

/**
 * 操作码
 */
public interface OpCode {
    /**
     * 服务端请求出现问题,如服务出错json格式转化为httpresult出错
     */
    public final static int SERVER_ERROR = -404;//服务端报错 	//请检查网络,或联系客服处理
    /**
     * 客户端发现网络地址有误导致解析出错
     */
    public static final int HTTP_RESOLVING_ERROR = -9997;//网络解析出错	//请检查手机互联网连接地址(URL)是否正常
    /**
     * 请检查手机网络连接状态是否能够正常，或联系管理员
     */
    public static final int CLIENT_PROTOCOL_ERROR = -9998;//客户端协议错误	//请检查网络连接是否正常
    public final static int IO_ERROR = -9999;//IO错误		//请检查网络连接是否正常
    
    /**
     * Errors are negative, and SynRequest stores them as strings under "re_code". 0 means success.
     */
    public final static int SUCCESS = 0;//没有错

}
