/*
 * STAND-IN for the AWS Mobile SDK's SignInProvider (a sign-in service, not rebuilt here).
 */
package com.amazonaws.mobile.auth.core.signin;

import android.app.Activity;
import android.view.View;

import com.amazonaws.mobile.auth.core.SignInResultHandler;

public interface SignInProvider {

    /** Returns the listener that signs in when the button is pressed. */
    View.OnClickListener initializeSignInButton(Activity activity, View buttonView, SignInResultHandler resultHandler);
}
