/*
 * STAND-IN for the Cognito user pools sign-in provider (a sign-in service, not rebuilt here).
 * It checks a user name and password against the users file stubs/users.json (or the file the
 * system property cognito.users names) and, for a match, starts a session with a new access token.
 */
package com.amazonaws.mobile.auth.userpools;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.core.signin.SignInProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CognitoUserPoolsSignInProvider implements SignInProvider {

    /** Returns the user's record (identity_id, name, email) and records the session. */
    public JSONObject signIn(String userName, String password) throws Exception {
        String file = System.getProperty("cognito.users", "stubs/users.json");
        JSONArray users = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(userName) && user.getString("password").equals(password)) {
                IdentityManager.getDefaultIdentityManager().signedIn(user.getString("identity_id"), UUID.randomUUID().toString());
                return user;
            }
        }
        throw new Exception("Incorrect username or password.");
    }
}
