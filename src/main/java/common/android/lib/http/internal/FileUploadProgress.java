/*
 * Mutable progress record for one upload, with the same shape as the download record: request
 * type, id, bytes sent and total, all zero with the short constructor.
 */
package common.android.lib.http.internal;

public class FileUploadProgress {
	private int type;
	private String requestId;
	private long currentPos;
	private long total;

	public FileUploadProgress(int type, String requestId, long currentPos, long total) {
		this.type = type;
		this.requestId = requestId;
		this.currentPos = currentPos;
		this.total = total;
	}

	public FileUploadProgress(int type, String requestId) {
		this(type, requestId, 0, 0);
	}

	public void setCurrentPos(long currentPos) {
		this.currentPos = currentPos;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getType() {
		return type;
	}

	public String getRequestId() {
		return requestId;
	}

	public long getCurrentPos() {
		return currentPos;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * Rounds down, so 999 of 1000 gives 99; a zero total gives 0 instead of dividing.
	 */
	public int getPercentage() {
		return 0 == total ? 0 : (int) (currentPos * 100 / total);
	}
}
