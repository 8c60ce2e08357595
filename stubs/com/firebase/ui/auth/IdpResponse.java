/*
 * Stand-in for FirebaseUI Auth's sign-in response (a sign-in service, not rebuilt here): null when
 * the user backed out, else the error code when there is one.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_EMAIL = "extra_idp_email";
    static final String EXTRA_ERROR = "extra_idp_error";
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_EMAIL) || data.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        // The e-mail extra is only a marker: unlike FirebaseUI, no getEmail exists here.
        return data.hasExtra(EXTRA_ERROR)
                ? new IdpResponse(new FirebaseUiException(data.getIntExtra(EXTRA_ERROR, ErrorCodes.UNKNOWN_ERROR)))
                : new IdpResponse(null);
    }

    public FirebaseUiException getError() {
        return error;
    }
}
