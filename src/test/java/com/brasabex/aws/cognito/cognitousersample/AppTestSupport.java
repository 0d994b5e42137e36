package com.brasabex.aws.cognito.cognitousersample;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;
import com.brasabex.aws.cognito.cognitousersample.ui.customeView.UserPoolSignInView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does, from its launcher. */
public class AppTestSupport {

    public static StartActivity startSignedOut() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    public static void signIn(StartActivity start, String userName, String password) {
        UserPoolSignInView view = start.findViewById(R.id.user_pool_sign_in_view_id);
        ((TextView) view.getCredentialsFormView().getChildAt(0)).setText(userName);
        ((TextView) view.getCredentialsFormView().getChildAt(1)).setText(password);
        findButton(view, "Entrar").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Button findButton(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
