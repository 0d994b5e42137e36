/*
 * STAND-IN for the AWS Mobile SDK's sign-in result callback (a sign-in service, not rebuilt here).
 */
package com.amazonaws.mobile.auth.core;

import android.app.Activity;

import org.json.JSONObject;

public interface SignInResultHandler {

    /** The user's record from the user pool: identity_id, name, email. */
    void onSuccess(Activity activity, JSONObject user);
}
