package common.android.lib.http.entity.mime;

/**
 * Multipart encoding mode.
 * 
 */
public enum HttpMultipartMode {

    /**
     * Declaration order fixes the ordinals: STRICT is 0, BROWSER_COMPATIBLE is 1.
     */
    STRICT,

    BROWSER_COMPATIBLE

}
