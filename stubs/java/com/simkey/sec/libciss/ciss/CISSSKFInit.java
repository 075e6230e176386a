// Stand-in for provider 3's card library (it drives a device, the secure SIM card, and no
// registry serves it): keeps the context and log switch it is given.
package com.simkey.sec.libciss.ciss;

import android.content.Context;

public class CISSSKFInit {
    private static Context context;
    private static boolean debug;

    public static void init(Context cxt, boolean isDebug) {
        context = cxt;
        debug = isDebug;
    }
}
