// Stand-in for XPopup's XPopupUtils, written for this project's callers (getScreenHeight in the
// bottom sheets, CartFragment, GoodsDetailActivity, OrderConfirmActivity, MyCouponFragment); not the
// library's code. Sizes come from the context's display metrics (the system's when context is null).
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class XPopupUtils {

    private XPopupUtils() {
    }

    /** Screen height in px. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Screen width in px. */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }
}
