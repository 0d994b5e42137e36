/*
 * Shared helpers for Robolectric tests. They build activities the way the launcher would, fill in
 * and click views, lay out lists so their rows exist, and idle the main looper until asynchronous
 * answers arrive. They also talk straight to the cloud API replacement over HTTP for setup and
 * checks. Tests usually call openHome, reach list items through rowText or row, and use waitFor
 * for anything that depends on the network or MQTT.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does, from its launcher. */
public class AppTestSupport {

    /**
     * Ana's identity id as the API replacement knows it; the scene test expects the same id in its
     * MQTT topic.
     */
    public static final String ANA = "us-east-1:4f1c2a9e-6b7d-4e0a-9c3b-1a2b3c4d5e6f";
    /**
     * Counter appended to place names, so two places made in the same nanosecond still differ.
     */
    private static int places;

    /** Sends a request to the cloud API replacement, as another device of the user would. */
    public static JSONObject api(String method, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A null body means no request body is sent at all.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The body is read for any status, so an error answer is returned as JSON too.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes the scanner read the whole stream as one token; an answer
            // that is not JSON throws and fails the test.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            // Every failure becomes an AssertionError, so callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A new, empty place of Ana's, so that a test's scenes and schedules are its own. */
    public static String newPlace() {
        // Names look like 't123456789_0'; the nanoTime and the counter keep them distinct across
        // calls.
        String place = "t" + System.nanoTime() + "_" + places++;
        api("POST", "https://api.myplaces.example/dev/user/environments2",
                "{\"data\":{\"identity_id\":\"" + ANA + "\",\"environment_name\":\"" + place + "\"}}");
        return place;
    }

    /** What the replacement stores for Ana in that place. */
    public static JSONObject stored(String place) {
        return api("GET", "https://api.example/dev/user?identity=" + ANA + "&environment=" + place, null);
    }

    /** Waits for the activity to start another one for a result, and returns its intent. */
    public static Intent startedForResult(Activity activity) {
        // Requests with a negative code are dropped from the queue, so only a real request for a
        // result ends the wait.
        waitFor(() -> {
            while (shadowOf(activity).peekNextStartedActivityForResult() != null
                    && shadowOf(activity).peekNextStartedActivityForResult().requestCode < 0) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        // Taking the request out of the queue means the next call waits for a newer one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished activity's result back to its caller, as Android does. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling runs what the caller's onActivityResult posted.
        idle();
    }

    /**
     * Clicks the positive button of the most recent dialog and lets its effects run.
     */
    public static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** One of the main screen's three tabs. */
    public static <T> T tab(MainActivity main, Class<T> type) {
        // The first fragment of the requested class is returned; if there is none, the test fails.
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The laid-out row of a list. */
    public static View row(RecyclerView list, int position) {
        // A textId of 0 only lays the list out, so the view holder exists before it is read.
        rowText(list, position, 0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static StartActivity startSignedOut() {
        // Built without signing in first; if the process is already signed in, StartActivity goes
        // straight on and shows no sign-in view.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    public static void signIn(StartActivity start, String userName, String password) {
        // Child 0 of the credentials form takes the user name and child 1 the password; the button
        // is found by its label.
        UserPoolSignInView view = start.findViewById(R.id.user_pool_sign_in_view_id);
        ((TextView) view.getCredentialsFormView().getChildAt(0)).setText(userName);
        ((TextView) view.getCredentialsFormView().getChildAt(1)).setText(password);
        findButton(view, "Entrar").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the app in Ana's place, as chosen earlier in My Places, signing her in when she isn't. */
    public static MainActivity openHome(String environment) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("environment_name", environment).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // When the user is already signed in, StartActivity never sets its sign-in layout, so the
        // view is missing and sign-in is skipped.
        if (start.findViewById(R.id.user_pool_sign_in_view_id) != null) {
            signIn(start, "ana", "casa1234");
        }
        // The intent StartActivity started for MainActivity, used here to build it.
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
        // Waits ten seconds in all. Idling between checks runs callbacks posted from network or
        // MQTT threads, and the 20 ms sleep gives those threads time to work.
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
        // AT_MOST 4000 lets the list take up to 4000 pixels of height, so rows down to there get
        // view holders; rows further down get none, and findViewHolderForAdapterPosition returns
        // null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        if (textId == 0) {
            return null;
        }
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    public static Button findButton(View root, String text) {
        // contentEquals compares the label with the button's CharSequence text. The search is
        // depth-first and returns the first match, or null if there is none.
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
        // Reads the standard message view of the latest AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
