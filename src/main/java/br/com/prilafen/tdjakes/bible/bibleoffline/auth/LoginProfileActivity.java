/*
 * Reads the current Firebase user once at creation and copies its display name and e-mail into the
 * layout; with nobody signed in, the views keep their layout text.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.auth;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import br.com.prilafen.nivlive.R;

/** Shows the signed-in user's name and e-mail. */
public class LoginProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_profile);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // getCurrentUser returns null when no one is signed in.
        if (user != null) {
            ((TextView) findViewById(R.id.profile_name)).setText(user.getDisplayName());
            ((TextView) findViewById(R.id.profile_email)).setText(user.getEmail());
        }
    }
}
