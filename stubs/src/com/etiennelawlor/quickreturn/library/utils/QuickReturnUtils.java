// Stand-in for QuickReturn's QuickReturnUtils.
package com.etiennelawlor.quickreturn.library.utils;

import android.content.Context;

public final class QuickReturnUtils {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
