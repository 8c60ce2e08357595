/*
 * Stand-in for FirebaseUI Auth's sign-in screen (a sign-in service, not rebuilt here): the user
 * types a name and an e-mail and is signed in locally through the stand-in FirebaseAuth; Back
 * cancels.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class KickoffActivity extends Activity {
    EditText name;
    EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("theme", 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(this);
        name.setHint("Name");
        email = new EditText(this);
        email.setHint("E-mail");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }

    void signIn() {
        String mail = email.getText().toString().trim();
        if (TextUtils.isEmpty(mail) || !mail.contains("@")) {
            email.setError("E-mail");
            return;
        }
        // The uid is the hex of the lowercased e-mail's hash, so the same address always gets the
        // same uid, unlike Firebase, which issues its own uid.
        String uid = Integer.toHexString(mail.toLowerCase().hashCode());
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uid, name.getText().toString().trim(), mail));
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_EMAIL, mail));
        finish();
    }
}
