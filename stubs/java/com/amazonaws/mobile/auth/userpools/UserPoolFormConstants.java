/*
 * STAND-IN for the AWS Mobile SDK's user pool form constants (sign-in UI, not rebuilt here).
 */
package com.amazonaws.mobile.auth.userpools;

public class UserPoolFormConstants {

    public static final int MAX_FORM_WIDTH_IN_PIXELS = 1000;
}
