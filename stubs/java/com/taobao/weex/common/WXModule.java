// Stand-in for the Weex runtime (a host program, not served by any registry): the base of a
// native module.
package com.taobao.weex.common;

public abstract class WXModule {
}
