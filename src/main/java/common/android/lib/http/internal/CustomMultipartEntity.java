package common.android.lib.http.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

import common.android.lib.http.entity.mime.content.ContentBody;

/**
 * multipart/form-data 请求体，写出时通过 ProgressListener 报告已写出的字节数
 */
public class CustomMultipartEntity extends AbstractHttpEntity {

	public interface ProgressListener {
		void transferred(long num, long total);

		void infor(String infor, long num, long total);
	}

	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final ProgressListener listener;
	private final String boundary;
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();
	private String description;

	public CustomMultipartEntity(ProgressListener listener) {
		this.listener = listener;
		StringBuilder sb = new StringBuilder();
		Random rand = new Random();
		for (int i = 0; i < 30; i++)
			sb.append(CHARS[rand.nextInt(CHARS.length)]);
		boundary = sb.toString();
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private byte[] header(int i) {
		ContentBody body = bodies.get(i);
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
		if (body.getFilename() != null)
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		sb.append("\r\nContent-Type: ").append(body.getMimeType());
		if (body.getCharset() != null)
			sb.append("; charset=").append(body.getCharset());
		sb.append("\r\n\r\n");
		return sb.toString().getBytes(UTF8);
	}

	private byte[] end() {
		return ("--" + boundary + "--\r\n").getBytes(ASCII);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		long len = end().length;
		for (int i = 0; i < bodies.size(); i++) {
			long l = bodies.get(i).getContentLength();
			if (l < 0)
				return -1;
			len += header(i).length + l + 2;
		}
		return len;
	}

	@Override
	public InputStream getContent() throws IOException {
		throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		final long total = getContentLength();
		CountingOutputStream out = new CountingOutputStream(outstream, total);
		for (int i = 0; i < bodies.size(); i++) {
			out.write(header(i));
			bodies.get(i).writeTo(out);
			out.write("\r\n".getBytes(ASCII));
		}
		out.write(end());
		out.flush();
		if (listener != null)
			listener.infor(description, out.transferred, total);
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	private class CountingOutputStream extends FilterOutputStream {
		private final long total;
		private long transferred;

		CountingOutputStream(OutputStream out, long total) {
			super(out);
			this.total = total;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			if (listener != null)
				listener.transferred(transferred, total);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null)
				listener.transferred(transferred, total);
		}
	}
}
