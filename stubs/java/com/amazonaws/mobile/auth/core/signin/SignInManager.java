/*
 * STAND-IN for the AWS Mobile SDK's SignInManager (a sign-in service, not rebuilt here):
 * wires a sign-in button to a provider and hands its result to the registered handler.
 */
package com.amazonaws.mobile.auth.core.signin;

import android.app.Activity;
import android.view.View;

import com.amazonaws.mobile.auth.core.SignInResultHandler;

public class SignInManager {

    private static final SignInManager INSTANCE = new SignInManager();
    private SignInResultHandler resultHandler;

    public static SignInManager getInstance() {
        return INSTANCE;
    }

    public void setResultHandlerCallback(SignInResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void initializeSignInButton(Class<? extends SignInProvider> providerClass, View buttonView) throws Exception {
        SignInProvider provider = providerClass.newInstance();
        buttonView.setOnClickListener(
                provider.initializeSignInButton((Activity) buttonView.getContext(), buttonView, resultHandler));
    }
}
