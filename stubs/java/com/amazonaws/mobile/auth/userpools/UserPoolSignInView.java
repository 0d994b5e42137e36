/*
 * STAND-IN for the AWS Mobile SDK's UserPoolSignInView (sign-in UI, not rebuilt here): a form
 * with user name and password, and sign-up and forgot-password links.
 */
package com.amazonaws.mobile.auth.userpools;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserPoolSignInView extends LinearLayout {

    private final FormView credentialsFormView;
    private final EditText userNameEditText;
    private final EditText passwordEditText;
    private final TextView signUpTextView;
    private final TextView forgotPasswordTextView;

    public UserPoolSignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        credentialsFormView = new FormView(context);
        userNameEditText = credentialsFormView.addFormField(context, InputType.TYPE_CLASS_TEXT, "User name");
        passwordEditText = credentialsFormView.addFormField(context,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "Password");
        addView(credentialsFormView);
        // The sign-up and forgot-password views get no text or click handling in this stub, unlike
        // the SDK view, which shows them as labelled links.
        signUpTextView = new TextView(context);
        addView(signUpTextView);
        forgotPasswordTextView = new TextView(context);
        addView(forgotPasswordTextView);
    }

    public FormView getCredentialsFormView() {
        return credentialsFormView;
    }

    public TextView getSignUpTextView() {
        return signUpTextView;
    }

    public TextView getForgotPasswordTextView() {
        return forgotPasswordTextView;
    }

    public String getEnteredUserName() {
        return userNameEditText.getText().toString();
    }

    public String getEnteredPassword() {
        return passwordEditText.getText().toString();
    }
}
