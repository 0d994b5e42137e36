/*
 * Replaces the inherited sign-in button handler. On a click it reads the custom view's fields,
 * checks that both are filled, calls signIn, and hands the returned user JSON to the result
 * handler.
 */
package com.brasabex.aws.cognito.cognitousersample.utils;

import android.app.Activity;
import android.view.View;

import com.amazonaws.mobile.auth.core.SignInResultHandler;
import com.amazonaws.mobile.auth.userpools.CognitoUserPoolsSignInProvider;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.ui.customeView.UserPoolSignInView;

import org.json.JSONObject;

/**
 * Signs in with the name and password of the custom UserPoolSignInView. An empty field or a
 * refused pair shows an error and leaves the user on the sign-in screen.
 */
public class CustomCognitoUserPoolsSignInProvider extends CognitoUserPoolsSignInProvider {

    @Override
    public View.OnClickListener initializeSignInButton(final Activity activity, View buttonView,
                                                       final SignInResultHandler resultHandler) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is looked up at click time, so the text read is whatever is entered at
                // that moment.
                UserPoolSignInView signInView = activity.findViewById(R.id.user_pool_sign_in_view_id);
                String userName = signInView.getEnteredUserName();
                String password = signInView.getEnteredPassword();
                // Both fields are required, and this check runs before any sign-in call is made.
                if (userName.isEmpty() || password.isEmpty()) {
                    AppHelper.showDialogMessage("Erro", activity.getString(R.string.sign_in_empty), activity);
                    return;
                }
                JSONObject user;
                // Any exception from signIn counts as a refused pair: the error dialog shows and
                // the click ends there.
                try {
                    user = signIn(userName, password);
                } catch (Exception e) {
                    AppHelper.showDialogMessage("Erro", activity.getString(R.string.sign_in_error), activity);
                    return;
                }
                // Reached only after signIn has returned; the JSON passed on is what signIn gave
                // back.
                resultHandler.onSuccess(activity, user);
            }
        };
    }
}
