/*
 * Opens the sign-in screen and signs in, then builds the main screen from the intent that sign-in
 * started. For each screen it prints the visible text views, depth first, after a fixed-size
 * layout pass.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (its host here) and prints what each screen shows: the sign-in
 * screen, then, signed in as -Dapp.user / -Dapp.password (default: ana from stubs/users.json), the
 * main screen of the place -Dapp.environment (default: casa), as if chosen earlier in My Places.
 * Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        // commit writes the chosen place before StartActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("environment_name", System.getProperty("app.environment", "casa")).commit();
        StartActivity start = AppTestSupport.startSignedOut();
        print("sign-in screen", start);
        AppTestSupport.signIn(start, System.getProperty("app.user", "ana"), System.getProperty("app.password", "casa1234"));
        // No next intent means sign-in did not lead on to the main screen, so the error dialog's
        // text is printed instead.
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null) {
            System.out.println("not signed in: " + AppTestSupport.latestDialogMessage());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets work posted to the main looper during setup, such as answers arriving from servers,
        // run before printing.
        AppTestSupport.idle();
        print("main screen", main);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title);
        View screen = activity.getWindow().getDecorView();
        // A fixed 1080 by 2400 pass lays out every view, so list rows exist before the tree is
        // walked.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2400);
        print(screen);
    }

    private static void print(View view) {
        // An invisible view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Buttons print too, being TextViews. 'AppCompat' is cut from the class name, so
            // AppCompatButton prints as Button, and an empty field shows its hint in parentheses.
            System.out.println(view.getClass().getSimpleName().replace("AppCompat", "") + ": "
                    + (text.length() > 0 ? text : hint == null ? "" : "(" + hint + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
