/*
 * Stand-in for the android-simple-tooltip library (replacement in stubs/).
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.res.Resources;

public class SimpleTooltipUtils {
    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
