// Stand-in for the uni-app runtime (a host program, not served by any registry): the page
// instance a module lives in, of which the project only asks the Android context.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
