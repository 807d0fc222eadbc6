/*
 * Registers through StartActivity's register button and RegisterActivity's form, waiting for the
 * progress bar to fill before the inputs are judged. One test checks that a good registration
 * writes the user's record, sets countUsers, posts one notification with the app's raw sound and
 * opens MainActivity. The other feeds one bad input per attempt and checks that each shows its
 * help text or field error. It also checks that none of them leaves a signed-in user or raises
 * countUsers.
 */
package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.obremex.swik.Activity.MainActivity;
import com.obremex.swik.Activity.RegisterActivity;
import com.obremex.swik.Activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Registering from StartActivity's button. */
public class RegisterActivityTest extends AppTest {

    private RegisterActivity register(String email, String password, String username) {
        // Starting from StartActivity's button gives RegisterActivity the same intent the app
        // itself sends.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.edtemailSignup)).setText(email);
        ((EditText) register.findViewById(R.id.edtPasswordSignUp)).setText(password);
        ((EditText) register.findViewById(R.id.edtUsernameSingUp)).setText(username);
        register.findViewById(R.id.btnCreateAcount).performClick();
        // The inputs are checked once a worker thread has filled the bar.
        do {
            idle();
        } while (((ProgressBar) register.findViewById(R.id.pbRegister)).getProgress() < 100);
        // One more idle after the bar is full lets the work posted once the inputs are checked run
        // before the caller asserts.
        idle();
        return register;
    }

    @Test
    public void goodInputCreatesTheAccount() {
        RegisterActivity register = register("ana@swik.test", "secret1", "ana_lopez");

        // A signed-in user must exist afterwards, so registering also signs the new account in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) value("Users/" + uid);
        assertEquals("ana_lopez", user.get("username"));
        assertEquals("ana@swik.test", user.get("email"));
        assertEquals("0", user.get("totalfriends"));
        assertEquals("your status here.", user.get("status"));
        // With no users before, this first registration gets signUpNum 1, read back as a Long.
        // countUsers, by contrast, is stored as the string "1".
        assertEquals(1L, user.get("signUpNum"));
        assertEquals("1", value("countUsers"));
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The sound is the raw resource smw_pause, addressed through the app's package name.
        assertEquals(Uri.parse("android.resource://com.obremex.swik/" + R.raw.smw_pause),
                shadowOf(notifications).getAllNotifications().get(0).sound);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badInputShowsItsMessageAndCreatesNothing() throws Exception {
        user("taken_user", 0);
        signOut();

        // An empty email shows help_isEmpty.
        assertHelp(register("", "secret1", "ana_lopez"), R.string.help_isEmpty);
        // A five-character password shows help_passwordShould.
        assertHelp(register("ana@swik.test", "12345", "ana_lopez"), R.string.help_passwordShould);
        // A three-letter username is reported as an error on the username field, not in the help
        // panel.
        RegisterActivity shortName = register("ana@swik.test", "secret1", "ana");
        assertEquals(shortName.getString(R.string.username_sixcharacteres),
                ((EditText) shortName.findViewById(R.id.edtUsernameSingUp)).getError());
        // An email that already has an account shows email_exist_help.
        assertHelp(register("taken_user@swik.test", "secret1", "ana_lopez"), R.string.email_exist_help);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("0", value("countUsers"));
    }

    private static void assertHelp(RegisterActivity register, int message) {
        assertEquals(View.VISIBLE, register.findViewById(R.id.lyHelp).getVisibility());
        assertEquals(register.getString(message), ((TextView) register.findViewById(R.id.tvHelpSignIn)).getText().toString());
    }
}
