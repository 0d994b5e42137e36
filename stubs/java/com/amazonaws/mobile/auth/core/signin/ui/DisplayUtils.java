/*
 * STAND-IN for the AWS Mobile SDK's DisplayUtils (sign-in UI, not rebuilt here).
 */
package com.amazonaws.mobile.auth.core.signin.ui;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
