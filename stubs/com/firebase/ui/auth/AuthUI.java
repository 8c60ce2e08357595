/*
 * Stand-in for FirebaseUI Auth (a sign-in service, not rebuilt here): the sign-in intent opens the
 * stand-in KickoffActivity, where the user types a name and an e-mail.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a sign-in intent that carries only the theme, while FirebaseUI's also carries the
 * providers, logo, terms and privacy links and Smart Lock settings; here those setters, Google
 * scopes and the new-account switch change nothing.
 */
public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String provider;
        final boolean requireName;

        IdpConfig(String provider, boolean requireName) {
            this.provider = provider;
            this.requireName = requireName;
        }

        public static class GoogleBuilder {
            public GoogleBuilder setScopes(List<String> scopes) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("google.com", false);
            }
        }

        public static class EmailBuilder {
            private boolean requireName = true;

            public EmailBuilder setRequireName(boolean requireName) {
                this.requireName = requireName;
                return this;
            }

            public EmailBuilder setAllowNewAccounts(boolean allow) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("password", requireName);
            }
        }
    }

    public static class SignInIntentBuilder {
        private int theme;
        private List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public SignInIntentBuilder setTosUrl(String url) {
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String url) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            return this;
        }

        public Intent build() {
            Context context;
            try {
                // Takes the application context by reflection on the hidden ActivityThread,
                // whereas FirebaseUI uses its FirebaseApp's context.
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return new Intent(context, KickoffActivity.class).putExtra("theme", theme);
        }
    }
}
