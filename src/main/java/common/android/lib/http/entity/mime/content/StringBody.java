package common.android.lib.http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** 文本段 */
public class StringBody implements ContentBody {

	private final byte[] content;
	private final Charset charset;

	public StringBody(String text, Charset charset) {
		this.charset = charset;
		this.content = text.getBytes(charset);
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}

	@Override
	public String getMimeType() {
		return "text/plain";
	}

	@Override
	public String getCharset() {
		return charset.name();
	}

	@Override
	public long getContentLength() {
		return content.length;
	}
}
