/*
 * Signs in from StartActivity with users from the stub user file. After a sign-in it checks the
 * next started activity and the "user" SharedPreferences. A match must open MainActivity and store
 * the name and email. A wrong password or an empty field must show an error dialog, start nothing
 * and store nothing.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void rightPasswordOpensMainAndSavesTheUser() {
        StartActivity start = AppTestSupport.startSignedOut();
        AppTestSupport.signIn(start, "ana", "casa1234");

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences user = start.getSharedPreferences("user", 0);
        assertEquals("Ana Maria Souza", user.getString("user_name", null));
        assertEquals("ana@tock.example", user.getString("email", null));
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsAnErrorAndStays() {
        StartActivity start = AppTestSupport.startSignedOut();
        AppTestSupport.signIn(start, "ana", "wrong");
        assertEquals("Usuário ou senha incorretos.", AppTestSupport.latestDialogMessage());

        // Both fields are checked before any lookup, so an empty password gets its own message and
        // not the incorrect-password one.
        AppTestSupport.signIn(start, "ana", "");
        assertEquals("Preencha usuário e senha.", AppTestSupport.latestDialogMessage());
        // Checked after both failures: neither one started an activity or saved a user.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertNull(start.getSharedPreferences("user", 0).getString("user_name", null));
    }
}
