/*
 * Stand-in for FirebaseUI Auth's error codes (a sign-in service, not rebuilt here).
 */
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;
}
