package common.android.lib.http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>ContentBody</code> is the interface for different kinds of Content that
 * can be transfered in conjunction with HTTP Requests or Responses.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Gets the filename of this content body, null if none.
     * @return filenme of the content body
     */
    String getFilename();
    
    /**
     * Writes the entity content out to the output stream.
     * @param out the output stream to write entity content to
     * @throws IOException if an I/O error occurs
     */
    void writeTo(final OutputStream out) throws IOException;
    
}
