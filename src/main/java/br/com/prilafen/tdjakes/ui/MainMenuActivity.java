/*
 * Shows the app's home grid, sends each tapped cell to a screen, a web page or the live stream
 * player, and runs Firebase UI sign-in from the login image. onCreate reads the stored versaob and
 * mode from the Options preferences, builds the grid from two parallel title and icon arrays, and
 * wires up the login and contact images. A sign-in result comes back through onActivityResult to
 * handleSignInResult. On success it writes the user's profile and device token under users/<uid>
 * in the Realtime Database, and for request code 101 it also opens the profile screen. versaob and
 * mode are loaded in onCreate before any sign-in can start, because the sign-in theme and the
 * profile write read them.
 */
package br.com.prilafen.tdjakes.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.adapter.CustomGrid;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.auth.LoginProfileActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;
import br.com.prilafen.tdjakes.ui.sermon.SermonMainActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainMenuActivity extends AppCompatActivity {
    GridView gridView;
    /**
     * Grid labels. Entry i pairs with menuIcons[i] and with position i in the click listener, so
     * adding, removing or reordering an entry means changing all three together.
     */
    String[] menuTitles = {
            "Bible",
            "Sermon Notes",
            "Live Stream",
            "NIV Live",
            "Replay",
            "Podcasts",
            "PH News",
            "Donations",
            "Prayer",
            "Store",
            "Locations",
            "About",
            "Social",
            "Help"
    };
    // Menu icons
    int[] menuIcons = {
            R.drawable.bible_white,
            R.drawable.notes_white,
            R.drawable.livestream_white,
            R.drawable.niv_live,
            R.drawable.replay_white,
            R.drawable.podcasts_white,
            R.drawable.ph_news,
            R.drawable.donations_white,
            R.drawable.prayer_white,
            R.drawable.store_white,
            R.drawable.location_white,
            R.drawable.about_white,
            R.drawable.social_white,
            R.drawable.help_white
    };

    /**
     * Set in onCreate. showSnackbar uses it as the view the snackbar attaches to.
     */
    RelativeLayout contentLayout;
    /**
     * Value of the "modo" preference, 0 when unset. It is passed to BibleUtils.getThemeId to pick
     * the sign-in screen theme.
     */
    int mode;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Value of the "versaob" preference, or the R.string.versaob resource when unset. It is
     * written to the user record as "version" when non-empty.
     */
    String versaob;

    /**
     * Any exception from building or showing the snackbar is swallowed, so a failed message shows
     * nothing instead of stopping the activity.
     */
    private void showSnackbar(@StringRes int errorMessageRes) {
        try {
            Snackbar.make(contentLayout, errorMessageRes, Snackbar.LENGTH_LONG).show();
        } catch (Exception ex) {

        }
    }

    /**
     * Only code 101 leads anywhere. The other codes that onActivityResult accepts complete the
     * sign-in without opening a screen.
     */
    private void openLoginProfile(int codigo) {
        // 101: sign-in started from the login image
        if (codigo == 101) {
            Intent it = new Intent(MainMenuActivity.this, LoginProfileActivity.class);
            startActivity(it);
        }
    }

    private void saveUserProfile() {

        // The instance ID arrives asynchronously, so the write happens inside the success
        // listener. Only a success listener is attached, so if the token request fails nothing is
        // written.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                        String deviceToken;
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        String userId = currentUser.getUid();
                        deviceToken = instanceIdResult.getToken();
                        String language = Locale.getDefault().getLanguage();
                        String country = "";
                        try {
                            // Country comes from the mobile network's ISO code. Any exception
                            // leaves it empty, and an empty country is not written.
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            if (telephonyManager != null) {
                                country = telephonyManager.getNetworkCountryIso();
                            }
                        } catch (Exception ex) {

                        }

                        DatabaseReference mUserDatabaseRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId);

                        // Each field is added only when it is non-empty. updateChildren touches
                        // only the listed keys, so a field that is left out keeps whatever the
                        // record already holds.
                        Map<String, Object> userData = new HashMap<>();

                        if (!TextUtils.isEmpty(currentUser.getDisplayName())) {
                            userData.put("username", currentUser.getDisplayName());
                        }
                        if (!TextUtils.isEmpty(currentUser.getEmail())) {
                            userData.put("email", currentUser.getEmail());
                        }
                        if (!TextUtils.isEmpty(language)) {
                            userData.put("language", language);
                        }
                        if (!TextUtils.isEmpty(deviceToken)) {
                            userData.put("tokenid", deviceToken);
                            // A key with slashes is a path in updateChildren. This sets
                            // users/<uid>/notificationTokens/<token> to "true" and keeps entries
                            // from earlier tokens beside it, while tokenid holds only the latest
                            // token.
                            userData.put("/notificationTokens/" + deviceToken, "true");
                        }
                        if (!TextUtils.isEmpty(country)) {
                            userData.put("country", country);
                        }

                        if (!TextUtils.isEmpty(versaob)) {
                            userData.put("version", versaob);
                            // Like the token entry, this marks versions/<versaob> under the user,
                            // so each version the user has signed in with stays listed.
                            userData.put("/versions/" + versaob, "true");
                        }

                        // os is the only field written on every save, whatever else is empty.
                        userData.put("os", "android");

                        mUserDatabaseRef.updateChildren(userData);

                    }
                });
    }

    /**
     * Opens a chooser for an email with a fixed recipient and a subject made of the app name plus
     * " - Android". If no app can take it, ActivityNotFoundException is caught and a snackbar on
     * the root content view reports the failure.
     */
    protected void sendFeedbackEmail() {
        String[] recipients = {"feedback@app.example"};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setData(Uri.parse("mailto:"));
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android");
        email.putExtra(Intent.EXTRA_TEXT, "");

        try {
            startActivity(Intent.createChooser(email, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex1) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.send_email_fail), Snackbar.LENGTH_LONG)
                    .show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101 to 108 all go through the same sign-in handling. Any other code is ignored
        // here.
        if (requestCode == 108
                || requestCode == 102
                || requestCode == 101
                || requestCode == 104
                || requestCode == 103
                || requestCode == 105
                || requestCode == 107
                || requestCode == 106) {

            handleSignInResult(resultCode, data, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are read here, before the grid or the login image can be used, because the
        // theme and the profile write depend on them.
        prefs = getSharedPreferences("Options",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        versaob = prefs.getString("versaob", getString(R.string.versaob));
        mode = prefs.getInt("modo", 0);

        // commit writes synchronously, so the flag is stored as true on every create before the
        // user can open any other screen.
        prefsEditor.putBoolean("compra_noads", true).commit();

        setContentView(R.layout.activity_main_menu);

        contentLayout = findViewById(R.id.content_main);

        // CustomGrid receives both arrays, and the positions in the click listener index them in
        // the same order.
        CustomGrid adapter = new CustomGrid(MainMenuActivity.this, menuTitles, menuIcons);
        gridView = findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        //on click grid
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Positions follow menuTitles: 0 is Bible, 1 is Sermon Notes, 2 is Live Stream,
                // and so on up to 13, Help.
                if (position==0) {
                    Intent intent = new Intent(MainMenuActivity.this, YourAppMainActivity.class);
                    startActivity(intent);
                } else if (position==1) {
                    Intent intent = new Intent(MainMenuActivity.this, SermonMainActivity.class);
                    startActivity(intent);
                } else if (position==2) {
                    playLiveStream("https://link.theplatform.com/s/ACCOUNT_ID/MEDIA_ID?manifest=m3u&metafile=false");
                } else if (position==3) {
                    // Opens the same screen as position 0, but with classw set to nivlivebuy. If
                    // that screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                    // activities above it instead of stacking a new copy on top.
                    Intent intent = new Intent(MainMenuActivity.this, YourAppMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("classw", "nivlivebuy");
                    startActivity(intent);
                } else if (position==4) {
                    Intent intent = new Intent(MainMenuActivity.this, ReplayActivity.class);
                    startActivity(intent);
                } else if (position==5) {
                    Intent intent = new Intent(MainMenuActivity.this, PodcastActivity.class);
                    startActivity(intent);
                } else if (position==6) {
                    Intent intent = new Intent(MainMenuActivity.this, NewsActivity.class);
                    startActivity(intent);
                } else if (position==7) {
                    // Positions 7 to 13 all open Webview and pass the page address under
                    // com.example.app.MESSAGE. Positions 7 to 12 take it from string resources,
                    // and 13 uses a fixed address.
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", getString(R.string.donations_link));
                    startActivity(intent);
                } else if (position==8) {
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", getString(R.string.prayer_link));
                    startActivity(intent);
                } else if (position==9) {
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", getString(R.string.store_link));
                    startActivity(intent);
                } else if (position==10) {
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", getString(R.string.locations_link));
                    startActivity(intent);
                } else if (position==11) {
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", getString(R.string.about_link));
                    startActivity(intent);
                } else if (position==12) {
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", getString(R.string.social_link));
                    startActivity(intent);
                } else if (position==13) {
                    Intent intent = new Intent(MainMenuActivity.this, Webview.class);
                    intent.putExtra("com.example.app.MESSAGE", "http://www.ministry.example/app/help.html");
                    startActivity(intent);
                } else {
                    // Reached only for a position past 13, which lies outside the titles array.
                    Toast.makeText(MainMenuActivity.this, "Working on Views (Bible, Sermon and Live Stream)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView ivLoginImage = findViewById(R.id.loginimage);
        ivLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 101 marks this as the login-image sign-in, so a successful result opens the
                // profile screen.
                startSignIn(101);
            }
        });

        ImageView contact = findViewById(R.id.logincontact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });

    }

    private List<String> createEmptyScopes() {
        return new ArrayList<>();
    }

    /**
     * Offers Google sign-in with no extra scopes, and email sign-in that asks for a name and lets
     * new accounts register.
     */
    private List<AuthUI.IdpConfig> buildIdpProviders() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.GoogleBuilder()
                .setScopes(createEmptyScopes())
                .build());
        providers.add(new AuthUI.IdpConfig.EmailBuilder()
                .setRequireName(true)
                .setAllowNewAccounts(true)
                .build());
        return providers;
    }

    /**
     * codigo is used as the request code. onActivityResult handles only 101 to 108, so a result
     * for any other code is dropped.
     */
    protected void startSignIn(int codigo) {

        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setTheme(getSelectedTheme())
                        .setLogo(R.mipmap.ic_launcher)
                        .setAvailableProviders(buildIdpProviders())
                        .setTosUrl(BibleUtils.getTermsOfServiceUrl())
                        .setPrivacyPolicyUrl(BibleUtils.getPrivacyPolicyUrl())
                        .setIsSmartLockEnabled(true, true)
                        .build(),
                codigo);
    }

    /**
     * The stream address is sent both as the intent data and as the MESSAGE extra. TITLE comes
     * from R.string.live, and EXOPLAYER is passed as false.
     */
    protected void playLiveStream(String link) {
        Intent intent = new Intent(this, TestPlayerActivity.class).setData(Uri.parse(link));
        intent.putExtra("com.example.app.MESSAGE", link);
        intent.putExtra("com.example.app.TITLE", getString(R.string.live));
        intent.putExtra("com.example.app.EXOPLAYER", false);
        startActivity(intent);

    }

    @StyleRes
    private int getSelectedTheme() {

        return BibleUtils.getThemeId(mode, false);
    }

    /**
     * On success the profile save starts before the profile screen opens. saveUserProfile finishes
     * asynchronously, so the screen can appear before the database write completes. On failure,
     * NO_NETWORK gets its own message and every other error shares a generic one.
     */
    private void handleSignInResult(int resultCode, Intent data, int codigo) {
        IdpResponse response = IdpResponse.fromResultIntent(data);

        if (resultCode == RESULT_OK) {
            // Successfully signed in
            saveUserProfile();
            openLoginProfile(codigo);

        } else {
            if (response == null) {
                // User pressed the back button.
                showSnackbar(R.string.sign_in_cancelled);
            } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection);
            } else {
                showSnackbar(R.string.unknown_error);
            }
        }

    }

}
