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

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;

import java.util.function.BooleanSupplier;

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

    /** Signs in as Ana with her default environment already chosen, and opens the main screen. */
    public static MainActivity openHome(String environment) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        start.getSharedPreferences("user", 0).edit().putString("environment_name", environment).commit();
        start = startSignedOut();
        signIn(start, "ana", "casa1234");
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from servers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text view of an item's row in a list, once laid out. */
    public static String rowText(RecyclerView list, int position, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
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
