/*
 * Runs the sign-up screen. A click on create account reads the three fields and fills a progress
 * bar from a background thread for about a second. It then checks the input on the main thread.
 * Valid input goes to signUpNewUsers, which creates the Firebase Auth account, writes the profile
 * under Users/<uid>, opens MainActivity, posts a welcome notification and bumps the shared
 * countUsers counter. Input and auth failures show a message in the help panel, which the text
 * watchers hide again once a field is edited; the back image returns to StartActivity.
 */
package com.obremex.swik.Activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obremex.swik.R;
import com.obremex.swik.Utils.Notification;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private DatabaseReference database;
    EditText edtUsername, edtPassword, edtEmail;
    Button btnCreateAccount;
    String username, password, email;
    ImageView imgvBackSignin;
    private ProgressBar pbRegister;
    /**
     * Step counter for the progress bar. The worker thread writes it and the posted main-thread
     * runnables read it; each click resets it to 0, so one run covers 0 to 100.
     */
    int progressCount = 0;
    /**
     * True until the first create-account click installs the text watchers; clearing it keeps
     * later clicks from stacking duplicate watchers on the same fields.
     */
    private boolean activerLyhelp=true;
    private TextView tvHelp;
    private LinearLayout lyhelp;
    /**
     * Created on the main thread when the activity is built, so runnables posted to it from the
     * worker thread run on the main thread, where views may be touched.
     */
    private Handler mHandler = new Handler();

    /**
     * Adds the watchers once, on the first create-account click. Any edit hides the help panel.
     * The username field also gets an inline error while it is under 6 characters.
     */
    private void onChangeText() {
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lyhelp.setVisibility(View.INVISIBLE);
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lyhelp.setVisibility(View.INVISIBLE);
            }
        });

        edtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lyhelp.setVisibility(View.INVISIBLE);
                // Uses the trimmed text, so for example "bob   " counts as 3 characters and still
                // gets the error.
                if (edtUsername.getText().toString().trim().length() < 6) {
                    edtUsername.setError(getString(R.string.username_sixcharacteres));
                }
            }
        });
    }

    /**
     * countUsers holds the running total of sign-ups as a string; Users holds one record per uid.
     */
    private DatabaseReference dbCounterUsers,dbUsers;
    Notification notification;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        pbRegister = findViewById(R.id.pbRegister);
        dbCounterUsers = FirebaseDatabase.getInstance().getReference().child("countUsers");
        dbUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        notification = new Notification(getApplicationContext());
        notification = new Notification(notificationBuilder);

        lyhelp = findViewById(R.id.lyHelp);
        tvHelp = findViewById(R.id.tvHelpSignIn);

        imgvBackSignin = findViewById(R.id.imgvBackSignin);

        mAuth = FirebaseAuth.getInstance();
        edtEmail = findViewById(R.id.edtemailSignup);
        edtPassword = findViewById(R.id.edtPasswordSignUp);
        edtUsername = findViewById(R.id.edtUsernameSingUp);
        btnCreateAccount = findViewById(R.id.btnCreateAcount);

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field values are taken at click time, so edits during the progress run don't
                // change what is checked, except the username length check below, which reads the
                // field again.
                progressCount = 0;
                password = edtPassword.getText().toString();
                email = edtEmail.getText().toString();
                username = edtUsername.getText().toString();
                pbRegister.setVisibility(View.VISIBLE);
                // Both buttons stay disabled until the posted check finishes, so a second click
                // can't start another thread during the progress run.
                imgvBackSignin.setEnabled(false);
                btnCreateAccount.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 100 steps of 10 ms give roughly a one-second fill. Each posted update
                        // reads the shared counter when it runs, not its value when it was posted.
                        while (progressCount < 100) {
                            progressCount++;
                            SystemClock.sleep(10);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pbRegister.setProgress(progressCount);
                                }
                            });
                        }
                        // Posted after the loop, so the input is checked on the main thread only
                        // once the bar has filled.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checks run in order: any empty field, then an untrimmed password
                                // of at least 6, then a trimmed username of at least 6. For
                                // example, password "abc" shows the password hint without checking
                                // the username.
                                if (TextUtils.isEmpty(email) ||
                                        TextUtils.isEmpty(username) ||
                                        TextUtils.isEmpty(password)) {
                                    lyhelp.setVisibility(View.VISIBLE);
                                    tvHelp.setText(R.string.help_isEmpty);
                                } else {
                                    if (password.length() >= 6) {
                                        if (edtUsername.getText().toString().trim().length() < 6) {
                                            edtUsername.setError(getString(R.string.username_sixcharacteres));
                                            pbRegister.setVisibility(View.INVISIBLE);
                                            imgvBackSignin.setEnabled(true);
                                            btnCreateAccount.setEnabled(true);
                                            // This return skips the cleanup below, so the bar is
                                            // hidden and both buttons re-enabled here as well.
                                            return;
                                        }
                                        // Only starts the asynchronous sign-up; the lines below
                                        // re-enable the buttons at once, before the auth result
                                        // arrives.
                                        signUpNewUsers(email, password, username);
                                    } else {
                                        lyhelp.setVisibility(View.VISIBLE);
                                        tvHelp.setText(R.string.help_passwordShould);
                                    }
                                }
                                pbRegister.setVisibility(View.INVISIBLE);
                                imgvBackSignin.setEnabled(true);
                                btnCreateAccount.setEnabled(true);
                            }
                        });
                    }
                }).start();
                // Runs on the main thread right after the worker starts, not after it ends.
                if (activerLyhelp) {
                    activerLyhelp = false;
                    onChangeText();
                }
            }
        });

        imgvBackSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Each step starts only from the previous step's success callback: create the auth account,
     * write the profile, then switch to MainActivity, notify and update the counter. Any auth
     * failure shows the email-exists help text and an error toast. A failed profile write shows
     * only the toast.
     */
    public void signUpNewUsers(final String email, final String password, final String username) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Read after a successful create, when Firebase Auth has signed in the
                            // new account.
                            final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                            database = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
                            // Apart from username and email, the profile gets placeholder values;
                            // totalfriends is stored as the string "0", not a number.
                            HashMap usersMap = new HashMap();
                            usersMap.put(getString(R.string.fb_username), username);
                            usersMap.put(getString(R.string.fb_full_name), "your full name here.");
                            usersMap.put(getString(R.string.fb_email), email);
                            usersMap.put(getString(R.string.fb_totalfriends), "0");
                            usersMap.put(getString(R.string.fb_image), "imageDefault");
                            usersMap.put(getString(R.string.fb_thumb_image), "imageDefault");
                            usersMap.put(getString(R.string.fb_status), "your status here.");
                            usersMap.put(getString(R.string.fb_phone_number), "+212");
                            // Stores this device's instance ID token with the profile under
                            // device_token.
                            String deviceToken = FirebaseInstanceId.getInstance().getToken();
                            usersMap.put("device_token", deviceToken);

                            // setValue replaces the whole node at Users/<uid> with this map.
                            database.setValue(usersMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                                        // NEW_TASK plus CLEAR_TASK empties the back stack, so
                                        // pressing back in MainActivity won't return to sign-up.
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        Toast.makeText(RegisterActivity.this, R.string.signup_sucess, Toast.LENGTH_SHORT).show();
                                        startActivity(mainIntent);
                                        // The code below still runs, because finish() only
                                        // schedules the activity's teardown.
                                        finish();

                                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        // Uses the fixed notification ID 1, so a later notify with
                                        // the same ID replaces this one.
                                        notificationManager.notify(1, notification.notificationHello(getString(R.string.notfi_welcome),
                                                getString(R.string.thank_you_using_app), getApplicationContext()).build());

                                        // Reads the counter once, then writes it back plus one.
                                        // countUsers must hold an integer as a string; for
                                        // example, "41" becomes 42. A missing one counts as 0.
                                        dbCounterUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                String user = String.valueOf(dataSnapshot.getValue());
                                                int countUser = dataSnapshot.exists() ? Integer.parseInt(user) : 0;
                                                countUser++;
                                                // The new count is also saved on the user as
                                                // signUpNum, giving this account its sign-up order
                                                // number.
                                                dbUsers.child(uid).child("signUpNum").setValue(countUser);
                                                dbCounterUsers.setValue(String.valueOf(countUser));
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    } else {
                                        Toast.makeText(RegisterActivity.this, R.string.you_gone_some_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        } else {
                            lyhelp.setVisibility(View.VISIBLE);
                            tvHelp.setText(R.string.email_exist_help);
                            Toast.makeText(RegisterActivity.this, R.string.you_gone_some_error, Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

}
