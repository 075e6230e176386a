package com.ralvalor.multichip;

import android.content.Context;

/**
 * Provider 2's adaptation: keeps the context the card library works in.
 */
public class Utils {
    private static Context context;

    public static void init(Context cxt) {
        context = cxt;
    }
}
