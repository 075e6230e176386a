// Stand-in for the uni-app runtime (a host program, not served by any registry): the page's
// JavaScript callback, which the host hands to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
