// Stand-in for Firebase Auth's FirebaseAuth: email/password accounts kept in memory, one service
// per process; results come back through the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String[]> accounts = new HashMap<>(); // email -> {password, uid}
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        // The instance is made without any FirebaseApp setup. Firebase Auth's getInstance, by
        // contrast, throws IllegalStateException when no default app is initialized.
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return finish(null, "The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return finish(null, "The password must be 6 characters long or more.");
        }
        if (accounts.containsKey(email)) {
            return finish(null, "The email address is already in use by another account.");
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        accounts.put(email, new String[] {password, uid});
        return finish(uid, null);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null) return finish(null, "There is no user record corresponding to this identifier.");
        if (!account[0].equals(password)) return finish(null, "The password is invalid.");
        return finish(account[1], null);
    }

    /** Later, on the main thread: signs uid in and succeeds, or fails with error. */
    private Task<AuthResult> finish(String uid, String error) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                // This stub fails with a plain Exception, while Firebase Auth fails with
                // FirebaseAuthException subclasses.
                result.setException(new Exception(error));
                return;
            }
            currentUser = new FirebaseUser(uid);
            result.setResult(new AuthResult() { });
        });
        return result.getTask();
    }
}
