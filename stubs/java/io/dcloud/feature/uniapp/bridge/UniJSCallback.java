// Stand-in for the uni-app runtime (a host program, not served by any registry): the page's
// JavaScript callback, which the host hands to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Calls the page's function once; the host then releases it, so later calls reach nothing. */
    void invoke(Object data);

    /** Calls the page's function and keeps it for later calls; a page that never releases hears both alike. */
    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
