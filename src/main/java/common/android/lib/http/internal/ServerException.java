/*
 * Checked exception that processHttpResponse throws for a non-200 status or an incomplete file
 * download.
 */
package common.android.lib.http.internal;

public class ServerException extends Exception {
    private static final long serialVersionUID = 2679523559077727656L;

    public ServerException() {
        super();
    }

    public ServerException(String detailMessage) {
        super(detailMessage);
    }
}
