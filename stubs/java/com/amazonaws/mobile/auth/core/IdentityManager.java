/*
 * STAND-IN for the AWS Mobile SDK's IdentityManager (a sign-in service, not rebuilt here).
 * It keeps the signed-in user's identity id and access token in the app's SharedPreferences,
 * so a later start of the app is still signed in until signOut.
 */
package com.amazonaws.mobile.auth.core;

import android.content.Context;
import android.content.SharedPreferences;

public class IdentityManager {

    private static IdentityManager defaultIdentityManager;
    private final SharedPreferences session;

    public IdentityManager(Context context) {
        session = context.getApplicationContext().getSharedPreferences("aws_identity_session", Context.MODE_PRIVATE);
    }

    public static IdentityManager getDefaultIdentityManager() {
        return defaultIdentityManager;
    }

    public static void setDefaultIdentityManager(IdentityManager identityManager) {
        defaultIdentityManager = identityManager;
    }

    /** Records a session after the sign-in provider accepted the user. */
    public void signedIn(String identityId, String token) {
        session.edit().putString("identity_id", identityId).putString("token", token).commit();
    }

    public String getCachedUserID() {
        return session.getString("identity_id", null);
    }

    public String getToken() {
        return session.getString("token", null);
    }

    public boolean isUserSignedIn() {
        return getToken() != null;
    }

    public void signOut() {
        session.edit().clear().commit();
    }
}
