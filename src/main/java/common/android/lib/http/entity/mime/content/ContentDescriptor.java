package common.android.lib.http.entity.mime.content;

/** 一个 multipart 段的描述：写段头时用到 */
public interface ContentDescriptor {

	/** 如 "text/plain" */
	String getMimeType();

	/** 字符集名称，没有时为 null */
	String getCharset();


	/** 内容长度，未知时为 -1 */
	long getContentLength();
}
